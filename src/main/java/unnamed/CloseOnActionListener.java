/*
 * Returns the window stack to the main window whenever a child event with ID 2 arrives, and
 * ignores every other event.
 */
package unnamed;

final class CloseOnActionListener implements ChildEventListener {
    public final void onChildEvent(int eventID, Component src, Component dst) {
        if (eventID == 2) {
            WindowManager.resetToMainWindow();
        }
    }
}
