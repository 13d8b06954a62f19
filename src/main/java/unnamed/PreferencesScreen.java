/*
 * Base for settings windows. Subclasses supply the map of setting keys, read a key's value from
 * its widget, and apply or save the map. loadSettings must run before a confirm event, since event
 * 7 walks the table it sets. On confirm each key is re-read through readValue, stored with
 * SettingsStore.saveAll and passed to saveSettings, then hasFlag(1) is called; cancel calls
 * hasFlag(0).
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class PreferencesScreen extends ListWindow {
	private Hashtable table;

	public PreferencesScreen() {
		ScreenFactory.getRoomSlot(-21);
		setBounds(1, 10, 1, 10);
	}

	protected final void onSelect(final int selectedId) {
	}

	public final void loadSettings() {
		table = readSettings();
		FrameManager.getPersistStorage();
		// The map from readSettings is filled from SettingsStore before applySettings pushes the
		// values to the widgets.
		SettingsStore.loadAll(table);
		applySettings(table);
	}

	protected abstract Hashtable readSettings();

	protected abstract Object readValue(String key);

	protected abstract void applySettings(Hashtable table);

	protected abstract void saveSettings(Hashtable table);

	public void onChildEvent(final int event, final Component child, final Component container) {
		switch (event) {
			case 7:
				for (Enumeration keyList = table.keys(); keyList.hasMoreElements();) {
					final String key = (String) keyList.nextElement();
					// Only keys already in the map are overwritten, so the key set stays the one
					// readSettings returned.
					table.put(key, readValue(key));
				}

				FrameManager.getPersistStorage();
				SettingsStore.saveAll(table);
				saveSettings(table);
				hasFlag(1);
				return;
				
			case 8:
				hasFlag(0);
				break;

			default:
				break;
		}
	}

	protected static Boolean toBoolean(final boolean value) {
		return value ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Builds a focusable, filling, unchecked CheckBox; alignment is set to 6 and later to 3, so 3
	 * is the value it keeps.
	 */
	public static CheckBox createLabel(final String label) {
		final CheckBox widget = new CheckBox(label);
		widget.setAlign(6);
		widget.setFocusable(true);
		widget.setFill(true);
		widget.applyDefaultStyle();
		widget.setBounds(10, 0, 10, 0);
		widget.setChecked(false);
		widget.setAlign(3);
		return widget;
	}

	/**
	 * Wraps the widget in a Button2 row and returns the same panel so calls can be chained.
	 */
	protected static ItemList addRow(final ItemList panel, final Component widget) {
		panel.addItem(new Button2(widget));
		return panel;
	}
}
