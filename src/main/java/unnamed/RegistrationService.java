package unnamed;

/**
 * Registration of a new account over its own service (id 4), and the hand-over from the connect
 * sequence to the login.
 */
public final class RegistrationService implements ServiceListener {

    private static RegistrationService instance = new RegistrationService();
    /** Whether the server lists the registration service. */
    private static boolean available;

    public static void init() {
        NetworkManager.addServiceListener(instance);
    }

    /**
     * Logs in with stored credentials; without them the agreement (window 10) opens, and from it
     * the login window.
     */
    public static void register() {
        if (AuthManager.hasCredentials()) {
            AuthManager.start();
        } else {
            synchronized (FrameManager.getRenderLock()) {
                WindowManager.showWindow(WindowManager.createWindow(10), true, WindowManager.normalAnchor, true);
            }
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    public final void onServiceAvailable(int serviceId) {
        if (serviceId == 4) {
            available = true;
        }
    }

    public final void onServiceUnavailable(int serviceId) {
        if (serviceId == 4) {
            available = false;
        }
    }

    public final void onAvailableServices(int[] serviceIds) {
        available = false;
        for (int i = 0; i < serviceIds.length; i++) {
            if (serviceIds[i] == 4) {
                available = true;
            }
        }
    }
}
