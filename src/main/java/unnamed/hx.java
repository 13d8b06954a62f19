/*
 * Handler receiving only the status of a world leave reply.
 */
package unnamed;

public interface hx extends OperationHandler {
    void onLeave(StatusResponse response);
}
