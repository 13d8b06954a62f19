package unnamed;

/**
 * A bookmarked conference room; rooms with autojoin set are joined when the bookmarks arrive.
 */
public final class Bookmark {
    String jid;
    String name;
    /**
     * The constructor does not set nick, so it starts null.
     */
    String nick;
    Boolean autojoin;

    public Bookmark(String name, String jid, Boolean autojoin) {
        this.name = name;
        this.jid = jid;
        this.autojoin = autojoin;
    }
}
