/*
 * On event 2, clears the network connect handler and resets the UI to the main window; other
 * events are ignored.
 */
package unnamed;

final class ReturnToMainListener implements ChildEventListener {

    public final void onChildEvent(int eventType, Component w1, Component w2) {
        switch (eventType) {
            case 2: {
                NetworkManager.clearConnectHandler();
                WindowManager.resetToMainWindow();
                break;
            }
        }
    }
}
