/*
 * Stand-in game server (not part of the MIDlet): service 1, the client's MessageSender.
 * Requests 1 disconnect {}, 2 ping {1: n}, 7 list services {}; replies 3 pong {1: n} and
 * 8 services {1: id, repeated}.
 */
package server;

import java.io.IOException;

public final class SystemService implements Service {

	public void handle(Session session, int type, Wire.In request) throws IOException {
		switch (type) {
		case 1:
			session.close();
			break;
		case 2:
			session.send(1, 3, new Wire.Out().varint(1, request.number(1, 0)).toBytes());
			break;
		case 7: {
			Wire.Out list = new Wire.Out(); // ascending ids
			for (int id = 1; id < 100; id++)
				if (session.server.services.containsKey(new Integer(id)))
					list.varint(1, id);
			session.send(1, 8, list.toBytes());
			break;
		}
		default:
			session.log("unknown system request " + type);
		}
	}
}
