package unnamed;

import java.util.Vector;

final public class NetworkManager implements AuthListener, ChildEventListener, ConnectionListener, PacketListener {

    /**
     * Set by startReconnect and cleared only by onLoggedIn; it counts as reconnecting only while
     * connected is also true.
     */
    private static boolean reconnecting = false;
    /**
     * Set by disconnect and cleared by connect, so startReconnect does nothing after a deliberate
     * disconnect.
     */
    private static boolean userDisconnected = false;
    private static NetConnection connection;
    /** in milliseconds */
    static long reconnectDelay;
    /**
     * Starts at 1 on the first reconnect and grows on each later one; it sets the backoff exponent
     * in scheduleReconnect.
     */
    private static int reconnectAttempts;

    private static MessageSender sender;

    /**
     * This single instance is the listener passed to AuthManager, NetConnection, MessageSender and
     * the connect alert.
     */
    private static NetworkManager instance = new NetworkManager();
    /** Here StateListener is used to notify about association and dissociation */
    private static Vector connectionListeners = new Vector();
    private static Vector serviceListeners = new Vector();
    private static Thread reconnectThread;
    private static ActionTrigger connectHandler;
    private static ConnectionListener connectCallback;
    private static PongListener pongListener = null;
    /**
     * Determines whether has been at least one successful connection.
     * When reconnecting then this flag indicates that that user may be reconnected.
     */
    private static boolean connected = false;
    /**
     * Holds boxed service ids with no duplicates; it is rebuilt on every full service list and
     * updated by single availability messages.
     */
    private static Vector availableServices = new Vector();

    static boolean isServiceAvailable(int id) {
        return availableServices.contains(new Integer(id));
    }

    /**
     * Register network manager in authorization manager to provide services.
     */
    public static void register() {
        AuthManager.addListener(instance);
    }

    /**
     * Establish connection to the server ONLY with given connect handler.
     * @param aConnectHandler given connect handler.
     */
    public static void connectToServer(ActionTrigger aConnectHandler) {
        AppShell.getLog().debug(">>>NetworkManager.connectToServer() hander=" + aConnectHandler);
        // Only one connect handler is pending at a time; a call made while one is pending is
        // ignored.
        if (connectHandler == null) {
            connectHandler = aConnectHandler;
            userDisconnected = false;
            if (isConnectionOpen()) {
                AppShell.getLog().debug(">>>NetworkManager.connectToServer() connection is alive");
                // An open but unauthenticated connection asks for the service list instead of
                // firing the handler.
                if (!UserSession.isAuthenticated()) {
                    AppShell.getLog().debug(">>>NetworkManager.connectToServer() user not authenticated, but connection is alive - requesting available services");
                    requestAvailableServices();
                } else {
                    AppShell.getLog().debug(">>>NetworkManager.connectToServer() user is authenticated");
                    if (connectHandler != null) {
                        AppShell.getLog().debug(">>>NetworkManager.connectToServer() notifying handler about connection established");
                        connectHandler.fire();
                        connectHandler = null;
                    }
                }
            } else {
                //- if not then try to establish connection
                AppShell.getLog().debug(">>>NetworkManager.connectToServer() creating connection");
                // The handler stays pending here and is fired later through notifyConnectHandler
                // or cleared by clearConnectHandler.
                connect(null);
            }
        }
    }

    /**
     * Establishes connection*
     */
    public static void connect(ConnectionListener connectCallback) {
        userDisconnected = false;
        if (!isConnectionOpen()) {
            // A pending callback means a connect attempt is already running, so a second call
            // makes no new connection.
            if (NetworkManager.connectCallback == null) {
                NetworkManager.connectCallback = connectCallback;
                String url = "socket://" + SettingsStore2.getServer() + ":" + SettingsStore2.getPort();
                if (WindowManager.getWindow(1) == null) {
                    WindowManager.createAlert("_connect", instance);
                }
                // Any old sender and connection are dropped before the new connection is made, so
                // listeners see onStop before the next onStart.
                dropConnection();
                connection = new NetConnection(url, instance);
            }
        }
    }

    public static void disconnect(boolean notifyServer) {
        userDisconnected = true;
        if (isConnectionOpen()) {
            //- send disconnect packet
            if (notifyServer) {
                // Packet type 1 with an empty body tells the server the client is leaving; sender
                // is set in onSuccess and is not null while a connection is open.
                sender.send(1, ProtoWriter.create().toByteArray());
                try {
                    // The short pause lets the packet go out before dropConnection.
                    Thread.sleep(100);  //- give time to send the packet
                } catch (InterruptedException ex) {
                }
            }
        }
        //- close connection after that
        dropConnection();
    }

    /**
     * Drops network connection *
     */
    private static void dropConnection() {
        AppShell.getLog().debug(">>>NetworkManager.dropConnection() !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // The sender is unregistered before connection is cleared, because removeOperation does
        // nothing once the connection is closed.
        if (sender != null) {
            removeOperation(sender);
            sender = null;
        }
        // onStop fires only when a connection object existed, so repeated drops do not notify
        // listeners twice.
        NetConnection dropped = connection;
        if (dropped != null) {
            //- notify listeners about connection dissociation
            for (int i = 0; i < connectionListeners.size(); i++) {
                ((StateListener) connectionListeners.elementAt(i)).onStop();
            }
            connection = null;
            // The old socket is closed too: left open, its late close would reach onClose and
            // drop the next connection. onClose then finds connection null and does nothing.
            dropped.disconnect();
        }
    }

    /**
     * Determine whether connection is open. *
     */
    public static boolean isConnectionOpen() {
        if (connection != null && connection.connected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add listener about connection state *
     */
    public static void addConnectionListener(StateListener listener) {
        connectionListeners.addElement(listener);
    }

    /**
     * Add listener about service availability *
     */
    public static void addServiceListener(ServiceListener listener) {
        serviceListeners.addElement(listener);
    }

    /**
     * Registers given operation with given id to send and receive messages of that operation
     *
     * @param id operation id to assign
     * @param operation given operation to register
     */
    public static void registerOperation(int id, NetOperation operation) {
        // Registration is silently skipped when no connection is open; subscribers register again
        // in onStart.
        if (isConnectionOpen()) {
            OperationMap dispatcher = connection.dispatcher;
            NetOperation op = operation;

            int opId = id;
            OperationMap opMap = dispatcher;
            if (op != null) {
                Integer iid = new Integer(opId);
                //- check whether id is already assigned to other
                NetOperation registeredOp;
                // Only one operation may hold an id, so any operation already on this id is
                // removed first.
                if ((registeredOp = (NetOperation) opMap.idToOperation.get(iid)) != null) {
                    opMap.remove(registeredOp);
                }
                opMap.operationToId.put(op, iid);
                opMap.idToOperation.put(iid, op);
            }
        }
    }

    /**
     * Unregister given incoming operation *
     */
    public static void removeOperation(NetOperation op) {
        if (isConnectionOpen() && op != null) {
            connection.dispatcher.remove(op);
        }
    }

    /**
     * Returns reference to the operation map to resolve bind between unique identifiers and operations
     *
     * @return OperationMap
     */
    public static OperationMap getOperations() {
        // This throws NullPointerException when there is no connection; callers use it only from
        // onStart, after a connection succeeds.
        return connection.dispatcher;
    }

    public static void sendPing(int arg) {
        ProtoWriter writer;
        (writer = ProtoWriter.create()).writeInt32Field(1, arg);
        // Packet type 2 carries the ping argument in field 1; the server answers through onPong.
        sender.send(2, writer.toByteArray());
    }

    /**
     * Check for whether is in reconnect process now *
     */
    public static boolean isReconnecting() {
        if (reconnecting && connected) {
            return true;
        }
        return false;
    }

    /**
     * Initiates reconnect MIDlet process *
     */
    public static void startReconnect() {
        AppShell.getLog().debug("NetworkManager.startReconnect() isDisconnect=" + userDisconnected);
        // Reconnecting is attempted only after at least one successful connection and never after
        // a user disconnect.
        if (!userDisconnected && connected) {
            if (!isReconnecting()) {
                reconnectAttempts = 1;
            } else {
                reconnectAttempts++;
            }
            AppShell.getLog().debug("Starting reconnect #" + reconnectAttempts);
            //- notify listeners about connection pause
            for (int i = 0; i < connectionListeners.size(); i++) {
                ((StateListener) connectionListeners.elementAt(i)).onPause();
            }
            // This is set before disconnect so that onError and onClose during the new attempt
            // take the reconnect path.
            reconnecting = true;
            try {
                //- close connection but do not notify server
                disconnect(false);
            } catch (Exception ex) {
            }
            // Whether or not the old connection closed cleanly, a new connection is started.
            connect(null);
        }
    }

    /**
     * pong received from server *
     */
    public final void onPong(int arg) {
        AppShell.getLog().debug("pong {arg=" + arg + "}");
        if (pongListener != null) {
            pongListener.onPong(arg);
        }
    }

    /**
     * kick message received from server *
     */
    public final void onKick(String str) {
        AppShell.getLog().debug("kick {arg=" + str + "}");
        String message = "_youkicked";
        // A non-empty reason from the server is added after the kick text.
        if (str != null && str.length() > 0) {
            message += ": " + str;
        }
        DisconnectListener listener = new DisconnectListener();
        synchronized (FrameManager.getRenderLock()) {
            WindowManager.createOptionDialogShort("_info", message, null, null, listener, -1, -1, (byte) -14);
        }
        // The connection is closed without notifying the server and userDisconnected is set, so no
        // automatic reconnect follows.
        disconnect(false);
    }

    /**
     * service unavailable message received from server *
     */
    public final void onServiceUnavailable(int arg) {
        AppShell.getLog().debug("serviceUnavailable {arg=" + arg + "}");
        //- notify all service listeners
        for (int i = 0; i < serviceListeners.size(); i++) {
            ((ServiceListener) serviceListeners.elementAt(i)).onServiceUnavailable(arg);
        }
        // Listeners are told before the local set changes, so during the call isServiceAvailable
        // still shows the old state.
        updateServiceState(arg, false);
    }

    /**
     * service available message received from server *
     */
    public final void onServiceAvailable(int arg) {
        AppShell.getLog().debug("serviceAvailable {arg=" + arg + "}");
        //- notify all service listeners
        for (int i = 0; i < serviceListeners.size(); i++) {
            ((ServiceListener) serviceListeners.elementAt(i)).onServiceAvailable(arg);
        }
        updateServiceState(arg, true);
    }

    private static void requestAvailableServices() {
        AppShell.getLog().debug(">>>NetworkManager.requestAvailableServices()");
        // Packet type 7 with an empty body asks the server for the full list of available
        // services; the answer arrives in onAvailableServices.
        sender.send(7, ProtoWriter.create().toByteArray());
    }

    /**
     * add or remove given serviceId to local storage in accordance with the availability
     *
     * @param serviceId given service id
     * @param availability isForAvailability flag to check
     */
    private static void updateServiceState(int serviceId, boolean availability) {
        //- check for whether service is already added as available
        if (availability) {
            if (!isServiceAvailable(serviceId)) {
                availableServices.addElement(new Integer(serviceId));
            }
        } else {
            //- if service is not available - then try to remove
            if (isServiceAvailable(serviceId)) {
                availableServices.removeElement(new Integer(serviceId));
            }
        }
    }

    /**
     * available service message received from server *
     */
    public final void onAvailableServices(int[] args) {
        AppShell.getLog().debug(">>>NetworkManager.availableServicesResponse() servicesIds = " + Util.intArrayToString(args));
        //- notify all service listeners
        for (int i = 0; i < serviceListeners.size(); i++) {
            ((ServiceListener) serviceListeners.elementAt(i)).onAvailableServices(args);
        }
        //- start to update services model
        availableServices.removeAllElements();
        for (int i = 0; i < args.length; i++) {
            //- declare services for this service id
            updateServiceState(args[i], true);
        }
    }

    public final void onChildEvent(int eventType, Component op, Component result) {
        switch (eventType) {
            case 2:
                ListWindow aif = (ListWindow) result;
                // Window 10 opens only for event 2 from a list window in state 111; events 7 and 8
                // are ignored.
                if (aif.stateIndex == 111) {
                    ListWindow charList = WindowManager.createWindow(10);
                    WindowManager.showWindow(charList, true, WindowManager.normalAnchor, true);
                }
                break;
            case 7:
            case 8:
                return;
        }
    }

    /**
     * This is called when either direct connect or reconnect is successful
     */
    public final void onSuccess() {
        connected = true;
        AppShell.getLog().debug("CONNECTION CREATED SUCCESS");
        // A new sender is made for each connection and registered under id 1, before listeners
        // register their own operations in onStart.
        sender = new MessageSender(connection.dispatcher, instance);
        registerOperation(1, sender);

        AppShell.getLog().debug("CONNECTION OPENED : " + connectionListeners.size());
        WindowManager.activateMainMenu();
        for (int i = 0; i < connectionListeners.size(); i++) {
            // One failing listener must not stop the others or the service request that follows.
            try {
                AppShell.getLog().debug("connectionListener.connectionOpened()=" + connectionListeners.elementAt(i));
                ((StateListener) connectionListeners.elementAt(i)).onStart();
            } catch (Throwable ex) {
                AppShell.getLog().error("erron in connection listener: " + ex);
            }
        }
        if (connectCallback != null) {
            AppShell.getLog().debug("INFORMING " + connectCallback + " ABOUT SUCCESS");
            connectCallback.onSuccess();
            connectCallback = null;
        }
        requestAvailableServices();
    }

    /**
     * This is called when either direct connect or reconnect does fail *
     */
    public final void onError(int message) {
        AppShell.getLog().debug("Connect failed when reconnect = " + isReconnecting());
        WindowManager.activateMainMenu();
        // The connection is cleared without dropConnection, so no onStop goes out for an attempt
        // that never opened.
        connection = null;
        if (isReconnecting()) {
            scheduleReconnect();
        } else {
            if (connectCallback != null) {
                connectCallback.onError(message);
                connectCallback = null;
            } else {
                // Without a callback, the failure is shown to the user as a dialog.
                reportConnectError(message, null);
            }
            clearConnectHandler();
        }
    }

    /**
     * Called when connection does be suddenly closed
     */
    public final void onClose() {
        if (connection != null) {
            dropConnection();
            // If a reconnect attempt drops, another one is scheduled; a first drop after a working
            // connection starts the reconnect cycle.
            if (isReconnecting()) {
                scheduleReconnect();
            } else if (connected) {
                startReconnect();
            }
        }
    }

    public static void clearConnectHandler() {
        if (connectHandler != null) {
            connectHandler = null;
        }
    }

    public static void reportConnectError(int message, ChildEventListener evl) {
        String sTitle = "_err";
        // Codes not listed below are shown as their plain number.
        String sContent = message + "";
        switch (message) {
            case 5: {
                sContent = "_errorconex";
                break;
            }
            case 2: {
                sContent = "_checkconerrioex";
                break;
            }
            case 3: {
                sContent = "_checkconerriaex";
                break;
            }
            case 1: {
                sContent = "_checkconerrconnfex";
                break;
            }
            case 4: {
                sContent = "_checkconerrsecex";
                break;
            }
        }
        WindowManager.createMessageDialog(sTitle, sContent, evl);
    }

    /**
     * Auth event about successful authorization: stops reconnecting and closes windows 11 and 12.*
     */
    public final void onLoggedIn() {
        if (isReconnecting()) {
            AppShell.getLog().debug("stop reconnecting");
            reconnecting = false;
            if (reconnectThread != null) {
                // Waking the waiter ends its wait early; because reconnecting is now false, it
                // does not reconnect.
                synchronized (reconnectThread) {
                    reconnectThread.notifyAll();
                }
                reconnectThread = null;
                reconnectAttempts = 0;
            }
        }
        WindowManager.destroyWindow(11, true);
        WindowManager.destroyWindow(12, true);
    }

    public static void notifyConnectHandler() {
        if (connectHandler != null) {
            connectHandler.fire();
            connectHandler = null;
        }
    }

    /**
     * On login failure with code 8 opens window 11 if credentials are stored.*
     */
    public final void onLoginFailed(int arg) {
        // Window 11 opens only for failure code 8, and only when credentials are stored.
        if (arg == 8) {
            if (AuthManager.hasCredentials()) {
                WindowManager.createWindow(11);
                WindowManager.showWindowById(11, true, WindowManager.normalAnchor, true);
            }
        }
    }

    /**
     * Schedules reconnect attempt *
     */
    private static void scheduleReconnect() {
        // The delay doubles per attempt, for example attempt 3 gives 2^3 * 1000 = 8000 ms before
        // clampTimeout.
        reconnectDelay = Utils.clampTimeout(Utils.powerOfTwo(reconnectAttempts) * 1000L);
        reconnectThread = new ReconnectWaiter();
        reconnectThread.start();
    }

    public static void setPongListener(PongListener listener) {
        pongListener = listener;
    }

    public static void clearPongListener() {
        pongListener = null;
    }

}
