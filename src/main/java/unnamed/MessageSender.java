/*
 * Decodes every body the system service receives and passes each message to the PacketListener,
 * while requests go out through the shared OperationMap, which wraps them in the service envelope
 * only if this sender is registered there. deliver walks the outer message tag by tag. Each known
 * field holds a nested message that is parsed on its own reader, and unknown fields are skipped so
 * they do not stop the rest of the body from being read.
 */
package unnamed;

import java.util.Vector;

/**
 * The system service (id 1). Requests: 1 disconnect {}, 2 ping {1: n}, 7 list services {}.
 * Messages from the server: 3 pong {1: n}, 4 kick {1: reason}, 5 service unavailable {1: id},
 * 6 service available {1: id}, 8 services list {1: id, repeated}.
 */
public final class MessageSender implements NetOperation {
    private final OperationMap map;
    private final PacketListener listener;

    public MessageSender(OperationMap map, PacketListener listener) {
        this.map = map;
        this.listener = listener;
    }

    /** The body holds the request as field number type. */
    public final void send(int type, byte[] request) {
        map.send(this, type, request);
    }

    public final void deliver(byte[] body) throws ParseFailure {
        ProtoReader reader = ProtoReader.create(body);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            // Shifting out the low three wire-type bits leaves the field number; for example, tag
            // 26 is field 3 (pong) with wire type 2.
            switch (tag >>> 3) {
                case 3:
                    listener.onPong(readField1(reader.readBytes()));
                    break;
                case 4: {
                    // Unlike the other messages, a kick without field 1 does not throw: the
                    // listener just gets a null reason.
                    String reason = null;
                    ProtoReader kick = ProtoReader.create(reader.readBytes());
                    for (int t = kick.readTag(); t != 0; t = kick.readTag()) {
                        if (t >>> 3 == 1) {
                            reason = kick.readString();
                        } else {
                            kick.skipField(t);
                        }
                    }
                    listener.onKick(reason);
                    break;
                }
                case 5:
                    listener.onServiceUnavailable(readField1(reader.readBytes()));
                    break;
                case 6:
                    listener.onServiceAvailable(readField1(reader.readBytes()));
                    break;
                case 8: {
                    // The number of ids is known only after the nested message has been read, so
                    // they are gathered first and then copied into an int array; an empty list
                    // gives a zero-length array.
                    Vector ids = new Vector();
                    ProtoReader list = ProtoReader.create(reader.readBytes());
                    for (int t = list.readTag(); t != 0; t = list.readTag()) {
                        if (t >>> 3 == 1) {
                            // Each occurrence of field 1 is appended, so ids keep their order and
                            // duplicates are kept.
                            ids.addElement(new Integer(list.readInt32()));
                        } else {
                            list.skipField(t);
                        }
                    }
                    int[] services = new int[ids.size()];
                    for (int i = 0; i < services.length; i++) {
                        services[i] = ((Integer) ids.elementAt(i)).intValue();
                    }
                    listener.onAvailableServices(services);
                    break;
                }
                default:
                    // skipField needs the whole tag, not the field number, because the wire type
                    // decides how many bytes to skip.
                    reader.skipField(tag);
                    break;
            }
        }
    }

    /** Field 1 of a message that must have it. */
    private static int readField1(byte[] message) throws ParseFailure {
        ProtoReader reader = ProtoReader.create(message);
        boolean found = false;
        int value = 0;
        // If field 1 appears more than once, the last value wins.
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            if (tag >>> 3 == 1) {
                value = reader.readInt32();
                found = true;
            } else {
                reader.skipField(tag);
            }
        }
        // Throwing here aborts the whole deliver call, so fields that follow in the outer body are
        // not handled.
        if (!found) {
            throw ParseFailure.create();
        }
        return value;
    }
}
