/*
 * Stand-in game server (not part of the MIDlet): what the server keeps for one account besides
 * its login, password and nick (Account), for the chat, lookup, user operations and VIP services:
 * the IM roster and bookmarks, chat messages waiting for the account to come online, the JM and
 * chips balances (free and blocked at tables; the game service's only wallet, at 0 for a new
 * account, as nothing is sold) and the VIP expiry times. All of it lives in memory, keyed by login.
 */
package server;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class UserData {
	/** Roster item subscription states (client RosterEntry.subscription). */
	public static final int NONE = 1, TO = 2, FROM = 3, BOTH = 4;

	/** Lower-cased bare jid to Item. */
	public final Hashtable roster = new Hashtable();
	/** Lower-cased room jid to Bookmark. */
	public final Hashtable bookmarks = new Hashtable();
	/** Messages ({from, body, time}) kept until the account's next IM authorization. */
	public final Vector offline = new Vector();
	/** Free money and money at tables (seats' buy-ins), in JM and chips. */
	public int jm;
	public int blockedJm;
	public int chips;
	public int blockedChips;
	/** VIP kind to expiry time (Long, ms). */
	public final Hashtable vip = new Hashtable();
	/** Country code chosen at registration. */
	public String country;
	public final long registered = System.currentTimeMillis();

	public static final class Item {
		public String jid;
		public String name;
		public int subscription = NONE;
		public int ask;

		Item(String jid) {
			this.jid = jid;
		}
	}

	public static final class Bookmark {
		public String jid;
		public String name;
		public String nick;
		public Boolean autojoin;
	}

	private static final Hashtable all = new Hashtable();

	/** The data of an account, made on first use. */
	public static synchronized UserData of(Account account) {
		UserData data = (UserData) all.get(account.login);
		if (data == null) {
			data = new UserData();
			all.put(account.login, data);
		}
		return data;
	}

	/** Pays money into the account: only the tests call it, to play at cash tables (nothing is sold). */
	public synchronized void credit(int jm, int chips) {
		this.jm += jm;
		this.chips += chips;
	}

	/** The roster item for jid, made (with subscription none) if missing. */
	public synchronized Item item(String jid) {
		Item item = (Item) roster.get(jid.toLowerCase());
		if (item == null) {
			item = new Item(jid);
			roster.put(jid.toLowerCase(), item);
		}
		return item;
	}

	public synchronized Item find(String jid) {
		return (Item) roster.get(jid.toLowerCase());
	}

	/** A user's jid changes with the nick: every roster item naming oldJid names newJid after. */
	public static synchronized void renameJid(String oldJid, String newJid) {
		Object[] data = all.values().toArray();
		for (int i = 0; i < data.length; i++) {
			Hashtable roster = ((UserData) data[i]).roster;
			Item item = (Item) roster.remove(oldJid.toLowerCase());
			if (item != null) {
				item.jid = newJid;
				roster.put(newJid.toLowerCase(), item);
			}
		}
	}

	/** The account with this nick (ignoring case), or null. */
	public static Account byNick(GameServer server, String nick) {
		if (nick == null)
			return null;
		Object[] accounts = server.accounts.values().toArray();
		for (int i = 0; i < accounts.length; i++)
			if (((Account) accounts[i]).nick.equalsIgnoreCase(nick))
				return (Account) accounts[i];
		return null;
	}

	/**
	 * Sends to another user's connection; a connection that has closed meanwhile is only logged,
	 * so it cannot end the connection whose request caused the send.
	 */
	public static void post(Session to, int service, int type, byte[] message) {
		try {
			to.send(service, type, message);
		} catch (IOException e) {
			to.log("not sent: " + e.getMessage());
		}
	}

	/** The open connections logged in as account. */
	public static Session[] sessionsOf(GameServer server, Account account) {
		Vector found = new Vector();
		Object[] open = server.sessions.toArray();
		for (int i = 0; i < open.length; i++)
			if (((Session) open[i]).account == account)
				found.addElement(open[i]);
		Session[] result = new Session[found.size()];
		found.copyInto(result);
		return result;
	}
}
