package unnamed;

final class CountrySelectionListener implements ChildEventListener {
    private final CountrySelectScreen screen;

    CountrySelectionListener(CountrySelectScreen screen) {
        this.screen = screen;
    }

    /**
     * Only a close (type 2) of this listener's own screen counts. The country is stored only when
     * stateIndex is 1 and a country was chosen.
     */
    public final void onChildEvent(int eventType, Component w1, Component w2) {
        switch (eventType) {
            case 2: {
                if (screen == w2) {
                    if (screen.stateIndex == 1) {
                        Profile profile = screen.selectedCountry;

                        if (profile != null) {
                            UserSession.setCountry(profile);
                        }
                    }
                }
                break;
            }
        }
    }
}
