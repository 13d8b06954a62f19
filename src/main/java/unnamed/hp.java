/*
 * Handler for a status reply, also used for purchase answers.
 */
package unnamed;

public interface hp extends OperationHandler {
    void onStatus(StatusResponse response);
}
