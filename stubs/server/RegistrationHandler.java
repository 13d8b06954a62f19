/*
 * Stand-in game server (not part of the MIDlet): service 4, the client's RegistrationService.
 * Registration by phone number: the login is the number, the password comes by SMS. There is no
 * SMS gateway here: the SMS (and the captcha text) are printed to the server's output.
 *
 * 1 captcha {} -> 2 {1: PNG image, 2: caption}. One captcha per connection; it stays valid until
 *   a request with it succeeds or names a wrong answer.
 * 3 countries {} -> 4 {1*: country}; 5 proposed country {} -> 6 {1: country}; country {1: name,
 *   2: dial prefix, 3: code, 4: longest number}.
 * 7 send the SMS password {1: login, 2: captcha answer, 3: country code} -> 8 status: 1 sent,
 *   2 the login is not a phone number, 3 the login is registered, 5 wrong captcha.
 * 9 start again {1: login} -> 10 status: 4 the pending registration is dropped, 2 none pending.
 * 11 check a nick {1: nick} -> 12 status 10 with the verdict as message.
 * 13 register {1: login, 2: nick, 3: SMS password, 4: inviter} -> 14 status: 1 registered, 2 no
 *   SMS password was sent to the login, 6 wrong password, 8 the nick is not valid or taken.
 * 15 new password {1: login, 2: captcha answer} -> 16 status: 1 a new password is sent by SMS,
 *   3 no such login, 5 wrong captcha.
 * A status is {1: code, 2: message}.
 */
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.imageio.ImageIO;

public final class RegistrationHandler implements Service {
	/** name, dial prefix, code, longest number */
	private static final String[][] COUNTRIES = { { "Russia", "+7", "RU", "11" }, { "Ukraine", "+380", "UA", "12" },
			{ "Belarus", "+375", "BY", "12" }, { "Kazakhstan", "+7", "KZ", "11" }, { "Germany", "+49", "DE", "13" } };
	private final Random random = new Random();
	/** Session to the answer of its captcha. */
	public final Hashtable captchas = new Hashtable();
	/** Login to {SMS password, country code} of a registration that waits for its password. */
	public final Hashtable pending = new Hashtable();

	public synchronized void handle(Session session, int type, Wire.In request) throws IOException {
		GameServer server = session.server;
		switch (type) {
		case 1: {
			String answer = String.valueOf(1000 + random.nextInt(9000));
			captchas.put(session, answer);
			session.log("captcha " + answer);
			session.send(4, 2, new Wire.Out().bytes(1, image(answer)).string(2, "Type the digits").toBytes());
			break;
		}
		case 3: {
			Wire.Out reply = new Wire.Out();
			for (int i = 0; i < COUNTRIES.length; i++)
				reply.bytes(1, country(COUNTRIES[i]));
			session.send(4, 4, reply.toBytes());
			break;
		}
		case 5:
			session.send(4, 6, new Wire.Out().bytes(1, country(COUNTRIES[0])).toBytes());
			break;
		case 7: {
			String login = request.string(1);
			if (!isPhone(login))
				status(session, 8, 2, "Type your phone number with the country code");
			else if (server.accounts.containsKey(login))
				status(session, 8, 3, "This number is registered already");
			else if (!captchaOk(session, request.string(2)))
				status(session, 8, 5, "Wrong captcha, try again");
			else {
				String password = String.valueOf(100000 + random.nextInt(900000));
				pending.put(login, new String[] { password, request.string(3) });
				System.out.println("SMS to +" + login + ": your password is " + password);
				status(session, 8, 1, "The password is sent to +" + login + " by SMS");
			}
			break;
		}
		case 9: {
			String login = request.string(1);
			if (login != null && pending.remove(login) != null)
				status(session, 10, 4, "Registration of +" + login + " is dropped");
			else
				status(session, 10, 2, "No registration is waiting for +" + login);
			break;
		}
		case 11: {
			String nick = request.string(1);
			if (!UserOpsHandler.validNick(nick))
				status(session, 12, 10, "A nick is 3 to 10 letters or digits");
			else if (UserData.byNick(server, nick) != null)
				status(session, 12, 10, "The nick " + nick + " is taken");
			else
				status(session, 12, 10, "The nick " + nick + " is free");
			break;
		}
		case 13: {
			String login = request.string(1);
			String nick = request.string(2);
			String[] waiting = login == null ? null : (String[]) pending.get(login);
			if (waiting == null)
				status(session, 14, 2, "No password was sent to +" + login);
			else if (!waiting[0].equals(request.string(3)))
				status(session, 14, 6, "Wrong password");
			else if (!UserOpsHandler.validNick(nick) || UserData.byNick(server, nick) != null)
				status(session, 14, 8, "Choose another nick");
			else {
				pending.remove(login);
				server.addAccount(login, waiting[0], nick);
				UserData.of((Account) server.accounts.get(login)).country = waiting[1];
				session.log("registered +" + login + " as " + nick);
				status(session, 14, 1, "Welcome, " + nick + "!");
			}
			break;
		}
		case 15: {
			String login = request.string(1);
			Account account = login == null ? null : (Account) server.accounts.get(login);
			if (account == null)
				status(session, 16, 3, "No such login");
			else if (!captchaOk(session, request.string(2)))
				status(session, 16, 5, "Wrong captcha, try again");
			else {
				account.password = String.valueOf(100000 + random.nextInt(900000));
				System.out.println("SMS to +" + login + ": your new password is " + account.password);
				status(session, 16, 1, "A new password is sent to +" + login + " by SMS");
			}
			break;
		}
		default:
			session.log("unknown registration request " + type);
		}
	}

	/** A right answer or a wrong one uses the captcha up. */
	private boolean captchaOk(Session session, String answer) {
		Object expected = captchas.remove(session);
		return expected != null && expected.equals(answer);
	}

	private static boolean isPhone(String login) {
		if (login == null || login.length() < 7 || login.length() > 15)
			return false;
		for (int i = 0; i < login.length(); i++)
			if (login.charAt(i) < '0' || login.charAt(i) > '9')
				return false;
		return true;
	}

	private static byte[] country(String[] c) {
		return new Wire.Out().string(1, c[0]).string(2, c[1]).string(3, c[2]).varint(4, Integer.parseInt(c[3])).toBytes();
	}

	private static void status(Session session, int type, int code, String message) throws IOException {
		session.send(4, type, Wire.status(code, message));
	}

	/** The digits drawn on a 120x60 picture. */
	private byte[] image(String text) throws IOException {
		BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 60);
		g.setColor(Color.LIGHT_GRAY);
		for (int i = 0; i < 8; i++)
			g.drawLine(random.nextInt(120), random.nextInt(60), random.nextInt(120), random.nextInt(60));
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
		for (int i = 0; i < text.length(); i++)
			g.drawString(text.substring(i, i + 1), 14 + i * 24, 38 + random.nextInt(10) - 5);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
