/*
 * Runs AppShell.start2 with the MIDlet on its own thread, so startApp returns at once.
 */
package unnamed;

import com.valvoro.client.j2me.ShellMIDlet;

public final class StartThread extends Thread {

	private final ShellMIDlet midlet;

	public StartThread(ShellMIDlet shellmidlet) {
		midlet = shellmidlet;
	}

	public final void run() {
		AppShell.start2(midlet);
	}
}
