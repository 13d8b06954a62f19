/*
 * Stand-in game server (not part of the MIDlet): one table of the game service (GameService),
 * held in memory: its parameters, seats (numbered from 1), the sessions watching it and the
 * running party, whose card play is a DurakHand. It encodes the table for the client
 * (ServiceRef) and sends the table's game events (service 2 message 3, fields as GameService
 * lists them).
 *
 * ServiceRef {1 id, 2 owner, 3 name, 4* place, 5 parameters, 6 free places, 7 seat count, 8 the
 * viewer's place, 9 running, 10 private}; place (ResultResponse) {1 number, 2 player
 * (ItemDescriptor {1 nick}), 3 sitting out, 6* player parameter (ServerEntry "userBuyin")}.
 * ApplicationInfo {1 party hash, 2 table state, 4 seat info, 5* player, 6 parameters, 7 table id,
 * 10 key}.
 */
package server;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class GameRoom {
	/** One seat; nick null when free. */
	public static final class Seat {
		public final int place;
		public String nick;
		public boolean sittingOut;
		public boolean waiting;
		public boolean ready;
		/** Played by DurakHand's bot: always ready. */
		public boolean bot;
		/** Money brought to the table (cash games), in the table's currency. */
		public long buyin;

		Seat(int place) {
			this.place = place;
		}
	}

	public final GameService service;
	public final int id;
	public String owner;
	public final String name;
	public Params params;
	public Seat[] seats;
	/** Sessions that have entered the table (players and spectators). */
	public final Vector viewers = new Vector();
	public boolean running;
	public long partyHash = -1;
	public Long previousHash;
	private boolean quorum;
	/** The hand being played, while running. */
	DurakHand hand;
	/** Whose move the timer shows (0 none). */
	private int timerPlace;
	/** Match play: nick to Integer points, and to long[] {money, rake} over the match. */
	private final java.util.Hashtable matchPoints = new java.util.Hashtable();
	private final java.util.Hashtable matchMoney = new java.util.Hashtable();

	GameRoom(GameService service, int id, String owner, Params params) {
		this.service = service;
		this.id = id;
		this.owner = owner;
		this.name = String.valueOf(id);
		this.params = params;
		seats = new Seat[params.seatCount()];
		for (int i = 0; i < seats.length; i++)
			seats[i] = new Seat(i + 1);
	}

	public Seat seat(int place) {
		return place >= 1 && place <= seats.length ? seats[place - 1] : null;
	}

	public Seat seatOf(String nick) {
		for (int i = 0; i < seats.length; i++)
			if (nick.equals(seats[i].nick))
				return seats[i];
		return null;
	}

	public int freePlaces() {
		int n = 0;
		for (int i = 0; i < seats.length; i++)
			if (seats[i].nick == null)
				n++;
		return n;
	}

	/** The seats that take part in a party: taken and not sitting out, in place order. */
	public Seat[] playing() {
		Vector v = new Vector();
		for (int i = 0; i < seats.length; i++)
			if (seats[i].nick != null && !seats[i].sittingOut)
				v.addElement(seats[i]);
		Seat[] result = new Seat[v.size()];
		v.copyInto(result);
		return result;
	}

	/** The open session of the player at place, or null. */
	public Session sessionAt(int place) {
		Seat seat = seat(place);
		return seat == null || seat.nick == null ? null : service.sessionOf(seat.nick);
	}

	public boolean isWatching(Session session) {
		return viewers.contains(session);
	}

	public boolean isCash() {
		return params.isCash();
	}

	// ---- encoding ----

	/** The table as viewer sees it; the password goes only to those allowed in. */
	public Wire.Out ref(String viewer, boolean withPassword) {
		Wire.Out out = new Wire.Out().varint(1, id).string(2, owner).string(3, name);
		for (int i = 0; i < seats.length; i++) {
			Seat s = seats[i];
			Wire.Out place = new Wire.Out().varint(1, s.place);
			if (s.nick != null)
				place.bytes(2, new Wire.Out().string(1, s.nick).toBytes()).varint(3, s.sittingOut ? 1 : 0)
						.bytes(6, Params.entry("userBuyin", 2, new Integer((int) s.buyin), null, null).toBytes());
			out.bytes(4, place.toBytes());
		}
		out.bytes(5, params.header(withPassword).toBytes());
		out.varint(6, freePlaces()).varint(7, seats.length);
		Seat mine = viewer == null ? null : seatOf(viewer);
		if (mine != null)
			out.varint(8, mine.place);
		out.varint(9, running ? 1 : 0).varint(10, "invited".equals(params.string("access")) ? 1 : 0);
		if (previousHash != null)
			out.varint(11, previousHash.longValue());
		return out;
	}

	/**
	 * ApplicationInfo of the table for viewer: while a hand runs (and withHand) its snapshot as the
	 * viewer sees it (DurakHand: fields 2, 4, 5), else the players' nicks (5* VersionEntry
	 * {1 ItemDescriptor}); then 1 party hash, 6 parameters, 7 id, 10 key.
	 */
	public byte[] info(Session viewer, long key, boolean withHand) {
		Wire.Out out = new Wire.Out();
		byte[] snapshot = new byte[0];
		if (hand != null && withHand) {
			Seat mine = viewer == null || viewer.account == null ? null : seatOf(viewer.account.nick);
			snapshot = hand.snapshot(inHand(mine) ? mine.place : 0);
		} else {
			Seat[] players = playing();
			for (int i = 0; i < players.length; i++)
				out.bytes(5, new Wire.Out().bytes(1, new Wire.Out().string(1, players[i].nick).toBytes()).toBytes());
		}
		if (running)
			out.varint(1, partyHash);
		out.bytes(6, params.header(false).toBytes()).varint(7, id).varint(10, key);
		byte[] rest = out.toBytes();
		byte[] all = new byte[snapshot.length + rest.length];
		System.arraycopy(snapshot, 0, all, 0, snapshot.length);
		System.arraycopy(rest, 0, all, snapshot.length, rest.length);
		return all;
	}

	// ---- events ----

	/** A game event of this table, fields 1 type and 2 table id filled in. */
	public Wire.Out event(int type) {
		return new Wire.Out().varint(1, type).varint(2, id);
	}

	public static Wire.Out player(String nick) {
		return new Wire.Out().string(1, nick);
	}

	public void send(Session to, Wire.Out event) {
		service.sendEvent(to, event);
	}

	/** Sends the event to every session watching, except the one given (may be null). */
	public void broadcast(Wire.Out event, Session except) {
		Object[] all = viewers.toArray();
		for (int i = 0; i < all.length; i++)
			if (all[i] != except)
				send((Session) all[i], event);
	}

	/**
	 * Sends the hand's events as moves (event 27: place of the mover, the Message2): to one seat,
	 * to everyone, or to those not playing the hand. Then the move timer follows whose move it is.
	 */
	void sendHandEvents(Vector events) throws IOException {
		for (int i = 0; i < events.size(); i++) {
			DurakHand.Event e = (DurakHand.Event) events.elementAt(i);
			Wire.Out move = event(27).varint(4, e.place).bytes(13, e.data);
			if (e.to == DurakHand.EVERYONE) {
				broadcast(move, null);
			} else if (e.to == DurakHand.WATCHERS) {
				Object[] all = viewers.toArray();
				for (int j = 0; j < all.length; j++) {
					Session s = (Session) all[j];
					if (s.account == null || !inHand(seatOf(s.account.nick)))
						send(s, move);
				}
			} else {
				Session s = sessionAt(e.to);
				if (s != null && viewers.contains(s))
					send(s, move);
			}
		}
		int now = hand.isOver() ? 0 : hand.currentPlace();
		if (now != timerPlace) {
			if (timerPlace != 0)
				broadcast(event(26).varint(4, timerPlace).varint(5, 0).varint(12, 1), null);
			if (now != 0)
				broadcast(event(25).varint(4, now).varint(5, params.longValue("movetime", 30000)).varint(12, 1), null);
			timerPlace = now;
		}
		if (hand.isOver())
			handOver();
	}

	private boolean inHand(Seat seat) {
		for (int i = 0; hand != null && i < handPlayers.length; i++)
			if (handPlayers[i] == seat)
				return true;
		return false;
	}

	/**
	 * The hand is over: money moves between the buy-ins, the players' money at tables (cash tables,
	 * event 31 and the balance pushes), event 14 with the results, and with match play event 15
	 * (points of the hand) and at the match's end event 16.
	 */
	private void handOver() throws IOException {
		byte[][] results = hand.results();
		Wire.Out finished = event(14);
		for (int i = 0; i < results.length; i++) {
			finished.bytes(8, results[i]);
			Wire.In r = new Wire.In(results[i]);
			Seat seat = seatOf(r.string(1));
			for (int j = 0; j < r.size(); j++)
				if (r.field(j) == 4) {
					Wire.In entry = new Wire.In(r.bytesAt(j));
					long amount = new Wire.In((byte[]) entry.get(2)).number(2, 0);
					long[] mm = matchMoney(r.string(1));
					if ("money".equals(entry.string(1))) {
						mm[0] += amount;
						if (seat != null && isCash()) {
							seat.buyin += amount;
							service.pay(this, seat, 0, amount);
							broadcast(event(31).varint(4, seat.place).varint(16, seat.buyin), null);
						}
					} else if ("rake".equals(entry.string(1))) {
						mm[1] += amount;
					}
				}
		}
		broadcast(finished, null);
		int matches = params.integer("matches", 0);
		if (matches > 0) {
			Seat[] players = handPlayers;
			int[] gained = hand.handPoints();
			broadcast(listEvent(15, hand.gameOver(gained)), null);
			String[] names = new String[players.length];
			int[] points = new int[players.length];
			long[] money = new long[players.length];
			long[] rake = new long[players.length];
			boolean won = false;
			for (int i = 0; i < players.length; i++) {
				names[i] = players[i].nick;
				points[i] = matchPoints(names[i]) + gained[i];
				matchPoints.put(names[i], new Integer(points[i]));
				money[i] = matchMoney(names[i])[0];
				rake[i] = matchMoney(names[i])[1];
				won |= points[i] >= matches;
			}
			if (won) {
				broadcast(listEvent(16, DurakHand.matchOver(names, points, money, rake)), null);
				matchPoints.clear();
				matchMoney.clear();
			}
		}
		hand = null;
		running = false;
		previousHash = new Long(partyHash);
		partyHash = -1;
		for (int i = 0; i < seats.length; i++) {
			seats[i].ready = seats[i].bot;
			seats[i].sittingOut = seats[i].nick != null && seats[i].waiting;
		}
		service.lobby(event(45), this);
		quorum = false;
		checkQuorum();
	}

	/** Seats a bot at the first free place (event 7), ready, with the minimum buy-in. */
	public void addBot(String nick) {
		synchronized (service) {
			Seat seat = null;
			for (int i = seats.length - 1; i >= 0; i--)
				if (seats[i].nick == null)
					seat = seats[i];
			if (seat == null)
				return;
			seat.nick = nick;
			seat.bot = seat.ready = true;
			seat.buyin = params.integer("minbuyin", 0);
			broadcast(event(7).varint(4, seat.place).bytes(9, player(nick).toBytes()), null);
			service.lobby(event(42).varint(4, seat.place).bytes(9, player(nick).toBytes()), this);
			checkQuorum();
		}
	}

	/** Events 17/18: enough players for a party, or no longer. */
	void checkQuorum() {
		boolean now = !running && playing().length >= Math.max(2, params.integer("minplayers", 2));
		if (now != quorum) {
			quorum = now;
			broadcast(now ? event(17).varint(5, 30000) : event(18), null);
		}
	}

	private Wire.Out listEvent(int type, byte[][] entries) {
		Wire.Out e = event(type);
		for (int i = 0; i < entries.length; i++)
			e.bytes(8, entries[i]);
		return e;
	}

	private int matchPoints(String nick) {
		Integer p = (Integer) matchPoints.get(nick);
		return p == null ? 0 : p.intValue();
	}

	private long[] matchMoney(String nick) {
		long[] m = (long[]) matchMoney.get(nick);
		if (m == null)
			matchMoney.put(nick, m = new long[2]);
		return m;
	}

	/** The seats of the running hand, in place order. */
	private Seat[] handPlayers;

	/** Starts a party once every playing seat is ready: events 12 and 13, then the deal. */
	void startIfReady() throws IOException {
		Seat[] players = playing();
		if (running || !quorum || players.length < 2)
			return;
		for (int i = 0; i < players.length; i++)
			if (!players[i].ready)
				return;
		running = true;
		partyHash = service.nextHash();
		handPlayers = players;
		int[] places = new int[players.length];
		String[] names = new String[players.length];
		boolean[] humans = new boolean[players.length];
		int[] points = new int[players.length];
		for (int i = 0; i < players.length; i++) {
			places[i] = players[i].place;
			names[i] = players[i].nick;
			humans[i] = !players[i].bot;
			points[i] = matchPoints(names[i]);
		}
		hand = new DurakHand(places, names, humans, partyHash, isCash() ? params.integer("stake", 0) : 0, isCash() ? 5 : 0,
				params.longValue("movetime", 0), params.longValue("partytime", 0), points, new Random());
		service.lobby(event(44), this);
		Object[] all = viewers.toArray();
		for (int i = 0; i < all.length; i++) {
			Session s = (Session) all[i];
			byte[] info = info(s, id, true);
			send(s, event(12).bytes(7, info));
			send(s, event(13).bytes(7, info).varint(14, partyHash));
		}
		timerPlace = 0;
		sendHandEvents(hand.start());
	}
}
