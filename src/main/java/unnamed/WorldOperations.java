package unnamed;

/*
 * Just like the signal-slot information exchange mechanism, one can simply emit request for asking some information
 * and specify result handler in the way the response includes that handler to be performed.
 */
public final class WorldOperations extends OperationSubscriber implements WorldResponseListener {

    private static WorldOperations instance;
    public static Class worldHandlerClass;
    public static Class leaveHandlerClass;
    public static Class membersHandlerClass;

    private WorldOperations() {
        // 9 is both the service id checked for availability and the operation id registered on
        // each connection.
        super(9);
    }

    public final static WorldOperations getInstance() {
        if (instance == null) {
            instance = new WorldOperations();
        }
        return instance;
    }

    protected final NetOperation createOperation() {
        return new WorldOperationSender(NetworkManager.getOperations(), this);
    }

    /**
     * If the response carries an error message, opens an alert dialog to inform user about this error.
     */
    public final static void reportError(StatusResponse response) {
        if (response.message != null) {
            String message = response.message;
            ChildEventListener valDialog = null;
            WindowManager.createMessageDialog("_err", message, valDialog);
        }
    }

    public final void onJoin(StatusResponse response, WorldMember[] members, Integer arg2, Integer arg3, int[] message5) {
        hw handler;
        // The handler class is loaded on first use and cached; a reply with no pending handler is
        // dropped.
        if ((handler = (hw) removeOperation(worldHandlerClass == null ? (worldHandlerClass = hw.class) : worldHandlerClass)) != null) {
            handler.onJoin(response, members, arg2, arg3, message5);
        }
    }

    public final void onLeave(StatusResponse response) {
        hx handler;
        if ((handler = (hx) removeOperation(leaveHandlerClass == null ? (leaveHandlerClass = hx.class) : leaveHandlerClass)) != null) {
            handler.onLeave(response);
        }
    }

    public final void onMembers(StatusResponse response, WorldMember[] members) {
        hy handler;
        if ((handler = (hy) removeOperation(membersHandlerClass == null ? (membersHandlerClass = hy.class) : membersHandlerClass)) != null) {
            handler.onMembers(response, members);
        }
    }

    /**
     * A missing class is raised as an error instead of a checked exception, so the reply callbacks
     * do not need to catch it.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
