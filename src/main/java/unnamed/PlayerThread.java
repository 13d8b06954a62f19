package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The player thread for managing sound playback.
 * Handles player lifecycle, state management, and listener events.
 */
public final class PlayerThread implements Runnable, PlayerListener {

		/**
		 * The currently active player.
		 */
		private Player activePlayer;
		
		/**
		 * The player waiting to be set as active.
		 */
		Player pendingPlayer;
		
		/**
		 * The lock object for thread synchronization.
		 */
		Object lock;

		public PlayerThread(Player player) {
			this.activePlayer = null;
			this.pendingPlayer = null;
			this.lock = new Object();
			
			this.pendingPlayer = player;

			try {
				// The new thread plays the pending player once it reaches its loop.
				new Thread(this).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Stops the currently playing player.
	 */
	private synchronized void stop() {
		if (isPlaying()) {
			try {
				System.out.println("stop player " + this.activePlayer);
				this.activePlayer.stop();
				// Waiting on this object briefly lets the stop take effect before the next player
				// starts.
				wait(50L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

  
	/**
	 * Checks if the player is currently playing.
	 * @return true if playing, false otherwise
	 */
	public final boolean isPlaying() {
		boolean isPlaying = false;

		if (this.activePlayer != null) {
			// 400 is Player.STARTED.
			isPlaying = this.activePlayer.getState() == 400;
		}

		return isPlaying;
	}

	/**
	 * Main loop of the player thread.
	 * Manages player state and playback.
	 */
	public final void run() {
		for (;;) {
			synchronized (lock) {
				// Checking pending before waiting covers the player set in the constructor and any
				// notify that came before the wait.
				if (pendingPlayer != null) {
					stop();
					activePlayer = pendingPlayer;
					pendingPlayer = null;
					
					try {
						// When sounds were prefetched at load, they are started directly with no
						// listener, so the end handler does not run for them.
						if (!SoundLoader.skipPrefetch) {
							activePlayer.addPlayerListener(this);
							activePlayer.prefetch();
							activePlayer.setMediaTime(0L);
						}
						
						System.out.println("start player " + activePlayer);
						activePlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				try {
					// Wakes on notify from SoundControl; the loop then plays the new pending
					// player.
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The player update method, called on player state changes.
	 * @param player the player whose state changed
	 * @param eventType the event type
	 * @param eventData the event data
	 */
	public final void playerUpdate(Player player, String eventType, Object eventData) {
		if (eventType.equals("endOfMedia")) {
			try {
				player.stop();
				if (!SoundLoader.skipPrefetch) {
					// Players prefetched per play are released after the end so the next play
					// prefetches again.
					player.deallocate();
				}
			} catch (Exception ignored) {
			}
		}
	}
}
