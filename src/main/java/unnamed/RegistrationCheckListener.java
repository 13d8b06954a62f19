/*
 * Handles a registration status answer. Code 4 clears the registration flag, destroys window 22
 * and opens window 12. Codes 2 and 3 show the server message in a dialog with no listener. Other
 * codes are only logged, and a null event is ignored.
 */
package unnamed;

final class RegistrationCheckListener implements StatusListener {

    public final void onStatusChanged( StatusResponse event) {
        if (event != null) {
            if (event.code == 4) {
                RegistrationService.setRegFlagPackage(false);
                // close the registration confirm window and show window 12
                WindowManager.destroyWindow(22, true);
                WindowManager.showWindow(WindowManager.createWindow(12), true, WindowManager.normalAnchor,
                        true);
            } else if (event.code == 3 || event.code == 2) {
                WindowManager.createMessageDialog("_registration", event.message, ((ChildEventListener) (null)));
            } else {
                AppShell.getLog().error(("checkRegistrationStatus(): UNKNOWN STATE=" + event.code));
            }
        }
    }
}
