/*
 * Calls the MIDlet's destroyApp(true) on a separate thread, discarding any exception.
 */
package unnamed;

final class DestroyThread extends Thread {

	DestroyThread() {
	}

	public final void run() {
		try {
			AppShell.midlet.destroyApp(true);
		} catch (Exception _ex) {
		}
	}
}
