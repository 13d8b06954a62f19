/*
 * Hosts chat sessions as tabs in one window, each shown through a ChatPanel cached per session in
 * roomViews. openRoom finds or creates a session, listens to it, adds its tab and registers it
 * with the contact list screen; closeRoom undoes these steps and leaves the window once no session
 * remains. The rooms vector is read by the selected tab index, so its order must match the tab
 * panes. getItems builds the room menu and notifyItem acts on it, and windows opened from it
 * report back through onChildEvent.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ChatScreen3 extends ListWindow
  implements ChatListener, MenuModel {
  
  private TabbedPane tabs;
  /**
   * Kept in the same order as the tab panes, since selectedRoom reads it by tab index.
   */
  private Vector rooms = new Vector();
  private ContactListPanel returnScreen;
  /**
   * Maps each session to its ChatPanel, so reopening a session reuses the same view.
   */
  private Hashtable roomViews;
  
  public ChatScreen3(ContactListPanel returnScreen) {
    super("_chat");
    this.returnScreen = returnScreen;
    
    roomViews = new Hashtable();
    
    tabs=new TabbedPane();
    tabs.tabRow.setVisible(true);
    tabs.paneForm.setTransparent(false);
    tabs.paneForm.setZOrder(0xEFE4CB);
    ScreenFactory.getRoomSlot(-18);
    createLabeledWindow(tabs, title, 0xD3, -18, true);
    
    content.setKeyScrollEnabled(false);
  }
  
  protected final void openRoom(String roomJid, boolean setFocus) {
    // An existing session for the JID is reused before a new one is created.
    ChatSession room = ImService.findChat(roomJid, (String) null);
    if (room==null) {
      room = ImService.createChat(roomJid, null);
    }
    
    // Stops this window from being registered twice as a listener when a room is reopened.
    if (!rooms.contains(room)) {
      rooms.addElement(room);
      room.addListener(this);
    }
    
    
    ChatPanel view = (ChatPanel) roomViews.get(room);
    if (view==null) {
      view=new ChatPanel(room,true);
      roomViews.put(room,view);
    }
    
    
    int tab=tabs.indexOfPane(view);
    // A tab is added only when the view has none; its index is looked up again after addPane and
    // must now be found. Only a newly added tab registers the room with the contact list screen.
    if (tab==-1) {
      tabs.addPane(view,new ChatTabView(view));
      tab=tabs.indexOfPane(view);
      if (tab==-1) {
        throw new RuntimeException("WTF!!! Tab index MUST be not negative");
      }
      
      // Register room
      if (returnScreen!=null) {
        returnScreen.addChat(room);
      }
    }
    
    if (setFocus) {
      tabs.selectPane(tab);
    }
  }
  
  /**
   * Removes the room's tab column from the tab row, its pane and its entry in rooms; the last room
   * closed leaves the window.
   */
  private void closeRoom(ChatSession closedChat) {
    
    // Close room
    ChatPanel view = (ChatPanel)roomViews.get(closedChat);
    if (view!=null) {
      int pane=tabs.indexOfPane(view);
      // Remove the pane's tab column from the tab row
      TableGrid grid = tabs.tabRow;
      // The tab row stores cells row by row, columns per row, so pane p in row r sits at
      // r*columns+p. The column count is read before removeColumn changes it, and rows are walked
      // from the last so earlier indices stay valid: with 3 columns, 2 rows and pane 1, cells 4
      // then 1 are removed.
      if (pane >= 0 && pane < grid.model.colCount) {
        int columns = grid.model.colCount;
        grid.model.removeColumn(pane);
        for (int row = grid.model.rowCount - 1; row >= 0; row--) {
          grid.cells.removeChild(grid.cells.getItem(row * columns + pane));
        }
        grid.updateCellIndices();
      }
      // Remove the pane and move the selection if the closed tab was selected
      tabs.paneForm.removeChild(tabs.paneForm.getItem(pane));
      // When the closed tab was selected, the same index now holds the next tab, clamped to the
      // last pane: closing tab 2 of 3 selects tab 1.
      if (pane == tabs.selectedIndex) {
        tabs.selectedIndex = -1;
        if (pane >= tabs.paneForm.children.size()) {
          pane = tabs.paneForm.children.size() - 1;
        }
        tabs.selectPane(pane);
      }
    }
    rooms.removeElement(closedChat);
    
    // Deregister room
    if (returnScreen!=null) {
      returnScreen.removeChat(closedChat);
    }
    // The session's activity mark is reset once its tab is gone.
    closedChat.hasActivity = false;

    if (rooms.isEmpty()) {
      returnToPrevious();
    }
  }
  
  /**
   * Used both when the last room closes and on event 8.
   */
  private void returnToPrevious() {
    if (returnScreen!=null) {
      WindowManager.showWindow(returnScreen,true,-1,true);
    } else {
      hasFlag(0);
    }
  }
  
  protected final void onSelect(int index) {
  }
  
  public final void onChildEvent(int eventType, Component src, Component child) {
    switch (eventType) {
    // Event 2 carries a result from a child window opened from the menu: a URL entry becomes a
    // link in the selected view, and the smiley picker's text is appended to the input only when
    // its stateIndex is 1.
    case 2:{
      if (child instanceof UrlEntryScreen) {
        ChatPanel view = selectedRoomView();
        if (view!=null) {
          view.addLink(((UrlEntryScreen)child).buildUrlMessage());
        }
      } else if (child instanceof SmileyPicker) {
        SmileyPicker picker = (SmileyPicker) child;
        if (picker.stateIndex==1) {
          ChatPanel view = selectedRoomView();
          if (view!=null) {
            view.appendInputText(picker.selectedSmile);
          }
        }
      }
      break;
    }
    case 8:{
      returnToPrevious();
      break;
    }
    // Short-circuit evaluation builds the menu only when a tab is selected, and it is shown only
    // if it has at least one item.
    case 7:{
      ChatSession room = selectedRoom();
      MenuScreen2 menu;
      if ((tabs.selectedIndex!=-1)&&(((menu = new MenuScreen2(this, room)).getItemCount2() > 0))) {
        WindowManager.addWindow(menu,this);
        WindowManager.showWindow(menu, false, 16, true);
      }
    }
    }
  }
  
  private ChatSession selectedRoom() {
    // Returns null when no tab is selected; otherwise the tab index picks the session from rooms.
    int index=tabs.selectedIndex;
    if (index!=-1) {
      return (ChatSession)rooms.elementAt(index);
    }
    return null;
  }
  
  private ChatPanel selectedRoomView() {
    ChatSession room = selectedRoom();
    if (room!=null) {
      return (ChatPanel)roomViews.get(room);
    } else {
      return null;
    }
    
  }
  
  // Info vector index constants
  protected static int noIndex          = -1;
  
  /**
   * Builds the menu items for the room
   * @param  index - not used
   * @param  obj - the room for which the menu items will be built
   * @return the menu items for the room
   */
  public final Vector getItems(int index, Object obj) {
    
    // obj is the room the menu was built for; a null room yields an empty item list.
    ChatSession room = (ChatSession)obj;
    
    Vector data = new Vector();
    
    if (room!=null) {
      
      // Input actions are offered only while a conference is online or a one-to-one chat is
      // selected.
      if ( ( room.isConference() && ((ChatRoom)room).isRoomOnline ) ||
                   (!room.isConference() && room.selected ) ) {
        data.addElement ("_sendimmsg");
        data.addElement ("_picksmile" );
        data.addElement ("_enterurlaction" );
      }
      
      // Uses the selected tab's view, not one found from obj, and stores its link items in extra
      // for a later _urlslist choice.
      ChatPanel view = selectedRoomView();
      if (view!=null) {
        extra = view.getLinkItems();
        if (!extra.isEmpty()) {
          data.addElement("_urlslist");
        }
      }
      
      if (room.isConference()) {
        data.addElement("_showoccupants");
        data.addElement("_leaveroom");
      } else {
        data.addElement("_detailed");
      }
      // Every room gets _close.
      data.addElement("_close");
      
    
    }
    
    return MenuScreen2.buildItems(data);
  }
  
  /**
   * Written by getItems and read by notifyItem, so the URL list shows the links from the most
   * recent menu build.
   */
  private Vector extra = null;
  
  /** Returns the items count in the info vector */
  public final int getCount() {
    return 1;
  }
  
  /**
   * Reacts on  item selection in room's menu
   * @param key - key of item, in fact its just a item label string
   * @param extra - the room the menu was built for, see: getItems()
   */
  public final void notifyItem(String key, Object extra) {
    // The parameter extra is the room and hides the field of the same name, which is reached as
    // this.extra below.
    ChatSession room = (ChatSession)extra;
    
    if (room!=null) {
      if (key.equals("_sendimmsg")) {
        ChatPanel view = selectedRoomView();
        if (view!=null) {
          view.submitInput();
        }
      } else if (key.equals("_picksmile")) {
        // The picker's choice comes back through onChildEvent as event 2.
        SmileyPicker picker = new SmileyPicker();
        WindowManager.addWindow(picker,this);
        WindowManager.showWindow(picker,false,WindowManager.normalAnchor,true);
      } else if (key.equals("_close")) {
        closeRoom(room);
      } else if (key.equals("_showoccupants")) {
        
        ChatRoom ChatSession = (ChatRoom)room;
        
        Vector occupantList = new Vector();
        
        // Lists the nickname of every occupant whose role is not 1; the title carries the count,
        // so three listed occupants give _occupantslist(3).
        Enumeration listEn = ChatSession.occupants.keys();
        while (listEn.hasMoreElements()) {
          String occupant = (String)listEn.nextElement();
          Occupant occ = (Occupant)ChatSession.occupants.get(occupant);
          if (occ.role != 1) {
            occupantList.addElement(ChatSession.getNickname(occupant));
          }
        }
        Vector occupants=occupantList;
        UserListPanel list = new UserListPanel (occupants, new StringBuffer().append("_occupantslist").append("(").append(occupants.size()).append(")").toString(), Util.stringComparer);
        WindowManager.addWindow(list,null);
        WindowManager.showWindow(list,true,WindowManager.normalAnchor,true);
        
      } else if (key.equals("_leaveroom")) {
        // The room is left through ImService before its tab is closed.
        ImService.leaveRoom((ChatRoom)room);
        closeRoom(room);
      } else if (key.equals("_enterurlaction")) {
        UrlEntryScreen screen = new UrlEntryScreen();
        WindowManager.addWindow(screen,this);
        WindowManager.showWindow(screen, true, WindowManager.normalAnchor, true);
      } else if (key.equals("_urlslist")) {
        UrlSelectPanel picker = new UrlSelectPanel(this.extra);
        WindowManager.addWindow(picker,this);
        WindowManager.showWindow(picker,true,WindowManager.normalAnchor,true);
      } else if (key.equals("_detailed")) {
        // The profile is looked up by the nickname part of the session JID.
        ProfileViewForm form = new ProfileViewForm(ImService.getNickname(room.jid));
        WindowManager.addWindow(form,this);
        WindowManager.showWindow(form,true,WindowManager.normalAnchor,true);
      }
    }
  }
  
  protected final void onClosed() {
    // Unregisters this window from every session that got a view and saves each view's draft.
    Enumeration roomsEn = roomViews.elements();
    while (roomsEn.hasMoreElements()) {
      ChatPanel view = (ChatPanel)roomsEn.nextElement();
      view.getChannel().removeListener(this);
      view.saveDraftAndUnregister();
    }
  }
  
  protected final void onVisibilityChanged(boolean state) {
    // After base handling, the selected view's session is closed on every visibility change,
    // whether shown or hidden.
    super.onVisibilityChanged(state);
    ChatPanel view = selectedRoomView();
    if (view!=null) {
      view.getChannel().close();
    }
  }
  
  private void hideRoomAlerts(ChatSession room) {
    // When the contact list screen exists, the composing mark is cleared on both its contact entry
    // and its chat entry for the room's JID.
    if (returnScreen!=null) {
      ChatScreen2 item;
      item=returnScreen.findFriend(room.jid);
      if (item!=null) {
        item.setComposing(false);
      }
      item=returnScreen.findChat(room.jid);
      if (item!=null) {
        item.setComposing(false);
      }
    }
  }
  
  public static void showRoom(String roomJid) {
    // The window is shown before the room is opened, and the room takes focus.
    ChatScreen3 window=(ChatScreen3)WindowManager.createWindow(211);
    WindowManager.showWindow(window,true,WindowManager.normalAnchor,true);
    window.openRoom(roomJid,true);
  }
  
  // ----------------- ChatListener implementation ----------------
  public final void appendMessage(ChatSession room, ChatMessage msg) {
  }
  
  public final void hideInputField() {
  }
  
  public final void showInputField() {
  }
  
  /**
   * Attaching a session or clearing its messages removes its alerts from the contact list.
   */
  public final void onChannelAttach(ChatSession room) {
    hideRoomAlerts(room);
  }
  
  public final void clearMessages(ChatSession room) {
    hideRoomAlerts(room);
  }
}
