package unnamed;

/**
 * One typed parameter value; only the field of the value's kind is set, the others stay null.
 * Kinds as ServerEntry.count and ServiceDescriptor.version give them: 1 long, 2 int, 3 string,
 * 4 boolean.
 */
public final class ItemSource {

    public Integer intVal;
    public Long longVal;
    public String stringVal;
    public Boolean boolVal;

    public ItemSource() {}

    public ItemSource(String value)
    {
        stringVal = value;
    }

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        ProtoReader inputStream;
        // Field numbers differ from the kind numbers: field 1 is int and field 2 is long, while
        // kind 1 is long and kind 2 is int.
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        for(; i != 0; i = inputStream.readTag())
        {
            int j = i >>> 3;
            // Fields not in the bytes keep their earlier values. Parse into a fresh ItemSource so
            // that only one field is set.
            if(j == 1)
                intVal = new Integer(inputStream.readInt32());
            else if(j == 2)
                longVal = new Long(inputStream.readLong());
            else if(j == 3)
                stringVal = inputStream.readString();
            else if(j == 4)
                boolVal = new Boolean(inputStream.readBool());
            else
                inputStream.skipField(i);
        }
    }
}
