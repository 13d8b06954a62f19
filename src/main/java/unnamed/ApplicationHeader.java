/*
 * Holds a table's parameters and converts them to and from the wire form: encode writes the game
 * type entry as field 1 and each member of the three groups as repeated fields 2, 3 and 4, and
 * parseFrom rebuilds the same fields from bytes, each value as a nested ServerEntry.
 */
package unnamed;

import java.util.Vector;

/**
 * The parameters of a table: the game type entry and three groups of named values (1 2 3 as the
 * creation form's flags choose them). Wire: 1 game type ServerEntry, 2* group one, 3* group two,
 * 4* group three.
 */
public final class ApplicationHeader {

    public ServerEntry gameTypeEntry;
    public ServerEntry groupOne[];
    public ServerEntry groupTwo[];
    public ServerEntry groupThree[];

    public ApplicationHeader() {}

    /**
     * The second argument fills groupTwo and the third fills groupOne, the reverse of their field
     * order.
     */
    public ApplicationHeader(ServerEntry gameType, ServerEntry two[], ServerEntry one[], ServerEntry three[])
    {
        gameTypeEntry = gameType;
        groupTwo = two;
        groupOne = one;
        groupThree = three;
    }

    public final byte[] encode() {
        ProtoWriter writer = ProtoWriter.create();
        if(gameTypeEntry != null)
            writer.writeRawBytesField(1, gameTypeEntry.encode());
        writeGroup(writer, 2, groupOne);
        writeGroup(writer, 3, groupTwo);
        writeGroup(writer, 4, groupThree);
        return writer.toByteArray();
    }

    /**
     * A null group writes no field, so after a round trip it reads back as an empty array.
     */
    private static void writeGroup(ProtoWriter writer, int field, ServerEntry group[]) {
        if(group != null)
            for(int k = 0; k < group.length; k++)
                writer.writeRawBytesField(field, group[k].encode());
    }

    public final void parseFrom(byte bytes[])
        throws ParseFailure
    {
        ProtoReader inputStream;
        int i = (inputStream = ProtoReader.create(bytes)).readTag();
        Vector one = new Vector();
        Vector two = new Vector();
        Vector three = new Vector();
        for(; i != 0; i = inputStream.readTag())
        {
            int j = i >>> 3;
            if(j >= 1 && j <= 4)
            {
                ServerEntry entry = new ServerEntry();
                entry.parseFrom(inputStream.readByteArray());
                // A repeated field 1 keeps the last entry; a message without field 1 leaves
                // gameTypeEntry as it was.
                if(j == 1)
                    gameTypeEntry = entry;
                else
                    (j == 2 ? one : j == 3 ? two : three).addElement(entry);
            } else
            {
                inputStream.skipField(i);
            }
        }

        // Each group keeps its wire order and is never null after parsing, only empty.
        groupOne = new ServerEntry[one.size()];
        one.copyInto(groupOne);
        groupTwo = new ServerEntry[two.size()];
        two.copyInto(groupTwo);
        groupThree = new ServerEntry[three.size()];
        three.copyInto(groupThree);
    }
}
