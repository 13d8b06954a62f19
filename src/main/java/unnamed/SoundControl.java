package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound control for playback and volume management.
 * Provides utilities for controlling sound playback and volume.
 */
public final class SoundControl {
	/**
		 * Current playing sound priority.
		 */
		private static int currentPriority;
		
		/**
		 * Player thread for managing sound playback.
		 */
		private static PlayerThread playerThread;

		static {
			currentPriority = -1;
			playerThread = null;
		}
	
private SoundControl() {
}

/**
 * Sets the volume for a sound player.
 * @param volume the volume level; the player level is volume * 100 / 3
 * @param player the player to set volume for
 */
public static void setVolume(int volume, Player player) {
	// Integer division, for example volume 1 gives level 33 and 3 gives 100.
	int vol = volume * 100 / 3;
	VolumeControl vc;
	// Players without a VolumeControl are left unchanged.
	if (player != null && (vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl")) != null) {
		vc.setLevel(vol);
	}
}

	
	/**
 * Sets volume for all loaded sounds.
 * @param volume the volume level
 */
	public static void setAllVolume(int volume) {
		for (int i = 0; i < SoundLoader.soundCount; i++) {
			setVolume(volume, SoundLoader.players[i]);
		}
	}
	
	/**
 * Plays the first loaded sound with the specified priority.
 * A playing sound is only interrupted by a higher priority.
 * @param priority the sound priority
 */
public static void playWithPriority(int priority) {
	// Only the first loaded sound is ever played here.
	Player player = SoundLoader.players[0];
	if (playerThread == null) {
		currentPriority = priority;
		// The first call starts the thread with the player already pending, so no notify is
		// needed.
		playerThread = new PlayerThread(player);
	} else if (playerThread.isPlaying() && priority <= currentPriority) {
		return;
	} else {
		currentPriority = priority;
		synchronized (playerThread.lock) {
			// The pending player is handed over under the lock that the player thread waits on.
			playerThread.pendingPlayer = player;
			playerThread.lock.notify();
		}
	}
}
	
	
	/**
	 * Vibrates the device for 500ms.
	 * Does nothing if display is not available.
	 */
	public static void vibrate() {
		if (AppContext.display != null) {
			AppContext.display.vibrate(500);
		}
	}
}
