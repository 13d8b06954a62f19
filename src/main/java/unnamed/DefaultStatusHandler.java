/*
 * Fallback status handler: rejection and replies return to the main menu; code 12 shows its
 * message as info, any other code goes to reportError.
 */
package unnamed;

final class DefaultStatusHandler implements hp {
    public final void onRejected(Class opClass) {
        WindowManager.activateMainMenu();
    }

    public final void onActivated() {
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
    }

    public final void onStatus(StatusResponse arg) {
        WindowManager.activateMainMenu();
        if (arg.code == 12) {
            WindowManager.createMessageDialog("_info", arg.message, null);
        } else {
            UserOperations.reportError(arg);
        }
    }
}
