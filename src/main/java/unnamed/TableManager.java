/*
 * Keeps the process-wide list of open game tables, the index of the current one, and a FIFO queue
 * of pending GameEvents. Server response handlers here either show an error through GameMenuBase
 * or wrap the result in a GameEvent, usually with a negative type. That event is appended to the
 * shared queue or sent straight to one Table's own queue. processEvents takes one queued event per
 * call and either acts on it here (creating or destroying table views, updating the table-list
 * screen, opening dialogs) or forwards it to the Table whose server id matches. Tables are looked
 * up by the server id in tableInfo.tableId, while window ids come from the local tableId counter.
 * init must run first, because it creates the vectors and sets the logger that nearly every method
 * uses.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class TableManager {

  /**
   * Events waiting for processEvents; every access goes through enqueueEvent and dequeueEvent,
   * which lock on this vector.
   */
  private static Vector eventQueue;
  /**
   * While false, processEvents returns without taking anything from the queue; only setQueueReady
   * changes it, and it only sets it to true.
   */
  private static boolean queueReady;
  /**
   * Order matters: currentIndex is a position in this vector, and createTable either appends or
   * overwrites an existing slot.
   */
  private static Vector tables; // Contains GameTables
  /**
   * Drives isChipsGame, getFilterKey and the "gametype" filter entry; processEvents fills it from
   * a new table's currency code only when it is null.
   */
  public static String selectedGameType;
  /**
   * Read only by getTableListFilter, and only when selectedGameType is "command"; any value other
   * than the two handled cases adds no extra filter entry.
   */
  public static int teamGameListType;
  /**
   * Written only by handleFilterResponse, always under the key Integer 0, and replaced by an empty
   * table when the game module stops.
   */
  private static Hashtable filterCache;
  /**
   * Holds server table ids: enterTable answers an enter response for one of them with a
   * leave-spectator request, and handleLeaveSpectator removes the id and drops the matching leave
   * response.
   */
  public static Vector ignoredTableIds; // Contains Integers
  /**
   * getTableListFilter uses the saved filter bytes only when the stored "tlfversion" equals this
   * value; handleFilterUpdate and storeFilterParams update both this field and the stored copy.
   */
  public static int tableListFilterVersion;
  /**
   * Last filter set accepted by storeFilterParams; cleared when the game module stops.
   */
  public static ServiceBundle[] savedFilters;

  /**
   * Server id of the current table, recorded by handleGameModuleStopping2.
   */
  private static Integer storedCurrentTableId;
  /**
   * Server ids of every listed table at game-module stop, in list order.
   */
  static Vector storedTables;

  /**
   * Local id counter starting at 1; it only grows, so local ids of removed tables are not handed
   * out again.
   */
  private static int nextTableId;
  /**
   * Position of the current table in tables; removeTable can leave it at -1 once the list is
   * empty, which getCurrentTable covers by checking the size first.
   */
  private static int currentIndex;

  static Logger logger;

  static {
    // Defaults in effect before init runs; init overwrites tableListFilterVersion from storage.
    selectedGameType = "jagmoney";
    tableListFilterVersion = 1;
  }

  /**
   * Инициализирует таблицы, события и кеш фильтров.
   */
  public static void init(Logger logger) {
    // The logger is set before setQueueReady below, because setQueueReady logs through it and
    // would fail on a null logger.
    TableManager.logger = logger;
    tables = new Vector();
    ignoredTableIds = new Vector();
    eventQueue = new Vector();
    currentIndex = 0;
    nextTableId = 1;
    TableManager.setQueueReady();
    filterCache = new Hashtable();
    // Reads with default -1, while getTableListFilter reads the same key with default 0, so with
    // nothing stored the values differ (-1 vs 0) and saved filter bytes are ignored.
    tableListFilterVersion = SettingsStore2.getInt(PrefKeys.GAME_FILTER_KEY,
                                                   "1.0.0", "tlfversion", -1);
    new EmptyScreen();
  }

  /**
   * Создаёт игровой стол.
   */
  public static Table createTable(Logger log, ServiceRef ref, ApplicationInfo appInfo) {
    // localId -1 marks "no existing entry"; slot is only meaningful when localId is set.
    int localId = -1;
    Table existing = null;
    int slot = 0;
    if (ref != null && ref.tableId != null) {
      // Matches on tableInfo.tableId, the server's id, not on the local Table.tableId.
      if ((existing = getTableByTableId(ref.tableId.intValue())) != null) {
        localId = existing.tableId;
        slot = tables.indexOf(existing);
      }
    }

    // If the factory returns no view, the method returns before tables is touched, so a failed
    // creation leaves the list and current index unchanged.
    Table gameTable = ((GameMenuBase) WindowManager.getWindowFactory())
                                                         .createView(log, ref, appInfo);
    if (gameTable == null) {
      return null;
    }

    // localId stays -1 unless a table with the same server tableId is already listed; in that case
    // the new view takes over its local id and its slot, so there are never two entries for one
    // server table.
    if(localId == -1){
      gameTable.tableId = nextTableId++;
      tables.addElement(gameTable);
    }else{
      gameTable.tableId = localId;
      tables.setElementAt(gameTable, slot);
    }

    // The table hash is set only when the application info carries a timestamp; otherwise the view
    // keeps whatever hash it started with.
    if (appInfo != null && appInfo.timestamp != null) {
      gameTable.setTableHash(appInfo.timestamp.longValue());
    }

    // The newest position is always made current, even when an existing table was replaced in
    // place at an earlier slot.
    setCurrentTable(tables.size() - 1);
    // Example: with tables [A(local 1, server 10), B(local 2, server 20)] and ref.tableId 10, the
    // new view replaces A at slot 0 with local id 1, and index 1 (B) becomes current.
    return gameTable;
  }

  public static Table getCurrentTable() {
    // Checking the size first keeps a currentIndex of -1 (left by removing the last table) from
    // reaching getTableAt.
    if (tables == null || tables.size() == 0) {
      return null;
    }
    return getTableAt(currentIndex);
  }

  public static void setCurrentTable(int index) {
    // The request is logged even when it is then ignored as out of range.
    logger.info("TableManager.setCurrentGame(" + index + ")");
    if (index < 0 || index >= tables.size()) {
      return;
    }
    currentIndex = index;
  }

  public static boolean removeTable(Table gameTable) {
    logger.info("removing table " + gameTable);
    // Only the upper bound of currentIndex is adjusted; the index is otherwise kept as a position,
    // so with [A,B,C] and B current, removing A makes C current.
    if (tables.removeElement(gameTable)) {
      // Example: size 3 with current 2, remove any table, size becomes 2 and current is clamped to
      // 1; removing the only table leaves current at -1.
      if (currentIndex > tables.size() - 1) {
        currentIndex = tables.size() - 1;
      }
      return true;
    } else {
      return false;
    }
  }

  public static boolean isChipsGame() {
    // Both "jagmoney", the default, and "chips" count as chips games.
    return (selectedGameType.equals("jagmoney") || selectedGameType.equals("chips"));
  }

  public static void sitDown(StatusResponse response, Integer tableId, Integer num, Boolean bool3) {
    // The table is looked up before the response code is checked, so the same lookup serves the
    // success event, the desk error and the seat prompt.
    WindowManager.activateMainMenu();
    Table gametable = TableManager.getTableByTableId(tableId.intValue());
    // On success an event of type -1 is queued; processEvents has no case for -1, so its default
    // branch forwards it to the Table with this server id.
    if ((response.code == 1)) {
      logger.info("sitDownSpectatorResponse: table = " + gametable);
      GameEvent evt = new GameEvent();
      evt.eventType = -1;
      evt.tableId = tableId;
      evt.placeNumber = num;
      evt.sittingOut = bool3;
      TableManager.enqueueEvent(evt);
      return;
    }
    synchronized (FrameManager.getRenderLock()) {
      switch (response.code) {
        // Code 30 opens the one-button desk error dialog bound to this table instead of the
        // generic message.
        case 30:
          synchronized (FrameManager.getRenderLock()) {
            showDeskError(response.message, gametable);
          }
          return;
      }
    }

    // For any other failure the generic message is shown, and if the user still has no seat the
    // place selection is started again.
    GameMenuBase.showMessage(response, null, null);
    if (gametable.tableInfo.userPlace == null) {
      gametable.startSelectPlace2();
    }
  }

  public static void changeSitOut(StatusResponse response, Integer tableId, Integer num, Boolean bool3, Boolean bool4) {
    WindowManager.activateMainMenu();
    // Success queues type -10, which processEvents forwards to the table by server id through its
    // default branch; failures show the sit-down/spectator error text.
    if ((response.code == 1)) {
      Table gametable = TableManager.getTableByTableId(tableId.intValue());
      logger.info("changeSitOutResponse: table = " + gametable);
      GameEvent evt = new GameEvent();
      evt.eventType = -10;
      evt.tableId = tableId;
      evt.placeNumber = num;
      evt.sittingOut = bool3;
      evt.waiting = bool4;
      TableManager.enqueueEvent(evt);
      return;
    }
    synchronized (FrameManager.getRenderLock()) {
      GameMenuBase.showMessage(response, "_errsitdownspectator", null);
    }
  }

  public static Table getTableByTableId(int id) {
    // Linear scan returning the first match; tables whose tableInfo or its tableId is null are
    // skipped and never match.
    for (int index = 0; index < tables.size(); index++) {
      Table gameTable = getTableAt(index);
      if (gameTable.tableInfo != null && gameTable.tableInfo.tableId != null && gameTable.tableInfo.tableId.intValue() == id) {
        return gameTable;
      }
    }
    return null;
  }

  /**
   * Despite the name, this compares the local Table.tableId, not a list position.
   */
  public static Table getTableByIndex(int id) {
    // Returns null when no listed table has this local id; local ids stay unique because new
    // tables take nextTableId and replacements reuse the replaced entry's id.
    for (int index = 0; index < tables.size(); index++) {
      Table gameTable = getTableAt(index);
      if (gameTable.tableId == id) {
        return gameTable;
      }
    }
    return null;
  }

  public static void enterTable(StatusResponse response, ServiceRef info, ApplicationInfo tableData) {
    // An ignored id is answered with a leave-spectator request before the response code is looked
    // at, so even an error response is not shown for it.
    if (info != null && ignoredTableIds.contains(info.tableId)) {
      logger.info("SKIP ENTERING to the table " + info.tableId);
      InviteDialog.sendLeaveSpectatorRequest(info.tableId);
      return;
    }
    // Success queues type -8; processEvents later builds and shows the table view from the stored
    // ServiceRef and ApplicationInfo.
    if (response.code == 1) {
      GameEvent evt = new GameEvent();
      evt.eventType = -8;
      evt.playerInfo = info;
      evt.gameData = tableData;
      TableManager.enqueueEvent(evt);
      return;
    }
    WindowManager.activateMainMenu();
    String msg = response.message;
    // When reconnect requests are pending, this failure still counts one as done, and the message
    // text gets an extra line so the user knows the table was dropped.
    if (InviteDialog.hasReconnectRequests()) {
      InviteDialog.completeReconnectRequest();
      msg += "\n_rectabledel";
    }
    GameMenuBase.showMessage(response, null, msg);
  }

  /**
   * Кладёт запрос в очередь событий.
   */
  public static void enqueueRequest(int eventType,
                                    Integer tableId,
                                    String message,
                                    Integer placeNumber,
                                    Long timestamp,
                                    ServiceRef playerInfo,
                                    ApplicationInfo gameData,
                                    ServicesResponse[] cardArray,
                                    ItemDescriptor seatInfo,
                                    Integer sequence,
                                    String description,
                                    int timerType,
                                    byte[] rawBytes,
                                    Long amount,
                                    ServerEntry extraInfo,
                                    Integer count) {
    // Copies every argument into one event for processEvents: types with a case there are handled
    // by the manager, all others go to the table matching tableId.
    GameEvent evt = new GameEvent();
    evt.eventType = eventType;
    evt.tableId = tableId;
    evt.message = message;
    evt.seatInfo = seatInfo;
    evt.placeNumber = placeNumber;
    evt.gameData = gameData;
    evt.cardArray = cardArray;
    evt.rawBytes = rawBytes;
    evt.sequence = sequence;
    evt.description = description;
    evt.timerType = timerType;
    evt.timestamp = timestamp;
    evt.playerInfo = playerInfo;
    evt.amount = amount;
    evt.extraInfo = extraInfo;
    evt.count = count;
    TableManager.enqueueEvent(evt);
  }

  public static void handleMoveError(Integer tableId, StatusResponse response) {
    // A null tableId makes the whole method a no-op, so nothing is logged or sent.
    if (tableId != null) {
      logger.error("Move error #" + response.code + ": " + response.message);
      final Integer hashCode = tableId;
      final StringBuffer log = new StringBuffer();
      log.append("======= Exception auto generation =======\n");

      // The application log is appended after the header line and sent as one debug report.
      log.append(AppShell.getLog().toString());
      ImService.sendDebugInfo(log.toString());
      // The window closed is the current table's, derived through getCurrentWindowId, while the
      // recovery request below uses the server id passed in.
      WindowManager.destroyWindow(TableManager.getCurrentWindowId(), true);
      InviteDialog.sendStringRequest(hashCode, "", "_recovergame", true, null);
    }
  }

  public static void cancelBuyIn(StatusResponse response, Integer hashCode) {
    // Only a successful cancel touches the table; failures just show the message.
    if ((response.code != 1)) {
      GameMenuBase.showMessage(response, null, null);
      return;
    }
    GameEvent respEvent = null;

    Table gametable = null;
    if (hashCode != null) {
      gametable = getTableByTableId(hashCode.intValue());
    }

    if (gametable == null) {
      return;
    }

    Vector queue = gametable.eventQueue;
    // Locks the table's own queue so the scan and removal happen as one step against other users
    // of that queue.
    synchronized (queue) {
      for (int i = 0; i < queue.size(); i++) {
        if (((GameEvent) queue.elementAt(i)).eventType == 34) {
          queue.removeElementAt(i);
          logger.info("Removing REQUEST_BUYIN from queue by index " + i);
          // Only the first queued event of type 34 is removed, and breaking right after the
          // removal keeps the loop from reading shifted indexes.
          break;
        }
      }
    }

    respEvent = new GameEvent();
    respEvent.eventType = -2;
    respEvent.tableId = hashCode;
    // The -2 event goes straight into the table's queue, not through the manager queue and
    // processEvents.
    gametable.queueEvent(respEvent);

  }

  public static void updatePlayers(StatusResponse response, ItemDescriptor[] players, Integer hashCode) {
    // Failure, a null id or an unknown table leave the table untouched and show no message.
    if ((response.code == 1) && hashCode != null) {
      Table gametable = getTableByTableId(hashCode.intValue());
      if (gametable != null) {
        // The player array is copied into a new Vector sized to the array before being handed to
        // the table.
        Vector vector = new Vector(players.length);
        for (int i = 0; i < players.length; i++) {
          vector.addElement(players[i]);
        }
        gametable.setQueue(vector);
      }
    }
  }

  public static void exitTable(StatusResponse response, Integer hashCode) {
    // The event carries the response itself and is sent whatever its code, so the table decides
    // how to react to a failed exit; it is dropped if the table is unknown.
    GameEvent evt = new GameEvent();
    evt.eventType = -6;
    evt.tableInfo = response;
    evt.tableId = hashCode;
    Table gametable = null;
    if (hashCode != null) {
      gametable = TableManager.getTableByTableId(hashCode.intValue());
    }
    if (gametable != null) {
      gametable.queueEvent(evt);
    }
  }

  public static ServerEntry[] getTableListFilter() {
    Vector filterEntryVector = new Vector();
    ItemSource gameTypeParams = new ItemSource();
    gameTypeParams.stringVal = selectedGameType;
    // The game-type entry is always first; team filters, then saved filters, follow it in that
    // order.
    filterEntryVector.addElement(new ServerEntry("gametype", gameTypeParams, 3));
    AppShell.getLog().info("getTableListFilter: selectedGameType = " + selectedGameType + " teamGameListType = " + teamGameListType);
    // Team games get one extra entry: 71 adds a "gamestarted" true filter, 69 adds a "playernick"
    // filter with the user's own nick.
    if (selectedGameType.equals("command")) {
      switch (teamGameListType) {
        case 71: // G
          ItemSource filterParams = new ItemSource();
          filterParams.boolVal = new Boolean(true);
          filterEntryVector.addElement(new ServerEntry("gamestarted", filterParams, 4));
          break;
        case 69: // E
          ItemSource playerNickParams = new ItemSource();
          playerNickParams.stringVal = UserSession.getNick();
          filterEntryVector.addElement(new ServerEntry("playernick", playerNickParams, 3));
          break;
        default:
          break;
      }
    }
    // The tab index is read only to be logged; it does not change the returned filter.
    int tabSelectedIndex = SettingsStore2.getInt(PrefKeys.GAME_PARAMS_KEY, "1.0.0", "tabselectedindex", 0);
    AppShell.getLog().info("===========> getTablesFilter: tabIndex = " + tabSelectedIndex);
    int storedVersion = SettingsStore2.getInt(PrefKeys.GAME_FILTER_KEY, "1.0.0",
        "tlfversion", 0);
    // Saved filter records are appended only when the stored version matches the current one, so a
    // version bump from the server hides stale filters without deleting them.
    if (storedVersion == tableListFilterVersion) {
      // The bytes are stored per game type, e.g. under "keys_jagmoney" for the default type.
      byte[] serverList =
          SettingsStore2.getBytes(PrefKeys.GAME_FILTER_KEY, "1.0.0", getFilterKey());
      if (serverList != null) {
        ServerList decodedServerList = new ServerList();
        try {
          decodedServerList.parseFrom(serverList);
        } catch (IOException parseException) {
          logger.error("getTablesFilter(): can't decode filter!");
          parseException.printStackTrace();
        }
        for (int index = 0; index < decodedServerList.records.length; index++) {
          filterEntryVector.addElement(decodedServerList.records[index]);
        }
      }
    }
    // Copies the vector into an array of the same length, keeping insertion order.
    ServerEntry[] filterEntries = new ServerEntry[filterEntryVector.size()];
    for (int index = 0; index < filterEntryVector.size(); index++) {
      filterEntries[index] = (ServerEntry) filterEntryVector.elementAt(index);
    }
    return filterEntries;
  }

  public static void handleFilterResponse(ServiceBundle[] tableFilterArray, StatusResponse response, int tablesHashCode, int caller) {
    if ((response.code == 1)) {
      // Only results with tablesHashCode 2 from a caller other than 2 or 3 are cached, and each
      // one replaces the previous cache entry.
      if (tablesHashCode == 2 && caller != 2 && caller != 3) {
        filterCache.put(new Integer(0), tableFilterArray);
      }
      GameMenuBase.showTable(tableFilterArray, tablesHashCode, caller);
      WindowManager.activateMainMenu();
      return;
    }

    WindowManager.activateMainMenu();
    // After a failure, code 30 gets the desk error dialog with no table bound; other codes get the
    // generic message.
    switch (response.code) {
      case 30:
        synchronized (FrameManager.getRenderLock()) {
          showDeskError(response.message, null);
        }
        return;
    }
    GameMenuBase.showMessage(response, null, null);
  }

  public static void storeFilterParams(StatusResponse response, ServiceBundle[] filters, Integer version) {
    if (response.code == 1) {
      TableManager.savedFilters = filters;
      logger.info(">>> Store table filters params...");
      // A null version keeps the current version and its stored copy unchanged, while the filters
      // themselves are still saved and shown.
      if (version != null) {
        tableListFilterVersion = version.intValue();
        SettingsStore2.setInt(PrefKeys.GAME_FILTER_KEY, "1.0.0",
                             "tlfversion",
                             tableListFilterVersion, true);
      }
      GameMenuBase.showTableList(filters);
      WindowManager.activateMainMenu();
    } else {
      WindowManager.activateMainMenu();
      GameMenuBase.showMessage(response, null, null);
    }
  }

  public static String getFilterKey() {
    // Example: with selectedGameType "chips" the key is "keys_chips", so each game type keeps its
    // own saved filters.
    return "keys_" + selectedGameType;
  }

  /**
   * Генерирует ID для экрана: 4096 + ID стола. Если стола нет, то возвращает -1.
   */
  public static int getCurrentWindowId() {
    Table gt = getCurrentTable();
    return gt == null ? -1 : 4096 + gt.tableId;
  }

  public static GameWindow getCurrentWindow() {
    // Requires a current table; with an empty list getCurrentTable returns null and this
    // dereference fails.
    return getCurrentTable().view;
  }

  public static Vector getTables() {
    // Returns the live vector, so changes made through it change the manager's list directly.
    return tables;
  }

  public static Table getTableAt(int index) {
    // Out-of-range positions, including -1, give null rather than an exception.
    if (index < 0 || index >= tables.size()) {
      return null;
    }
    return (Table) tables.elementAt(index);
  }

  public static Table findTable(GameWindow tableWindow) {
    // Matches by identity of the view object, not by id.
    for (int i = 0; i < tables.size(); i++) {
      Table gameTable = (Table) tables.elementAt(i);
      if (gameTable.view == tableWindow) {
        return gameTable;
      }
    }
    return null;
  }

  public static void sendInvites(StatusResponse response, ItemDescriptor[] players) {
    if ((response.code == 1)) {
      // On success the players are listed in a panel sorted with the name comparator and shown as
      // a new window.
      UserListPanel userListPanel =
          new UserListPanel(players, "_plrsinthegame", UserListPanel.NAME_COMPARATOR);
      userListPanel.setOwnerName("_invite");
      WindowManager.addWindow(userListPanel, new SoundSettings(userListPanel));
      WindowManager.showWindow(userListPanel, true,
                                16, true);
      WindowManager.activateMainMenu();
    } else {
      WindowManager.activateMainMenu();
      GameMenuBase.showMessage(response, null, null);
    }
  }

  public static void handleInviteResponse(StatusResponse response, int menuId, String listener) {
    WindowManager.activateMainMenu();
    if ((response.code == 1)) {
      // menuId 0 shows nothing; 1 to 3 choose the title key, and any other value leaves the title
      // empty so the message starts with a space.
      if (menuId != 0) {
        String title = "";
        switch (menuId) {
          case 1:
            title = "_invtogame";
            break;
          case 2:
            title = "_invmsg";
            break;
          case 3:
            title = "_invsms";
            break;
          default:
            break;
        }
        final String message =
          (title + " _invcommmsg " + listener );
        // The confirmation is shown on the current table's view under the render lock, which needs
        // a current table to exist.
        synchronized (FrameManager.getRenderLock()) {
          ((Table) TableManager.getCurrentTable()).view.showMessage("_info", message, -1);
        }
      }
      return;       
    }
    String signature = "_err";
    // Code 22 is shown under the "_info" signature instead of "_err".
    if (response.code == 22) {
      signature = "_info";
    }
    GameMenuBase.showMessage(response, signature, null);
  }

  public static void processEvents() {
    // Handles at most one event per call, so a backlog of queued events drains over several calls.
    if (!queueReady) {
      return;
    }
    GameEvent nextEvent = dequeueEvent();
    if (nextEvent == null) {
      return;
    }
    logger.info("===========> TableManager event: " + nextEvent.eventType);
    switch (nextEvent.eventType) {
      case 2:
        // Type 2 closes the table with that server id; an unknown id is ignored inside
        // destroyTable2.
        destroyTable2(getTableByTableId(nextEvent.tableId.intValue()));
        return;
      case 21:
      case 37:
        // Both 21 and 37 open the same yes/no invitation dialog built from the event fields.
        handleCashInvite(nextEvent.playerInfo,
                         nextEvent.message,
                         nextEvent.description,
                         nextEvent.sequence);
        return;
      case -3:
        Table gameTable = getTableByTableId(nextEvent.tableId.intValue());
        logger.info("leaveSpectatorResponse(): table = " + gameTable);
        // While reconnect requests are pending the table is kept instead of being destroyed.
        if (!InviteDialog.hasReconnectRequests()) {
          destroyTable2(gameTable);
        }
        return;
      case -4:
        TableListScreen.addTables(nextEvent.playerArray);
        return;
      case -8:
        logger.info("==================================> comeUpSpectatorResponse");
        // Builds the view from the player info and game data stored by enterTable; a null view
        // ends the handling with nothing shown.
        Table myGameTable = ((GameMenuBase) WindowManager.getWindowFactory()).createView(nextEvent.playerInfo,nextEvent.gameData);
        if (myGameTable == null) {
          return;
        }

        myGameTable.logger.info("---------------------------------> initUserStatus()");
        // A cash-game table where the user has neither a place number nor a user place starts seat
        // selection right away.
        if (myGameTable.isCashGame() && myGameTable.placeNumber == -1 && myGameTable.tableInfo.userPlace == null) {
          myGameTable.startSelectPlace2();
        }

        Boolean privateFlag = nextEvent.playerInfo.isPrivate;
        // A missing flag is treated as not private.
        if (privateFlag != null) {
          myGameTable.isPrivate = privateFlag;
        } else {
          myGameTable.isPrivate = false;
        }

        // Password-protected tables keep their password for reconnecting
        String access = Formatter.getStringParam(nextEvent.playerInfo.header, "access");
        if (access != null && access.equals("protected")) {
          myGameTable.tableName = Formatter.getStringParam(nextEvent.playerInfo.header, "password");
        }

        // The currency code is used only when no game type is selected yet.
        if (selectedGameType == null) {
          selectedGameType = myGameTable.getCurrencyCode();
        }

        // Each -8 completes one pending reconnect; only after the last one is the previously
        // current table brought to the front, otherwise this table is shown without animation.
        if (InviteDialog.hasReconnectRequests()) {
          InviteDialog.completeReconnectRequest();
          if (!InviteDialog.hasReconnectRequests()) {
            Integer lastTableHash = InviteDialog.getCurrentTableId();
            if (lastTableHash != null) {
// Last played table must be active
              Table lastGameTable = getTableByTableId(lastTableHash.intValue());
              if (lastGameTable != null) {
                lastGameTable.view.animated = false;
                WindowManager.showWindow(lastGameTable.view, true, 16, false);
                lastGameTable.view.animated = true;
              } else {
                AppShell.getLog().error("Last played table not found: " + lastTableHash);
              }
            } else {
              AppShell.getLog().error("Last played table hash code is null");
            }
          } else {
            myGameTable.view.animated = false;
            WindowManager.showWindow(myGameTable.view, true, 16, false);
          }
        } else {
          WindowManager.showWindow(myGameTable.view, true,
                                    16, false);
        }
        // Once the table is shown, the table-list screen (window 8) releases its tables if it is
        // open.
        WindowManager.activateMainMenu();
        TableListScreen tableListScreen = (TableListScreen) WindowManager.getWindow(8);
        if (tableListScreen != null) {
          tableListScreen.releaseTables();
        }
        return;
      case -5:
        // Type -5, queued after a successful create-table response, closes window 101.
        WindowManager.destroyWindow(101, false);
        return;
      case -7:
        // Window 106 is filled with the game list only if it is still open; otherwise the event is
        // discarded.
        MyGamesListScreen myGamesListScreen = (MyGamesListScreen) WindowManager.getWindow(106);
        if (myGamesListScreen != null) {
          myGamesListScreen.populate(nextEvent.gameArray);
        }
        return;
      case 32: // GAME_MODULE_STARTED
        // Module start only shows an info dialog; tables are left as they are.
        WindowManager.createOptionDialogShort("_info", "_gamemodulestarted", null, null, new TableRetryListener(), -1, -1, -14);
        return;
      case 33:
        handleGameModuleStopping2();
        return;
      case 36:
        WindowManager.activateMainMenu();
        // The table id is handed to the PasswordScreen so the entered password can be tied to that
        // table.
        Integer eventData = nextEvent.tableId;
        DateField2 passwordInput = new DateField2("");
        passwordInput.setFocusable(true);
        passwordInput.setFillWidth(true);
        passwordInput.setAlign(17);
        passwordInput.setConstraints(65536);
        passwordInput.setTitle("_eterpass");
        PasswordScreen passwordScreen = new PasswordScreen("_eterpass", passwordInput, eventData);
        ScreenFactory.getRoomSlot(-11);
        DividedColumn passwordColumn = new DividedColumn();
        passwordColumn.setBounds(10, 5, 10, 5);
        passwordColumn.addItem(passwordInput);
        passwordScreen.createLabeledWindow(passwordColumn, "_eterpass", 107, -11, false);
        passwordScreen.relayoutAll();
        WindowManager.addWindow(passwordScreen, passwordScreen.getEventHandler());
        // The screen is built, laid out and registered before it is shown by its id 107.
        WindowManager.showWindowById(107, false, 16, true);
        return;
      case 40:
        // Types 40 to 45 only update the table-list screen and are dropped when window 8 is not
        // open.
        Integer eventData2 = nextEvent.tableId;
        ServiceRef tableDetails = nextEvent.playerInfo;
        TableListScreen tableListScreen2 = (TableListScreen) WindowManager.getWindow(8);
        if (tableListScreen2 != null) {
          tableListScreen2.onTableCreated2(eventData2, tableDetails);
        }
        return;
      case 41:
        Integer eventData3 = nextEvent.tableId;
        TableListScreen tableListScreen3 = (TableListScreen) WindowManager.getWindow(8);
        if (tableListScreen3 != null) {
          tableListScreen3.onTableDestroyed2(eventData3);
        }
        return;
      case 42:
        Integer eventData4 = nextEvent.tableId;
        // Type 42 needs both placeNumber and seatInfo set, since both are dereferenced before the
        // screen check.
        int eventData5 = nextEvent.placeNumber.intValue();
        String eventData6 = nextEvent.seatInfo.name;
        TableListScreen tableListScreen4 = (TableListScreen) WindowManager.getWindow(8);
        if (tableListScreen4 != null) {
          tableListScreen4.onPlaceBusy2(eventData4, eventData6, eventData5);
        }
        return;
      case 43:
        Integer eventData7 = nextEvent.tableId;
        int eventData8 = nextEvent.placeNumber.intValue();
        TableListScreen tableListScreen5 = (TableListScreen) WindowManager.getWindow(8);
        if (tableListScreen5 != null) {
          tableListScreen5.onPlaceEmpty2(eventData7, eventData8);
        }
        return;
      case 44:
        Integer eventData9 = nextEvent.tableId;
        TableListScreen tableListScreen6 = (TableListScreen) WindowManager.getWindow(8);
        if (tableListScreen6 != null) {
          tableListScreen6.setTableRunning(eventData9);
        }
        return;
      case 45:
        Integer eventData10 = nextEvent.tableId;
        TableListScreen tableListScreen7 = (TableListScreen) WindowManager.getWindow(8);
        if (tableListScreen7 != null) {
          tableListScreen7.setTableStopped(eventData10);
        }
        return;
      default:
        // Every type without a case here goes to the table with the event's server id.
        dispatchToTable(nextEvent);
        return;
    }
  }

  private static void handleGameModuleStopping2() {
    WindowManager.createOptionDialogShort("_info", "_gamemodulestopped", null, null, new CloseOnActionListener(), -1, -1, -14);
    // Records the server ids of all listed tables and of the current table; the tables themselves
    // stay in the list.
    if (tables != null && tables.size() > 0) {
      storedTables = new Vector(tables.size());
      for (int i = 0; i < tables.size(); i++) {
        Table gameTable = (Table) tables.elementAt(i);
        storedTables.addElement(gameTable.tableInfo.tableId);
        logger.info("handleGameModuleStopping(): stored table " + gameTable.tableInfo.tableId);
      }
      // A non-empty list guarantees getCurrentTable is non-null here, since currentIndex is kept
      // in range while the list has entries.
      storedCurrentTableId = ((Table) getCurrentTable()).tableInfo.tableId;
      logger.info("handleGameModuleStopping(): current table = " + storedCurrentTableId);
    }
    TableListScreen tableListScreen = (TableListScreen) WindowManager.getWindow(8);
    if (tableListScreen != null) {
      tableListScreen.releaseTables();
    }
    // Dropping the cache and saved filters forces them to be fetched again after the module comes
    // back.
    filterCache = new Hashtable();
    savedFilters = null;
  }

  private static void destroyTable2(Table table) {
    AppShell.getLog().info("destroyTable(): table = " + table);
    // Callers pass lookup results directly, so an unknown id arrives here as null and is ignored.
    if (table == null) {
      return;
    }
    // The table leaves the list before its window is destroyed, so the current index is already
    // adjusted when the window goes away.
    removeTable(table);
    WindowManager.destroyWindow(table.view.getId(), true);
  }

  private static void handleCashInvite(ServiceRef invInfo, String invObjType, String inviteData, Integer relation) {
    final Integer relationCopy = relation;
    StringBuffer inviteText = new StringBuffer();
    // With an object type the text starts with that type and the invite start key; without one a
    // system invite start key is used.
    if (invObjType != null) {
      inviteText.append(invObjType);
      inviteText.append(" _invreqmsgstart");
    } else {
      inviteText.append("_invreqsystemmsgstart");
    }
    // Without invite info a newline stands in for the sender label.
    inviteText.append(invInfo == null ? "\n" : ((GameMenuBase) WindowManager.getWindowFactory()).getLabel(invInfo));
    if (inviteData != null) {
      inviteText.append(inviteData);
      inviteText.append('\n');
    }
    inviteText.append("_invreqmsgend");
    // The listener receives the relation value so the yes/no answer can refer to it.
    DialogActionListener listener = new DialogActionListener(relationCopy);
    AutoRepeatPanel dialog = WindowManager
            .createOptionDialogEx("_invinfidialogcaption",
                                  inviteText.toString(),
                                  new String[]{"_yes", "_no"},
                                  new int[]{1, 2},
                                  listener, 1, 2, -10, true);
    // Centres the dialog in a 240 by 288 area; for example a 200 by 100 dialog is placed at (20,
    // 94).
    dialog.setPosition((240 - dialog.getWidth()) / 2, (288 - dialog.getHeight()) / 2);
    dialog.repeatDelay = 1000L;
    WindowManager.showWindow(dialog, false, 16, true);
  }

  private static void dispatchToTable(GameEvent event) {
    // Events with no table id, or for a table not in the list, are dropped silently.
    if (event.tableId != null) {
      Table gameTable = TableManager.getTableByTableId(event.tableId.intValue());
      if (gameTable != null) {
        gameTable.queueEvent(event);
      }
    }
  }

  /**
   * Добавляет событие к очереди событий.
   */
  private static void enqueueEvent(GameEvent tableevent) {
    // Appends at the tail; dequeueEvent takes from the head, giving first-in first-out order.
    synchronized (eventQueue) {
      eventQueue.addElement(tableevent);
    }
  }

  /**
   * Возвращает первое событие из очереди или, если она пуста, вернёт null.
   */
  private static GameEvent dequeueEvent() {
    synchronized (eventQueue) {
      // The size check and removal happen under the same lock, so two callers never get the same
      // event.
      if (eventQueue.size() == 0) {
        return null;
      }
      GameEvent head = (GameEvent) eventQueue.firstElement();
      eventQueue.removeElement(head);
      return head;
    }
  }

  public static void handleProfileUpdate(StatusResponse response, ServiceRef dInfo) {
    logger.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    logger.info(" PROFILE Updated ");
    logger.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    WindowManager.activateMainMenu();
    // Window 101 is closed whether the update succeeded or not.
    WindowManager.destroyWindow(101, true);
    if ((response.code == 1)) {
      // On success the table with the profile's server id receives the new info; a missing table
      // is only logged.
      Table gameTable = getTableByTableId(dInfo.tableId.intValue());
      if (gameTable != null) {
        gameTable.setTableInfo(dInfo);
      } else {
        logger.error("handleUpdateTableProfileResponse(): Can't find table for profile updating!");
      }
      return;
    }
    GameMenuBase.showMessage(response, null, null);
  }

  public static void handleTableInfo(StatusResponse response, ApplicationInfo[] games) {
    if ((response.code == 1)) {
      GameEvent evt = new GameEvent();
      // Type -7 later fills window 106 with these games in processEvents.
      evt.eventType = -7;
      evt.gameArray = games;
      TableManager.enqueueEvent(evt);
      return;
    }
    GameMenuBase.showMessage(response, null, null);
  }

  public static void handleGameLoadResponse(StatusResponse response) {
    if (response.code == 1) {
      // A successful load closes window 106; a failure shows the load error key followed by the
      // server message.
      WindowManager.destroyWindow(106, false);
    } else {
      WindowManager.activateMainMenu();
      GameMenuBase.showMessage(response, null, "_errgameload" + "\n" + response.message);
    }
  }

  public static void handleKicked(StatusResponse response, String hashCode) {
    WindowManager.activateMainMenu();
    // Success shows the kicked name followed by "_kicked" on the current table's view; code 25 is
    // shown as info rather than as an error.
    if ((response.code == 1)) {
      ((Table) TableManager.getCurrentTable()).view.showMessage("_info", hashCode + " _kicked", -1);
      return;
    }
    String signature = "_err";
    if (response.code == 25) {
      signature = "_info";
    }
    GameMenuBase.showMessage(response, signature, null);
  }

  public static void handleLeaveSpectator(StatusResponse response, Integer hashCode) {
    // removeElement returns true only if the id was ignored, so the leave response sent by
    // enterTable for it is consumed here without any effect.
    if (ignoredTableIds.removeElement(hashCode)) {
      return;
    }
    if ((response.code == 1)) {
      GameEvent evt = new GameEvent();
      // Success queues -3, which destroys the table unless reconnect requests are still pending.
      evt.eventType = -3;
      evt.tableId = hashCode;
      TableManager.enqueueEvent(evt);
      return;
    }
    GameMenuBase.showMessage(response, null, null);
  }

  public static void saveTables(StatusResponse response) {
    if ((response.code == 1)) {
      Vector keys = new Vector();
      Hashtable pairs = new Hashtable();
      // Every table with server info adds one pending reconnect request, so the count matches the
      // requests sent below and each later -8 or failed enter completes one.
      for (int i = 0; i < tables.size(); i++) {
        Table table = getTableAt(i);
        if (table.tableInfo != null) {
          keys.addElement(table.tableInfo.tableId);
          // tableName holds the password stored for protected tables when their view was created;
          // tables without one send an empty password.
          if (table.tableName != null) {
            pairs.put(table.tableInfo.tableId, table.tableName);
          }
          InviteDialog.increaseReconnectRequests();
        }
      }
      for (int j = 0; j < keys.size(); j++) {
        Integer hashKey = (Integer) keys.elementAt(j);
        String password = (String) pairs.get(hashKey);
        if (password == null) {
          password = "";
        }
        InviteDialog.sendStringRequest(hashKey, password, null, false, null);
      }
      return;
    }
    GameMenuBase.showMessage(response, null, null);
  }

  public static void closeAllTables(StatusResponse lastResponse) {
    // A failed response is shown as info, but the tables are closed in either case.
    if (lastResponse != null && lastResponse.code != 1) {
      GameMenuBase.showMessage(lastResponse, "_info", null);
    }
    // Walks from the last index down so that each removal leaves the indexes still to visit
    // unchanged.
    for (int i = tables.size() - 1; i >= 0; i--) {
      destroyTable2(getTableAt(i));
    }
  }

  public static void handleFilterUpdate(StatusResponse response, ServiceRef[] infoArray, Integer version) {
    if ((response.code != 1)) {
      GameMenuBase.showMessage(response, null, null);
      return;
    }

    GameEvent evt = new GameEvent();
    evt.eventType = -4;
    evt.playerArray = infoArray;
    // The new version is stored before the -4 event is queued, so the next filter build already
    // uses it.
    if (version != null) {
      tableListFilterVersion = version.intValue();
      SettingsStore2.setInt(PrefKeys.GAME_FILTER_KEY,"1.0.0","tlfversion",tableListFilterVersion,true);
    }
    TableManager.enqueueEvent(evt);
  }

  public static void handleCreateTableError(StatusResponse response, ServiceRef param) {
    // Only failures show the create-table error; success queues -5, which closes window 101 in
    // processEvents.
    if ((response.code != 1)) {
      WindowManager.activateMainMenu();
      GameMenuBase.showMessage(response, "_errcreatetable", null);
      return;
    }
    GameEvent evt = new GameEvent();
    evt.eventType = -5;
    evt.playerInfo = param;
    TableManager.enqueueEvent(evt);
  }

  public static void handleSeatResponse(StatusResponse response, Integer tableId, Integer num, Boolean bool) {
    // Window 109 is closed before the response is examined.
    WindowManager.destroyWindow(109, false);
    WindowManager.activateMainMenu();
    // Success queues -9 with the count and flag; processEvents forwards it to the table by server
    // id.
    if ((response.code == 1)) {
      GameEvent evt = new GameEvent();
      evt.eventType = -9;
      evt.tableId = tableId;
      evt.count = num;
      evt.flagBool = bool;
      TableManager.enqueueEvent(evt);
      return;
    }
    // Code 30 gets the desk error dialog bound to the table, which may be null if the id is
    // unknown.
    if (response.code == 30) {
      String errStr = response.message;
      synchronized (FrameManager.getRenderLock()) {
        TableManager.showDeskError(errStr, getTableByTableId(tableId.intValue()));
      }
    } else {
      GameMenuBase.showMessage(response, null, null);
    }
  }

  private static void showDeskError(final String errStr, Table gameTable) {
    // One-button dialog whose listener receives the table, or null when no table is known.
    WindowManager.createOptionDialogShort("_err", errStr, new String[]{"_cshdsk"}, new int[]{1}, new ScreenActionListener(gameTable), -1, -1, -14);
  }

  public static void handleBuyInRequest(StatusResponse response, Integer hashCode, ServerEntry serverEntry) {
    // The buy-in event goes straight to the table queue, bypassing the manager queue.
    if ((response.code == 1)) {
      final GameEvent evt = new GameEvent();
      evt.eventType = 30;
      evt.tableId = hashCode;
      evt.extraInfo = serverEntry;
      dispatchToTable(evt);
    } else {
      GameMenuBase.showMessage(response, null, null);
    }
  }

  public static void handleTableTimeout(StatusResponse response, Long hashCode) {
    WindowManager.activateMainMenu();
    // The failure message is shown, but the -11 event carrying the response is still sent to the
    // table.
    if (response.code != 1) {
      GameMenuBase.showMessage(response, null, null);
    }
    final GameEvent evt = new GameEvent();
    evt.eventType = -11;
    // The long id is narrowed to int, keeping its low 32 bits, so it matches tables whose server
    // id fits in an int.
    evt.tableId = new Integer((int) hashCode.longValue());
    evt.tableInfo = response;
    dispatchToTable(evt);
  }

  static void setQueueReady() {
    logger.info("TM.setQueueReady: " + true);
    queueReady = true;
  }

  public static void handleAckResponse(StatusResponse response) {
    // Success needs no action; only failures show a message.
    if (response.code == 1) {
    } else {
      WindowManager.activateMainMenu();
      GameMenuBase.showMessage(response, null, null);
    }
  }

  public static void handleNullResponse(StatusResponse response) {
    // Same handling as handleAckResponse: only failures show a message.
    if (response.code == 1) {
    } else {
      WindowManager.activateMainMenu();
      GameMenuBase.showMessage(response, null, null);
    }
  }

}
