/*
 * Opens a help window whose caption and text keys are chosen from a numeric type code, and shows
 * the text in a filled multi-line label; event 8 closes it.
 */
package unnamed;

/**
 * A window showing a help text.
 */
public final class HelpScreen extends ListWindow {
	public HelpScreen(int type) {
		String messageLabel, captionLabel;
		switch (type) {
		case 46:
			captionLabel = "_aboutjmcaption";
			messageLabel = "_aboutjmtext";
			break;
		case 60:
			captionLabel = "_cntrl";
			messageLabel = "_hcontr";
			break;
		case 59:
			captionLabel = "_gamecnvts";
			messageLabel = "_hconv";
			break;
		case 58:
			captionLabel = "_helpbt";
			messageLabel = "_hbt";
			break;
		case 57:
			captionLabel = "_inetgame";
			messageLabel = "_hinet";
			break;
		// Any other code is logged and thrown as a RuntimeException, so no window is built for it.
		default:
			String message = "HelpScreen: Undefined help window type: " + type;
			AppShell.getLog().logError(message);
			throw new RuntimeException(message);
		}
		String message = messageLabel;
		// The text is padded with a blank line before and after.
		Component text;
		(text = new MultiLineLabel("\n" + message + "\n")).setFill(true);
		text.setAlign(20);
		MultiLineLabel label = (MultiLineLabel) text;
		String caption = captionLabel;
		HelpScreen screen = this;
		ScreenFactory.getRoomSlot(-14);
		screen.setBounds(2, 2, 2, 2);
		screen.createLabeledWindow(label, caption, 401, -14, true);
		screen.setupListeners();
	}

	protected final void onSelect(int id) {
	}

	public final void onChildEvent(int event, Component source, Component eventOn) {
		switch (event) {
		case 8:
			// Destroys this window by its own id; other events are ignored.
			WindowManager.destroyWindow(this.getId(), true);
			break;
		}
	}
}
