/*
 * Stand-in for the game server (not part of the MIDlet; the build keeps server/** out of its
 * jar). Serves the client's wire format (see Session) on a loopback port, one thread a
 * connection, with its state in memory. Each service is a handler keyed by its id in services.
 *
 *   java -cp target/classes server.GameServer [port] [version] [-lowest version] [-url url]
 *        [-account login:password:nick]...
 *
 * port defaults to 7760; version (default 1.0.0) is the current client version and -lowest
 * (default 0) the lowest one still allowed, for the update check.
 */
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public final class GameServer extends Thread {
	/** Integer service id to Service. */
	public final Hashtable services = new Hashtable();
	/** Login to Account. */
	public final Hashtable accounts = new Hashtable();
	public String version = "1.0.0";
	public String lowestVersion = "0";
	public String updateUrl = "http://localhost/durak.jad";
	/** The open Sessions. */
	public final Vector sessions = new Vector();
	private final ServerSocket listener;
	private int connections;

	public GameServer(int port) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		services.put(new Integer(1), new SystemService());
		services.put(new Integer(3), new LoginService());
		services.put(new Integer(6), new UpdateCheckService());
		services.put(new Integer(4), new RegistrationHandler());
		services.put(new Integer(5), new ImHandler(this));
		services.put(new Integer(7), new LookupHandler());
		services.put(new Integer(8), new UserOpsHandler());
		services.put(new Integer(9), new VipHandler());
		services.put(new Integer(2), new GameService(this));
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public void addAccount(String login, String password, String nick) {
		accounts.put(login, new Account(login, password, nick));
	}

	public void run() {
		try {
			while (true) {
				Socket socket = listener.accept();
				Session session = new Session(this, socket, ++connections);
				sessions.addElement(session);
				session.start();
			}
		} catch (IOException e) {
			System.out.println("server stopped: " + e.getMessage());
		}
	}

	/** Stops listening and closes every connection. */
	public void shutdown() throws IOException {
		listener.close();
		Object[] open = sessions.toArray();
		for (int i = 0; i < open.length; i++)
			((Session) open[i]).close();
	}

	public static void main(String[] args) throws IOException {
		int port = 7760;
		String version = null;
		String lowest = "0";
		String url = null;
		Vector accounts = new Vector();
		int positional = 0;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-lowest"))
				lowest = args[++i];
			else if (args[i].equals("-url"))
				url = args[++i];
			else if (args[i].equals("-account"))
				accounts.addElement(args[++i]);
			else if (positional++ == 0)
				port = Integer.parseInt(args[i]);
			else
				version = args[i];
		}
		GameServer server = new GameServer(port);
		if (version != null)
			server.version = version;
		server.lowestVersion = lowest;
		if (url != null)
			server.updateUrl = url;
		for (int i = 0; i < accounts.size(); i++) {
			String[] a = ((String) accounts.elementAt(i)).split(":", 3);
			server.addAccount(a[0], a.length > 1 ? a[1] : "", a.length > 2 ? a[2] : a[0]);
		}
		System.out.println("game server on port " + server.getPort() + ", version " + server.version
				+ " (lowest " + lowest + "), " + server.accounts.size() + " account(s)");
		server.start();
	}
}
