/*
 * Holds one entry with a name, a nested ItemSource, a count and an optional note and label, and
 * converts it both ways. encode writes fields 1 to 5, and parseFrom reads the same field numbers
 * back.
 */
package unnamed;

public final class ServerEntry {

    public String name;
    public ItemSource details;
    public int count;
    public String note;
    public String label;

    /**
     * Note and label start null, so encode omits fields 4 and 5 for entries built here.
     */
    public ServerEntry(String id, ItemSource sourceInfo, int limit)
    {
        name = id;
        details = sourceInfo;
        count = limit;
        note = null;
        label = null;
    }

    public ServerEntry() {}

    public final byte[] encode() {
        ProtoWriter writer;
        (writer = ProtoWriter.create()).writeStringField(1, name);
        // details must be non-null here. Each of its four optional members is written only when
        // set, into a separate buffer that becomes the field-2 payload.
        ItemSource source = details;
        ProtoWriter sourceBuffer = ProtoWriter.create();
        if(source.intVal != null)
            sourceBuffer.writeInt32Field(1, source.intVal.intValue());
        if(source.longVal != null)
            sourceBuffer.writeInt64Field(2, source.longVal.longValue());
        if(source.stringVal != null)
            sourceBuffer.writeStringField(3, source.stringVal);
        if(source.boolVal != null)
            sourceBuffer.writeBoolField(4, source.boolVal.booleanValue());
        writer.writeRawBytesField(2, sourceBuffer.toByteArray());
        // Name and count are always written, even when count is 0.
        writer.writeUInt32Field(3, count);
        if(note != null)
            writer.writeStringField(4, note);
        if(label != null)
            writer.writeStringField(5, label);
        return writer.toByteArray();
    }

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        boolean hasName = false;
        boolean hasDetails = false;
        boolean hasCount = false;
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        for(; i != 0; i = inputStream.readTag())
        {
            int j = i >>> 3;
            if(j == 1)
            {
                name = inputStream.readString();
                hasName = true;
            } else if(j == 2)
            {
                details = new ItemSource();
                details.parseFrom(inputStream.readBytes());
                hasDetails = true;
            } else if(j == 3)
            {
                count = inputStream.readVarInteger();
                hasCount = true;
            } else if(j == 4)
                note = inputStream.readString();
            else if(j == 5)
                label = inputStream.readString();
            else
                inputStream.skipField(i);
        }

        // Rejects only a message that has none of fields 1 to 3. A message carrying just a name
        // passes, with details left null and count 0.
        if(!hasName && !hasDetails && !hasCount)
            throw ParseFailure.create();
    }
}
