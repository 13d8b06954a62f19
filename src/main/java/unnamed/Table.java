/*
 * Client-side state of one game table: a list of TablePlace seats built from a ServiceRef, a FIFO
 * of GameEvents filled by queueEvent and drained by pollEvent, and processEvent, which dispatches
 * each event by eventType to update the seats, the mirrored place data inside tableInfo and the
 * GameWindow view. Game-specific work is handed to subclasses through abstract and overridable
 * hooks such as onRawData, onTableEvent, onSeatsChanged and onPlayersChanged. The user's own seat
 * is tracked by placeNumber (-1 while unseated), while selectedPlaceIdx and userStatus drive
 * picking a free seat before requestSeat sends it. A separate name queue and its listeners are
 * guarded by queueLock, and setQueueReady works with QueueStopThread through readyLock to clear
 * queueReady and restore it later.
 */
package unnamed;

import java.util.Vector;

public abstract class Table {
    /**
     * Cleared by setQueueReady(false) and set back to true only by QueueStopThread, after it is
     * notified or its 60 second wait ends.
     */
    public boolean queueReady = true;
    public int tableId;
    /**
     * -1 means no current hash; setTableHash copies a previous hash into tableInfo only when it
     * was not -1, and event 14 resets it to -1.
     */
    public long tableHash = -1L;
    /**
     * The constructor sets 2, the value isCashGame tests for.
     */
    public int gameMode;
    /**
     * Place number (not list index) of the user's own seat, -1 when unseated; set by events -10
     * and -1 and reset by event -2.
     */
    public int placeNumber;
    public int numPlayers;
    public int maxPlayers;
    /**
     * Index into places, not a place number, of the seat offered to the user; -1 when
     * findFreePlace found none.
     */
    public int selectedPlaceIdx;
    /**
     * Set to 1 when startSelectPlace2 finds a free seat, and to 2 by markUserDone or when
     * handleSpectatorSat finds no other free seat.
     */
    public int userStatus;
    public long lastEventTime;
    public long lastUpdateTime;
    /**
     * Taken from the timestamp of event 17 (0 when absent), copied into every occupied place's
     * timerFour and reset to 0 by event 18.
     */
    public long quorumDelay;
    public GameWindow view = null;
    /**
     * TablePlace objects in the same order as tableInfo.places; findPlace looks them up by place
     * number and findFreePlace returns positions in this list.
     */
    public Vector places;
    public ServiceRef tableInfo;
    /**
     * Pending events, oldest first; both queueEvent and pollEvent synchronize on this Vector
     * itself.
     */
    Vector eventQueue;
    public Logger logger;
    public String tableName;
    public String currencyName;
    public Vector listeners;
    /**
     * ItemDescriptor entries replaced wholesale by setQueue; while it is null, addToQueue and
     * removeFromQueue do nothing.
     */
    public Vector queue;
    /**
     * Guards listeners and queue; notifyListeners is only reached while this lock is already held,
     * which Java monitors allow because they are re-entrant.
     */
    private Object queueLock = new Object();
    /**
     * Non-null while a QueueStopThread is pending, so a second setQueueReady(false) does not start
     * another thread.
     */
    Thread queueStopThread = null;
    /**
     * Monitor for the setQueueReady / QueueStopThread handshake; both sides wait and notify on it.
     */
    final Object readyLock = new Object();
    public boolean observer;
    public boolean isPrivate;
    
    public Table(final ServiceRef tableInfo, final Logger logger) {
        this.logger = logger;
        // Every table starts as a cash game; nothing here changes gameMode later.
        this.gameMode = 2;
        this.tableInfo = tableInfo;
        this.places = new Vector();
        this.eventQueue = new Vector();
        this.numPlayers = 0;
        this.placeNumber = -1;
        // With a null tableInfo, places stays empty, maxPlayers stays 0 and currencyName stays
        // null.
        if (tableInfo != null) {
            this.maxPlayers = tableInfo.places.length;
            for (int i = 0; i < tableInfo.places.length; ++i) {
                String name = null;
                final ResultResponse placeInfo = tableInfo.places[i];
                // The place number comes from resultCode, so places are found by that number
                // rather than by array position.
                final TablePlace place = this.createPlace(placeInfo.resultCode.intValue());
                // success carries the sit-out flag; null is treated as not sitting out.
                if (placeInfo.success == null) {
                    place.sittingOut = false;
                }
                else {
                    place.sittingOut = placeInfo.success;
                    if (place.sittingOut) {
                        place.setStatusMessage(Localizer.format("_sitout"));
                    }
                }
                // A header marks the place as occupied: its name and rank are copied and the
                // status is set to 1.
                if (placeInfo.header != null) {
                    name = placeInfo.header.name;
                    place.setSpectatorStatus(placeInfo.header.rank);
                    place.setStatus(1);
                }
                // An empty name is what marks a place as free for findFreePlace and
                // countFreePlaces, so null must not be stored.
                if (name == null) {
                    name = "";
                }
                place.playerName = name;
                final ServerEntry[] servers = placeInfo.servers;
                if (servers != null) {
                    for (int j = 0; j < servers.length; ++j) {
                        if (servers[j].name.equals("userBuyin")) {
                            servers[j].details.intVal.intValue();
                        }
                    }
                }
                this.places.addElement(place);
            }
            // Only reached with a non-null tableInfo, which updateCurrency needs because it reads
            // tableInfo.header.
            this.updateCurrency();
        }
    }
    
    private void updateCurrency() {
        this.currencyName = currencyOf(this.tableInfo.header);
    }
    
    /**
     * Maps the table name from the header to a display currency: "jagmoney" gives "JM", "chips"
     * gives "Chips", and null or any other name gives the empty string.
     */
    public static String currencyOf(final ApplicationHeader applicationHeader) {
        final String tableName = Formatter.getTableName(applicationHeader);
        if (tableName == null) {
            return "";
        }
        if (tableName.equals("jagmoney")) {
            return "JM";
        }
        if (tableName.equals("chips")) {
            return "Chips";
        }
        return "";
    }
    
    /**
     * Overridable factory for seats; because the Table constructor calls it, an override runs
     * before the subclass constructor body and must not rely on subclass fields.
     */
    public TablePlace createPlace(final int n) {
        return new TablePlace(n);
    }
    
    public final void queueEvent(final GameEvent gameEvent) {
        synchronized (this.eventQueue) {
            this.eventQueue.addElement(gameEvent);
        }
    }
    
    /**
     * Returns the oldest event, or null when none is waiting; removeElement drops the head because
     * the first match of that object is at index 0.
     */
    public final GameEvent pollEvent() {
        synchronized (this.eventQueue) {
            if (this.eventQueue.size() == 0) {
                return null;
            }
            final GameEvent gameEvent = (GameEvent)this.eventQueue.firstElement();
            this.eventQueue.removeElement(gameEvent);
            return gameEvent;
        }
    }
    
    /**
     * Hands the same queue Vector, not a copy, to every listener while queueLock is held; nothing
     * happens until both listeners and queue exist.
     */
    private void notifyListeners() {
        synchronized (this.queueLock) {
            if (this.listeners != null && this.queue != null) {
                for (int i = 0; i < this.listeners.size(); ++i) {
                    ((VectorCallback)this.listeners.elementAt(i)).accept(this.queue);
                }
            }
        }
    }
    
    /**
     * The local placeNumber stays -1 and place stays null when the event has no place number; s
     * prefers the seat name over the message. Cases that return and cases that break both leave
     * the method, so the choice between them carries no meaning.
     */
    public void processEvent(final GameEvent gameEvent) {
        this.logger.debug("processTableEventQueue() event = " + gameEvent.toString());
        TablePlace place = null;
        int placeNumber = -1;
        if (gameEvent.placeNumber != null) {
            placeNumber = gameEvent.placeNumber;
            place = this.findPlace(placeNumber);
        }
        String s = gameEvent.message;
        if (gameEvent.seatInfo != null) {
            s = gameEvent.seatInfo.name;
        }
        switch (gameEvent.eventType) {
            case -11: {
                this.logger.debug("TABLE PASSWORD RESPONSE: " + gameEvent.tableInfo.code);
                break;
            }
            // Logged as CHANGE_SITOUT_RESPONSE: this is the user's own seat, so the nick,
            // placeNumber and the sit-out and waiting flags are stored; the stand-up menu is
            // skipped in observer mode, which events 38 and 39 switch.
            case -10: {
                if (place == null) {
                    this.logger.error("CHANGE_SITOUT_RESPONSE: Can't find place #" + gameEvent.placeNumber);
                    return;
                }
                this.logger.debug("CHANGE_SITOUT_RESPONSE: " + gameEvent.sittingOut);
                place.playerName = UserSession.getNick();
                this.placeNumber = place.placeNumber;
                place.setStatus(1);
                place.setSittingOut(gameEvent.sittingOut);
                place.setWaiting(gameEvent.waiting);
                if (!this.observer) {
                    this.view.showStandupMenu(gameEvent.sittingOut, gameEvent.waiting);
                }
                if (gameEvent.sittingOut) {
                    place.setStatusMessage(Localizer.format("_sitout"));
                }
                else {
                    place.clearStatusMessage();
                }
                // true records the seat as taken in tableInfo: freePlaces goes down by one and the
                // player name and sit-out flag are written into the matching entry.
                this.updatePlaceState(place, gameEvent, true);
                this.view.refreshView();
                return;
            }
            // Only a true flagBool shows a message, built from count followed by currencyName.
            case -9: {
                if (gameEvent.flagBool == null || (gameEvent.flagBool != null && !gameEvent.flagBool)) {
                    final TablePlace place2 = this.findPlace(this.placeNumber);
                    if (place2 != null) {
                        gameEvent.count.intValue();
                    }
                    break;
                }
                if (gameEvent.flagBool != null && gameEvent.flagBool) {
                    this.view.showMessage("_info", gameEvent.count.intValue() + this.currencyName + " _addbuyinaftermsg", -1);
                    gameEvent.count.intValue();
                    break;
                }
                break;
            }
            // Any table code other than 1 shows its message and the table menu; the user's place
            // is then marked ready in either case.
            case -6: {
                if (gameEvent.tableInfo.code != 1) {
                    GameMenuBase.showMessage(gameEvent.tableInfo);
                    this.view.showTableMenu(this);
                }
                this.findPlace(this.placeNumber).markReady();
                break;
            }
            // The user's seat is looked up before placeNumber is reset, since findPlace(-1) would
            // not find it. Resetting placeNumber first also matters for startSelectPlace2, which
            // returns at once while placeNumber is not -1; it may set userStatus back from 2 to 1.
            case -2: {
                final TablePlace place3 = this.findPlace(this.placeNumber);
                this.placeNumber = -1;
                this.markUserDone();
                if (place3 != null) {
                    place3.playerName = "";
                    place3.timerTwo = 0L;
                    place3.setStatus(0);
                    place3.setSittingOut(false);
                    place3.clearStatusMessage();
                    this.updatePlaceState(place3, gameEvent, false);
                }
                this.view.clearButtons();
                // Closes the same window id that requestBuyIn destroys before it shows a new
                // BuyInScreen.
                WindowManager.destroyWindow(109, true);
                this.view.removeWindowById(109);
                this.startSelectPlace2();
                this.view.refreshView();
                break;
            }
            // Logged as SITDOWN_SPECTATOR_RESPONSE: the user sat down at this place, so it becomes
            // the user's own seat through placeNumber.
            case -1: {
                this.logger.debug("SITDOWN_SPECTATOR_RESPONSE");
                if (place == null) {
                    this.logger.error("SITDOWN_SPECTATOR_RESPONSE: Can't find place #" + gameEvent.placeNumber);
                    return;
                }
                place.playerName = UserSession.getNick();
                this.placeNumber = place.placeNumber;
                this.logger.debug("player " + UserSession.getNick() + " sit down at place " + place.placeNumber);
                place.setStatus(1);
                place.setSittingOut(gameEvent.sittingOut);
                // The stand-up menu is offered only when no player object is attached yet and the
                // user is not sitting out.
                if (place.getPlayer() == null && !gameEvent.sittingOut) {
                    this.view.showStandupMenu(gameEvent.sittingOut, place.isWaiting());
                }
                this.updatePlaceState(place, gameEvent, true);
                this.onPlaceUpdated(place);
                this.view.refreshView();
                return;
            }
            // Replaces tableInfo with the event's ServiceRef, which also recomputes currencyName.
            case 3: {
                this.updateTableInfo(gameEvent.playerInfo);
                break;
            }
            // The status line changes only when the new owner is the user's own nick.
            case 4: {
                this.tableInfo.owner = gameEvent.message;
                this.logger.debug("===> Table Owner changed to " + this.tableInfo.owner);
                if (this.tableInfo.owner.equals(UserSession.getNick())) {
                    this.view.setStatusText(Localizer.format("_youbecameowner "));
                    break;
                }
                break;
            }
            // s is the seat name when seatInfo is present; addToQueue ignores a name already in
            // the queue.
            case 5: {
                this.view.setStatusText(Localizer.format("_spectcomeup: ") + s);
                this.addToQueue(gameEvent.seatInfo);
                return;
            }
            case 6: {
                this.view.setStatusText(Localizer.format("_spectleft: ") + s);
                this.removeFromQueue(gameEvent.seatInfo);
                return;
            }
            // Another player sat down (7) or sat out (8); the name is overwritten only when one
            // was sent. handleSpectatorSat then moves the user's pending selection away if it
            // pointed at this seat.
            case 7:
            case 8: {
                this.logger.debug("SPECTATOR_SAT || SPECTATOR_SAT_OUT");
                if (place != null) {
                    if (s != null) {
                        place.playerName = s;
                    }
                    place.setSittingOut(gameEvent.eventType == 8);
                    if (gameEvent.eventType == 8) {
                        place.setStatusMessage(Localizer.format("_sitout"));
                    }
                    else {
                        place.clearStatusMessage();
                    }
                    this.updatePlaceState(place, gameEvent, true);
                    this.handleSpectatorSat(place);
                    SoundSettings.applySoundDefaults();
                    this.view.refreshView();
                    return;
                }
                break;
            }
            // The seat is emptied only when no player object is attached, but its status drops to
            // 0 either way; a new free seat is offered only if the user has neither a seat nor a
            // selection.
            case 9: {
                this.logger.debug("SPECTATOR_STOOD_UP");
                if (place != null) {
                    if (place.getPlayer() == null) {
                        place.playerName = "";
                        place.setSittingOut(false);
                        place.clearStatusMessage();
                        if (this.placeNumber == -1 && this.selectedPlaceIdx == -1) {
                            this.startSelectPlace2();
                        }
                        this.updatePlaceState(place, gameEvent, false);
                    }
                    place.setStatus(0);
                    this.view.refreshView();
                    return;
                }
                break;
            }
            // Shows the ready marker and stops and zeroes the place's timers through resetPlace.
            case 10: {
                this.logger.debug("SPECTATOR_IS_READY : place = " + place + ((place != null) ? (" #" + place.placeNumber) : "null"));
                if (place != null) {
                    place.markReady();
                    resetPlace(place);
                    this.view.setStatusText(place.playerName + Localizer.format(" _spectplready"));
                    this.view.refreshView();
                    return;
                }
                return;
            }
            case 11: {
                this.onSpecialEvent(gameEvent);
                return;
            }
            // numPlayers is the number of entries in gameData; without gameData the previous count
            // stays.
            case 12: {
                this.logger.debug("received GAME_STARTED");
                if (gameEvent.gameData != null) {
                    this.numPlayers = gameEvent.gameData.entries.length;
                    this.logger.debug(" at " + this.numPlayers + " players");
                }
                this.view.refreshView();
                break;
            }
            // The amount becomes the new table hash before the subclass sees the event through
            // onTableEvent.
            case 13: {
                this.logger.debug("received PARTY_STARTED");
                if (gameEvent.gameData != null) {
                    this.numPlayers = gameEvent.gameData.entries.length;
                }
                this.setTableHash(gameEvent.amount);
                this.onTableEvent(gameEvent);
                this.view.refreshView();
                break;
            }
            // The subclass is told first, then the hash is reset; setTableHash copies the old hash
            // into tableInfo.previousHash, for example 42 becomes previousHash 42 when it is
            // replaced by -1.
            case 14: {
                this.logger.debug("received PARTY_FINISHED");
                this.onSeatsChanged(gameEvent.cardArray);
                this.setTableHash(-1L);
                break;
            }
            case 15: {
                this.logger.debug("received GAME_OVER");
                this.onPlayersChanged(gameEvent.cardArray);
                break;
            }
            case 16: {
                this.onRosterChanged(gameEvent.cardArray);
                break;
            }
            // The table menu is shown only when the user has a seat with status 1 that is not
            // sitting out. Every place with status 1 gets the quorum delay as an active timerFour
            // countdown.
            case 17: {
                this.logger.debug("QUORUM_READY");
                final TablePlace place4;
                if ((place4 = this.findPlace(this.placeNumber)) != null && place4.getStatus() == 1 && !place4.isSittingOut()) {
                    this.view.showTableMenu(this);
                }
                if (gameEvent.timestamp != null) {
                    this.quorumDelay = gameEvent.timestamp;
                }
                else {
                    this.quorumDelay = 0L;
                }
                for (int i = 0; i < this.places.size(); ++i) {
                    final TablePlace place5;
                    if ((place5 = (TablePlace)this.places.elementAt(i)) != null && place5.getStatus() == 1) {
                        place5.clearStatusMessage();
                        place5.setTimerFour(this.quorumDelay);
                        place5.enableTimer();
                    }
                }
                this.view.refreshView();
                // The dialog is raised only when this table's window is not on top and the user
                // holds a seat.
                if (!WindowManager.isTopWindowById(this.view.getId()) && this.findPlace(this.placeNumber) != null) {
                    sendQuorumReadyMsg(this);
                    break;
                }
                break;
            }
            // Ends the quorum countdown: the delay is zeroed, the seated user gets the stand-up
            // menu, and every place loses its message and has its timers stopped and zeroed.
            case 18: {
                final TablePlace place6 = this.findPlace(this.placeNumber);
                this.quorumDelay = 0L;
                if (place6 != null && place6.getStatus() == 1) {
                    this.view.showStandupMenu(place6.isSittingOut(), place6.isWaiting());
                }
                for (int j = 0; j < this.places.size(); ++j) {
                    final TablePlace place7;
                    (place7 = (TablePlace)this.places.elementAt(j)).clearStatusMessage();
                    resetPlace(place7);
                }
                this.view.refreshView();
                return;
            }
            // The place keeps status 1 but loses its player object; the stand-up menu is shown
            // only when it is the user's own seat.
            case 20: {
                if (place != null) {
                    place.setStatus(1);
                    place.clearPlayer();
                    if (place.equals(this.findPlace(this.placeNumber))) {
                        this.view.showStandupMenu(place.isSittingOut(), place.isWaiting());
                        return;
                    }
                    break;
                }
                break;
            }
            case 22: {
                this.view.setStatusText(gameEvent.message + Localizer.format(" _invaccepted"));
                return;
            }
            case 23: {
                this.view.setStatusText(gameEvent.message + Localizer.format(" _invdecl"));
                this.view.showMessage("_invinfidialogcaption", gameEvent.message + " _invdecl", -1);
                return;
            }
            case 24: {
                this.logger.debug("USER_KICKED");
                this.view.showMessage("_info", gameEvent.message + " _kicked", -1);
                return;
            }
            // 25 starts and 26 stops a place timer; timerType 1 drives timerOne, timerType 2 sets
            // timerTwo, and any other timer type only refreshes the view.
            case 25:
            case 26: {
                final long longValue = gameEvent.timestamp;
                final String s2 = (gameEvent.eventType == 25) ? "TIMER_STARTED" : "TIMER_STOPED";
                this.logger.debug(s2 + " received time = " + longValue + " timerType = " + gameEvent.timerType + " placeNumber = " + gameEvent.placeNumber);
                if (place == null) {
                    this.logger.error("received time but place == null!");
                    return;
                }
                switch (gameEvent.timerType) {
                    case 1: {
                        if (gameEvent.eventType == 25) {
                            place.enableTimer();
                            place.setTimerOne(longValue);
                            break;
                        }
                        place.disableTimer();
                        place.setTimerOne(0L);
                        break;
                    }
                    // setTimerOne(0) runs after setTimerTwo and leaves the timer type at 1 with
                    // timerOne at 0, so the first tick moves elapsed time onto timerTwo: 30000 ms
                    // set and 500 ms elapsed gives timerTwo 29500 and type 2.
                    case 2: {
                        place.setTimerTwo(longValue);
                        place.setTimerOne(0L);
                        if (gameEvent.eventType == 26) {
                            place.disableTimer();
                            break;
                        }
                        place.enableTimer();
                        break;
                    }
                }
                this.view.refreshView();
                return;
            }
            // Passes the raw payload and the event's place number (-1 when absent) to the
            // subclass; an exception from onRawData is logged here and does not leave
            // processEvent.
            case 27: {
                try {
                    this.onRawData(gameEvent.rawBytes, placeNumber);
                    this.view.refreshView();
                    return;
                }
                catch (Exception ex) {
                    this.logger.error("Error processing move from place " + placeNumber);
                    ex.printStackTrace();
                    return;
                }
            }
            // Empties the place completely, including its player object and timers, then sets its
            // status to 0.
            case 28: {
                if (place != null) {
                    place.clearPlayer();
                    place.playerName = "";
                    place.setSittingOut(false);
                    place.resetTimers();
                    if (this.placeNumber == -1 && this.selectedPlaceIdx == -1) {
                        this.startSelectPlace2();
                    }
                    place.setStatus(0);
                    this.view.refreshView();
                    return;
                }
                break;
            }
            case 29: {
                return;
            }
            // Stores the ServerEntry into the tableInfo place entry with this place number.
            case 30: {
                this.updatePlayerParameter(gameEvent.placeNumber, gameEvent.extraInfo);
                return;
            }
            case 31: {
                this.logger.debug("BUYIN_CHANGED: place = " + place);
                if (place != null) {
                    gameEvent.count.intValue();
                    this.view.refreshView();
                    return;
                }
                this.logger.error(">>> Error BUYIN_CHANGED handle: place #" + placeNumber + " is null");
                return;
            }
            case 34: {
                this.logger.debug("REQUEST_BUYIN");
                this.requestBuyIn();
                return;
            }
            // The new rank comes from seatInfo and is stored as the place's spectator status.
            case 35: {
                if (place != null) {
                    final int rank = gameEvent.seatInfo.rank;
                    place.setSpectatorStatus(rank);
                    this.logger.debug("SPECTATOR_STATUS_CHANGED: name = " + place.playerName + " status = " + rank);
                    this.view.refreshView();
                    return;
                }
                break;
            }
            // Observer mode suppresses the stand-up menu in the -10 response.
            case 38: {
                this.setObserver(true);
                return;
            }
            case 39: {
                this.setObserver(false);
                return;
            }
            // Event types not listed here are ignored.
            default: {
                break;
            }
        }
    }
    
    /**
     * Updates the first tableInfo place entry whose resultCode equals n, building a new array
     * instead of changing the old one. An entry with the same name is replaced at the last index
     * where that name occurs, otherwise the entry is appended: [a, b] with a new b gives [a, b'],
     * with c gives [a, b, c]. When no entry matches, nothing changes.
     */
    private void updatePlayerParameter(final Integer n, final ServerEntry serverEntry) {
        if (this.tableInfo.places != null) {
            for (int i = 0; i < this.tableInfo.places.length; ++i) {
                final ResultResponse placeInfo;
                if ((placeInfo = this.tableInfo.places[i]).resultCode.equals(n)) {
                    ServerEntry[] servers;
                    if ((servers = placeInfo.servers) == null) {
                        AppShell.getLog().debug("Creating and adding playerSessionParameter " + serverEntry.name + " to place  #" + n);
                        servers = new ServerEntry[1];
                        servers[0] = serverEntry;
                        placeInfo.servers = servers;
                        return;
                    }
                    final Vector vector = new Vector(servers.length);
                    int n2 = -1;
                    for (int j = 0; j < servers.length; ++j) {
                        vector.addElement(servers[j]);
                        if (servers[j].name.equals(serverEntry.name)) {
                            n2 = j;
                        }
                    }
                    if (n2 != -1) {
                        AppShell.getLog().debug("Updating parameter " + serverEntry.name + " at index " + n2);
                        vector.setElementAt(serverEntry, n2);
                    }
                    else {
                        AppShell.getLog().debug("Adding parameter " + serverEntry.name);
                        vector.addElement(serverEntry);
                    }
                    final ServerEntry[] servers2 = new ServerEntry[vector.size()];
                    vector.copyInto(servers2);
                    placeInfo.servers = servers2;
                    return;
                }
            }
            return;
        }
        AppShell.getLog().debug("updateTableInfoPlayerSessionParameter: tableInfo.places == null");
    }
    
    /**
     * resetTimers runs last, so the timer type ends at -1 rather than the 4 set by setTimerFour,
     * and tickTimers stops counting for this place.
     */
    private static void resetPlace(final TablePlace tablePlace) {
        tablePlace.timerActive = false;
        tablePlace.setTimerFour(0L);
        tablePlace.resetTimers();
    }
    
    private static void sendQuorumReadyMsg(final Table table) {
        WindowManager.createOptionDialogShort("_info", "_quorumreadymsg " + table.tableInfo.tableName, null, null, null, -1, -1, -14);
    }
    
    /**
     * The flag chooses the direction: true records the place as taken, false as free. freePlaces
     * moves by one, the matching entry gains or loses its header, and userPlace is set to this
     * place or cleared; only the first entry with the place number is changed.
     */
    private void updatePlaceState(final TablePlace tablePlace, final GameEvent gameEvent, final boolean b) {
        if (b) {
            this.tableInfo.freePlaces = new Integer(this.tableInfo.freePlaces.intValue() - 1);
            int i = 0;
            while (i < this.tableInfo.places.length) {
                if (this.tableInfo.places[i].resultCode.intValue() == tablePlace.placeNumber) {
                    this.tableInfo.places[i].header = new ItemDescriptor();
                    this.tableInfo.places[i].resultCode = new Integer(tablePlace.placeNumber);
                    this.tableInfo.places[i].success = new Boolean(gameEvent.sittingOut);
                    this.tableInfo.places[i].header.name = tablePlace.playerName;
                    break;
                }
                else {
                    ++i;
                }
            }
            this.tableInfo.userPlace = new Integer(tablePlace.placeNumber);
        }
        else {
            this.tableInfo.freePlaces = new Integer(this.tableInfo.freePlaces.intValue() + 1);
            int j = 0;
            while (j < this.tableInfo.places.length) {
                if (this.tableInfo.places[j].resultCode.intValue() == tablePlace.placeNumber) {
                    this.tableInfo.places[j].resultCode = new Integer(tablePlace.placeNumber);
                    this.tableInfo.places[j].header = null;
                    break;
                }
                else {
                    ++j;
                }
            }
            this.tableInfo.userPlace = null;
        }
    }
    
    /**
     * Does nothing while the user has no seat. Any earlier window with id 109 is destroyed first,
     * and the new BuyInScreen is shown through the view of the table that TableManager holds for
     * this table id; if none is found, only an error is logged.
     */
    public final void requestBuyIn() {
        if (this.placeNumber != -1) {
            if (WindowManager.getWindow(109) != null) {
                this.logger.debug("Old BuyIn screen has been destroyed");
                WindowManager.destroyWindow(109, true);
            }
            final BuyInScreen buyInScreen = new BuyInScreen(this.tableInfo);
            final Table tableByTableId;
            if ((tableByTableId = TableManager.getTableByTableId(this.tableInfo.tableId.intValue())) != null) {
                tableByTableId.view.showWindow(buyInScreen, 32, false, false);
                return;
            }
            AppShell.getLog().error("Can't queue buy-in screen for table with hash: " + this.tableInfo.tableId + ". Table not found!");
        }
    }
    
    /**
     * Names are compared case-insensitively, so adding "bob" when "Bob" is queued is a no-op; a
     * null item or null queue is ignored, and listeners hear only about real additions.
     */
    private void addToQueue(final ItemDescriptor itemDescriptor) {
        synchronized (this.queueLock) {
            if (this.queue != null && itemDescriptor != null) {
                for (int i = 0; i < this.queue.size(); ++i) {
                    final ItemDescriptor itemDescriptor2;
                    if ((itemDescriptor2 = (ItemDescriptor)this.queue.elementAt(i)).name != null && itemDescriptor2.name.equalsIgnoreCase(itemDescriptor.name)) {
                        return;
                    }
                }
                this.queue.addElement(itemDescriptor);
                this.notifyListeners();
            }
        }
    }
    
    /**
     * Removes only the first case-insensitive name match and notifies listeners only when
     * something was removed.
     */
    private void removeFromQueue(final ItemDescriptor itemDescriptor) {
        synchronized (this.queueLock) {
            if (this.queue != null) {
                boolean b = false;
                for (int i = 0; i < this.queue.size(); ++i) {
                    final ItemDescriptor itemDescriptor2;
                    if ((itemDescriptor2 = (ItemDescriptor)this.queue.elementAt(i)).name != null && itemDescriptor2.name.equalsIgnoreCase(itemDescriptor.name)) {
                        this.queue.removeElementAt(i);
                        b = true;
                        break;
                    }
                }
                if (b) {
                    this.notifyListeners();
                }
            }
        }
    }
    
    /**
     * Searches by place number, not list position, and returns null when no place has that number,
     * which includes -1 for an unseated user.
     */
    public final TablePlace findPlace(final int n) {
        for (int i = 0; i < this.places.size(); ++i) {
            final TablePlace tablePlace;
            if ((tablePlace = (TablePlace)this.places.elementAt(i)).placeNumber == n) {
                return tablePlace;
            }
        }
        return null;
    }
    
    public final StateKey getCurrentPlayer() {
        final TablePlace place;
        if ((place = this.findPlace(this.placeNumber)) != null) {
            return place.player;
        }
        return null;
    }
    
    /**
     * Returns the list index, not the place number, of the first place whose name is empty, or -1
     * when every place has a name.
     */
    private int findFreePlace() {
        for (int i = 0; i < this.places.size(); ++i) {
            if (((TablePlace)this.places.elementAt(i)).playerName.length() == 0) {
                this.logger.debug("getFreePlaceIdx: " + i);
                return i;
            }
        }
        this.logger.debug("getFreePlaceIdx: -1");
        return -1;
    }
    
    public final int countFreePlaces() {
        int n = 0;
        for (int i = 0; i < this.places.size(); ++i) {
            if (((TablePlace)this.places.elementAt(i)).playerName.length() == 0) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Called for events 7 and 8. When the selection was the only free seat, findFreePlace returns
     * -1 and userStatus moves to 2.
     */
    private void handleSpectatorSat(final TablePlace tablePlace) {
        this.logger.debug("Table(): Handle spectator sat...");
        tablePlace.setStatus(1);
        // the place being selected was taken, move the selection to another free place
        if (this.userStatus == 1 && this.selectedPlaceIdx != -1 && ((TablePlace)this.places.elementAt(this.selectedPlaceIdx)).placeNumber == tablePlace.placeNumber) {
            this.selectedPlaceIdx = this.findFreePlace();
            if (this.selectedPlaceIdx == -1) {
                this.userStatus = 2;
            }
        }
    }
    
    /**
     * Returns at once while the user holds a seat; when no seat is free, selectedPlaceIdx becomes
     * -1 and userStatus keeps its old value.
     */
    public void startSelectPlace2() {
        this.logger.debug("--------------------> startSelectPlace()");
        if (this.placeNumber != -1) {
            return;
        }
        this.selectedPlaceIdx = this.findFreePlace();
        if (this.selectedPlaceIdx != -1) {
            this.userStatus = 1;
            this.view.refreshView();
        }
    }
    
    /**
     * Needs selectedPlaceIdx to be a valid index into places; with -1, elementAt throws.
     */
    public final void requestSeat() {
        InviteDialog.sendIdPairRequestAlt(this.tableInfo.tableId, new Integer(((TablePlace)this.places.elementAt(this.selectedPlaceIdx)).placeNumber));
    }
    
    /**
     * The listener list is created on first use, and the request is sent after queueLock is
     * released.
     */
    public final void addListener(final VectorCallback listener) {
        synchronized (this.queueLock) {
            if (this.listeners == null) {
                this.listeners = new Vector();
            }
            this.listeners.addElement(listener);
        }
        // The players at the table come back through setQueue.
        InviteDialog.sendIdRequest(this.tableInfo.tableId);
    }
    
    public final void removeListener(final VectorCallback listener) {
        synchronized (this.queueLock) {
            if (this.listeners != null) {
                this.listeners.removeElement(listener);
            }
        }
    }
    
    /**
     * Replaces the queue and tells every listener while still holding queueLock, so addToQueue and
     * removeFromQueue cannot interleave with the notification.
     */
    public final void setQueue(final Vector queue) {
        synchronized (this.queueLock) {
            this.queue = queue;
            this.notifyListeners();
        }
    }
    
    private void markUserDone() {
        this.userStatus = 2;
    }
    
    /**
     * String.equals gives false when the owner is null.
     */
    public final boolean isOwner() {
        return UserSession.getNick().equals(this.tableInfo.owner);
    }
    
    @Override
    public String toString() {
        // minPlayers is always printed as 0.
        return "Table: id=" + this.tableId + " gameMod=" + this.gameMode + " placeNumber=" + this.placeNumber + " numPlayers=" + this.numPlayers + " minPlayers=" + 0 + " maxPlayers=" + this.maxPlayers + " selectedPlaceIdx=" + this.selectedPlaceIdx + " userStatus=" + this.userStatus;
    }
    
    /**
     * The info message is shown only when this table's window is the top window.
     */
    private void updateTableInfo(final ServiceRef tableInfo) {
        this.setTableInfo(tableInfo);
        if (WindowManager.isTopWindow(this.view)) {
            this.view.showMessage("_info", "_prflupdatedmsg", 3);
        }
    }
    
    /**
     * tableInfo must not be null, since updateCurrency reads its header.
     */
    public void setTableInfo(final ServiceRef tableInfo) {
        this.tableInfo = tableInfo;
        this.updateCurrency();
    }
    
    public final boolean isCashGame() {
        return this.gameMode == 2;
    }
    
    /**
     * Returns the raw table name from the header, not the display form that currencyName holds;
     * null when there is no tableInfo.
     */
    public final String getCurrencyCode() {
        if (this.tableInfo != null) {
            return Formatter.getTableName(this.tableInfo.header);
        }
        return null;
    }
    
    /**
     * Called for event 16; does nothing unless a subclass overrides it.
     */
    public void onRosterChanged(final ServicesResponse[] array) {
    }
    
    public abstract void onPlaceUpdated(final TablePlace p0);
    
    public abstract void onTableEvent(final GameEvent p0);
    
    /**
     * Called for event 11; does nothing unless a subclass overrides it.
     */
    public void onSpecialEvent(final GameEvent gameEvent) {
    }
    
    public abstract void onRawData(final byte[] p0, final int p1);
    
    public abstract void onSeatsChanged(final ServicesResponse[] p0);
    
    public abstract void onPlayersChanged(final ServicesResponse[] p0);
    
    public abstract boolean canPlay();
    
    /**
     * Setting the same value does nothing; the old hash is recorded only when it was real: -1 to
     * 42 leaves previousHash untouched, 42 to 77 stores 42, and 77 to -1 stores 77.
     */
    public final void setTableHash(final long tableHash) {
        if (this.tableHash == tableHash) {
            return;
        }
        if (this.tableHash != -1L) {
            final long tableHash2 = this.tableHash;
            this.tableInfo.previousHash = new Long(tableHash2);
        }
        this.tableHash = tableHash;
    }
    
    /**
     * false clears queueReady and, when no stop thread exists, starts one and blocks until its run
     * method notifies readyLock; the wait releases only readyLock, not this table's monitor. true
     * only notifies readyLock, ending the thread's wait early; queueReady itself is set back by
     * the thread.
     */
    public final synchronized void setQueueReady(final boolean b) {
        this.logger.debug("setQueueReady: " + b);
        if (!b) {
            this.queueReady = false;
            final Table queueTable = this;
            if (this.queueStopThread == null) {
                this.queueStopThread = new QueueStopThread(this, "TableQueueStopThread" + this.tableId, queueTable);
                // the thread is started while holding the lock so its notify cannot happen before this wait
                synchronized (this.readyLock) {
                    this.queueStopThread.start();
                    try {
                        this.readyLock.wait();
                    }
                    catch (Exception ex) {
                    }
                }
                return;
            }
            return;
        }
        synchronized (this.readyLock) {
            this.readyLock.notifyAll();
            this.logger.debug("setQueueReady: notify!");
        }
    }
    
    private void setObserver(final boolean observer) {
        this.observer = observer;
    }
}
