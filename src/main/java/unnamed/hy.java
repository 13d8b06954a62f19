/*
 * Handler receiving the status and member list of a members reply.
 */
package unnamed;

public interface hy extends OperationHandler {
    void onMembers(StatusResponse response, WorldMember[] message);
}
