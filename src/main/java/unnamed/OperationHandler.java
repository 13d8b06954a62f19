package unnamed;

/**
 * Operation handler interface. Classes implementing this interface could be really handlers of registered operations in net layer&ndash;to non-net user clients mapping.
 */
public interface OperationHandler {

    /**
     * Called by operation subscriber if it is determined that the given requested operation is not active.
     */
    void onRejected(Class operationClass);

    /**
     * Called by operation subscriber for all operations in the time of their activation. When this is called, then the operation in subscriber is already active.
     */
    void onActivated();

}
