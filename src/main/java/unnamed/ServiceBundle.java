/*
 * Pairs one ServiceDescriptor with a list of ServiceItem objects. A bundle is either built
 * directly or decoded from a message in which field 1 is the descriptor and each field 2 adds an
 * item.
 */
package unnamed;

import java.util.Vector;

public final class ServiceBundle {

    public ServiceDescriptor descriptor;
    public ServiceItem items[];

    /**
     * Stores the given array reference itself, so later changes to that array show through items.
     */
    public ServiceBundle(ServiceDescriptor serviceDesc, ServiceItem item[])
    {
        descriptor = serviceDesc;
        items = item;
    }

    public ServiceBundle() {}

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
                descriptor = new ServiceDescriptor();
                descriptor.parseFrom(inputStream.readByteArray());
            } else if(j == 2)
            {
                ServiceItem descriptionItem = new ServiceItem();
                descriptionItem.parseFrom(inputStream.readByteArray());
                vector.addElement(descriptionItem);
            } else
            {
                inputStream.skipField(i);
            }
        }

        // Items keep arrival order. With no field 2, items becomes an empty array while descriptor
        // may stay null.
        items = new ServiceItem[vector.size()];
        for(int k = 0; k < vector.size(); k++)
            items[k] = (ServiceItem)vector.elementAt(k);

    }

}
