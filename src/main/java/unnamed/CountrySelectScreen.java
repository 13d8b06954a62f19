/*
 * Lists country names as buttons and preselects the entry whose code matches the session country,
 * ignoring case. Confirming stores the highlighted Profile in selectedCountry and calls
 * hasFlag(1). Cancel sets it to null and calls hasFlag(0), so a reader must check for null.
 */
package unnamed;

public final class CountrySelectScreen extends ListWindow {
    private Profile[] countries;
    public Profile selectedCountry;

    public CountrySelectScreen(Profile[] items) {
        selectedCountry = null;
        countries = items;

        // labels[i] matches countries[i], so a selected index maps straight back to its Profile.
        String[] labels = new String[items.length];

        for (int i = 0; i < items.length; i++) {
            labels[i] = items[i].name;
        }

        Panel panel = ScreenFactory.createButtonRow(labels);

        // If there is no session country or no code matches, initialSelectionId keeps the value it
        // already had.
        if (UserSession.getCountry() != null) {
            for (int i = 0; i < countries.length; i++) {
                if (countries[i].code.equalsIgnoreCase(UserSession.getCountry().code)) {
                    initialSelectionId = i;
                    break;
                }
            }
        }

        ScreenFactory.getRoomSlot(-11);
        this.createLabeledWindow(panel, "_selectcountryscreencaption", 15, -11, true);
    }

    protected final void onSelect(int listIndex) {
        // Reads getSelectedId rather than the listIndex argument, so event 7 and a direct
        // selection both use the highlighted row.
        selectedCountry = countries[getSelectedId()];
        hasFlag(1);
    }

    public final void onChildEvent(int eventType, Component w1, Component w2) {
        super.onChildEvent(eventType, w1, w2);

        switch (eventType) {
            case 7: {
                onSelect(getSelectedId());
                break;
            }

            case 8: {
                selectedCountry = null;
                hasFlag(0);
                break;
            }
        }
    }
}
