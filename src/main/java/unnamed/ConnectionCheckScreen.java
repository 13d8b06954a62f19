/*
 * Runs a connection check as a small state machine. Callbacks and events only record a requested
 * state through setPendingState. The constructor and each tick apply it in processPendingState,
 * which shows the check prompt, starts a connect with this object as listener, shows the success
 * dialog or reports the error, and only then copies the pending value into state. onChildEvent
 * reads state to choose between starting registration and passing 0 to hasFlag.
 */
package unnamed;

public final class ConnectionCheckScreen extends ListWindow implements ConnectionListener {
    private static final int STATE_CON_OK = 2;
    private static final int STATE_CON_ERROR = 3;
    private static final int STATE_CON_CLOSED = 0;
    private static final int STATE_CHECK_STATE = -1;

    // -2: no state set yet
    private int state = -2;

    private int serverId = 0;
    private int pendingState = -2;
    /**
     * Set by setPendingState and cleared before the switch, so each request is applied at most
     * once; two requests before the next tick leave only the second.
     */
    private boolean pendingChange = false;

    public ConnectionCheckScreen() {
        setPendingState(STATE_CHECK_STATE);
        processPendingState();
    }

    private void processPendingState() {
        if (pendingChange) {
            pendingChange = false;

            switch (pendingState) {
                case STATE_CHECK_STATE: {
                    ScreenFactory.getRoomSlot(-11);
                    MultiLineLabel label2 = new MultiLineLabel("_checkconnot");
                    createLabeledWindow(label2, "_checkcon", getId(), -11, true);
                    break;
                }

                case STATE_CON_CLOSED: {
                    NetworkManager.connect(this);
                    break;
                }

                case STATE_CON_OK: {
                    WindowManager.createMessageDialog("_info", "_checkconok", this);
                    break;
                }

                case STATE_CON_ERROR: {
                    NetworkManager.reportConnectError(serverId, this);
                    break;
                }

                default: {
                    WindowManager.createMessageDialog("_err", "Unknown state: " + pendingState, null);
                }
            }

            state = pendingState;
        }
    }

    protected final void tick(int dt) {
        super.tick(dt);
        // Connection callbacks only mark the change, and the UI work for it runs here on the next
        // tick.
        processPendingState();
    }

    private void setPendingState(int newState) {
        pendingState = newState;
        pendingChange = true;
    }

    protected final void onSelect(int arg0) {
    }

    public final void onError(int serverId) {
        this.serverId = serverId;
        setPendingState(STATE_CON_ERROR);
    }

    public final void onSuccess() {
        AppShell.getLog().info("CONNECTION CREATED SUCCESS");
        setPendingState(STATE_CON_OK);
    }

    public final void onChildEvent(int eventType, Component w1, Component w2) {
        // Event 2 with state STATE_CON_OK starts registration and then calls hasFlag(1); with
        // STATE_CON_ERROR it calls hasFlag(0); in any other state it does nothing.
        if (eventType == 2) {
            switch (state) {
                case STATE_CON_OK: {
                    RegistrationService.register();
                    hasFlag(1);
                    break;
                }

                case STATE_CON_ERROR: {
                    hasFlag(0);
                    break;
                }
            }
        }

        // The positive action only counts while the check prompt is shown: it requests
        // STATE_CON_CLOSED, so the next tick calls NetworkManager.connect. In any other state it
        // shows an error dialog.
        if (eventType == 7) {
            switch (state) {
                case STATE_CHECK_STATE: {
                    setPendingState(STATE_CON_CLOSED);
                    break;
                }

                default: {
                    WindowManager.createMessageDialog("_err", "Unknown positive SK action", null);
                }
            }
        }

        if (eventType == 8) {
            hasFlag(0);
        }
    }

    public final void onClose() {
        // 3 is STATE_CON_ERROR, so a closed connection is reported through the error path on the
        // next tick, with the last stored serverId, which is 0 if onError never ran.
        setPendingState(3);
    }
}
