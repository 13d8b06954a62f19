/*
 * Handler for a world join reply: status, members and extra values.
 */
package unnamed;

public interface hw extends OperationHandler {
    void onJoin(StatusResponse response, WorldMember[] message, Integer message2, Integer message3, int[] message4);
}
