/*
 * Decodes the replies of the user operations service and hands each one to the
 * UserResponseListener; requests go out through the shared OperationMap as in MessageSender. In
 * each body, the outer field number is the reply type. Its nested message is scanned once, keeping
 * the status and the type's scalar fields and counting repeated entries. One listener method is
 * then called for that type.
 */
package unnamed;

/**
 * The user operations service (id 8). Requests are sent as field number type of the body; each
 * reply comes as type + 1: 2 list {1*: user}, 4 relations {1: status, 2*: relation}, 6 profile
 * {1: status, 2*: field, 3: user, 4: bool}, 8 register {1: status, 2: login, 3: password},
 * 10 name {1: status}, 12 id {1: status, 2: id}, 14 status, 16 purchase and 18 transfer {1: status}.
 * A status is a StatusResponse {1: code, 2: message}.
 */
public final class OperationSender implements NetOperation {
    private final OperationMap map;
    private final UserResponseListener listener;

    public OperationSender(OperationMap map, UserResponseListener listener) {
        this.map = map;
        this.listener = listener;
    }

    public final void send(int type, byte[] request) {
        map.send(this, type, request);
    }

    public final void deliver(byte[] body) throws ParseFailure {
        ProtoReader reader = ProtoReader.create(body);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            int type = tag >>> 3;
            // Only even numbers from 2 to 18 are replies; odd request numbers such as 7, and
            // anything outside the range, are skipped.
            if (type < 2 || type > 18 || (type & 1) != 0) {
                reader.skipField(tag);
                continue;
            }
            // These are reset for each reply, so values from one reply never carry over into the
            // next reply in the same body.
            StatusResponse status = null;
            String login = null;
            String password = null;
            Integer id = null;
            Boolean result = null;
            UserInfo user = null;
            int count = 0;
            ProtoReader reply = ProtoReader.create(reader.readBytes());
            for (int t = reply.readTag(); t != 0; t = reply.readTag()) {
                int field = t >>> 3;
                // List entries and the repeated fields of the relations and profile replies are
                // only counted, and their bytes are skipped; the listener later receives that many
                // newly created objects.
                if (type == 2 && field == 1) {
                    reply.skipField(t);
                    count++;
                } else if (field == 1) {
                    status = new StatusResponse();
                    status.parseFrom(reply.readBytes());
                } else if (field == 2 && (type == 4 || type == 6)) {
                    reply.skipField(t);
                    count++;
                } else if (field == 2 && type == 8) {
                    login = reply.readString();
                } else if (field == 3 && type == 8) {
                    password = reply.readString();
                } else if (field == 2 && type == 12) {
                    id = new Integer(reply.readInt32());
                } else if (field == 3 && type == 6) {
                    // The profile's user bytes are skipped, so a non-null user only records that
                    // field 3 was present.
                    reply.skipField(t);
                    user = new UserInfo();
                } else if (field == 4 && type == 6) {
                    // Wrapped in a Boolean so that an absent field stays null rather than reading
                    // as false.
                    result = reply.readBool() ? Boolean.TRUE : Boolean.FALSE;
                } else {
                    reply.skipField(t);
                }
            }
            // A missing status throws for every reply except the list; for example, a reply 10
            // without field 1 fails, and the rest of the body is not read.
            if (status == null && type != 2) {
                throw ParseFailure.create();
            }
            // The check above lets only 2, 4, …, 18 through, and each of these has a case.
            switch (type) {
                case 2: {
                    UserInfo[] users = new UserInfo[count];
                    for (int i = 0; i < count; i++) users[i] = new UserInfo();
                    listener.onList(users);
                    break;
                }
                case 4: {
                    RelationEntry[] relations = new RelationEntry[count];
                    for (int i = 0; i < count; i++) relations[i] = new RelationEntry();
                    listener.onRelations(status, relations);
                    break;
                }
                case 6: {
                    ProfileField[] fields = new ProfileField[count];
                    for (int i = 0; i < count; i++) fields[i] = new ProfileField();
                    listener.onProfile(status, fields, user, result);
                    break;
                }
                case 8:
                    listener.onRegister(status, login, password);
                    break;
                case 10:
                    listener.onName(status);
                    break;
                case 12:
                    listener.onId(status, id);
                    break;
                // These three replies share onStatus, so this call does not tell the listener
                // which one arrived.
                case 14:
                case 16:
                case 18:
                    listener.onStatus(status);
                    break;
            }
        }
    }
}
