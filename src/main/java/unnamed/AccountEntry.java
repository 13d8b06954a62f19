package unnamed;

/**
 * A VIP kind ("Vip", "GoldVip") and the time its status runs out, in milliseconds.
 */
public final class AccountEntry {
    String userName;
    /**
     * Boxed, so it may be null; compare by longValue(), not by ==.
     */
    Long expiry;
}
