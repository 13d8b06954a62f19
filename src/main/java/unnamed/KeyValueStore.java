/*
 * Declares typed access to values kept under string names. There are getters for boolean, byte,
 * int, long, String and byte arrays, each taking a default value, matching put methods, and remove
 * and close to finish the contract.
 */
package unnamed;

public interface KeyValueStore {

    void close();

    boolean getBoolean(String name, boolean defaultValue);

    byte getByte(String name, byte defaultValue);

    int getInt(String name, int defaultValue);

    long getLong(String name, long defaultValue);

    String getString(String name, String defaultValue);

    byte[] getBytes(String name, byte[] defaultValue);

    void putBoolean(String name, boolean value);

    void putByte(String name, byte value);

    void putInt(String name, int value);

    void putLong(String name, long value);

    void putString(String name, String value);

    void putBytes(String name, byte[] value);

    void remove(String name);
}
