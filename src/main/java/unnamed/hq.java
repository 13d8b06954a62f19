/*
 * Handler for a registration reply: its status plus two strings.
 */
package unnamed;

public interface hq extends OperationHandler {
    void onRegister(StatusResponse response, String login,String password);
}
