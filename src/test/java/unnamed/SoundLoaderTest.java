/*
 * Checks that AppContext.init, given a sound resource stream built in memory, leaves a player in
 * SoundLoader.players for a MIDI sound of type 0, and throws "Sounds loading fails" for type 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class SoundLoaderTest {

	/**
	 * A minimal Standard MIDI File: a format 0 header with one track at 96 ticks per quarter note,
	 * then a 4-byte track holding only the end-of-track meta event.
	 */
	static final byte[] MIDI = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, -1, 47, 0 };

	/**
	 * One sound record: the type byte, a 1, the big-endian length (26 here) and the MIDI bytes.
	 */
	static DataInputStream sound(int type) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(type);
		out.writeByte(1);
		out.writeInt(MIDI.length);
		out.write(MIDI);
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void loadsAMidiSoundAndFailsOnATypeTheHostHasNoPlayerFor() throws IOException {
		AppContext.init(null, "SonyEricsson", "240x320", sound(0), 1);
		assertNotNull(SoundLoader.players[0]);
		// MicroEmulator has no amr player; ResourceLoader.load catches and logs this.
		try {
			AppContext.init(null, "SonyEricsson", "240x320", sound(1), 1);
			fail();
		} catch (Exception e) {
			assertEquals("Sounds loading fails", e.getMessage());
		}
	}
}
