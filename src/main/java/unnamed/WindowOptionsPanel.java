/*
 * Preferences panel with a window-animation checkbox and, only on devices with pointer events, a
 * tactile-feedback checkbox; both default to false. Each method checks
 * FrameManager.hasPointerEvents() before touching tactileBox, which is never created otherwise.
 * readValue then answers false for "tactilefb" and null for keys it does not own.
 */
package unnamed;

import java.util.Hashtable;

public final class WindowOptionsPanel extends PreferencesScreen {
	private CheckBox animateWindowsBox;
	private CheckBox tactileBox;

	public WindowOptionsPanel() {
		final DividedColumn panel1 = ScreenFactory.createColumn();
		this.animateWindowsBox = PreferencesScreen
				.createLabel("_anmwindows");
		PreferencesScreen.addRow(panel1, this.animateWindowsBox);
		if (FrameManager.hasPointerEvents()) {
			this.tactileBox = PreferencesScreen
					.createLabel("_tactilefb");
			PreferencesScreen.addRow(panel1, this.tactileBox);
		}
		createLabeledWindow(panel1, "_guistgscaption", 351, -21, true);
		loadSettings();
		relayoutVertical();
	}

	protected final Hashtable readSettings() {
		final Hashtable hashtable;
		(hashtable = new Hashtable()).put("animatewindows", Boolean.FALSE);
		if (FrameManager.hasPointerEvents()) {
			hashtable.put("tactilefb", Boolean.FALSE);
		}
		return hashtable;
	}

	protected final void applySettings(final Hashtable hashtable) {
		animateWindowsBox.setChecked(((Boolean) hashtable.get("animatewindows"))
				.booleanValue());
		if (FrameManager.hasPointerEvents()) {
			tactileBox.setChecked(((Boolean) hashtable.get("tactilefb"))
					.booleanValue());
		}
	}

	protected final void saveSettings(final Hashtable hashtable) {
		// empty function body, nothing to save here
	}

	protected final Object readValue(final String s) {
		if (s.equals("animatewindows")) {
			return PreferencesScreen.toBoolean(animateWindowsBox.isChecked());
		}
		if (s.equals("tactilefb")) {
			if (FrameManager.hasPointerEvents()) {
				return PreferencesScreen.toBoolean(tactileBox.isChecked());
			}
			return Boolean.FALSE;
		}
		return null;
	}
}
