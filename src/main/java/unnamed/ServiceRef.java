package unnamed;

import java.util.Vector;

/**
 * A table as the game service describes it. Wire: 1 table id, 2 owner, 3 table name, 4* places
 * (ResultResponse: place number, player, sitting out, player parameters), 5 parameters
 * (ApplicationHeader), 6 free places, 7 seat count, 8 the user's place, 9 running, 10 private,
 * 11 previous party hash. Boxed fields stay null when absent; places is empty, never null.
 */
public final class ServiceRef {

    public Integer tableId;
    public String owner;
    public String tableName;
    public ResultResponse places[];
    public ApplicationHeader header;
    public Integer freePlaces;
    public Integer seatCount;
    public Integer userPlace;
    public Boolean running;
    public Boolean isPrivate;
    public Long previousHash;

    public ServiceRef() {}

    /**
     * Only the fields present in bytes are assigned. Parsing into a used object keeps its earlier
     * values for absent fields, while places is always replaced.
     */
    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        // Field 4 repeats, so places are collected here in wire order.
        Vector vector = new Vector();
        for(; i != 0; i = inputStream.readTag())
        {
            int j = i >>> 3;
            if(j == 1)
                tableId = new Integer(inputStream.readInt32());
            else if(j == 2)
                owner = inputStream.readString();
            else if(j == 3)
                tableName = inputStream.readString();
            else if(j == 4)
            {
                ResultResponse place = new ResultResponse();
                place.parseFrom(inputStream.readByteArray());
                vector.addElement(place);
            } else if(j == 5)
            {
                // If field 5 repeats, each one replaces the header and the last one wins. The same
                // holds for the single-valued fields.
                header = new ApplicationHeader();
                header.parseFrom(inputStream.readByteArray());
            } else if(j == 6)
                freePlaces = new Integer(inputStream.readInt32());
            else if(j == 7)
                seatCount = new Integer(inputStream.readInt32());
            else if(j == 8)
                userPlace = new Integer(inputStream.readInt32());
            else if(j == 9)
                running = new Boolean(inputStream.readBool());
            else if(j == 10)
                isPrivate = new Boolean(inputStream.readBool());
            else if(j == 11)
                previousHash = new Long(inputStream.readLong());
            else
                inputStream.skipField(i);
        }

        // places ends up empty, never null, when no field 4 is present.
        places = new ResultResponse[vector.size()];
        vector.copyInto(places);
    }
}
