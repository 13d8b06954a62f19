/*
 * Stand-in game server (not part of the MIDlet): service 6, the client's UpdateService.
 * Request 1 {1: game, 2: version, 3: locale}; reply 2 {1: type, 2: text, 3: url, 4: version}:
 * type 2 (critical) below the server's lowest allowed version, 1 (optional) below its current
 * version, else 0 (up to date).
 */
package server;

import java.io.IOException;

public final class UpdateCheckService implements Service {

	public void handle(Session session, int type, Wire.In request) throws IOException {
		if (type != 1) {
			session.log("unknown update request " + type);
			return;
		}
		GameServer server = session.server;
		String version = request.string(2);
		Wire.Out reply = new Wire.Out();
		int kind = 0;
		if (compare(version, server.lowestVersion) < 0)
			kind = 2;
		else if (compare(version, server.version) < 0)
			kind = 1;
		reply.varint(1, kind);
		if (kind != 0)
			reply.string(2, "Version " + server.version + " is out").string(3, server.updateUrl)
					.string(4, server.version);
		session.send(6, 2, reply.toBytes());
	}

	/** Dotted versions compared number by number; a missing part counts as 0. */
	static int compare(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(x, i) - number(y, i);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
