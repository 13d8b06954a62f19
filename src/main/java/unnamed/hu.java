/*
 * Handler receiving the status and relation entries of a relations reply.
 */
package unnamed;

public interface hu extends OperationHandler {
    void onRelations(StatusResponse response, RelationEntry[] message);
}
