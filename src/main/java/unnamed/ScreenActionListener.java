/*
 * Handles child events for a Table owner. For event 2 it reads the chosen entry from the
 * ListWindow sender, opens window 115 if entry 1 was chosen, and then, for any entry, starts place
 * selection on the owner when one was given. Event 7 only opens window 115.
 */
package unnamed;

final class ScreenActionListener implements ChildEventListener {
    ScreenActionListener(Table owner) {
        this.owner = owner;
    }

    private final Table owner;
    public final void onChildEvent(int eventID, Component src, Component dst) {
        switch (eventID) {
            case 2: {
                // The sender must be a ListWindow, or the cast throws.
                int btn = ((ListWindow) dst).stateIndex;
                switch (btn) {
                    case 1: {
                        WindowManager.showWindow(WindowManager.createWindow(115), true, WindowManager.normalAnchor, true);
                        break;
                    }
                }
                if (owner != null)
                    owner.startSelectPlace2();
                break;
            }
            case 7:
                WindowManager.showWindow(WindowManager.createWindow(115), true, WindowManager.normalAnchor, true);
                break;
        }
    }
}
