/*
 * Sends player searches and profile requests for a nick, each under a fresh request id whose
 * listener is kept in pendingCallbacks, and parses the lookup service's replies and pushes.
 * register adds the instance as a connection listener. onStart then registers it as operation 7,
 * and onStop removes it and drops the waiting listeners. deliver splits each incoming body into
 * messages, decodes their fields and passes the results, with their request id, to an EventRouter.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The lookup service (id 7): player search and profiles by request id, and the pushes of the
 * account balances and VIP times. Requests: 1 search {1: request id, 2: nick}, 3 profile
 * {1: request id, 2: nick}. Server messages: 2 search result {1: request id, 2*: nick}, 4 profile
 * {1: request id, 2: {1: nick, 2*: {1: label, 2: value}}}, 6 yes/no result {1: request id,
 * 2: bool}, 7 balance {1: type (1 JM, 2 chips), 2: total, 3: blocked}, 9 VIP times
 * {1*: {1: kind, 2: expiry ms}}.
 */
public final class ServerConnection implements NetOperation, StateListener {
    /** Request id to the ResultListener waiting for its reply. */
    public static Hashtable pendingCallbacks = new Hashtable();
    /**
     * The single instance that is registered with NetworkManager and named as the sender of every
     * request.
     */
    private static ServerConnection instance = new ServerConnection();
    /**
     * Grows by one per sent request, so ids start at 1. A reply without field 1 leaves requestId
     * at 0, which no request gets.
     */
    private static int nextRequestId = 1;
    private final EventRouter router = new EventRouter();

    public static void register() {
        NetworkManager.addConnectionListener(instance);
    }

    public static void sendLookupRequest(String nick, ResultListener listener) {
        send(1, nick, listener);
    }

    public static void sendProfileRequest(String nick, ResultListener listener) {
        send(3, nick, listener);
    }

    private static void send(int type, String nick, ResultListener listener) {
        // With no open connection nothing is sent and the listener is not stored, so it gets no
        // call for this nick.
        if (!NetworkManager.isConnectionOpen()) {
            return;
        }
        int requestId = nextRequestId++;
        // The listener is stored before sending, keyed by the boxed id that the reply carries back
        // in its field 1.
        pendingCallbacks.put(new Integer(requestId), listener);
        ProtoWriter request = ProtoWriter.create();
        request.writeInt32Field(1, requestId);
        request.writeStringField(2, nick);
        // The request kind (1 search, 3 profile) goes as the message type; the body holds only the
        // id and the nick.
        NetworkManager.getOperations().send(instance, type, request.toByteArray());
    }

    public final void onStart() {
        NetworkManager.registerOperation(7, this);
    }

    /** Replies that can no longer come are forgotten. */
    public final void onStop() {
        NetworkManager.removeOperation(this);
        pendingCallbacks.clear();
    }

    public final void onPause() {
    }

    public final void deliver(byte[] body) throws ParseFailure {
        ProtoReader reader = ProtoReader.create(body);
        // Each top-level field is one message: its field number is the message type and its bytes
        // are the body, and a zero tag ends the loop. For example, tag 18 shifted right by 3 gives
        // type 2, a search result.
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            int type = tag >>> 3;
            // Message types not handled here are skipped whole, so they never reach the router.
            if (type != 2 && type != 4 && type != 6 && type != 7 && type != 9) {
                reader.skipField(tag);
                continue;
            }
            // These are reset for each message so one message's fields never carry into the next.
            // A field left out keeps its value here; for example, a profile reply without field 2
            // dispatches a null profile.
            int requestId = 0;
            int total = 0;
            Integer blocked = null;
            Boolean result = null;
            ServerMessage profile = null;
            Vector items = new Vector();
            ProtoReader reply = ProtoReader.create(reader.readBytes());
            for (int t = reply.readTag(); t != 0; t = reply.readTag()) {
                int field = t >>> 3;
                // Type 9 uses field 1 for its repeated account entries, so it is tested before the
                // generic field 1 case that reads a request id.
                if (type == 9 && field == 1) {
                    items.addElement(readAccount(reply.readBytes()));
                } else if (field == 1) {
                    // For type 7, field 1 is the balance type rather than a request id, and it is
                    // passed on as that type.
                    requestId = reply.readInt32();
                } else if (field == 2 && type == 2) {
                    items.addElement(reply.readString());
                } else if (field == 2 && type == 4) {
                    profile = readProfile(reply.readBytes());
                } else if (field == 2 && type == 6) {
                    result = reply.readBool() ? Boolean.TRUE : Boolean.FALSE;
                } else if (field == 2 && type == 7) {
                    total = reply.readInt32();
                } else if (field == 3 && type == 7) {
                    blocked = new Integer(reply.readInt32());
                } else {
                    reply.skipField(t);
                }
            }
            // Only types 2, 4, 6, 7 and 9 get past the filter above, so the final else handles
            // type 9 alone.
            if (type == 2) {
                String[] nicks = new String[items.size()];
                items.copyInto(nicks);
                router.dispatch(nicks, requestId);
            } else if (type == 4) {
                router.dispatch(profile, requestId);
            } else if (type == 6) {
                router.dispatch(result, requestId);
            } else if (type == 7) {
                router.onAccountChanged(requestId, total, blocked);
            } else {
                AccountEntry[] entries = new AccountEntry[items.size()];
                items.copyInto(entries);
                router.onAccountsUpdated(entries);
            }
        }
    }

    /**
     * Fills one VIP entry from field 1 (name) and field 2 (expiry in ms) and skips other fields. A
     * missing field leaves that member as the new AccountEntry had it.
     */
    private static AccountEntry readAccount(byte[] message) throws ParseFailure {
        AccountEntry entry = new AccountEntry();
        ProtoReader reader = ProtoReader.create(message);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            if (tag >>> 3 == 1) {
                entry.userName = reader.readString();
            } else if (tag >>> 3 == 2) {
                entry.expiry = new Long(reader.readLong());
            } else {
                reader.skipField(tag);
            }
        }
        return entry;
    }

    /**
     * Builds the profile from field 1 (nick) and repeated field 2 (label and value pairs), keeping
     * labels and values in arrival order.
     */
    private static ServerMessage readProfile(byte[] message) throws ParseFailure {
        ServerMessage profile = new ServerMessage();
        Vector labels = new Vector();
        Vector values = new Vector();
        ProtoReader reader = ProtoReader.create(message);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            if (tag >>> 3 == 1) {
                profile.nick = reader.readString();
            } else if (tag >>> 3 == 2) {
                String label = null;
                String value = null;
                ProtoReader field = ProtoReader.create(reader.readBytes());
                for (int t = field.readTag(); t != 0; t = field.readTag()) {
                    if (t >>> 3 == 1) {
                        label = field.readString();
                    } else if (t >>> 3 == 2) {
                        value = field.readString();
                    } else {
                        field.skipField(t);
                    }
                }
                // A pair that lacks its label or value stores "" in its place, so index i of
                // labels still matches index i of values.
                labels.addElement(label != null ? label : "");
                values.addElement(value != null ? value : "");
            } else {
                reader.skipField(tag);
            }
        }
        // Both arrays are empty, not null, when no pair arrived.
        profile.labels = new String[labels.size()];
        labels.copyInto(profile.labels);
        profile.values = new String[values.size()];
        values.copyInto(profile.values);
        return profile;
    }
}
