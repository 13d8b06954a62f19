/*
 * Decodes a service description: scalar name, description, version, priority and level; three
 * optional nested ItemSource values; optional flags; and repeated ItemSource children and string
 * tags. Repeated fields gather into vectors during the read and become arrays only after the
 * presence check passes.
 */
package unnamed;

import java.util.Vector;

public final class ServiceDescriptor {

    public String name;
    public String description;
    public int version;
    public int priority;
    public ItemSource source;
    public Boolean enabled;
    public ItemSource target;
    public ItemSource extra;
    public ItemSource children[];
    public String tags[];
    public int level;
    public Boolean hidden;
    public Boolean locked;

    public ServiceDescriptor() {}

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        // Presence flags feed the check after the loop. version itself defaults to 0, so a value
        // of 0 cannot show whether field 3 arrived.
        boolean hasVersion = false;
        boolean hasName = false;
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        Vector childVector = new Vector();
        Vector tagVector = new Vector();
        for(; i != 0; i = inputStream.readTag())
        {
            int j = i >>> 3;
            if(j == 1)
            {
                name = inputStream.readString();
                hasName = true;
            } else if(j == 2)
                description = inputStream.readString();
            else if(j == 3)
            {
                version = inputStream.readVarIntegerS();
                hasVersion = true;
            } else if(j == 4)
                priority = inputStream.readVarIntegerS();
            else if(j == 5)
            {
                source = new ItemSource();
                source.parseFrom(inputStream.readByteArray());
            } else if(j == 6)
                enabled = new Boolean(inputStream.readBool());
            else if(j == 7)
            {
                target = new ItemSource();
                target.parseFrom(inputStream.readByteArray());
            } else if(j == 8)
            {
                extra = new ItemSource();
                extra.parseFrom(inputStream.readByteArray());
            } else if(j == 9)
            {
                // Each field-9 occurrence appends one child, and each field 10 appends one tag, in
                // arrival order.
                ItemSource reactions = new ItemSource();
                reactions.parseFrom(inputStream.readByteArray());
                childVector.addElement(reactions);
            } else if(j == 10)
                tagVector.addElement(inputStream.readString());
            else if(j == 11)
                level = inputStream.readVarIntegerS();
            else if(j == 12)
                hidden = new Boolean(inputStream.readBool());
            else if(j == 13)
                locked = new Boolean(inputStream.readBool());
            else
                inputStream.skipField(i);
        }

        // Throws only when both name and version are missing. On failure, fields already assigned
        // keep their values, while children and tags stay as they were before the call, which is
        // null on a fresh object.
        if(!hasVersion && !hasName)
            throw ParseFailure.create();
        // With no field 9 or 10, these arrays are empty rather than null.
        children = new ItemSource[childVector.size()];
        for(int k = 0; k < childVector.size(); k++)
            children[k] = (ItemSource)childVector.elementAt(k);

        tags = new String[tagVector.size()];
        for(int l = 0; l < tagVector.size(); l++)
            tags[l] = (String)tagVector.elementAt(l);

    }

}
