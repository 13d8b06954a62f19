package unnamed;

/**
 * Replies and pushes of the lookup service (ServerConnection). Replies carry the id of the request
 * they answer.
 */
public interface ResultListener {
    /**
     * nicks is empty, never null, when a search reply lists no nick.
     */
    void dispatch(String[] nicks, int requestId);

    void dispatch(ServerMessage profile, int requestId);

    /**
     * result is null when the reply had no field 2.
     */
    void dispatch(Boolean result, int requestId);

    /** Balance push: type 1 JM, 2 chips; blocked may be null. */
    void onAccountChanged(int type, int total, Integer blocked);

    /** VIP expiry push. */
    void onAccountsUpdated(AccountEntry[] entries);
}
