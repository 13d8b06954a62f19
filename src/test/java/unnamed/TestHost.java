package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.microemu.app.Headless;

import server.GameServer;

/**
 * The host for tests: install() starts the program on MicroEmulator's Headless runner in this JVM
 * (240x320 screen, in-memory record stores, its classes from the system class loader so tests
 * share them, the properties of test.jad), as the phone starts it, and records the events of the
 * network classes.
 */
final class TestHost implements ConnectionListener, StateListener, ServiceListener, PacketListener, PongListener, AuthListener {
	/**
	 * One listener serves every test, so old events stay queued until clear() is called.
	 */
	static final TestHost events = new TestHost();
	private final LinkedBlockingQueue queue = new LinkedBlockingQueue();
	private static boolean installed;

	static synchronized void install() {
		// The emulator starts once per JVM; later calls return at once.
		if (installed)
			return;
		installed = true;
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
				"com.valvoro.client.j2me.ShellMIDlet", "--propertiesjad", TestHost.class.getResource("/test.jad").getFile() });
		try {
			// Up to 400 × 50 ms = 20 s for window 0, skipping the splash on each round once the
			// canvas exists.
			for (int i = 0; i < 400 && WindowManager.getWindow(0) == null; i++) {
				if (AppShell.canvas != null)
					AppShell.skipSplash();
				Thread.sleep(50);
			}
			// Keys are dropped while windows slide.
			while (FrameManager.hasPendingDisposal())
				Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (WindowManager.getWindow(0) == null)
			throw new IllegalStateException("the program did not start");
		// These credentials match the account that startServer adds.
		SettingsStore2.setLogin("user");
		SettingsStore2.setPassword("secret");
		NetworkManager.addConnectionListener(events);
		NetworkManager.addServiceListener(events);
		NetworkManager.setPongListener(events);
		AuthManager.addListener(events);
	}

	/** Presses and releases a key on the phone's canvas (a raw code such as '5', or a game action). */
	static void key(int keyCode) throws InterruptedException {
		GameCanvas canvas = (GameCanvas) AppShell.canvas;
		canvas.keyPressed(keyCode);
		// The pauses keep the press and the release apart and let the program handle each one.
		Thread.sleep(60);
		canvas.keyReleased(keyCode);
		Thread.sleep(60);
	}

	/** Taps the middle of a component on the phone's screen. */
	static void tap(Component c) throws InterruptedException {
		GameCanvas canvas = (GameCanvas) AppShell.canvas;
		// For example, x 10 and width 100 give a tap at x 60.
		int x = c.getAbsoluteX() + c.getWidth() / 2, y = c.getAbsoluteY() + c.getHeight() / 2;
		canvas.pointerPressed(x, y);
		Thread.sleep(60);
		canvas.pointerReleased(x, y);
		Thread.sleep(60);
	}

	/** The component with this id in a component tree, or null. */
	static Component find(Component c, int id) {
		// The component's own id is checked before its children, depth-first.
		if (c.getId() == id)
			return c;
		for (int i = 0; c instanceof ItemList && i < ((ItemList) c).getItemCount(); i++) {
			Component found = find(((ItemList) c).getItem(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The stand-in server on a free loopback port (or the given one), the settings pointed at it. */
	static GameServer startServer(int port) throws IOException {
		install();
		GameServer server = new GameServer(port);
		server.addAccount("user", "secret", "Nick");
		server.start();
		SettingsStore2.setServer("127.0.0.1");
		// The port is the one the server reports, so asking for port 0 still points the settings
		// at a real port.
		SettingsStore2.setPort("" + server.getPort());
		return server;
	}

	/** A bare peer for crafted bytes: the settings point at it. */
	static ServerSocket peer() throws IOException {
		install();
		// Port 0 lets the system choose a free port. Only loopback is bound, and accept fails
		// after 5 s.
		ServerSocket peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		peer.setSoTimeout(5000);
		SettingsStore2.setServer("127.0.0.1");
		SettingsStore2.setPort("" + peer.getLocalPort());
		return peer;
	}

	/** Accepts a connection and answers its probe byte. */
	static Socket accept(ServerSocket peer) throws IOException {
		Socket socket = peer.accept();
		socket.setSoTimeout(5000);
		// The client's one probe byte is read and answered with 0 before any crafted bytes.
		socket.getInputStream().read();
		socket.getOutputStream().write(0);
		return socket;
	}

	static void clear() {
		events.queue.clear();
	}

	/** Window id once it is open (up to 15 s), or null. */
	static ListWindow window(int id) throws InterruptedException {
		// 300 × 50 ms = 15 s.
		for (int i = 0; i < 300 && WindowManager.getWindow(id) == null; i++)
			Thread.sleep(50);
		return WindowManager.getWindow(id);
	}

	/** The raw texts of the labels in a component tree, each followed by '|'. */
	static String texts(Component c) {
		StringBuffer b = new StringBuffer();
		// A label that is also a list gives its own text before its children's.
		if (c instanceof LabelItem)
			b.append(((LabelItem) c).label).append('|');
		if (c instanceof ItemList)
			for (int i = 0; i < ((ItemList) c).getItemCount(); i++)
				b.append(texts(((ItemList) c).getItem(i)));
		return b.toString();
	}

	/** The input fields in a component tree. */
	private static void fields(Component c, Vector out) {
		if (c instanceof DateField2)
			out.addElement(c);
		if (c instanceof ItemList)
			for (int i = 0; i < ((ItemList) c).getItemCount(); i++)
				fields(((ItemList) c).getItem(i), out);
	}

	/** The i-th input field in a component tree. */
	static DateField2 field(Component c, int i) {
		Vector fields = new Vector();
		fields(c, fields);
		// Throws if the tree has fewer than i + 1 fields.
		return (DateField2) fields.elementAt(i);
	}

	interface Done {
		boolean done();
	}

	/** Waits until done (10 s at most): the program's frame loop runs the events. */
	static void until(Done done) throws InterruptedException {
		// 200 × 50 ms = 10 s. done is checked once more afterwards, so a late success still
		// passes.
		for (int i = 0; i < 200 && !done.done(); i++)
			Thread.sleep(50);
		assertTrue(done.done());
	}

	/** The next event recorded, skipping others up to the one that starts with prefix. */
	static String next(String prefix) throws InterruptedException {
		return next(events.queue, prefix);
	}

	/** The next event of a queue (10 s at most), skipping others up to the one that starts with prefix. */
	static String next(LinkedBlockingQueue queue, String prefix) throws InterruptedException {
		while (true) {
			String event = (String) queue.poll(10, TimeUnit.SECONDS);
			// Events skipped on the way are lost. null means 10 s passed with no event.
			if (event == null || event.startsWith(prefix))
				return event;
		}
	}

	/** The event recorded already, or null. */
	static String pending() {
		// Does not wait.
		return (String) events.queue.poll();
	}

	private void add(String event) {
		queue.add(event);
	}

	public void onSuccess() {
		add("success");
	}

	public void onError(int code) {
		add("error " + code);
	}

	public void onClose() {
		add("close");
	}

	public void onStart() {
		add("start");
	}

	public void onStop() {
		add("stop");
	}

	public void onPause() {
		add("pause");
	}

	public void onServiceAvailable(int id) {
		add("available " + id);
	}

	public void onServiceUnavailable(int id) {
		add("unavailable " + id);
	}

	public void onAvailableServices(int[] ids) {
		StringBuffer b = new StringBuffer("services");
		for (int i = 0; i < ids.length; i++)
			b.append(' ').append(ids[i]);
		add(b.toString());
	}

	public void onPong(int n) {
		add("pong " + n);
	}

	public void onKick(String reason) {
		add("kick " + reason);
	}

	public void onLoggedIn() {
		// The nick is read when the callback runs.
		add("loggedIn " + UserSession.getNick());
	}

	public void onLoginFailed(int code) {
		add("loginFailed " + code);
	}
}
