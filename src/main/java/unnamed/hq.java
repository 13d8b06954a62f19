package unnamed;

public interface hq extends OperationHandler {
    /**
     * Gets the reply to UserOperations.requestRegister.
     */
    void onRegister(ServerResponse response, String login,String password);
}
