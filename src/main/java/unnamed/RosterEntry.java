package unnamed;

/**
 * One item of the IM roster: bare jid, name, subscription (2 and 4 count as subscribed) and ask
 * (1 = a subscription request is pending).
 */
public final class RosterEntry {
    String jid;
    String name;
    int subscription;
    int ask;
    /**
     * The constructor does not set groups, so it stays null until assigned.
     */
    String[] groups;

    public RosterEntry(String jid, String name, int subscription, int ask) {
        this.jid = jid;
        this.name = name;
        this.subscription = subscription;
        this.ask = ask;
    }
}
