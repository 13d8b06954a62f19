/*
 * Runs PingScreen.runPings on its own thread, so the waits between pings happen off the thread
 * that built the screen.
 */
package unnamed;

	final class PingThread extends Thread {
		private final PingScreen pingScreen;

		PingThread(final PingScreen pingScreen) {
			this.pingScreen = pingScreen;
		}

		public final void run() {
			pingScreen.runPings();
		}
	}
