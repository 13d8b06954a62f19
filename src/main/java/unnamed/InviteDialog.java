/*
 * Bridges the UI and the game service channel. A single static instance listens for connection,
 * login and service-availability events, and tracks whether service 2 is available, whether login
 * succeeded and whether the service's auth reply succeeded. Most decoded server responses are
 * forwarded unchanged to TableManager. The static send methods optionally show a sending alert,
 * pass through isServiceActive (which can block up to 300 ms waiting for the auth reply), write
 * their non-null arguments as numbered fields with ProtoWriter, and send them on serviceChannel
 * under a message code. onStart must have run before any send, because it creates serviceChannel.
 */
package unnamed;

public final class InviteDialog implements AuthListener, StateListener, ServiceListener, ResponseCallback {

    /**
     * Created in onStart and unregistered, but not cleared, in onStop. Every send method reads it
     * without a null check, so a send that passes its checks before onStart throws
     * NullPointerException.
     */
    private static GameServiceChannel serviceChannel;
    /**
     * Eagerly created sole instance. It is the object registered in registerListeners, and also
     * the monitor that isServiceActive waits on and onStatusA notifies.
     */
    private static InviteDialog instance = new InviteDialog();
    /**
     * Captured from the current table in onPause. It stays null until a pause happens while a
     * table with info is open, and nothing here clears it.
     */
    private static Integer currentTableId;
    /**
     * Pending reconnect count. onPause resets it to 0, and the two methods below raise and lower
     * it. completeReconnectRequest does not stop at zero; hasReconnectRequests treats any value of
     * 0 or below as none.
     */
    private static int reconnectRequests;

    /**
     * Result of the service auth reply: onStatusA sets it true only for code 1, and onStatusB
     * clears it.
     */
    private boolean authenticated = false;
    /**
     * Set when the user login succeeds and cleared on login failure. isServiceActive requires both
     * this and authenticated.
     */
    private boolean authRequested = false;
    /**
     * Whether service 2 is reported available. onLoggedIn only sends the auth request when this is
     * true.
     */
    private boolean serviceAvailable = false;


    /**
     * Must be called for instance to receive channel start/stop, login and availability callbacks.
     * Without it none of the flags change, so every send guarded by isServiceActive is skipped.
     */
    public static void registerListeners() {
        NetworkManager.addConnectionListener(instance);
        AuthManager.addListener(instance);
        NetworkManager.addServiceListener(instance);
    }

    public static Integer getCurrentTableId() {
        return currentTableId;
    }
        
    /**
     * Stores the open table's id for later reading through getCurrentTableId and drops the pending
     * reconnect count. Checking both table and tableInfo avoids a NullPointerException when no
     * table is open; in that case the previously stored id is kept.
     */
    public final void onPause() {
        Table table = TableManager.getCurrentTable();
        if (table != null && table.tableInfo != null) {
            currentTableId = table.tableInfo.tableId;
        }
        reconnectRequests = 0;
    }

    public static boolean hasReconnectRequests() {
        // True for any positive count. A count driven negative by extra completions also reads as
        // no requests.
        if (reconnectRequests > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void completeReconnectRequest() {
        // Logs the count before it is decremented, so a log line showing 1 leaves the count at 0.
        AppShell.getLog().info("CompleteReconnectRequest: " + reconnectRequests);
        reconnectRequests--;
    }

    public static void increaseReconnectRequests() {
        reconnectRequests++;
        AppShell.getLog().info("increaseReconnectRequests: " +reconnectRequests);
    }



    // Waits briefly for authentication if the service is not ready yet.
    private static boolean isServiceActive() {

        boolean result = true;
        // Both conditions are needed: the login was accepted (authRequested) and the service auth
        // reply had code 1 (authenticated). If either is missing, the caller's thread waits once
        // on instance for at most 300 ms. Any exception from wait, including an interrupt, is
        // swallowed.
        if (!instance.authRequested || !instance.authenticated) {
            AppShell.getLog().info("GameServiceManager.isServiceActive() - waiting");
            try {
                synchronized (instance) {
                    instance.wait(300);
                }
            } catch (Exception e) {
            }
            // The flags are read again after waking, whether woken by onStatusA's notifyAll or by
            // the timeout. So an auth reply arriving within the window lets the send go ahead, and
            // otherwise the calling method skips its send.
            if (!instance.authRequested || !instance.authenticated) {
                AppShell.getLog().warn("GameServiceManager.isServiceActive() - false!");
                result = false;
            } else {
                AppShell.getLog().info("GameServiceManager.isServiceActive() - service became available");
            }
        }
        return result;
    }

    /**
     * Only delegates. This handler and the other pure forwarders below pass their arguments to the
     * named TableManager method without checking them.
     */
    public final void onRefAccepted(StatusResponse status, ServiceRef ref) {
        TableManager.handleCreateTableError(status, ref);
    }

    /**
     * Handles the service auth reply: code 1 marks the session authenticated and any other code
     * clears it. The status also goes to TableManager.saveTables. notifyAll then wakes any thread
     * blocked in isServiceActive so it rechecks the flags at once rather than waiting out the 300
     * ms.
     */
    public final void onStatusA(StatusResponse status) {
        AppShell.getLog().info("gameService auth response: result = " + status.code + " msg = " + status.message);
        if(status.code==1){
            authenticated=true;
        }else{
            authenticated=false;
        }
        TableManager.saveTables(status);

        // notifyAll must be called while holding the monitor of instance, or it throws
        // IllegalMonitorStateException. This is the same object isServiceActive waits on.
        synchronized (instance) {
            instance.notifyAll();
        }

    }

    public final void onStatusB(StatusResponse status) {
        // Tables are closed before authenticated is cleared. From then on, every guarded send is
        // skipped until a new auth reply with code 1 arrives.
        TableManager.closeAllTables(status);
        authenticated=false;

    }

    public final void onCodeA(StatusResponse status, Integer ref) {
        TableManager.exitTable(status, ref);
    }

    public final void onRefsLoaded(StatusResponse status, ServiceRef[] tableRefs, Integer groupId) {
        AppShell.getLog().info("TableListResponse");
        TableManager.handleFilterUpdate(status, tableRefs, groupId);
    }

    public final void onCodeB(StatusResponse status, Integer userId) {
        TableManager.handleLeaveSpectator(status, userId);
    }

    public final void onDone(StatusResponse status) {
        TableManager.handleGameLoadResponse(status);
    }

    public final void onInfosLoaded(StatusResponse status, ApplicationInfo[] tableInfos) {
        TableManager.handleTableInfo(status, tableInfos);
    }

    public final void onFlagsA(StatusResponse status, Integer tableId, Integer userId, Boolean out) {
        TableManager.sitDown(status, tableId, userId, out);
    }

    public final void onFlagsB(StatusResponse status, Integer tableId, Integer userId, Boolean out, Boolean fast) {
        TableManager.changeSitOut(status, tableId, userId, out, fast);
    }

    public final void onCodeC(StatusResponse status, Integer tableId) {
        TableManager.cancelBuyIn(status, tableId);
    }

    public final void onRefWithInfo(StatusResponse status, ServiceRef tableRef, ApplicationInfo tableInfo) {
        TableManager.enterTable(status, tableRef, tableInfo);
    }

    public final void onDescriptorsLoaded(StatusResponse status, ItemDescriptor[] descriptors, Integer ref) {
        TableManager.updatePlayers(status, descriptors, ref);
    }

    public final void onMessage(StatusResponse status, int level, String message) {
        TableManager.handleInviteResponse(status, level, message);
    }

    public final void onCancelled(StatusResponse status) {
        TableManager.handleAckResponse(status);
    }

    public final void onNamed(StatusResponse status, String userName) {
        TableManager.handleKicked(status, userName);
    }

    /**
     * Three bundle callbacks share handleFilterResponse. All pass 2 as the third argument and
     * differ only in the last: 1 here, 2 in onBundlesLoaded, 3 in onBundlesRejected. The bundles
     * come first in that call, unlike in this callback's own parameter list.
     */
    public final void onBundlesReady(ServiceBundle[] bundles, StatusResponse status) {
        TableManager.handleFilterResponse(bundles, status, 2, 1);
    }

    public final void onBundlesReadyCode(ServiceBundle[] bundles, StatusResponse status, Integer code) {
        TableManager.storeFilterParams(status, bundles, code);
    }

    /**
     * The arguments reach handleMoveError in reverse order, ref before status.
     */
    public final void onRetryCount(StatusResponse status, Integer ref) {
        TableManager.handleMoveError(ref, status);
    }

    public final void onBundlesLoaded(StatusResponse status, ServiceBundle[] bundles) {
        TableManager.handleFilterResponse(bundles, status, 2, 2);
    }

    public final void onRefRejected(StatusResponse status, ServiceRef ref) {
        TableManager.handleProfileUpdate(status, ref);
    }

    public final void onDescriptorsReady(StatusResponse status, ItemDescriptor[] players) {
        TableManager.sendInvites(status, players);
    }

    public final void onStop() {
        // The field is left pointing at the removed channel until the next onStart replaces it.
        NetworkManager.removeOperation(serviceChannel);
    }

    public final void onStart() {
        // Each start builds a fresh channel bound to this object as its response callback and
        // registers it under id 2. That is the same id the availability callbacks test.
        serviceChannel = new GameServiceChannel(NetworkManager.getOperations(), this);
        NetworkManager.registerOperation(2, serviceChannel);
    }

    /**
     * Runs after user login succeeds. It marks authRequested and, if service 2 is already known to
     * be available, sends the auth request (sendGameIds with the single id 5). If the service is
     * not available yet, the request is sent instead when onServiceUnavailable sees service 2.
     */
    public final void onLoggedIn() {
        this.authRequested = true;
        if (serviceAvailable) {
            AppShell.getLog().info("sending auth request in game service ");
            sendGameIds(new int[]{5});
        } else {
            AppShell.getLog().warn("Game Service is not available - can't send autorization");

        }
    }

    public final void onLoginFailed(int code) {
        AppShell.getLog().info("game service: user not autentificated ");
        // Clearing authRequested makes isServiceActive skip sends, even if authenticated is still
        // true from an earlier reply.
        this.authRequested = false;
    }

    public final void onFullUpdate(int state, Integer stage, String name, Integer totalStages, Long startTime, ServiceRef requester, ApplicationInfo tableInfo, ServicesResponse[] tableRefs, ItemDescriptor requestsInfo, Integer seatId, String userName, int handIndex, byte[] serverEntries, Long points, ServerEntry playerInfo, Integer channelId) {
        // All sixteen values are passed to enqueueRequest in the same order, without any checks
        // here.
        TableManager.enqueueRequest(state, stage, name, totalStages, startTime, requester, tableInfo, tableRefs, requestsInfo, seatId, userName, handIndex, serverEntries, points, playerInfo, channelId);
    }

    public final void onFlagsReadyB(StatusResponse status, Integer userId, Integer tableId, Boolean removing) {
        TableManager.handleSeatResponse(status, userId, tableId, removing);
    }

    public final void onServerEntry(StatusResponse status, Integer targetUserId, ServerEntry summary) {
        TableManager.handleBuyInRequest(status, targetUserId, summary);
    }

    public final void onServiceUnavailable(int service) {
        // For service 2 this handler marks the service available and immediately sends the auth
        // request with id 5. It does not check authRequested, so this can happen before login.
        // Other ids are ignored.
        if (service == 2) {
            AppShell.getLog().info("Game Service becomes available");
            serviceAvailable = true;
            sendGameIds(new int[]{5});
        }

    }

    public final void onServiceAvailable(int service) {
        // For service 2 this handler clears serviceAvailable, so a later onLoggedIn only logs a
        // warning instead of sending auth. authenticated is left as it was.
        if (service == 2) {
            AppShell.getLog().info("Game Service becomes unavailable");
            serviceAvailable = false;
        }
    }

    /**
     * Logs each id up to and including the first 2, then sets serviceAvailable and stops. If 2 is
     * absent, the flag keeps its previous value. Example: {1, 2, 3} logs 1 and 2, then returns
     * without seeing 3.
     */
    public final void onAvailableServices(int[] services) {
        for (int i = 0; i < services.length; i++) {
            AppShell.getLog().info("availableServicesList - " + services[i]);
            if (services[i] == 2) {
                serviceAvailable = true;
                return;
            }
        }
    }

    public final void onTimestamp(StatusResponse status, Long requestTime) {
        TableManager.handleTableTimeout(status, requestTime);
    }

    public final void onFinished(StatusResponse status) {
        TableManager.handleNullResponse(status);
    }

    public final void onBundlesRejected(StatusResponse status, ServiceBundle[] bundles) {
        TableManager.handleFilterResponse(bundles, status, 2, 3);
    }

    /**
     * Writes each id as a repeated int32 field 1 and sends message 1; a null array sends an empty
     * payload. It does not go through isServiceActive, since this is the auth request that sets
     * authenticated, but it needs serviceChannel from onStart. Example: {5} produces one field 1
     * with value 5.
     */
    private static void sendGameIds(int[] ids) {
        GameServiceChannel channel = serviceChannel;
        int[] ids1 = ids;

        ProtoWriter writer = ProtoWriter.create();
        if (ids1 != null) {
            for (int i = 0; i < ids1.length; i++) {
                writer.writeInt32Field(1, ids1[i]);
            }
        }
        channel.send(1, writer.toByteArray());
    }

    /**
     * The sending alert is created before the check, so it appears even when the send is skipped.
     * This method and the others below follow that pattern. aRef goes to field 1 and bRef to field
     * 2, each only when non-null, under message 45.
     */
    public static void sendIdPairRequest(Integer aRef, Integer bRef) {
        Integer aRef1 = aRef;
        Integer bRef1 = bRef;
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref1 = bRef1;
            Integer ref2 = aRef1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref2 != null) {
                writer.writeInt32Field(1, ref2);
            }
            if (ref1 != null) {
                writer.writeInt32Field(2, ref1);
            }
            channel.send(45, writer.toByteArray());
        }
    }

    public static void sendTablesListRequest(Integer city, ServerEntry[] filterBundles, Boolean enable, Integer version) {
        AppShell.getLog().info("tablesListRequest()");
        if (isServiceActive()) {

            // The channel does the encoding. The third argument is always true, and no alert is
            // shown.
            serviceChannel.sendTablesList(city, filterBundles, new Boolean(true), enable, version);

        }
    }

    public static void unsubscribeTablesEvents() {
        AppShell.getLog().info("tablesEventsUnsubscribe()");
        if (isServiceActive()) {

            // Message 8 with an empty payload.
            serviceChannel.send(8, ProtoWriter.create().toByteArray());

        }
    }

    /**
     * No alert. id is written as int32 field 1, data as bytes field 2 and points as int64 field 3,
     * with nulls omitted, under message 6.
     */
    public static void sendBytesRequest(Integer id, byte[] data, Long points) {
        Integer tableId = id;
        byte[] tableData = data;
        Long required = points;

        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Long amount = required;
            byte[] payload = tableData;
            Integer ref = tableId;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            if (payload != null) {
                writer.writeBytesField(2, payload);
            }
            if (amount != null) {
                writer.writeInt64Field(3, amount.longValue());
            }
            channel.send(6, writer.toByteArray());
        }

    }

    /**
     * No alert; id as field 1, under message 27.
     */
    public static void sendIdRequest(Integer id) {

        Integer tableId1 = id;

        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref2 = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref2 != null) {
                writer.writeInt32Field(1, ref2);
            }
            channel.send(27, writer.toByteArray());

        }
    }

    /**
     * Each entry encodes itself and is written as its own length-delimited field 3, keeping array
     * order; field 2 is not used. A null element makes encode throw NullPointerException. Sent as
     * message 31.
     */
    public static void sendLobbyRequest(Integer id, ServerEntry[] serviceRef) {

        Integer tableId1 = id;
        ServerEntry[] battleRefs = serviceRef;
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            ServerEntry[] entries = battleRefs;
            Integer ref = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    writer.writeRawBytesField(3, entries[i].encode());
                }
            }
            channel.send(31, writer.toByteArray());
        }
    }

    /**
     * id goes to field 1 and the encoded header to field 2 under message 15. sendPlayerRequestAlt
     * (13) and sendPlayerRequestSecond (17) use the same layout.
     */
    public static void sendPlayerRequest(Integer id, ApplicationHeader headerInfo) {

        Integer tableId1 = id;
        ApplicationHeader applicationHeader = headerInfo;
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            ApplicationHeader header = applicationHeader;
            Integer ref = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            if (header != null) {
                writer.writeRawBytesField(2, header.encode());
            }
            channel.send(15, writer.toByteArray());
        }
    }

    /**
     * Alert, then id as field 1 under message 33.
     */
    public static void sendIdRequestAlt(Integer id) {

        Integer tableId1 = id;
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            channel.send(33, writer.toByteArray());
        }
    }

    public static void sendPlayerRequestAlt(Integer id, ApplicationHeader headerInfo) {
        Integer tableId1 = id;
        ApplicationHeader applicationHeader = headerInfo;
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            ApplicationHeader header = applicationHeader;
            Integer ref = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            if (header != null) {
                writer.writeRawBytesField(2, header.encode());
            }
            channel.send(13, writer.toByteArray());
        }
    }

    public static void sendPlayerRequestSecond(Integer id, ApplicationHeader headerInfo) {
        Integer tableId1 = id;
        ApplicationHeader applicationHeader = headerInfo;
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            ApplicationHeader header = applicationHeader;
            Integer ref = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            if (header != null) {
                writer.writeRawBytesField(2, header.encode());
            }
            channel.send(17, writer.toByteArray());
        }
    }

    /**
     * The searching alert is parented to the given listener. TableManager.tableListFilterVersion
     * is read at call time and passed to the channel's versioned request.
     */
    public static void sendTablesListWithCallback(Integer city, ServerEntry[] bundleGroup, ChildEventListener parent) {
        Integer id = city;
        ServerEntry[] filterBundles = bundleGroup;
        ChildEventListener parentForm = parent;
        WindowManager.createAlert(AppConfig.pbSearchingSuffix, parentForm);
        if (isServiceActive()) {
            serviceChannel.sendTablesListVersioned(id, filterBundles, new Integer(TableManager.tableListFilterVersion));
        }
    }

    /**
     * Alert, then id as field 1 under message 55.
     */
    public static void requestQuickGame(Integer id) {

        Integer tableId1 = id;
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            channel.send(55, writer.toByteArray());
        }
    }

    /**
     * No alert; id as field 1 under message 59.
     */
    public static void sendIdRequestFourth(Integer id) {

        Integer tableId1 = id;
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            channel.send(59, writer.toByteArray());

        }
    }

    /**
     * The caller's message is only alert text, shown when showAlert is true, and is never sent.
     * Field 1 carries id and field 2 the privileges string, under message 19.
     */
    public static void sendStringRequest(Integer id, String privileges, String message, boolean showAlert, ChildEventListener parent) {

        Integer tableId1 = id;
        String groupPrivileges = privileges;
        String message1 = message;
        boolean showAlerts = showAlert;
        ChildEventListener parent1 = parent;
        if (showAlerts) {
            WindowManager.createAlert(message1, parent1);
        }
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            String privileges1 = groupPrivileges;
            Integer ref = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            if (privileges1 != null) {
                writer.writeStringField(2, privileges1);
            }
            channel.send(19, writer.toByteArray());

        }
    }

    /**
     * No alert; id as field 1 under message 21.
     */
    public static void sendLeaveSpectatorRequest(Integer id) {

        Integer tableId1 = id;
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            channel.send(21, writer.toByteArray());

        }
    }

    /**
     * Same field layout as sendIdPairRequest, aRef in 1 and bRef in 2, but sent as message 23.
     */
    public static void sendIdPairRequestAlt(Integer aRef, Integer bRef) {
        Integer aRef1 = aRef;
        Integer bRef1 = bRef;
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref2 = bRef1;
            Integer ref1 = aRef1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref1 != null) {
                writer.writeInt32Field(1, ref1);
            }
            if (ref2 != null) {
                writer.writeInt32Field(2, ref2);
            }
            channel.send(23, writer.toByteArray());
        }
    }

    /**
     * No alert. Adds the flag as bool field 3 after the two ids, under message 49.
     */
    public static void sendIdPairFlagRequest(Integer aRef, Integer bRef, Boolean aFlag) {

        Integer aRef1 = aRef;
        Integer bRef1 = bRef;
        Boolean aFlag1 = aFlag;

        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Boolean flag = aFlag1;
            Integer ref2 = bRef1;
            Integer ref1 = aRef1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref1 != null) {
                writer.writeInt32Field(1, ref1);
            }
            if (ref2 != null) {
                writer.writeInt32Field(2, ref2);
            }
            if (flag != null) {
                writer.writeBoolField(3, flag);
            }
            channel.send(49, writer.toByteArray());

        }
    }

    /**
     * No alert; id as field 1 under message 25.
     */
    public static void sendIdRequestSixth(Integer id) {
        Integer tableId1 = id;
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref = tableId1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref != null) {
                writer.writeInt32Field(1, ref);
            }
            channel.send(25, writer.toByteArray());

        }
    }

    /**
     * The index is written as unsigned field 1 only when it is nonzero, so 0 cannot be told apart
     * from absent; id goes to field 2. Example: (7, 0) sends only field 2 = 7, under message 29.
     */
    public static void sendIdIntRequest(Integer id, int aIdx) {

        Integer tableId1 = id;
        int appIdx = aIdx;

        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref = tableId1;
            int idx = appIdx;
            ProtoWriter writer = ProtoWriter.create();
            if (idx != 0) {
                writer.writeUInt32Field(1, idx);
            }
            if (ref != null) {
                writer.writeInt32Field(2, ref);
            }
            channel.send(29, writer.toByteArray());
        }
    }

    /**
     * No alert. The string goes to field 1 and id to field 2 under message 39;
     * sendNamedIdRequestAlt uses the same layout with an alert and message 41.
     */
    public static void sendNamedIdRequest(String addon, Integer id) {
        Integer id1 = id;
        String addon1 = addon;

        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref2 = id1;
            String ref1 = addon1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref1 != null) {
                writer.writeStringField(1, ref1);
            }
            if (ref2 != null) {
                writer.writeInt32Field(2, ref2);
            }
            channel.send(39, writer.toByteArray());

        }
    }

    /**
     * Fields follow a different order from the parameters: id in 1, the Boolean data in 2 and the
     * privileges string in 3, under message 53. The alert is shown only when showAlert is true.
     */
    public static void sendFlaggedRequest(Integer id, Boolean data, String privileges, boolean showAlert) {
        Integer init = id;
        String name = privileges;
        Boolean item = data;
        boolean showAlerts = showAlert;
        if (showAlerts) {
            WindowManager.createAlert(AppConfig.sendingSuffix, null);
        }
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            String key = name;
            Boolean flag = item;
            Integer appIdx = init;
            ProtoWriter writer = ProtoWriter.create();
            if (appIdx != null) {
                writer.writeInt32Field(1, appIdx);
            }
            if (flag != null) {
                writer.writeBoolField(2, flag);
            }
            if (key != null) {
                writer.writeStringField(3, key);
            }
            channel.send(53, writer.toByteArray());
        }
    }

    public static void sendNamedIdRequestAlt(String definition, Integer id) {
        Integer id1 = id;
        String definition1 = definition;
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            Integer ref2 = id1;
            String ref1 = definition1;
            ProtoWriter writer = ProtoWriter.create();
            if (ref1 != null) {
                writer.writeStringField(1, ref1);
            }
            if (ref2 != null) {
                writer.writeInt32Field(2, ref2);
            }
            channel.send(41, writer.toByteArray());

        }
    }

    public static void sendFiveRequest() {
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;

            // The constant 5 is always written to field 1, the same value sendGameIds sends;
            // message 35, no alert.
            Integer ref = new Integer(5);
            ProtoWriter writer = ProtoWriter.create();

            writer.writeInt32Field(1, ref);
            channel.send(35, writer.toByteArray());

        }
    }

    public static void sendLongRequest(Long data) {

        Long addon1 = data;
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;

            // Field 1 is always the constant 5; data follows as int64 field 2 when non-null, under
            // message 37.
            Integer ref = new Integer(5);
            Long payload = addon1;
            Integer ref2 = ref;
            ProtoWriter writer = ProtoWriter.create();

            writer.writeInt32Field(1, ref2);
            if (payload != null) {
                writer.writeInt64Field(2, payload.longValue());
            }
            channel.send(37, writer.toByteArray());

        }
    }

    public static void sendFiveRequestAlt() {

        WindowManager.createAlert(AppConfig.sendingSuffix, null);
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;

            // Same payload as sendFiveRequest, but it shows the alert and uses message 43.
            Integer ref = new Integer(5);
            ProtoWriter writer = ProtoWriter.create();

            writer.writeInt32Field(1, ref);
            channel.send(43, writer.toByteArray());

        }
    }

    /**
     * No alert. data goes to int64 field 1 and definition to string field 2, each only when
     * non-null, under message 51.
     */
    public static void sendLongStringRequest(Long data, String definition) {
        Long addon1 = data;
        String definition1 = definition;
        if (isServiceActive()) {
            GameServiceChannel channel = serviceChannel;
            String ref1 = definition1;
            Long payload = addon1;
            ProtoWriter writer = ProtoWriter.create();
            if (payload != null) {
                writer.writeInt64Field(1, payload.longValue());
            }
            if (ref1 != null) {
                writer.writeStringField(2, ref1);
            }
            channel.send(51, writer.toByteArray());

        }
    }
}
