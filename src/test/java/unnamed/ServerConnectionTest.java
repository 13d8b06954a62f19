/*
 * Delivers server pushes to a ServerConnection as service bodies built by ServerMessages: a
 * balance push of type 7, VIP times of type 9 and a search reply of type 2. The assertions read
 * the static state of UserSession and of ServerConnection.pendingCallbacks, which outlives each
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ServerConnectionTest {
	private final ServerConnection connection = new ServerConnection();

	@Test
	public void balancePushesUpdateTheSessionAndKeepBlockedWhenAbsent() throws ParseFailure {
		AppShell.log = new ConsoleLog();
		// Collects the key of each property change in order; the listener is removed before the
		// asserts.
		final Vector keys = new Vector();
		PropertyListener listener = new PropertyListener() {
			public void onPropertyChanged(String key, Object value) {
				keys.addElement(key);
			}
		};
		UserSession.addListener(listener);
		// The first push sets 70 in field 2 and 20 in field 3; the second has no field 3, so the
		// total becomes 90 while the blocked amount stays 20. Three changes are expected in all,
		// beginning with totaljm and blockedjm.
		ProtoWriter jm = ProtoWriter.create();
		jm.writeInt32Field(1, 1);
		jm.writeInt32Field(2, 70);
		jm.writeInt32Field(3, 20);
		connection.deliver(ServerMessages.message(7, jm));
		ProtoWriter more = ProtoWriter.create();
		more.writeInt32Field(1, 1);
		more.writeInt32Field(2, 90);
		connection.deliver(ServerMessages.message(7, more));
		UserSession.removeListener(listener);

		assertEquals(90, UserSession.getTotalJm());
		assertEquals(20, UserSession.getBlockedJm());
		assertEquals("totaljm", keys.elementAt(0));
		assertEquals("blockedjm", keys.elementAt(1));
		assertEquals(3, keys.size());
	}

	@Test
	public void vipTimesPushedDecideTheVipSign() throws ParseFailure {
		ProtoWriter gold = ProtoWriter.create();
		gold.writeStringField(1, "GoldVip");
		// GoldVip ends a minute from now and Vip ended a minute ago, so only GoldVip counts.
		gold.writeInt64Field(2, System.currentTimeMillis() + 60000);
		ProtoWriter vip = ProtoWriter.create();
		vip.writeStringField(1, "Vip");
		vip.writeInt64Field(2, System.currentTimeMillis() - 60000);
		ProtoWriter times = ProtoWriter.create();
		times.writeRawBytesField(1, gold.toByteArray());
		times.writeRawBytesField(1, vip.toByteArray());
		connection.deliver(ServerMessages.message(9, times));

		assertTrue(UserSession.hasVipUntil("GoldVip"));
		assertFalse(UserSession.hasVipUntil("Vip"));
	}

	@Test
	public void aSearchReplyGoesOnlyToItsRequestOnce() throws ParseFailure {
		final Vector got = new Vector();
		// The recorder adds the method name and then the argument array, so two entries mean a
		// single call.
		ResultListener listener = (ResultListener) ServerMessages.recorder(ResultListener.class, got);
		// Field 1 of the reply carries the request id 5, which selects this callback; the repeated
		// field 2 arrives as a String[] first argument with ANNA at index 1.
		ServerConnection.pendingCallbacks.put(new Integer(5), listener);
		ProtoWriter reply = ProtoWriter.create();
		reply.writeInt32Field(1, 5);
		reply.writeStringField(2, "ANN");
		reply.writeStringField(2, "ANNA");
		connection.deliver(ServerMessages.message(2, reply));
		// After the first delivery the entry for 5 is gone, so the second delivery calls nothing.
		connection.deliver(ServerMessages.message(2, reply));

		assertEquals(2, got.size());
		assertEquals("dispatch", got.elementAt(0));
		assertEquals("ANNA", ((String[]) ((Object[]) got.elementAt(1))[0])[1]);
		assertNull(ServerConnection.pendingCallbacks.get(new Integer(5)));
	}
}
