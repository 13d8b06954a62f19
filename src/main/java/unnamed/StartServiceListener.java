/*
 * On event 2, asks RegistrationService to show its confirm screen; other events are ignored.
 */
package unnamed;

final class StartServiceListener implements ChildEventListener {

    public final void onChildEvent(int eventType, Component w1, Component w2) {
        switch (eventType) {
            case 2:
                RegistrationService.showConfirmScreenPackage();
                break;
        }
    }
}
