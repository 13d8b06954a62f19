/*
 * Static front for a settings store. Single values go through an in-memory cache keyed by
 * SettingsStore2.storeName plus the key and are written through to SettingsStore2 under the fixed
 * string "1.0.0". Bulk calls go straight to SettingsStore2.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class SettingsStore {

    public static void put2(String key, Object value) {
        // null removes the cached entry, and the null is still passed to saveValue.
        if (value == null) {
            SettingsStore2.getCache().remove(SettingsStore2.storeName + key);
        } else {
            SettingsStore2.getCache().put(SettingsStore2.storeName + key, value);
        }

        SettingsStore2.saveValue(SettingsStore2.storeName, "1.0.0", key, value);
    }

    public static Object get2(String key, Object defaultValue) {
        Object value = SettingsStore2.getCache().get(SettingsStore2.storeName + key);
        if (value != null) {
            return value;
        } else {
            // A miss loads the stored value or the default and caches it. Later calls skip the
            // load even when the default was returned.
            value = SettingsStore2.loadOrDefault(SettingsStore2.storeName, "1.0.0", key, defaultValue);
            SettingsStore2.getCache().put(SettingsStore2.storeName + key, value);
            return value;
        }
    }

    public static void saveAll(Hashtable values) {
        SettingsStore2.setAll(SettingsStore2.storeName, "1.0.0", values, true);
    }

    public static void loadAll(Hashtable into) {
        Hashtable old = SettingsStore2.getAll(SettingsStore2.storeName, "1.0.0", into);
        // Every entry of the returned table is copied into into, replacing existing keys.
        Enumeration it = old.keys();

        while (it.hasMoreElements()) {
            Object key = it.nextElement();
            into.put(key, old.get(key));
        }
    }

    public SettingsStore(byte dummy) {
    }

    SettingsStore() {
        this((byte) 0);
    }
}
