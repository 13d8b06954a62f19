/*
 * Settings access with an in-memory cache in front of persistent per-store key-value storage.
 * Reads check the cache, keyed by store name plus key, then load through loadValue, which opens a
 * KeyValueStore via VipListener.createPair under a per-store lock, picks the typed getter from the
 * default's type and closes the store again. Writes are queued as WriteRequest objects, and a
 * low-priority WriterThread drains them in order through storeValue, so a setter returns before
 * data is stored. init must run before any write, since it creates the queue and the writer. The
 * list helpers at the end go through SettingsStore instead.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SettingsStore2 {

    /**
     * Evaluates to "base_settings5"; method parameters named storeName shadow this field.
     */
    public static final String storeName = "base_settings" + 5;
    /**
     * Keys are store name and key joined with no separator, e.g. "base_settings5" and "login" give
     * "base_settings5login"; values keep the type they were stored or loaded with.
     */
    private static Hashtable cache = new Hashtable();
    static Vector queue;
    private static WriterThread writer;
    /**
     * Maps each store name to its lock object, so reads and writes of one store never overlap
     * while different stores proceed independently.
     */
    private static Hashtable locks = new Hashtable();

    private static SettingsStore store = null;

    public static void init() {
        queue = new Vector();
        writer = new WriterThread();
        writer.start();
        writer.setPriority(Thread.MIN_PRIORITY);
        store = new SettingsStore((byte) 0);
    }

    /**
     * Only signals the writer to end; it does not wait for queued writes.
     */
    public static void stop() {
        synchronized (writer) {
            writer.running = false;
            writer.notifyAll();
        }
    }

    /**
     * The Vector is synchronized, so adding needs no lock; the writer checks for an empty queue
     * while holding its own monitor, so a notify sent under that monitor cannot slip in between
     * its check and its wait.
     */
    private static void enqueue(String storeName, String version, String key, Object value) {
        WriteRequest r = new WriteRequest();
        r.storeName = storeName;
        r.version = version;
        r.key = key;
        r.value = value;
        queue.addElement(r);
        synchronized (writer) {
            writer.notifyAll();
        }
    }

    /**
     * The lock is created on first use inside the locks monitor, so two threads asking for a new
     * store get the same object.
     */
    private static Object lockFor(String storeName) {
        synchronized (locks) {
            Object lock = locks.get(storeName);
            if (lock == null) {
                lock = new Object();
                locks.put(storeName, lock);
            }
            return lock;
        }
    }

    /**
     * Callers already hold this store's lock, so the reentrant block adds no waiting.
     */
    private static KeyValueStore openStore(String storeName, String version) {
        synchronized (lockFor(storeName)) {
            return VipListener.createPair(storeName, version);
        }
    }

    /**
     * The write is queued either way; the cache is only updated when fastAccess is true, otherwise
     * any value already cached for this key stays as it was.
     */
    public static void setInt(String storeName, String version, String key, int value, boolean fastAccess) {
        enqueue(storeName, version, key, new Integer(value));
        if (fastAccess) {
            cache.put(storeName + key, new Integer(value));
        }
    }

    /**
     * A cached value is parsed from its toString, so a cached Integer or a numeric String both
     * work; a first read is cached. Any exception, such as a non-numeric cached value, is logged
     * and the default returned.
     */
    public static int getInt(String storeName, String version, String key, int defaultValue) {
        Integer value = null;
        try {
            Object valueStr = cache.get(storeName + key);
            if (valueStr != null) {
                return Integer.parseInt(valueStr.toString());
            }
            value = (Integer) SettingsStore2.loadValue(storeName, version, key, new Integer(defaultValue));
            cache.put(storeName + key, value);
        } catch (Exception e) {
            AppShell.getLog().error("Error while load Long parameter: " + key);
        }
        return (value == null) ? defaultValue : value.intValue();
    }

    public static long getLong(String storeName, String version, String key, long defaultValue) {
        Long value = null;
        try {
            Object valueStr = cache.get(storeName + key);
            if (valueStr != null) {
                return Long.parseLong(valueStr.toString());
            }
            value = (Long) SettingsStore2.loadValue(storeName, version, key, new Long(defaultValue));
            cache.put(storeName + key, value);
        } catch (Exception e) {
            AppShell.getLog().error("Error while load Long parameter: " + key);
        }

        return (value == null) ? defaultValue : value.longValue();
    }

    private static void setStringValue(String storeName, String version, String key, String value) {
        enqueue(storeName, version, key, value);
        cache.put(storeName + key, value);
    }

    /**
     * A null default is replaced by "" before loading; the loaded value is cached.
     */
    public static String getString(String storeName, String version, String key, String defaultValue) {
        String value = (String) cache.get(storeName + key);
        if (value != null) {
            return value;
        }
        value = (String) SettingsStore2.loadValue(storeName, version, key, (defaultValue == null) ? "" : defaultValue);
        cache.put(storeName + key, value);
        return value;
    }

    public static void setBoolean(String storeName, String version, String key, boolean value, boolean cacheValue) {
        enqueue(storeName, version, key, new Boolean(value));
        if (cacheValue) {
            cache.put(storeName + key, value ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     * With cacheValue false nothing is cached here, so each call reads storage until some other
     * call caches the key.
     */
    public static boolean getBoolean(String storeName, String version, String key, boolean defaultValue, boolean cacheValue) {
        if (cache.containsKey(storeName + key)) {
            Boolean value = (Boolean) cache.get(storeName + key);
            if (value != null) {
                return value.booleanValue();
            }
        }
        Boolean value = (Boolean) SettingsStore2.loadValue(storeName, version, key, (defaultValue) ? Boolean.TRUE : Boolean.FALSE);
        if (cacheValue) {
            cache.put(storeName + key, value);
        }
        return value.booleanValue();
    }

    /**
     * An empty array is the default for a missing key; a null result is returned but not cached.
     */
    public static byte[] getBytes(String storeName, String version, String key) {
        if (cache.containsKey(storeName + key)) {
            return (byte[]) cache.get(storeName + key);
        }
        byte[] value = (byte[]) SettingsStore2.loadValue(storeName, version, key, new byte[0]);
        if (value != null) {
            cache.put(storeName + key, value);
        }
        return value;
    }

    public static void setBytes(String storeName, String version, String key, byte[] value) {
        enqueue(storeName, version, key, value);
        cache.put(storeName + key, value);
    }

    /**
     * Each entry becomes its own queued write; Hashtable enumeration order is unspecified, so the
     * writes of one call are queued in no fixed order.
     */
    public static void setAll(String storeName, String version, Hashtable map, boolean cacheIt) {
        if (map == null || map.size() == 0) return;
        for (Enumeration e = map.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Object value = map.get(key);
            enqueue(storeName, version, key, value);
            if (cacheIt) {
                cache.put(storeName + key, value);
            }
        }
    }

    /**
     * keys maps each wanted key to its default, whose type picks the loader, e.g. {"login": ""}
     * loads a String; cached entries are returned as they are and loaded ones are cached.
     */
    public static Hashtable getAll(String storeName, String version, Hashtable keys) {
        if (keys == null || keys.size() == 0) return new Hashtable();
        Hashtable result = new Hashtable(keys.size());
        for (Enumeration e = keys.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (cache.containsKey(storeName + key)) {
                result.put(key, cache.get(storeName + key));
                continue;
            }
            Object value = SettingsStore2.loadValue(storeName, version, key, keys.get(key));
            result.put(key, value);
            cache.put(storeName + key, value);
        }
        return result;
    }

    /**
     * Localization: which language to use for the UI
     */
    public static void setLocale(int value) {
        setInt(storeName, "1.0.0", "locale", value, false);
    }

    /**
     * Localization: which language to use for the UI
     */
    public static int getLocale() {
        // Localizer.detectLocale runs on every call, because the default argument is evaluated
        // before the cache lookup.
        return getInt(storeName, "1.0.0", "locale", Localizer.detectLocale());
    }

    public static void setLocPlayerName(String value) {
        setStringValue(storeName, "1.0.0", "locplname", value);
    }

    public static String getLocPlayerName() {
        return getString(storeName, "1.0.0", "locplname", AppConfig.playerName);
    }

    public static void setLogin(String value) {
        setStringValue(storeName, "1.0.0", "login", value);
    }

    public static void setShowProfileAfterLogin(boolean value) {
        setBoolean(storeName, "1.0.0", "showProfileAfterLogin", value, false);
    }

    public static boolean shouldShowProfileAfterLogin() {
        return getBoolean(storeName, "1.0.0", "showProfileAfterLogin", false, false);
    }

    public static String getLogin() {
        return getString(storeName, "1.0.0", "login", "");
    }

    public static void setPassword(String value) {
        setStringValue(storeName, "1.0.0", "password", value);
    }

    public static void setRegistrationPassword(String value) {
        setStringValue(storeName, "1.0.0", "registrationpassword", value);
    }

	public static String getRegistrationPassword() {
		return getString(storeName, "1.0.0", "registrationpassword", "");
	}

    public static String getPassword() {
        return getString(storeName, "1.0.0", "password", "");
    }

    public static void setServer(String value) {
        setStringValue(storeName, "1.0.0", "server", value);
    }

    public static String getServer() {
        return getString(storeName, "1.0.0", "server", "gameserver.example");
    }

    public static void setPort(String value) {
        setStringValue(storeName, "1.0.0", "port", value);
    }

    public static String getPort() {
        return getString(storeName, "1.0.0", "port", "7760");
    }

    public static boolean isLightMode() {
        return getBoolean(storeName, "1.0.0", "light", false, true);
    }

    public static String getUpdateVersion() {
        return getString(storeName, "1.0.0", "updateVersion", "");
    }

    public static void setUpdateVersion(String value) {
        setStringValue(storeName, "1.0.0", "updateVersion", value);
    }

    public static String getUpdateURL() {
        return getString(storeName, "1.0.0", "updateURL", "");
    }

    public static void setUpdateURL(String value) {
        setStringValue(storeName, "1.0.0", "updateURL", value);
    }

    /**
     * The default's runtime type chooses the typed getter and the result's type; types other than
     * Boolean, Integer, Long, String, byte[] and Byte throw IllegalArgumentException, and an
     * opened store is closed in every case.
     */
    private static Object loadValue(String storeName, String version, String key, Object defaultValue) {
        synchronized (lockFor(storeName)) {
            KeyValueStore pair = openStore(storeName, version);
            try {
                if (defaultValue instanceof Boolean) {
                    return pair.getBoolean(key, ((Boolean) defaultValue).booleanValue()) ? Boolean.TRUE : Boolean.FALSE;
                } else if (defaultValue instanceof Integer) {
                    return new Integer(pair.getInt(key, ((Integer) defaultValue).intValue()));
                } else if (defaultValue instanceof Long) {
                    return new Long(pair.getLong(key, ((Long) defaultValue).longValue()));
                } else if (defaultValue instanceof String) {
                    return pair.getString(key, (String) defaultValue);
                } else if (defaultValue instanceof byte[]) {
                    return pair.getBytes(key, (byte[]) defaultValue);
                } else if (defaultValue instanceof Byte) {
                    return new Byte(pair.getByte(key, ((Byte) defaultValue).byteValue()));
                }
                throw new IllegalArgumentException("Unsupported value's type");
            } finally {
                pair.close();
            }
        }
    }

    public static SettingsStore getStore() {
        return store;
    }

    /**
     * Reads the count under keyPrefix+"Num", puts the same element object under each index key,
     * passes the map to SettingsStore.loadAll and returns the map's values in index order; e.g.
     * count 3 with prefix "h" reads h0, h1, h2. A count of zero or less gives an empty vector.
     */
    public static Vector loadVector(String keyPrefix, Object element) {
        Hashtable map = new Hashtable();
        int total = ((Integer) SettingsStore.get2(keyPrefix + "Num", new Integer(0))).intValue();
        Vector v = new Vector(total);
        if (total <= 0) {
            return v;
        }
        for (int i = 0; i < total; i++) {
            map.put(keyPrefix + i, element);
        }
        SettingsStore.loadAll(map);
        for (int i = 0; i < total; i++) {
            v.addElement(map.get(keyPrefix + i));
        }
        return v;
    }

    /**
     * New items take indexes after the stored count, which is raised by the number added; e.g. Num
     * 2 plus one item writes keyPrefix+"2" and sets Num to 3.
     */
    private static void appendVector(String keyPrefix, Vector data) {
        int start = ((Integer) SettingsStore.get2(keyPrefix + "Num", new Integer(0))).intValue();
        Hashtable map = new Hashtable();
        for (int i = 0; i < data.size(); i++) {
            map.put(keyPrefix + (start + i), data.elementAt(i));
        }
        map.put(keyPrefix + "Num", new Integer(start + data.size()));
        SettingsStore.saveAll(map);
    }

    public static void appendItem(String keyPrefix, Object item) {
        Vector v = new Vector(1);
        v.addElement(item);
        appendVector(keyPrefix, v);
    }

    /**
     * Saves the list under numbered keys, clearing entries left over from a longer list.
     *
     * @param keyPrefix prefix to form final key for each array element
     * @param data      list of items
     */
    public static void saveVector(String keyPrefix, Vector data) {
        // Indexes from the new size up to the old count are set to null first; e.g. old count 5
        // and 3 items clears keyPrefix+"3" and keyPrefix+"4", then writes 0 to 2 and Num 3.
        int oldTotal = ((Integer) SettingsStore.get2(keyPrefix + "Num", new Integer(0))).intValue();
        for (int i = data.size(); i < oldTotal; i++) {
            SettingsStore.put2(keyPrefix + i, null);
        }
        Hashtable map = new Hashtable();
        for (int i = 0; i < data.size(); i++) {
            map.put(keyPrefix + i, data.elementAt(i));
        }
        map.put(keyPrefix + "Num", new Integer(data.size()));
        SettingsStore.saveAll(map);
    }

    /**
     * Called by WriterThread for each queued request. A null value removes the key; a value of any
     * other type not listed writes nothing, but the store is still closed.
     */
    static void storeValue(String storeName, String version, String key, Object value) {
        final String _storeName = storeName;
        final String _version = version;
        final String _key = key;
        final Object _value = value;

        synchronized (lockFor(storeName)) {
            KeyValueStore pair = openStore(_storeName, _version);
            if (_value instanceof Boolean) {
                pair.putBoolean(_key, ((Boolean) _value).booleanValue());
            } else if (_value instanceof Integer) {
                pair.putInt(_key, ((Integer) _value).intValue());
            } else if (_value instanceof Long) {
                pair.putLong(_key, ((Long) _value).longValue());
            } else if (_value instanceof String) {
                pair.putString(_key, (String) _value);
            } else if (_value instanceof byte[]) {
                pair.putBytes(_key, (byte[]) _value);
            } else if (_value instanceof Byte) {
                pair.putByte(_key, ((Byte) _value).byteValue());
            } else if (_value == null) {
                pair.remove(_key);
            }
            pair.close();
        }
    }

    /**
     * Returns the live table, so changes made by callers affect every later read.
     */
    public static Hashtable getCache() {
        return cache;
    }

    /**
     * Reads storage directly, bypassing the cache, and does not cache the result.
     */
    public static Object loadOrDefault(String storeName, String version, String key, Object defaultValue) {
        return loadValue(storeName, version, key, defaultValue);
    }

    /**
     * Queues the write without touching the cache, so a value already cached for this key is still
     * what the getters return.
     */
    public static void saveValue(String storeName, String version, String key, Object value) {
        enqueue(storeName, version, key, value);
    }

}
