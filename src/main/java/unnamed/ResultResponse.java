/*
 * Decodes a result message holding an unsigned result code, a nested ItemDescriptor header, a
 * success flag and a repeated list of ServerEntry records. Fields 4 and 5 are read and discarded.
 */
package unnamed;

import java.util.Vector;

public final class ResultResponse {

    public Integer resultCode;
    public ItemDescriptor header;
    public Boolean success;
    public ServerEntry servers[];

    public ResultResponse() {}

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
                resultCode = new Integer(inputStream.readVarIntegerU());
            else if(j == 2)
            {
                header = new ItemDescriptor();
                header.parseFrom(inputStream.readByteArray());
            } else if(j == 3)
                success = new Boolean(inputStream.readBool());
            else if(j == 4)
                new Boolean(inputStream.readBool());
            else if(j == 5)
                new Boolean(inputStream.readBool());
            else if(j == 6)
            {
                // Each field-6 occurrence is a separate embedded message that becomes one
                // ServerEntry. An entry that fails its own presence check throws and aborts this
                // parse.
                ServerEntry record = new ServerEntry();
                record.parseFrom(inputStream.readByteArray());
                vector.addElement(record);
            } else
            {
                inputStream.skipField(i);
            }
        }

        // With no field 6 present, servers becomes an empty array rather than null.
        servers = new ServerEntry[vector.size()];
        for(int k = 0; k < vector.size(); k++)
            servers[k] = (ServerEntry)vector.elementAt(k);

    }
}
