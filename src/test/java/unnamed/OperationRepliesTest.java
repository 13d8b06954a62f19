/*
 * Checks that WorldOperations takes a pending hw handler only while active and only one at a time,
 * and that a status reply carrying packages and levels reaches that handler once. The reply is
 * built field by field with ProtoWriter and delivered twice through WorldOperationSender, and
 * every callback is appended to got in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class OperationRepliesTest {
	private final Vector got = new Vector();

	/**
	 * Records each callback as a string; onJoin records the second package's name and the third
	 * level.
	 */
	final class Vip implements hw {
		public void onActivated() {
			got.addElement("activated");
		}

		public void onRejected(Class c) {
			got.addElement("rejected");
		}

		public void onJoin(StatusResponse r, WorldMember[] packages, Integer a, Integer b, int[] levels) {
			got.addElement(packages[1].name + " " + levels[2]);
		}
	}

	@Test
	public void vipPackagesGoToTheOnePendingHandlerOnce() throws ParseFailure {
		AppShell.log = new ConsoleLog();
		WorldOperations ops = WorldOperations.getInstance();
		ops.active = false;
		// The three additions give false, true and false.
		assertFalse(ops.addOperation(hw.class, new Vip()));
		ops.active = true;
		assertTrue(ops.addOperation(hw.class, new Vip()));
		assertFalse(ops.addOperation(hw.class, new Vip()));
		ProtoWriter reply = ServerMessages.status(1);
		ProtoWriter vip = ProtoWriter.create();
		vip.writeStringField(1, "Vip");
		ProtoWriter gold = ProtoWriter.create();
		gold.writeStringField(1, "GoldVip");
		// Field 2 is repeated for the two packages and field 5 for the levels 7, 30 and 90, so
		// onJoin sees GoldVip at index 1 and 90 at index 2.
		reply.writeRawBytesField(2, vip.toByteArray());
		reply.writeRawBytesField(2, gold.toByteArray());
		reply.writeInt32Field(5, 7);
		reply.writeInt32Field(5, 30);
		reply.writeInt32Field(5, 90);
		WorldOperationSender sender = new WorldOperationSender(null, ops);
		sender.deliver(ServerMessages.message(4, reply));
		// The second delivery of the same reply adds nothing, so got ends with exactly three
		// entries.
		sender.deliver(ServerMessages.message(4, reply));

		assertEquals("rejected", got.elementAt(0));
		assertEquals("activated", got.elementAt(1));
		assertEquals("GoldVip 90", got.elementAt(2));
		assertEquals(3, got.size());
	}
}
