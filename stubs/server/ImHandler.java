/*
 * Stand-in game server (not part of the MIDlet): service 5, the client's ImService/ImConnection,
 * XMPP-like chat carried in the game's wire format. The jid domain is DOMAIN (a user is
 * nick@DOMAIN/RESOURCE), rooms are room@conference.DOMAIN/nick, game table rooms are
 * table@conference.singlegame. State is in memory: rosters and bookmarks in UserData, rooms with
 * their occupants and last messages here, messages to offline users until they come online.
 *
 * Client to server: 1 authorize {1: game}, 3 presence {1: to, 2: type}, 5 roster {1: action,
 * 2*: item}, 7 message {1: to, 2: subject, 3: body, 4: type}, 9 hosted rooms {}, 11 room info
 * {1: room}, 13 bookmarks {1: action, 2*: bookmark}, 16 client info {1: 2, 2: jid, 4: text,
 * 5: user agent, 6: version, 7: platform}, 17 room {1: action (4 join, 5 leave), 2: room,
 * 3: history {1: max messages}}.
 * Server to client: 2 authorization {1: domain, 2: error}, 4 presence {1: from, 2: to,
 * 3: status, 4: availability, 5: type, 6: error, 7: occupant}, 6 roster {1: action, 2*: item,
 * 3: error}, 8 message {1: from, 2: chat id, 3: subject, 4: body, 5: type, 6: error, 7: time of a
 * delayed message}, 10 hosted rooms {1: error, 2*: {1: jid, 2: name}}, 12 room info {1: jid,
 * 2: description, 3: occupants}, 14 bookmarks {1: action, 2*: bookmark}, 18 room error {1: room,
 * 2: text, 3: error}, 19 invitation {1: from, 2: to, 3: room, 4: reason, 5: password, 6: to the
 * game chat, 7: type, 8: error}, 20 deauthorized {1: error}.
 * error {1: code, 2: text}; item {1: jid, 2: name, 3: subscription (1 none, 2 to, 3 from,
 * 4 both), 4: ask (1 = subscription asked), 5*: group}; bookmark {1: jid, 2: name, 3: nick,
 * 4: autojoin}; occupant {1: affiliation, 2: role (1 none, 2 visitor, 3 participant),
 * 3: nick, 4: removal (1 kicked, 2 banned), 5: presence (1 left)}.
 * Presence types: 1 available, 2 unavailable, 3 subscribe, 4 subscribed, 5 unsubscribe,
 * 6 unsubscribed, 7 error. Message types: 1 normal, 2 chat, 3 groupchat, 4 headline. Roster
 * actions: 1 get, 2 add, 3 update (push), 4 remove. Bookmark actions: 1 get, 2 add, 3 remove.
 * A chat message to debug@DOMAIN is the client's debug report and is printed here.
 */
package server;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ImHandler implements Service, Runnable {
	public static final String DOMAIN = "durak";
	public static final String CONFERENCE = "conference." + DOMAIN;
	private static final String RESOURCE = "durak";
	private static final int HISTORY = 20;

	private final GameServer server;
	/** Authorized Session to Boolean: whether it sent its available presence. */
	private final Hashtable online = new Hashtable();
	/** Lower-cased room jid to Room. */
	private final Hashtable rooms = new Hashtable();

	private static final class Room {
		String jid;
		String name;
		boolean permanent;
		/** Session to nick, in joining order. */
		final Vector occupants = new Vector();
		final Hashtable nicks = new Hashtable();
		/** {nick, body, Long time} */
		final Vector history = new Vector();
	}

	public ImHandler(GameServer server) {
		this.server = server;
		room("lobby@" + CONFERENCE, "Lobby", true);
		room("durak@" + CONFERENCE, "Durak", true);
		Thread watcher = new Thread(this, "im-watcher");
		watcher.setDaemon(true);
		watcher.start();
	}

	/** Every second, connections that closed leave the chat: presence unavailable, rooms left. */
	public void run() {
		while (true) {
			try {
				Thread.sleep(1000);
				synchronized (this) {
					Object[] sessions = online.keySet().toArray();
					for (int i = 0; i < sessions.length; i++)
						if (!server.sessions.contains(sessions[i]))
							gone((Session) sessions[i]);
				}
			} catch (Exception e) {
				System.out.println("im watcher: " + e);
			}
		}
	}

	public synchronized void handle(Session session, int type, Wire.In request) throws IOException {
		Account me = session.account;
		if (type == 1) {
			if (me == null) {
				session.send(5, 2, new Wire.Out().bytes(2, Wire.status(401, "Not logged in")).toBytes());
				return;
			}
			online.put(session, Boolean.FALSE);
			session.send(5, 2, new Wire.Out().string(1, DOMAIN).toBytes());
			LookupHandler.pushAccount(session);
			return;
		}
		if (me == null || !online.containsKey(session)) {
			session.log("IM request " + type + " before authorization");
			session.send(5, 20, new Wire.Out().bytes(1, Wire.status(401, "Not authorized")).toBytes());
			return;
		}
		switch (type) {
		case 3:
			presence(session, request.string(1), (int) request.number(2, 0));
			break;
		case 5:
			roster(session, request);
			break;
		case 7:
			message(session, request.string(1), request.string(2), request.string(3), (int) request.number(4, 2));
			break;
		case 9: {
			Wire.Out reply = new Wire.Out();
			for (Enumeration e = rooms.elements(); e.hasMoreElements();) {
				Room room = (Room) e.nextElement();
				if (room.jid.endsWith("@" + CONFERENCE))
					reply.bytes(2, new Wire.Out().string(1, room.jid).string(2, room.name).toBytes());
			}
			session.send(5, 10, reply.toBytes());
			break;
		}
		case 11: {
			String jid = request.string(1);
			Room room = jid == null ? null : (Room) rooms.get(jid.toLowerCase());
			Wire.Out reply = new Wire.Out().string(1, jid == null ? "" : jid);
			if (room != null)
				reply.string(2, room.name).varint(3, room.occupants.size());
			else
				reply.string(2, "No such room").varint(3, 0);
			session.send(5, 12, reply.toBytes());
			break;
		}
		case 13:
			bookmarks(session, request);
			break;
		case 16:
			session.log("client info of " + me.nick + ": " + request.string(5) + " " + request.string(6) + " "
					+ request.string(7) + " " + request.string(4));
			break;
		case 17: {
			String jid = request.string(2);
			if (jid == null)
				break;
			if (request.number(1, 0) == 4) {
				int max = HISTORY;
				if (request.get(3) != null)
					max = (int) new Wire.In((byte[]) request.get(3)).number(1, HISTORY);
				join(session, jid, max);
			} else if (request.number(1, 0) == 5) {
				leave(session, jid);
			}
			break;
		}
		default:
			session.log("unknown IM request " + type);
		}
	}

	/** Invites the user of session to a game table's chat room, which the client then joins. */
	public static void inviteToGameChat(Session session, String roomJid) throws IOException {
		if (session.account == null)
			return;
		session.send(5, 19, new Wire.Out().string(1, DOMAIN).string(2, bare(session.account)).string(3, roomJid)
				.varint(6, 1).varint(7, 1).toBytes());
	}

	// ---- presence and subscriptions

	private void presence(Session session, String to, int type) throws IOException {
		Account me = session.account;
		UserData mine = UserData.of(me);
		if (to == null) {
			if (type == 1) {
				online.put(session, Boolean.TRUE);
				broadcast(me, 1);
				for (Enumeration e = mine.roster.elements(); e.hasMoreElements();) {
					UserData.Item item = (UserData.Item) e.nextElement();
					Account contact = accountOf(item.jid);
					if (contact != null && (item.subscription == UserData.TO || item.subscription == UserData.BOTH)
							&& isAvailable(contact))
						sendPresence(session, full(contact), 1);
				}
				// subscription requests made while this user was away
				Object[] accounts = server.accounts.values().toArray();
				for (int i = 0; i < accounts.length; i++) {
					UserData.Item item = UserData.of((Account) accounts[i]).find(bare(me));
					if (item != null && item.ask == 1)
						sendPresence(session, bare((Account) accounts[i]), 3);
				}
				for (int i = 0; i < mine.offline.size(); i++) {
					Object[] m = (Object[]) mine.offline.elementAt(i);
					session.send(5, 8, chat((String) m[0], null, (String) m[1], 2, (Long) m[2]));
				}
				mine.offline.removeAllElements();
			} else if (type == 2) {
				online.put(session, Boolean.FALSE);
				broadcast(me, 2);
			}
			return;
		}
		String target = bareOf(to);
		Account contact = accountOf(target);
		if (contact == null) {
			session.send(5, 4, new Wire.Out().string(1, target).varint(5, 7).bytes(6, Wire.status(404, "No such user")).toBytes());
			return;
		}
		UserData theirs = UserData.of(contact);
		switch (type) {
		case 3: { // I ask to see the contact's presence
			UserData.Item item = mine.item(target);
			UserData.Item back = theirs.find(bare(me));
			if (back != null && (back.subscription == UserData.FROM || back.subscription == UserData.BOTH)) {
				item.ask = 0;
				item.subscription = add(item.subscription, UserData.TO);
				rosterPush(me, 3, item);
				sendPresence(session, bare(contact), 4);
				if (isAvailable(contact))
					sendPresence(session, full(contact), 1);
			} else {
				item.ask = 1;
				rosterPush(me, 3, item);
				Session[] theirSessions = availableSessions(contact);
				for (int i = 0; i < theirSessions.length; i++)
					sendPresence(theirSessions[i], bare(me), 3);
			}
			break;
		}
		case 4: { // I let the contact see my presence
			UserData.Item asked = theirs.find(bare(me));
			if (asked == null || asked.ask != 1)
				break;
			asked.ask = 0;
			asked.subscription = add(asked.subscription, UserData.TO);
			UserData.Item item = mine.item(target);
			item.subscription = add(item.subscription, UserData.FROM);
			rosterPush(me, 3, item);
			rosterPush(contact, 3, asked);
			Session[] theirSessions = availableSessions(contact);
			for (int i = 0; i < theirSessions.length; i++) {
				sendPresence(theirSessions[i], bare(me), 4);
				sendPresence(theirSessions[i], full(me), 1);
			}
			break;
		}
		case 5: // I stop seeing the contact's presence
		case 6: { // I stop the contact seeing mine (or refuse the request)
			UserData.Item item = mine.find(target);
			UserData.Item back = theirs.find(bare(me));
			if (type == 5) {
				if (item != null) {
					item.subscription = remove(item.subscription, UserData.TO);
					item.ask = 0;
					rosterPush(me, 3, item);
				}
				if (back != null) {
					back.subscription = remove(back.subscription, UserData.FROM);
					rosterPush(contact, 3, back);
				}
				break;
			}
			if (item != null) {
				item.subscription = remove(item.subscription, UserData.FROM);
				rosterPush(me, 3, item);
			}
			if (back != null) {
				back.subscription = remove(back.subscription, UserData.TO);
				back.ask = 0;
				rosterPush(contact, 3, back);
			}
			Session[] theirSessions = availableSessions(contact);
			for (int i = 0; i < theirSessions.length; i++) {
				sendPresence(theirSessions[i], full(me), 2);
				sendPresence(theirSessions[i], bare(me), 6);
			}
			break;
		}
		default:
			session.log("presence type " + type + " to " + to + " ignored");
		}
	}

	private static int add(int subscription, int part) {
		boolean to = subscription == UserData.TO || subscription == UserData.BOTH || part == UserData.TO;
		boolean from = subscription == UserData.FROM || subscription == UserData.BOTH || part == UserData.FROM;
		return to && from ? UserData.BOTH : to ? UserData.TO : from ? UserData.FROM : UserData.NONE;
	}

	private static int remove(int subscription, int part) {
		boolean to = (subscription == UserData.TO || subscription == UserData.BOTH) && part != UserData.TO;
		boolean from = (subscription == UserData.FROM || subscription == UserData.BOTH) && part != UserData.FROM;
		return to && from ? UserData.BOTH : to ? UserData.TO : from ? UserData.FROM : UserData.NONE;
	}

	/** Tells the contacts allowed to see me (from or both) that I am available (1) or gone (2). */
	private void broadcast(Account me, int type) throws IOException {
		UserData mine = UserData.of(me);
		for (Enumeration e = mine.roster.elements(); e.hasMoreElements();) {
			UserData.Item item = (UserData.Item) e.nextElement();
			Account contact = accountOf(item.jid);
			if (contact == null || (item.subscription != UserData.FROM && item.subscription != UserData.BOTH))
				continue;
			Session[] theirSessions = availableSessions(contact);
			for (int i = 0; i < theirSessions.length; i++)
				sendPresence(theirSessions[i], full(me), type);
		}
	}

	private void gone(Session session) throws IOException {
		Object[] all = rooms.values().toArray();
		for (int i = 0; i < all.length; i++)
			if (((Room) all[i]).nicks.containsKey(session))
				leave(session, ((Room) all[i]).jid);
		boolean wasAvailable = Boolean.TRUE.equals(online.remove(session));
		if (wasAvailable && session.account != null && !isAvailable(session.account))
			broadcast(session.account, 2);
	}

	private static void sendPresence(Session to, String from, int type) throws IOException {
		Wire.Out presence = new Wire.Out().string(1, from).string(2, bare(to.account)).varint(5, type);
		if (type == 1)
			presence.varint(4, 1);
		UserData.post(to, 5, 4, presence.toBytes());
	}

	// ---- roster and bookmarks

	private void roster(Session session, Wire.In request) throws IOException {
		Account me = session.account;
		UserData mine = UserData.of(me);
		int action = (int) request.number(1, 0);
		if (action == 1) {
			Wire.Out reply = new Wire.Out().varint(1, 1);
			for (Enumeration e = mine.roster.elements(); e.hasMoreElements();)
				reply.bytes(2, item((UserData.Item) e.nextElement()));
			session.send(5, 6, reply.toBytes());
			return;
		}
		for (int i = 0; i < request.size(); i++) {
			if (request.field(i) != 2)
				continue;
			Wire.In given = new Wire.In(request.bytesAt(i));
			String jid = given.string(1);
			if (jid == null)
				continue;
			jid = bareOf(jid);
			Account contact = accountOf(jid);
			if (contact == null || contact == me) {
				session.send(5, 6, new Wire.Out().varint(1, action).bytes(2, new Wire.Out().string(1, jid).toBytes())
						.bytes(3, Wire.status(404, contact == null ? "No such user" : "That is you")).toBytes());
				continue;
			}
			if (action == 2) {
				UserData.Item item = mine.item(bare(contact));
				if (given.string(2) != null)
					item.name = given.string(2);
				rosterPush(me, 2, item);
			} else if (action == 4) {
				UserData.Item item = (UserData.Item) mine.roster.remove(jid.toLowerCase());
				if (item == null)
					item = new UserData.Item(jid);
				UserData.Item back = UserData.of(contact).find(bare(me));
				if (back != null) {
					back.subscription = remove(remove(back.subscription, UserData.FROM), UserData.TO);
					back.ask = 0;
					rosterPush(contact, 3, back);
				}
				rosterPush(me, 4, item);
				Session[] theirSessions = availableSessions(contact);
				for (int k = 0; k < theirSessions.length; k++)
					sendPresence(theirSessions[k], full(me), 2);
			}
		}
	}

	private void rosterPush(Account account, int action, UserData.Item item) throws IOException {
		Session[] sessions = UserData.sessionsOf(server, account);
		for (int i = 0; i < sessions.length; i++)
			if (online.containsKey(sessions[i]))
				UserData.post(sessions[i], 5, 6, new Wire.Out().varint(1, action).bytes(2, item(item)).toBytes());
	}

	/** A chat message {1: from, 3: subject, 4: body, 5: type, 7: time}; a stored one has its time. */
	private static byte[] chat(String from, String subject, String body, int type, Long time) {
		Wire.Out out = new Wire.Out().string(1, from);
		if (subject != null)
			out.string(3, subject);
		if (body != null)
			out.string(4, body);
		out.varint(5, type);
		if (time != null)
			out.varint(7, time.longValue());
		return out.toBytes();
	}

	private static byte[] item(UserData.Item item) {
		Wire.Out out = new Wire.Out().string(1, item.jid);
		if (item.name != null)
			out.string(2, item.name);
		return out.varint(3, item.subscription).varint(4, item.ask).toBytes();
	}

	private void bookmarks(Session session, Wire.In request) throws IOException {
		UserData mine = UserData.of(session.account);
		int action = (int) request.number(1, 0);
		Wire.Out reply = new Wire.Out().varint(1, action);
		if (action == 1) {
			for (Enumeration e = mine.bookmarks.elements(); e.hasMoreElements();)
				reply.bytes(2, bookmark((UserData.Bookmark) e.nextElement()));
		} else {
			for (int i = 0; i < request.size(); i++) {
				if (request.field(i) != 2)
					continue;
				Wire.In given = new Wire.In(request.bytesAt(i));
				if (given.string(1) == null)
					continue;
				UserData.Bookmark bookmark = new UserData.Bookmark();
				bookmark.jid = given.string(1);
				bookmark.name = given.string(2);
				bookmark.nick = given.string(3);
				if (given.get(4) != null)
					bookmark.autojoin = given.number(4, 0) != 0 ? Boolean.TRUE : Boolean.FALSE;
				if (action == 2)
					mine.bookmarks.put(bookmark.jid.toLowerCase(), bookmark);
				else if (action == 3)
					mine.bookmarks.remove(bookmark.jid.toLowerCase());
				reply.bytes(2, bookmark(bookmark));
			}
		}
		session.send(5, 14, reply.toBytes());
	}

	private static byte[] bookmark(UserData.Bookmark bookmark) {
		Wire.Out out = new Wire.Out().string(1, bookmark.jid);
		if (bookmark.name != null)
			out.string(2, bookmark.name);
		if (bookmark.nick != null)
			out.string(3, bookmark.nick);
		if (bookmark.autojoin != null)
			out.varint(4, bookmark.autojoin.booleanValue() ? 1 : 0);
		return out.toBytes();
	}

	// ---- messages and rooms

	private void message(Session session, String to, String subject, String body, int type) throws IOException {
		Account me = session.account;
		if (to == null)
			return;
		if (type == 3) {
			Room room = (Room) rooms.get(bareOf(to).toLowerCase());
			String nick = room == null ? null : (String) room.nicks.get(session);
			if (nick == null) {
				session.send(5, 8, new Wire.Out().string(1, bareOf(to)).varint(5, 3)
						.bytes(6, Wire.status(406, "You are not in the room")).toBytes());
				return;
			}
			room.history.addElement(new Object[] { nick, body, new Long(System.currentTimeMillis()) });
			if (room.history.size() > HISTORY)
				room.history.removeElementAt(0);
			byte[] message = chat(room.jid + "/" + nick, subject, body, 3, null);
			for (int i = 0; i < room.occupants.size(); i++)
				UserData.post((Session) room.occupants.elementAt(i), 5, 8, message);
			return;
		}
		String target = bareOf(to);
		if (target.equalsIgnoreCase("debug@" + DOMAIN)) {
			System.out.println("#debug report from " + me.nick + ":\n" + body);
			return;
		}
		Account contact = accountOf(target);
		if (contact == null) {
			session.send(5, 8, new Wire.Out().string(1, target).varint(5, type).bytes(6, Wire.status(404, "No such user")).toBytes());
			return;
		}
		Session[] theirSessions = availableSessions(contact);
		if (theirSessions.length == 0) {
			UserData.of(contact).offline.addElement(new Object[] { full(me), body, new Long(System.currentTimeMillis()) });
			return;
		}
		byte[] message = chat(full(me), subject, body, type, null);
		for (int i = 0; i < theirSessions.length; i++)
			UserData.post(theirSessions[i], 5, 8, message);
	}

	private Room room(String jid, String name, boolean permanent) {
		Room room = new Room();
		room.jid = jid;
		room.name = name;
		room.permanent = permanent;
		rooms.put(jid.toLowerCase(), room);
		return room;
	}

	private void join(Session session, String jid, int max) throws IOException {
		jid = bareOf(jid);
		Room room = (Room) rooms.get(jid.toLowerCase());
		if (room == null)
			room = room(jid, jid.substring(0, Math.max(0, jid.indexOf('@'))), false);
		String nick = session.account.nick;
		boolean already = room.nicks.containsKey(session);
		if (!already) {
			room.occupants.addElement(session);
			room.nicks.put(session, nick);
		}
		for (int i = 0; i < room.occupants.size(); i++) {
			Session other = (Session) room.occupants.elementAt(i);
			if (other != session)
				session.send(5, 4, roomPresence(room, (String) room.nicks.get(other), session, 1, 3, 0));
		}
		for (int i = 0; i < room.occupants.size(); i++) {
			Session other = (Session) room.occupants.elementAt(i);
			if (!already || other == session)
				UserData.post(other, 5, 4, roomPresence(room, nick, other, 1, 3, 0));
		}
		if (!already) {
			int first = Math.max(0, room.history.size() - max);
			for (int i = first; i < room.history.size(); i++) {
				Object[] m = (Object[]) room.history.elementAt(i);
				session.send(5, 8, chat(room.jid + "/" + m[0], null, (String) m[1], 3, (Long) m[2]));
			}
		}
	}

	private void leave(Session session, String jid) throws IOException {
		Room room = (Room) rooms.get(bareOf(jid).toLowerCase());
		if (room == null || !room.nicks.containsKey(session))
			return;
		String nick = (String) room.nicks.remove(session);
		room.occupants.removeElement(session);
		if (server.sessions.contains(session))
			UserData.post(session, 5, 4, roomPresence(room, nick, session, 2, 1, 1));
		for (int i = 0; i < room.occupants.size(); i++) {
			Session other = (Session) room.occupants.elementAt(i);
			UserData.post(other, 5, 4, roomPresence(room, nick, other, 2, 1, 1));
		}
		if (room.occupants.isEmpty() && !room.permanent)
			rooms.remove(room.jid.toLowerCase());
	}

	private static byte[] roomPresence(Room room, String nick, Session to, int type, int role, int presenceType) {
		Wire.Out occupant = new Wire.Out().varint(1, 1).varint(2, role).string(3, nick);
		if (presenceType != 0)
			occupant.varint(5, presenceType);
		Wire.Out out = new Wire.Out().string(1, room.jid + "/" + nick).string(2, bare(to.account)).varint(5, type);
		if (type == 1)
			out.varint(4, 1);
		return out.bytes(7, occupant.toBytes()).toBytes();
	}

	// ---- helpers

	private boolean isAvailable(Account account) {
		return availableSessions(account).length > 0;
	}

	private Session[] availableSessions(Account account) {
		Session[] sessions = UserData.sessionsOf(server, account);
		Vector found = new Vector();
		for (int i = 0; i < sessions.length; i++)
			if (Boolean.TRUE.equals(online.get(sessions[i])))
				found.addElement(sessions[i]);
		Session[] result = new Session[found.size()];
		found.copyInto(result);
		return result;
	}

	/** The account a user jid (nick@DOMAIN) names, or null. */
	private Account accountOf(String jid) {
		String bare = bareOf(jid);
		int at = bare.indexOf('@');
		if (at <= 0 || !bare.substring(at + 1).equalsIgnoreCase(DOMAIN))
			return null;
		return UserData.byNick(server, bare.substring(0, at));
	}

	private static String bareOf(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	static String bare(Account account) {
		return account.nick + "@" + DOMAIN;
	}

	private static String full(Account account) {
		return bare(account) + "/" + RESOURCE;
	}
}
