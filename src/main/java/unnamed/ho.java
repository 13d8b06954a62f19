/*
 * Handler interface receiving the user list answering a list request.
 */
package unnamed;

public interface ho extends OperationHandler {
    void onList(UserInfo[] message);
}
