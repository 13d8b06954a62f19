/*
 * Turns client requests for the IM service into encoded messages and turns server messages into
 * ImListener callbacks. Each send method builds a body with ProtoWriter and passes it with its
 * type to sendRequest, which forwards both to the OperationMap. Incoming bodies reach deliver,
 * which walks the outer fields and treats each field number as a message type. Each known server
 * type is read by readFields into an array indexed by field number, with kindOf choosing how to
 * decode each field, and dispatch then casts the array slots into listener arguments. Unknown
 * types and unknown fields are skipped.
 */
package unnamed;

import java.util.Vector;

/**
 * The IM service (id 5): XMPP stanzas carried as messages whose field number is the message type.
 * Client to server: 1 authorize {1: game name}, 3 presence {1: to, 2: type}, 5 roster
 * {1: action, 2*: RosterEntry}, 7 message {1: to, 2: subject, 3: body, 4: type}, 9 hosted rooms {},
 * 11 room info {1: room jid}, 13 bookmarks {1: action, 2*: Bookmark}, 16 client info
 * {1: 2, 2: jid, 4: text, 5: user agent, 6: version, 7: platform}, 17 room {1: action (4 join,
 * 5 leave), 2: room jid, 3: history {1: max stanzas}}.
 * Server to client: 2 authorization {1: service name, 2: error}, 4 presence {1: from, 2: to,
 * 3: status, 4: availability, 5: type, 6: error, 7: Occupant}, 6 roster {1: action, 2*: RosterEntry,
 * 3: error}, 8 message {1: from, 2: chat id, 3: subject, 4: body, 5: type, 6: error, 7: delay time},
 * 10 hosted rooms {1: error, 2*: {1: jid, 2: name}}, 12 room info {1: jid, 2: description,
 * 3: count}, 14 bookmarks {1: action, 2*: Bookmark}, 15 client info request {1: type, 2: jid,
 * 3: text}, 18 room error {1: room jid, 2: text, 3: error}, 19 invitation {1: from, 2: to,
 * 3: room jid, 4: reason, 5: password, 6: to game chat, 7: type, 8: error}, 20 deauthorized
 * {1: error}.
 * ImError {1: code, 2: text}; RosterEntry {1: jid, 2: name, 3: subscription, 4: ask, 5*: group};
 * Bookmark {1: jid, 2: name, 3: nick, 4: autojoin}; Occupant {1: affiliation, 2: role, 3: nick,
 * 4: removal type, 5: presence type}.
 */
public final class ImConnection implements NetOperation {
    private final OperationMap map;
    private final ImListener listener;

    public ImConnection(OperationMap map, ImListener listener) {
        this.map = map;
        this.listener = listener;
    }

    /** The body holds the request as field number type. */
    public final void sendRequest(int type, byte[] request) {
        map.send(this, type, request);
    }

    public final void sendPresence(String to, int type) {
        ProtoWriter writer = ProtoWriter.create();
        // A null recipient leaves out field 1, but the type is always written, even when it is 0.
        if (to != null) writer.writeStringField(1, to);
        writer.writeInt32Field(2, type);
        sendRequest(3, writer.toByteArray());
    }

    public final void rosterQuery(int action, RosterEntry[] entries) {
        ProtoWriter writer = ProtoWriter.create();
        writer.writeInt32Field(1, action);
        // A null entries array sends only the action.
        for (int i = 0; entries != null && i < entries.length; i++) {
            RosterEntry entry = entries[i];
            ProtoWriter item = ProtoWriter.create();
            // The jid is written without a null check, unlike name; readRosterEntry on the
            // receiving side rejects an entry that has no field 1.
            item.writeStringField(1, entry.jid);
            if (entry.name != null) item.writeStringField(2, entry.name);
            item.writeInt32Field(3, entry.subscription);
            item.writeInt32Field(4, entry.ask);
            // Each group goes out as its own occurrence of field 5, which is how a repeated string
            // field is encoded.
            for (int g = 0; entry.groups != null && g < entry.groups.length; g++)
                item.writeStringField(5, entry.groups[g]);
            // Each entry is nested as a separate length-delimited field 2, and the repeated
            // occurrences form the list.
            writer.writeBytesField(2, item.toByteArray());
        }
        sendRequest(5, writer.toByteArray());
    }

    public final void sendMessage(String to, String subject, String body, int type) {
        ProtoWriter writer = ProtoWriter.create();
        // Recipient and type are always written; subject and body are written only when non-null.
        writer.writeStringField(1, to);
        if (subject != null) writer.writeStringField(2, subject);
        if (body != null) writer.writeStringField(3, body);
        writer.writeInt32Field(4, type);
        sendRequest(7, writer.toByteArray());
    }

    public final void bookmarksQuery(int action, Bookmark[] bookmarks) {
        ProtoWriter writer = ProtoWriter.create();
        writer.writeInt32Field(1, action);
        for (int i = 0; bookmarks != null && i < bookmarks.length; i++) {
            Bookmark bookmark = bookmarks[i];
            ProtoWriter item = ProtoWriter.create();
            item.writeStringField(1, bookmark.jid);
            if (bookmark.name != null) item.writeStringField(2, bookmark.name);
            if (bookmark.nick != null) item.writeStringField(3, bookmark.nick);
            // Because autojoin is a Boolean, null leaves out field 4 instead of sending false.
            if (bookmark.autojoin != null) item.writeBoolField(4, bookmark.autojoin.booleanValue());
            writer.writeBytesField(2, item.toByteArray());
        }
        sendRequest(13, writer.toByteArray());
    }

    public final void roomQuery(int action, String roomJid, JoinHistory history) {
        ProtoWriter writer = ProtoWriter.create();
        writer.writeInt32Field(1, action);
        writer.writeStringField(2, roomJid);
        // A null history leaves out field 3; a history whose maxStanzas is null still sends an
        // empty nested message as field 3.
        if (history != null) {
            ProtoWriter item = ProtoWriter.create();
            if (history.maxStanzas != null) item.writeInt32Field(1, history.maxStanzas.intValue());
            writer.writeBytesField(3, item.toByteArray());
        }
        sendRequest(17, writer.toByteArray());
    }

    public final void deliver(byte[] body) throws ParseFailure {
        ProtoReader reader = ProtoReader.create(body);
        // readTag returns 0 at the end of input, which ends the loop, and the shift drops the
        // three wire-type bits to leave the field number, here the message type.
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            int type = tag >>> 3;
            // Only the server-to-client types listed in the class comment are decoded; every other
            // type, including the request types, is skipped.
            if (type == 2 || type == 4 || type == 6 || type == 8 || type == 10 || type == 12 || type == 14
                    || type == 15 || type == 18 || type == 19 || type == 20) {
                Object[] f = readFields(reader.readBytes(), type);
                // Messages are dispatched as soon as each one is read, so a body holding several
                // messages gives one callback per message in body order. A ParseFailure stops the
                // loop and leaves the later messages undelivered.
                dispatch(type, f);
            } else {
                reader.skipField(tag);
            }
        }
    }

    /**
     * Slots for fields the message lacked stay null; intOf turns a missing int into 0, while
     * strings, errors, the room count, the Boolean and the occupant reach the listener as null.
     */
    private void dispatch(int type, Object[] f) {
        switch (type) {
            case 2:
                listener.onAuthorizationResult((String) f[1], (ImError) f[2]);
                break;
            case 4:
                listener.onPresence((String) f[1], (String) f[2], (String) f[3], intOf(f[4]), intOf(f[5]), (ImError) f[6], (Occupant) f[7]);
                break;
            case 6: {
                // readFields has already put a Vector in f[2] for types 6, 10 and 14, so the cast
                // never sees null and an empty list becomes an empty array.
                Vector v = (Vector) f[2];
                RosterEntry[] entries = new RosterEntry[v.size()];
                v.copyInto(entries);
                listener.onRosterResult(intOf(f[1]), entries, (ImError) f[3]);
                break;
            }
            case 8:
                listener.onMessage((String) f[1], (String) f[2], (String) f[3], (String) f[4], intOf(f[5]), (ImError) f[6],
                        f[7] != null ? new MessageTime((Long) f[7]) : null);
                break;
            case 10: {
                Vector v = (Vector) f[2];
                String[] jids = new String[v.size()];
                String[] names = new String[v.size()];
                for (int i = 0; i < jids.length; i++) {
                    // Each hosted room was read as a two-element array of jid and name, and either
                    // element stays null when its field was absent.
                    String[] room = (String[]) v.elementAt(i);
                    jids[i] = room[0];
                    names[i] = room[1];
                }
                listener.onHostedRoomsResult((ImError) f[1], jids, names);
                break;
            }
            case 12:
                // The count is passed as an Integer rather than through intOf, so an absent count
                // stays null instead of 0.
                listener.onRoomInfo((String) f[1], (String) f[2], (Integer) f[3]);
                break;
            case 14: {
                Vector v = (Vector) f[2];
                Bookmark[] bookmarks = new Bookmark[v.size()];
                v.copyInto(bookmarks);
                listener.onServicesResult(intOf(f[1]), bookmarks);
                break;
            }
            case 15:
                // Type 15 is a request from the server, and the listener is expected to answer it.
                listener.sendClientInfo(intOf(f[1]), (String) f[2], (String) f[3]);
                break;
            case 18:
                listener.onChatError((String) f[1], (String) f[2], (ImError) f[3]);
                break;
            case 19:
                listener.onInvitation((String) f[1], (String) f[2], (String) f[3], (String) f[4], (String) f[5], (Boolean) f[6],
                        intOf(f[7]), (ImError) f[8]);
                break;
            case 20:
                listener.onDeauthorized((ImError) f[1]);
                break;
        }
    }

    /**
     * Maps an absent int field to 0, so callers cannot tell a missing value from an explicit 0.
     */
    private static int intOf(Object value) {
        return value != null ? ((Integer) value).intValue() : 0;
    }

    /**
     * Reads the fields of one server message into an array indexed by field number; repeated
     * fields collect into a Vector.
     */
    private static Object[] readFields(byte[] message, int type) throws ParseFailure {
        // Nine slots cover field numbers up to 8, the highest any server type uses (the invitation
        // error); for example, type 19 field 8 lands in f[8].
        Object[] f = new Object[9];
        // Only the types with repeated fields get the Vector that kinds 7, 8 and 9 append to; for
        // other types f[2] is filled by the normal cases or left null.
        f[2] = (type == 6 || type == 10 || type == 14) ? new Vector() : null;
        ProtoReader reader = ProtoReader.create(message);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            int field = tag >>> 3;
            // When a non-repeated field occurs twice, the later value overwrites the earlier one
            // in its slot.
            int kind = kindOf(type, field);
            if (kind == 0) {
                reader.skipField(tag);
            } else if (kind == 1) {
                f[field] = reader.readString();
            } else if (kind == 2) {
                f[field] = new Integer(reader.readInt32());
            } else if (kind == 3) {
                f[field] = reader.readBool() ? Boolean.TRUE : Boolean.FALSE;
            } else if (kind == 4) {
                f[field] = new Long(reader.readLong());
            } else if (kind == 5) {
                f[field] = readError(reader.readBytes());
            } else if (kind == 6) {
                f[field] = readOccupant(reader.readBytes());
            } else if (kind == 7) {
                ((Vector) f[2]).addElement(readRosterEntry(reader.readBytes()));
            } else if (kind == 8) {
                ((Vector) f[2]).addElement(readBookmark(reader.readBytes()));
            } else {
                // This is kind 9, used only by type 10 field 2; each nested room message is read
                // into its own pair.
                ProtoReader room = ProtoReader.create(reader.readBytes());
                String[] pair = new String[2];
                for (int t = room.readTag(); t != 0; t = room.readTag()) {
                    // Field 1 goes to pair[0] and field 2 to pair[1]; any other field inside the
                    // room message is skipped.
                    if (t >>> 3 == 1 || t >>> 3 == 2) pair[(t >>> 3) - 1] = room.readString();
                    else room.skipField(t);
                }
                ((Vector) f[2]).addElement(pair);
            }
        }
        return f;
    }

    /**
     * Field kinds per message type: 0 unknown, 1 string, 2 int, 3 bool, 4 long, 5 ImError,
     * 6 Occupant, 7 RosterEntry, 8 Bookmark, 9 hosted room.
     */
    private static int kindOf(int type, int field) {
        // Field ranges rely on the field-number order in the class comment. For example, type 4
        // field 5 fails field <= 3 but passes field <= 5 and so reads as an int, while type 15
        // field 1 is an int and fields 2 and 3 are strings.
        switch (type) {
            case 2: return field == 1 ? 1 : field == 2 ? 5 : 0;
            case 4: return field <= 3 ? 1 : field <= 5 ? 2 : field == 6 ? 5 : field == 7 ? 6 : 0;
            case 6: return field == 1 ? 2 : field == 2 ? 7 : field == 3 ? 5 : 0;
            case 8: return field <= 4 ? 1 : field == 5 ? 2 : field == 6 ? 5 : field == 7 ? 4 : 0;
            case 10: return field == 1 ? 5 : field == 2 ? 9 : 0;
            case 12: return field <= 2 ? 1 : field == 3 ? 2 : 0;
            case 14: return field == 1 ? 2 : field == 2 ? 8 : 0;
            case 15: return field == 1 ? 2 : field <= 3 ? 1 : 0;
            case 18: return field <= 2 ? 1 : field == 3 ? 5 : 0;
            case 19: return field <= 5 ? 1 : field == 6 ? 3 : field == 7 ? 2 : field == 8 ? 5 : 0;
            case 20: return field == 1 ? 5 : 0;
        }
        // deliver passes only the listed types, so this default only matters if the two lists
        // drift apart.
        return 0;
    }

    private static ImError readError(byte[] message) throws ParseFailure {
        // An error message missing its fields still yields an ImError, with code 0 and null text.
        ImError error = new ImError(0, null);
        ProtoReader reader = ProtoReader.create(message);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            if (tag >>> 3 == 1) error.code = reader.readInt32();
            else if (tag >>> 3 == 2) error.text = reader.readString();
            else reader.skipField(tag);
        }
        return error;
    }

    private static Occupant readOccupant(byte[] message) throws ParseFailure {
        Occupant occupant = new Occupant(0);
        // role and presenceType are set to 0 before reading, so an absent field reads as 0.
        occupant.role = 0;
        occupant.presenceType = 0;
        ProtoReader reader = ProtoReader.create(message);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            switch (tag >>> 3) {
                case 1: occupant.affiliation = reader.readInt32(); break;
                case 2: occupant.role = reader.readInt32(); break;
                case 3: occupant.nick = reader.readString(); break;
                case 4: occupant.removalType = reader.readInt32(); break;
                case 5: occupant.presenceType = reader.readInt32(); break;
                default: reader.skipField(tag); break;
            }
        }
        return occupant;
    }

    private static RosterEntry readRosterEntry(byte[] message) throws ParseFailure {
        RosterEntry entry = new RosterEntry(null, null, 0, 0);
        Vector groups = new Vector();
        ProtoReader reader = ProtoReader.create(message);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            switch (tag >>> 3) {
                case 1: entry.jid = reader.readString(); break;
                case 2: entry.name = reader.readString(); break;
                case 3: entry.subscription = reader.readInt32(); break;
                case 4: entry.ask = reader.readInt32(); break;
                case 5: groups.addElement(reader.readString()); break;
                default: reader.skipField(tag); break;
            }
        }
        // A roster entry without a jid fails the whole body through deliver, not just that entry.
        if (entry.jid == null) throw ParseFailure.create();
        // groups is always set, and is an empty array when no field 5 was present.
        entry.groups = new String[groups.size()];
        groups.copyInto(entry.groups);
        return entry;
    }

    private static Bookmark readBookmark(byte[] message) throws ParseFailure {
        Bookmark bookmark = new Bookmark(null, null, null);
        ProtoReader reader = ProtoReader.create(message);
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            switch (tag >>> 3) {
                case 1: bookmark.jid = reader.readString(); break;
                case 2: bookmark.name = reader.readString(); break;
                case 3: bookmark.nick = reader.readString(); break;
                case 4: bookmark.autojoin = reader.readBool() ? Boolean.TRUE : Boolean.FALSE; break;
                default: reader.skipField(tag); break;
            }
        }
        // As with roster entries, a bookmark without a jid makes the whole body fail to parse.
        if (bookmark.jid == null) throw ParseFailure.create();
        return bookmark;
    }
}
