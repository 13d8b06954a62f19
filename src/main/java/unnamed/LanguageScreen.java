/*
 * Lets the user choose a language from ResourceLoader's list, preselecting the entry that matches
 * the current Localizer language while ignoring case; the last match wins. Selecting or confirming
 * sets the language by the selected index and closes window 310, while cancelling only closes it.
 */
package unnamed;

public final class LanguageScreen extends ListWindow {
	public LanguageScreen() {
		final String[] langNames;
		final DividedColumn buttonRow = ScreenFactory.createButtonRow(langNames = ResourceLoader.getLangNames());		
		for (int i = 0; i < langNames.length; ++i) {
			if (Localizer.getLanguage().equalsIgnoreCase(langNames[i])) {
				initialSelectionId = i;
			}
		}
		
		ScreenFactory.getRoomSlot(-21);
		setBounds(1, 10, 1, 10);
		createLabeledWindow(buttonRow, "_seleclang", 310, -21, true);
		relayoutVertical();
	}

	protected final void onSelect(final int id) {
		ResourceLoader.setLanguage(getSelectedId());
		WindowManager.destroyWindow(310, true);
	}

	public final void onChildEvent(final int event, final Component child, final Component container) {
		switch (event) {
			case 7:
				ResourceLoader.setLanguage(getSelectedId());				
			// Event 7 has no break and falls through to case 8, so the window closes after the
			// language is set.
			case 8:
				WindowManager.destroyWindow(310, true);
				break;
			default:
				break;
		}
	}
}
