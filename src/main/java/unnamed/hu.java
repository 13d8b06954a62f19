package unnamed;

public interface hu extends OperationHandler {
    /**
     * Gets the reply to UserOperations.requestRelations.
     */
    void onRelations(ServerResponse response, RelationEntry[] message);
}
