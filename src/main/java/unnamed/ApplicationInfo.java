/*
 * Decodes a tagged binary message into application metadata: timestamp, payload, signature, size
 * and expiry scalars, one nested header, and a repeated list of version entries. Nested messages
 * go to their own parseFrom, so a ParseFailure in any of them aborts the whole parse.
 */
package unnamed;

import java.util.Vector;

public final class ApplicationInfo {

    public Long timestamp;
    public byte signature[];
    public VersionEntry entries[];
    public ApplicationHeader header;
    public Long size;
    public Long expiry;
    public byte payload[];

    public ApplicationInfo() {}

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        Vector vector = new Vector();
        // Reading stops at tag 0, the end of input. Fields 3, 8 and 9 are read and dropped only so
        // the reader moves past them.
        for(; i != 0; i = inputStream.readTag())
        {
            // The field number is the tag shifted right by three, and the low three bits are the
            // wire type, so tag 42 gives field 5.
            int j = i >>> 3;
            if(j == 1)
                timestamp = new Long(inputStream.readLong());
            else if(j == 2)
                payload = inputStream.readBytes();
            else if(j == 3)
                inputStream.readBytes();
            else if(j == 4)
                signature = inputStream.readBytes();
            else if(j == 5)
            {
                VersionEntry versionEntry = new VersionEntry();
                versionEntry.parseFrom(inputStream.readByteArray());
                vector.addElement(versionEntry);
            } else if(j == 6)
            {
                header = new ApplicationHeader();
                header.parseFrom(inputStream.readByteArray());
            } else if(j == 7)
                size = new Long(inputStream.readLong());
            else if(j == 8)
                new Long(inputStream.readLong());
            else if(j == 9)
                new Long(inputStream.readLong());
            else if(j == 10)
                expiry = new Long(inputStream.readLong());
            else
                inputStream.skipField(i);
        }

        // With no field 5, entries becomes a zero-length array rather than null, and entries keep
        // their arrival order.
        entries = new VersionEntry[vector.size()];
        for(int k = 0; k < vector.size(); k++)
            entries[k] = (VersionEntry)vector.elementAt(k);

    }
}
