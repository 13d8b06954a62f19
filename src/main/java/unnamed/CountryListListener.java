/*
 * Opens a country picker when a non-empty country array arrives, with a CountrySelectionListener
 * bound to that same screen; null or empty input shows nothing.
 */
package unnamed;

final class CountryListListener implements ItemsCallback {

    public final void onItems(Profile[] countries) {
        if (countries != null && countries.length > 0) {
            CountrySelectScreen screen = new CountrySelectScreen(countries);

            WindowManager.addWindow(screen, new CountrySelectionListener(screen));
            WindowManager.showWindow(screen, true, WindowManager.normalAnchor, true);
        }
    }
}
