package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * State of the logged-in user: nick, locale, country, balances and VIP expiry times. Changes of
 * the balances, the VIP times and the country are told to the property listeners under the keys
 * "totaljm", "blockedjm", "totalchips", "blockedchips", "vipexpiredtime" and "country".
 */
public final class UserSession {
	private static String nick;
	private static boolean authenticated;
	private static String locale;
	private static Profile country;
	private static int totalJm;
	private static int blockedJm;
	private static int totalChips;
	private static int blockedChips;
	private static Hashtable vipExpiry = new Hashtable();
	private static Vector listeners = new Vector();

	private UserSession() {
	}

	/**
	 * A listener added twice is still called only once per change.
	 */
	public static void addListener(PropertyListener l) {
		synchronized (listeners) {
			if (!listeners.contains(l))
				listeners.addElement(l);
		}
	}

	public static void removeListener(PropertyListener l) {
		synchronized (listeners) {
			listeners.removeElement(l);
		}
	}

	/**
	 * Listeners are copied under the lock and called outside it, so a callback can add or remove
	 * listeners without changing the list being walked.
	 */
	private static void fire(String key, Object value) {
		PropertyListener[] copy;
		synchronized (listeners) {
			copy = new PropertyListener[listeners.size()];
			listeners.copyInto(copy);
		}
		for (int i = 0; i < copy.length; i++)
			copy[i].onPropertyChanged(key, value);
	}

	public static String getNick() {
		return nick;
	}

	public static boolean isAuthenticated() {
		return authenticated;
	}

	/** Set by the login reply and cleared when the connection closes. */
	public static void setAuthenticated(boolean value, String userNick) {
		authenticated = value;
		// The nick is replaced on logout too, with whatever value is passed.
		nick = userNick;
	}

	public static String getLocale() {
		return locale;
	}

	public static void setLocale(String value) {
		locale = value;
	}

	public static Profile getCountry() {
		return country;
	}

	public static void setCountry(Profile value) {
		country = value;
		// Fires on every call, even when the value is unchanged.
		fire("country", value);
	}

	public static int getTotalJm() {
		return totalJm;
	}

	public static void setTotalJm(int value) {
		totalJm = value;
		fire("totaljm", new Integer(value));
	}

	public static int getBlockedJm() {
		return blockedJm;
	}

	/**
	 * A null value throws before the field or the listeners change.
	 */
	public static void setBlockedJm(Integer value) {
		blockedJm = value.intValue();
		fire("blockedjm", value);
	}

	public static int getTotalChips() {
		return totalChips;
	}

	public static void setTotalChips(int value) {
		totalChips = value;
		fire("totalchips", new Integer(value));
	}

	public static int getBlockedChips() {
		return blockedChips;
	}

	public static void setBlockedChips(Integer value) {
		blockedChips = value.intValue();
		fire("blockedchips", value);
	}

	/**
	 * Kind ("Vip", "GoldVip") to expiry time in milliseconds.
	 */
	public static Hashtable getVipExpiryMap() {
		return vipExpiry;
	}

	/**
	 * Hashtable rejects nulls, so kind and expiry must be set. Listeners get the whole live table,
	 * not just the changed entry.
	 */
	public static void setVipExpiry(String kind, Long expiry) {
		vipExpiry.put(kind, expiry);
		fire("vipexpiredtime", vipExpiry);
	}

	/**
	 * False for an unknown kind and for an expiry not later than the current time.
	 */
	public static boolean hasVipUntil(String kind) {
		Long expiry = (Long) vipExpiry.get(kind);
		return expiry != null && expiry.longValue() > System.currentTimeMillis();
	}
}
