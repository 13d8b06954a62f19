/*
 * Reads count sound records from a stream into realized, prefetched players held in the static
 * players array, each set to AppContext.volume and given its own loop count. Each record is a type
 * byte, a loop-count byte, an int length and that many data bytes; type 0, 1 or 2 selects MIDI,
 * AMR or WAV.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound loader like sound manager.
 * Loads sounds.
 */
public final class SoundLoader {

	/**
	 * The loaded sound players.
	 */
	static Player[] players;
	
	/**
	 * The number of loaded sounds.
	 */
	protected static int soundCount;
	
	/**
	 * Whether sounds are prefetched at load time, so playback skips prefetching.
	 */
	public static boolean skipPrefetch;

	public static void loadSounds(DataInputStream dis, int count) {
		
		SoundLoader.soundCount = count;
		// Always true after loading, so PlayerThread skips adding its listener, prefetching and
		// rewinding.
		skipPrefetch = true;
		players = new Player[SoundLoader.soundCount];
		
		try {
			for (int i = 0; i < SoundLoader.soundCount; ++i) {
				byte soundType = dis.readByte();
				byte loopCount = dis.readByte();
				int soundDataLength = dis.readInt();
				byte[] soundData = new byte[soundDataLength];
				int bytesRead = 0;

				int n;
				// read may return fewer bytes than asked for, so it loops until the buffer is full
				// or read returns -1.
				do {
					n = dis.read(soundData, bytesRead, soundDataLength - bytesRead);
					bytesRead += n;
				} while (n >= 0 && bytesRead < soundData.length);
				
				String contentType = null;
				switch (soundType) {
					case 0:
						contentType = "audio/midi";
						break;
						
					case 1:
						contentType = "audio/amr";
						break;
						
					case 2:
						contentType = "audio/x-wav";
						break;
				}
				
				Player player = Manager.createPlayer(
						new ByteArrayInputStream(soundData), contentType);
				player.realize();
				if (skipPrefetch) {
					player.prefetch();
				}
				player.setLoopCount(loopCount);
				SoundControl.setVolume(AppContext.volume, player);
				
				players[i] = player;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in any record is reported as one exception. rethrow throws it as a
			// checked Exception without a throws clause, and its RuntimeException return type only
			// lets this line compile as a throw.
			throw rethrow(new Exception("Sounds loading fails"));
		}
	}

	/**
	 * Throws a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
