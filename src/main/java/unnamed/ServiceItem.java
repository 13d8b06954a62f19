/*
 * Decodes each repeated field 1 of a message as a ServiceDescriptor, keeps them in arrival order
 * and skips every other field.
 */
package unnamed;

import java.util.Vector;

/**
 * One option of a parameter bundle: the related parameters shown while that option is selected.
 */
public final class ServiceItem {

    public ServiceDescriptor descriptors[];

    public ServiceItem() {}

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        Vector vector = new Vector();
        for(; i != 0; i = inputStream.readTag())
        {
            if((i >>> 3) == 1)
            {
                ServiceDescriptor descriptor = new ServiceDescriptor();
                descriptor.parseFrom(inputStream.readByteArray());
                vector.addElement(descriptor);
            } else
            {
                inputStream.skipField(i);
            }
        }

        // Each parse replaces descriptors; when field 1 is absent it becomes an empty array rather
        // than null.
        descriptors = new ServiceDescriptor[vector.size()];
        vector.copyInto(descriptors);
    }
}
