/*
 * Adapts the MIDP lifecycle to AppShell: the first startApp launches startup on a StartThread,
 * later calls only request a full repaint, and destroyApp shuts AppShell down before calling
 * notifyDestroyed.
 */
package com.valvoro.client.j2me;

import javax.microedition.midlet.MIDlet;

import unnamed.AppShell;
import unnamed.FrameManager;
import unnamed.StartThread;

public class ShellMIDlet extends MIDlet {

	public ShellMIDlet() {
	}

	public void destroyApp(boolean flag) {
		FrameManager.getLogger().debug((new StringBuffer()).append("destroyApp() received, unconditional=").append(flag).toString());
		AppShell.destroy();
		notifyDestroyed();
	}

	protected void pauseApp() {
		FrameManager.getLogger().debug("pauseApp() received");
	}

	protected void startApp() {
		FrameManager.getLogger().debug("startApp() received");
		// The flag is cleared before the thread starts, so a resumed startApp never launches
		// startup a second time.
		if (firstStart) {
			firstStart = false;
			(new StartThread(this)).start();
		} else {
			FrameManager.requestFullRepaint();
			FrameManager.getLogger().debug("startApp() requesting full repaint of the screen");
		}
	}
	private boolean firstStart = true;
}
