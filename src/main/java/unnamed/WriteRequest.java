/*
 * One queued settings write; a null value removes the key when written.
 */
package unnamed;

public final class WriteRequest {
    public String storeName;
    public String version;
    public String key;
    public Object value;
}
