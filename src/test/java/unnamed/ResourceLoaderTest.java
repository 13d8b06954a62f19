package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ResourceLoaderTest {

	@Test
	public void theStartLoadsTheImagesFontsAndSoundsOfTheBootPack() throws Exception {
		TestHost.install();
		// A progress of 100 means install has finished loading.
		assertEquals(100, ResourceLoader.getProgress());
		// Frames the code picks: menu icons up to 26, softkey boxes up to 19 in two rows, card
		// columns 0-1, card marks 0-12, chips 0-3.
		ResourceLoader.getImage(0).setImageIndex(26);
		// Two rows of 20 softkey boxes give 40 frames, so the highest is 39.
		ResourceLoader.getImage(8).setImageIndex(39);
		ResourceLoader.getImage(28).setColumn(1);
		ResourceLoader.getImage(29).setColumn(12);
		ResourceLoader.getImage(34).setColumn(3);
		assertEquals(4, AppConfig.getColumnWidth());
		// Image index 35 is past the table, so there are images 0 to 34.
		try {
			ResourceLoader.getImage(35);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		assertNotNull(ResourceLoader.getFont(5).getFont());
		// The boot pack holds exactly one sound.
		assertEquals(1, SoundLoader.soundCount);
		assertNotNull(SoundLoader.players[0]);
	}
}
