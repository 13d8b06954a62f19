/*
 * Shows the current chat room's panel in a window and serves as that window's menu model. The
 * constructor builds a ChatPanel only when a room is current. getItems decides which menu entries
 * appear and caches the panel's link list. notifyItem acts on the chosen entry by submitting input
 * or opening a smiley picker, URL entry screen or link list. Results from those child windows come
 * back through onChildEvent and are written into the panel, and onClosed hands the panel its
 * draft-saving step.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatScreen
        extends ListWindow
        implements MenuModel {

    /**
     * Link list cached by the last getItems call that ran with active input; notifyItem passes it
     * to the link selector, so "_urlslist" only works after the menu has been built.
     */
    private Vector urlList = null;

    private ChatPanel chatView;
//------------------------------------------------------------------------------

    public ChatScreen() {
        setId(220);
        setVisible(false);

        ChatPanel chatView = null;

        // Create the chat view
        ChatRoom chat = ImService.getCurrentRoom();
        // An online room is treated as a game room: it gets screen id -18 instead of -14, and its
        // panel is not registered as an input listener.
        boolean isRoomGame = (chat != null) && chat.isRoomOnline;
        if (chat != null) {
            chatView = new ChatPanel(chat, true);
            chatView.setTransparent(false);
            chatView.setZOrder(15721675);
            chatView.setHeaderFont(ResourceLoader.getFont(0));
            if (!isRoomGame) addInputListener(chatView);
        }
        this.chatView = chatView;

        // For example, a current room with isRoomOnline false gives screenId -14, and the panel
        // does receive input events.
        int screenId = isRoomGame ? -18 : -14;
        ScreenFactory.getRoomSlot(screenId);
        // chatView may be null here when no room is current; the menu is then not shown.
        createLabeledWindow(chatView, "_gamechat", getId(), screenId, true);
    }


    public final void onIndexChanged(int index) {

    }
//------------------------------------------------------------------------------

    protected final void onSelect(int index) {

    }

    public final void onChildEvent(int event, Component source, Component child) {
        switch (event) {
            // Back button
            case 8:
                hasFlag(0);
                break;
            case 7:
                // Show menu
                if (chatView == null) break;
                // The menu is built from the panel's channel and shown only when getItems produced
                // at least one entry, so with inactive input nothing opens.
                MenuScreen2 menuWindow = new MenuScreen2(this, chatView.getChannel());
                if (menuWindow.getItemCount2() > 0) {
                    WindowManager.addWindow(menuWindow, this);
                    WindowManager.showWindow(menuWindow, false, 16, true);
                }
                break;
            // Event 2 carries a closing child window: a URL entry screen contributes a link
            // message, and a smiley picker contributes its smiley only when its stateIndex is 1.
            case 2:
                // Add url link
                if (child instanceof UrlEntryScreen) {
                    UrlEntryScreen urlScreen = (UrlEntryScreen) child;
                    chatView.addLink(urlScreen.buildUrlMessage());
                } else

                    // Add smiley
                    if (child instanceof SmileyPicker) {
                        SmileyPicker smileyPicker = (SmileyPicker) child;
                        if (smileyPicker.stateIndex == 1) {
                            chatView.appendInputText(smileyPicker.selectedSmile);
                        }
                    }
                break;
        }
    }
//------------------------------------------------------------------------------

    protected final void paintBackground(Graphics g) {

    }
//------------------------------------------------------------------------------

    public final void onClosed() {
        // Lets the panel keep its unsent text and detach itself; skipped when no room was current
        // at construction.
        if (chatView != null) chatView.saveDraftAndUnregister();
    }
//------------------------------------------------------------------------------

    public final void notifyItem(String itemId, Object param) {
        // The menu passes the chat channel as the parameter; with a null channel every item is
        // ignored.
        ChatSession channel = (ChatSession) param;
        if (channel != null) {
            if (itemId.equals("_sendimmsg")) {
                //send message
                if (chatView != null) chatView.submitInput();
            } else if (itemId.equals("_picksmile")) {
                //open smile picker
                SmileyPicker smileyPicker = new SmileyPicker();
                WindowManager.addWindow(smileyPicker, this);
                WindowManager.showWindow(smileyPicker, false, WindowManager.normalAnchor, true);
            } else if (itemId.equals("_enterurlaction")) {

                UrlEntryScreen urlScreen = new UrlEntryScreen();
                WindowManager.addWindow(urlScreen, this);
                WindowManager.showWindow(urlScreen, true, WindowManager.normalAnchor, true);
            } else if (itemId.equals("_urlslist")) {
                // Uses urlList as cached by getItems, which ran when this menu was built.
                UrlSelectPanel urlSelPanel = new UrlSelectPanel(urlList);
                WindowManager.addWindow(urlSelPanel, this);
                WindowManager.showWindow(urlSelPanel, true, WindowManager.normalAnchor, true);
            }
        }
    }

    public final Vector getItems(int type, Object param) {
        ChatSession channel = (ChatSession) param;
        Vector menuItems = new Vector();
        // Entries are offered only for a non-null channel with active input; the link-list entry
        // is added only when the panel currently holds links.
        if (channel != null && chatView.isInputActive()) {
            menuItems.addElement("_sendimmsg");
            menuItems.addElement("_picksmile");
            menuItems.addElement("_enterurlaction");

            urlList = chatView.getLinkItems();
            if (!urlList.isEmpty()) {
                menuItems.addElement("_urlslist");
            }
        }
        return MenuScreen2.buildItems(menuItems);
    }

    /**
     * Always reports a single menu group.
     */
    public final int getCount() {
        return 1;
    }
}
