/*
 * Decodes one version entry: a nested ItemDescriptor, raw data bytes, and optional start and end
 * times. Fields 2 and 6 are read only to advance the reader.
 */
package unnamed;

public final class VersionEntry {

    public ItemDescriptor descriptor;
    public byte data[];
    public Long start;
    public Long end;

    public VersionEntry() {}

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        for(; i != 0; i = inputStream.readTag())
        {
            // start and end are boxed Long, so an absent field leaves null rather than 0, and a
            // repeated field keeps its last value.
            int j = i >>> 3;
            if(j == 1)
            {
                descriptor = new ItemDescriptor();
                descriptor.parseFrom(inputStream.readBytes());
            } else
            if(j == 2)
                new Integer(inputStream.readVarIntegerU());
            else
            if(j == 3)
                data = inputStream.readBytes();
            else
            if(j == 4)
                start = new Long(inputStream.readLong());
            else
            if(j == 5)
                end = new Long(inputStream.readLong());
            else
            if(j == 6)
                new Long(inputStream.readLong());
            else
                inputStream.skipField(i);
        }

    }

}
