/*
 * Preferences panel with one checkbox stored under PrefKeys.SHOW_STATUSES_KEY. readSettings gives
 * its default, false; applySettings sets the box from a map; readValue reports the box's state for
 * that key and null for any other.
 */
package unnamed;

import java.util.Hashtable;

public final class StatusOptionsPanel extends PreferencesScreen {
	private CheckBox statusCheckBox;

	public StatusOptionsPanel() {
		final DividedColumn dividedcolumn = ScreenFactory.createColumn();
		statusCheckBox = PreferencesScreen.createLabel("_imshowstatuses");
		PreferencesScreen.addRow(dividedcolumn, statusCheckBox);
		createLabeledWindow(dividedcolumn, "_chatstgscaption", 360, -21, true);
		loadSettings();
		relayoutVertical();
	}

	protected final Hashtable readSettings() {
		final Hashtable hashtable;
		(hashtable = new Hashtable()).put(PrefKeys.SHOW_STATUSES_KEY,
				Boolean.FALSE);
		return hashtable;
	}

	protected final void applySettings(final Hashtable hashtable) {
		// The key must be present in the map, since its value is cast and unboxed directly.
		statusCheckBox.setChecked(((Boolean) hashtable
				.get(PrefKeys.SHOW_STATUSES_KEY)).booleanValue());
	}

	protected final void saveSettings(final Hashtable hashtable) {
		// empty function body, nothing to save here
	}

	protected final Object readValue(final String s) {
		if (s.equals(PrefKeys.SHOW_STATUSES_KEY)) {
			return PreferencesScreen.toBoolean(statusCheckBox.isChecked());
		}
		return null;
	}
}
