/*
 * Handles commands on the log form: resume wakes every thread waiting on the shared Bootstrap
 * monitor, clear empties the console log's entries and the form's items, and the log command asks
 * the console log to open log.txt; any other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LogCommandListener implements CommandListener {
	private final Bootstrap lock;
	private final Form form;
	private final Command clearCommand;
	private final Command logCommand;
	private final Command resumeCommand;

	public LogCommandListener(Command cmd, Bootstrap l, Command cmd2, Form form1, Command cmd3) {
		resumeCommand = cmd;
		lock = l;
		clearCommand = cmd2;
		form = form1;
		logCommand = cmd3;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == resumeCommand) {
			// notifyAll needs the caller to own the monitor, or it throws
			// IllegalMonitorStateException.
			synchronized (lock) {
				lock.notifyAll();
			}
			return;
		}
		if (command == clearCommand) {
			ConsoleLog log = (ConsoleLog) AppShell.getLog();
			log.entries.removeAllElements();
			form.deleteAll();
			return;
		}
		if (command != logCommand) {
			return;
		}
		((ConsoleLog) AppShell.getLog()).openFile("log.txt");
		return;
	}
}
