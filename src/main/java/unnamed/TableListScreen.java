/*
 * A lobby window that lists game tables for the selected game type and keeps the list in step with
 * server events. The raw ServiceRef entries live in tables. refreshTableList rebuilds a TableList
 * from them, applying the two hide filters, and puts its grid in row 1 of mainForm. Single-table
 * events instead go through findTable and TableList.addOrUpdateTable. A null tables means no list
 * is held: showing the window then creates it and sends a list request, addTables appends the
 * answer, and releaseTables on close unsubscribes and sets it back to null.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class TableListScreen extends ListWindow {
	private TableGrid mainForm;
	private MarqueeLabel statusLabel;
	private CheckBox hideFullCheckBox;
	private CheckBox hideEmptyCheckBox;
	private Button tablesFilterButton;
	private Button createTableButton;

	/**
	 * Null until the window is first shown, and again after release; handlers that find it null
	 * log the event and ignore it.
	 */
	private Vector tables;
	private TableList tableList;

	public TableListScreen() {
		super(288, null);
		new Hashtable();
		tables = null;
		theme = ResourceLoader.getFont(0);
		SystemFont systemFont = ResourceLoader.getFont(2);
		// One column with six rows: 0 money bar, 1 table list, 2 status, 3 menu, 4 filter
		// checkboxes.
		mainForm = new TableGrid(new int[] { -200 }, new int[] { -201, -200,
				-201, -201, -201, -201 });
		mainForm.setFill(true);
		mainForm.setItem(GameMenuBase.createMoneyBar(TableManager.selectedGameType), 0, 0);
		mainForm.setCellColor(0, 0);
		Panel theMenu;
		(theMenu = new ToolbarMenu(12))
				.setBounds(12, 0, 12, 5);
		createTableButton = createButton(2,
				"1._createtable");
		createTableButton.setTheme(theme);
		theMenu.addItem(createTableButton);
		tablesFilterButton = createButton(1,
				"2._tablesfilter");
		tablesFilterButton.setTheme(theme);
		theMenu.addItem(tablesFilterButton);
		Panel x = new ToolbarMenu(2);
		// The ids 1 and 2 are appended to "hidetables" when a toggle is saved, so they must match
		// the keys read at the end of the constructor.
		hideFullCheckBox = createCheckBox(1, "3._hidefull");
		hideEmptyCheckBox = createCheckBox(2, "4._hideempty");
		x.addItem(hideFullCheckBox);
		x.addItem(hideEmptyCheckBox);
		statusLabel = new MarqueeLabel("");
		statusLabel.setTheme(systemFont);
		statusLabel.foreground = 16777215;
		statusLabel.setFill(true);
		mainForm.setItem(statusLabel, 0, 2);
		// Game type "command" gets no create or filter buttons, and the key handlers check the
		// same condition.
		if (!TableManager.selectedGameType.equals("command"))
			mainForm.setItem(theMenu, 0, 3);
		mainForm.setItem(x, 0, 4);
		ScreenFactory.getRoomSlot(-11);
		// Window id 8 is the id addTables looks up to find this screen.
		createLabeledWindow(mainForm, "", 8, -11, true);
		// Runs while tables is still null, before the stored filter states below are set.
		refreshTableList();
		hideFullCheckBox.setChecked(SettingsStore2.getBoolean(
				PrefKeys.GAME_FILTER_KEY, "1.0.0", "hidetables1", false, true));
		hideEmptyCheckBox.setChecked(SettingsStore2.getBoolean(
				PrefKeys.GAME_FILTER_KEY, "1.0.0", "hidetables2", false, true));
	}

	private CheckBox createCheckBox(int id, String text) {
		CheckBox checkBox;
		(checkBox = new CheckBox(text)).setId(id);
		checkBox.setFocusable(false);
		checkBox.allowToggle = true;
		checkBox.setEventHandler(this);
		checkBox.setTheme(ResourceLoader.getFont(2));
		checkBox.applyDefaultStyle();
		return checkBox;
	}

	/**
	 * Buttons are 37 pixels high, fill the width and take no focus; onChildEvent event 1 tells
	 * them apart by id.
	 */
	private Button createButton(int id, String text) {
		Button button;
		(button = ScreenFactory.createStyledText(text, -1, -1)).setHeight(37);
		button.setId(id);
		button.setFillWidth(true);
		button.setFocusable(false);
		button.lockPressed();
		button.setEventHandler(this);
		button.child.setTheme(theme);
		return button;
	}

	/**
	 * Finds the screen as window 8 and does nothing when it is not open. A null tables is replaced
	 * by an empty vector first. Each batch is then appended, the list rebuilt and the status text
	 * cleared.
	 */
	public static void addTables(ServiceRef[] list) {
		TableListScreen x;
		if ((x = (TableListScreen) WindowManager
				.getWindow(8)) == null)
			return;
		if (x.tables == null)
			x.tables = new Vector();
		for (int i = 0; i < list.length; i++)
			x.tables.addElement(list[i]);
		x.refreshTableList();
		x.setStatus("");
	}

	/**
	 * Drops every listed table before a new list is requested, e.g. after the filter changed.
	 */
	public final void clearTables() {
		tables = new Vector();
		refreshTableList();
	}

	/**
	 * A fresh TableList is built on each call, so filter changes show at once. If it yields no
	 * table, row 1 of mainForm keeps its old content.
	 */
	private void refreshTableList() {
		tableList = new TableList(tables, hideFullCheckBox.isChecked(),
				hideEmptyCheckBox.isChecked(), this);
		tableList.visible = true;
		ScrollableTable table;
		if ((table = tableList.table) != null) {
			mainForm.setItem(table, 0, 1);
			FrameManager.canDiscard(table);
		}
	}

	/**
	 * Searches linearly by tableId using equals and returns the first match or null. A null list
	 * counts as not found after a log line.
	 */
	private static ServiceRef findTable(Vector tables, Integer hash) {
		if (tables == null) {
			AppShell.getLog().log(
					"Warning: attemp to get table before tables list creation!");
			return null;
		}
		ServiceRef linfoItem;
		for (int i = 0; i < tables.size(); i++)
			if ((linfoItem = (ServiceRef) tables.elementAt(i)).tableId
					.equals(hash))
				return linfoItem;
		return null;
	}

	public final void onTableCreated2(Integer hash, ServiceRef linfoItem) {
		if (tables == null) {
			AppShell.getLog().log(
					"Warning: attemp to add table before tables list creation!");
			return;
		}
		AppShell.getLog().log(
				"==========> onTableCreated(" + hash + ")");
		// A repeated create event for an id already held is dropped, so the table is not listed
		// twice.
		if (containsTable(hash)) {
			AppShell.getLog().log(
					"Table with hashcode " + hash + " already exists - skipping.");
			return;
		}
		tables.addElement(linfoItem);
		refreshTable(linfoItem);
	}

	private boolean containsTable(Integer hash) {
		for (int i = 0; i < tables.size(); i++) {
			ServiceRef item = (ServiceRef) tables.elementAt(i);
			if (item.tableId.equals(hash))
				return true;
		}
		return false;
	}

	public final void onTableDestroyed2(Integer hash) {
		AppShell
				.getLog()
				.log("==========> onTableDestroyed(" + hash + ")");
		ServiceRef linfoItem = findTable(tables, hash);
		if (linfoItem == null) {
			AppShell.getLog().logError(
					"onTableDestroyed(): unknown table " + hash);
			return;
		}
		// The table is removed from the displayed list only if that list holds it, and then always
		// from tables.
		int removingIndex = tableList.tables.indexOf(linfoItem);
		if (removingIndex != -1)
			tableList.removeTable(removingIndex);
		tables.removeElement(linfoItem);
	}

	public final void setTableRunning(Integer hashCode) {
		updateRunningStatus(hashCode, Boolean.TRUE);
	}

	public final void setTableStopped(Integer hashCode) {
		updateRunningStatus(hashCode, Boolean.FALSE);
	}

	private void updateRunningStatus(Integer hashCode, Boolean isRunning) {
		ServiceRef linfoItem = findTable(tables, hashCode);
		if (linfoItem != null) {
			linfoItem.running = isRunning;
			tableList.addOrUpdateTable(linfoItem);
		} else {
			AppShell.getLog().log(
					"updateTableListRunningStatus(): unknown table with hashcode " + hashCode);
			return;
		}
	}

	public final void onPlaceBusy2(Integer hashCode, String playerName,
			int placeNumber) {
		ServiceRef tableInfo = findTable(tables, hashCode);
		if (tableInfo != null) {
			int occupied;
			// Free places drop by one but never below zero; for example, 0 stays 0.
			if ((occupied = tableInfo.freePlaces.intValue() - 1) < 0)
				occupied = 0;
			tableInfo.freePlaces = new Integer(occupied);
			for (int i = 0; i < tableInfo.places.length; i++) {
				ResultResponse place;
				// The seat is matched by a resultCode equal to placeNumber, and only the first
				// match gets the player's name.
				if ((place = tableInfo.places[i]).resultCode.intValue() == placeNumber) {
					place.header = new ItemDescriptor();
					place.header.name = playerName;
					break;
				}
			}
			refreshTable(tableInfo);
		} else
			AppShell.getLog().log(
					"onPlaceBusy(): unknown table with hashcode " + hashCode);
	}

	public final void onPlaceEmpty2(Integer hashCode, int placeNumber) {
		ServiceRef tableInfo = findTable(tables, hashCode);
		if (tableInfo != null) {
			int occupied;
			// Free places rise by one up to seatCount; for example, with 4 seats and 4 free, the
			// count stays 4.
			if ((occupied = tableInfo.freePlaces.intValue() + 1) > tableInfo.seatCount
					.intValue())
				occupied = tableInfo.seatCount.intValue();
			tableInfo.freePlaces = new Integer(occupied);
			for (int i = 0; i < tableInfo.places.length; i++) {
				ResultResponse place;
				if ((place = tableInfo.places[i]).resultCode.intValue() == placeNumber) {
					// A null header is how this code records an empty seat.
					place.header = null;
					break;
				}
			}
			refreshTable(tableInfo);
		} else
			AppShell.getLog().logError(
					"onPlaceEmpty(): unknown table " + hashCode);
	}

	private void refreshTable(ServiceRef tableInfo) {
		tableList.addOrUpdateTable(tableInfo);
	}

	protected final void onSelect(int id) {
	}

	public final void onChildEvent(int childEvent, Component sender,
			Component source) {
		super.onChildEvent(childEvent, sender, source);
		switch (childEvent) {
		case 12:
				// no tab list exists on this screen, so these references are always null
				if (((Vector) null).size() == 0)
					break;
				int currentTabIndex = ((TabbedPane) null).selectedIndex;
				for (int i = 0; i < ((Vector) null).size(); i++)
					((TableList) ((Vector) null).elementAt(i)).visible = (i == currentTabIndex);
				AppShell.getLog().log("ACTION_TAB_CHANGED: tabIndex = " + currentTabIndex);
				TableList currentTab = (TableList) ((Vector) null).elementAt(currentTabIndex);
				AppShell.getLog().log("==================> Saving tab index: " + currentTabIndex);
				SettingsStore2.setInt(PrefKeys.GAME_PARAMS_KEY, "1.0.0", "tabselectedindex", currentTabIndex, true);
				if (!currentTab.active) {
					setStatus("_loading");
					InviteDialog.sendTablesListRequest(new Integer(5), TableManager.getTableListFilter(), new Boolean(true), new Integer(TableManager.tableListFilterVersion));
				} else
					currentTab.refreshHint();
				break;
			case 8:
				WindowManager.destroyWindow(this.getId(), true);
				break;
			case 1:
				// Id 1 is the filter button: cached filters are shown directly, and otherwise an
				// id request is sent.
				if (source.getId() == 1) {
					if (TableManager.savedFilters == null) {
						InviteDialog.sendIdRequestAlt(new Integer(5));
					} else {
						AppShell.getLog().log(">>> Tables filter parameters from cash!");
						GameMenuBase.showTableList(TableManager.savedFilters);
					}
					break;
				}
				// Id 2 is the create button; it sends a lobby request carrying the selected game
				// type.
				if (source.getId() != 2)
					break;
				ItemSource filterParams = new ItemSource();
				filterParams.stringVal = TableManager.selectedGameType;
				InviteDialog.sendLobbyRequest(new Integer(5), new ServerEntry[] { new ServerEntry("gametype", filterParams, 3) });
				break;
			case 7:
				FrameManager.startKeyRepeat(8);
				FrameManager.stopKeyRepeat(8);
				break;
			case 9:
			// A checkbox toggle saves its state under "hidetables" plus the box id (id 1 gives
			// "hidetables1") and rebuilds the list with the new filter.
			if (source instanceof CheckBox) {
				boolean hidetables;
				hidetables = ((CheckBox) source).isChecked();
				SettingsStore2.setBoolean(PrefKeys.GAME_FILTER_KEY,
						"1.0.0", "hidetables" + source.getId(),
						hidetables, true);
				refreshTableList();
			}
		}
	}

	/**
	 * Unsubscribes from table events, deactivates the list and drops tables, so the next show
	 * requests a new list. It needs tableList to be set, which the constructor does through
	 * refreshTableList.
	 */
	public final void releaseTables() {
		InviteDialog.unsubscribeTablesEvents();
		tableList.setActive(false);
		tables = null;
	}

	protected final void onClosed() {
		try {
			// Errors are logged and swallowed so that closing the window continues.
			releaseTables();
		} catch (Throwable error) {
			AppShell.getLog().logError(
					"GamesListScreen.onDestroy(): " + error.toString());
			error.printStackTrace();
		}
	}

	public final boolean onKeyPressed(int keyCode) {
		// Key codes 49 to 52 are the number keys 1 to 4, matching the numbers in the button and
		// checkbox labels; other keys go to the superclass.
		switch (keyCode) {
			case 49:
				if (!TableManager.selectedGameType.equals("command"))
					createTableButton.activate();
				break;
			case 50:
				if (!TableManager.selectedGameType.equals("command"))
					tablesFilterButton.activate();
				break;
			case 51:
				hideFullCheckBox.setChecked(!hideFullCheckBox.isChecked());
				break;
			case 52:
				hideEmptyCheckBox.setChecked(!hideEmptyCheckBox.isChecked());
				break;
			default:
				return super.onKeyPressed(keyCode);
		}
		return true;
	}

	/**
	 * Releasing keys 1 and 2 releases the buttons that pressing those keys activated.
	 */
	public final boolean onKeyReleased(int keyCode) {
		switch (keyCode) {
			case 49:
				if (!TableManager.selectedGameType.equals("command"))
					createTableButton.release();
				return true;
			case 50:
				if (!TableManager.selectedGameType.equals("command"))
					tablesFilterButton.release();
				return true;
			default:
				return super.onKeyReleased(keyCode);
		}
	}

	public final void setStatus(String status) {
		if (statusLabel != null)
			synchronized (FrameManager.getRenderLock()) {
				statusLabel.setLabel(status);
			}
	}

	/**
	 * Runs on every visibility change, hiding included. A request is sent only when tables is
	 * null, which means on first show or after releaseTables.
	 */
	protected final void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		try {
			AppShell.getLog().log(
					"====================> TableListScreen.onShow() ");
			if (tables == null) {
				tables = new Vector();
				setStatus("_loading");
				InviteDialog.sendTablesListRequest(new Integer(5), TableManager.getTableListFilter(), new Boolean(true), new Integer(TableManager.tableListFilterVersion));
			}
		} catch (Throwable error) {
			AppShell.getLog().logError(
					"GamesListScreen.onShow(): " + error.toString());
			error.printStackTrace();
		}
	}
}
