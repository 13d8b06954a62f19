package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Operation holder and binder between net operations layer and user operations.
 * <p/>
 * This class is subscriber for certain net operations. It subscribes to notifications about service availability, it subscribes to notifications about authorization events, it subscribes to notifications about net connection events.
 */

public abstract class OperationSubscriber implements AuthListener, StateListener, ServiceListener {

    /** holds service id associated with participating operation of this subscriber */
    private final int serviceId;
    /** determines whether handler is in active state* */
    public boolean active = false;
    /**
     * Reference to registered operation. Operation is registered at onStart() and unregistered at onStop() actions.
     */
    public NetOperation operation;
    /** determines whether operation is available at the side of server endpoint */
    private boolean available = false;
    /** Determines whether passed through authorization check. */
    private boolean paused = false;
    /**
     * Maps an operation class to the one handler waiting for its reply, so at most one request per
     * class is in flight.
     */
    public Hashtable handlers = new Hashtable();

    public OperationSubscriber(int serviceId) {
        this.serviceId = serviceId;
    }

    /** Subscribe to notifications about on various events *
     */
    public final void register() {
        NetworkManager.addConnectionListener(this);
        NetworkManager.addServiceListener(this);
        AuthManager.addListener(this);
    }

    /** Marks the operation as available when its service is reported available.
     */
    public final void onServiceAvailable(int servId) {
        if (servId == serviceId) {
            updateAvailable(true);
        }
    }

    /** Receiving Authentication notification.*
     */
    public final void onLoggedIn() {
        // In spite of its name, paused set to true means logged in; active needs both login and
        // service availability.
        paused = true;
        updateActive();
    }

    /** Authorization process does failed. Update ready state to false *
     */
    public final void onLoginFailed(int message) {
        paused = false;
        updateActive();
    }

    /**create and register operation **
     */
    public final void onStart() {
        // A new operation is made for each connection, because the old one was removed from the
        // previous connection's map.
        operation = createOperation();
        NetworkManager.registerOperation(serviceId, operation);
    }

    public final void onStop() {
        NetworkManager.removeOperation(operation);
        // After a connection is lost the service counts as unavailable until the server reports it
        // again.
        updateAvailable(false);
    }

    public final void onPause() {
    }

    public final void onAvailableServices(int[] serIdArr) {
        boolean isAvailable = false;
        for (int i = 0; i < serIdArr.length; i++) {
            if (serIdArr[i] == serviceId) {
                isAvailable = true;
                break;
            }
        }
        updateAvailable(isAvailable);
    }

    public final void onServiceUnavailable(int servId) {
        if (servId == serviceId) {
            updateAvailable(false);
        }
    }

    /** Just set new available and check for updating active state *
     */
    private void updateAvailable(boolean isAvail) {
        if (available != isAvail) {
            available = isAvail;
            updateActive();
        }
    }

    /** perform actual activation/deactivation operation and notify all handlers about deactivation * */
    private void updateActive() {
        // Active only when logged in and the service is available; a change to inactive rejects
        // every pending handler.
        boolean isActive = paused && available;
        if (isActive != active) {
            active = isActive;
            if (!active) {
                //- clear all registered handlers and notify about dismiss
                OperationSubscriber thisSubscriber = this;
                synchronized (FrameManager.getRenderLock()) {
                    // Removing through the Hashtable while reading its key enumeration relies on
                    // how Hashtable behaves under change; any change here needs care.
                    Enumeration keys = handlers.keys();
                    while (keys.hasMoreElements()) {
                        Class opClass = (Class) keys.nextElement();

                        OperationSubscriber opSubscriber = thisSubscriber;
                        synchronized (FrameManager.getRenderLock()) {
                            if (opSubscriber.containsOperation(opClass)) {
                                OperationHandler opHandler = (OperationHandler) opSubscriber.handlers.remove(opClass);
                                if (opHandler != null) {
                                    opHandler.onRejected(opClass);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Add new handler for given operation class. If a handler for the same operation class is already registered, the new one is not added and false is returned; if the subscriber is not active, the handler is rejected.
     */
    public final boolean addOperation(Class opClass, OperationHandler opHandler) {
        synchronized (FrameManager.getRenderLock()) {
            //- check for whether the handler is an instance of the operation class
            if (opClass.isAssignableFrom(opHandler.getClass())) {
                // An inactive subscriber rejects at once, so the caller always gets either
                // onActivated or onRejected.
                if (active) {
                    //- check whether op class is already subscribed
                    if (!containsOperation(opClass)) {
                        //- proceed op handling - and notify waiter about activation
                        handlers.put(opClass, opHandler);
                        opHandler.onActivated();
                        return true;
                    }
                } else {
                    opHandler.onRejected(opClass);
                }
            } else {
                AppShell.getLog().error("Operation handler is not instance of the operation class (opCl=" + opClass + " opHandlerClass=" + opHandler.getClass());
            }
            return false;
        }
    }

    /**
     * Reply methods use this to take the handler, so each handler gets at most one reply.
     */
    public final OperationHandler removeOperation(Class opClass) {
        synchronized (FrameManager.getRenderLock()) {
            return (OperationHandler) handlers.remove(opClass);
        }
    }

    private boolean containsOperation(Class opClass) {
        return handlers.containsKey(opClass);
    }

    protected abstract NetOperation createOperation();
}
