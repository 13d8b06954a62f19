package unnamed;

import java.util.Vector;

/**
 * The game service (id 2). A body holds each message as field number = message type.
 *
 * Requests: 1 auth {1*: game id}; 5 tables list {1 game id, 2* filter ServerEntry, 3 subscribe to
 * lobby events, 4 enable, 5 filter version}; 6 move {1 table, 2 move bytes, 3 party hash}; 8
 * unsubscribe lobby events {}; 13 create {1 game id, 2 ApplicationHeader}; 15 parameters for
 * changing {1 table or game id, 2 ApplicationHeader}; 17 change parameters {1 table, 2
 * ApplicationHeader}; 19 enter {1 table, 2 password}; 21 leave {1 table}; 23 sit down {1 table, 2
 * place}; 25 stand up {1 table}; 27 players {1 table}; 29 ready {1 kind: 1 start, 2 next match,
 * 2 table}; 31 creation parameters {1 game id, 3* ServerEntry}; 33 filter parameters {1 game id};
 * 35 my games {1 game id}; 37 open my game {1 game id, 2 key}; 39 invite {1 nick, 2 table}; 41
 * kick {1 nick, 2 table}; 43 players to invite {1 game id}; 45 buy-in {1 table, 2 amount}; 49 sit
 * out {1 table, 2 place, 3 waiting}; 51 table password {1 table, 2 password}; 53 answer invitation
 * {1 invitation, 2 declined, 3 reason}; 55 quick game parameters {1 game id}; 57 quick game search
 * {1 game id, 2* ServerEntry, 3 filter version}; 59 cancel quick game search {1 game id}.
 *
 * Replies are the request type + 1, each {1 StatusResponse (required), then the data in the order
 * the ResponseCallback method takes it from field 2 on}: 2 auth; 6 {2* ServiceRef, 3 version}; 7
 * move refused {2 table}; 14 created {2 ServiceRef}; 16 {2* ServiceBundle}; 18 changed {2
 * ServiceRef}; 20 entered {2 ServiceRef, 3 ApplicationInfo}; 22 left {2 table}; 24 seated {2
 * table, 3 place, 4 sitting out}; 26 stood up {2 table}; 28 players {2* ItemDescriptor, 3
 * table}; 30 ready {2 table}; 32 {2* ServiceBundle}; 34 {2* ServiceBundle, 3 version}; 36 {2*
 * ApplicationInfo}; 38 opened; 40 invited
 * {2 kind, 3 nick}; 42 kicked {2 nick}; 44 {2* ItemDescriptor}; 46 bought in {2 table, 3 amount, 4
 * added}; 48 player parameter {2 table, 3 ServerEntry}; 50 {2 table, 3 place, 4 sitting out, 5
 * waiting}; 52 {2 table}; 54 answered; 56 {2* ServiceBundle}; 58 and 60 search started or
 * cancelled. Server messages: 3 game event {1 event type (required), 2 table, 3 message, 4 place,
 * 5 time, 6 ServiceRef, 7 ApplicationInfo, 8* ServicesResponse, 9 ItemDescriptor, 10 sequence, 11
 * description, 12 timer type, 13 move bytes, 14 amount, 15 ServerEntry, 16 count}; 4 game service
 * session closed {1 StatusResponse}.
 *
 */
public final class GameServiceChannel implements NetOperation {
    private final OperationMap map;
    private final ResponseCallback callback;
    /** Values of the message being decoded, by field number: a Vector of Long or byte[]. */
    private Vector[] fields;

    public GameServiceChannel(OperationMap map, ResponseCallback callback) {
        this.map = map;
        this.callback = callback;
    }

    public final void send(int type, byte[] request) {
        map.send(this, type, request);
    }

    /**
     * Field 1 holds city and field 2 the filters; subscribe, enable and version go in 3, 4 and 5.
     */
    public final void sendTablesList(Integer city, ServerEntry[] filters, Boolean subscribe, Boolean enable, Integer version) {
        ProtoWriter writer = writeFilters(city, filters);
        if (subscribe != null) {
            writer.writeBoolField(3, subscribe.booleanValue());
        }
        if (enable != null) {
            writer.writeBoolField(4, enable.booleanValue());
        }
        if (version != null) {
            writer.writeInt32Field(5, version.intValue());
        }
        send(5, writer.toByteArray());
    }

    /**
     * Sends request 57, the quick game search, with version in field 3 rather than 5.
     */
    public final void sendTablesListVersioned(Integer city, ServerEntry[] filters, Integer version) {
        ProtoWriter writer = writeFilters(city, filters);
        if (version != null) {
            writer.writeInt32Field(3, version.intValue());
        }
        send(57, writer.toByteArray());
    }

    /**
     * Requests 5 and 57 share this layout for fields 1 and 2.
     */
    private static ProtoWriter writeFilters(Integer city, ServerEntry[] filters) {
        ProtoWriter writer = ProtoWriter.create();
        if (city != null) {
            writer.writeInt32Field(1, city.intValue());
        }
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                writer.writeRawBytesField(2, filters[i].encode());
            }
        }
        return writer;
    }

    public final void deliver(byte[] body) throws ParseFailure {
        ProtoReader reader = ProtoReader.create(body);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            // Only length-delimited fields hold messages; other wire types at the top level are
            // skipped.
            if ((tag & 7) == 2) {
                dispatch(tag >>> 3, reader.readBytes());
            } else {
                reader.skipField(tag);
            }
        }
    }

    private void dispatch(int type, byte[] message) throws ParseFailure {
        // Each message refills fields, so the helpers see only its values. A failing nested parse
        // throws before any callback runs.
        read(message);
        // Type 3 is the server's game event. Its field 1 is the event type, which is required, not
        // a StatusResponse; every other field may be null.
        if (type == 3) {
            Integer eventType = intAt(1);
            if (eventType == null) {
                throw ParseFailure.create();
            }
            // A missing timer type is passed as 0.
            Integer timerType = intAt(12);
            callback.onFullUpdate(eventType.intValue(), intAt(2), stringAt(3), intAt(4), longAt(5),
                    ref(6), info(7), responses(8), descriptor(9), intAt(10), stringAt(11),
                    timerType == null ? 0 : timerType.intValue(), bytesAt(13), longAt(14), entry(15), intAt(16));
            return;
        }
        // Each reply below needs field 1 as a StatusResponse; without it status() throws and no
        // callback runs.
        switch (type) {
            case 2:
                callback.onStatusA(status());
                break;
            case 4:
                callback.onStatusB(status());
                break;
            case 6:
                callback.onRefsLoaded(status(), refs(2), intAt(3));
                break;
            case 7:
                callback.onRetryCount(status(), intAt(2));
                break;
            case 14:
                callback.onRefAccepted(status(), ref(2));
                break;
            case 16:
                callback.onBundlesLoaded(status(), bundles(2));
                break;
            case 18:
                callback.onRefRejected(status(), ref(2));
                break;
            case 20:
                callback.onRefWithInfo(status(), ref(2), info(3));
                break;
            case 22:
                callback.onCodeB(status(), intAt(2));
                break;
            case 24:
                callback.onFlagsA(status(), intAt(2), intAt(3), boolAt(4));
                break;
            case 26:
                callback.onCodeC(status(), intAt(2));
                break;
            case 28:
                callback.onDescriptorsLoaded(status(), descriptors(2), intAt(3));
                break;
            case 30:
                callback.onCodeA(status(), intAt(2));
                break;
            case 32:
                // This callback takes the bundles before the status.
                callback.onBundlesReady(bundles(2), status());
                break;
            case 34:
                // Bundles first here as well, then status and version.
                callback.onBundlesReadyCode(bundles(2), status(), intAt(3));
                break;
            case 36:
                callback.onInfosLoaded(status(), infos(2));
                break;
            case 38:
                callback.onDone(status());
                break;
            case 40: {
                // A missing kind is passed as 0.
                Integer kind = intAt(2);
                callback.onMessage(status(), kind == null ? 0 : kind.intValue(), stringAt(3));
                break;
            }
            case 42:
                callback.onNamed(status(), stringAt(2));
                break;
            case 44:
                callback.onDescriptorsReady(status(), descriptors(2));
                break;
            case 46:
                callback.onFlagsReadyB(status(), intAt(2), intAt(3), boolAt(4));
                break;
            case 48:
                callback.onServerEntry(status(), intAt(2), entry(3));
                break;
            case 50:
                callback.onFlagsB(status(), intAt(2), intAt(3), boolAt(4), boolAt(5));
                break;
            case 52:
                callback.onTimestamp(status(), longAt(2));
                break;
            case 54:
                callback.onCancelled(status());
                break;
            case 56:
                callback.onBundlesRejected(status(), bundles(2));
                break;
            case 58:
            case 60:
                callback.onFinished(status());
                break;
            // Other types are read into fields and then ignored.
            default:
                break;
        }
    }

    /** Splits a message into its field values; varints are kept as Long, the rest as bytes. */
    private void read(byte[] message) throws ParseFailure {
        // Indexed by field number 0..16, where 16 (count) is the largest field used. Slot 0 stays
        // empty because tag 0 ends the loop.
        fields = new Vector[17];
        ProtoReader reader = ProtoReader.create(message);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            int field = tag >>> 3;
            // Fields above 16, and wire types other than varint (0) and length-delimited (2), are
            // skipped, so a fixed-width value reads as absent.
            if (field >= fields.length || ((tag & 7) != 0 && (tag & 7) != 2)) {
                reader.skipField(tag);
                continue;
            }
            if (fields[field] == null) {
                fields[field] = new Vector();
            }
            if ((tag & 7) == 0) {
                // Every varint is kept as a Long; the readers below narrow it.
                fields[field].addElement(new Long(reader.readLong()));
            } else {
                fields[field].addElement(reader.readBytes());
            }
        }
    }

    /** The last value of a field, as protobuf keeps for a repeated scalar; null when absent. */
    private Object last(int field) {
        return fields[field] == null ? null : fields[field].lastElement();
    }

    private Integer intAt(int field) {
        Object value = last(field);
        // Narrowed by a cast: a value past the int range wraps, e.g. 4294967297 becomes 1. A byte
        // value in this field reads as null.
        return value instanceof Long ? new Integer((int) ((Long) value).longValue()) : null;
    }

    private Long longAt(int field) {
        Object value = last(field);
        return value instanceof Long ? (Long) value : null;
    }

    private Boolean boolAt(int field) {
        Object value = last(field);
        // Any non-zero varint is true.
        return value instanceof Long ? new Boolean(((Long) value).longValue() != 0L) : null;
    }

    private byte[] bytesAt(int field) {
        Object value = last(field);
        // A varint sent in this field reads as null, not as an error.
        return value instanceof byte[] ? (byte[]) value : null;
    }

    private String stringAt(int field) {
        byte[] value = bytesAt(field);
        return value == null ? null : ProtoReader.decodeString(value);
    }

    /** Field 1 of a reply; a reply without it cannot be read. */
    private StatusResponse status() throws ParseFailure {
        byte[] value = bytesAt(1);
        if (value == null) {
            throw ParseFailure.create();
        }
        StatusResponse status = new StatusResponse();
        status.parseFrom(value);
        return status;
    }

    /** The byte values of a field in wire order; empty when absent. */
    private byte[][] all(int field) {
        Vector values = new Vector();
        if (fields[field] != null) {
            for (int i = 0; i < fields[field].size(); i++) {
                // Varint values in a repeated message field are dropped.
                if (fields[field].elementAt(i) instanceof byte[]) {
                    values.addElement(fields[field].elementAt(i));
                }
            }
        }
        byte[][] result = new byte[values.size()][];
        values.copyInto(result);
        return result;
    }

    private ServiceRef ref(int field) throws ParseFailure {
        byte[] value = bytesAt(field);
        if (value == null) {
            return null;
        }
        ServiceRef ref = new ServiceRef();
        // A malformed nested message throws, and the whole message is dropped.
        ref.parseFrom(value);
        return ref;
    }

    private ServiceRef[] refs(int field) throws ParseFailure {
        byte[][] values = all(field);
        // An absent field gives an empty array.
        ServiceRef[] result = new ServiceRef[values.length];
        for (int i = 0; i < values.length; i++) {
            (result[i] = new ServiceRef()).parseFrom(values[i]);
        }
        return result;
    }

    private ApplicationInfo info(int field) throws ParseFailure {
        byte[] value = bytesAt(field);
        if (value == null) {
            return null;
        }
        ApplicationInfo info = new ApplicationInfo();
        info.parseFrom(value);
        return info;
    }

    private ApplicationInfo[] infos(int field) throws ParseFailure {
        byte[][] values = all(field);
        ApplicationInfo[] result = new ApplicationInfo[values.length];
        for (int i = 0; i < values.length; i++) {
            (result[i] = new ApplicationInfo()).parseFrom(values[i]);
        }
        return result;
    }

    private ServicesResponse[] responses(int field) throws ParseFailure {
        byte[][] values = all(field);
        // Unlike the other array readers, an absent field gives null here, not an empty array.
        if (values.length == 0) {
            return null;
        }
        ServicesResponse[] result = new ServicesResponse[values.length];
        for (int i = 0; i < values.length; i++) {
            (result[i] = new ServicesResponse()).parseFrom(values[i]);
        }
        return result;
    }

    private ItemDescriptor descriptor(int field) throws ParseFailure {
        byte[] value = bytesAt(field);
        if (value == null) {
            return null;
        }
        ItemDescriptor descriptor = new ItemDescriptor();
        descriptor.parseFrom(value);
        return descriptor;
    }

    private ItemDescriptor[] descriptors(int field) throws ParseFailure {
        byte[][] values = all(field);
        ItemDescriptor[] result = new ItemDescriptor[values.length];
        for (int i = 0; i < values.length; i++) {
            (result[i] = new ItemDescriptor()).parseFrom(values[i]);
        }
        return result;
    }

    private ServiceBundle[] bundles(int field) throws ParseFailure {
        byte[][] values = all(field);
        ServiceBundle[] result = new ServiceBundle[values.length];
        for (int i = 0; i < values.length; i++) {
            (result[i] = new ServiceBundle()).parseFrom(values[i]);
        }
        return result;
    }

    private ServerEntry entry(int field) throws ParseFailure {
        byte[] value = bytesAt(field);
        if (value == null) {
            return null;
        }
        ServerEntry entry = new ServerEntry();
        entry.parseFrom(value);
        return entry;
    }
}
