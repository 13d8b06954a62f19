/*
 * Finishes a successful registration when its dialog closes with event 2. It passes 1 to the
 * confirm screen's hasFlag, destroys windows 12 and 11, sets the profile to show after login and
 * starts authentication.
 */
package unnamed;

final class RegistrationSuccessListener implements ChildEventListener {
    private final RegistrationConfirmScreen screen;

    RegistrationSuccessListener(RegistrationConfirmScreen window) {
        this.screen = window;
    }

    public final void onChildEvent(int eventType, Component w1, Component w2) {
        switch (eventType) {
            case 2: {
                screen.hasFlag(1);
                // Ids 12 and 11 are the ones NewPlaylistScreen and LoginScreen register with.
                WindowManager.destroyWindow(12, true);
                WindowManager.destroyWindow(11, true);
                SettingsStore2.setShowProfileAfterLogin(true);
                AuthManager.start();
                break;
            }
        }
    }
}
