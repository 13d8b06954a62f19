package unnamed;

/**
 * An error the IM service reports with a request or a stanza.
 */
public final class ImError {
    /**
     * These fields are package-private so that readError can fill them field by field.
     */
    int code;
    String text;

    public ImError(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
