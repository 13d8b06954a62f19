/*
 * Roster row widget that shows one chat target as a status sprite followed by a name label. The
 * target is a roster entry, a bookmark or a chat session, and getDisplayName picks its jid in that
 * order. Menu key 8 and pointer taps both end in sendPendingMessage, which may join a room before
 * the chat window opens. updateMenu turns session, room, contact and composing state into a sprite
 * frame. setContact and onRefresh are the points where new contact state enters, and both redraw
 * through updateMenu.
 */
package unnamed;

final class ChatScreen2 extends WrapperWidget {

    /** Jid of the roster entry, session or bookmark shown by this item */
    public String getDisplayName() {
        // The rosterItem jid wins over the session jid, which wins over the bookmark jid.
        return rosterItem != null ? rosterItem.jid : session != null ? session.jid : pendingItem.jid;
    }

    public boolean hasPendingItem() {
        return pendingItem != null;
    }

    /**
     * If no session was given, the chat is looked up by jid. A pending bookmark alone makes the
     * row count as ready.
     */
    public boolean isSessionReady() {
        ChatSession chat=session;
        if(chat==null)
            chat=ImService.findChat(getDisplayName(),null);
        return hasPendingItem() || (chat!=null && chat.isConference());
    }

    private final ContactListPanel account;

    /**
     * Each constructor sets its target field before setName and init, because both call
     * getDisplayName. The field initializers for statusSprite and nameLabel have already run by
     * then.
     */
    public ChatScreen2(ContactListPanel account, RosterEntry rosterItem) {
        this.account = account;
        this.rosterItem = rosterItem;
        setName(rosterItem.name);
        init();
    }

    public ChatScreen2(ContactListPanel account, Bookmark pendingItem) {
        this.account = account;
        this.pendingItem = pendingItem;
        // A null name makes setName fall back to ImService.getDisplayName of the bookmark jid.
        setName(null);
        init();
    }
    public ChatScreen2(ContactListPanel account, ChatSession session) {
        this.account = account;
        this.session = session;
        setName(session.nick);
        init();
    }

    private void init() {
        int width = AppConfig.getColumnWidth();
        ToolbarMenu panel = new ToolbarMenu(width);
        panel.setBounds(AppConfig.getCellWidth(), 0, 0, 0);
        panel.setFill(true);

        statusSprite.setAlign(3);
        nameLabel.setAlign(6);
        nameLabel.setFillWidth(true);
        nameLabel.foreground = 0xFFFFFF;
        panel.addItem(statusSprite);
        panel.addItem(nameLabel);
        setChild(panel);

        setFocusable(true);
        // Looks up the contact by jid without blinking, then redraws the frame once more.
        setContact(ImService.findContact(getDisplayName()), false);
        updateMenu(false);
    }

    private ContactResource contact;
    private AnimatedSprite statusSprite = new AnimatedSprite(ResourceLoader.getImage(18));
    LabelItem nameLabel = new LabelItem();
    boolean composing = false;
    RosterEntry rosterItem;
    Bookmark pendingItem;
    /** some session if exists */
    private ChatSession session;
    boolean available = false;

    private boolean menuPressed = false;
    /**
     * Key 8 is only remembered on press. The action fires on release, so a release whose press
     * went elsewhere does nothing.
     */
    public final boolean onKeyPressed(int key) {
        if (key == 8) {
            menuPressed = true;
            return true;
        }
        return super.onKeyPressed(key);
    }

    public final boolean onKeyReleased(int key) {
        boolean result = false;
        if (key == 8) {
            if (menuPressed) sendPendingMessage();
            result = true;
        }
        // Cleared on every release so a stale press cannot fire later.
        menuPressed = false;
        return result || super.onKeyReleased(key);
    }

    private boolean pointerDown = false;
    private boolean focusedOnPress = false;
    /**
     * Records whether the pointer landed inside and whether the row already had focus at that
     * moment. onPointerPressed reads both values.
     */
    public final boolean hitTest(int x, int y) {
        pointerDown = contains(x, y);
        focusedOnPress = isFocused();
        return pointerDown || super.hitTest(x, y);
    }
    /**
     * Dropping pointerDown keeps a cancelled gesture from sending.
     */
    public final void onCancel() {
        pointerDown = false;
    }

    public final boolean onPointerPressed(int x, int y) {
        boolean result = false;
        if (pointerDown && contains(x, y)) {
            // A tap only acts if the row was focused when hitTest ran. A tap on an unfocused row
            // is consumed without opening anything.
            if (focusedOnPress) sendPendingMessage();
            result = true;
        }
        pointerDown = false;
        return result || super.onPointerPressed(x, y);
    }

    /**
     * Joins the room first when isSessionReady holds, then opens the chat window for the same jid.
     */
    private void sendPendingMessage() {
        final String displayName = getDisplayName();
        if (isSessionReady())
            ImService.joinRoom(displayName);
        account.openChatWindow(displayName);
    }

    public final int getMinHeight() {
        return AppConfig.getRowHeight();
    }

    public final void setName(String name) {
        // A null or blank name is replaced by the service display name for the jid.
        if (name == null || name.trim().length() == 0)
            name = ImService.getDisplayName(getDisplayName());
        nameLabel.setLabel(name);
    }

    /**
     * The sprite only starts or stops on a real change. When composing ends, the frame is
     * recomputed through updateMenu. While composing, each call re-applies frame 8, which maps to
     * 1.
     */
    public final void setComposing(boolean composing) {
        final boolean old = this.composing;
        this.composing = composing;
        if (this.composing != old) {
            statusSprite.setPlaying(this.composing);
            if (!composing)
                updateMenu(false);
        }
        if (composing) {
            setMenuState(8);
        }
    }

    protected final boolean isContactAvailable() {
        return contact != null ? contact.online : false;
    }

    protected final void onRefresh() {
        updateMenu(false);
    }

    /**
     * Any frame other than 8 passes through to the sprite unchanged.
     */
    private void setMenuState(int anim) {
        // the typing indicator reuses animation state 1
        if(anim==8){
            anim=1;
        }
        statusSprite.setFrame(anim);
    }
    /**
     * Checks are tried in order: ready session, then online contact, then not composing, else
     * composing. For a ready session, an active game room gives frame 6 and sets available;
     * otherwise frame 5 is shown and available is cleared.
     */
    private void updateMenu(boolean blink) {
        if (isSessionReady()) {
            if (ImService.isGameRoomActive(getDisplayName())) {
                setMenuState(6);
                available = true;
            } else {
                setMenuState(5);
                available = false;
            }
        } else if (isContactAvailable()) {
               setMenuState(4);
               statusSprite.setPlaying(true);
        } else if (!composing) {
            statusSprite.setPlaying(false);
            int state = 5;
            if (contact != null) {
                if ((contact!=null? contact.online : false)) {
                   setMenuState(4);
                   statusSprite.setPlaying(true);
               } else if (available) {
                    state = 6;
                    // For example, availabilityCode 4 gives frame 7. Codes outside 2 to 5 keep
                    // frame 6.
                    switch (contact.availabilityCode) {
                        case 2:
                            state = 1; break;
                        case 3:
                            state = 0; break;
                        case 4:
                            state = 7; break;
                        case 5:
                            state = 2; break;
                    }
                    // With blink, the sprite animator blinks for 3000 ms counted from now.
                    if (blink) {
                        AutoHideHelper frame = statusSprite.animator;
                        frame.setBlinking(true);
                        frame.timeoutMs = 3000;
                        frame.startTime=System.currentTimeMillis();
                    }
                }
            }
            setMenuState(state);
        } else {
            // Reached only while composing, which re-applies the typing frame.
            setComposing(true);
        }
    }

    /**
     * available is taken from the contact's resources before updateMenu runs, though the
     * ready-session branch of updateMenu overwrites it.
     */
    protected final void setContact(ContactResource contact, boolean blink) {
        this.contact = contact;
        available = contact != null && contact.isAvailable();
        updateMenu(blink);
    }
}
