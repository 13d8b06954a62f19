package unnamed;

import java.util.Vector;

/**
 * Logs in with the stored login and password over the login service (id 3): request type 1
 * {1: login, 2: password}, reply type 2 {1: code (1 = logged in), 2: message, 3: nick}.
 */
public final class AuthManager implements NetOperation, StateListener {

    /** The login request sent and not yet answered; a second start() waits for its reply. */
    public static byte[] loginRequest;
    /**
     * Listeners are only ever added, never removed.
     */
    private static Vector listeners = new Vector();
    private static AuthManager instance = new AuthManager();

    public static void init() {
        NetworkManager.addConnectionListener(instance);
    }

    public static void addListener(AuthListener listener) {
        listeners.addElement(listener);
    }

    public static boolean hasCredentials() {
        // Both values must be non-empty. start() itself does not check them.
        return SettingsStore2.getLogin().length() > 0 && SettingsStore2.getPassword().length() > 0;
    }

    /**
     * Sends the stored login and password on the open connection; without one it sends nothing,
     * as each connect comes back here through RegistrationService.register().
     */
    public static void start() {
        // A non-null loginRequest means a login is waiting for its reply. It is cleared by the
        // reply or by onStop.
        if (NetworkManager.isConnectionOpen() && loginRequest == null) {
            ProtoWriter request = ProtoWriter.create();
            request.writeStringField(1, SettingsStore2.getLogin());
            request.writeStringField(2, SettingsStore2.getPassword());
            loginRequest = request.toByteArray();
            NetworkManager.getOperations().send(instance, 1, loginRequest);
        }
    }

    public final void onStart() {
        // deliver() gets replies on service 3 only while this registration holds.
        NetworkManager.registerOperation(3, this);
    }

    /** A closed connection ends the session. */
    public final void onStop() {
        NetworkManager.removeOperation(this);
        // Cleared so that the next connection can send a fresh login.
        loginRequest = null;
        UserSession.setAuthenticated(false, null);
    }

    public final void onPause() {
    }

    public final void deliver(byte[] body) throws ParseFailure {
        ProtoReader reader = ProtoReader.create(body);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            // Only message type 2, the login reply, is read; other types are skipped.
            if (tag >>> 3 != 2) {
                reader.skipField(tag);
                continue;
            }
            ProtoReader reply = ProtoReader.create(reader.readBytes());
            int code = 0;
            String message = null;
            String nick = null;
            boolean hasCode = false;
            for (int t = reply.readTag(); t != 0; t = reply.readTag()) {
                int field = t >>> 3;
                if (field == 1) {
                    code = reply.readVarInteger();
                    hasCode = true;
                } else if (field == 2) {
                    message = reply.readString();
                } else if (field == 3) {
                    nick = reply.readString();
                } else {
                    reply.skipField(t);
                }
            }
            // This throws before loginRequest is cleared, so the request counts as pending until a
            // later reply or onStop.
            if (!hasCode) {
                throw ParseFailure.create();
            }
            loginRequest = null;
            synchronized (FrameManager.getRenderLock()) {
                if (code == 1) {
                    UserSession.setAuthenticated(true, nick);
                    for (int i = 0; i < listeners.size(); i++) {
                        ((AuthListener) listeners.elementAt(i)).onLoggedIn();
                    }
                    // Listeners are told before the connect handler runs.
                    NetworkManager.notifyConnectHandler();
                    // The first login after a registration offers to choose the nick (window 14).
                    if (SettingsStore2.shouldShowProfileAfterLogin()) {
                        // Cleared before the window opens, so the window is offered once.
                        SettingsStore2.setShowProfileAfterLogin(false);
                        WindowManager.showWindow(WindowManager.createWindow(14), true, WindowManager.normalAnchor, true);
                    }
                } else {
                    for (int i = 0; i < listeners.size(); i++) {
                        ((AuthListener) listeners.elementAt(i)).onLoginFailed(code);
                    }
                    // With no message, the bare code is shown, e.g. "3".
                    WindowManager.createMessageDialog("_err", message != null ? message : "" + code, null);
                }
            }
        }
    }
}
