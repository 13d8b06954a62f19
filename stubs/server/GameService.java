/*
 * Stand-in game server (not part of the MIDlet): service 2, the client's GameServiceChannel
 * (InviteDialog's senders, replies to ResponseCallback). Tables (GameRoom) and the lobby live in
 * memory. The money of cash tables (jagmoney, chips) is the account's own (UserData), which starts
 * at 0 as nothing is sold: a buy-in moves it to the seat (blocked), a hand's result moves the
 * seat's money, freeing the seat pays it back; each change is pushed (LookupHandler). The card
 * play inside a hand is DurakHand's, which the table (GameRoom) calls.
 *
 * A body holds each message as field number = type. Requests (client to server):
 *   1 auth {1*: game id}            5 tables list {1 game id, 2* filter ServerEntry, 3 subscribe}
 *   6 move {1 table, 2 move, 3 party hash}   8 stop lobby events {}
 *   13 create {1 game id, 2 ApplicationHeader}   15 form to change {1 game id, 2 ApplicationHeader}
 *   17 change {1 table, 2 ApplicationHeader}     19 enter {1 table, 2 password}   21 leave {1 table}
 *   23 sit down {1 table, 2 place}   25 stand up {1 table}   27 players at the table {1 table}
 *   29 ready {1 kind (absent: 0), 2 table}
 *   31 creation form {1 game id, 3* ServerEntry game type}   33 filter form {1 game id}
 *   35 my games {1 game id}   37 open my game {1 game id, 2 key}   39 invite {1 nick, 2 table}
 *   41 kick {1 nick, 2 table}   43 players to invite {1 game id}   45 buy-in {1 table, 2 amount}
 *   49 sit out {1 table, 2 place, 3 waiting}   51 table password {1 table, 2 password}
 *   53 answer invitation {1 invitation, 2 declined, 3 reason}   55 quick game form {1 game id}
 *   57 quick game {1 game id, 2* ServerEntry, 3 version}   59 cancel quick game {1 game id}
 * Replies are type + 1: {1 StatusResponse {1 code, 2 text}, then}: 2 auth {}; 6 {2* ServiceRef,
 * 3 filter version}; 7 move refused {2 table}; 14 {2 ServiceRef}; 16, 32, 56 {2* ServiceBundle};
 * 18 {2 ServiceRef}; 20 entered {2 ServiceRef, 3 ApplicationInfo}; 22 left {2 table};
 * 24 seated {2 table, 3 place, 4 sitting out}; 26 stood up {2 table}; 28 {2* ItemDescriptor,
 * 3 table}; 30 ready {2 table};
 * 34 {2* ServiceBundle, 3 filter version}; 36 {2* ApplicationInfo}; 38 {}; 40 {2 kind 1, 3 nick};
 * 42 {2 nick}; 44 {2* ItemDescriptor}; 46 {2 table, 3 amount, 4 added after the party};
 * 50 {2 table, 3 place, 4 sitting out, 5 waiting}; 52 {2 table}; 54 {}; 58, 60 {}.
 * Codes: 1 done, 2 no such table, 3 refused, 22 the player is not online, 25 only the owner,
 * 30 not enough money.
 * Game events, message 3: {1 type, 2 table, 3 text, 4 place, 5 time, 6 ServiceRef,
 * 7 ApplicationInfo, 8* ServicesResponse, 9 ItemDescriptor, 10 sequence, 11 description,
 * 12 timer type, 13 move, 14 amount, 15 ServerEntry, 16 count}. Types sent here: 2 table gone,
 * 3 parameters changed, 4 new owner, 5/6 spectator came/left, 7/8/9 seat taken/sat out/stood up,
 * 10 ready, 12/13 game/party started, 14 party finished, 17/18 quorum ready/reset, 21 invitation,
 * 22/23 invitation accepted/declined, 24 kicked, 25/26 timers, 27 move, 28 place cleared,
 * 31 buy-in changed, 34 buy-in wanted, 36 password wanted, 40-45 lobby: table created/removed,
 * place taken/freed, party running/stopped.
 */
package server;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameService implements Service {
	static final int FILTER_VERSION = 1;

	/** Integer table id to GameRoom. */
	public final Hashtable rooms = new Hashtable();
	private final Vector authenticated = new Vector();
	/** Session to the game type of its table list, while it wants lobby events. */
	private final Hashtable lobby = new Hashtable();
	/** Integer id to String[] {inviter, invitee, table id}. */
	private final Hashtable invitations = new Hashtable();
	private final Random random = new Random();
	private int nextRoom = 1;
	private int nextInvitation = 1;
	private final GameServer server;

	GameService(GameServer server) {
		this.server = server;
	}

	public void handle(Session session, int type, Wire.In request) throws IOException {
		synchronized (this) {
			if (type != 1 && !authenticated.contains(session)) {
				session.log("game request " + type + " before the game service auth");
				return;
			}
			switch (type) {
			case 1:
				auth(session);
				break;
			case 5:
				tablesList(session, request);
				break;
			case 6:
				move(session, request);
				break;
			case 8:
				lobby.remove(session);
				break;
			case 13:
				create(session, request);
				break;
			case 15: {
				Object header = request.get(2);
				Params p = header instanceof byte[] ? Params.fromHeader((byte[]) header) : new Params(Params.TYPES[0]);
				reply(session, 16, bundles(ok(), p.creationForm()));
				break;
			}
			case 17:
				change(session, request);
				break;
			case 19:
				enter(session, room(request, 1), request.string(2), 20);
				break;
			case 21:
				leave(session, request);
				break;
			case 23:
				sitDown(session, request);
				break;
			case 25:
				standUp(session, room(request, 1), 26);
				break;
			case 27:
				playersAt(session, room(request, 1));
				break;
			case 29:
				ready(session, room(request, 2));
				break;
			case 31: {
				Params p = new Params(Params.TYPES[0]);
				for (int i = 0; i < request.size(); i++)
					if (request.field(i) == 3)
						p.put(new Wire.In(request.bytesAt(i)));
				reply(session, 32, bundles(ok(), new Params(p.string("gametype")).creationForm()));
				break;
			}
			case 33:
				reply(session, 34, bundles(ok(), Params.filterForm(Params.TYPES[0])).varint(3, FILTER_VERSION));
				break;
			case 35:
				myGames(session);
				break;
			case 37:
				openMyGame(session, request);
				break;
			case 39:
				invite(session, request);
				break;
			case 41:
				kick(session, request);
				break;
			case 43:
				playersToInvite(session);
				break;
			case 45:
				buyIn(session, request);
				break;
			case 49:
				sitOut(session, request);
				break;
			case 51:
				password(session, request);
				break;
			case 53:
				answer(session, request);
				break;
			case 55:
				reply(session, 56, bundles(ok(), new Params(Params.TYPES[0]).quickForm()));
				break;
			case 57:
				quickGame(session, request);
				break;
			case 59:
				reply(session, 60, ok());
				break;
			default:
				session.log("unknown game request " + type);
			}
		}
	}

	// ---- replies ----

	/** A reply under construction: field 1 the StatusResponse, the rest follows. */
	static Wire.Out error(int code, String text) {
		return new Wire.Out().bytes(1, Wire.status(code, text));
	}

	static Wire.Out ok() {
		return error(1, null);
	}

	/** Adds the ServiceBundles as field 2. */
	static Wire.Out bundles(Wire.Out reply, Wire.Out[] bundles) {
		for (int i = 0; i < bundles.length; i++)
			reply.bytes(2, bundles[i].toBytes());
		return reply;
	}

	private void reply(Session session, int type, Wire.Out reply) throws IOException {
		session.send(2, type, reply.toBytes());
	}

	/** Sends a game event; a session that cannot take it any more is dropped from the tables. */
	void sendEvent(Session to, Wire.Out event) {
		try {
			to.send(2, 3, event.toBytes());
		} catch (IOException e) {
			to.log("dropped from the game service: " + e);
			drop(to);
		}
	}

	/** A lobby event (40-45) of room to every session listing that game type. */
	void lobby(Wire.Out event, GameRoom room) {
		Object[] all = lobby.keySet().toArray();
		for (int i = 0; i < all.length; i++)
			if (lobby.get(all[i]).equals(room.params.string("gametype")))
				sendEvent((Session) all[i], event);
	}

	private void drop(Session session) {
		authenticated.removeElement(session);
		lobby.remove(session);
		for (Enumeration e = rooms.elements(); e.hasMoreElements();)
			((GameRoom) e.nextElement()).viewers.removeElement(session);
	}

	Session sessionOf(String nick) {
		Object[] all = authenticated.toArray();
		for (int i = all.length - 1; i >= 0; i--) {
			Session s = (Session) all[i];
			if (s.account != null && nick.equals(s.account.nick) && s.server.sessions.contains(s))
				return s;
		}
		return null;
	}

	long nextHash() {
		return random.nextLong() & 0x7fffffffffffL;
	}

	private static String nick(Session session) {
		return session.account.nick;
	}

	private GameRoom room(Wire.In request, int field) {
		return (GameRoom) rooms.get(new Integer((int) request.number(field, -1)));
	}

	private static boolean chips(GameRoom room) {
		return "chips".equals(room.params.string("gametype"));
	}

	/** The free money of the session's account in the table's currency. */
	private static int money(Session session, GameRoom room) {
		UserData data = UserData.of(session.account);
		return chips(room) ? data.chips : data.jm;
	}

	/**
	 * Moves the money of a seat's account at a cash table (a bot has none): its free money by free,
	 * its money at tables (blocked) by held; the account's connections are sent the balances.
	 */
	void pay(GameRoom room, GameRoom.Seat seat, long free, long held) {
		Account account = UserData.byNick(server, seat.nick);
		if (!room.isCash() || seat.bot || account == null)
			return;
		UserData data = UserData.of(account);
		if (chips(room)) {
			data.chips += free;
			data.blockedChips += held;
		} else {
			data.jm += free;
			data.blockedJm += held;
		}
		Session[] sessions = UserData.sessionsOf(server, account);
		for (int i = 0; i < sessions.length; i++)
			LookupHandler.pushAccount(sessions[i]);
	}

	// ---- requests ----

	private void auth(Session session) throws IOException {
		if (session.account == null) {
			reply(session, 2, error(8, "Not logged in"));
			return;
		}
		// A new connection of the same nick replaces the old one at its tables.
		Session old = sessionOf(nick(session));
		if (old != null && old != session)
			drop(old);
		if (!authenticated.contains(session))
			authenticated.addElement(session);
		reply(session, 2, ok());
	}

	private void tablesList(Session session, Wire.In request) throws IOException {
		String type = Params.TYPES[0];
		Vector filters = new Vector();
		for (int i = 0; i < request.size(); i++)
			if (request.field(i) == 2) {
				Wire.In f = new Wire.In(request.bytesAt(i));
				if ("gametype".equals(f.string(1)))
					type = (String) Params.value(f);
				filters.addElement(f);
			}
		Wire.Out reply = ok();
		for (Enumeration e = rooms.elements(); e.hasMoreElements();) {
			GameRoom room = (GameRoom) e.nextElement();
			if (passes(room, filters, nick(session)))
				reply.bytes(2, room.ref(nick(session), false).toBytes());
		}
		reply(session, 6, reply.varint(3, FILTER_VERSION));
		if (request.number(3, 0) != 0)
			lobby.put(session, type);
	}

	/** A table passes when its game type matches and every other filter lets it through. */
	private boolean passes(GameRoom room, Vector filters, String viewer) throws IOException {
		for (int i = 0; i < filters.size(); i++) {
			Wire.In f = (Wire.In) filters.elementAt(i);
			String name = f.string(1);
			Object value = Params.value(f);
			if ("gamestarted".equals(name) && Boolean.TRUE.equals(value) && !room.running)
				return false;
			if ("playernick".equals(name) && room.seatOf((String) value) == null && !value.equals(room.owner))
				return false;
			if (name != null && !name.equals("gamestarted") && !name.equals("playernick") && !room.params.passes(name, value))
				return false;
		}
		return true;
	}

	private void move(Session session, Wire.In request) throws IOException {
		GameRoom room = room(request, 1);
		GameRoom.Seat seat = room == null ? null : room.seatOf(nick(session));
		Object move = request.get(2);
		if (seat == null || !room.running || !(move instanceof byte[])) {
			reply(session, 7, error(3, "No move expected").varint(2, request.number(1, 0)));
			return;
		}
		Vector events = room.hand == null ? null : room.hand.onMove(seat.place, (byte[]) move);
		if (events == null) {
			reply(session, 7, error(3, "Illegal move").varint(2, room.id));
			return;
		}
		room.sendHandEvents(events);
	}

	private GameRoom newRoom(String owner, Params params) {
		GameRoom room = new GameRoom(this, nextRoom++, owner, params);
		rooms.put(new Integer(room.id), room);
		room.service.lobby(room.event(40).bytes(6, room.ref(null, false).toBytes()), room);
		return room;
	}

	private void create(Session session, Wire.In request) throws IOException {
		Object header = request.get(2);
		if (!(header instanceof byte[])) {
			reply(session, 14, error(3, "No parameters"));
			return;
		}
		GameRoom room = newRoom(nick(session), Params.fromHeader((byte[]) header));
		session.log("table " + room.id + " created: " + room.params);
		reply(session, 14, ok().bytes(2, room.ref(nick(session), true).toBytes()));
		enter(session, room, room.params.string("password"), 20);
	}

	private void change(Session session, Wire.In request) throws IOException {
		GameRoom room = room(request, 1);
		Object header = request.get(2);
		if (room == null || !(header instanceof byte[])) {
			reply(session, 18, error(2, "No such table"));
			return;
		}
		if (!nick(session).equals(room.owner) || room.running) {
			reply(session, 18, error(25, "Only the owner changes a table between parties"));
			return;
		}
		Params p = Params.fromHeader((byte[]) header);
		if (p.seatCount() < room.seats.length || (p.isCash() || room.isCash()) && !p.string("gametype").equals(room.params.string("gametype"))) {
			reply(session, 18, error(3, "The seats or the money of a table cannot be taken away"));
			return;
		}
		GameRoom.Seat[] seats = new GameRoom.Seat[p.seatCount()];
		System.arraycopy(room.seats, 0, seats, 0, room.seats.length);
		for (int i = room.seats.length; i < seats.length; i++)
			seats[i] = new GameRoom.Seat(i + 1);
		room.seats = seats;
		room.params = p;
		reply(session, 18, ok().bytes(2, room.ref(nick(session), true).toBytes()));
		Object[] all = room.viewers.toArray();
		for (int i = 0; i < all.length; i++)
			if (all[i] != session)
				room.send((Session) all[i], room.event(3).bytes(6, room.ref(nick((Session) all[i]), false).toBytes()));
		room.checkQuorum();
	}

	/** Enters session at room as reply type (20, or an unasked 20 after create, invite or my games). */
	void enter(Session session, GameRoom room, String password, int type) throws IOException {
		if (room == null) {
			reply(session, type, error(2, "No such table"));
			return;
		}
		String nick = nick(session);
		boolean known = room.seatOf(nick) != null || nick.equals(room.owner) || room.isWatching(session);
		String secret = room.params.string("password");
		if (!known && "protected".equals(room.params.string("access")) && !(secret == null || secret.equals(password))) {
			room.send(session, room.event(36));
			return;
		}
		// A reconnected player takes the place of its old session.
		Object[] all = room.viewers.toArray();
		for (int i = 0; i < all.length; i++) {
			Session s = (Session) all[i];
			if (s != session && s.account != null && nick.equals(s.account.nick))
				room.viewers.removeElement(s);
		}
		boolean isNew = !room.viewers.contains(session);
		if (isNew)
			room.viewers.addElement(session);
		// The running hand goes with it (DurakTable builds the table from it); between hands none.
		Wire.Out entered = ok().bytes(2, room.ref(nick, true).toBytes());
		if (room.hand != null)
			entered.bytes(3, room.info(session, room.id, true));
		reply(session, type, entered);
		// A player seated here (entering again after a reconnect) is told its place, as after sitting down.
		GameRoom.Seat seat = room.seatOf(nick);
		if (seat != null)
			reply(session, 24, ok().varint(2, room.id).varint(3, seat.place).varint(4, seat.sittingOut ? 1 : 0));
		// The table's chat: the client names it after the table (Table.isCashGame, ImService).
		ImHandler.inviteToGameChat(session, room.name + "@conference." + ImHandler.DOMAIN);
		if (isNew && room.seatOf(nick) == null)

			room.broadcast(room.event(5).bytes(9, GameRoom.player(nick).toBytes()), session);
	}

	private void leave(Session session, Wire.In request) throws IOException {
		GameRoom room = room(request, 1);
		int id = (int) request.number(1, 0);
		if (room == null || !room.isWatching(session)) {
			reply(session, 22, error(2, "Not at this table").varint(2, id));
			return;
		}
		String nick = nick(session);
		room.viewers.removeElement(session);
		GameRoom.Seat seat = room.seatOf(nick);
		// A player in the running party keeps the place and can come back to it (my games).
		if (seat != null && !(room.running && !seat.sittingOut))
			free(room, seat, 28);
		else if (seat == null)
			room.broadcast(room.event(6).bytes(9, GameRoom.player(nick).toBytes()), null);
		reply(session, 22, ok().varint(2, id));
		afterLeaving(room, nick);
	}

	/** Frees a seat, pays its money back and tells the table (event 9 or 28) and the lobby. */
	private void free(GameRoom room, GameRoom.Seat seat, int event) {
		pay(room, seat, seat.buyin, -seat.buyin);
		String nick = seat.nick;
		seat.nick = null;
		seat.buyin = 0;
		seat.ready = seat.sittingOut = seat.waiting = seat.bot = false;
		room.broadcast(room.event(event).varint(4, seat.place).bytes(9, GameRoom.player(nick).toBytes()), sessionOf(nick));
		lobby(room.event(43).varint(4, seat.place), room);
		room.checkQuorum();
	}

	/** A new owner when the owner left; the table goes when nobody is left, paying back the seats sitting out. */
	private void afterLeaving(GameRoom room, String nick) {
		if (room.viewers.isEmpty() && room.playing().length == 0) {
			for (int i = 0; i < room.seats.length; i++)
				if (room.seats[i].nick != null)
					free(room, room.seats[i], 28);
			rooms.remove(new Integer(room.id));
			lobby(room.event(41), room);
			return;
		}
		if (nick.equals(room.owner) && !room.viewers.isEmpty()) {
			room.owner = nick((Session) room.viewers.firstElement());
			room.broadcast(room.event(4).string(3, room.owner), null);
		}
	}

	private void sitDown(Session session, Wire.In request) throws IOException {
		GameRoom room = room(request, 1);
		int place = (int) request.number(2, 0);
		GameRoom.Seat seat = room == null ? null : room.seat(place);
		String nick = nick(session);
		Wire.Out refused = null;
		if (seat == null || !room.isWatching(session))
			refused = error(2, "No such place");
		else if (seat.nick != null || room.seatOf(nick) != null)
			refused = error(3, "The place is taken");
		else if (room.isCash() && money(session, room) < room.params.integer("minbuyin", 0))
			refused = error(30, "Not enough money for the buy-in");
		if (refused != null) {
			reply(session, 24, refused.varint(2, request.number(1, 0)).varint(3, place));
			return;
		}
		seat.nick = nick;
		reply(session, 24, ok().varint(2, room.id).varint(3, place).varint(4, 0));
		room.broadcast(room.event(7).varint(4, place).bytes(9, GameRoom.player(nick).toBytes()), session);
		lobby(room.event(42).varint(4, place).bytes(9, GameRoom.player(nick).toBytes()), room);
		if (room.isCash())
			room.send(session, room.event(34).varint(4, place));
		room.checkQuorum();
	}

	private void standUp(Session session, GameRoom room, int type) throws IOException {
		GameRoom.Seat seat = room == null ? null : room.seatOf(nick(session));
		if (seat == null) {
			reply(session, type, error(2, "Not seated"));
			return;
		}
		if (room.running && !seat.sittingOut) {
			reply(session, type, error(3, "The party is running"));
			return;
		}
		free(room, seat, 9);
		reply(session, type, ok().varint(2, room.id));
	}

	private void ready(Session session, GameRoom room) throws IOException {
		GameRoom.Seat seat = room == null ? null : room.seatOf(nick(session));
		if (seat == null) {
			reply(session, 30, error(2, "Not seated"));
			return;
		}
		if (room.isCash() && seat.buyin < room.params.integer("stake", 0)) {
			reply(session, 30, error(30, "Buy in first").varint(2, room.id));
			return;
		}
		seat.ready = true;
		reply(session, 30, ok().varint(2, room.id));
		room.broadcast(room.event(10).varint(4, seat.place), session);
		room.startIfReady();
	}

	/** The nicks of the players and spectators at the table. */
	private void playersAt(Session session, GameRoom room) throws IOException {
		if (room == null) {
			reply(session, 28, error(2, "No such table"));
			return;
		}
		Vector nicks = new Vector();
		for (int i = 0; i < room.viewers.size(); i++)
			nicks.addElement(nick((Session) room.viewers.elementAt(i)));
		for (int i = 0; i < room.seats.length; i++)
			if (room.seats[i].nick != null && !nicks.contains(room.seats[i].nick))
				nicks.addElement(room.seats[i].nick);
		Wire.Out reply = ok();
		for (int i = 0; i < nicks.size(); i++)
			reply.bytes(2, GameRoom.player((String) nicks.elementAt(i)).toBytes());
		reply(session, 28, reply.varint(3, room.id));
	}

	private void myGames(Session session) throws IOException {
		Wire.Out reply = ok();
		for (Enumeration e = rooms.elements(); e.hasMoreElements();) {
			GameRoom room = (GameRoom) e.nextElement();
			if (room.seatOf(nick(session)) != null || nick(session).equals(room.owner))
				reply.bytes(2, room.info(session, room.id, false));
		}
		reply(session, 36, reply);
	}

	private void openMyGame(Session session, Wire.In request) throws IOException {
		GameRoom room = room(request, 2);
		if (room == null) {
			reply(session, 38, error(2, "No such game"));
			return;
		}
		reply(session, 38, ok());
		enter(session, room, room.params.string("password"), 20);
	}

	private void invite(Session session, Wire.In request) throws IOException {
		GameRoom room = room(request, 2);
		String who = request.string(1);
		Session invitee = who == null ? null : sessionOf(who);
		if (room == null) {
			reply(session, 40, error(2, "No such table"));
			return;
		}
		if (invitee == null) {
			reply(session, 40, error(22, who + " is not online"));
			return;
		}
		int id = nextInvitation++;
		invitations.put(new Integer(id), new String[] { nick(session), who, String.valueOf(room.id) });
		sendEvent(invitee, room.event(21).string(3, nick(session)).bytes(6, room.ref(who, false).toBytes()).varint(10, id));
		reply(session, 40, ok().varint(2, 1).string(3, who));
	}

	private void answer(Session session, Wire.In request) throws IOException {
		String[] inv = (String[]) invitations.remove(new Integer((int) request.number(1, 0)));
		if (inv == null || !inv[1].equals(nick(session))) {
			reply(session, 54, error(3, "No such invitation"));
			return;
		}
		reply(session, 54, ok());
		GameRoom room = (GameRoom) rooms.get(Integer.valueOf(inv[2]));
		boolean accepted = request.number(2, 0) == 0;
		Session inviter = sessionOf(inv[0]);
		if (room != null && inviter != null)
			sendEvent(inviter, room.event(accepted ? 22 : 23).string(3, inv[1]));
		if (accepted && room != null)
			enter(session, room, room.params.string("password"), 20);
	}

	private void kick(Session session, Wire.In request) throws IOException {
		GameRoom room = room(request, 2);
		String who = request.string(1);
		if (room == null) {
			reply(session, 42, error(2, "No such table"));
			return;
		}
		if (!nick(session).equals(room.owner) || who == null || who.equals(room.owner)) {
			reply(session, 42, error(25, "Only the owner kicks"));
			return;
		}
		Session kicked = sessionOf(who);
		GameRoom.Seat seat = room.seatOf(who);
		if (seat != null && room.running && !seat.sittingOut) {
			reply(session, 42, error(3, "The party is running"));
			return;
		}
		if (kicked != null && room.viewers.removeElement(kicked))
			room.send(kicked, room.event(2));
		if (seat != null)
			free(room, seat, 28);
		room.broadcast(room.event(24).string(3, who), session);
		reply(session, 42, ok().string(2, who));
	}

	private void playersToInvite(Session session) throws IOException {
		Wire.Out reply = ok();
		Object[] all = authenticated.toArray();
		for (int i = 0; i < all.length; i++) {
			Session s = (Session) all[i];
			if (s != session && s.server.sessions.contains(s))
				reply.bytes(2, GameRoom.player(nick(s)).toBytes());
		}
		reply(session, 44, reply);
	}

	private void buyIn(Session session, Wire.In request) throws IOException {
		GameRoom room = room(request, 1);
		GameRoom.Seat seat = room == null ? null : room.seatOf(nick(session));
		long amount = request.number(2, 0);
		if (seat == null || !room.isCash() || amount <= 0) {
			reply(session, 46, error(3, "No buy-in here").varint(2, request.number(1, 0)));
			return;
		}
		if (money(session, room) < amount) {
			reply(session, 46, error(30, "Not enough money").varint(2, room.id));
			return;
		}
		pay(room, seat, -amount, amount);
		seat.buyin += amount;
		reply(session, 46, ok().varint(2, room.id).varint(3, amount).varint(4, room.running ? 1 : 0));
		room.broadcast(room.event(31).varint(4, seat.place).varint(16, seat.buyin), session);
	}

	private void sitOut(Session session, Wire.In request) throws IOException {
		GameRoom room = room(request, 1);
		GameRoom.Seat seat = room == null ? null : room.seatOf(nick(session));
		if (seat == null) {
			reply(session, 50, error(2, "Not seated"));
			return;
		}
		seat.waiting = request.number(3, 0) != 0;
		boolean was = seat.sittingOut;
		if (!room.running)
			seat.sittingOut = seat.waiting;
		reply(session, 50, ok().varint(2, room.id).varint(3, seat.place).varint(4, seat.sittingOut ? 1 : 0)
				.varint(5, seat.waiting ? 1 : 0));
		if (was != seat.sittingOut) {
			room.broadcast(room.event(seat.sittingOut ? 8 : 7).varint(4, seat.place).bytes(9, GameRoom.player(seat.nick).toBytes()), session);
			room.checkQuorum();
		}
	}

	private void password(Session session, Wire.In request) throws IOException {
		GameRoom room = room(request, 1);
		if (room == null || !nick(session).equals(room.owner)) {
			reply(session, 52, error(25, "Only the owner sets the password").varint(2, request.number(1, 0)));
			return;
		}
		String secret = request.string(2);
		boolean open = secret == null || secret.length() == 0;
		room.params.set("access", open ? "open" : "protected");
		room.params.set("password", open ? null : secret);
		reply(session, 52, ok().varint(2, room.id));
	}

	private void quickGame(Session session, Wire.In request) throws IOException {
		Vector filters = new Vector();
		for (int i = 0; i < request.size(); i++)
			if (request.field(i) == 2)
				filters.addElement(new Wire.In(request.bytesAt(i)));
		reply(session, 58, ok());
		for (Enumeration e = rooms.elements(); e.hasMoreElements();) {
			GameRoom room = (GameRoom) e.nextElement();
			if (!room.running && room.freePlaces() > 0 && "open".equals(room.params.string("access"))
					&& passes(room, filters, nick(session))) {
				enter(session, room, null, 20);
				return;
			}
		}
		Wire.Out header = new Wire.Out();
		for (int i = 0; i < request.size(); i++)
			if (request.field(i) == 2)
				header.bytes(2, request.bytesAt(i));
		enter(session, newRoom(nick(session), Params.fromHeader(header.toBytes())), null, 20);
	}
}
