package unnamed;

public interface ht extends OperationHandler {
    /**
     * Gets the reply to UserOperations.requestProfile.
     */
    void onProfile(ServerResponse response, ProfileField[] message,UserInfo message2, boolean message3);
}
