/*
 * Decodes a message whose only recognised field is a repeated ServerEntry, collecting entries in
 * arrival order and skipping all other fields.
 */
package unnamed;

import java.util.Vector;

public final class ServerList {

    public ServerEntry records[];

    public ServerList() {}

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        Vector vector = new Vector();
        for(; i != 0; i = inputStream.readTag())
        {
            int j = i >>> 3;
            if(j == 1)
            {
                ServerEntry record = new ServerEntry();
                record.parseFrom(inputStream.readByteArray());
                vector.addElement(record);
            } else
            {
                inputStream.skipField(i);
            }
        }

        // An empty message yields a zero-length records array. Any entry that fails its own check
        // aborts the parse.
        records = new ServerEntry[vector.size()];
        for(int k = 0; k < vector.size(); k++)
            records[k] = (ServerEntry)vector.elementAt(k);

    }
}
