/*
 * Maps menu item ids and screen ids to windows for the game's menus, falling back to ScreenFactory
 * for any id not handled here. handleMenuAction runs the action for a chosen item: some ids open a
 * window directly, and the game-list ids first set TableManager's game type. Other ids are turned
 * into a screen id by mapScreenId and opened by id through WindowManager. createScreen builds the
 * menu screens as ExitScreen windows, filling them from buildScreenItems and titling them with
 * getScreenKey; screens 110 and 115 also get the balance bar from createMoneyBar. showTable and
 * showTableList reuse a window already registered under their id and only reload its content.
 */
package unnamed;

import java.util.Vector;

public abstract class GameMenuBase extends ScreenFactory {

	/**
	 * Returns a new window for the screen id, or null for 500, for which nothing is built. Ids not
	 * listed are passed to ScreenFactory.createScreen, and that result is returned at once, so
	 * setId is not applied to it here.
	 */
	public ListWindow createScreen(int screenId) {
		ListWindow screen = null;
		switch (screenId) {
			case 8:
				screen = new TableListScreen();
				break;

			case 21:
				screen = new DebugReportForm();
				break;
				
			case 110:
			case 113:
			case 114:
			case 115:
			case 130:
			case 140:
			case 151:
			// Every menu screen in this group is an ExitScreen whose room slot type stays -11,
			// because the inner switch only changes it for id 0.
			case 4095: {
				int roomType = -11;
				switch (screenId) {
					case 0:
						roomType = -19;
						break;
					default:
						break;
				}

				final ExitScreen exitScreen = new ExitScreen(this);
				ScreenFactory.getRoomSlot(roomType);
				if (screenId == 0) {
					Component title = ScreenFactory.createTitleBar();
					exitScreen.initialSelectionId = 1;
					Panel viewport = buildScreenItems(screenId);
					ScrollContainer scroll = new ScrollContainer(viewport, 0, 0);
					scroll.setFill(true);

					final TableGrid wrapper = new TableGrid(new int[] {-200}, new int[] {-201, -200});
					wrapper.setFill(true);

					wrapper.setItem(title, 0, 0);
					wrapper.setItem(scroll, 0, 1);
					wrapper.navigable = false;

					exitScreen.createLabeledWindow(
						wrapper,
						getScreenKey(screenId),
						screenId,
						roomType, true
					);
				} else if (screenId != 110 && screenId != 115) {
					// Ids 113, 114, 130, 140, 151 and 4095 use the item column directly as the
					// window body.
					exitScreen.createLabeledWindow(
							buildScreenItems(screenId),
							getScreenKey(screenId),
							screenId,
							roomType, true);
					exitScreen.relayoutVertical();
				} else {
					// internet menus carry the money bar above the item list
					final DividedColumn balancePanel = new DividedColumn();
					final Component balanceBar = balancePanel;
					// Passing "jagmoney" makes the bar show the user's total JM and the JM blocked
					// in running games.
					balancePanel.addItem(createMoneyBar("jagmoney"));
					balanceBar.setTransparent(false);
					balanceBar.setZOrder(0);
					exitScreen.labelHidden = true;
					exitScreen.initWindow(buildScreenItems(screenId), screenId, roomType, balanceBar, getScreenKey(screenId));
					exitScreen.relayoutVertical();
				}

				exitScreen.setZOrder(4491451);
				exitScreen.initState();
				exitScreen.setTransparent(false);
				screen = exitScreen;
				break;
			}
				
			case 111:
				screen = new ProfileViewForm(UserSession.getNick());
				break;

			case 116:
				screen = new UserSearchScreen();
				break;

			case 210:
				screen = new ContactListPanel();
				break;
				
			case 211:
				screen = new ChatScreen3(null);
				break;
				
			case 220:
				screen = new ChatScreen();
				break;

			case 320: {
				final DateField2 nickField = new DateField2(SettingsStore2.getLocPlayerName());
				nickField.setFocusable(true);
				// The nick is limited to 8 characters, and the field is padded to 8 times the
				// widest character so a full nick fits; a maximum character width of 7 gives 56
				// pixels.
				nickField.setMaxSize(8);
				nickField.setPaddedWidth(8 * nickField.getTheme().getMaxCharWidth());
				nickField.setAlign(3);
				final ActionHandler nickWindow = new ActionHandler(getScreenKey(320), nickField);
				final MultiLineLabel nickLabel = new MultiLineLabel("_enternick:");
				nickLabel.setAlign(3);
				nickField.title = nickLabel;
				final Panel nickPanel = new DividedColumn();
				nickPanel.addItem(nickLabel);
				nickPanel.addItem(nickField);
				ScreenFactory.getRoomSlot(-11);
				nickWindow.setBounds(0, 10, 0, 10);
				nickWindow.createLabeledWindow(nickPanel, getScreenKey(320), 320, -11, true);
				nickWindow.relayoutVertical();
				screen = nickWindow;
				break;
			}
				
			case 360:
				screen = new StatusOptionsPanel();
				break;

			case 500:
				break;

			case 4094:
				screen = new ItemListProvider();
				break;
				
			default:
				return super.createScreen(screenId);
		}
				
		// setId is applied only when a window was built, so case 500 returns null without an id.
		if (screen != null)
			screen.setId(screenId);
		
		return screen;	
	}
	
	/**
	 * Maps a menu item id to the screen id it opens. Items 1 and 8 both lead to 110, and items 49
	 * and 54 both lead to 131. Unlisted ids use ScreenFactory's mapping, whose -1 result
	 * handleMenuAction treats as "no screen".
	 */
	protected static int mapScreenId(final int type) {
		int screenId;
		switch (type) {
			case 1:
				screenId = 110;
				break;

			case 5:
				screenId = 500;
				break;

			case 8:
				screenId = 110;
				break;
				
			case 10:
				screenId = 130;
				break;

			case 11:
				screenId = 140;
				break;

			case 13:
				screenId = 220;
				break;

			case 23:
				screenId = 320;
				break;

			case 26:
				screenId = 111;
				break;

			case 29:
				screenId = 114;
				break;

			case 31:
				screenId = 116;
				break;
				
			case 32:
				screenId = 8;
				break;

			case 49:
			case 54:
				screenId = 131;
				break;

			case 55:
				screenId = 113;
				break;

			case 66:
				screenId = 151;
				break;
				
			default:
				screenId = ScreenFactory.mapScreenId(type);
				break;
		}
		
		return screenId;
	}
	
	/**
	 * Fills a column with menu items. Each createMenuItem call gets a localisation key, an action
	 * id and a flag. Action ids such as 27, 30 and 53 match cases in handleMenuAction. Screen ids
	 * not listed here use ScreenFactory's list unchanged.
	 */
	protected Panel buildScreenItems(final int screenId) {
		Panel items = ScreenFactory.createColumn();
		switch (screenId) {
		case 0:
			items.addItem(createMenuItem("_game", 1, true));
			items.addItem(createMenuItem("_communictn", 2, true));
			items.addItem(createMenuItem("_sttngs", 3, true));
			items.addItem(createMenuItem("_hlp", 4, true));
			items.addItem(createMenuItem("_invt", 6, false));
			items.addItem(createMenuItem("_abt0", 7, true));
			break;

		case 110:
			final String updateVersion = SettingsStore2
					.getUpdateVersion();
			// The update item goes first, and only when Utils.compareVersions(app version, stored
			// update version) is positive. Its id 62 makes handleMenuAction open the stored update
			// URL.
			if (Utils.compareVersions(AppShell.getVersion(),
					updateVersion) > 0) {
				items.addItem(createMenuItem("_updatemidlet",
						62, true));
			}

			items.addItem(createMenuItem("_fstgm", 27, true));
			items.addItem(createMenuItem("_choosegt",
					55, true));
			items.addItem(createMenuItem("_trnmnts",
					29, false));
			items.addItem(createMenuItem("_communictn",
					2, true));
			items.addItem(createMenuItem("_cshdsk", 30,
					true));
			items.addItem(createMenuItem("_prfl", 26, true));
			items.addItem(createMenuItem("_srchplr",
					31, true));
			items.addItem(createMenuItem("_invt", 6, false));
			items.addItem(createMenuItem("_checkcon", 53,
					true));
			items.addItem(createMenuItem("_senddebug",
					65, true));
			break;
				
		case 113:
			items.addItem(createMenuItem("_chipsgm", 33, true));
			items.addItem(createMenuItem("_jmgms", 32, true));
			items.addItem(createMenuItem("_teamgames",
					66, true));
			items.addItem(createMenuItem("_mygames",
					36, true));
			items.addItem(createMenuItem("_cshdsk", 30,
					true));
			break;
				
		case 114:
			items.addItem(createMenuItem("_sitandgo",
					37, true));
			items.addItem(createMenuItem("_mytrnmnts",
					40, true));
			items.addItem(createMenuItem("_cshdsk", 30,
					true));
			break;
				
		case 151:
			items.addItem(createMenuItem("_mygames", 69, true));
			items.addItem(createMenuItem("_runningames", 71, true));
			break;

		case 300:
			// Screen 300 keeps the parent's items and appends the chat settings item; id 68 makes
			// handleMenuAction open screen 360.
			items = super.buildScreenItems(screenId);
			items.addItem(createMenuItem("_chatstgs", 68, true));
			break;
				
		case 4095:
			items.addItem(createMenuItem("_leavegame", 50, true));
			items.addItem(createMenuItem("_gameslist",
					52, true));			
			items.addItem(createMenuItem("_choosegt",
					55, true));
			items.addItem(createMenuItem("_cshdsk", 30,
					true));
			items.addItem(createMenuItem("_communictn",
					12, true));
			items.addItem(createMenuItem("_sttngs", 3, true));
			items.addItem(createMenuItem("_checkcon", 53,
					true));
			items.addItem(createMenuItem("_mygames",
					36, true));
			items.addItem(createMenuItem("_senddebug",
					65, true));
			break;

		default:
			return super.buildScreenItems(screenId);
		}

		return items;
	}

	/**
	 * Returns the localisation key used as the window title for a screen id, falling back to
	 * ScreenFactory for ids not listed here.
	 */
	public static String getScreenKey(final int screenId) {
		String key;
		switch (screenId) {
			case 102:
				key = "_tablesfilter";
				break;

			case 106:
				key = "_mygames";
				break;

			case 110:
				key = "_inetgame";
				break;

			case 113:
				key = "_choosegt";
				break;

			case 130:
				key = "_snglgame";
				break;

			case 140:
				key = "_hs";
				break;

			case 320:
				key = "_enternickw";
				break;
				
			case 4095:
				key = "_localmenu";
				break;
				
			default:
				key = ScreenFactory.getScreenKey(screenId);
				break;
		}
		
		return key;
	}

	/**
	 * Builds the bar with the user's nick and the total and blocked amounts of the given currency.
	 */
	public static Component createMoneyBar(String currency) {		
		final SystemFont f = ResourceLoader.getFont(2);
		final ToolbarMenu username = new ToolbarMenu(2);
		username.setFill(false);
		username.setAlign(1);
		final LabelItem textName = new LabelItem(UserSession.getNick());
		textName.setTheme(f);
		textName.foreground = 16776960;
		username.addItem(textName);
		final VipLabel vsign = new VipLabel();
		vsign.setTheme(f);
		username.addItem(vsign);

		LabelItem current;		
		// The currency string chooses the balance label. "jagmoney" and "chips" use an
		// ObservingLabel built with a prefix, the current value from UserSession and a key name.
		// "command" shows a plain team-games label, and any other string shows " ??? ".
		if (currency.equals("jagmoney")) {
			current = new ObservingLabel(" JM: ",
					"" + UserSession.getTotalJm(),
					"totaljm"
			);
		} else if (currency.equals("chips")) {
			current = new ObservingLabel(" Ch: ",
					"" + UserSession.getTotalChips(),
					"totalchips");
		} else if (currency.equals("command")) {			
			current = new LabelItem(" _teamgames");
		} else {
			current = new LabelItem(" ??? ");
		}
		
		current.setTheme(f); current.foreground = 16777215;
		username.addItem(current);
		current.setTheme(f); current.foreground = 16777215;
		
		LabelItem blocked;
		// amount blocked in running games
		if (currency.equals("jagmoney")) {	
			blocked = new ObservingLabel(" _ingame: ",
							"" + UserSession.getBlockedJm(),
							"blockedjm"
			);
		} else if (currency.equals("chips")) {
			blocked = new ObservingLabel(" _ingame: ",
					"" + UserSession.getBlockedChips(),
					"blockedchips"
			);
		} else {
			// For currencies other than "jagmoney" and "chips" the blocked label has empty text
			// but is still added, so the bar always holds four items: nick, VIP sign, balance and
			// blocked amount.
			blocked = new LabelItem("");
		}

		blocked.setTheme(f); blocked.foreground = 16777215;
		username.addItem(blocked);

		username.validate();
		return username;
	}
	
	/**
	 * Runs the action for a menu item id. Cases that return true are fully handled here. Case
	 * 77777 and unlisted ids fall through to mapScreenId: a screen id found there is created and
	 * shown by id, and -1 hands the item to ScreenFactory.handleMenuAction.
	 */
	protected final boolean handleMenuAction(final int menuItemId) {
		switch (menuItemId) {
			case 1:
				WindowManager.showWindowSafely(110);
				return true;

			case 2:
				WindowManager.showWindowSafely(210);
				return true;

			case 19:
				openDialog(1);
				return true;

			case 20:
				openDialog(2);
				return true;

			case 27:
				InviteDialog.requestQuickGame(new Integer(5));
				return true;

			case 32:
			case 33:
			case 52:
			case 69:
			case 70:
			// The game-list items store the game type before the table list is shown, and the team
			// items 69–71 also store their own id as the team list type. Item 52 sets nothing, so
			// the table list keeps the previously chosen type.
			case 71: {
				switch (menuItemId) {
					case 32:
						TableManager.selectedGameType = "jagmoney";
						break;
					case 33:
						TableManager.selectedGameType = "chips";
						break;
					case 69:
					case 70:
					case 71:
						TableManager.selectedGameType = "command";
						TableManager.teamGameListType = menuItemId;
						break;
					default:
						break;
				}

				// The table list window is reused when already registered under id 8, and created
				// through WindowManager otherwise.
				TableListScreen tableList = (TableListScreen) WindowManager.getWindow(8);
				if (tableList == null) {
					tableList = (TableListScreen) WindowManager.createWindow(8);
				}

				WindowManager.showWindow(tableList, true, WindowManager.normalAnchor, true);
				return true;
			}

			case 36: {
				// The my-games window is reused under id 106; a new one is registered with its own
				// event handler before being shown.
				MyGamesListScreen myGamesScreen = (MyGamesListScreen) WindowManager.getWindow(106);
				if (myGamesScreen == null) {
					final MyGamesListScreen newScreen = new MyGamesListScreen();
					myGamesScreen = newScreen;
					WindowManager.addWindow(newScreen, newScreen.getEventHandler());
				}
				
				WindowManager.showWindow(myGamesScreen, true, WindowManager.normalAnchor, true);
				return true;
			}

			case 49: {
				final SaveLoadMenu loadScreen = new SaveLoadMenu("_singleloadtitle", 2);
				WindowManager.addWindow(loadScreen, loadScreen.getEventHandler());
				WindowManager.showWindow(loadScreen, true, WindowManager.normalAnchor, true);
				return true;
			}

			case 51:
				return true;
				
			case 53: {
				final PingScreen pingServer = new PingScreen();
				WindowManager.addWindow(pingServer, pingServer.getEventHandler());
				WindowManager.showWindow(pingServer, true, WindowManager.normalAnchor, true);
				return true;
			}

			case 54: {
				final SaveLoadMenu saveScreen = new SaveLoadMenu("_singlesavetitle", 1);
				WindowManager.addWindow(saveScreen, saveScreen.getEventHandler());
				WindowManager.showWindow(saveScreen, true, WindowManager.normalAnchor, true);
				return true;
			}

			case 57:
			case 58:
			case 59:
			case 60:
				ScreenFactory.openScreen(menuItemId);
				return true;

			case 62: {
				final String updateURL = SettingsStore2.getUpdateURL();
				// The URL is opened only when it is non-null and non-empty. True is returned
				// either way, so the item never reaches mapScreenId.
				if (updateURL != null && updateURL.length() != 0) {
					AppShell.showPlatformRequest(updateURL, true);
				}
				
				return true;
			}

			case 65:
				WindowManager.showWindow(WindowManager.createWindow(21), true, WindowManager.normalAnchor, true);
				return true;

			case 68:
				WindowManager.showWindow(WindowManager.createWindow(360), true, WindowManager.normalAnchor, true);
				return true;
				
			case 77777:
				// Building or showing the contact picker may throw; any Throwable is logged
				// instead of propagating, and the case then continues to the mapScreenId lookup.
				try {
					final ContactPickerScreen cp = new ContactPickerScreen();
					AppShell.getLog().debug("Show invite friends screen...");
					WindowManager.addWindow(cp, cp.getEventHandler());
					WindowManager.showWindow(cp, true, WindowManager.normalAnchor, true);
				} catch (final Throwable ex) {
					AppShell.getLog().error("Can't initialize PIM component!\n" + ex.toString());				
				}
				break;

			default:
				break;
		}

		final int screenId = mapScreenId(menuItemId);

		if (screenId == -1) {
			return super.handleMenuAction(menuItemId);
		}

		WindowManager.createWindow(screenId);
		WindowManager.showWindowById(screenId, true, WindowManager.normalAnchor, true);
		return true;
	}
	
	/**
	 * Opens a SoundEffectsPanel for the given dialog id; items 19 and 20 pass 1 and 2.
	 */
	private static void openDialog(final int dialogId) {
		final SoundEffectsPanel dialog = new SoundEffectsPanel(dialogId);
		WindowManager.addWindow(dialog, dialog.getEventHandler());
		WindowManager.showWindow(dialog, true, WindowManager.normalAnchor, true);
	}

	public Table createView(final ServiceRef ref, final ApplicationInfo appInfo) {
		return null;
	}

	public Table createView(final Logger context, final ServiceRef ref, final ApplicationInfo appInfo) {
		return null;
	}

	/**
	 * On the first call, creates the game-creation window, registers it under 101 and shows it
	 * with anchor 16. Later calls rebuild the existing window's form in place, passing only
	 * whether mode equals 2.
	 */
	public static void showTable(final ServiceBundle[] bundles, final int screenId, final int mode) {
		final GameCreationScreen previous = (GameCreationScreen) WindowManager.getWindow(101);

		if (previous == null) {
			final GameCreationScreen screen = new GameCreationScreen(bundles, screenId, mode);
			WindowManager.addWindow(screen, screen.getEventHandler());
			WindowManager.showWindowById(101, true, 16, true);
			return;
		}

		previous.buildForm(bundles, screenId, mode == 2);
	}

	/**
	 * The first call creates and shows the table filter under id 102. Later calls reload the
	 * existing filter with the new bundles, passing false to load.
	 */
	public static void showTableList(final ServiceBundle bundles[]) {
		final TableFilter tableList = (TableFilter)WindowManager.getWindow(102);
		
		if (tableList == null) {
			final TableFilter filterList = new TableFilter(getScreenKey(102), bundles);
			WindowManager.addWindow(filterList, filterList.getEventHandler());
			WindowManager.showWindowById(102, true, 16, true);
			return;
		}

		tableList.load(bundles, false);
	}

	protected final SoftkeyScreen newPanel() {
		return new MenuScreen();
	}

	public static DividedColumn createLayout() {
		final DividedColumn panel = ScreenFactory.createColumn();
		// The row spacing is two thirds of twice the display width; for example, a width of 240
		// gives (480) / 3 = 160.
		panel.setRowSpacing((FrameManager.getDisplayWidth() << 1) / 3);
		return panel;
	}

	/**
	 * Returns -1 for a null item, otherwise Vector.indexOf, which compares with equals and also
	 * gives -1 when the item is absent.
	 */
	public static int indexOfItem(final Vector list, final ServiceRef item) {
		return item == null ? -1 : list.indexOf(item);
	}

	/**
	 * Maps a menu item type to an index. The types in the first group map to -1, pairs such as
	 * 29/66 and 52/55 share an index, and unlisted types use ScreenFactory's mapping.
	 */
	public final int mapTypeIndex(final int itemType) {
		int index = -1;
		switch (itemType) {
			case 8:
			case 9:
			case 10:
			case 11:
			case 37:
			case 38:
			case 39:
			case 40:
			case 48:
			case 49:
			case 54:
			case 61:
			case 62:
			case 1000:
				break;

			case 27:
				index = 24;
				break;

			case 29:
			case 66:
				index = 8;
				break;
				
			case 32:
				index = 2;
				break;

			case 33:
				index = 0;
				break;
							
			case 36:
				index = 9;
				break;
				
			case 50:
				index = 22;
				break;
				
			case 51:
				index = 21;
				break;

			case 52:
			case 55:
				index = 25;
				break;
				
			case 53:
				index = 17;
				break;
				
			case 68:
				index = 26;
				break;

			default:
				index = super.mapTypeIndex(itemType);
				break;
		}
		return index;
	}

	/**
	 * Returns the same string for every service and ignores the argument.
	 */
	public String getLabel(final ServiceRef service) {
		String title = ".\n";
		return title;
	}

	public static void showMessage(final StatusResponse status) {
		showMessage(status, null, null);
	}

	/**
	 * A null title defaults to "_err" and a null text to the status message. Status codes 30 and
	 * 41 get a dialog with one "_cshdsk" button bound to command 1; every other code gets a dialog
	 * without buttons. Each dialog is created while holding the render lock, which onPong in
	 * PingScreen also takes when adding rows.
	 */
	public static void showMessage(final StatusResponse status, String title, String text) {
		if (title == null)
			title = "_err";
		if (text == null)
			text = status.message;
		
		switch (status.code) {
				
			case 30:
			case 41:
				final String[] labels = { "_cshdsk" };
				final int[] commands = { 1 };
				final ScreenActionListener args = new ScreenActionListener(null);

				synchronized (FrameManager.getRenderLock()) {
    				WindowManager.createOptionDialogShort(title, text, labels, commands, args, -1, -1, -14);
				}
				
				return;

			default:
				synchronized (FrameManager.getRenderLock()) {
					WindowManager.createOptionDialogShort(title, text, null, null, null, -1, -1, -14);
				}
				
				return;
		}
	}
}
