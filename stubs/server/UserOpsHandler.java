/*
 * Stand-in game server (not part of the MIDlet): service 8, the client's UserOperations /
 * OperationSender. Each reply is the request type + 1 and starts with a status {1: code,
 * 2: message}.
 *
 * 9 change nick {1: nick, 2: site} -> 10 {1: status}: code 1 changed (the rosters naming the user
 *   follow); 2 a nick is 3 to 10 letters or digits; 3 the nick is taken.
 * 15 buy currency {1: "jm" or "chips", 2: amount} -> 16 {1: status}: always code 12 (shown as
 *   information): payments are not available, nothing is bought.
 * Other requests are logged and not answered.
 */
package server;

import java.io.IOException;

public final class UserOpsHandler implements Service {

	public void handle(Session session, int type, Wire.In request) throws IOException {
		Account me = session.account;
		if (me == null) {
			session.log("user operation " + type + " without login");
			return;
		}
		GameServer server = session.server;
		switch (type) {
		case 9: {
			String nick = request.string(1);
			int code;
			String message;
			synchronized (server.accounts) {
				if (!validNick(nick)) {
					code = 2;
					message = "A nick is 3 to 10 letters or digits";
				} else if (UserData.byNick(server, nick) != null && !me.nick.equalsIgnoreCase(nick)) {
					code = 3;
					message = "The nick " + nick + " is taken";
				} else {
					session.log("nick " + me.nick + " -> " + nick);
					UserData.renameJid(ImHandler.bare(me), nick + "@" + ImHandler.DOMAIN);
					me.nick = nick;
					code = 1;
					message = "Your nick is " + nick;
				}
			}
			reply(session, 10, code, message);
			break;
		}
		case 15:
			reply(session, 16, 12, "Payments are not available: nothing was bought");
			break;
		default:
			session.log("unknown user operation " + type);
		}
	}

	static boolean validNick(String nick) {
		if (nick == null || nick.length() < 3 || nick.length() > 10)
			return false;
		for (int i = 0; i < nick.length(); i++)
			if (!Character.isLetterOrDigit(nick.charAt(i)))
				return false;
		return true;
	}

	private static void reply(Session session, int type, int code, String message) throws IOException {
		session.send(8, type, GameService.error(code, message).toBytes());
	}
}
