/*
 * Decodes a services message: name and description strings, two separate repeated ServerEntry
 * lists from fields 4 and 5, and repeated unsigned integers from field 6. Field 3 is read and
 * dropped.
 */
package unnamed;

import java.util.Vector;

public final class ServicesResponse {

    public String name;
    public String description;
    public ServerEntry items[];
    private ServerEntry extraItems[];

    public int ids[];

    public ServicesResponse() {}

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        Vector itemVector = new Vector();
        Vector extraVector = new Vector();
        // Three separate vectors let each repeated field keep its own arrival order, however the
        // fields interleave on the wire.
        Vector idVector = new Vector();
        for(; i != 0; i = inputStream.readTag())
        {
            int j = i >>> 3;
            if(j == 1)
                name = inputStream.readString();
            else if(j == 2)
                description = inputStream.readString();
            else if(j == 3)
                inputStream.readString();
            else if(j == 4)
            {
                ServerEntry s1 = new ServerEntry();
                s1.parseFrom(inputStream.readByteArray());
                itemVector.addElement(s1);
            } else if(j == 5)
            {
                ServerEntry s2 = new ServerEntry();
                s2.parseFrom(inputStream.readByteArray());
                extraVector.addElement(s2);
            } else if(j == 6)
                idVector.addElement(new Integer(inputStream.readVarIntegerU()));
            else
                inputStream.skipField(i);
        }

        extraItems = new ServerEntry[extraVector.size()];
        for(int k = 0; k < extraVector.size(); k++)
            extraItems[k] = (ServerEntry)extraVector.elementAt(k);

        items = new ServerEntry[itemVector.size()];
        for(int l = 0; l < itemVector.size(); l++)
            items[l] = (ServerEntry)itemVector.elementAt(l);

        // Each id is boxed as an Integer to fit in the Vector and unboxed here, so field-6 values
        // 4 then 9 give ids {4, 9}. Absent fields give empty arrays.
        ids = new int[idVector.size()];
        for(int m = 0; m < idVector.size(); m++)
            ids[m] = ((Integer)idVector.elementAt(m)).intValue();

    }
}
