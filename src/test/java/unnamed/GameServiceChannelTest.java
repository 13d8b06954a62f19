/*
 * Feeds hand-built messages to GameServiceChannel and checks the calls its ResponseCallback
 * receives; the recorder appends each call's method name and then its argument array to calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

public class GameServiceChannelTest {
	private final Vector calls = new Vector();
	private final GameServiceChannel channel = new GameServiceChannel(null,
			(ResponseCallback) ServerMessages.recorder(ResponseCallback.class, calls));

	@Test
	public void enteringATableGivesItsPlacesAndParameters() throws ParseFailure {
		ProtoWriter player = ProtoWriter.create();
		player.writeStringField(1, "Ann");
		ProtoWriter place = ProtoWriter.create();
		place.writeInt32Field(1, 2);
		place.writeRawBytesField(2, player.toByteArray());
		ItemSource stake = new ItemSource();
		stake.intVal = new Integer(50);
		ApplicationHeader header = new ApplicationHeader(new ServerEntry("gametype", new ItemSource("chips"), 3),
				new ServerEntry[0], new ServerEntry[] { new ServerEntry("stake", stake, 2) }, new ServerEntry[0]);
		ProtoWriter table = ProtoWriter.create();
		table.writeInt32Field(1, 7);
		table.writeRawBytesField(4, place.toByteArray());
		table.writeRawBytesField(5, header.encode());
		// The table reply: status 1, then field 2 holding table id 7, one place (field 4) whose
		// field 1 becomes resultCode 2 and whose player is Ann, and the header (field 5) carrying
		// stake and currency.
		ProtoWriter m = ServerMessages.status(1);
		m.writeRawBytesField(2, table.toByteArray());
		channel.deliver(ServerMessages.message(20, m));

		assertEquals("onRefWithInfo", calls.elementAt(0));
		Object[] args = (Object[]) calls.elementAt(1);
		ServiceRef ref = (ServiceRef) args[1];
		assertEquals(new Integer(7), ref.tableId);
		assertEquals("Ann", ref.places[0].header.name);
		assertEquals(new Integer(2), ref.places[0].resultCode);
		assertEquals(new Integer(50), Formatter.getStake(ref.header));
		// The gametype value "chips" comes back from currencyOf as "Chips".
		assertEquals("Chips", Table.currencyOf(ref.header));
		assertNull(args[2]);
	}

	@Test
	public void anEventKeepsItsTypeTableAndPlaceAndAReplyNeedsItsStatus() throws ParseFailure {
		ProtoWriter event = ProtoWriter.create();
		event.writeInt32Field(1, 42);
		event.writeInt32Field(2, 7);
		event.writeInt32Field(4, 3);
		// Fields 1, 2 and 4 of the event arrive as arguments 0, 1 and 3.
		channel.deliver(ServerMessages.message(3, event));
		Object[] args = (Object[]) calls.elementAt(1);
		assertEquals(new Integer(42), args[0]);
		assertEquals(new Integer(7), args[1]);
		assertEquals(new Integer(3), args[3]);

		try {
			// Message 24 without a status is refused, as is an empty event, and neither reaches
			// the callback: only the first event's two entries stay in calls.
			channel.deliver(ServerMessages.message(24, ProtoWriter.create()));
			fail();
		} catch (ParseFailure e) {
		}
		try {
			channel.deliver(ServerMessages.message(3, ProtoWriter.create()));
			fail();
		} catch (ParseFailure e) {
		}
		assertEquals(2, calls.size());
	}
}
