/*
 * Decodes a status message made of a code and an optional message text, skipping unknown fields.
 */
package unnamed;

public final class StatusResponse {

    public int code;
    public String message;

    public StatusResponse() {}

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        boolean hasCode = false;
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        for(; i != 0; i = inputStream.readTag())
        {
            int j = i >>> 3;
            if(j == 1)
            {
                code = inputStream.readVarInteger();
                hasCode = true;
            } else
            if(j == 2)
                message = inputStream.readString();
            else
                inputStream.skipField(i);
        }

        // Field 1 is mandatory; without it the parse fails even when a message string was read.
        if(!hasCode)
            throw ParseFailure.create();
    }
}
