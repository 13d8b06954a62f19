/*
 * Keeps the client's instant-messaging state (roster entries, contact presence, bookmarks and
 * every open chat or room) and reacts to callbacks from the IM connection and the network and auth
 * managers. Startup runs init, and then onStart builds the connection. When service 5 becomes
 * available, tryAuthorize sends request 1. A successful onAuthorizationResult records the service
 * name, asks for the roster and rejoins rooms, and the roster reply then sends presence and
 * queries bookmarks. All of this goes through one static instance and static registries, chat
 * registration and removal run under the frame manager's render lock, and many outgoing actions
 * return silently unless both connected and authorized are set.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ImService implements AuthListener, StateListener, ServiceListener, ImListener
{
	/**
	 * Shared instance created by init; most static helpers dereference it, so they must not run
	 * before init.
	 */
	static ImService instance = null;
	private ImConnection connection;
	ContactListPanel listener = null;
    /**
     * roster, contacts and chatsByName are keyed by the lower-cased bare JID, so "Bob@Host/phone"
     * and "bob@host" share one entry; chatsById is keyed by chat id, and services by the
     * lower-cased bookmark JID without stripping a resource.
     */
    private Hashtable roster = new Hashtable();
    private Hashtable contacts = new Hashtable();
    private Hashtable chatsByName = new Hashtable();
    private Hashtable chatsById = new Hashtable();
    private Hashtable services = new Hashtable();
    /**
     * Set on successful authorization; toFullJid and table room JIDs append it, so before then
     * they produce JIDs ending in "@" or "conference.".
     */
    private String serviceName = "";
    /**
     * Locally generated chat ids are this random prefix followed by chatCounter, so prefix P with
     * counter 3 gives "P3"; the counter only grows.
     */
    private static String chatIdPrefix = Utils.randomString();
    private static int chatCounter = 0;
	/**
	 * At most one hosted-rooms request and one room-info request can be pending; each callback is
	 * cleared when its result arrives or on onStop.
	 */
	private RoomListListener hostedRoomsCallback = null;
	private MessageListener roomInfoCallback = null;
	/**
	 * True only while connected and authorized are both true; only updateActiveState changes it,
	 * and each flip selects or deselects every chat.
	 */
	private static boolean active = false;
	private boolean connected = false;
	private boolean authorized = false;
	/**
	 * Every registered chat and room in registration order, walked on each active-state change.
	 */
	private static ObjectList allChats = new ObjectList((byte) 0);
	/**
	 * Subscribed to every registered chat; its hasUnread flag is what isRegistryEnabled reports.
	 */
	private static UnreadTracker chatRegistry = new UnreadTracker();

	/**
	 * Returns the room for the current table, creating and registering it when missing; null when
	 * no table is current.
	 */
	public static ChatRoom getCurrentRoom()
	{
		return ImService.getRoomForTable (TableManager.getCurrentTable());
    }
    
	/**
	 * Only conference rooms flagged isVirtual are removed; other chats stay registered.
	 */
	public static void removeGameRoom (ChatSession chat)
	{
		if (chat.isConference() && ((ChatRoom)chat).isVirtual) ImService.removeRoom(chat.jid);
    }
    
	public static ChatRoom getRoomForTable (Table table)
	{
    synchronized(FrameManager.getRenderLock())
    {
    ChatRoom room = null;
		if (table != null)
		{
      Table current = table;
      String jid = null;
      if (current != null)
      {
        if (current.tableInfo != null) jid = current.tableInfo.tableName+"@conference."+instance.serviceName;
        if (!current.isCashGame()) jid = current.tableId+"@conference.singlegame";
      }
			String roomJid = jid;
			room = ImService.findRoom(jid);
			if (room == null)
			{
				room = new ChatRoom(roomJid, true);
				ImService.registerChat(room, roomJid, null);
      }
    }
    return room;
    }
  }

	/**
	 * Adds a chat to every registry: first evicts any chat stored under the same bare JID, so
	 * chatsByName holds one chat per key and the evicted chat leaves the unread tracker, then
	 * subscribes the tracker and indexes the chat by name and, when given, by id.
	 */
	private static void registerChat (ChatSession chat, String jid, String chatId)
	{
	synchronized(FrameManager.getRenderLock())
	{
		if (chat == null) return;
		ImService.removeRoom(jid);
		// The contains check keeps allChats free of duplicates when the same object is registered
		// again.
		if (!ImService.allChats.contains(chat)) ImService.allChats.addElement(chat);
		chat.addListener(ImService.chatRegistry);
		ImService.chatRegistry.addSession(chat);
		if (jid != null) instance.chatsByName.put(ImService.getBareJid(jid).toLowerCase(), chat);
		if (chatId != null) instance.chatsById.put(chatId, chat);
	}
  }

	/**
	 * Unregisters whatever chat is stored under the bare, lower-cased JID: drops it from allChats
	 * and the unread tracker, then removes every chatsById key pointing to the same object, so
	 * later lookups by id miss it too. Does nothing when no chat is stored under that key.
	 */
	private static void removeRoom (String jid)
	{
	synchronized(FrameManager.getRenderLock())
  {
		String key = ImService.getBareJid(jid).toLowerCase();
		ChatSession chat = (ChatSession)instance.chatsByName.get(key);
		if (chat != null)
		{
			AppShell.getLog().info("removing room: "+jid+' '+chat);
			ImService.allChats.removeElement(chat);
			chat.removeListener(ImService.chatRegistry);
			ImService.chatRegistry.removeSession(chat);
			instance.chatsByName.remove(key);
			Enumeration enumeration = instance.chatsById.keys(); 
			while (enumeration.hasMoreElements())
			{
        String chatId = (String)enumeration.nextElement();
				ChatSession other = (ChatSession)instance.chatsById.get(chatId);
				if (other == chat) instance.chatsById.remove(chatId);
			}
		}
  }
  }

	/**
	 * Prefers a non-blank roster name, otherwise the text before "@"; for "alice@host/x" with no
	 * roster name it returns "alice".
	 */
	public static String getDisplayName (String jid)
	{
		RosterEntry entry = instance.findRosterEntry(jid);
		String name;
		if (entry != null && entry.name != null && entry.name.trim().length() != 0)
			name = entry.name;
		else
			name = ImService.getNickname(jid);
		return name;
	}

	/**
	 * Private, so init is the only way to build the shared instance; it subscribes to connection
	 * and service events, while auth events are added in init.
	 */
	private ImService()
	{
		NetworkManager.addConnectionListener(this);
		NetworkManager.addServiceListener(this);
	}

	/**
	 * Creating the instance is guarded, but addListener runs on every call, not only the first.
	 */
	public static void init()
	{
		if (ImService.instance == null) ImService.instance = new ImService();
		AuthManager.addListener(ImService.instance);
	}

	protected static void setListener (ContactListPanel panel)
	{
		ImService.instance.listener = panel;
	}

	/**
	 * Looks up by lower-cased bare JID, so any resource or letter case in jid is ignored.
	 */
	RosterEntry findRosterEntry (String jid)
	{
		return (RosterEntry)roster.get(ImService.getBareJid(jid).toLowerCase());
	}

	/**
	 * Finds or creates the ContactResource for the bare JID and applies the presence type. Types 1
	 * and 2 pass true or false with the full JID to updateResource, which reports whether anything
	 * changed; 3 marks online; 4 shows the granted dialog; 6 marks offline, sends presence 5 and
	 * shows the cancelled dialog; 7 logs. Availability 0 keeps the stored code. The contact is
	 * always notified, and changed can only be true for types 1 and 2.
	 */
	private ContactResource updatePresence (String jid, int type, int availability)
	{
    ContactResource contact = ImService.findContact(jid);
		if (contact == null)
		{
			contact = new ContactResource(jid);
			contacts.put(ImService.getBareJid(jid).toLowerCase(), contact);
    }
		boolean changed = false;
		if (type == 1) changed = contact.updateResource(true, jid);
		else if (type == 2) changed = contact.updateResource(false, jid);
		else if (type == 3) contact.setOnline(true);
		else if (type == 4)
      WindowManager.createMessageDialog ("_authdialogcaption", Utils.format("_authgrantedtext", new String[] {ImService.getNickname(contact.resourceName)}), null);
		else if (type == 5)
		{
			// nothing to do for this presence type
		}
		else if (type == 6)
		{
			contact.setOnline(false);
			ImService.instance.connection.sendPresence (ImService.getBareJid(contact.resourceName), 5);
      WindowManager.createMessageDialog ("_authdialogcaption", Utils.format("_authcanceltext", new String[] {ImService.getNickname(contact.resourceName)}), null);
		}
		else if (type == 7) AppShell.getLog().error ("Presence type error");
		if (contact.availabilityCode != availability && availability != 0) contact.availabilityCode = availability;
		contact.notifyChanged(changed);
		return contact;
  }

	/**
	 * Routes a presence: with no occupant it is a contact presence handled by updatePresence; with
	 * an occupant it updates a room already registered for from, and presences for unknown rooms
	 * are dropped. Errors or a null sender are only logged.
	 */
	public final void onPresence (String from, String to, String status, int availability, int type, ImError error, 
                 Occupant occupant)
	{
		if (error == null && from != null)
		{
			if (occupant != null)
			{
      ChatRoom room = findRoom(from);
      if (room != null)
      {
        int changed = 0;
        // our own presence in the room decides whether the room is reachable
        if (occupant != null && ImService.getResource(from).equalsIgnoreCase(UserSession.getNick()))
        {
          // Roles 1 and 2 make the room unreachable and any other role makes it reachable;
          // checkRoomOnLine runs only when reachability flips.
          boolean reachable = occupant.role != 2 && occupant.role != 1;
          changed = room.isReachable != reachable ? 1 : 0;
          room.isReachable = reachable;
          if (changed != 0) room.checkRoomOnLine();
          // Role 1 counts as leaving; this isUserJoined flag is what onAuthorizationResult checks
          // to rejoin rooms after reauthorization.
          if (occupant.role == 1)
          {
            room.setUserJoined(false);
            AppShell.getLog().info("user left from the room: " + room.jid);
          }
          else
          {
            AppShell.getLog().info("user joined to the room: " + room.jid + " (role=" + occupant.role + ')');
            room.setUserJoined(true);
          }
        }
        // Occupant listeners are told before the occupant map changes, so they still see the
        // previous entry.
        for (int k = 0; k < room.occupantList.size(); k++)
          ((OccupantListener)room.occupantList.elementAt(k)).onOccupant(from, occupant);
        // Occupants are keyed by the lower-cased full occupant JID; a role 1 presence stores and
        // then removes the entry, leaving it absent.
        String key = from.toLowerCase();
        // A missing nick defaults to the resource, so "room@conf/bob" gives "bob".
        if (occupant.nick == null) occupant.nick = ImService.getResource(from);
        room.occupants.put(key, occupant);
        if (occupant.role == 1) room.occupants.remove(key);
        // Inside a room, only the user's own presence reaches the contact table, and only while a
        // contact list panel is attached.
        if (listener != null)
				{
					if (ImService.getResource(from).equalsIgnoreCase(UserSession.getNick()))
					{
						updatePresence(from, type, availability);
					}
				}
      }
			}
			else
			{
				updatePresence(from, type, availability);
			}
		}
		else
		{
			AppShell.getLog().error("Wrong presence!\nfrom: "+from+"\nto: "+to+"\nstatus: "+GraphicsUtil.quote(status)+"\ntype: "+type+"\nerror:"+ImService.describeError(error));
		}
	}

	/**
	 * Merges into an existing entry field by field, so holders of the existing object see the new
	 * values; otherwise stores entry itself. A missing name is filled with the display name unless
	 * keepName is true.
	 */
	private void storeRosterEntry (RosterEntry entry, boolean keepName)
	{
		RosterEntry existing = findRosterEntry(entry.jid);
		if (entry.name == null && !keepName) entry.name = getDisplayName(entry.jid);
		if (existing != null)
		{
			existing.name = entry.name;
			existing.subscription = entry.subscription;
			existing.ask = entry.ask;
			existing.groups = entry.groups;
		}
		else roster.put(ImService.getBareJid(entry.jid).toLowerCase(), entry);
	}

	/**
	 * True for a roster entry under the bare JID or for a bookmark under the lower-cased JID as
	 * given; the bookmark lookup does not strip a resource.
	 */
	public static boolean hasContact (String jid)
	{
		return instance.findRosterEntry(jid) != null || ImService.findService(jid) != null;
	}

	/**
	 * Handles roster replies by action. Action 1 stores every entry, sends presence 1 and then
	 * queries bookmarks, so bookmarks are requested only after the roster arrives. Actions 2 and 3
	 * store entries[0], and 4 removes it. Nameless entries first get a display name. Replies
	 * arriving while inactive are dropped entirely, listener update included; an error is logged
	 * but the listener is still told.
	 */
	public final void onRosterResult (int action, RosterEntry[] entries, ImError error) {
		if (!active) return;
    if (error == null)
    {
      int index=0;
      while (index<entries.length)
      {
        if (entries[index].name == null) entries[index].name = ImService.getDisplayName(entries[index].jid);
        index++;
      }
      // For action 2 the new contact is also accepted through presence 3, and a dialog names it;
      // action 4 shows a removal dialog instead.
      if (entries.length > 0 && entries[0].name != null)
      {
        String textKey = null;
        if (action == 2)
        {
          textKey = "_addusertext";
          ImService.acceptContact(entries[0].jid);
        }
        else if (action == 4 && entries[0].name != null) textKey = "_removedusertext";
        if (textKey != null)
          WindowManager.createMessageDialog("_info", Utils.format(textKey, new String[] {ImService.getNickname(entries[0].jid)}), null);
      }
      switch(action)
      {
      case 1:
        for (index=0; index<entries.length; index++) storeRosterEntry(entries[index], false);
        // Presence goes out only after the whole roster has been stored.
        connection.sendPresence(null, 1);
        AppShell.getLog().info("getting bookmarks");
        connection.bookmarksQuery(1, (Bookmark[])null);
        break;
      case 2:
      case 3:
      case 4:
        RosterEntry entry = entries[0];
        if (action == 4) removeRosterEntry(entry.jid);
        else if (action == 2 || action == 3) storeRosterEntry(entry, false);
        break;
      }
    }
    else
    {
      AppShell.getLog().error ("Roster query error: " + ImService.describeError(error));
    }

		if (listener != null) listener.updateFriends (action, entries, error);
  }

	/**
	 * Drops both the roster entry and the contact presence for the bare JID. The panel is told
	 * here only for a nameless entry; named removals reach it through onRosterResult's closing
	 * updateFriends call.
	 */
	private static void removeRosterEntry (String jid)
	{
		RosterEntry entry = (RosterEntry)instance.roster.remove(ImService.getBareJid(jid).toLowerCase());
		instance.contacts.remove(ImService.getBareJid(jid).toLowerCase());
		if (entry != null && instance.listener != null && entry.name == null)
			instance.listener.updateFriends(4, new RosterEntry[] {entry}, null);
	}

	/**
	 * The chat id wins when given, and the bare, lower-cased JID is the fallback; null comes back
	 * when neither matches or both are null.
	 */
	public static ChatSession findChat (String jid, String chatId)
	{
	synchronized(FrameManager.getRenderLock())
	{
    ChatSession chat = null;
		if (chatId != null) chat = (ChatSession)instance.chatsById.get(chatId);
		if (chat == null && jid != null) chat = (ChatSession)instance.chatsByName.get(ImService.getBareJid(jid).toLowerCase());
		return chat;
  }
  }

	/**
	 * Returns conference chats only; a one-to-one chat stored under the same JID yields null.
	 */
	public static ChatRoom findRoom (String jid)
	{
    ChatSession chat = findChat(jid, null);
		if (chat != null && chat.isConference()) return (ChatRoom)chat;
		return null;
  }

	/**
	 * Returns the existing chat when either the id or the JID already matches. Otherwise it names
	 * the chat from the roster entry (whose name may be null) or from the nickname, generates an
	 * id when none is given, and registers the chat under the bare JID and the id.
	 */
	protected static ChatSession createChat (String jid, String chatId)
	{
	synchronized(FrameManager.getRenderLock())
	{
    ChatSession chat = findChat(jid, chatId);
		if (chat != null)
		{
			System.out.println(">>>IMService.createChat() WTF???");
    }
		else
		{
      String bareJid = ImService.getBareJid(jid);
			RosterEntry entry = instance.findRosterEntry(jid);
			String name;
			if (entry != null)
				name = entry.name;
			else
				name = ImService.getNickname(jid);
      // The counter is post-incremented, so the first generated id ends in 0, the next in 1, and
      // so on.
      if (chatId == null) chatId = new StringBuffer().append(chatIdPrefix).append(chatCounter++).toString();
			chat = new ChatSession(bareJid, name, chatId);
			
			ImService.registerChat(chat, bareJid, chatId);
		}
		return chat;
  }
  }

	/**
	 * Like createChat but for rooms: keyed only by the bare JID and given no id.
	 */
	private static ChatRoom createRoom (String jid)
	{
	synchronized(FrameManager.getRenderLock())
	{
    ChatRoom room = findRoom(jid);
		if (room != null)
		{
			System.out.println(">>>IMService.createRoom() WTF???");
    }
		else
		{
      String bareJid = ImService.getBareJid(jid);
			room = new ChatRoom(bareJid);
			ImService.registerChat(room, bareJid, null);
		}
		return room;
  }
  }

	/**
	 * Builds "_subj:" plus the quoted subject and a blank line, then appends the body; no dialog
	 * appears when both are null.
	 */
	private static void showMessageInfo (String subject, String body)
	{
		String text = "";
		if (subject != null) text = "_subj:"+GraphicsUtil.quote(subject)+"\n\n";
		if (body != null) text = text+body;
		if (text.length() > 0) WindowManager.createMessageDialog("_info", text, null);
	}

	/**
	 * Errors are passed into the matching chat and logged. Messages from the service domain become
	 * an info dialog. Types 1 and 2 play a sound and vibrate according to stored settings and go
	 * to the matching chat, created on demand; type 3 goes only to an existing room; type 4 is
	 * shown as a dialog. Messages with neither body nor subject are only logged.
	 */
	public final void onMessage(String from, String chatId, String subject, String body, int type, ImError error, MessageTime source) {
		if (error != null)
		{
      String errorText = "Text message error: text="+ImService.describeError(error);
      ChatSession chat = ImService.findChat(from, chatId);
			if (chat != null) chat.sendMessage(errorText);
      AppShell.getLog().error(errorText);
		}
		else {
			// from is compared with serviceName without stripping a resource, so only the bare
			// domain matches.
			if (from.equalsIgnoreCase(serviceName))
			{	showMessageInfo(subject, body); return; }
			switch (type)
      {
      case 1:
      case 2:
      case 3:
      {
        if (body == null && subject == null)
        {
          AppShell.getLog().info("Message without body from " + GraphicsUtil.quote(from));
          break;
        }
        if (type == 2 || type == 1)
        {
          if (SettingsStore2.getBoolean(SettingsStore2.storeName, "1.0.0", "1fxmsg", true, true)) SoundControl.playWithPriority(2);
          if (SettingsStore2.getBoolean(SettingsStore2.storeName, "1.0.0", "2fxmsg", true, true)) SoundControl.vibrate();
          ChatSession chat = ImService.findChat(from, chatId);
          if (chat == null) chat = ImService.createChat(from, chatId);
          chat.addMessage(body, from, source);
        }
        else if (type == 3)
        {
          ChatSession chat = ImService.findRoom(from);
          if (chat == null) System.out.println(">>>IMService.onMessageRecieved() WTF??? Room must exists already!");
          else chat.addMessage(body, from, source);
        }
        // The panel hears about every delivered message except those for virtual rooms.
        if (listener != null)
        {
          ChatRoom room = ImService.findRoom(from);
          if (room == null || !room.isVirtual) listener.onStatusChanged(from, type); 
          break;
        }
      } break;
      case 4: ImService.showMessageInfo(subject, body);
      }
		}
  }

	/**
	 * Unregisters the connection and forgets pending callbacks; clearing both flags flips active
	 * to false, which deselects every chat.
	 */
	public final void onStop()
	{
		NetworkManager.removeOperation(connection);
		hostedRoomsCallback = null;
		roomInfoCallback = null;
		setConnected(false);
		setAuthorized(false);
  }

	/**
	 * A fresh connection is created on each start and registered under 5.
	 */
	public final void onStart()
	{
		connection = new ImConnection (NetworkManager.getOperations(), this);
		NetworkManager.registerOperation(5, connection);
  }

    /**
     * Strips the resource: "alice@host/phone" becomes "alice@host", and a JID without "/" is
     * returned unchanged.
     */
    public static String getBareJid (String jid)
    {
	    int index = jid.indexOf('/');
	    if (index == -1) return jid;
	    return jid.substring(0, index);
    }
    
    /**
     * Lower-cased text after the first "/", or "" when there is no "/" or it is the last
     * character; "Room@x/Bob" gives "bob".
     */
    public static String getLowerCaseResource (String jid)
	{
		String lower = jid.toLowerCase();
		int index = lower.indexOf('/');
		if (index != -1 && index != lower.length() - 1)
			return lower.substring(index + 1);
		return "";
	}

	private static String buildSendError (ChatSession chat, String text, String reason)
	{
		return new StringBuffer().append("Can't send message ").append(GraphicsUtil.quote(text)).append(" cuz ").append(reason).append(" (chat=").append(chat == null ? null : chat.jid).append(')').toString();
	}

	/**
	 * Formats the quoted text followed by the code in parentheses; a null error yields "null".
	 */
	private static String describeError (ImError error)
	{
        if (error != null)
			return new StringBuffer().append(GraphicsUtil.quote(error.text)).append(" (").append(error.code).append(")").toString();
		else return new StringBuffer().append("").append(error).toString();
	}

	/**
	 * Refuses and logs when the chat is null or the service is inactive. A virtual room must
	 * already show the user with an active role; other rooms are joined first, which does nothing
	 * when already active. Rooms use message type 3 and other chats type 2, and only one-to-one
	 * messages are added locally under the user's own JID.
	 */
	public static void sendMessage (ChatSession chat, String text)
	{
		if (chat == null)
		{
			AppShell.getLog().error(ImService.buildSendError(chat, text, "the chat is null"));
		}
		else if (!active)
		{
			AppShell.getLog().info(ImService.buildSendError(chat, text, "the IMService is not active"));
		}
		else
		{
			// pendingText is cleared before the room checks, so an abort below still discards it.
			chat.pendingText = null;
			if (chat.isConference())
			{
				if (((ChatRoom)chat).isVirtual && !ImService.isGameRoomActive(chat.jid))
				{
					AppShell.getLog().info(ImService.buildSendError(chat, text, "the game chat is not active"));
					return;
				}
        ImService.joinRoomWithHistory(chat.jid, true);
			}
			instance.connection.sendMessage(chat.jid, chat.subject, text, (chat.isConference() ? 3 : 2));
			if (!chat.isConference())
			{
				chat.addMessage(text, toFullJid(UserSession.getNick()), null);
			}
		}
	}

	/**
	 * Pushes the whole roster as action 1 and then each contact presence to the panel; nothing
	 * happens without a panel.
	 */
	protected static void notifyListener()
	{
		if (instance.listener != null)
		{
			RosterEntry[] entries = new RosterEntry[instance.roster.size()];
			Enumeration enumeration = instance.roster.elements();
			int i = 0;
			while (enumeration.hasMoreElements())
			{
				entries[i] = (RosterEntry)enumeration.nextElement();
				i++;
      }
			instance.listener.updateFriends (1, entries, null);
			Enumeration enumeration1 = instance.contacts.elements();
			while (enumeration1.hasMoreElements())
			{
        ContactResource contact = (ContactResource)enumeration1.nextElement();
				instance.listener.updateEntry(contact, false);
      }
    }
  }

	/**
	 * Builds nick@serviceName, so "bob" with service "host" gives "bob@host".
	 */
	public static String toFullJid (String nick)
	{
		return new StringBuffer().append(nick).append("@").append(instance.serviceName).toString();
	}

	/**
	 * Text before the first "@", or "" when there is no "@" or it is the last character;
	 * "alice@host/x" gives "alice".
	 */
	public static String getNickname (String jid)
	{
		int index = jid.indexOf('@');
		if (index != -1 && index != jid.length() - 1)
			return jid.substring(0, index);
		return "";
	}

	/**
	 * Text after the first "/" in its original case, or "" when "/" is missing or trailing.
	 */
	public static String getResource (String jid)
	{
		int index = jid.indexOf('/');
		if (index != -1 && index != jid.length() - 1)
			return jid.substring(index + 1);
		return "";
	}

    public static void addContact (String nick)
    {
	    ImService.addRosterEntry(ImService.toFullJid(nick), nick);
    }
    
	/**
	 * An add query (action 2) is sent only for an unknown JID or a nameless local entry; the reply
	 * arrives in onRosterResult.
	 */
	private static void addRosterEntry (String jid, String name)
	{
		if (!active) return;
		RosterEntry entry = instance.findRosterEntry(jid);
		if (entry == null || entry.name == null)
		{
			RosterEntry[] entries = new RosterEntry[1];
			entries[0] = new RosterEntry(ImService.getBareJid(jid), name, 0, 0);
			instance.connection.rosterQuery(2, entries);
		}
	}

    public static void acceptContact (String jid)
    {
		if (!active) return;
	    String bareJid = ImService.getBareJid(jid);
	    instance.connection.sendPresence(bareJid, 3);
    }
    
	/**
	 * Adds the contact to the roster, sends presence 4 to the bare JID and, when a contact is
	 * known, marks it offline.
	 */
	public static void authorizeContact (String jid, String name)
	{
		if (!active) return;
		String bareJid = ImService.getBareJid(jid);
    addRosterEntry(bareJid, name);
    instance.connection.sendPresence(bareJid, 4);
    ContactResource contact = ImService.findContact(bareJid);
		if (contact != null)
			contact.setOnline(false);
  }

    /**
     * Marks any known contact offline, sends presence 6, and drops the roster entry only when it
     * has no name.
     */
    public static void refuseContact (String jid)
    {
		if (!active) return;
		String bareJid = ImService.getBareJid(jid);
		ContactResource contact = ImService.findContact(bareJid);
		if (contact != null)
			contact.setOnline(false);
	    instance.connection.sendPresence(bareJid, 6);
		RosterEntry entry = instance.findRosterEntry(bareJid);
		if (entry != null && entry.name == null)
			ImService.removeRosterEntry(bareJid);
    }
    
    /**
     * Keyed like the roster, so resource and case are ignored.
     */
    public static ContactResource findContact (String jid)
    {
	    return (ContactResource)instance.contacts.get(ImService.getBareJid(jid).toLowerCase());
    }
    
	/**
	 * An entry with ask 1 is first answered with presence 6. A nameless entry is removed locally
	 * through onRosterResult with action 4: that call fills the name with the nickname and shows
	 * the removal dialog, and removeRosterEntry then sees a name and leaves the panel update to
	 * the closing updateFriends call. A named entry is removed through a server query instead.
	 */
	public static void deleteContact (String jid)
	{
		if (!active) return;
		String bareJid = ImService.getBareJid(jid);
		RosterEntry entry = instance.findRosterEntry(bareJid);
		if (entry != null)
		{
			if (entry.ask == 1) instance.connection.sendPresence(bareJid, 6);
			RosterEntry[] entries = {entry};
			if (entry.name == null)
			{
				instance.onRosterResult(4, entries, null);
			}
			else
				instance.connection.rosterQuery(4, entries);
		}
	}

    /**
     * Updates autojoin, name and nick of an existing bookmark in place; otherwise stores the new
     * one under its lower-cased JID.
     */
    private static void storeService (Bookmark bookmark)
    {
	    String key = bookmark.jid.toLowerCase();
	    Bookmark existing = ImService.findService(key);
	    if (existing != null)
	    {
		    existing.autojoin = bookmark.autojoin;
		    existing.name = bookmark.name;
		    existing.nick = bookmark.nick;
	    }
	    else
		    instance.services.put(key, bookmark);
    }
    
    public static Bookmark findService (String jid)
    {
	    return (Bookmark)instance.services.get(jid.toLowerCase());
    }
    
	/**
	 * Action 1 carries the full bookmark list: a bookmark with autojoin true is joined only when
	 * it was not yet known, and the check runs before storing so a repeated list does not rejoin.
	 * Actions 2 and 4 store bookmarks[0], action 3 removes it, and the panel always receives the
	 * raw result.
	 */
	public final void onServicesResult (int action, Bookmark[] bookmarks)
	{
		if (action == 1)
		{
			for (int j = 0; j < bookmarks.length; j++)
			{
				if (ImService.findService(bookmarks[j].jid) == null && bookmarks[j].autojoin != null && bookmarks[j].autojoin.booleanValue())
					ImService.joinRoomWithHistory(bookmarks[j].jid, true);
				ImService.storeService(bookmarks[j]);
      }
		}
		else if (action == 2 || action == 4)
			ImService.storeService(bookmarks[0]);
		else if (action == 3)
		{
			Bookmark bookmark = bookmarks[0];
			instance.services.remove(bookmark.jid.toLowerCase());
    }
		if (instance.listener != null)
			instance.listener.updateBookmarks (action, bookmarks);
  }

	/**
	 * Sends every stored bookmark to the panel as action 1, when a panel is attached.
	 */
	public static void notifyServices()
	{
		if (instance.listener != null)
		{
			Bookmark[] bookmarks = new Bookmark[instance.services.size()];
			Enumeration enumeration = instance.services.elements();
			int i = 0;
			while (enumeration.hasMoreElements())
			{
				bookmarks[i] = (Bookmark)enumeration.nextElement();
				i++;
      }
			instance.listener.updateBookmarks(1, bookmarks);
    }
  }

	/**
	 * Sends leave query 5, then feeds onPresence a local presence of type 2 for the user's own
	 * occupant JID, keeping the prior affiliation, so the room is updated through the same path as
	 * a server presence. Room "room@conf" with nick "bob" gives occupant JID "room@conf/bob".
	 */
	public static void leaveRoom (ChatRoom room)
	{
		if (!active) return;
		instance.connection.roomQuery(5, room.jid, null);
		String occupantJid = new StringBuffer().append(room.jid).append('/').append(ImService.getNickname(toFullJid(UserSession.getNick()))).toString();
		Occupant current = room.getOccupant(occupantJid);
		Occupant occupant = new Occupant(current != null ? current.affiliation : 0);
		instance.onPresence(occupantJid, occupantJid, null, 0, 2, null, occupant);
	}

	/**
	 * While a callback is stored, later calls send nothing and do not replace it; otherwise an
	 * alert is shown and request 9 goes out with an empty body.
	 */
	public static boolean requestHostedRooms (RoomListListener callback)
	{
		if (!active) return false;
		if (instance.hostedRoomsCallback == null)
		{
			WindowManager.createAlert("_reqhostedrooms", null);
			instance.hostedRoomsCallback = callback;
			instance.connection.sendRequest(9, ProtoWriter.create().toByteArray());
		}
		return instance.hostedRoomsCallback == null;
	}
   
	/**
	 * Always returns to the main menu, then hands the result to the stored callback once and
	 * clears it so that a new request can be made.
	 */
	public final void onHostedRoomsResult (ImError error, String[] roomJids, String[] roomNames)
	{
		WindowManager.activateMainMenu();
		if (hostedRoomsCallback != null)
		{
			hostedRoomsCallback.onHostedRoomsResult(error, roomJids, roomNames);
			hostedRoomsCallback = null;
      }
	}

    /**
     * Same single-pending rule as requestHostedRooms; the room JID goes in field 1 of request 11.
     */
    public static boolean requestRoomInfo (String roomJid, MessageListener callback)
    {
		if (!active) return false;
	    if (instance.roomInfoCallback == null)
		{
		    WindowManager.createAlert("_reqroominfo", null);
		    instance.roomInfoCallback = callback;
            ImConnection conn = instance.connection;
            ProtoWriter writer;
            (writer = ProtoWriter.create()).writeStringField(1, roomJid);
		    conn.sendRequest(11, writer.toByteArray());
		}
		return instance.roomInfoCallback == null;
    }
    
    /**
     * Returns to the main menu and delivers the info to the stored callback once, then clears it.
     */
    public final void onRoomInfo (String roomJid, String info, Integer count)
    {
	    WindowManager.activateMainMenu();
	    if (roomInfoCallback != null)
	    {
		    roomInfoCallback.onMessage(roomJid, info, count);
		    roomInfoCallback = null;
	    }
    }

    public static void joinRoom (String roomJid)
    {
	    ImService.joinRoomWithHistory(roomJid, true);
    }
    
    /**
     * Skips when inactive or when the user already holds an active role in the room; otherwise
     * registers the room if needed and sends join query 4. When withHistory is false, a
     * JoinHistory built from 0 is attached.
     */
    public static void joinRoomWithHistory (String roomJid, boolean withHistory)
    {
		if (!active || ImService.isGameRoomActive(roomJid)) return;
		ImService.createRoom(roomJid);
		JoinHistory history = null;
		if (!withHistory) history = new JoinHistory(new Integer(0));
		instance.connection.roomQuery(4, roomJid, history);
    }

    /**
     * Reads the role of roomJid/<nick> in a registered room: roles 0 and 1 count as inactive and
     * any other role as active; an unregistered room is inactive.
     */
    public static boolean isGameRoomActive (String roomJid)
    {
	    ChatRoom room = ImService.findRoom(roomJid);
	    if (room != null)
	    {
		    int role = room.getRole(new StringBuffer().append(roomJid).append('/').append(UserSession.getNick()).toString());
		    return role != 1 && role != 0;
	    }
	    return false;
    }
    
	/**
	 * Sends an add-bookmark query with autojoin true; the local list changes only when the reply
	 * reaches onServicesResult.
	 */
	public static void addService (String jid, String name)
	{
		if (!active) return;
		Bookmark[] bookmarks = new Bookmark[1];
		bookmarks[0] = new Bookmark(name, jid, Boolean.TRUE);
		instance.connection.bookmarksQuery(2, bookmarks);
    }

	/**
	 * Sends removal query 3; the local entry is dropped only when the reply reaches
	 * onServicesResult.
	 */
	public static void removeService (Bookmark bookmark)
	{
		if (!active) return;
		Bookmark[] bookmarks = new Bookmark[1];
		bookmarks[0] = bookmark;
		instance.connection.bookmarksQuery(3, bookmarks);
    }
    
	/**
	 * An error is logged and passed to the room's sendMessage; without an error, non-null text is
	 * passed instead. Rooms that are not registered are ignored.
	 */
	public final void onChatError (String roomJid, String text, ImError error)
	{
		if (error != null)
		{
      String errorText = "Error: "+ImService.describeError(error);
			AppShell.getLog().error(errorText);
      ChatSession chat = ImService.findRoom(roomJid);
			if (chat != null) chat.sendMessage(errorText);
		}
		else
		{
      ChatSession chat;
			if (text != null && (chat = ImService.findRoom(roomJid)) != null) chat.sendMessage(text);
		}
  }

    /**
     * Logs every field, hiding the password, then acts only on game-chat invitations. A registered
     * room that is not virtual is discarded, and a new room is registered, with registerChat
     * evicting the old one; an existing virtual room gets setOfflineRoom(false). Either way the
     * room is then joined without history.
     */
    public final void onInvitation(String from, String to, String roomJid, String reason, String password, Boolean toGameChat, int type, ImError error)
    {
	    synchronized(FrameManager.getRenderLock())
	    {
			AppShell.getLog().info(">>>IMService.invitationQuery() from="+from);
			AppShell.getLog().info(">>>IMService.invitationQuery() to="+to);
			AppShell.getLog().info(">>>IMService.invitationQuery() roomjid="+roomJid);
			AppShell.getLog().info(">>>IMService.invitationQuery() reason="+reason);
			AppShell.getLog().info(">>>IMService.invitationQuery() password="+(password != null ? "<hidden>" : null));
			AppShell.getLog().info(">>>IMService.invitationQuery() toGameChat="+toGameChat);
			AppShell.getLog().info(">>>IMService.invitationQuery() type="+type);
			AppShell.getLog().info(">>>IMService.invitationQuery() error="+ImService.describeError(error));
			ChatRoom room;
			if (toGameChat != null && toGameChat.booleanValue())
			{
				room = ImService.findRoom(ImService.getBareJid(roomJid).toLowerCase());
				if (room != null && !room.isVirtual)
				{
					AppShell.getLog().error ("Game chat is not game chat!");
					room = null;
		        }
				if (room == null) ImService.registerChat(new ChatRoom(roomJid, false), roomJid, null);
				else
					room.setOfflineRoom(false);
				ImService.joinRoomWithHistory(roomJid, false);
	        }
	    }
    }

	public static boolean isActive2()
	{
		return active;
    }

	/**
	 * Setting connected can make the service active and also triggers tryAuthorize.
	 */
	public final void onLoggedIn()
	{
		setConnected(true);
		AppShell.getLog().info(">>>IMService.userAuthenticated()");
    }

	/**
	 * Called on login and when service 5 becomes available; request 1, with the game name in field
	 * 1 when set, goes out only when connected and not yet authorized, so a call before login does
	 * nothing.
	 */
	private void tryAuthorize()
	{
		AppShell.getLog().info("Checking the activity of IMService: "+connected+' '+authorized);
		if (connected && !authorized)
		{
			AppShell.getLog().info("trying to authorize in IMService");
			String gameName = AppConfig.gameName;
			ProtoWriter writer = ProtoWriter.create();
			if (gameName != null) writer.writeStringField(1, gameName);
			instance.connection.sendRequest (1, writer.toByteArray());
		}
    }

	/**
	 * Recomputes active from both flags and, only when it changes, selects every chat on becoming
	 * active or deselects them on becoming inactive.
	 */
	private void updateActiveState()
	{
		boolean wasActive = active;
		boolean nowActive = connected && authorized;
		if (nowActive != wasActive)
		{
			active = nowActive;
			for (int i = 0; i < allChats.size(); i++)
				if (nowActive)
					((ChatSession)allChats.elementAt(i)).select();
				else
					((ChatSession)allChats.elementAt(i)).deselect();
		}
	}

	/**
	 * A failed login clears connected, which drops active if it was set.
	 */
	public final void onLoginFailed(int errocCode)
	{
		setConnected(false);
		AppShell.getLog().info(">>>IMService.userNotAuthenticated()errocCode="+errocCode);
	}

	/**
	 * On success, stores the service name that the JID helpers append, requests the roster with
	 * action 1 (whose reply continues the startup chain) and rejoins every room whose isUserJoined
	 * flag is still set. On failure, clears authorized and shows the error text in a dialog.
	 */
	public final void onAuthorizationResult(String serviceName, ImError error)
	{
		AppShell.getLog().info(">>>IMService.authorizationResponse()serviceName="+serviceName);
		if (error != null)	AppShell.getLog().info("IMService.authorizationResponse()error="+ImService.describeError(error));
		if (error == null)
		{
			setAuthorized(true);
			this.serviceName = serviceName;
			AppShell.getLog().info("getting roster");
			connection.rosterQuery(1, (RosterEntry[])null);
			AppShell.getLog().info("reconnecting to rooms");
			for (Enumeration enumeration = chatsByName.elements(); enumeration.hasMoreElements();)
			{
				ChatSession chat;
				if ((chat = (ChatSession)enumeration.nextElement()).isConference() && ((ChatRoom)chat).isUserJoined)
				{
					AppShell.getLog().info(new StringBuffer().append("rejoining the room: ").append(GraphicsUtil.quote(chat.jid)).toString());
					((ChatRoom)chat).rejoin();
          }
      }
			AppShell.getLog().info("reconnection to rooms is done");
      }
		else
		{
			setAuthorized(false);
			WindowManager.createMessageDialog ("_err", new StringBuffer().append("_imautherr!\n").append(error.text).toString(), null);
    }
  }

	/**
	 * Logs the error and clears authorized, which drops active.
	 */
	public final void onDeauthorized (ImError error)
	{
		AppShell.getLog().info (">>>IMService.deAuthorizationResponse()error="+ImService.describeError(error));
		setAuthorized(false);
  }

	public final void onPause()
	{
    }

	/**
	 * Reports the unread tracker's hasUnread flag.
	 */
	public static boolean isRegistryEnabled()
	{
		return chatRegistry.hasUnread;
    }

	/**
	 * Builds a new list on each call holding the chats in chatsByName that report isActive.
	 */
	public static ObjectList getActiveChats()
	{
		ObjectList activeChats = new ObjectList((byte) 0);
		for (Enumeration enumeration = instance.chatsByName.elements(); enumeration.hasMoreElements();)
		{
      ChatSession chat;
			if ((chat = (ChatSession)enumeration.nextElement()).isActive()) activeChats.addElement(chat);
		}
		return activeChats;
  }

	/**
	 * Builds a plain-text report of the user agent, screen size, version, build timestamp,
	 * platform, touch support and open tables, with the current table in brackets. It appends text
	 * and sends the report as a type 2 message to DEBUG_KEY@serviceName, and returns false without
	 * sending when inactive.
	 */
	public static boolean sendDebugInfo (String text)
	{
		if (active)
		{
			StringBuffer stringbuffer;
			(stringbuffer = new StringBuffer()).append("MIDlet full name: ");
			stringbuffer.append(AppShell.getUserAgent());
			stringbuffer.append("\nScreen Dimensions: ");
			stringbuffer.append(new StringBuffer().append(FrameManager.getDisplayWidth()).append("x").append(FrameManager.getDisplayHeight()).toString());
			stringbuffer.append("\nMIDlet-Version: ");
			stringbuffer.append(AppShell.getVersion());
			stringbuffer.append("\nBuild Timestamp: ");
			stringbuffer.append(AppShell.getTimestamp());
			stringbuffer.append("\nPlatform: ");
			stringbuffer.append(AppShell.getPlatformName());
			stringbuffer.append("\nHas TOUCH: ");
			stringbuffer.append(AppShell.hasPointerEvents());
			stringbuffer.append("\nIs KERN-EXEC 3 detected: ");
			stringbuffer.append(GraphicsUtil.isNokiaS60());
			stringbuffer.append('\n');
			stringbuffer.append("Tables: ");
			for (int i = 0; i < TableManager.getTables().size(); i++)
			{
				Table table = TableManager.getTableAt(i);
				stringbuffer.append('\t');
				if (table.equals(TableManager.getCurrentTable()))
				{
					stringbuffer.append('[');
					stringbuffer.append(table.tableInfo.tableName);
					stringbuffer.append(']');
				}
				else
					stringbuffer.append(table.tableInfo.tableName);
			}
			stringbuffer.append('\n');
			stringbuffer.append(text);
			instance.connection.sendMessage (new StringBuffer().append(PrefKeys.DEBUG_KEY).append('@').append(instance.serviceName).toString(), null, stringbuffer.toString(), 2);
			return true;
		}
		return false;
	}

	/**
	 * Only service 5 matters here; its availability retries authorization.
	 */
	public final void onServiceAvailable (int service)
	{
    if (service == 5)
    {
      AppShell.getLog().info("IM Service is available now");
      tryAuthorize();
	  }
  }

	/**
	 * Losing service 5 clears authorized but not connected, so a later availability can authorize
	 * again.
	 */
	public final void onServiceUnavailable (int service)
	{
    if (service == 5)
    {
      AppShell.getLog().info("IM Service is not available now");
      setAuthorized(false);
	  }
  }

	/**
	 * Each occurrence of 5 in the list runs the availability path once.
	 */
	public final void onAvailableServices (int[] serviceIds)
	{
		for (int i = 0; i < serviceIds.length; i++)
		{
			if (serviceIds[i] == 5)
			{
				AppShell.getLog().info("IM Service is available on server");
				onServiceAvailable(5);
      }
    }
	}

	/**
	 * Each setter updates active immediately; setConnected(true) also tries authorization.
	 */
	private void setAuthorized (boolean flag)
	{
		authorized = flag;
		updateActiveState();
	}

	private void setConnected (boolean flag)
	{
		connected = flag;
		updateActiveState();
		if (flag) tryAuthorize();
	}

	/**
	 * Handles only type 1: sends request 16 with 2 in field 1, plus the JID, text, user agent,
	 * version and a platform/width x height descriptor in fields 2 and 4 to 7. Each field is
	 * omitted when null, and a platform P on a 240x320 touch device gives "P/240x320/touch
	 * screen".
	 */
	public final void sendClientInfo (int type, String jid, String text)
	{
		if (type == 1)
		{
			String userAgent = AppShell.getUserAgent();
			String version = AppShell.getVersion();
			String info = new StringBuffer().append(AppShell.getPlatformName()).append('/').append(FrameManager.getDisplayWidth()).append('x').append(FrameManager.getDisplayHeight()).toString();
			if (AppShell.hasPointerEvents()) info = new StringBuffer().append(info).append("/touch screen").toString();
            ImConnection conn = this.connection;
            ProtoWriter writer;
            (writer = ProtoWriter.create()).writeUInt32Field(1, 2);
            if (jid != null)
            	writer.writeStringField(2, jid);
            if (text != null)
            	writer.writeStringField(4, text);
            if (userAgent != null)
            	writer.writeStringField(5, userAgent);
            if (version != null)
            	writer.writeStringField(6, version);
            if (info != null)
            	writer.writeStringField(7, info);
			conn.sendRequest (16, writer.toByteArray());
		}
  }

    /**
     * Recreates one-to-one chats from the saved JID list, skipping empty entries, and loads each
     * chat's stored messages; createChat returns an already registered chat instead of a
     * duplicate.
     */
    public static synchronized void restoreChats()
    {
		Vector vector = SettingsStore2.loadVector("prmsgsChats", "");
		for (int i = 0; i < vector.size(); i++)
		{
			String jid;
			if ((jid = (String)vector.elementAt(i)).length() != 0)
				ImService.createChat(jid, null).loadStoredMessages();
        }
    }

	/**
	 * Adds a local roster entry only when none exists, and tells the panel as an add (action 2)
	 * without any server query.
	 */
	static void createFakeRosterEntry (String jid)
	{
		if (instance.findRosterEntry(jid) == null)
		{
			String bareJid = ImService.getBareJid(jid);
			AppShell.getLog().info("Creating fake roster entry: "+bareJid);
			// The fake entry has no name and keepName is true, so it stays nameless, which is what
			// refuseContact and deleteContact test for local-only entries.
			RosterEntry[] entries = {new RosterEntry(bareJid, null, 1, 1)};
			instance.storeRosterEntry(entries[0], true);
			if (instance.listener != null)
				instance.listener.updateFriends(2, entries, null);
		}
	}

	/**
	 * Shows a yes/no dialog naming the requester's nickname; the choice goes to an
	 * AuthorizationResponder built for this JID.
	 */
	static void showAuthRequest (String jid)
	{
		WindowManager.createOptionDialogShort("_authdialogcaption", Utils.format("_authreqtext", new String[] {ImService.getNickname(jid)}), new String[] {"_yes", "_no"},
				new int[] {1, 0}, new AuthorizationResponder(jid), 1, 0, -10);
	}

}
