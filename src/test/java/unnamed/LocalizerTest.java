/*
 * Exercises the static Localizer: packs of UTF strings alternating key and value are loaded,
 * strings are formatted by replacing their underscore-led words, and a locale index is picked from
 * the microedition.locale property. A load passing false keeps the ids already loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class LocalizerTest {

	static DataInputStream pack(String[] pairs) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < pairs.length; i++) {
			out.writeUTF(pairs[i]);
		}
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void formatsIdsFromALoadedPackAndMarksMissingOnes() throws IOException {
		Localizer.load(pack(new String[] { "lang", "Test", "_yes", "Y", "_no", "N" }), true);
		assertEquals("Test", Localizer.getLanguage());
		// _yes and _no become Y and N, _maybe has no entry and comes back wrapped in !!, and
		// snake_ stays as it is because it does not start with an underscore.
		assertEquals("Y/N? !!_maybe!! snake_", Localizer.format("_yes/_no? _maybe snake_"));
		assertEquals("plain", Localizer.lookup("plain"));
	}

	@Test
	public void mergeKeepsOldIdsAndStopsAtHashKey() throws IOException {
		Localizer.load(pack(new String[] { "_a", "1", "_b", "2" }), true);
		// _b is replaced by 3, and nothing after the #end key is read, so _c stays missing.
		Localizer.load(pack(new String[] { "_b", "3", "#end", "", "_c", "4" }), false);
		assertEquals("1 3 !!_c!!", Localizer.format("_a _b _c"));
	}

	@Test
	public void detectsLocaleByLanguagePrefixElseTakesTheFirst() {
		Localizer.setLocales(new String[] { "en", "ru" });
		System.setProperty("microedition.locale", "ru-RU");
		// ru-RU matches ru by its language part, giving index 1; de-DE and an unset property both
		// give index 0.
		assertEquals(1, Localizer.detectLocale());
		System.setProperty("microedition.locale", "de-DE");
		assertEquals(0, Localizer.detectLocale());
		System.clearProperty("microedition.locale");
		assertEquals(0, Localizer.detectLocale());
	}
}
