/*
 * Sends user requests for service 8 and hands each reply to the one handler waiting for it. A
 * request method first registers its caller under its handler interface class via addOperation.
 * That succeeds only while the subscriber is active (logged in and service 8 available) and no
 * handler of that interface is pending, so at most one request per interface is outstanding. It
 * then encodes numbered fields with ProtoWriter and sends them through the current OperationSender
 * under a request type. The matching reply method removes the pending handler before calling it,
 * so a reply with no waiting handler is dropped.
 */
package unnamed;

/**
 * User operation holder for registing and
 * unregistring in server msg listener and response listener.
 * When some response for some operation is delivered to client side then it will be fired to registered handler.
 * <p/>
 * Just like the signal-slot information exchange mechanism, one can simply emit request for asking some information
 * and specify result handler in the way the response includes that handler to be performed.
 */
public final class UserOperations extends OperationSubscriber implements UserResponseListener {

    /**
     * Own instance of singleton.
     */
    private static UserOperations instance;

    /**
     * Default status result handler
     */
    public static hp defaultHandler = new DefaultStatusHandler();

    private UserOperations() {
        // Service id 8: the subscriber becomes available only when the server lists or announces
        // service 8.
        super(8);
    }

    /**
     * Return instance of singleton, creating it on first use.
     */
    public static UserOperations getInstance() {
        if (instance == null) {
            instance = new UserOperations();
        }
        return instance;
    }

    /**
     * Called from onStart on each new connection, so operation always belongs to the current
     * connection's operation map, where NetworkManager registers it under id 8.
     */
    protected final NetOperation createOperation() {
        return new OperationSender(NetworkManager.getOperations(), this);
    }

    public static void requestList(ho sender, String player) {
        Class opCl = ho.class;
        // If the subscriber is inactive, addOperation has already called sender.onRejected; if a
        // list request is already pending it just returns false, and nothing is sent.
        if (getInstance().addOperation(opCl, sender)) {
            OperationSender operationSender = (OperationSender) getInstance().operation;
            String charName = player;
            OperationSender opss = operationSender;
            ProtoWriter writer = ProtoWriter.create();
            // A null player leaves field 1 out, so request type 1 goes out with an empty body.
            if (charName != null) {
                writer.writeStringField(1, charName);
            }
            opss.send(1, writer.toByteArray());
        }
    }

    public final void onList(UserInfo[] arg) {
        ho handler;
        Class opCl = ho.class;
        // Removing before calling frees the ho slot, so the handler may issue a new list request
        // from inside onList.
        if ((handler = (ho) removeOperation(opCl)) != null) {
            handler.onList(arg);
        }
    }

    /**
     * Type 13 carries no fields. It shares the hp slot with requestPurchase, so while either is
     * pending the other returns without sending.
     */
    public static void requestStatus(hp sender) {
        Class opCl = hp.class;
        if (((UserOperations) getInstance()).addOperation(opCl, sender)) {
            ((OperationSender) getInstance().operation).send(13, ProtoWriter.create().toByteArray());
        }
    }

    /**
     * Whichever of requestStatus or requestPurchase currently holds the hp slot receives this
     * reply.
     */
    public final void onStatus(StatusResponse response) {
        hp handler;
        Class opCl = hp.class;
        if ((handler = (hp) removeOperation(opCl)) != null) {
            handler.onStatus(response);
        }
    }

    /**
     * Field layout: password 1, login 2 (left out when null), email 3, nickname 4, siteIDsigned 5
     * as int32, country 6 (left out when null); sent as type 7.
     */
    public static void requestRegister(hq sender, String email, String login, String password, String nickname, int siteIDsigned, String country) {
        Class opCl = hq.class;
        if (((UserOperations) getInstance()).addOperation(opCl, sender)) {
            OperationSender operationSender = (OperationSender) getInstance().operation;
            String referrer = country;
            int sex = siteIDsigned;
            String city = login;
            String phone = password;
            String skey = email;
            String userName = nickname;
            OperationSender opss = operationSender;
            ProtoWriter writer = ProtoWriter.create();
            writer.writeStringField(1, phone);
            if (city != null) {
                writer.writeStringField(2, city);
            }
            writer.writeStringField(3, skey);
            writer.writeStringField(4, userName);
            writer.writeInt32Field(5, sex);
            if (referrer != null) {
                writer.writeStringField(6, referrer);
            }
            opss.send(7, writer.toByteArray());
        }
    }

    public final void onRegister(StatusResponse response, String email, String password) {
        hq handler;
        Class opCl = hq.class;
        if ((handler = (hq) removeOperation(opCl)) != null) {
            handler.onRegister(response, email, password);
        }
    }

    /**
     * Sends id as int32 field 1 under request type 11.
     */
    public static void requestId(hr sender, int id) {
        Class opCl = hr.class;
        if (((UserOperations) getInstance()).addOperation(opCl, sender)) {
            OperationSender operationSender = (OperationSender) getInstance().operation;
            int meetingID = id;
            OperationSender opss = operationSender;
            ProtoWriter writer = ProtoWriter.create();
            writer.writeInt32Field(1, meetingID);
            opss.send(11, writer.toByteArray());
        }
    }

    public final void onId(StatusResponse response, Integer id) {
        hr handler;
        Class opCl = hr.class;
        if ((handler = (hr) removeOperation(opCl)) != null) {
            handler.onId(response, id);
        }
    }

    /**
     * name goes in field 1 and siteIDsigned in int32 field 2, sent as request type 9.
     */
    public static void requestName(hs sender, String name, int siteIDsigned) {
        Class opCl = hs.class;
        if (((UserOperations) getInstance()).addOperation(opCl, sender)) {
            OperationSender operationSender = (OperationSender) getInstance().operation;
            String charname = name;
            OperationSender opss = operationSender;
            ProtoWriter writer = ProtoWriter.create();
            writer.writeStringField(1, charname);
            writer.writeInt32Field(2, siteIDsigned);
            opss.send(9, writer.toByteArray());
        }
    }

    public final void onName(StatusResponse response) {
        hs handler;
        Class opCl = hs.class;
        if ((handler = (hs) removeOperation(opCl)) != null) {
            handler.onName(response);
        }
    }

    /**
     * email goes to field 1, login to 2, password to 3, and login2 to 4 only when non-null; sent
     * as request type 5.
     */
    public static void requestProfile(ht sender, String email, String login, String password, String login2) {
        Class opCl = ht.class;
        if (((UserOperations) getInstance()).addOperation(opCl, sender)) {
            OperationSender operationSender = (OperationSender) getInstance().operation;
            String skey2 = login2;
            String comment = password;
            String skey = login;
            String text = email;
            OperationSender opss = operationSender;
            ProtoWriter writer = ProtoWriter.create();
            writer.writeStringField(1, text);
            writer.writeStringField(2, skey);
            writer.writeStringField(3, comment);
            if (skey2 != null) {
                writer.writeStringField(4, skey2);
            }
            opss.send(5, writer.toByteArray());
        }
    }

    public final void onProfile(StatusResponse response, ProfileField[] arg, UserInfo arg2, Boolean result) {
        ht handler;
        Class opCl = ht.class;
        if ((handler = (ht) removeOperation(opCl)) != null) {
            Boolean r;
            // A missing result flag arrives as null and is passed on as false; a non-null value
            // keeps its own boolean.
            handler.onProfile(response, arg, arg2, (r = result) == null ? false : r.booleanValue());
        }
    }

    /**
     * login goes to field 1 and password to field 2, sent as request type 3.
     */
    public static void requestRelations(hu sender, String login, String password) {
        Class opCl2 = hu.class;
        if (((UserOperations) getInstance()).addOperation(opCl2, sender)) {
            OperationSender operationSender = (OperationSender) getInstance().operation;
            String code = password;
            String login2 = login;
            OperationSender opss = operationSender;
            ProtoWriter writer = ProtoWriter.create();
            writer.writeStringField(1, login2);
            writer.writeStringField(2, code);
            opss.send(3, writer.toByteArray());
        }
    }

    public final void onRelations(StatusResponse response, RelationEntry[] arg) {
        hu handler;
        Class opCl2 = hu.class;
        if ((handler = (hu) removeOperation(opCl2)) != null) {
            handler.onRelations(response, arg);
        }
    }

    /** The currency kind the cash desk's "_addchips" buys. */
    public static final String chipsPurchase = "chips";

    /**
     * Opens the purchase screen for a currency kind.
     */
    public static void open(String currency) {
        BuyScreen screen = new BuyScreen(currency);
        WindowManager.addWindow(screen, null);
        WindowManager.showWindow(screen, true, WindowManager.normalAnchor, true);
    }

    /**
     * Request type 15 {1: currency, 2: amount}; the answer is a status (reply type 16).
     */
    public static void requestPurchase(hp sender, String currency, int amount) {
        // Takes the same hp slot as requestStatus, and onStatus is the only reply method here that
        // serves an hp handler. Example: currency chipsPurchase with amount 100 sends type 15 with
        // fields {1: "chips", 2: 100}.
        if (getInstance().addOperation(hp.class, sender)) {
            ProtoWriter writer = ProtoWriter.create();
            writer.writeStringField(1, currency);
            writer.writeInt32Field(2, amount);
            ((OperationSender) getInstance().operation).send(15, writer.toByteArray());
        }
    }

    /**
     * If the response carries an error message, opens an alert dialog to inform user about this error.
     */
    public static void reportError(StatusResponse response) {
        // A response without a message produces no dialog at all.
        if (response.message != null) {
            String sContent = response.message;
            ChildEventListener evl = null;
            WindowManager.createMessageDialog("_err", sContent, evl);
        }
    }
}
