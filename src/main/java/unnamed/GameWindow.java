/*
 * A game table window: a game view on top and, below it, a strip chatHeight pixels high that holds
 * an optional button row above the table's chat panel, all in a labelled window registered under a
 * free id searched upward from -1000. Subclasses paint the game through paintOverlay and react to
 * onEnterGame and onKeyAction. Dialogs wait in pendingWindows and tick shows one per call; showing
 * one moves state to 3, and the shared ActionRelay puts the saved state back when the dialog
 * reports action 2. Keys map to buttons through the key codes passed with them, while '*', long
 * drags and a tap on the chat either switch tables or go back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameWindow extends ListWindow implements ItemEventListener, ItemPainter {
    /**
     * Height of the bottom strip; getChatWidth also subtracts it from 320.
     */
    private static int chatHeight = 75;
    private ChatPanel chatPanel;
    private Panel gameView;
    private Panel lobbyView;

    /**
     * One of the STATE_ constants, or -1 until the constructor's first setState; ActionRelay also
     * writes it directly, bypassing setState.
     */
    int state = -1;
    /**
     * Flipped on each entry into STATE_ACTIVE and cleared by STATE_RUNNING; onEnterGame runs only
     * while it is false.
     */
    private boolean toggled = false;

    private static final int STATE_ACTIVE = 0;
    private static final int STATE_PENDING_WINDOW = 1;
    private static final int STATE_RUNNING = 2;
    /**
     * State saved on entering STATE_ACTION_DIALOG; ActionRelay restores it when the dialog reports
     * action 2.
     */
    int returnState = -1;
    private static final int STATE_ACTION_DIALOG = 3;

    /**
     * Key codes of the current buttons, index-aligned with buttons; findButtonIndex maps a pressed
     * key to a button through this array.
     */
    private int[] buttonActionIds = null;
    private Button[] buttons;
    private TableGrid rootLayout;
    /**
     * FIFO of PendingWindow entries waiting for tick to show them.
     */
    private Vector pendingWindows = new Vector();
    private int windowId2;
    private ServiceFlagsHandler mainForm;
    private ActionRelay actionListener = new ActionRelay(this);
    /**
     * Sum of drag deltas since the last press, hit test or cancel; once it passes 72 it switches
     * tables.
     */
    private int dragDistance = 0;
    private boolean tapActive = false;

    public GameWindow() {
        super(320, "_gamename");

        setBounds(0, 0, 0, 0);
        setScreen((TiledImage)null);

        // The first id no frame uses yet; the hidden form and this window are both registered
        // under it.
        windowId2 = -1000;
        while(FrameManager.getComponent(windowId2) != null)
            windowId2 ++;

        mainForm = new ServiceFlagsHandler(this);
        mainForm.addItem(ScreenFactory.createStyledText("\u0423\u0419\u0422\u0418", 50, chatHeight - 50));
        mainForm.setId(windowId2);
        mainForm.setVisible(false);
        FrameManager.addFrame(mainForm, windowId2, 0);

        modal = true;

        // One column: row 0 takes the game view and row 1, chatHeight pixels high, takes
        // rootLayout.
        TableGrid root = new TableGrid(
                new int[] { -200 },
                new int[] { -200, chatHeight });
        root.setFill(true);
        root.setCellColor(1, 0x116577);

        // Row 0 holds the button row and starts at height 0, which showView raises to 37 once
        // buttons exist; row 1 holds the chat panel.
        rootLayout = new TableGrid(new int[] { -200 }, new int[] { 0, -200 });
        rootLayout.setAlign(33);
        rootLayout.setWidth(240);
        rootLayout.setHeight(chatHeight);
        rootLayout.setFill(true);

        chatPanel = new ChatPanel(null, false);
        chatPanel.addPointerListener(this);
        chatPanel.setCompact(false);
        chatPanel.setHeaderFont(ResourceLoader.getFont(0));
        chatPanel.hideTimestamps();
        chatPanel.hideRoomEvents();
        setChatStyle(ResourceLoader.getFont(4));

        ChatRoom gameChat = ImService.getRoomForTable(TableManager.getCurrentTable());
        // Construction fails with IllegalStateException unless a chat room already exists for the
        // current table.
        if (gameChat == null) {
            throw new IllegalStateException("game chat is null");
        }
        chatPanel.setChannel(gameChat);
        chatPanel.setBounds(1, 1, 1, 1);
        chatPanel.setAlign(33);
        chatPanel.setSkin(this);
        chatPanel.setWidth(140);
        chatPanel.setFillWidth(false);
        chatPanel.setFillHeight(true);

        lobbyView = new Panel();
        lobbyView.enableFixedLayout();
        lobbyView.setWidth(140);
        lobbyView.setFillHeight(true);
        lobbyView.setAlign(1);

        // The button row starts empty: the chat panel goes into column 1 and rebuildItems runs
        // before any buttons exist.
        addInputListener(null);
        this.lobbyView.removeAllChildren();
        this.rootLayout.setItem(this.chatPanel, 0, 1);
        rebuildItems();

        setChatStyle(ResourceLoader.getFont(4));
        gameView = new Panel();
        gameView.enableFixedLayout();
        gameView.setFill(true);
        gameView.setSkin(this);

        root.setItem(gameView, 0, 0);
        root.setItem(rootLayout, 0, 1);
        createLabeledWindow(root, super.title, 0x1000, windowId2, true);

        // Going from -1 with toggled false runs onEnterGame once and leaves toggled true.
        setState(STATE_ACTIVE);
    }


    public final void setTransparent(boolean transparent) {
    }

    /**
     * A transition applies only when the state actually changes. Entering STATE_ACTIVE calls
     * onEnterGame unless toggled is set or the previous state was STATE_RUNNING, and then flips
     * toggled, so successive entries from other states alternate between calling it and not.
     * Entering STATE_RUNNING clears toggled, and entering STATE_ACTION_DIALOG records the state to
     * return to.
     */
    private void setState(int newState) {
        if (state == newState) {
            return;
        }

        int oldState = state;
        state = newState;

        switch (newState) {
        case STATE_ACTIVE:
            if (!toggled && oldState != STATE_RUNNING) {
                onEnterGame();
            }
            toggled = !toggled;
            break;

        case STATE_PENDING_WINDOW:
            break;

        case STATE_RUNNING:
            toggled = false;
            break;

        case STATE_ACTION_DIALOG:
            returnState = oldState;
            break;

        default:
            break;
        }
    }

    protected final void onSelect(int index) {
    }

    /**
     * 320 minus chatHeight, which is 245 with the default height.
     */
    public static final int getChatWidth() {
        return 320 - chatHeight;
    }

    /**
     * Null contents clear the row and force setEnable off; otherwise the buttons are rebuilt
     * disabled and enabled here only when setEnable is true.
     */
    public final void setButtons(Object[] buttonContents, int[] actionIds, int[] buttonTypes, boolean setEnable) {
        if (buttonContents != null) {
            String s = "GameWindow.setButtons(): ";
            for (int i = 0; i < buttonContents.length; i++) {
                s = s + buttonContents[i] + "  ";
            }
        } else {
            setEnable = false;
        }

        buildButtons(buttonContents, actionIds, buttonTypes);
        if (setEnable) {
            enableButtons();
        }
    }

    public final void clearButtons() {
        buildButtons(null, null, null);
    }

    /**
     * Each button type is the key code that triggers it: 49, 50 and 51 are '1', '2' and '3',
     * matching the digit prefixes. A table named "command" gets only Start (action 1 on '3'); any
     * other table also gets Stand up (action 2 on '1').
     */
    public final void showTableMenu(Table table) {
        buildButtons(null, null, null);
        Object[] contents;
        int[] actionIds;
        int[] buttonTypes;
        if ("command".equals(Formatter.getTableName(table.tableInfo.header))) {
            contents = new Object[] { formatButtonLabel("3.", "_start") };
            actionIds = new int[] { 1 };
            buttonTypes = new int[] { 51 };
        } else {
            contents = new Object[] { formatButtonLabel("1.", "_standup"), formatButtonLabel("3.", "_start") };
            actionIds = new int[] { 2, 1 };
            buttonTypes = new int[] { 49, 51 };
        }
        setButtons(contents, actionIds, buttonTypes, true);
    }

    /**
     * When both playing and canReturn hold, 'to game' (action 3) sits on '1' and Stand up (action
     * 2) on '3'; otherwise Stand up alone sits on '2' (key code 50).
     */
    public final void showStandupMenu(boolean playing, boolean canReturn) {
        Object[] contents;
        int[] actionIds;
        int[] buttonTypes;
        String digitLabel = "2.";
        if (playing && canReturn) {
            digitLabel = "3.";
            contents = new Object[] { formatButtonLabel("1.", "_togame"), formatButtonLabel(digitLabel, "_standup") };
            actionIds = new int[] { 3, 2 };
            buttonTypes = new int[] { 49, 51 };
        } else {
            contents = new Object[] { formatButtonLabel(digitLabel, "_standup") };
            actionIds = new int[] { 2 };
            buttonTypes = new int[] { 50 };
        }
        setButtons(contents, actionIds, buttonTypes, true);
    }

    /**
     * The digit prefix is added only without pointer events, so keypad users see the key: ("3.",
     * "_start") gives "3._start" there and "_start" on a touch device.
     */
    public static String formatButtonLabel(String digit, String text) {
        String result = "";
        if (!AppShell.hasPointerEvents()) {
            result += digit;
        }
        return result + text;
    }

    /**
     * Teardown order: the hidden form and game room go first, then the table this window shows is
     * looked up (a table entered again keeps its id but gets a new window).
     */
    protected final void onClosed() {
        FrameManager.removeFrame(mainForm);
        ImService.removeGameRoom(chatPanel.getChannel());
        chatPanel.saveDraftAndUnregister();

        Table table = TableManager.findTable(this);
        if (table != null) {

            // Cash games send a leave-spectator request and only log a failure instead of
            // propagating it; other tables are auto-saved before being dropped from TableManager.
            if (table.isCashGame()) {
                try {
                    InviteDialog.sendLeaveSpectatorRequest(table.tableInfo.tableId);
                } catch (Exception e) {
                    AppShell.getLog().error("Error sending leaveSpectatorRequest(): " + e.toString());
                }
            } else {
                SaveLoadMenu.autoSave();
            }
            TableManager.removeTable(table);
        }
    }

    protected final void onBeforeClose() {
        super.animated = false;
    }

    /**
     * Subclass key handling runs only in states 0 and 3; after that, at most one queued window is
     * shown per call.
     */
    protected final void tick(int delta) {
        if (state == STATE_ACTIVE || state == STATE_ACTION_DIALOG) {
            onKeyAction(delta);
        }
        // A queued window waits while another dialog is up, while this window is hidden, or while
        // the frame manager has a disposal pending.
        if (!pendingWindows.isEmpty() && 
                state != STATE_ACTION_DIALOG && 
                isVisible() && 
                !FrameManager.hasPendingDisposal()) {
            // Changing state first stores returnState, so ActionRelay can restore it when the
            // dialog reports action 2.
            setState(STATE_ACTION_DIALOG);
            PendingWindow pw = (PendingWindow)pendingWindows.firstElement();
            // Entries without a form get their window created from the stored window id.
            ListWindow window = pw.form != null ? pw.form : WindowManager.createWindow(pw.windowId);
            pendingWindows.removeElement(pw);
            // Registering actionListener routes the dialog's events through ActionRelay.
            WindowManager.addWindow(window, actionListener);
            WindowManager.showWindow(window, false, pw.windowPosition, pw.closeOnHide);
        }
        super.tick(delta);
    }

    /**
     * Action 7 opens window 4094 without animation from direction 32; action 8 opens window 4095
     * animated from direction 16. Any other action, including the 2 forwarded by ActionRelay, does
     * nothing in this method.
     */
    public void onChildEvent(int action, Component targetMenu, Component self) {
        AppShell.getLog().debug(">>>>>>>>>>>>>>>>> GameWindow.onAction(actionId): " + action + " sender.id = " + self.getId());
        switch (action) {
        case 7:
            sendAction(4094, false, 32, true);
            break;
        case 8:
            sendAction(4095, true, 16, true);
            break;
        }
    }
    protected abstract void onEnterGame();
    protected abstract void onKeyAction(int delta);

    /**
     * Builds a one-button OK dialog, centres it on a 240x288 area (a dialog 200 wide gets x = 20)
     * and queues it for tick to show. A windowId of -1 keeps the id the dialog was created with.
     */
    public final void showMessage(String title, String text, int windowId) {
        AutoRepeatPanel window = WindowManager.createOptionDialogEx(
                title,
                text,
                new String[] { "OK" },
                new int[] { -1 },
                actionListener,
                -1,
                -1,
                -12,
                false);
        window.setPosition(
                (240 - window.getWidth()) / 2,
                (288 - window.getHeight()) / 2);
        window.idleCountdown = 2000;

        if (windowId != -1) {
            window.setId(windowId);
        }

        pendingWindows.addElement(new PendingWindow(window));
    }

    public abstract void paintOverlay(Graphics g);

    /**
     * On becoming visible, the chat panel is rebound to the room of the table this window shows,
     * when both exist. Window 4095, the one action 8 opens, is destroyed on every visibility
     * change.
     */
    protected final void onVisibilityChanged(boolean visible) {
        if (visible) {
            Table table = TableManager.findTable(this);
            ChatRoom chatModel;
            if (table != null && (chatModel = ImService.getRoomForTable(table)) != null) {
                setChatModel(chatModel);
            }
        }
        WindowManager.destroyWindow(4095, false);
    }

    protected final void onHidden() {
        super.animated = true;
    }

    private void setChatStyle(SystemFont font) {
        this.chatPanel.setTheme(font);
    }

    /**
     * With clear, the cell is emptied and both button arrays are dropped before the new view goes
     * in. Row 0 is 37 pixels tall while it holds a view and collapses to 0 when it is empty.
     */
    private void showView(Component view, boolean clear) {
        if (clear) {
            rootLayout.setItem(null, 0, 0);
            buttons = null;
            buttonActionIds = null;
        }
        rootLayout.setItem(view, 0, 0);
        rootLayout.setRowHeight(view != null ? 37 : 0, 0);
        super.rebuildItems();
    }

    /**
     * Null or empty contents collapse the row. Otherwise each entry goes into an odd column of a
     * grid with 2n+1 columns: a String becomes a new button with image 16 as background and white
     * text, a Button is used as is, and null leaves an empty column as wide as that image; any
     * other type throws IllegalArgumentException.
     */
    private void buildButtons(Object[] contents, int[] actionIds, int[] buttonTypes) {
        if (contents == null || contents.length == 0) {
            showView(null, true);
            return;
        }

        int n = contents.length;

        // buttons sit in the odd columns, separated by spacer columns
        int[] columns = new int[(n << 1) + 1];
        // Widths alternate by index, so for n = 2 the columns are {-200, -201, -200, -201, -200}
        // and the buttons go to columns 1 and 3.
        int[] paddings = { -200, -201 };
        for (int i = 0; i < columns.length; i++) {
            columns[i] = paddings[i % paddings.length];
        }

        TableGrid container = new TableGrid(columns, new int[] { -200 });
        container.setFill(true);
        buttons = new Button[n];
        SystemFont font = ResourceLoader.getFont(2);

        for (int i = 0; i < n; i++) {
            Button button = null;
            if (contents[i] instanceof String) {
                button = new Button((String)contents[i]);
                ((LabelItem)button.child).foreground = 0xFFFFFF;
                final Button owner = button;
                TiledImage bg = ResourceLoader.getImage(16);
                owner.setBounds(0, 0, 0, 0);
                owner.init(owner.child, bg.getWidth(), bg.getHeight(), false);
                owner.setScreen(bg);
                button.child.setTheme(font);
            } else if (contents[i] instanceof Button) {
                button = (Button)contents[i];
            } else if (contents[i] != null) {
                throw new IllegalArgumentException("Invalid type of button #" + i);
            }

            // Each button gets its action id when one is given, reports to this window, and starts
            // disabled and unfocusable until enableButtons runs.
            if (button != null) {
                if (actionIds != null) {
                    button.setId(actionIds[i]);
                }
                button.setAlign(3);
                button.setEventHandler(this);
                button.lockPressed();
                button.setFocusable(false);
                button.setEnabled(false);
            } else {
                container.setColumnWidth(ResourceLoader.getImage(16).getWidth(), (i << 1) + 1);
            }
            container.setItem(button, (i << 1) + 1, 0);
            buttons[i] = button;
        }
        // buttonTypes are kept as the key codes that findButtonIndex matches.
        buttonActionIds = buttonTypes;
        showView(container, false);
    }

    /**
     * A button whose key code is 0 stays disabled.
     */
    private void enableButtons() {
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null && buttonActionIds[i] != 0) {
                    buttons[i].setEnabled(true);
                }
            }
        }
    }

    private static void sendAction(int windowId, boolean animated, int direction, boolean pause) {
        ListWindow window = WindowManager.createWindow(windowId);
        WindowManager.showWindow(window, animated, direction, pause);
    }

    /**
     * Removes only the first queued entry with that id; windows already shown are untouched, and
     * false means none was queued.
     */
    public final boolean removeWindowById(int windowId) {
        for (int i = 0; i < pendingWindows.size(); i++) {
            PendingWindow item = (PendingWindow)pendingWindows.elementAt(i);
            if (item.windowId == windowId) {
                return pendingWindows.removeElement(item);
            }
        }
        return false;
    }

    /**
     * With queue the frame waits for tick; otherwise it is shown at once, even while a dialog is
     * up, and the state is left unchanged.
     */
    public final void showWindow(ListWindow frame, int windowPosition, boolean closeOnHide, boolean queue) {
        if (queue) {
            pendingWindows.addElement(new PendingWindow(frame, windowPosition, closeOnHide));
        } else {
            WindowManager.addWindow(frame, actionListener);
            WindowManager.showWindow(frame, false, windowPosition, closeOnHide);
        }
    }

    /**
     * Index of the first button whose key code equals keyCode, or -1 when none matches or no
     * buttons are set.
     */
    private int findButtonIndex(int keyCode) {
        if (buttonActionIds != null) {
            for (int i = 0; i < buttonActionIds.length; i ++) {
                if (keyCode == buttonActionIds[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A key bound to a button activates it, and an empty slot swallows the key; '0' goes back, '#'
     * opens window 210, and '*' switches to the next table before falling through. Unhandled keys
     * return FrameManager.canAccept's answer; every handled key returns true.
     */
    protected final boolean onGameKey(int keyCode) {
        int buttonIndex = findButtonIndex(keyCode);
        if (buttonIndex != -1) {
            if (buttons[buttonIndex] != null) {
                buttons[buttonIndex].activate();
            }
        } else if (keyCode == '0') {
            goBack();
        } else if (keyCode == '#') {
            sendAction(210, true, 16, true);
        } else {
            // '*' switches the table and still passes the key on
            if (keyCode == '*') {
                switchTable(true);
            }
            return FrameManager.canAccept(this, this, keyCode);
        }
        return true;
    }

    /**
     * Moves to the neighbouring table with wraparound: with 3 tables, next from index 2 gives 0
     * and previous from 0 gives 2. With one table the index maps to itself and nothing happens. A
     * current table missing from the list gives index 0 for next. The new window slides in from
     * direction 16 for next and 32 for previous.
     */
    private static void switchTable(boolean isNext) {
        Vector tables = TableManager.getTables();
        if (!tables.isEmpty()) {
            int currentIndex = tables.indexOf(TableManager.getCurrentTable());
            int newIndex = isNext ? (currentIndex + 1) % tables.size() : (currentIndex - 1 + tables.size()) % tables.size();
            if (currentIndex != newIndex) {
                AppShell.getLog().debug("switch to table #" + newIndex);
                TableManager.setCurrentTable(newIndex);
                WindowManager.showWindow(TableManager.getCurrentWindow(), true, isNext ? 16 : 32, false);
            } else {
                AppShell.getLog().debug("Only one table - no switch: " + tables.size());
            }
        }
    }

    /**
     * Releases the button bound to the key; any other key goes to FrameManager.canReject.
     */
    protected final boolean onGameKeyRelease(int keyCode) {
        int buttonIndex = findButtonIndex(keyCode);
        if (buttonIndex != -1) {
            if (buttons[buttonIndex] != null) {
                buttons[buttonIndex].release();
            }
        } else {
            return FrameManager.canReject(this, this, keyCode);
        }
        return true;
    }

    /**
     * Sends the text as a chat message on the panel's channel; nothing happens when there is no
     * channel.
     */
    public final void setStatusText(String text) {
        ChatSession session = chatPanel.getChannel();
        if (session != null) {
            session.sendMessage(text);
        }
    }

    /**
     * The chat panel is drawn as a border and then its content. For the game view, the subclass
     * overlay paints inside a saved clip; the finally block restores the clip and paints the
     * view's content even if paintOverlay throws.
     */
    public final void paintItem(Component component, Graphics g) {
        if (!component.canPaint(g)) {
            return;
        }
        if (component == chatPanel) {
            GraphicsUtil.drawBorder(g, component.getRect(), 0xEFE4CB, 0);
            component.paintContent(g);
        } else if (component == gameView) {
            GraphicsUtil.pushClip(g);
            try {
                paintOverlay(g);
            } finally {
                GraphicsUtil.popClip(g);
                component.paintContent(g);
            }
        }
    }

    public final ItemList getGameView() {
        return this.gameView;
    }

    public final void setChatModel(ChatRoom chatModel) {
        chatPanel.setChannel(chatModel);
    }

    /**
     * Marks the game view's area dirty at its absolute position, but only while this window is
     * visible.
     */
    public final void refreshView() {
        if (isVisible()) {
            FrameManager.addDirtyRegion(gameView.getRect(), gameView.getAbsoluteX(), gameView.getAbsoluteY());
        }
    }

    /**
     * A new hit test, press or cancel restarts drag measurement from zero.
     */
    public boolean hitTest(int x, int y) {
        dragDistance = 0;
        return super.hitTest(x, y);
    }

    public final void onCancel() {
        dragDistance = 0;
        super.onCancel();
    }

    public final boolean onPointerPressed(int x, int y) {
        dragDistance = 0;
        return super.onPointerPressed(x, y);
    }

    public final boolean intersectsRegion(int x, int y, int distance, int delta) {
        // a long enough drag switches to the neighbouring table
        dragDistance += delta;
        // Deltas add up across calls: 40 then 40 gives 80 > 72 and switches to the next table,
        // while -80 switches to the previous one. The sum resets after each switch, so one long
        // drag can switch several times.
        if (Math.abs(dragDistance) > 72) {
            switchTable(dragDistance > 0);
            dragDistance = 0;
        }
        return super.intersectsRegion(x, y, distance, delta);
    }

    /**
     * Focus landing on the chat panel cancels a started tap.
     */
    public final void onItemFocused(Component c) {
        if (c == chatPanel) {
            tapActive = false;
        }
    }

    public final void onItemDragged(Component item, int x, int y, int delta) {
    }

    /**
     * A selection inside the chat panel's bounds arms the tap gesture.
     */
    public final void onItemSelected(Component c, int x, int y, boolean pressed) {
        if (c == chatPanel && c.contains(x, y)) {
            tapActive = true;
        }
    }

    /**
     * A press inside the chat panel after an armed selection goes back; the flag is cleared after
     * every press on the panel, so each tap needs a fresh selection.
     */
    public final void onItemPressed(Component item, int x, int y) {
        if (item == chatPanel) {
            if (item.contains(x, y) && tapActive) {
                goBack();
            }
            tapActive = false;
        }
    }

    /**
     * Opens window 220 animated from direction 16 without pausing; used by the '0' key and the
     * chat tap.
     */
    private static void goBack() {
        sendAction(220, true, 16, false);
    }
}
