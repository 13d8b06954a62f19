/*
 * Stand-in game server (not part of the MIDlet): service 7, the client's ServerConnection.
 * Player search and profiles, answered with the request id the client chose, and the pushes of
 * the account's balances and VIP times (sent when the client authorizes in the chat, right after
 * logging in, and whenever they change).
 *
 * Requests: 1 search {1: request id, 2: nick}: every player whose nick contains the text,
 * ignoring case; 3 profile {1: request id, 2: nick}.
 * Replies: 2 {1: request id, 2*: nick}; 4 {1: request id, 2: profile {1: nick, 2*: {1: label,
 * 2: value}}}, a profile without fields when there is no such player.
 * Pushes: 7 balance {1: type (1 JM, 2 chips), 2: total (free), 3: blocked (at tables)}; 9 VIP
 * times {1*: {1: kind, 2: expiry time in ms}}.
 */
package server;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

public final class LookupHandler implements Service {

	public void handle(Session session, int type, Wire.In request) throws IOException {
		GameServer server = session.server;
		int id = (int) request.number(1, 0);
		String text = request.string(2);
		if (session.account == null || text == null) {
			session.log("lookup request " + type + " without login or nick");
			return;
		}
		if (type == 1) {
			Wire.Out reply = new Wire.Out().varint(1, id);
			Object[] accounts = server.accounts.values().toArray();
			for (int i = 0; i < accounts.length; i++) {
				String nick = ((Account) accounts[i]).nick;
				if (nick.toUpperCase().indexOf(text.toUpperCase()) >= 0)
					reply.string(2, nick);
			}
			session.send(7, 2, reply.toBytes());
		} else if (type == 3) {
			Account account = UserData.byNick(server, text);
			Wire.Out profile = new Wire.Out().string(1, account != null ? account.nick : text);
			if (account != null) {
				UserData data = UserData.of(account);
				profile.bytes(2, field("Online", UserData.sessionsOf(server, account).length > 0 ? "yes" : "no"));
				if (data.country != null)
					profile.bytes(2, field("Country", data.country));
				profile.bytes(2, field("Registered", new Date(data.registered).toString()));
				for (Enumeration e = data.vip.keys(); e.hasMoreElements();) {
					String kind = (String) e.nextElement();
					long expiry = ((Long) data.vip.get(kind)).longValue();
					if (expiry > System.currentTimeMillis())
						profile.bytes(2, field(kind, "until " + new Date(expiry)));
				}
				profile.bytes(2, field("Friends", String.valueOf(data.roster.size())));
			}
			session.send(7, 4, new Wire.Out().varint(1, id).bytes(2, profile.toBytes()).toBytes());
		} else {
			session.log("unknown lookup request " + type);
		}
	}

	private static byte[] field(String label, String value) {
		return new Wire.Out().string(1, label).string(2, value).toBytes();
	}

	/** Sends the balances and VIP times of the session's account. */
	public static void pushAccount(Session session) {
		UserData data = UserData.of(session.account);
		UserData.post(session, 7, 7, new Wire.Out().varint(1, 1).varint(2, data.jm).varint(3, data.blockedJm).toBytes());
		UserData.post(session, 7, 7, new Wire.Out().varint(1, 2).varint(2, data.chips).varint(3, data.blockedChips).toBytes());
		Wire.Out vip = new Wire.Out();
		for (Enumeration e = data.vip.keys(); e.hasMoreElements();) {
			String kind = (String) e.nextElement();
			vip.bytes(1, new Wire.Out().string(1, kind).varint(2, ((Long) data.vip.get(kind)).longValue()).toBytes());
		}
		UserData.post(session, 7, 9, vip.toBytes());
	}
}
