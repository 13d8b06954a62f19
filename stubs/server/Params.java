/*
 * Stand-in game server (not part of the MIDlet): the parameters of a Durak table and the
 * parameter forms the game service offers (ServiceBundle), in the client's wire layout:
 *
 * ItemSource {1 int, 2 long, 3 string, 4 bool}; ServerEntry {1 name, 2 ItemSource, 3 kind (1 long,
 * 2 int, 3 string, 4 bool), 4 caption, 5 value text}; ApplicationHeader {1 game type entry,
 * 2* group one, 3* group two, 4* group three}; ServiceDescriptor {1 name, 2 caption, 3 kind,
 * 4 control (1 choice, 2 text), 5 default, 9* choices, 10* choice captions, 11 group};
 * ServiceItem {1* ServiceDescriptor} (the parameters shown with one choice); ServiceBundle
 * {1 ServiceDescriptor, 2* ServiceItem, one a choice}.
 */
package server;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Params {
	/** Game types and their captions. */
	static final String[] TYPES = { "jagmoney", "chips", "rating", "ordinary" };
	static final String[] TYPE_CAPTIONS = { "_jmgms", "_chipsgm", "_rating", "_ordinary" };
	static final Object[] STAKES = { new Integer(10), new Integer(50), new Integer(100), new Integer(500) };
	static final Object[] RATINGS = { new Integer(0), new Integer(1000), new Integer(1500) };
	static final Object[] PLAYERS = { new Integer(2), new Integer(3), new Integer(4), new Integer(5), new Integer(6) };
	static final Object[] MOVE_TIMES = { new Long(15000), new Long(30000), new Long(60000) };
	static final Object[] PARTY_TIMES = { new Long(180000), new Long(300000), new Long(600000) };
	static final Object[] MATCHES = { new Integer(0), new Integer(3), new Integer(5) };
	static final String[] ACCESS = { "open", "invited", "protected" };
	static final String[] ACCESS_CAPTIONS = { "_open", "_invited", "_protected" };

	/** Name to value (Integer, Long, String or Boolean). */
	private final Hashtable values = new Hashtable();

	/** The default parameters of a table of the game type (the first type when it is unknown). */
	public Params(String gameType) {
		values.put("gametype", indexOf(TYPES, gameType) < 0 ? TYPES[0] : gameType);
		defaults();
	}

	/** A table's parameters from a client's ApplicationHeader, checked against the offered choices. */
	public static Params fromHeader(byte[] header) throws IOException {
		Wire.In in = new Wire.In(header);
		Params p = new Params(TYPES[0]);
		for (int i = 0; i < in.size(); i++)
			p.put(new Wire.In(in.bytesAt(i)));
		if (indexOf(TYPES, p.string("gametype")) < 0)
			p.values.put("gametype", TYPES[0]);
		p.values.remove("minbuyin");
		p.defaults();
		return p;
	}

	/** Stores a client's ServerEntry {1 name, 2 ItemSource, 3 kind}. */
	public void put(Wire.In entry) throws IOException {
		String name = entry.string(1);
		Object value = value(entry);
		if (name != null && value != null)
			values.put(name, value);
	}

	/** The value of a ServerEntry as its kind gives it, or null. */
	public static Object value(Wire.In entry) throws IOException {
		Object source = entry.get(2);
		if (!(source instanceof byte[]))
			return null;
		Wire.In s = new Wire.In((byte[]) source);
		switch ((int) entry.number(3, 0)) {
		case 1:
			return s.get(2) instanceof Long ? s.get(2) : null;
		case 2:
			return s.get(1) instanceof Long ? new Integer((int) s.number(1, 0)) : null;
		case 3:
			return s.string(3);
		case 4:
			return s.get(4) instanceof Long ? new Boolean(s.number(4, 0) != 0) : null;
		}
		return null;
	}

	/** Fills what the creator did not choose and keeps the numbers in range. */
	private void defaults() {
		putDefault("maxplayers", PLAYERS[0]);
		putDefault("minplayers", PLAYERS[0]);
		int max = Math.max(2, Math.min(6, integer("maxplayers", 2)));
		values.put("maxplayers", new Integer(max));
		values.put("minplayers", new Integer(Math.max(2, Math.min(max, integer("minplayers", 2)))));
		putDefault("movetime", MOVE_TIMES[1]);
		putDefault("partytime", PARTY_TIMES[1]);
		putDefault("matches", MATCHES[0]);
		putDefault("access", ACCESS[0]);
		if (isCash()) {
			putDefault("stake", STAKES[0]);
			values.put("minbuyin", new Integer(10 * integer("stake", 10)));
		} else {
			values.remove("stake");
			values.remove("minbuyin");
		}
		if ("rating".equals(string("gametype")))
			putDefault("minrating", RATINGS[0]);
		else
			values.remove("minrating");
		if (!"protected".equals(string("access")))
			values.remove("password");
	}

	private void putDefault(String name, Object value) {
		if (!values.containsKey(name))
			values.put(name, value);
	}

	/** Sets a value; null removes it. */
	public void set(String name, Object value) {
		if (value == null)
			values.remove(name);
		else
			values.put(name, value);
	}

	public boolean isCash() {
		return "jagmoney".equals(string("gametype")) || "chips".equals(string("gametype"));
	}

	public String string(String name) {
		Object v = values.get(name);
		return v instanceof String ? (String) v : null;
	}

	public int integer(String name, int otherwise) {
		Object v = values.get(name);
		return v instanceof Integer ? ((Integer) v).intValue() : otherwise;
	}

	public long longValue(String name, long otherwise) {
		Object v = values.get(name);
		return v instanceof Long ? ((Long) v).longValue() : otherwise;
	}

	public int seatCount() {
		return integer("maxplayers", 2);
	}

	// ---- encoding ----

	static Wire.Out source(Object value) {
		Wire.Out s = new Wire.Out();
		if (value instanceof Integer)
			s.varint(1, ((Integer) value).intValue());
		else if (value instanceof Long)
			s.varint(2, ((Long) value).longValue());
		else if (value instanceof String)
			s.string(3, (String) value);
		else if (value instanceof Boolean)
			s.varint(4, ((Boolean) value).booleanValue() ? 1 : 0);
		return s;
	}

	static int kind(Object value) {
		return value instanceof Long ? 1 : value instanceof Integer ? 2 : value instanceof String ? 3 : 4;
	}

	/** A ServerEntry; caption and text may be null. */
	static Wire.Out entry(String name, int kind, Object value, String caption, String text) {
		Wire.Out e = new Wire.Out().string(1, name).bytes(2, source(value).toBytes()).varint(3, kind);
		if (caption != null)
			e.string(4, caption);
		if (text != null)
			e.string(5, text);
		return e;
	}

	/** Caption and group (1, 2 or 3) of each parameter a table shows. */
	private static final String[][] SHOWN = { { "maxplayers", "_players", "2" }, { "minplayers", "_minplayers", "2" },
			{ "stake", "_bet", "1" }, { "minbuyin", "_limit", "1" }, { "minrating", "_rating", "1" },
			{ "matches", "_match", "1" }, { "movetime", "_movetime", "3" }, { "partytime", "_partytime", "3" },
			{ "access", "_access", "3" }, { "password", "_password", "3" } };

	/** The ApplicationHeader; the password only when asked for. */
	public Wire.Out header(boolean withPassword) {
		String type = string("gametype");
		Wire.Out h = new Wire.Out().bytes(1,
				entry("gametype", 3, type, "_gametype", TYPE_CAPTIONS[Math.max(0, indexOf(TYPES, type))]).toBytes());
		for (int group = 1; group <= 3; group++)
			for (int i = 0; i < SHOWN.length; i++) {
				Object v = values.get(SHOWN[i][0]);
				if (v == null || Integer.parseInt(SHOWN[i][2]) != group || SHOWN[i][0].equals("password") && !withPassword)
					continue;
				String text = v.toString();
				if (SHOWN[i][0].equals("access"))
					text = ACCESS_CAPTIONS[Math.max(0, indexOf(ACCESS, (String) v))];
				h.bytes(group + 1, entry(SHOWN[i][0], kind(v), v, SHOWN[i][1], text).toBytes());
			}
		return h;
	}

	/** Whether the entry's value (a client's filter) lets this table through; -1 means any. */
	public boolean passes(String name, Object filter) {
		if (filter == null || filter.equals(new Integer(-1)) || "".equals(filter))
			return true;
		if (name.equals("minplayers"))
			return seatCount() >= ((Integer) filter).intValue();
		if (name.equals("maxplayers"))
			return seatCount() <= ((Integer) filter).intValue();
		Object mine = values.get(name);
		return mine == null || mine.equals(filter);
	}

	static int indexOf(Object[] a, Object v) {
		for (int i = 0; i < a.length; i++)
			if (a[i].equals(v))
				return i;
		return -1;
	}

	// ---- forms ----

	/** A choice descriptor; captions may be null (the values show as text). */
	static Wire.Out choice(String name, String caption, Object[] choices, String[] captions, Object current, int group) {
		Object def = indexOf(choices, current) >= 0 ? current : choices[0];
		Wire.Out d = new Wire.Out().string(1, name).string(2, caption).varint(3, kind(choices[0])).varint(4, 1)
				.bytes(5, source(def).toBytes());
		for (int i = 0; i < choices.length; i++)
			d.bytes(9, source(choices[i]).toBytes());
		if (captions != null)
			for (int i = 0; i < captions.length; i++)
				d.string(10, captions[i]);
		if (group != 0)
			d.varint(11, group);
		return d;
	}

	static Wire.Out text(String name, String caption, String current, int group) {
		return new Wire.Out().string(1, name).string(2, caption).varint(3, 3).varint(4, 2)
				.bytes(5, source(current == null ? "" : current).toBytes()).varint(11, group);
	}

	static Wire.Out bundle(Wire.Out descriptor, Wire.Out[][] items) {
		Wire.Out b = new Wire.Out().bytes(1, descriptor.toBytes());
		for (int i = 0; items != null && i < items.length; i++) {
			Wire.Out item = new Wire.Out();
			for (int j = 0; j < items[i].length; j++)
				item.bytes(1, items[i][j].toBytes());
			b.bytes(2, item.toBytes());
		}
		return b;
	}

	private Object get(String name) {
		return values.get(name);
	}

	/** The form to create a table (or change this one's parameters): the current values preselected. */
	public Wire.Out[] creationForm() {
		Wire.Out stake = choice("stake", "_bet", STAKES, null, get("stake"), 1);
		Wire.Out[][] byType = { { stake }, { stake }, { choice("minrating", "_rating", RATINGS, null, get("minrating"), 1) }, {} };
		Wire.Out[][] byAccess = { {}, {}, { text("password", "_password", string("password"), 3) } };
		return new Wire.Out[] { bundle(choice("gametype", "_gametype", TYPES, TYPE_CAPTIONS, get("gametype"), 0), byType),
				bundle(choice("maxplayers", "_players", PLAYERS, null, get("maxplayers"), 2), null),
				bundle(choice("minplayers", "_minplayers", PLAYERS, null, get("minplayers"), 2), null),
				bundle(choice("matches", "_match", MATCHES, null, get("matches"), 1), null),
				bundle(choice("movetime", "_movetime", MOVE_TIMES, null, get("movetime"), 3), null),
				bundle(choice("partytime", "_partytime", PARTY_TIMES, null, get("partytime"), 3), null),
				bundle(choice("access", "_access", ACCESS, ACCESS_CAPTIONS, get("access"), 3), byAccess) };
	}

	/** The quick game form: game type with its stake, and the number of players. */
	public Wire.Out[] quickForm() {
		Wire.Out stake = choice("stake", "_bet", STAKES, null, get("stake"), 1);
		Wire.Out[][] byType = { { stake }, { stake }, {}, {} };
		return new Wire.Out[] { bundle(choice("gametype", "_gametype", TYPES, TYPE_CAPTIONS, get("gametype"), 0), byType),
				bundle(choice("maxplayers", "_players", PLAYERS, null, get("maxplayers"), 2), null) };
	}

	/** The table list filter: game type, stake for cash games, and the number of players; -1 is any. */
	public static Wire.Out[] filterForm(String gameType) {
		Object[] stakes = new Object[STAKES.length + 1];
		String[] stakeCaptions = new String[stakes.length];
		stakes[0] = new Integer(-1);
		stakeCaptions[0] = "_any";
		for (int i = 0; i < STAKES.length; i++) {
			stakes[i + 1] = STAKES[i];
			stakeCaptions[i + 1] = STAKES[i].toString();
		}
		Object[] players = new Object[PLAYERS.length + 1];
		String[] playerCaptions = new String[players.length];
		players[0] = new Integer(-1);
		playerCaptions[0] = "_any";
		for (int i = 0; i < PLAYERS.length; i++) {
			players[i + 1] = PLAYERS[i];
			playerCaptions[i + 1] = PLAYERS[i].toString();
		}
		Wire.Out stake = choice("stake", "_bet", stakes, stakeCaptions, stakes[0], 0);
		Wire.Out[][] byType = { { stake }, { stake }, {}, {} };
		return new Wire.Out[] { bundle(choice("gametype", "_gametype", TYPES, TYPE_CAPTIONS, gameType, 0), byType),
				bundle(choice("minplayers", "_minplayers", players, playerCaptions, players[0], 0), null),
				bundle(choice("maxplayers", "_players", players, playerCaptions, players[0], 0), null) };
	}

	public String toString() {
		Vector v = new Vector();
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			v.addElement(k + "=" + values.get(k));
		}
		return v.toString();
	}
}
