/*
 * Feeds ImConnection bodies that join two messages and checks, in order, the ImListener calls they
 * produce through a recorder; a roster item without a jid must make the delivery fail.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

public class ImConnectionTest {
	private final Vector calls = new Vector();
	private final ImConnection connection = new ImConnection(null,
			(ImListener) ServerMessages.recorder(ImListener.class, calls));

	/**
	 * The recorder stores a name and then an argument array per call, so call i sits at 2i and
	 * 2i+1.
	 */
	private Object[] call(int i, String name) {
		assertEquals(name, calls.elementAt(2 * i));
		return (Object[]) calls.elementAt(2 * i + 1);
	}

	@Test
	public void roomHistoryAndPresenceReachTheListener() throws ParseFailure {
		ProtoWriter occupant = ProtoWriter.create();
		occupant.writeInt32Field(2, 3);
		occupant.writeStringField(3, "Ann");
		ProtoWriter presence = ProtoWriter.create();
		presence.writeStringField(1, "lobby@conference.durak/Ann");
		// Presence carries the room jid with the nick, field 5 and the occupant in field 7;
		// occupant field 2 becomes role 3, and presenceType, never sent, stays 0.
		presence.writeInt32Field(5, 1);
		presence.writeRawBytesField(7, occupant.toByteArray());
		ProtoWriter history = ProtoWriter.create();
		history.writeStringField(1, "lobby@conference.durak/Ann");
		history.writeStringField(4, "hi");
		history.writeInt32Field(5, 3);
		// Field 7 is written as an int64 and arrives wrapped as the MessageTime timestamp.
		history.writeInt64Field(7, 1234L);
		connection.deliver(concat(ServerMessages.message(4, presence), ServerMessages.message(8, history)));

		Object[] p = call(0, "onPresence");
		assertEquals(new Integer(1), p[4]);
		assertNull(p[5]);
		assertEquals(3, ((Occupant) p[6]).role);
		assertEquals(0, ((Occupant) p[6]).presenceType);
		assertEquals("Ann", ((Occupant) p[6]).nick);
		Object[] m = call(1, "onMessage");
		assertEquals("hi", m[3]);
		assertEquals(new Integer(3), m[4]);
		assertEquals(new Long(1234L), ((MessageTime) m[6]).timestamp);
	}

	@Test
	public void rosterAndHostedRoomsKeepTheirPairsAndAnItemNeedsAJid() throws ParseFailure {
		ProtoWriter item = ProtoWriter.create();
		item.writeStringField(1, "bob@durak");
		item.writeInt32Field(3, 4);
		ProtoWriter roster = ProtoWriter.create();
		roster.writeInt32Field(1, 1);
		roster.writeRawBytesField(2, item.toByteArray());
		ProtoWriter room = ProtoWriter.create();
		room.writeStringField(1, "lobby@conference.durak");
		room.writeStringField(2, "Lobby");
		ProtoWriter rooms = ProtoWriter.create();
		// Hosted rooms come in field 2 as {1: jid, 2: name} and reach the listener as two parallel
		// arrays, jids at argument 1 and names at argument 2.
		rooms.writeRawBytesField(2, room.toByteArray());
		connection.deliver(concat(ServerMessages.message(6, roster), ServerMessages.message(10, rooms)));

		RosterEntry[] entries = (RosterEntry[]) call(0, "onRosterResult")[1];
		assertEquals(1, entries.length);
		assertEquals("bob@durak", entries[0].jid);
		assertEquals(4, entries[0].subscription);
		Object[] hosted = call(1, "onHostedRoomsResult");
		assertEquals("lobby@conference.durak", ((String[]) hosted[1])[0]);
		assertEquals("Lobby", ((String[]) hosted[2])[0]);

		// The item has only field 2 and no jid in field 1, so deliver must throw ParseFailure.
		ProtoWriter nameless = ProtoWriter.create();
		nameless.writeStringField(2, "Bob");
		ProtoWriter bad = ProtoWriter.create();
		bad.writeInt32Field(1, 2);
		bad.writeRawBytesField(2, nameless.toByteArray());
		try {
			connection.deliver(ServerMessages.message(6, bad));
			fail();
		} catch (ParseFailure expected) {
		}
	}

	/**
	 * Joins two framed messages so one deliver call handles both in order.
	 */
	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
