package unnamed;

/**
 * The delivery time a delayed (stored or history) message carries, in milliseconds.
 */
public final class MessageTime {
    /**
     * A boxed Long, so it can also hold null.
     */
    Long timestamp;

    public MessageTime(Long timestamp) {
        this.timestamp = timestamp;
    }
}
