package unnamed;

/**
 * Waits for the VIP packages the cash desk asked for ("_buyvip") and opens the VIP menu with them.
 */
final class VipPurchaseHandler implements hw {

    public final void onActivated() {
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
    }

    public final void onRejected(Class opClass) {
        WindowManager.activateMainMenu();
    }

    /**
     * The main menu comes back first on both paths, so the VIP menu opens above it; only code 1
     * opens it.
     */
    public final void onJoin(StatusResponse response, WorldMember[] packages, Integer bronze, Integer silver, int[] levels) {
        WindowManager.activateMainMenu();
        if (response.code != 1) {
            WorldOperations.reportError(response);
            return;
        }
        VipMenu menu = new VipMenu(packages, bronze, silver, levels);
        WindowManager.addWindow(menu, null);
        WindowManager.showWindow(menu, true, WindowManager.normalAnchor, true);
    }
}
