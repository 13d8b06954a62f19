package unnamed;

/**
 * Replies of the user operations service (id 8), one method per reply type.
 */
public interface UserResponseListener {
    /**
     * The list reply is the only one without a status; every other reply starts with a
     * StatusResponse.
     */
    void onList(UserInfo[] users);

    void onStatus(StatusResponse response);

    void onRegister(StatusResponse response, String login, String password);

    void onId(StatusResponse response, Integer id);

    void onName(StatusResponse response);

    void onProfile(StatusResponse response, ProfileField[] fields, UserInfo user, Boolean result);

    void onRelations(StatusResponse response, RelationEntry[] relations);
}
