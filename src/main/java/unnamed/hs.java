/*
 * Handler receiving only the status of a name request reply.
 */
package unnamed;

public interface hs extends OperationHandler {
    void onName(StatusResponse response);
}
