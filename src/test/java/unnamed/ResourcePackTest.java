/*
 * Opens the two string packs, checks that they list the same entries, loads entry 0 of each into
 * Localizer with the second merged in, and checks the errors for an index past the end and for a
 * pack that does not exist.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class ResourcePackTest {

	@Test
	public void stringPacksShareTheLocalesAndGiveANumericMoreGamesCount() throws IOException {
		ResourcePack lang = new ResourcePack("/res/lang.irf");
		ResourcePack mg = new ResourcePack("/res/mg_lang.irf");
		// ResourceLoader.setLanguage opens the same index in both packs.
		assertArrayEquals(lang.getEntries(), mg.getEntries());
		// The size an entry declares equals the bytes its opened stream has available.
		assertEquals(mg.getEntrySize(0), mg.openEntry(0).available());
		Localizer.load(lang.openEntry(0), true);
		Localizer.load(mg.openEntry(0), false);
		// Bootstrap parses it.
		Integer.parseInt(Localizer.format("_mgamount"));
		try {
			// Valid indexes run from 0 to length - 1.
			lang.openEntry(lang.getEntries().length);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			new ResourcePack("/res/none.irf");
			fail();
		} catch (RuntimeException e) {
		}
	}
}
