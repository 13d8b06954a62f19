/*
 * Models a group chat room on top of ChatSession. It keeps occupants keyed by lowercased JID and
 * derives one online flag from four conditions. Selection changes, the join state and the offline
 * mode each feed into checkRoomOnLine, which recomputes the flag and, only when it flips, tells
 * every listener to show or hide its input field. A virtual room, built by the two-argument
 * constructor, is kept out of the chat list, never counts as active and links itself to a table
 * view found from its nickname.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ChatRoom extends ChatSession {
  
  Hashtable occupants = new Hashtable();
  Vector occupantList = new Vector();
  
  /**
   * Set only by the two-argument constructor; virtual rooms skip clearing messages on rejoin and
   * ask for no history.
   */
  boolean isVirtual = false;
    
  private boolean isOfflineRoom = false;
    
  boolean isUserJoined           = false;
  
  public boolean isRoomOnline             = false;
    
  boolean isReachable            = false;
    

  public ChatRoom(String jidWoResource) {
    super(jidWoResource);
  }
  
  public ChatRoom(String jidWoResource, boolean arg1) {
    super(jidWoResource);
    setOfflineRoom(arg1);
    isVirtual = true;
    
    // The nickname part of the JID must be a decimal table id, otherwise parseInt throws
    // NumberFormatException out of the constructor.
    int tableId = Integer.parseInt(ImService.getNickname(jidWoResource));
    Table table=TableManager.getTableByTableId(tableId);
    // The index lookup is tried only for offline rooms, after the id lookup found nothing.
    if ((table==null)&&(arg1)) {
      // Fall back to looking the table up by index
      table=TableManager.getTableByIndex(tableId);
    }
    if ((table != null) && (table.view != null)) {
      table.view.setChatModel(this);
    }
  }
  
  public final boolean isConference() { return true; }
  
  // --------------- Occupants --------------------------
  
  final Occupant getOccupant(String JID) {
    // Lookups lowercase the JID, so entries are found only if they were stored under lowercased
    // JIDs.
    return (Occupant) occupants.get(JID.toLowerCase());
  }
  
  public final int getRole(String JID) {
    Occupant occupant = getOccupant(JID);
    if (occupant == null) {
      // An unknown JID has role 0.
      return 0;
    }
    return occupant.role;
  }
  
  public final String getNickname(String JID) {
    final Occupant occupant = getOccupant(JID);
       if ((occupant!=null)&&(occupant.nick!=null)) {
         return occupant.nick;
       }
    // Without a known nickname, the resource part of the JID stands in.
    return ImService.getResource(JID);
  }
  
  protected final void rejoin() {
    // Does nothing unless the user has joined. The user's own role is reset to 0, and for real
    // rooms each listener's messages are cleared before the join request, which asks for history
    // only for them.
    if (isUserJoined) {
      Occupant me = getOccupant(jid+'/'+UserSession.getNick());
      if (me!=null) {
        me.role=0;
      }
      if (!isVirtual) {
        for (int i=0; i<listeners.size(); i++) {
          ((ChatListener)listeners.elementAt(i)).clearMessages(this);
        }
      }
      ImService.joinRoomWithHistory(jid, !isVirtual);
    }
  }
  
  public final boolean isInChatList() {
    if (isVirtual) {
      return false;
    } else {
      return super.isInChatList();
    }
  }
    
  public final boolean isActive() {
    if (isVirtual) {
      return false;
    } else {
      return super.isActive();
    }
  }
  
  final boolean checkRoomOnLine() {
    AppShell.getLog().debug(">>>Room.checkRoomOnLine() roomJid=" + jid);
    AppShell.getLog().debug(">>>Room.checkRoomOnLine() isOfflineRoom()=" + isOfflineRoom);
    AppShell.getLog().debug(">>>Room.checkRoomOnLine() isOnLine()=" + selected);
    AppShell.getLog().debug(">>>Room.checkRoomOnLine() isUserJoined()=" + isUserJoined);
    
    // Online needs all four conditions: with the room not offline, selected, joined and reachable
    // the result is true, and if it was false before, listeners are told to show input and the
    // method returns true.
    boolean isRoomOnLineNewValue=!isOfflineRoom && selected && isUserJoined && isReachable;
    boolean isNewValue=isRoomOnLineNewValue != isRoomOnline;
    AppShell.getLog().debug(">>>Room.checkRoomOnLine() isRoomOnLineNewValue=" + isRoomOnLineNewValue);
    AppShell.getLog().debug(">>>Room.checkRoomOnLine() isNewValue=" + isNewValue);
    if (isNewValue) {
      setRoomOnline(isRoomOnLineNewValue);
      return true;
    } else {
      return false;
    }
  }
  
  public final void select() {
    setSelected(true);
  }
  
  public final void deselect() {
    setSelected(false);
  }
  
  protected final boolean setSelected( boolean value ) {
    // The online flag is re-checked only when the base class reports a selection change; the
    // result says whether that flag flipped.
    if (super.setSelected(value)) {
      return checkRoomOnLine();
    } else {
      return false;
    }
  }
  
  final void setUserJoined(boolean isUserJoined) {
    // Re-checking only on a real change avoids needless recomputation for repeated calls with the
    // same value.
    boolean changed = this.isUserJoined!=isUserJoined;
    this.isUserJoined=isUserJoined;
    if (changed) {
      checkRoomOnLine();
    }
  }
  
  private void setRoomOnline(boolean value) {
    // Listeners are notified once per flip; setting the same value again does nothing.
    boolean isNewValue = this.isRoomOnline!=value;
    this.isRoomOnline=value;
    AppShell.getLog().debug(">>>Room.setRoomOnline() value=" + value);
    AppShell.getLog().debug(">>>Room.setRoomOnline() isNewValue=" + isNewValue);
    if (isNewValue) {
      for(int i=0; i<listeners.size(); i++) {
          if(value) {
              ((ChatListener)listeners.elementAt(i)).showInputField();
          } else {
              ((ChatListener)listeners.elementAt(i)).hideInputField();
          }
      }
    }
  }

  
  
  public final void setOfflineRoom( boolean value ) {
    // Like setUserJoined, the online flag is re-checked only when the value changes.
    boolean refresh = isOfflineRoom!=value;
    isOfflineRoom=value;
    if (refresh) {
      checkRoomOnLine();
    }
  }
}
