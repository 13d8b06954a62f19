/*
 * Stand-in game server (not part of the MIDlet): the card play of one hand of Durak at a table.
 * The game service's handler (service 2) owns tables, seats, the quorum and the table events; it
 * creates a DurakHand when a hand starts and wraps what the hand returns into its events:
 *
 *   hand = new DurakHand(places, names, humans, partyHash, stake, rakePercent, moveTime,
 *                        partyTime, points, random)
 *   snapshot(place)   ApplicationInfo bytes for PARTY_STARTED (event 13, gameData, amount =
 *                     partyHash) or for entering the table while the hand runs; place 0 for a
 *                     watcher (no cards shown)
 *   start()           the deal, as Events
 *   onMove(place, m)  request 6 of a seated player (1 table id, 2 Message2, 3 party hash): the
 *                     Events to send, or null for an illegal move (answer with the move error)
 *   currentPlace()    whose move it is (0 none), for the move timer events 25/26
 *   isOver()          then results() for PARTY_FINISHED (event 14, cardArray); with match play
 *                     also handPoints() and gameOver(gained) for GAME_OVER (event 15) and
 *                     matchOver(...) for event 16
 * An Event is a MOVE (event 27): placeNumber = place (the mover, 0 for a deal or a draw),
 * rawBytes = data, sent to the seat `to`, to every session (EVERYONE) or to the watchers
 * (WATCHERS). The other seats are played by a simple bot; for a human seat the moves that need no
 * choice (the client builds no menu for them) are made here too.
 *
 * Rules (the client's GameEngine decides the same way): the leader attacks the next player in
 * the hand, the player after the defender may throw in too (3+ players); throw-ins need a rank
 * on the table, at most 6 attack cards and never more uncovered ones than the defender holds; a
 * card is beaten by a higher one of its suit or by a trump; after a card is thrown the defender
 * acts (while taking, the thrower goes on), after a defence the defender again while cards are
 * uncovered, else the leader; a pass goes to the next attacker and ends the round at 1 pass (2
 * players) or 2; bito: the defender leads next, take: the player after the defender. Everybody
 * draws up to 6 (leader first, defender last); without cards once the deck is empty a player is
 * out; the last one holding cards is the fool ("loose").
 *
 * Wire layouts (protobuf-style, see Wire):
 *   CardProto        1 kind (1), 2 suit 0..3, 3 rank 6..14 (-1/-1: unknown, or an empty slot)
 *   Message2         1 type (1 move, 2 deal, 3 draw; client: 1 move, 4 flag), 2 move id,
 *                    3* own cards (deal, draw), 4 dealer place, 5 next place, 6 trump card,
 *                    7 trump suit, 8 move type (0 cards, 1 pass, 2 take), 9* cards played /
 *                    attack cards covered, 10* covering cards, 11* places drawing,
 *                    12* their card counts, 13 flag, 14 party hash, 16 reset table
 *   ApplicationInfo  2 table state, 4 seats, 5* players (VersionEntry: 3 data, 4 move time,
 *                    5 party time)
 *   PlayerMoveProto  1 index, 2 role (0 attack, 1 defend, 2 not this round, 3 out), 3* cards,
 *                    4 place, 5 attacker, 6 defender
 *   TableStateProto  1 phase, 2* attack cards, 3* their covers, 4 trump card, 5 trump position
 *                    from the deck's top (deck size - 1), 6 defender, 7 -, 8 leader, 9 current
 *                    (indexes into the players by place), 10 rounds played, 11 cards on the
 *                    table, 12 trump suit, 13 hand over, 14 defender takes, 15 passes, 16 -
 *   SeatProto        2* places, 3* their match points
 *   ServicesResponse 1 name, 2 result ("loose", "win", "draw"), 4* ServerEntry
 *                    (1 name, 2 ItemSource: 1 int / 2 long, 3 kind, 5 label), 6* ids
 */
package server;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class DurakHand {

	/** Event.to for every session at the table. */
	public static final int EVERYONE = -1;
	/** Event.to for the sessions that watch. */
	public static final int WATCHERS = 0;

	public static final class Event {
		public final int place;
		public final int to;
		public final byte[] data;

		Event(int place, int to, byte[] data) {
			this.place = place;
			this.to = to;
			this.data = data;
		}
	}

	private final int n;
	private final int[] places;
	private final String[] names;
	private final boolean[] humans;
	private final long partyHash;
	private final long stake;
	private final int rakePercent;
	private final long moveTime;
	private final long partyTime;
	private final int[] points;
	private final Random random;

	/** Cards are rank * 4 + suit. Hands and the deck (top first) hold Integers. */
	private final Vector[] hands;
	private final Vector deck = new Vector();
	private final int trump;
	private final Vector attacks = new Vector();
	/** The cover of each attack card, or null. */
	private final Vector covers = new Vector();
	private final int[] role;
	private final boolean[] passed;
	private final int limit;
	private int count;
	private boolean flagged;
	private int defender = -1;
	private int current = -1;
	/** The leader of the round; after it, who leads next. */
	private int next = -1;
	private int turnNumber;
	private boolean dealt;
	private boolean over;
	private Vector events;
	/** play() is moving. */
	private boolean playing;

	/**
	 * places: the seats playing the hand (any order); names, humans and points (match points,
	 * may be null) in the same order. Amounts are in the table's currency, times in ms.
	 */
	public DurakHand(int[] places, String[] names, boolean[] humans, long partyHash, long stake,
			int rakePercent, long moveTime, long partyTime, int[] points, Random random) {
		n = places.length;
		this.places = new int[n];
		this.names = new String[n];
		this.humans = new boolean[n];
		this.points = new int[n];
		// seats in place order, as the client's engine keeps its players
		for (int i = 0; i < n; i++) {
			int k = 0;
			for (int j = 0; j < n; j++)
				if (places[j] < places[i])
					k++;
			this.places[k] = places[i];
			this.names[k] = names[i];
			this.humans[k] = humans[i];
			this.points[k] = points == null ? 0 : points[i];
		}
		this.partyHash = partyHash;
		this.stake = stake;
		this.rakePercent = rakePercent;
		this.moveTime = moveTime;
		this.partyTime = partyTime;
		this.random = random;
		hands = new Vector[n];
		role = new int[n];
		passed = new boolean[n];
		for (int i = 0; i < n; i++) {
			hands[i] = new Vector();
			role[i] = 2;
		}
		limit = n == 2 ? 1 : 2;
		for (int c = 0; c < 36; c++)
			deck.insertElementAt(new Integer((c / 4 + 6) * 4 + c % 4), random.nextInt(deck.size() + 1));
		trump = card(deck.lastElement());
	}

	public boolean isOver() {
		return over;
	}

	public int currentPlace() {
		return current < 0 ? 0 : places[current];
	}

	/** Deals 6 cards to each seat from the one after a random dealer; the lowest trump leads. */
	public Vector start() {
		events = new Vector();
		int dealer = random.nextInt(n);
		for (int round = 0; round < 6; round++)
			for (int k = 1; k <= n; k++) {
				hands[(dealer + k) % n].addElement(deck.elementAt(0));
				deck.removeElementAt(0);
			}
		int first = (dealer + 1) % n;
		int lowest = 15;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < hands[i].size(); j++) {
				int c = card(hands[i].elementAt(j));
				if (suit(c) == suit(trump) && rank(c) < lowest) {
					lowest = rank(c);
					first = i;
				}
			}
		dealt = true;
		for (int to = 0; to <= n; to++) {
			Wire.Out m = new Wire.Out().varint(1, 2);
			if (to < n)
				for (int j = 0; j < hands[to].size(); j++)
					m.bytes(3, cardProto(card(hands[to].elementAt(j))));
			m.varint(4, places[dealer]).varint(5, places[first]).bytes(6, cardProto(trump)).varint(7, suit(trump));
			events.addElement(new Event(0, to < n ? places[to] : WATCHERS, m.toBytes()));
		}
		beginRound(first);
		play();
		return events;
	}

	/** A move of the seat at place; null when it is not legal now. */
	public Vector onMove(int place, byte[] message) throws IOException {
		Wire.In m = new Wire.In(message);
		int p = -1;
		for (int i = 0; i < n; i++)
			if (places[i] == place)
				p = i;
		events = new Vector();
		if (m.number(1, 0) == 4)
			return events;
		if (p < 0 || over || !dealt || m.number(1, 0) != 1 || m.number(14, partyHash) != partyHash)
			return null;
		int mode = (int) m.number(8, 0);
		Vector targets = new Vector();
		Vector covering = new Vector();
		for (int i = 0; i < m.size(); i++)
			if (m.field(i) == 9 || m.field(i) == 10) {
				Wire.In c = new Wire.In(m.bytesAt(i));
				Integer code = new Integer((int) c.number(3, -1) * 4 + (int) c.number(2, -1));
				(m.field(i) == 9 ? targets : covering).addElement(code);
			}
		if (!act(p, mode, targets, covering))
			return null;
		play();
		return events;
	}

	/** One ServicesResponse a seat: the result and, with a stake, "money" and "rake". */
	public byte[][] results() {
		int fool = fool();
		byte[][] out = new byte[n][];
		long rake = stake * rakePercent / 100;
		for (int i = 0; i < n; i++) {
			Wire.Out r = new Wire.Out().string(1, names[i]).string(2, fool < 0 ? "draw" : i == fool ? "loose" : "win");
			if (stake > 0 && fool >= 0) {
				long money = i == fool ? -stake * (n - 1) : stake - rake;
				r.bytes(4, longEntry("money", money));
				if (i != fool)
					r.bytes(4, longEntry("rake", rake));
			}
			out[i] = r.toBytes();
		}
		return out;
	}

	/** Match points this hand gave each seat (in place order): 1 for everyone but the fool. */
	public int[] handPoints() {
		int fool = fool();
		int[] gained = new int[n];
		for (int i = 0; i < n; i++)
			gained[i] = i == fool ? 0 : 1;
		return gained;
	}

	/** GAME_OVER entries: name and the points gained (field 6). */
	public byte[][] gameOver(int[] gained) {
		byte[][] out = new byte[n][];
		for (int i = 0; i < n; i++)
			out[i] = new Wire.Out().string(1, names[i]).varint(6, gained[i]).toBytes();
		return out;
	}

	/** Entries of the match end: "mpoints", "money" and "rake" of each player. */
	public static byte[][] matchOver(String[] names, int[] matchPoints, long[] money, long[] rake) {
		byte[][] out = new byte[names.length][];
		for (int i = 0; i < names.length; i++) {
			byte[] mpoints = new Wire.Out().string(1, "mpoints").bytes(2, new Wire.Out().varint(1, matchPoints[i]).toBytes())
					.varint(3, 2).toBytes();
			out[i] = new Wire.Out().string(1, names[i]).string(2, "match").bytes(4, mpoints).bytes(4, longEntry("money", money[i]))
					.bytes(4, longEntry("rake", rake[i])).toBytes();
		}
		return out;
	}

	/** The game data for a seat's view (place 0: a watcher's). */
	public byte[] snapshot(int place) {
		Wire.Out state = new Wire.Out().varint(1, 1);
		for (int i = 0; i < attacks.size(); i++) {
			state.bytes(2, cardProto(card(attacks.elementAt(i))));
		}
		for (int i = 0; i < covers.size(); i++)
			state.bytes(3, covers.elementAt(i) == null ? unknownProto() : cardProto(card(covers.elementAt(i))));
		if (dealt)
			state.bytes(4, cardProto(trump)).varint(5, deck.size() - 1);
		if (defender >= 0)
			state.varint(6, defender);
		if (next >= 0)
			state.varint(8, next);
		if (current >= 0)
			state.varint(9, current);
		state.varint(10, turnNumber).varint(11, attacks.size() > 0 ? 1 : 0).varint(12, suit(trump)).varint(13, over ? 1 : 0)
				.varint(14, flagged ? 1 : 0).varint(15, count);
		Wire.Out seats = new Wire.Out();
		for (int i = 0; i < n; i++)
			seats.varint(2, places[i]);
		for (int i = 0; i < n; i++)
			seats.varint(3, points[i]);
		Wire.Out info = new Wire.Out().bytes(2, state.toBytes()).bytes(4, seats.toBytes());
		for (int i = 0; i < n; i++) {
			Wire.Out player = new Wire.Out().varint(1, i).varint(2, role[i]);
			for (int j = 0; j < hands[i].size(); j++)
				player.bytes(3, places[i] == place ? cardProto(card(hands[i].elementAt(j))) : unknownProto());
			player.varint(4, places[i]).varint(5, role[i] == 0 ? 1 : 0).varint(6, role[i] == 1 ? 1 : 0);
			Wire.Out entry = new Wire.Out().bytes(3, player.toBytes());
			if (moveTime > 0)
				entry.varint(4, moveTime);
			if (partyTime > 0)
				entry.varint(5, partyTime);
			info.bytes(5, entry.toBytes());
		}
		return info.toBytes();
	}

	// ------------------------------------------------------------------ rules

	/** Mode 0 cards (covers given: a defence), 1 pass, 2 take; false when not legal. */
	private boolean act(int p, int mode, Vector targets, Vector covering) {
		if (p != current)
			return false;
		Wire.Out m = new Wire.Out().varint(1, 1).varint(8, mode);
		if (mode == 1) {
			if (role[p] != 0 || attacks.size() == 0)
				return false;
			pass(p);
		} else if (mode == 2) {
			if (p != defender || flagged || attacks.size() == 0)
				return false;
			flagged = true;
			current = next;
		} else if (mode == 0 && covering.size() == 0) {
			if (targets.size() == 0)
				return false;
			for (int i = 0; i < targets.size(); i++) {
				if (!attackable(p).contains(targets.elementAt(i)))
					return false;
				hands[p].removeElement(targets.elementAt(i));
				attacks.addElement(targets.elementAt(i));
				covers.addElement(null);
				m.bytes(9, cardProto(card(targets.elementAt(i))));
			}
			for (int i = 0; i < n; i++)
				passed[i] = false;
			count = 0;
			current = flagged ? p : defender;
		} else if (mode == 0) {
			if (p != defender || flagged || targets.size() != covering.size())
				return false;
			for (int i = 0; i < targets.size(); i++) {
				int slot = attacks.indexOf(targets.elementAt(i));
				int c = card(covering.elementAt(i));
				if (slot < 0 || covers.elementAt(slot) != null || !hands[p].contains(covering.elementAt(i))
						|| !beats(c, card(targets.elementAt(i))))
					return false;
				hands[p].removeElement(covering.elementAt(i));
				covers.setElementAt(covering.elementAt(i), slot);
				m.bytes(9, cardProto(card(targets.elementAt(i)))).bytes(10, cardProto(c));
			}
			current = pending() > 0 ? p : next;
		} else {
			return false;
		}
		if (current >= 0)
			m.varint(5, places[current]);
		// a move made here for a human seat is replayed on that player's screen too
		if (humans[p] && playing)
			m.varint(16, 1);
		events.addElement(new Event(places[p], EVERYONE, m.toBytes()));
		if (current < 0)
			finishRound();
		return true;
	}

	/** As ServiceRing.advance: count the pass, give the turn to the next attacker. */
	private void pass(int p) {
		if (passed[p])
			return;
		passed[p] = true;
		count++;
		if (count >= limit) {
			current = -1;
			return;
		}
		int c = (current + 1) % n;
		while (role[c] != 0) {
			c = (c + 1) % n;
			if (c == current) {
				c = -1;
				break;
			}
		}
		current = c;
	}

	/** Bito or take, the draw, then the next round (or the end of the hand). */
	private void finishRound() {
		int leader = next;
		Vector table = new Vector();
		for (int i = 0; i < attacks.size(); i++) {
			table.addElement(attacks.elementAt(i));
			if (covers.elementAt(i) != null)
				table.addElement(covers.elementAt(i));
		}
		attacks.removeAllElements();
		covers.removeAllElements();
		turnNumber++;
		if (flagged) {
			for (int i = 0; i < table.size(); i++)
				hands[defender].addElement(table.elementAt(i));
			next = (defender + 1) % n;
		} else {
			next = defender;
		}
		// the draw: the leader first, around the table, the defender last
		int[] drawn = new int[n];
		for (int k = 0; k <= n; k++) {
			int i = k < n ? (leader + k) % n : defender;
			if ((i != defender || k == n) && role[i] != 3)
				while (hands[i].size() < 6 && deck.size() > 0) {
					hands[i].addElement(deck.elementAt(0));
					deck.removeElementAt(0);
					drawn[i]++;
				}
		}
		for (int to = 0; to <= n; to++) {
			Wire.Out m = new Wire.Out().varint(1, 3);
			for (int i = 0; i < n; i++)
				if (drawn[i] > 0)
					m.varint(11, places[i]);
			for (int i = 0; i < n; i++)
				if (drawn[i] > 0)
					m.varint(12, drawn[i]);
			if (to < n)
				for (int j = hands[to].size() - drawn[to]; j < hands[to].size(); j++)
					m.bytes(3, cardProto(card(hands[to].elementAt(j))));
			events.addElement(new Event(0, to < n ? places[to] : WATCHERS, m.toBytes()));
		}
		for (int i = 0; i < n; i++)
			if (hands[i].size() == 0)
				role[i] = 3;
		int l = next;
		if (l >= 0 && role[l] == 3)
			l = findOwner(l);
		beginRound(l);
		if (current < 0)
			over = true;
	}

	/** As GameEngine.beginRound. */
	private void beginRound(int leader) {
		flagged = false;
		count = 0;
		for (int i = 0; i < n; i++) {
			passed[i] = false;
			if (role[i] != 3)
				role[i] = 2;
		}
		int d = leader < 0 ? -1 : findOwner(leader);
		if (d < 0 || d == leader) {
			current = defender = next = -1;
			return;
		}
		role[leader] = 0;
		role[d] = 1;
		int third = findOwner(d);
		if (third != leader)
			role[third] = 0;
		current = next = leader;
		defender = d;
	}

	/** As ServiceRing.findOwner: the next seat still in the hand, -1 after a full lap. */
	private int findOwner(int p) {
		int c = (p + 1) % n;
		while (role[c] < 0 || role[c] > 2) {
			c = (c + 1) % n;
			if (c == p)
				return -1;
		}
		return c;
	}

	/** As GameEngine.lookup for an attacker: the cards p may throw now. */
	private Vector attackable(int p) {
		Vector moves = new Vector();
		if (role[p] != 0 || defender < 0)
			return moves;
		for (int i = 0; i < hands[p].size(); i++) {
			int c = card(hands[p].elementAt(i));
			boolean ok = attacks.size() == 0;
			if (!ok && attacks.size() < 6 && pending() < hands[defender].size())
				for (int j = 0; j < attacks.size(); j++)
					if (rank(card(attacks.elementAt(j))) == rank(c)
							|| covers.elementAt(j) != null && rank(card(covers.elementAt(j))) == rank(c))
						ok = true;
			if (ok)
				moves.addElement(hands[p].elementAt(i));
		}
		return moves;
	}

	private int pending() {
		int k = 0;
		for (int i = 0; i < covers.size(); i++)
			if (covers.elementAt(i) == null)
				k++;
		return k;
	}

	private boolean beats(int c, int a) {
		return suit(c) == suit(a) ? rank(c) > rank(a) : suit(c) == suit(trump);
	}

	/** The one seat still holding cards, -1 for none. */
	private int fool() {
		int fool = -1;
		for (int i = 0; i < n; i++)
			if (hands[i].size() > 0)
				fool = i;
		return fool;
	}

	// ------------------------------------------------------------------ the other seats

	/** Moves the bots, and the human's moves without a choice, until a human must choose. */
	private void play() {
		playing = true;
		while (!over && current >= 0) {
			int p = current;
			Vector cards = new Vector();
			int mode;
			if (p == defender) {
				if (humans[p])
					break;
				Integer attack = null;
				for (int i = 0; i < attacks.size() && attack == null; i++)
					if (covers.elementAt(i) == null)
						attack = (Integer) attacks.elementAt(i);
				Integer cover = cheapest(hands[p], attack);
				mode = cover == null ? 2 : 0;
				if (cover != null) {
					Vector targets = new Vector();
					targets.addElement(attack);
					cards.addElement(cover);
					if (!act(p, mode, targets, cards))
						break;
					continue;
				}
			} else {
				Vector legal = attackable(p);
				if (humans[p] && !(hands[p].size() == 0 || legal.size() == 0 || legal.size() == 1 && attacks.size() == 0))
					break;
				Integer c = cheapest(legal, null);
				mode = c == null || attacks.size() > 0 && suit(card(c)) == suit(trump) ? 1 : 0;
				if (mode == 0)
					cards.addElement(c);
			}
			if (!act(p, mode, cards, new Vector()))
				break;
		}
		playing = false;
	}

	/** The lowest card of the list that beats attack (any card when attack is null), trumps last. */
	private Integer cheapest(Vector list, Integer attack) {
		Integer best = null;
		for (int i = 0; i < list.size(); i++) {
			int c = card(list.elementAt(i));
			if (attack != null && !beats(c, card(attack)))
				continue;
			if (best == null || value(c) < value(card(best)))
				best = (Integer) list.elementAt(i);
		}
		return best;
	}

	private int value(int c) {
		return rank(c) + (suit(c) == suit(trump) ? 20 : 0);
	}

	// ------------------------------------------------------------------ wire

	private static int card(Object code) {
		return ((Integer) code).intValue();
	}

	private static int rank(int c) {
		return c / 4;
	}

	private static int suit(int c) {
		return c % 4;
	}

	private static byte[] cardProto(int c) {
		return new Wire.Out().varint(1, 1).varint(2, suit(c)).varint(3, rank(c)).toBytes();
	}

	private static byte[] unknownProto() {
		return new Wire.Out().varint(1, 1).varint(2, -1).varint(3, -1).toBytes();
	}

	private static byte[] longEntry(String name, long amount) {
		return new Wire.Out().string(1, name).bytes(2, new Wire.Out().varint(2, amount).toBytes()).varint(3, 1)
				.string(5, String.valueOf(amount)).toBytes();
	}
}
