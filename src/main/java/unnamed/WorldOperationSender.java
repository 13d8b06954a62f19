/*
 * Decodes the VIP service's replies and hands each to the WorldResponseListener, and passes
 * outgoing requests to the OperationMap with itself as the sending operation. One body may hold
 * several replies, each a length-delimited field whose field number is the reply type; they are
 * parsed and delivered one after another in body order. A reply without a status raises
 * ParseFailure, after any earlier replies in the same body have already reached the listener.
 */
package unnamed;

import java.util.Vector;

/**
 * The VIP service (id 9). Requests: 1 VIP expiry times {}, 3 VIP packages {}, 5 buy a package
 * {1: kind, 2: level}. Replies: 2 expiry times {1: status, 2*: member}, 4 packages {1: status,
 * 2*: member, 3: bronze, 4: silver, 5*: level}, 6 purchase {1: status}. A member is {1: kind,
 * 2: expiry time in ms}; a status is a StatusResponse {1: code, 2: message}.
 */
public final class WorldOperationSender implements NetOperation {
    private final OperationMap map;
    private final WorldResponseListener listener;

    public WorldOperationSender(OperationMap map, WorldResponseListener listener) {
        this.map = map;
        this.listener = listener;
    }

    public final void send(int type, byte[] request) {
        map.send(this, type, request);
    }

    public final void deliver(byte[] body) throws ParseFailure {
        ProtoReader reader = ProtoReader.create(body);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            // The field number is the tag shifted right by three, which drops the wire type; tag
            // 0x22 (34) gives type 4.
            int type = tag >>> 3;
            if (type != 2 && type != 4 && type != 6) {
                reader.skipField(tag);
                continue;
            }
            // Made fresh for each reply, so members or levels of one reply never leak into the
            // next.
            StatusResponse status = null;
            Vector members = new Vector();
            Vector levels = new Vector();
            Integer bronze = null;
            Integer silver = null;
            ProtoReader reply = ProtoReader.create(reader.readBytes());
            for (int t = reply.readTag(); t != 0; t = reply.readTag()) {
                // Fields 3 to 5 are read in any reply type but only a type 4 reply passes them on;
                // a repeated status, bronze or silver keeps the last value.
                switch (t >>> 3) {
                    case 1:
                        status = new StatusResponse();
                        status.parseFrom(reply.readBytes());
                        break;
                    case 2:
                        members.addElement(readMember(reply.readBytes()));
                        break;
                    case 3:
                        bronze = new Integer(reply.readInt32());
                        break;
                    case 4:
                        silver = new Integer(reply.readInt32());
                        break;
                    case 5:
                        levels.addElement(new Integer(reply.readInt32()));
                        break;
                    default:
                        reply.skipField(t);
                        break;
                }
            }
            if (status == null) {
                throw ParseFailure.create();
            }
            WorldMember[] list = new WorldMember[members.size()];
            members.copyInto(list);
            if (type == 2) {
                listener.onMembers(status, list);
            } else if (type == 4) {
                // Unboxed so the listener gets a plain int array, empty when no level field came.
                int[] levelList = new int[levels.size()];
                for (int i = 0; i < levelList.length; i++) {
                    levelList[i] = ((Integer) levels.elementAt(i)).intValue();
                }
                listener.onJoin(status, list, bronze, silver, levelList);
            } else {
                listener.onLeave(status);
            }
        }
    }

    private static WorldMember readMember(byte[] message) throws ParseFailure {
        WorldMember member = new WorldMember();
        ProtoReader reader = ProtoReader.create(message);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            // Without field 2 the expiry stays null; unknown fields are skipped, so a member may
            // even come without a name.
            if (tag >>> 3 == 1) {
                member.name = reader.readString();
            } else if (tag >>> 3 == 2) {
                member.expiry = new Long(reader.readLong());
            } else {
                reader.skipField(tag);
            }
        }
        return member;
    }
}
