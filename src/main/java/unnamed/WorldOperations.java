package unnamed;

/*
 * Just like the signal-slot information exchange mechanism, one can simply emit request for asking some information
 * and specify result handler in the way the response includes that handler to be performed.
 */
public final class WorldOperations extends OperationSubscriber implements WorldResponseListener {

    private static WorldOperations instance;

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
        // A reply with no pending handler is dropped.
        if ((handler = (hw) removeOperation(hw.class)) != null) {
            handler.onJoin(response, members, arg2, arg3, message5);
        }
    }

    public final void onLeave(StatusResponse response) {
        hx handler;
        if ((handler = (hx) removeOperation(hx.class)) != null) {
            handler.onLeave(response);
        }
    }

    public final void onMembers(StatusResponse response, WorldMember[] members) {
        hy handler;
        if ((handler = (hy) removeOperation(hy.class)) != null) {
            handler.onMembers(response, members);
        }
    }
}
