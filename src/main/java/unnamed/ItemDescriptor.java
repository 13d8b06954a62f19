/*
 * Decodes a tagged message into a name, a required flag, a signed rank and a hint, and skips
 * unknown fields.
 */
package unnamed;

public final class ItemDescriptor {

    public String name;
    public Boolean required;
    public int rank;
    public String hint;

    public ItemDescriptor() {}

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        for(; i != 0; i = inputStream.readTag())
        {
            int j = i >>> 3;
            // Fields 2, 3 and 5 are consumed only to advance the reader. Absent fields leave name,
            // hint and required null and rank 0, and a repeated field keeps its last value.
            if(j == 1)
                name = inputStream.readString();
            else
            if(j == 2)
                inputStream.readString();
            else
            if(j == 3)
                new Integer(inputStream.readVarIntegerU());
            else
            if(j == 4)
                required = new Boolean(inputStream.readBool());
            else
            if(j == 5)
                new Boolean(inputStream.readBool());
            else
            if(j == 6)
                rank = inputStream.readVarIntegerS();
            else
            if(j == 7)
                hint = inputStream.readString();
            else
                inputStream.skipField(i);
        }

    }
}
