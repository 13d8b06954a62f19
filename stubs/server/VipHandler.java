/*
 * Stand-in game server (not part of the MIDlet): service 9, the client's WorldOperations /
 * WorldOperationSender (VIP status). Each reply is the request type + 1 and starts with a status
 * {1: code, 2: message}.
 *
 * 1 VIP times {} -> 2 {1: status 1, 2*: {1: kind, 2: expiry time in ms}} for the kinds the
 *   account holds.
 * 3 VIP packages {} -> 4 {1: status 1, 2*: {1: kind}, 3: 0, 4: 0, 5*: days}: the kinds KINDS
 *   for the periods DAYS.
 * 5 buy {1: kind, 2: days} -> 6 {1: status}: always code 2, payments are not available, the
 *   status is not bought.
 */
package server;

import java.io.IOException;
import java.util.Enumeration;

public final class VipHandler implements Service {
	static final String[] KINDS = { "Vip", "GoldVip" };
	static final int[] DAYS = { 7, 30, 90 };

	public void handle(Session session, int type, Wire.In request) throws IOException {
		if (session.account == null) {
			session.log("VIP request " + type + " without login");
			return;
		}
		switch (type) {
		case 1: {
			UserData data = UserData.of(session.account);
			Wire.Out reply = GameService.ok();
			for (Enumeration e = data.vip.keys(); e.hasMoreElements();) {
				String kind = (String) e.nextElement();
				reply.bytes(2, new Wire.Out().string(1, kind).varint(2, ((Long) data.vip.get(kind)).longValue()).toBytes());
			}
			session.send(9, 2, reply.toBytes());
			break;
		}
		case 3: {
			Wire.Out reply = GameService.ok();
			for (int i = 0; i < KINDS.length; i++)
				reply.bytes(2, new Wire.Out().string(1, KINDS[i]).toBytes());
			reply.varint(3, 0).varint(4, 0);
			for (int i = 0; i < DAYS.length; i++)
				reply.varint(5, DAYS[i]);
			session.send(9, 4, reply.toBytes());
			break;
		}
		case 5:
			session.log("VIP " + request.string(1) + " for " + request.number(2, 0) + " days asked, not paid");
			session.send(9, 6, GameService.error(2, "Payments are not available: VIP was not bought").toBytes());
			break;
		default:
			session.log("unknown VIP request " + type);
		}
	}
}
