package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Registration of a new account over its own service (id 4), and the hand-over from the connect
 * sequence to the login. The login is the phone number; the password comes by SMS.
 * Requests: 1 captcha {}, 3 countries {}, 5 proposed country {}, 7 send the SMS password
 * {1: login, 2: captcha answer, 3: country code}, 9 start again {1: login}, 11 check a nick
 * {1: nick}, 13 register {1: login, 2: nick, 3: SMS password, 4: inviter}, 15 new password
 * {1: login, 2: captcha answer}. Replies are the request type + 1: 2 captcha {1: PNG image,
 * 2: caption}, 4 countries {1*: country}, 6 proposed country {1: country}, and a status
 * {1: code, 2: message} for the others; country {1: name, 2: dial prefix, 3: code, 4: longest
 * number}.
 */
public final class RegistrationService implements NetOperation, StateListener {

    /**
     * One instance serves as both operation and connection listener; all state is static.
     */
    private static RegistrationService instance = new RegistrationService();
    /** The country list goes to the country screen, the proposed country into the session. */
    public static final ItemsCallback itemsCallbackDefault = new CountryListListener();
    public static final ItemCallback itemCallbackDefault = new ProfileSelectedListener();
    private static final StatusListener checkListener = new RegistrationCheckListener();
    /**
     * Each listener is kept statically and replaced by the next request of its kind, so only the
     * latest caller hears the reply.
     */
    private static CaptchaListener captchaListener;
    /** A captcha was asked for and its reply has not been handled yet. */
    private static boolean captchaPending;
    private static ItemsCallback itemsCallback;
    private static ItemCallback itemCallback;
    private static StatusHandler passwordHandler;
    private static StatusHandler recoverHandler;
    private static RegistrationResultListener submitListener;
    private static RegistrationCallback nickListener;
    private static String submittedLogin;
    private static String submittedPassword;

    public static void init() {
        // The service id is bound in onStart and unbound in onStop, so it follows every connection
        // start and stop.
        NetworkManager.addConnectionListener(instance);
    }

    /**
     * Logs in with stored credentials; without them the agreement (window 10) opens, and from it
     * the login window. A registration that waits for its SMS password opens its confirmation
     * (window 22) instead.
     */
    public static void register() {
        if (AuthManager.hasCredentials()) {
            AuthManager.start();
        } else {
            synchronized (FrameManager.getRenderLock()) {
                // The stored regflag decides: a pending SMS password leads to the confirmation,
                // otherwise to the agreement.
                int window = isRegFlagPackage() ? 22 : 10;
                WindowManager.showWindow(WindowManager.createWindow(window), true, WindowManager.normalAnchor, true);
            }
        }
    }

    /** Whether the server lists the registration service. */
    public static boolean isAvailable() {
        // 4 is the service id onStart registers under.
        return NetworkManager.isServiceAvailable(4);
    }

    /**
     * Asks for a captcha unless one is on its way; true when asked, then a wait dialog is shown.
     */
    public static boolean setCaptchaCallback(CaptchaListener listener) {
        // Replaced even when no request goes out, so the reply on its way reaches the newest
        // listener.
        captchaListener = listener;
        if (captchaPending) {
            return false;
        }
        // Set before sending; onStop clears it, as no reply comes on a closed connection.
        captchaPending = true;
        send(1, ProtoWriter.create());
        return true;
    }

    public static void setItemsCallback(ItemsCallback callback) {
        itemsCallback = callback;
        send(3, ProtoWriter.create());
    }

    public static void setItemCallback(ItemCallback callback) {
        itemCallback = callback;
        send(5, ProtoWriter.create());
    }

    /**
     * Asks the server to send the password for the login (the phone number) by SMS.
     */
    public static void requestPasswordReset(String login, String captcha, StatusHandler handler) {
        passwordHandler = handler;
        // Stored before sending, whatever the reply.
        SettingsStore2.setLogin(login);
        ProtoWriter request = ProtoWriter.create();
        request.writeStringField(1, login);
        request.writeStringField(2, captcha);
        // Field 3 is left out when no country is chosen or the chosen one has no code.
        if (UserSession.getCountry() != null && UserSession.getCountry().code != null) {
            request.writeStringField(3, UserSession.getCountry().code);
        }
        sendWaiting(7, request);
    }

    /** Drops the registration of the login that waits for its password, to start again. */
    public static void requestRegistration(String login) {
        ProtoWriter request = ProtoWriter.create();
        request.writeStringField(1, login);
        sendWaiting(9, request);
    }

    public static void requestConfirmation(RegistrationCallback callback, String nick) {
        nickListener = callback;
        ProtoWriter request = ProtoWriter.create();
        request.writeStringField(1, nick);
        sendWaiting(11, request);
    }

    public static void submitRegistration(RegistrationResultListener listener, String login, String nick, String password,
            String inviter) {
        submitListener = listener;
        // Kept until the type 14 reply, which stores them as the credentials on success.
        submittedLogin = login;
        submittedPassword = password;
        ProtoWriter request = ProtoWriter.create();
        request.writeStringField(1, login);
        request.writeStringField(2, nick);
        request.writeStringField(3, password);
        // An empty inviter counts as none: field 4 is left out.
        if (inviter != null && inviter.length() > 0) {
            request.writeStringField(4, inviter);
        }
        sendWaiting(13, request);
    }

    /** Asks the server to send a new password for the login by SMS. */
    public static void recoverPassword(String login, String captcha, StatusHandler handler) {
        recoverHandler = handler;
        SettingsStore2.setLogin(login);
        ProtoWriter request = ProtoWriter.create();
        request.writeStringField(1, login);
        request.writeStringField(2, captcha);
        sendWaiting(15, request);
    }

    /** Whether a registration waits for its SMS password; kept in the settings. */
    public static void setRegFlagPackage(boolean waiting) {
        // Store, version "1.0.0" and key "regflag" must match isRegFlagPackage, or the flag reads
        // back as false.
        SettingsStore2.setBoolean(SettingsStore2.storeName, "1.0.0", "regflag", waiting, true);
    }

    private static boolean isRegFlagPackage() {
        return SettingsStore2.getBoolean(SettingsStore2.storeName, "1.0.0", "regflag", false, true);
    }

    /** The password is on its way: the confirmation (window 22) opens. */
    public static void showConfirmScreenPackage() {
        setRegFlagPackage(true);
        WindowManager.showWindow(WindowManager.createWindow(22), true, WindowManager.normalAnchor, true);
    }

    private static void sendWaiting(int type, ProtoWriter request) {
        // Shows a wait alert, then sends; every status reply starts in onStatus with
        // activateMainMenu.
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        send(type, request);
    }

    private static void send(int type, ProtoWriter request) {
        // Without an open connection nothing is sent, though callers have already set their
        // listeners.
        if (NetworkManager.isConnectionOpen()) {
            NetworkManager.getOperations().send(instance, type, request.toByteArray());
        }
    }

    public final void onStart() {
        NetworkManager.registerOperation(4, this);
    }

    public final void onStop() {
        NetworkManager.removeOperation(this);
        // The captcha asked for on the closed connection is no longer awaited, so the next request
        // goes out.
        captchaPending = false;
    }

    public final void onPause() {
    }

    public final void deliver(byte[] body) throws ParseFailure {
        ProtoReader reader = ProtoReader.create(body);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            // A body may carry several replies; unknown types are skipped.
            int type = tag >>> 3;
            if (type == 2) {
                byte[] png = null;
                String caption = null;
                ProtoReader reply = ProtoReader.create(reader.readBytes());
                for (int t = reply.readTag(); t != 0; t = reply.readTag()) {
                    if (t >>> 3 == 1) {
                        png = reply.readBytes();
                    } else if (t >>> 3 == 2) {
                        caption = reply.readString();
                    } else {
                        reply.skipField(t);
                    }
                }
                // Without field 1 the listener gets a null image.
                Image image = png == null ? null : Image.createImage(png, 0, png.length);
                // Still pending while the listener runs, so a captcha it asks for again is
                // not sent twice.
                if (captchaListener != null) {
                    captchaListener.onCaptcha(image, caption);
                }
                captchaPending = false;
            } else if (type == 4 || type == 6) {
                Profile[] countries = readCountries(reader.readBytes());
                // A reply that no callback waits for is read and dropped.
                if (type == 4 && itemsCallback != null) {
                    itemsCallback.onItems(countries);
                } else if (type == 6 && itemCallback != null) {
                    // The proposed country is the first entry; an empty list passes null.
                    itemCallback.onItem(countries.length > 0 ? countries[0] : null);
                }
            } else if (type == 8 || type == 10 || type == 12 || type == 14 || type == 16) {
                StatusResponse status = new StatusResponse();
                status.parseFrom(reader.readBytes());
                onStatus(type, status);
            } else {
                reader.skipField(tag);
            }
        }
    }

    private static void onStatus(int type, StatusResponse status) {
        // Every status reply first returns to the main menu, then shows its dialog.
        WindowManager.activateMainMenu();
        switch (type) {
            case 8:
                WindowManager.createMessageDialog("_registration", status.message,
                        status.code == 1 ? new StartServiceListener() : null);
                if (passwordHandler != null) {
                    passwordHandler.onStatusUpdate(status);
                }
                break;
            case 10:
                checkListener.onStatusChanged(status);
                break;
            case 12:
                // Code 10 shows no dialog, but the nick listener still hears every code.
                if (status.code != 10) {
                    WindowManager.createMessageDialog("_registration", status.message, null);
                }
                if (nickListener != null) {
                    nickListener.onRegistrationResult2(status);
                }
                break;
            case 14:
                // On code 1 the submitted login and password become the stored credentials and the
                // waiting flag is cleared; code 8 shows no dialog.
                if (status.code == 1) {
                    SettingsStore2.setLogin(submittedLogin);
                    SettingsStore2.setPassword(submittedPassword);
                    setRegFlagPackage(false);
                } else if (status.code != 8) {
                    WindowManager.createMessageDialog("_registration", status.message, null);
                }
                if (submitListener != null) {
                    submitListener.onRegistrationResult(status);
                }
                break;
            case 16:
                WindowManager.createMessageDialog("_recoverscrlabel", status.message, null);
                if (recoverHandler != null) {
                    recoverHandler.onStatusUpdate(status);
                }
                break;
        }
    }

    private static Profile[] readCountries(byte[] message) throws ParseFailure {
        java.util.Vector list = new java.util.Vector();
        ProtoReader reader = ProtoReader.create(message);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            if (tag >>> 3 != 1) {
                reader.skipField(tag);
                continue;
            }
            String name = null;
            String phone = null;
            String code = null;
            Integer maxLength = null;
            ProtoReader country = ProtoReader.create(reader.readBytes());
            // A repeated field overwrites the earlier value.
            for (int t = country.readTag(); t != 0; t = country.readTag()) {
                switch (t >>> 3) {
                    case 1: name = country.readString(); break;
                    case 2: phone = country.readString(); break;
                    case 3: code = country.readString(); break;
                    case 4: maxLength = new Integer(country.readInt32()); break;
                    default: country.skipField(t); break;
                }
            }
            // Any missing field stays null; countries keep the order of the reply.
            list.addElement(new Profile(name, phone, code, maxLength));
        }
        Profile[] countries = new Profile[list.size()];
        list.copyInto(countries);
        return countries;
    }
}
