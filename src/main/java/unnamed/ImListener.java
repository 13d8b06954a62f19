/*
 * Callbacks that ImConnection.deliver makes, one for each decoded server message, in the order the
 * messages arrive. Int parameters are 0 when their field is absent, object parameters are null,
 * and array parameters are never null but may be empty.
 */
package unnamed;

/**
 * What the IM service (id 5) tells the client.
 */
public interface ImListener {
    void onAuthorizationResult(String serviceName, ImError error);

    void onDeauthorized(ImError error);

    void onPresence(String from, String to, String status, int availability, int type, ImError error, Occupant occupant);

    void onRosterResult(int action, RosterEntry[] entries, ImError error);

    void onMessage(String from, String chatId, String subject, String body, int type, ImError error, MessageTime time);

    void onServicesResult(int action, Bookmark[] bookmarks);

    void onHostedRoomsResult(ImError error, String[] roomJids, String[] roomNames);

    void onRoomInfo(String roomJid, String info, Integer count);

    void onChatError(String roomJid, String text, ImError error);

    void onInvitation(String from, String to, String roomJid, String reason, String password, Boolean toGameChat, int type, ImError error);

    void sendClientInfo(int type, String jid, String text);
}
