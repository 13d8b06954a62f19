/*
 * Keeps typed preferences in one MIDP record store. Record 1 holds the version string, record 2 a
 * 16-bit checksum, record 3 the index that maps each key to its value record id, and values live
 * in later records. The constructor sets up an empty store, resets the index on a version change,
 * and deletes and recreates the store on a checksum mismatch; otherwise it loads the index into
 * recordIds. Getters look the key up in recordIds and fall back to the caller's default. Every put
 * or remove rewrites the index when the key set changes, then recomputes the checksum over records
 * above 2.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorePrefs implements KeyValueStore {
    /**
     * The first byte is written for true and the second for false; getBoolean compares only
     * against the first.
     */
    private static byte[] boolBytes = {84, 70};    // Boolean conversion
    /**
     * Version read from record 1; saveVersion keeps it equal to the version just written.
     */
    private String storedVersion = "";
    private String version = "";

    private String name;
    private RecordStore store = null;
    /**
     * In-memory copy of the index in record 3: key to Integer record id.
     */
    private Hashtable recordIds = null;

    // constructor

    public RecordStorePrefs(String recordName, String appVersion) {
        name = recordName;
        version = appVersion;
        recordIds = new Hashtable();

        try {
            // Load version & index
            if (store == null) store = RecordStore.openRecordStore(name, true);
            // The three saves run in this order so that, on an empty store, addRecord hands out
            // ids 1, 2 and 3 to version, checksum and index.
            if (store.getNumRecords() == 0) {
                saveVersion();
                saveChecksum(0);
                saveIndex();
                System.out.println("record store is empty: name=" + name);
                return;
            }
            byte[] bytes = store.getRecord(1);
            storedVersion = (bytes != null && bytes.length > 0)
                    ? new String(bytes) : "";
            // On a version mismatch the old values are dropped: the new version and an empty index
            // are written at once, so every get returns its default until values are written again.
            if (!storedVersion.equals(appVersion)) {
                System.out.println("record store is old version: " + storedVersion + " name=" + name);
                saveVersion();
                saveIndex();
                saveChecksum(checksum());
                return;
            }

            // Validate checksum
            bytes = store.getRecord(2);
            // Little-endian 16-bit read that matches saveChecksum: bytes {0x34, 0x12} give 0x1234.
            // The mask stops the sign of bytes[1] from spreading into the high bits.
            int got = ((int) bytes[0] & 255) | ((int) bytes[1] << 8 & 65280);
            int exp = checksum();
            if (got != exp) {
                System.out.println("openRecordStore(" + name +
                        ") checksum mismatch: got " + got + ", calc " + exp
                        + " name=" + name);
                if (store != null) {
                    try {
                        // clear store
                        store.closeRecordStore();
                        // The whole store is deleted and recreated, so every old record id is
                        // gone; recordIds is cleared to match before the three header records are
                        // written again.
                        RecordStore.deleteRecordStore(name);
                        recordIds.clear();
                        store = RecordStore.openRecordStore(name, true);
                        saveVersion();
                        saveChecksum(0);
                        saveIndex();
                    } catch (Exception rse) {
                        rse.printStackTrace();
                    }
                }
                return;
            }

            // Load index
            bytes = store.getRecord(3);
            if (bytes != null) {
                DataInputStream io = new DataInputStream(new ByteArrayInputStream(bytes));
                // The index is a run of (UTF key, int id) pairs read until the bytes are used up,
                // the same layout saveIndex writes.
                while (io.available() > 0) {
                    String key = io.readUTF();
                    int id = io.readInt();
                    recordIds.put(key, new Integer(id));
                }
            }
        } catch (Exception rse) {
            System.out.println("openRecordStore(" + name + ") error: " + rse.toString());
            rse.printStackTrace();
        }
    }
//------------------------------------------------------------------------------

    private int checksum() throws RecordStoreException, IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        RecordEnumeration re = store.enumerateRecords(null, null, false);
        int[] recIds = new int[re.numRecords()];
        int ri = 0;
        while (re.hasNextElement()) recIds[ri++] = re.nextRecordId();
        Util.sortInts(recIds);

        // Build byte stream of all record data
        boolean hasData = false;
        for (int i = 0; i < recIds.length; ++i) {
            int recId = recIds[i];
            // skip version and checksum records
            if (recId > 2) {
                byte[] data = store.getRecord(recId);
                if (data != null) {
                    hasData = true;
                    bos.write(data);
                }
            }
        }
        return !hasData ? 0 : Util.crc16(bos.toByteArray());
    }
//------------------------------------------------------------------------------

    private void saveChecksum(int checksum) throws RecordStoreException {
        // Low byte first: 0x1234 is stored as {0x34, 0x12}.
        byte[] bytes = {(byte) checksum, (byte) (checksum >>> 8)};
        // Relies on records 1 and 2 being created first, so a count of two or more means record 2
        // exists and is overwritten in place.
        if (store.getNumRecords() >= 2) {
            store.setRecord(2, bytes, 0, bytes.length);
        } else {
            store.addRecord(bytes, 0, bytes.length);
        }
    }
//------------------------------------------------------------------------------

    private void saveIndex() throws RecordStoreException, IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream io = new DataOutputStream(bos);
        for (Enumeration e = recordIds.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            io.writeUTF(key);
            io.writeInt(((Integer) recordIds.get(key)).intValue());
        }
        byte[] bytes = bos.toByteArray();
        // Likewise, three or more records means the index record 3 exists; otherwise this call
        // creates it as the third record.
        if (store.getNumRecords() >= 3) {
            store.setRecord(3, bytes, 0, bytes.length);
        } else {
            store.addRecord(bytes, 0, bytes.length);
        }
    }
//------------------------------------------------------------------------------

    private void saveVersion() throws RecordStoreException {
        byte[] bytes = version.getBytes();
        // Any record at all means record 1 exists, since the version is always written first into
        // an empty store.
        if (store.getNumRecords() > 0) {
            store.setRecord(1, bytes, 0, bytes.length);
        } else {
            store.addRecord(bytes, 0, bytes.length);
        }
        storedVersion = version;
    }
//------------------------------------------------------------------------------

    public final boolean getBoolean(String key, boolean defValue) {
        // -1 marks "absent or unreadable", so a stored byte of -1 also reads as the default.
        byte recVal = getByte(key, (byte) -1);
        // Any stored byte other than the first boolBytes entry reads as false.
        return (recVal == -1) ? defValue : recVal == boolBytes[0];
    }
//------------------------------------------------------------------------------

    public final byte getByte(String key, byte defValue) {
        Integer id = (Integer) recordIds.get(key);
        if (id == null) return defValue;
        byte result = defValue;
        try {
            byte[] bytes = store.getRecord(id.intValue());
            // Only a one-byte record counts as a byte value; records of any other length return
            // the default.
            if (bytes != null && bytes.length == 1) {
                result = bytes[0];
            }
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
        return result;
    }
//------------------------------------------------------------------------------

    public final int getInt(String key, int defValue) {
        int result = defValue;
        byte[] bytes = getBytes(key, null);
        // Only a 4-byte record is decoded; any other length returns the default.
        if (bytes != null && bytes.length == 4) {
            try {
                result = Util.bytesToInt(bytes);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return result;
    }
//------------------------------------------------------------------------------

    public final long getLong(String key, long defValue) {
        long result = defValue;
        byte[] bytes = getBytes(key, null);
        // Only an 8-byte record is decoded; any other length returns the default.
        if (bytes != null && bytes.length == 8) {
            try {
                result = Util.bytesToLong(bytes);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return result;
    }
//------------------------------------------------------------------------------

    public final String getString(String key, String defValue) {
        String result = defValue;
        byte[] bytes = getBytes(key, null);
        if (bytes != null) {
            try {
                result = Util.fromUtfBytes(bytes);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return result;
    }
//------------------------------------------------------------------------------

    public final byte[] getBytes(String key, byte[] defValue) {
        Integer id = (Integer) recordIds.get(key);
        if (id == null) return defValue;
        byte[] result = defValue;
        try {
            // Unlike the fixed-size getters, there is no length check: whatever the record holds
            // is returned, and an exception leaves the default.
            result = store.getRecord(id.intValue());
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
        return result;
    }
//------------------------------------------------------------------------------

    public final void putBoolean(String key, boolean value) {
        putByte(key, value ? boolBytes[0] : boolBytes[1]);
    }
//------------------------------------------------------------------------------

    public final void putByte(String key, byte value) {
        Integer id = (Integer) recordIds.get(key);
        byte[] bytes = {value};
        try {
            if (id != null) {
                store.setRecord(id.intValue(), bytes, 0, bytes.length);
            } else {
                // For a new key the id that addRecord will assign is taken from getNextRecordID,
                // and the index holding it is saved before the value record is added.
                int recId = store.getNextRecordID();
                recordIds.put(key, new Integer(recId));
                saveIndex();
                store.addRecord(bytes, 0, bytes.length);
            }
            // The checksum is rewritten after every change so that the next constructor's check
            // covers the new value and index.
            saveChecksum(checksum());
        } catch (Exception rse) {
            rse.printStackTrace();
        }
    }
//------------------------------------------------------------------------------

    public final void putInt(String key, int value) {
        try {
            // Ints, longs and strings are stored as byte records through putBytes; their getters
            // accept only the lengths noted there.
            putBytes(key, Util.intToBytes(value));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
//------------------------------------------------------------------------------

    public final void putLong(String key, long value) {
        try {
            putBytes(key, Util.longToBytes(value));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
//------------------------------------------------------------------------------

    public final void putString(String key, String value) {
        try {
            putBytes(key, Util.toUtfBytes(value));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
//------------------------------------------------------------------------------

    public final void putBytes(String key, byte[] value) {
        Integer id = (Integer) recordIds.get(key);
        try {
            if (id != null) {
                // An existing key is overwritten in place, so its record id and the index stay the
                // same.
                store.setRecord(id.intValue(), value, 0, value.length);
            } else {
                int recId = store.getNextRecordID();
                recordIds.put(key, new Integer(recId));
                saveIndex();
                store.addRecord(value, 0, value.length);
            }
            saveChecksum(checksum());
        } catch (Exception rse) {
            rse.printStackTrace();
        }
    }
//------------------------------------------------------------------------------

    public final void remove(String key) {
        // A key that is not present leaves the store untouched; otherwise the record, index entry
        // and checksum are all updated.
        Integer id = (Integer) recordIds.get(key);
        try {
            if (id != null) {
                store.deleteRecord(id.intValue());
                recordIds.remove(key);
                saveIndex();
                saveChecksum(checksum());
            }
        } catch (Exception rse) {
            rse.printStackTrace();
        }
    }
//------------------------------------------------------------------------------

    public final void close() {
        try {
            if (store != null) {
                store.closeRecordStore();
                // Cleared after closing so that a second close call does nothing.
                store = null;
            }
        } catch (Exception rse) {
            rse.printStackTrace();
        }
    }
}
