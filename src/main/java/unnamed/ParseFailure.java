package unnamed;

import java.io.IOException;

/**
 * A received message that cannot be decoded: truncated, a bad varint, or a required field missing.
 */
public final class ParseFailure extends IOException {

    /**
     * Private, so instances come only from the two factories, whose messages tell incomplete input
     * from malformed input.
     */
    private ParseFailure(String message) {
        super(message);
    }

    /** Input ended inside a field, or a required field is missing. */
    public static ParseFailure create() {
        return new ParseFailure("Message truncated or incomplete");
    }

    /** Input that cannot be a message: a bad varint, wire type or length. */
    public static ParseFailure malformed() {
        return new ParseFailure("Message malformed");
    }
}
