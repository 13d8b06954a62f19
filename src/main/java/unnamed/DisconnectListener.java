package unnamed;

/**
 * Listener for the kick dialog: returns to the main window when it is activated.
 */
final class DisconnectListener implements ChildEventListener {

    public final void onChildEvent(int eventType, Component subject, Component result) {
        // Only event type 2 leads back to the main window; other events are ignored.
        if (eventType == 2) {
            WindowManager.resetToMainWindow();
        }
    }
}
