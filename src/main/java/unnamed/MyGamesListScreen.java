/*
 * Shows the user's games as a table. Each time the screen becomes visible it rebuilds one row per
 * open table from TableManager and, when the network connection is open, sends a request and shows
 * a loading label. populate then appends rows for listed games that are not already open tables,
 * and clears that label. items4 is kept parallel to the rows, so a cell's id is both its row and
 * its index in items4. Pressing a row switches to that table, or for a listed game sends a request
 * with the item's key.
 */
package unnamed;

import java.util.Vector;

public final class MyGamesListScreen extends ListWindow {

	private LabelItem statusLabel;
	private ScrollableTable listLayout = null;
	private Vector items4;
	private Component rootContainer;
	
	public MyGamesListScreen() {
		super(288, null);
		theme = ResourceLoader.getFont(0);
		statusLabel = new LabelItem((byte) 0);
		TableGrid layout = new TableGrid(new int[] {-200}, new int[] {-200, -201});
		// Row 1 holds the status label; row 0 receives the list table each time the screen is
		// shown.
		layout.setItem(statusLabel, 0, 1);
		rootContainer = layout;
		ScreenFactory.getRoomSlot(-11);
		createLabeledWindow(rootContainer, "_mygames", 106, -11, true);
	}

	/**
	 * Returns one row spec per open table, each -201; a length of 0 gives an empty array and so a
	 * table with no rows.
	 */
	private static int[] filledArray(int len) {
		int[] arr = new int[len];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = -201;
		}
		return arr;
	}

	/**
	 * Event 8 closes this window, 7 starts then stops key repeat for 8, and 10 handles a pressed
	 * row; other codes get only the superclass handling.
	 */
	public final void onChildEvent(int what, Component parent, Component child) {
		super.onChildEvent(what, parent, child);
		
		Logger logger = AppShell.getLog();
		logger.writeLine(("MyGamesListScreen.onAction(").concat(
				String.valueOf(what)).concat(")"));
		
		switch (what) {
		case 8:
			WindowManager.destroyWindow(getId(), true);
			break;
		case 7:
			FrameManager.startKeyRepeat(8);
			FrameManager.stopKeyRepeat(8);
			break;
		case 10:
			// The pressed cell's id is its row index, which is also the item's index in items4
			// because rows and items are appended together.
			int pressedIndex = child.getId();
			
			Logger logger2 = AppShell.getLog();
			logger2.writeLine("pressedIndex = "
					.concat(String.valueOf(pressedIndex)));
			
			GameListItem item = (GameListItem) items4
					.elementAt(pressedIndex);
			
			Logger logger3 = AppShell.getLog();
			logger3.writeLine("Selected item: ".concat(String.valueOf(item)));
			
			Logger logger4 = AppShell.getLog();
			logger4.writeLine("All items:");
			
			// Logs every item in order, for diagnostics only.
			int i = 0;
			do {
				if (i >= items4.size()) {
					break;
				}
				
				Logger logger5 = AppShell.getLog();
				logger5.writeLine(("[").concat(
						String.valueOf(i)).concat("]:"));
				
				Logger logger6 = AppShell.getLog();
				logger6.writeLine(items4.elementAt(i).toString());
				
				i++;
			} while (true);
			if (item.table) {
				Table selectedTable;
				// Table rows look the table up by the same row index; if none is found the event
				// ends and the window stays open.
				if ((selectedTable = TableManager.getTableAt(child
						.getId())) == null) {
					return;
				}
				
				WindowManager.destroyWindow(getId(), false);
				Logger logger7 = AppShell.getLog();
				logger7.writeLine("switch to table ".concat(String
						.valueOf(selectedTable)));
				
				// setCurrentTable takes the table's position in the TableManager list, not the row
				// id.
				TableManager.setCurrentTable(TableManager.getTables()
						.indexOf(selectedTable));
				WindowManager.showWindowById(TableManager
						.getCurrentWindowId(), true, 16, false);
				// The game type is only filled in when still null, so an earlier choice is kept.
				if (TableManager.selectedGameType == null) {
					TableManager.selectedGameType = selectedTable
							.getCurrencyCode();
				}
			} else {
				// Rows added by populate carry the game's expiry value as their key.
				InviteDialog.sendLongRequest(item.key);
			}
			break;
		default:
			return;
		}
	}

	/**
	 * Must run after the screen has been shown, since listLayout and items4 are created there. An
	 * app counts as already open when its size equals an open table's tableId, e.g. tableId 42 and
	 * size 42 skip that app; apps with null size and tables without tableInfo never match.
	 */
	public final void populate(ApplicationInfo[] currentApps) {
		// keep only games that are not already open as tables
		Vector newApps = new Vector();
		for (int i = 0; i < currentApps.length; i++) {
			boolean exists = false;
			for (int j = 0; j < TableManager.getTables().size(); j++) {
				if (currentApps[i].size != null
						&& ((Table) TableManager.getTables().elementAt(j)).tableInfo != null
						&& ((Table) TableManager.getTables().elementAt(j)).tableInfo.tableId
								.intValue() == currentApps[i].size.longValue()) {
					exists = true;
					break;
				}
			}
			if (exists) {
				Logger logger = AppShell.getLog();
				logger.writeLine("Skipping existing table with index "
						.concat(String.valueOf(i)));
			} else {
				newApps.addElement(currentApps[i]);
			}
		}
		ApplicationInfo[] apps = new ApplicationInfo[newApps.size()];
		for (int i = 0; i < apps.length; i++) {
			apps[i] = (ApplicationInfo) newApps.elementAt(i);
		}
		for (int i = 0; i < apps.length; i++) {
			GameListItem item;
			(item = new GameListItem()).table = false;
			item.key = apps[i].expiry;
			items4.addElement(item);
			// row is read before addRow, so it is the new row's index and matches the item just
			// added to items4.
			int row = listLayout.getLastRow();
			listLayout.addRow();
			String players = describePlayers(apps[i]);
			MultiLineLabel playersLabel = new MultiLineLabel(players);
			playersLabel.setId(row);
			// The label takes the width of whatever cell sits at column 0 of the new row before it
			// is replaced.
			playersLabel.setWidth(listLayout.getItemAt(0, row).getWidth());
			playersLabel.setValid(false); playersLabel.validate();
			playersLabel.setTheme(theme);
			listLayout.setItem(playersLabel, 0, row);
			playersLabel.setAlign(2);
			// Jagmoney and chips games show the stake, rating games the minimum rating, and every
			// other type a dash; a null Integer result prints as the text null.
			String stakeText = "-";
			String gameType = Formatter.getTableName(apps[i].header);
			if (gameType.equals("jagmoney") || gameType.equals("chips")) {
				stakeText = String.valueOf(Formatter.getStake(apps[i].header));
			} else if (gameType.equals("rating")) {
				stakeText = String.valueOf(Formatter.getMinRating(apps[i].header));
			}
			LabelItem stakeLabel = new LabelItem(stakeText);
			stakeLabel.setAlign(2);
			stakeLabel.setId(row);
			stakeLabel.setTheme(theme);
			listLayout.setItem(stakeLabel, 1, row);
			LabelItem timeLabel = new LabelItem(Formatter.getTimeText(apps[i].header));
			timeLabel.setAlign(2);
			timeLabel.setId(row);
			timeLabel.setTheme(theme);
			listLayout.setItem(timeLabel, 2, row);
			// Column 3 shows only the entry count, whereas table rows show taken over total
			// places.
			LabelItem countLabel = new LabelItem(String.valueOf(apps[i].entries.length));
			countLabel.setAlign(2);
			countLabel.setId(row);
			countLabel.setTheme(theme);
			Logger logger = AppShell.getLog();
			logger.writeLine("======> setId(".concat(String.valueOf(row)).concat(")"));
			listLayout.setItem(countLabel, 3, row);
		}
		UrlLauncher.paintAll(listLayout);
		// Clears the loading text set when the screen was shown.
		statusLabel.setLabel("");
	}

	/**
	 * Joins up to three entry names with commas, breaking the line after every second name and
	 * adding "..." when more exist. With names A and B the result is "A, B\n"; with A, B, C, D it
	 * is "A, B, \nC..."; with no entries it is empty.
	 */
	private static String describePlayers(ApplicationInfo currentApp) {
		StringBuffer playersInfo = new StringBuffer();
		int allPlayers;
		int playersShown = allPlayers = currentApp.entries.length;
		if (allPlayers > 3) {
			playersShown = 3;
		}
		int i = 0;
		do {
			if (i >= playersShown) {
				break;
			}
			playersInfo.append(currentApp.entries[i].descriptor.name);
			if (i < playersShown - 1) {
				playersInfo.append(", ");
			}
			if ((i + 1) % 2 == 0) {
				playersInfo.append("\n");
			}
			i++;
		} while (true);
		if (playersShown < allPlayers) {
			playersInfo.append("...");
		}
		Logger logger = AppShell.getLog();
		logger.writeLine(("players: ").concat(playersInfo
				.toString()));
		return playersInfo.toString();
	}

	/**
	 * Does nothing; row presses are handled through onChildEvent.
	 */
	protected final void onSelect(int index) {
	}

	protected final void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (!visible) {
			return;
		}
		try {
			// A new Vector restarts item indexes at 0 in step with the rows built below.
			this.items4 = new Vector();
			ScrollableTable newListLayout = new ScrollableTable(
					new int[] { -50, -200, -200, -201 },
					filledArray(TableManager.getTables().size()));
			newListLayout.disableHorizontalNavigation();
			
			newListLayout.enableDrawBackground();
			newListLayout.setRowHeightIndex(AppConfig
					.getRowHeight());
			newListLayout.enableDrawBorder();
			newListLayout.setHighlightColor(1063256);
			
			LabelItem l1 = new LabelItem("_owner");
			l1.setTheme(this.theme);
			newListLayout.setHeaderItem(l1, 0);
			
			LabelItem l2 = new LabelItem("_btrt");
			l2.setTheme(this.theme);
			newListLayout.setHeaderItem(l2, 1);
			
			LabelItem l3 = new LabelItem("_time");
			l3.setTheme(this.theme);
			newListLayout.setHeaderItem(l3, 2);
			
			LabelItem l4 = new LabelItem("_players");
			l4.setTheme(this.theme);
			newListLayout.setHeaderItem(l4, 3);
			
			newListLayout.setEventHandler(this);
			int i = 0;
			while (i < newListLayout.getLastRow()) {
				GameListItem item;
				(item = new GameListItem()).table = true;
				items4.addElement(item);
				int j = 0;
				while (j < newListLayout.getColumnCount()) {
					Table table = TableManager.getTableAt(i);
					ServiceRef info = table.tableInfo;
					String text = "";
					Component label;
					switch (j) {
					default:
						break;
					case 0:
						// A table without tableInfo shows _single as owner and dashes in columns 1
						// and 2.
						text = (info == null) ? "_single" : info.owner;
						break;
					case 1:
						if (info == null) {
							text = "-";
						} else {
							ApplicationHeader vf = info.header;
							String gameType = Formatter
									.getTableName(vf);
							// Rating tables show the minimum rating, jagmoney and chips the stake,
							// and ordinary a dash; a null value shows ERROR, and any other type
							// leaves the cell empty.
							if (gameType
									.equals(("rating"))) {
								Integer rating = Formatter
										.getMinRating(vf);
								text = ((rating != null) ? String
										.valueOf(rating
												.intValue())
										: "ERROR");
							} else if (gameType
									.equals(("jagmoney"))
									|| gameType
											.equals(("chips"))) {
								Integer stake = Formatter
										.getStake(vf);
								text = ((stake != null) ? String
										.valueOf(stake
												.intValue())
										: "ERROR");
							} else if (gameType
									.equals(("ordinary"))) {
								text = "-";
							}
						}
						break;
					case 2:
						if (info == null) {
							text = "-";
						} else {
							text = Formatter.getTimeText(info.header);
						}
						break;
					case 3: {
						// Shows taken over total places, e.g. 4 places with 1 free gives 3/4.
						int free = table.countFreePlaces();
						int total = table.places.size();
						text = (total - free) + "/" + total;
					}
					}
					label = new LabelItem(text);
					label.setAlign(2);
					// The row index as id lets onChildEvent find the matching item and table.
					label.setId(i);
					label.setTheme(this.theme);
					newListLayout.setItem(label, j, i);
					j++;
				}
				i++;
			}

			UrlLauncher.paintAll(newListLayout);
			newListLayout.setFill(true);
			newListLayout.invalidateLayout();
			newListLayout.setCellsFocused(true);
			listLayout = newListLayout;
			((TableGrid) rootContainer).setItem(listLayout, 0, 0);
			// Vector.indexOf gives -1 when the current table is not in the list.
			initialSelectionId = TableManager.getTables().indexOf(
					TableManager.getCurrentTable());
			if (NetworkManager.isConnectionOpen()) {
				statusLabel.setLabel("_loading");
				InviteDialog.sendFiveRequest();
			}
		} catch (Throwable e) {
			Logger logger = AppShell.getLog();
			logger.writeError(("MyGamesListScreen.onShow(): ").concat(e
					.toString()));
			e.printStackTrace();
		}

	}
	

}
