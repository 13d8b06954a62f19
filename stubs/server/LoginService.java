/*
 * Stand-in game server (not part of the MIDlet): service 3, the client's AuthManager.
 * Request 1 {1: login, 2: password}; reply 2 {1: code, 2: message, 3: nick}, code 1 logged in,
 * 8 wrong login or password. Accounts live in GameServer.accounts; an account is logged in on
 * one connection at a time, so a new login closes the account's older connection.
 */
package server;

import java.io.IOException;

public final class LoginService implements Service {

	public void handle(Session session, int type, Wire.In request) throws IOException {
		if (type != 1) {
			session.log("unknown login request " + type);
			return;
		}
		String login = request.string(1);
		Account account = login == null ? null : (Account) session.server.accounts.get(login);
		Wire.Out reply = new Wire.Out();
		if (account != null && account.password.equals(request.string(2))) {
			Session[] others = UserData.sessionsOf(session.server, account);
			for (int i = 0; i < others.length; i++) {
				Session other = others[i];
				if (other != session) {
					other.log("logged in again on #" + session.number + ", closing");
					other.close();
				}
			}
			session.account = account;
			reply.varint(1, 1).string(3, account.nick);
		} else {
			reply.varint(1, 8).string(2, "Wrong login or password");
		}
		session.send(3, 2, reply.toBytes());
	}
}
