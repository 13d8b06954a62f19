package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A resource file (.irf) of named entries: an int entry count, then per entry a UTF name and an
 * int size, then the data of every entry in the same order.
 */
public final class ResourcePack {

    private String path;
    private String[] names;
    private int[] sizes;

    public ResourcePack(String path) {
        this.path = path;
        try {
            // Opening and closing at once fills names and sizes during construction, so a missing
            // resource or a short header fails here and not on the first entry read.
            open().close();
        } catch (IOException e) {
            throw new RuntimeException("Can't read " + path + ": " + e);
        }
    }

    /**
     * Reads entry i whole, so the returned stream ends where the entry ends.
     */
    public DataInputStream openEntry(int i) {
        byte[] data = new byte[sizes[i]];
        try {
            DataInputStream dis = open();
            // Entry data lies back to back after the header, so entry i starts after the sizes of
            // entries 0 to i-1. For example, sizes 10 and 20 put entry 2 thirty bytes past the
            // header.
            for (int j = 0; j < i; j++) {
                dis.skipBytes(sizes[j]);
            }
            dis.readFully(data);
            dis.close();
        } catch (IOException e) {
            throw new RuntimeException("Can't read entry " + i + " of " + path + ": " + e);
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public String[] getEntries() {
        return names;
    }

    public int getEntrySize(int i) {
        return sizes[i];
    }

    /** The file, read past its header: the entry names and sizes. */
    private DataInputStream open() throws IOException {
        // Every call re-reads the header and replaces names and sizes with fresh arrays.
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new RuntimeException("No resource " + path);
        }
        DataInputStream dis = new DataInputStream(in);
        int count = dis.readInt();
        names = new String[count];
        sizes = new int[count];
        for (int i = 0; i < count; i++) {
            names[i] = dis.readUTF();
            sizes[i] = dis.readInt();
        }
        return dis;
    }
}
