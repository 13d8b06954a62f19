/*
 * Handler for an id reply: its status plus a boxed integer.
 */
package unnamed;

public interface hr extends OperationHandler {
    void onId(StatusResponse response, Integer message);
}
