/*
 * Builds UI screens and their parts from integer ids. createScreen picks a window class for each
 * id, and for the menu ids 0, 115, 200, 300 and 400 it builds a ScreenListener whose rows come
 * from buildScreenItems and createMenuItem. handleMenuAction receives the id passed to
 * ScreenListener.onSelect, and its cases use the same numbers as the menu item types that
 * createMenuItem sets as row ids. For each id it runs an action, opens a formatted URL through
 * AppShell, or maps the type to a screen with mapScreenId and shows that window. getRoomSlot looks
 * up a softkey panel by a negative id in FrameManager and only builds and registers one when the
 * lookup returns null. The static helpers give labels, buttons, columns, the title bar and the
 * money bar a common style.
 */
package unnamed;

public class ScreenFactory {
	/**
	 * Factory method to create a screen.
	 * 
	 * @param id
	 *            screen id
	 * @return A created screen otherwise null(if id is not valid)
	 */
	public ListWindow createScreen(int id) {
		ListWindow scr = null;
		// Ids without a case leave scr null, so the caller gets null and setId is skipped.
		switch (id) {
		case 0:
		case 200:
		case 300:
		case 400:
		case 115: {
			// Every menu screen uses softkey panel -11 except the main menu (id 0), which uses
			// -19.
			int slotId = -11;
			if (id == 0) {// main screen
				slotId = -19;
			}
			ScreenListener l = new ScreenListener(this);
			// The result is discarded; the call only makes sure the panel exists in FrameManager
			// before the window refers to it by slotId.
			getRoomSlot(slotId);
			if (id == 0) {

				// The main menu stacks the title bar above a scrolling list in one grid, with the
				// title in row 0 and the list in row 1.
				Component ti = createTitleBar();
				ScrollContainer list = new ScrollContainer(buildScreenItems(
						id), 0, 0);
				list.setFill(true);
				TableGrid lw = new TableGrid(new int[] { -200 },
						new int[] { -201, -200 });
				lw.setFill(true);
				lw.setItem(ti, 0, 0);
				lw.setItem(list, 0, 1);
				lw.navigable = false;
				l.initialSelectionId = 1;
				l.createLabeledWindow(lw, getScreenKey(id), id, slotId,
						true);
			} else {
				// The other menu screens use the column directly as content and lay it out
				// vertically.
				l.createLabeledWindow(buildScreenItems(id), getScreenKey(id),
						id, slotId, true);
				l.relayoutVertical();
			}

			// Same opaque background styling that UserListPanel.setScreen applies.
			l.setZOrder(0x4488BB);
			l.initState();
			l.setTransparent(false);
			scr = l;
			break;
		}
		case 2:
			// The flag passed is true only when the platform reports no pointer events.
			scr = new AutoRepeatPanel(!AppShell.hasPointerEvents());
			break;
		case 10:
			scr = new AgreementScreen();
			break;
		case 14:
			scr = new NickChangeScreen();
			break;
		case 13:
			scr = new MoreGamesScreen("_xtr",false);
			break;		
		case 12:
			scr = new NewPlaylistScreen();			
			break;
		case 18:
			scr = new RecoverPasswordScreen();
			break;
		case 350:
			scr = new LightSettingsScreen();
			break;
		case 310:
			scr = new LanguageScreen();
			break;
		case 23:
			scr = new TransferScreen();
			break;
		case 11:
			scr = new LoginScreen();
			break;
		case 330:
			scr = new ServerSettingsScreen();
			break;			
		case 22: {
			scr = new RegistrationConfirmScreen();
			break;
		}					
		case 351:
			scr = new WindowOptionsPanel();
			break;
		}
		
		// ScreenListener destroys a window through getId, so the id must be set on every screen
		// built here.
		if (scr != null)
		{
			scr.setId(id);
		}
		return scr;
	}

	/**
	 * Returns null for a null string instead of building a Button.
	 */
	public final static Button createStyledText(String str,
			int boxId, int alignment) {
		Button ce = null;
		if (str != null) {
			ce = new Button( boxId, alignment, str);

		}
		return ce;
	}

	/**
	 * Plain label with white text.
	 */
	public final static LabelItem createLabel(String label) {
		LabelItem t = new LabelItem(label);
		t.foreground = 0xFFFFFF;
		return t;
	}

	/**
	 * updateSize runs after the row spacing changes, so the computed size uses the new spacing.
	 */
	public final static ComboBox createButtonBar(String[] keys) {
		ComboBox lb = new ComboBox(keys);
		lb.setBounds(5, 5, 5, 5);
		lb.items.setRowSpacing(AppConfig.getRowHeight());
		lb.updateSize();
		return lb;
	}

	/**
	 * Builds a row with a wrapping text label and a right-aligned button, wraps it in a Button2
	 * that fills the width and appends it to list. It returns the inner Button, not the Button2
	 * that was added.
	 */
	public static Button addInfoRow(ItemList list, String text,
			String buttonText) {
		Component label;
		Button b;

			label = new MultiLineLabel(text);
			((MultiLineLabel) label).setFillWidth(true);
			label.setFillHeight(false);
			b = new Button(buttonText);
			b.setAlign(3);
			b.fitContent();
		
		DividedColumn panel = new DividedColumn();
		panel.addItem(label);
		panel.addItem(b);
		Button2 button = new Button2(panel);
		button.setBounds(1, 1, 1, 2);
		button.setFillHeight(false);
		button.setFillWidth(true);
		list.addItem(button);
		return b;
	}

	/**
	 * Each Button2 is built with its label's index in the array, in array order.
	 */
	public static DividedColumn createButtonRow(String[] labels) {
		DividedColumn p = createColumn();
		for (int i = 0; i < labels.length; i++) {
			Button2 b = new Button2(labels[i], i);
			
			b.setBounds(10, 1, 1, 1);
			p.addItem(b);
		}
		return p;
	}

	/**
	 * Sized to its content and never takes focus.
	 */
	public static ItemWrapper createBoxSlot(TiledImage ec, int boxId) {
		ItemWrapper box = new ItemWrapper(ec, boxId);
		
		box.fitContent();
		box.setFocusable(false);
		return box;
	}

	/**
	 * Returns the softkey panel registered under id, building it on first use. Each panel gets a
	 * left and a right box, built from image 8 with the numbers chosen below.
	 */
	public static SoftkeyScreen getRoomSlot(int id) {
		SoftkeyScreen room = (SoftkeyScreen) FrameManager.getComponent(id);
		if (room == null) {
			int id1 = -1;
			int id2 = -1;
			// -1 on a side means that side gets no box. For example, -19 gives boxes 2 and 4, -15
			// gives only a left box 1, and an id with no case here gets a panel with no softkeys.
			switch (id) {
			case -21:
				id1 = 7;
				id2 = 1;
				break;
			case -20:
				id1 = 3;
				id2 = 8;
				break;
			case -19:
				id1 = 2;
				id2 = 4;
				break;
			case -18:
				id1 = 6;
				id2 = 1;
				break;
			case -16:
				id1 = 0;
				id2 = 1;
				break;
			case -15:
				id1 = 1;
				break;
			case -14:
				id2 = 1;
				break;
			case -13:
				id1 = 3;
				id2 = 1;
				break;
			case -12:
				id1 = 2;
				break;
			case -11:
				id1 = 2;
				id2 = 1;
				break;
			case -10:
				id1 = 2;
				id2 = 13;
				break;
			}
			// The panel comes from the window factory's newPanel.
			room = WindowManager.getWindowFactory().newPanel();
			ItemWrapper leftBox = null;
			ItemWrapper rightBox = null;
			if (id1 != -1) {
				leftBox = createBoxSlot(ResourceLoader.getImage(8),
						id1);
			}

			if (id2 != -1) {
				rightBox = createBoxSlot(ResourceLoader.getImage(8),
						id2);
			}
			// A side left at -1 passes null here.
			room.setLeftSoftkey(leftBox);
			room.setRightSoftkey(rightBox);
			// The panel starts hidden and is registered under id, so later calls find it and skip
			// this block.
			room.setVisible(false);
			room.setId(id);
			FrameManager.addFrame(room, id, 0);
		}
		return room;
	}

	/**
	 * Hook that getRoomSlot reaches through WindowManager.getWindowFactory.
	 */
	protected SoftkeyScreen newPanel() {
		return new SoftkeyScreen();
	}

	/**
	 * Builds one menu row as a single-row grid with an optional icon column and a label column.
	 * The row id is the item type, and rows built with visible false can't take focus and get an
	 * opaque grey background.
	 */
	public final Component createMenuItem(String label,
			int type, boolean visible) {

		TableGrid bar = new TableGrid(new int[] {  }, new int[] { 
				-201 }, false, true);
		bar.setCellSpacing(AppConfig.getColumnWidth());
		bar.setFocusable(visible);
		bar.setBounds(AppConfig.getCellWidth(), 1, 1, 1);
	
		bar.navigable = false;		
		bar.setId(type);
		if(!visible)
		{
			bar.setTransparent(false);
			bar.setZOrder(0x535353);
		}

		TiledImage ec = ResourceLoader.getImage(0);
		if (ec != null) {
			AnimatedSprite img = new AnimatedSprite(ec);

			// mapTypeIndex returns -1 for types with no icon, and then no icon column is added.
			int frame = mapTypeIndex(type);
			if (frame != -1) {
				img.setFrame(frame);
				img.setAlign(6);				
				bar.addColumn(-201);
				bar.setItem(img, 0, 0);
			}
		}
		LabelItem labelItem = new LabelItem(label);
		labelItem.setAlign(6);
		labelItem.foreground = 0xFFFFFF;
				bar.addColumn(-200);
				// colCount - 1 is the last column: column 1 after an icon, or column 0 without
				// one.
				bar.setItem(labelItem, bar.model.colCount - 1, 0);
		bar.validate();
		// Keeps every row at least one configured row height tall.
		if (bar.getHeight() < AppConfig.getRowHeight())
			bar.setHeight(AppConfig.getRowHeight());
		return bar;
	}

	/**
	 * Title bar showing image 2, wrapped so it can take focus and carries id 0.
	 */
	public static Component createTitleBar() {
        SpriteWidget sw = new SpriteWidget(ResourceLoader.getImage(2));
		sw.setHitTestable(true);
		sw.setFillWidth(true);
		WrapperWidget ww = new WrapperWidget(sw);
		ww.setId(0);
		ww.setBounds(2, 2,2, 2);
        ww.setFillWidth(true);
		ww.setFocusable(true);
		ww.setHeight(sw.getHeight()+ww.getBottom());
		
		return ww;
	}

	/**
	 * @param type
	 *            menu item type
	 * @return id of the screen opened by the menu item, or -1
	 */
	protected static int mapScreenId(int type) {
		// Types without a case return -1.
		int screenId = -1;
		switch (type) {
		case 2:
			screenId = 200;
			break;
		case 3:
			screenId = 300;
			break;
		case 4:
			screenId = 400;
			break;
		case 12:
			screenId = 210;
			break;
		case 13:
			screenId = 220;
			break;
		case 18:
			screenId = 310;
			break;
		case 21:
			screenId = 350;
			break;
		case 24:
			screenId = 351;
			break;
		case 25:
			screenId = 330;
			break;
		case 26:
			screenId = 111;
			break;
		case 30:
			screenId = 115;
			break;
		case 43:
			 // Type 43 maps to screen 23 only while UserOperations reports active; otherwise it
			 // stays -1.
			 if (UserOperations.getInstance().active)
				 screenId = 23;	
			break;
		default:
			break;
		}
		return screenId;
	}

	/**
	 * Shared column style with separators and configured row spacing, also used by UserListPanel
	 * and createButtonRow.
	 */
	public static DividedColumn createColumn() {
		DividedColumn col = new DividedColumn();
		col.enableSeparators();
		col.resetSeparatorColor();
		col.setRowSpacing(AppConfig.getRowHeight());
		return col;
	}

	/**
	 * Rows are added in display order, and a screen id without a case gets an empty column. Items
	 * passed false, such as type 6 here, are still listed but can't take focus.
	 */
	protected Panel buildScreenItems(int id) {
		Panel bar = createColumn();
		String resKey;
		switch (id) {
		case 0:
			resKey = "_communictn";
			bar.addItem(createMenuItem(resKey,  2,true));
			resKey = "_sttngs";
			bar.addItem(createMenuItem(resKey, 3, true));
			resKey = "_hlp";
			bar.addItem(createMenuItem(resKey, 4, true));			
			resKey = "_invt";
			bar.addItem(createMenuItem(resKey, 6, false));
			resKey = "_abt0";
			bar.addItem(createMenuItem(resKey, 7, true));
			break;
		case 115:
			resKey = "_buyjm";
			bar.addItem(createMenuItem(resKey, 41, true));
			resKey = "_addchips";
			bar.addItem(createMenuItem(resKey, 63, true));			
			resKey = "_buyvip";
			bar.addItem(createMenuItem(resKey, 42, true));	
			resKey = "_dopayment";
			bar.addItem(createMenuItem(resKey, 43,
					true));
			resKey = "_myoperations";
			bar.addItem(createMenuItem(resKey, 44,
					true));
			resKey = "_aboutjmcaption";
			bar.addItem(createMenuItem(resKey, 46,true));
			break;
		case 200:
			resKey = "_cntctlst";
			bar.addItem(createMenuItem(resKey,  12, true));
			resKey = "_forum";
			bar.addItem(createMenuItem(resKey,  14, false));			
			resKey = "_sms";
			bar.addItem(createMenuItem(resKey, 16, false));				
			break;
		case 300:
			resKey = "_lng";
			bar.addItem(createMenuItem(resKey, 18, true));
			resKey = "_snd";
			bar.addItem(createMenuItem(resKey, 19, true));		
			resKey = "_vbr";
			bar.addItem(createMenuItem(resKey, 20, true));			
			resKey = "_lght";
			bar.addItem(createMenuItem(resKey, 21, true));	
			resKey = "_gui";
			bar.addItem(createMenuItem(resKey, 24, true));
			resKey = "_srvr";
			bar.addItem(createMenuItem(resKey, 25, true));			
			break;
		case 400:
			resKey = "_gamecnvts";
			bar.addItem(createMenuItem(resKey, 59, true));
			resKey = "_inetgame";
			bar.addItem(createMenuItem(resKey, 57, true));			
			resKey = "_cntrl";
			bar.addItem(createMenuItem(resKey, 60, true));	
			break;
		}
		return bar;
	}

	/**
	 * Title resource key for a menu screen id; other ids get an empty string.
	 */
	public static String getScreenKey(int type) {
		String z;
		switch (type) {
		case 0:
			z = "_mainmenu";
			break;
		case 200:
			z = "_communictn";
			break;
		case 400:
			z = "_hlp";
			break;
		case 115:
			z = "_cshdsk";
			break;
		case 300:
			z = "_sttngs";
			break;
		default:
			z = "";
			break;
		}
		return z;
	}

	/**
	 * The window is registered with its event handler before it is shown.
	 */
	public static void openScreen(int id) {
		HelpScreen screen = new HelpScreen(id);
	    WindowManager.addWindow(screen, screen.getEventHandler());
	    WindowManager.showWindow(screen,true, WindowManager.normalAnchor,true);
	    
	}

	 /**
	  * Returns true when the id was handled. Cases that return directly act on their own. Cases
	  * that set cmd break out to open a URL built from cmd. Anything else is passed to
	  * mapScreenId, and false comes back when no screen matches.
	  */
	 protected boolean handleMenuAction(int id) {
		String cmd = null;
	
		switch(id){
		// After the request, case 0 falls through to mapScreenId, which has no entry for 0, so the
		// method returns false.
		case 0:
			AppShell.showPlatformRequest(AppConfig.serverUrl, false);
			break;
		case 7:
		{
			TableWindow window = new TableWindow();
			// Makes sure softkey panel -13 exists, since the about window below is created with
			// it.
			getRoomSlot(-13);
			String version = AppShell.getVersion();
			String timestamp="\n\nBuild timestamp: "+AppShell.getTimestamp()+"\n";			
			String text = "\n_abt1 " + version + "_abt2" +timestamp;
			MultiLineLabel aboutComp = new MultiLineLabel(text);
			aboutComp.setAlign(17);

			DividedColumn panel = new DividedColumn();
			panel.addItem(aboutComp);
			window.createLabeledWindow(panel, "_abt0", 600, -13, true);
			WindowManager.addWindow(window, window.getEventHandler());
			WindowManager.showWindow(window, true, WindowManager.normalAnchor, true);
		}
		return true;
		case 41:
		{
			// Users without an active UserOperations get the URL key "_buyjmurladd" instead of the
			// buy screen.
			if (!UserOperations.getInstance().active) {
				cmd = "_buyjmurladd";
				break;
			}
			BuyScreen buyScreen = new BuyScreen("jm");
			WindowManager.addWindow(buyScreen, null);
			WindowManager.showWindow(buyScreen, true, WindowManager.normalAnchor, true);
			return true;
		}
		case 42:
		{
			VipPurchaseHandler handler = new VipPurchaseHandler();
			// The request is sent only when addOperation returns true. It uses code 3 and the
			// bytes of a freshly created ProtoWriter with nothing written to it.
			if (WorldOperations.getInstance().addOperation(hw.class, handler)) {
				WorldOperationSender op = (WorldOperationSender) ((OperationSubscriber) WorldOperations
						.getInstance()).operation;
				op.send(3, ProtoWriter.create().toByteArray());
			}
			return true;
		}
		case 43:
			cmd = "_buyjmurltransfer";
			break;
		case 44:
			cmd = "_buyjmurloperations";
			break;
		case 46:
			openScreen(id);
			return true;
		case 63:
			UserOperations.open(UserOperations.chipsPurchase);
			return true;
		default:
			break;
		}
		if (cmd != null) {
			// cmd is formatted with the current user's nick as its only argument.
			AppShell.showPlatformRequest(Utils.format(cmd, new String[] { UserSession.getNick() }), false);
			return true;
		}
		int screenId;
		if ((screenId = mapScreenId(id)) == -1) {
			return false;
		}
		WindowManager.showWindow(WindowManager.createWindow(screenId), true,
				WindowManager.normalAnchor, true);
		return true;
	}

	/**
	 * Picks the icon frame in image 0 for a menu item type, and several types share a frame: 3 and
	 * 24 both use 11, and 41 to 46 all use 2. It returns -1 for other types, which createMenuItem
	 * treats as no icon.
	 */
	public int mapTypeIndex(int type) {
		int frame;
		switch (type) {
		case 1:
			frame = 3;
			break;
		case 2:
			frame = 7;
			break;
		case 3:
			frame = 11;
			break;
		case 4:
		case 59:
			frame = 6;
			break;
		case 5:
			frame = 9;
			break;
		case 6:
			frame = 10;
			break;
		case 7:
			frame = 1;
			break;
		case 12:
			frame = 26;
			break;
		case 14:
		case 15:
			frame = 19;
			break;
		case 16:
			frame = 20;
			break;
		case 18:
			frame = 15;
			break;
		case 19:
			frame = 16;
			break;
		case 20:
			frame = 12;
			break;
		case 21:
			frame = 14;
			break;
		case 24:
			frame = 11;
			break;
		case 25:
		case 57:
			frame = 17;
			break;
		case 26:
			frame = 5;
			break;
		case 30:
			frame = 23;
			break;
		case 31:
			frame = 4;
			break;
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
			frame = 2;
			break;
		case 60:
			frame = 13;
			break;
		case 63:
			frame = 0;
			break;
        default:
			frame = -1;
			break;
		}
		return frame;
	}

	/**
	 * Builds a bar with the user's nick in yellow followed by a total and a blocked amount.
	 * moneyType must be "totaljm" or "totalchips"; any other value throws a RuntimeException.
	 */
	public static Component createMoneyBar(String moneyType) {
		SystemFont font = ResourceLoader.getFont(2);
		ToolbarMenu bar = new ToolbarMenu(2);
		bar.setFill(false);
		bar.setAlign(1);
		LabelItem cp1 = new LabelItem(UserSession.getNick());
		cp1.setTheme(font);
		cp1.foreground = 0x00FFFF00;
		bar.addItem(cp1);			
		LabelItem moneyLabel;
		LabelItem idLabel;		
		if (moneyType.equals("totaljm")) {
			// Each ObservingLabel is given a prefix, the current value as a string and a key named
			// after the matching UserSession amount.
			moneyLabel = new ObservingLabel(" JM: " ,""+UserSession.getTotalJm() ,"totaljm");
			idLabel = new ObservingLabel(" _ingame: "  , ""+UserSession.getBlockedJm(), "blockedjm");
			
			} else if (moneyType.equals("totalchips")) {				
					moneyLabel = new ObservingLabel(" Ch: " ,""+UserSession.getTotalChips() ,"totalchips");
					idLabel = new ObservingLabel(" _ingame: "  , ""+UserSession.getBlockedChips(), "blockedchips");
		}
		else
		
		throw new RuntimeException(
				"Unknown money type - can't create money bar");
		
		moneyLabel.setTheme(font);
		moneyLabel.foreground = 0x00FFFFFF;
		
		idLabel.setTheme(font);
		idLabel.foreground = 0x00FFFFFF;
		bar.addItem(moneyLabel);
		bar.addItem(idLabel);

		return bar;

	}

}
