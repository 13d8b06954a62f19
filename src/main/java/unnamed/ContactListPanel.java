/*
 * Shows a three-tab contact window (friends, bookmarks, active chats) that mirrors what ImService
 * reports through its listener callbacks. Friend and bookmark rows share the roomEntries list, and
 * chat rows live in chatEntries. Each row is a ChatScreen2 with a unique id from nextId, so a
 * selection can be mapped back to its row. Update callbacks run under the render lock, add or
 * remove rows in the matching column and set a dirty flag; validate later re-sorts each dirty
 * column with ContactComparator. getItems lists the menu action keys for a row, notifyItem carries
 * them out, and a ChatScreen3 created on first use opens rooms.
 */
package unnamed;

import java.util.Vector;

public final class ContactListPanel
    extends ListWindow
    implements MessageListener, MenuModel
{
    /**
     * One comparator serves all three columns: validate passes it to GraphicsUtil.sortChildren, so
     * available rows rise to the top of each column and the rest are ordered by name label.
     */
    private static final Comparer sortComparator = new ContactComparator();
    /**
     * There is one flag per column. The setXDirty helpers set them and also mark the window
     * invalid; validate clears a flag after it re-sorts that column.
     */
    private boolean friendsDirty = false;
    private boolean bookmarksDirty = false;
    private boolean activeChatsDirty = false;

    private TabbedPane contactList;
    private ChatScreen3 contextMenu;
    /**
     * Holds the rows of both the friends and the bookmarks columns, so findFriend and the
     * duplicate checks in addFriend and addBookmark see both kinds of row.
     */
    private ObjectList roomEntries = new ObjectList((byte) 0);
    /**
     * Holds only the rows of the active-chats column; findChat and the second half of findItemById
     * search here.
     */
    private ObjectList chatEntries = new ObjectList((byte) 0);

    private DividedColumn friendsGroup;
    private DividedColumn bookmarksGroup;
    private DividedColumn activeChatsGroup;

    private ScrollContainer friendsTab;
    private ScrollContainer bookmarksTab;
    private ScrollContainer activeChatsTab;
    /**
     * The next id given to a new row. It only increments and is shared by all three columns, so
     * ids stay unique and findItemById can search both lists for one.
     */
    private int nextId = 0;

    // construct contact list (friends / bookmarks / active chat)
    public ContactListPanel()
    {
        contactList = new TabbedPane(true);
        contactList.setEventHandler(this);

        // Each tab is a scroll container around its own column. The column reference is kept so
        // rows can later be added, removed and sorted directly.
        friendsGroup = GameMenuBase.createLayout();
        friendsTab = new ScrollContainer(friendsGroup, 0, 0);
        friendsTab.setFill(true);
        // Tab images are loaded by resource index through tabLabel.
        contactList.addPane(friendsTab, ContactListPanel.tabLabel(20));

        bookmarksGroup = GameMenuBase.createLayout();
        bookmarksTab = new ScrollContainer(bookmarksGroup, 0, 0);
        bookmarksTab.setFill(true);
        contactList.addPane(bookmarksTab, ContactListPanel.tabLabel(21));

        activeChatsGroup = GameMenuBase.createLayout();
        activeChatsTab = new ScrollContainer(activeChatsGroup, 0, 0);
        activeChatsTab.setFill(true);
        contactList.addPane(activeChatsTab, ContactListPanel.tabLabel(19));

        ScreenFactory.getRoomSlot(-18);
        this.createLabeledWindow(this.contactList, title, 210, -18, true);

        // bind for IM service's events
        ImService.setListener(this);
        // The listener is set before these calls, so any callbacks they cause already reach this
        // panel.
        ImService.notifyListener();
        ImService.notifyServices();
    }

    // Nothing to do on selection.
    protected final void onSelect(int index)
    {
    }

    /**
     * Creates the ChatScreen3 on first use and registers it with WindowManager under this panel;
     * later calls reuse the same instance.
     */
    private ChatScreen3 getContextMenu()
    {
        if (this.contextMenu == null)
        {
            this.contextMenu = new ChatScreen3(this);
            WindowManager.addWindow(this.contextMenu, this);
        }

        return this.contextMenu;
    }

    /**
     * Opens the named room in the shared ChatScreen3 and then shows that window; getContextMenu
     * creates the window first if needed.
     */
    final void openChatWindow(String name)
    {
        this.getContextMenu().openRoom(name, true);
        WindowManager.showWindow(this.getContextMenu(), true, -1, true);
    }

    public final boolean onKeyPressed(int keyCode)
    {
        // Key code 48 shows the ChatScreen3 window without opening any room; every other key goes
        // to ListWindow.
        if (keyCode == 48)
        {
            WindowManager.showWindow(this.getContextMenu(), true, -1, true);
            return true;
        }
        else
        {
            return super.onKeyPressed(keyCode);
        }
    }

    public final void onChildEvent(int eventType, Component src, Component payload)
    {
        switch (eventType)
        {
            case 12:
                // Tab switch
                String tabKey = null;
                // The friends tab refreshes the title on every switch, even when tabKey already
                // equals the current title.
                if (this.contactList.isPaneSelected(this.friendsTab))
                {
                    tabKey = "_friends";
                    this.updateTitle();
                }
                else if (this.contactList.isPaneSelected(this.bookmarksTab))
                {
                    tabKey = "_bookmarks";
                }
                else if (this.contactList.isPaneSelected(this.activeChatsTab))
                {
                    tabKey = "_activechats";
                }

                // Identity comparison works here because title is only ever given these same
                // literals; an equal string built elsewhere would count as a change.
                if (tabKey != null && tabKey != title)
                {
                    title = tabKey;
                    this.updateTitle();
                }

                break;

            case 7:
                // Maps the selected id back to its row. findItemById returns null when no row has
                // that id, and MenuScreen2 still receives that null.
                ChatScreen2 selectedItem = this.findItemById(this.getSelectedId());
                MenuScreen2 itemMenu = new MenuScreen2(this, selectedItem);
                // The menu is added and shown only when it has at least one item.
                if (itemMenu.getItemCount2() > 0)
                {
                    WindowManager.addWindow(itemMenu, this);
                    WindowManager.showWindow(itemMenu, false, 16, true);
                }
                break;

            case 8:
                hasFlag(0);
                break;
        }
    }

    protected final void onClosed()
    {
        // The ChatScreen3 gets hasFlag(0) only if it was ever created. Clearing the ImService
        // listener afterwards stops further updates from reaching this panel.
        if (this.contextMenu != null)
        {
            this.contextMenu.hasFlag(0);
        }

        ImService.setListener((ContactListPanel) null);
    }

    /**
     * Sends either an authorize, which carries the row's name label, or a refusal for the row's
     * display name. It then refreshes this row and any active-chat row for the same contact, so
     * both columns show the new state.
     */
    private void applyAuthorization(ChatScreen2 item, boolean accept)
    {
        if (accept)
        {
            ImService.authorizeContact(item.getDisplayName(), item.nameLabel.label);
        } else
        {
            ImService.refuseContact(item.getDisplayName());
        }

        item.onRefresh();
        ChatScreen2 chatItem;
        if ((chatItem = this.findChat(item.getDisplayName())) != null)
        {
            chatItem.onRefresh();
        }
    }

    /**
     * Carries out a context-menu action chosen from the keys that getItems offers. _srchplr and
     * _publicrooms work without a row. Every other key needs the payload to be a ChatScreen2 row
     * and does nothing when the payload is null.
     */
    public final void notifyItem(String action, Object payload)
    {
        // Menu actions
        if (action.equals("_srchplr"))
        {
            ListWindow searchWindow = WindowManager.createWindow(116);
            WindowManager.showWindow(searchWindow, true, WindowManager.normalAnchor, true);
            return;
        }

        ChatScreen2 targetItem = (ChatScreen2) payload;
        if (targetItem != null)
        {
            if (action.equals("_roomopen"))
            {
                // Joins the room on the service before opening its window.
                ImService.joinRoom(targetItem.getDisplayName());
                this.openChatWindow(targetItem.getDisplayName());
            }
            else if (action.equals("_sendimmsg"))
            {
                this.openChatWindow(targetItem.getDisplayName());
            }
            else if (action.equals("_authorizerequest"))
            {
                // getItems offers _authorizerequest only on the friends tab, for contact rows
                // whose subscription is neither 2 nor 4.
                ImService.acceptContact(targetItem.getDisplayName());
            }
            else if (action.equals("_authorize"))
            {
                this.applyAuthorization(targetItem, true);
            }
            else if (action.equals("_refuseauthreq"))
            {
                this.applyAuthorization(targetItem, false);
            }
            else if (action.equals("_remove"))
            {
                // The action named remove does different things by kind: items without a ready
                // session go through deleteContact, while room items drop their pending bookmark.
                if (!targetItem.isSessionReady())
                {
                    ImService.deleteContact(targetItem.getDisplayName());
                }
                else
                {
                    Bookmark pendingItem;
                    if ((pendingItem = targetItem.pendingItem) != null)
                    {
                        ImService.removeService(pendingItem);
                    }
                }
            }
            else if (action.equals("_unsubscribe"))
            {
            }
            else if (action.equals("_detailed"))
            {
                if (targetItem.isSessionReady())
                {
                    // Room rows ask the service for room info and pass this panel as the listener;
                    // this panel's onMessage turns room info into a dialog.
                    ImService.requestRoomInfo(targetItem.getDisplayName(), this);
                }
                else
                {
                    // Contact rows open a profile form for the nickname that ImService derives
                    // from the display name.
                    ProfileViewForm profileForm = new ProfileViewForm(ImService.getNickname(targetItem.getDisplayName()));
                    WindowManager.addWindow(profileForm, this);
                    WindowManager.showWindow(profileForm, true, WindowManager.normalAnchor, true);
                }
            }
            else if (action.equals("_roombookmark"))
            {
                ImService.addService(targetItem.getDisplayName(), targetItem.nameLabel.label);
            }
            else if (action.equals("_addtofriends"))
            {
                ImService.addContact(ImService.getNickname(targetItem.getDisplayName()));
            }
        }

        // Checked after the row branch and without looking at the payload, so it also works when
        // no row is selected.
        if (action.equals("_publicrooms"))
        {
            PublicRoomsScreen roomsScreen;
            WindowManager.addWindow(roomsScreen = new PublicRoomsScreen(), null);
            WindowManager.showWindow(roomsScreen, true, WindowManager.normalAnchor, true);
        }
    }

    /**
     * Builds the action keys for a row's menu from the kind of row and the selected tab, then
     * passes them to MenuScreen2.buildItems. Example on the friends tab: a contact row that is
     * already a contact, with isContactAvailable true and subscription 2, gets _sendimmsg,
     * _detailed, _authorize, _refuseauthreq, _remove and _srchplr. With a null row only the
     * tab-wide keys remain: _publicrooms on bookmarks, _srchplr on friends, and nothing on active
     * chats.
     */
    public final Vector getItems(int index, Object payload)
    {
        ChatScreen2 item = (ChatScreen2) payload;
        Vector menuItems = new Vector();
        boolean hasBookmarkTab = this.contactList.isPaneSelected(this.bookmarksTab);
        boolean hasFriendTab = this.contactList.isPaneSelected(this.friendsTab);
        boolean hasActiveChatTab = this.contactList.isPaneSelected(this.activeChatsTab);
        if (item != null)
        {
            // Room rows get _roomopen. Contact rows get messaging and details, plus the
            // authorization keys on the friends tab.
            if (item.isSessionReady())
            {
                menuItems.addElement("_roomopen");
            }
            else
            {
                menuItems.addElement("_sendimmsg");
                menuItems.addElement("_detailed");

                if (hasFriendTab)
                {
                    if (item.isContactAvailable())
                    {
                        menuItems.addElement("_authorize");
                        menuItems.addElement("_refuseauthreq");
                    }

                    ChatScreen2 entry = item;
                    boolean subscribed;
                    // Subscription values 2 and 4 count as subscribed. A row without a roster item
                    // counts as unsubscribed and is offered _authorizerequest.
                    if (item.rosterItem != null && (entry.rosterItem.subscription == 2 || entry.rosterItem.subscription == 4))
                    {
                        subscribed = true;
                    }
                    else
                    {
                        subscribed = false;
                    }

                    if (!subscribed)
                    {
                        menuItems.addElement("_authorizerequest");
                    }
                }
            }

            // Offer adding when not yet in the contact list
            if (!ImService.hasContact(item.getDisplayName()))
            {
                if (item.isSessionReady())
                {
                    menuItems.addElement("_roombookmark");
                }
                else
                {
                    menuItems.addElement("_addtofriends");
                }
            }

            // Room rows get _detailed here, after their add option; contact rows already got it
            // above, so each kind lists it once.
            if (item.isSessionReady())
            {
                menuItems.addElement("_detailed");
            }

            // _remove is never offered on the active-chats tab.
            if (!hasActiveChatTab)
            {
                menuItems.addElement("_remove");
            }
        }

        if (hasBookmarkTab)
        {
            menuItems.addElement("_publicrooms");
        }

        if (hasFriendTab)
        {
            menuItems.addElement("_srchplr");
        }

        return MenuScreen2.buildItems(menuItems);
    }

    public final int getCount()
    {
        // Always 1, whatever the menu state.
        return 1;
    }

    private static SpriteWidget tabLabel(int index)
    {
        return new SpriteWidget(ResourceLoader.getImage(index));
    }

    /**
     * Reduces the argument with getBareJid and compares it, ignoring case, to the display name of
     * each friend and bookmark row. The first match wins, and null means there is no row.
     */
    public final ChatScreen2 findFriend(String jid)
    {
        String bareJid = ImService.getBareJid(jid);

        for (int idx = 0; idx < this.roomEntries.size(); ++idx)
        {
            ChatScreen2 entry;
            if ((entry = (ChatScreen2) this.roomEntries.elementAt(idx)).getDisplayName().equalsIgnoreCase(bareJid))
            {
                return entry;
            }
        }

        return null;
    }

    /**
     * Same lookup as findFriend, but over the active-chat rows.
     */
    public final ChatScreen2 findChat(String displayName)
    {
        String bareJid = ImService.getBareJid(displayName);

        for (int idx = 0; idx < this.chatEntries.size(); ++idx)
        {
            ChatScreen2 entry;
            if ((entry = (ChatScreen2) this.chatEntries.elementAt(idx)).getDisplayName().equalsIgnoreCase(bareJid))
            {
                return entry;
            }
        }

        return null;
    }

    /**
     * Linear search of the room rows and then the chat rows for an id handed out from nextId;
     * returns null when no row has it.
     */
    private ChatScreen2 findItemById(int targetId)
    {
        int roomIdx = 0;

        int chatIdx;
        while (roomIdx < this.roomEntries.size())
        {
            ChatScreen2 roomEntry;
            if ((roomEntry = (ChatScreen2) this.roomEntries.elementAt(roomIdx)).getId() == targetId)
            {
                return roomEntry;
            }

            ++roomIdx;
        }

        chatIdx = 0;

        while (chatIdx < this.chatEntries.size())
        {
            ChatScreen2 chatEntry;
            if ((chatEntry = (ChatScreen2) this.chatEntries.elementAt(chatIdx)).getId() == targetId)
            {
                return chatEntry;
            }

            ++chatIdx;
        }

        return null;
    }

    /**
     * Adds a friend row only if no friend or bookmark row already has this JID, so a repeated
     * roster push does not duplicate rows. A new row starts out composing when the service already
     * holds a chat for it that is in the chat list.
     */
    private void addFriend(RosterEntry entry)
    {
        ChatScreen2 existing = this.findFriend(entry.jid);
        ChatScreen2 item = null;

        if (existing == null)
        {
            // Marked dirty before the row is inserted, so the next validate sorts the new row into
            // place.
            this.setFriendsDirty(true);
            (item = new ChatScreen2(this, entry)).setId(this.nextId++);
            this.roomEntries.addElement(item);
            this.friendsGroup.addItem(item);
            ChatSession chat;
            if ((chat = ImService.findChat(item.getDisplayName(), (String) null)) != null && chat.isInChatList())
            {
                item.setComposing(true);
            }
        }
    }

    /**
     * Bookmark counterpart of addFriend. It uses the same duplicate check across both kinds of
     * row, and sets composing when the room is found and active.
     */
    private void addBookmark(Bookmark bookmark)
    {
        ChatScreen2 existing = this.findFriend(bookmark.jid);
        ChatScreen2 item = null;

        if (existing == null)
        {
            this.setBookmarksDirty(true);
            (item = new ChatScreen2(this, bookmark)).setId(this.nextId++);
            this.roomEntries.addElement(item);
            this.bookmarksGroup.addItem(item);
            ChatRoom room;
            if ((room = ImService.findRoom(item.getDisplayName())) != null && room.isActive())
            {
                item.setComposing(true);
            }
        }
    }

    /**
     * Applies a roster change under the render lock, and does nothing at all when error is set.
     * Action 1 adds every entry. Actions 2, 3 and 4 use only entries[0]: 4 removes the row, 3
     * renames an existing row, and 2 adds the entry, as does 3 for an unknown JID. Any other
     * action value changes nothing but still triggers a rebuild.
     */
    public final void updateFriends(int action, RosterEntry[] entries, ImError error)
    {
        synchronized (FrameManager.getRenderLock())
        {
            if (error == null)
            {
                int i;
                switch (action)
                {
                    case 1:
                        for (i = 0; i < entries.length; ++i)
                        {
                            this.addFriend(entries[i]);
                        }

                        break;

                    case 2:
                    case 3:
                    case 4:
                        RosterEntry entry = entries[0];
                        ChatScreen2 friend = this.findFriend(entry.jid);
                        if (action == 4)
                        {
                            if (friend != null)
                            {
                                this.roomEntries.removeElement(friend);

                                // findFriend searches both columns, so the row may sit in either
                                // one; removal falls back to the bookmarks column.
                                if (!this.friendsGroup.removeChild(friend))
                                {
                                    this.bookmarksGroup.removeChild(friend);
                                }
                            }
                            break;
                        }
                        else if (action == 3 && friend != null)
                        {
                            friend.setName(entry.name);
                            break;
                        }

                        // addFriend does nothing for a JID that already has a row.
                        this.addFriend(entry);
                        break;
                }

                super.rebuildItems();
            }
        }
    }

    /**
     * Pushes a presence change to the matching friend or bookmark row and to the matching chat
     * row. A re-sort is requested only when the row's available flag flips, because the comparator
     * orders on that flag. The column to re-sort is chosen by whether the row has a pending item,
     * and the active-chats column is always marked as well. Nothing is rebuilt here; the dirty
     * flags defer the work to validate.
     */
    public final void updateEntry(ContactResource resource, boolean state)
    {
        synchronized (FrameManager.getRenderLock())
        {
            ChatScreen2 friend;
            if ((friend = this.findFriend(resource.resourceName)) != null)
            {
                boolean wasOnline = friend.available;
                friend.setContact(resource, state);
                if (wasOnline != friend.available)
                {
                    if (!friend.hasPendingItem())
                    {
                        this.setFriendsDirty(true);
                    }
                    else
                    {
                        this.setBookmarksDirty(true);
                    }

                    this.setActiveChatsDirty(true);
                }
            }

            ChatScreen2 chatItem;
            if ((chatItem = this.findChat(resource.resourceName)) != null)
            {
                chatItem.setContact(resource, state);
            }
        }
    }

    /**
     * Status values 1 to 3 open the JID in ChatScreen3 without showing it. They then copy the
     * chat's in-chat-list flag into the composing state of both matching rows, but only when the
     * service has that chat. Other status values are ignored.
     */
    protected final void onStatusChanged(String jid, int status)
    {
        synchronized (FrameManager.getRenderLock())
        {
            switch (status)
            {
                case 1:
                case 2:
                case 3:
                    this.getContextMenu().openRoom(jid, false);
                    ChatSession chat = ImService.findChat(jid, (String) null);
                    ChatScreen2 updateFriend = null;
                    if ((updateFriend = this.findFriend(jid)) != null && chat != null)
                    {
                        updateFriend.setComposing(chat.isInChatList());
                    }

                    ChatScreen2 updateChat = null;
                    if ((updateChat = this.findChat(jid)) != null && chat != null)
                    {
                        updateChat.setComposing(chat.isInChatList());
                    }

                    break;
            }
        }
    }

    /**
     * Applies bookmark updates under the render lock: 1 adds all, 2 adds the first, 4 renames and
     * 3 removes. Note that here 4 renames and 3 removes, the reverse of updateFriends. Every call
     * rebuilds the list.
     */
    public final void updateBookmarks(int action, Bookmark[] bookmarks)
    {
        synchronized (FrameManager.getRenderLock())
        {
            if (action == 1)
            {
                for (int i = 0; i < bookmarks.length; ++i)
                {
                    this.addBookmark(bookmarks[i]);
                }
            }
            else if (action == 2)
            {
                this.addBookmark(bookmarks[0]);
            }
            else if (action == 4)
            {
                ChatScreen2 item;
                if ((item = this.findFriend(bookmarks[0].jid)) != null)
                {
                    item.setName(bookmarks[0].name);
                }
            }
            else if (action == 3)
            {
                this.removeBookmark(bookmarks[0]);
            }

            super.rebuildItems();
        }
    }

    // Remove a bookmark from the contact list
    private void removeBookmark(Bookmark bookmark)
    {
        if (bookmark != null)
        {
            ChatScreen2 item = this.findFriend(bookmark.jid);
            this.roomEntries.removeElement(item);
            this.bookmarksGroup.removeChild(item);
        }
    }

    // Add a chat session
    public final void addChat(ChatSession chat)
    {
        synchronized (FrameManager.getRenderLock())
        {
            ChatScreen2 item;
            // Skips sessions whose JID already has a chat row; the list is rebuilt in both cases.
            if (this.findChat(chat.jid) == null)
            {
                this.setActiveChatsDirty(true);
                item = new ChatScreen2(this, chat);
                item.setId(this.nextId++);
                this.chatEntries.addElement(item);
                this.activeChatsGroup.addItem(item);
                if (chat.isInChatList())
                {
                    item.setComposing(true);
                }
            }

            super.rebuildItems();
        }
    }

    // Remove a chat session
    public final void removeChat(ChatSession chat)
    {
        synchronized (FrameManager.getRenderLock())
        {
            if (chat != null)
            {
                ChatScreen2 item = findChat(chat.jid);
                chatEntries.removeElement(item);
                activeChatsGroup.removeChild(item);
            }

            super.rebuildItems();
        }
    }

    /**
     * Shows the given room details as a _roominfo dialog. The title parameter hides the inherited
     * title field inside this method.
     */
    public final void onMessage(String roomJid, String title, Integer usersCount)
    {
        synchronized (FrameManager.getRenderLock())
        {
            WindowManager.createMessageDialog("_roominfo",
                PublicRoomsScreen.buildRoomInfo(roomJid, title, usersCount), null);
        }
    }

    protected final void onVisibilityChanged(boolean show)
    {
        super.onVisibilityChanged(show);

        // When the panel is shown, every active service chat is opened in ChatScreen3 without
        // being shown. Then, if any chat row is composing, the active-chats tab is selected and
        // the scan stops at the first such row.
        if (show)
        {
            ObjectList list = ImService.getActiveChats();

            for (int i = 0; i < list.size(); ++i)
            {
                ChatSession chat = (ChatSession) list.elementAt(i);
                this.getContextMenu().openRoom(chat.jid, false);
            }

            if (!this.chatEntries.isEmpty())
            {
                for (int j = 0; j < this.chatEntries.size(); ++j)
                {
                    if (((ChatScreen2) this.chatEntries.elementAt(j)).composing)
                    {
                        this.contactList.selectPane(this.contactList.indexOfPane(this.activeChatsTab));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Re-sorts each dirty column, clears its flag and then lets ListWindow validate. Columns
     * untouched since the last pass keep their order.
     */
    public final void validate()
    {
        if (this.friendsDirty)
        {
            GraphicsUtil.sortChildren(this.friendsGroup, sortComparator);
            this.setFriendsDirty(false);
        }

        if (this.bookmarksDirty)
        {
            GraphicsUtil.sortChildren(this.bookmarksGroup, sortComparator);
            this.setBookmarksDirty(false);
        }

        if (this.activeChatsDirty)
        {
            GraphicsUtil.sortChildren(this.activeChatsGroup, sortComparator);
            this.setActiveChatsDirty(false);
        }

        super.validate();
    }

    /**
     * Setting the flag also marks the window invalid, so it stays invalid until validate re-sorts;
     * clearing the flag leaves validity alone.
     */
    private void setFriendsDirty(boolean dirty)
    {
        this.friendsDirty = dirty;

        if (dirty)
        {
            this.setValid(false);
        }
    }

    private void setBookmarksDirty(boolean dirty)
    {
        this.bookmarksDirty = dirty;
        if (dirty)
        {
            this.setValid(false);
        }
    }

    private void setActiveChatsDirty(boolean dirty)
    {
        this.activeChatsDirty = dirty;
        if (dirty)
        {
            this.setValid(false);
        }
    }
}
