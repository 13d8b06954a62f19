package unnamed;

/**
 * A service's end of the connection: registered in the OperationMap under its service id, it gets
 * the body of every message the server sends for that service.
 */
public interface NetOperation {

    /**
     * Gets one message body; throws ParseFailure when it cannot decode it.
     */
    void deliver(byte[] body) throws ParseFailure;
}
