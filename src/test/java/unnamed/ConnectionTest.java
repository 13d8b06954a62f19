/*
 * Connection tests run the client's network code against an in-process game server, started once
 * for the class and shared through a static field. Before each test, any open connection is closed
 * and the main window restored. The settings are then pointed at the server's real port, and the
 * event queue is cleared. Tests drive the code through NetworkManager, screens and menu actions,
 * then read back named events ("services", "loggedIn", "pause", "stop") and windows by id from
 * TestHost. Two tests stop the server and start a new one on the same port, so the stored port
 * setting stays valid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/** The connection jobs, from the program's own classes and screens, against the stand-in server. */
public class ConnectionTest {
	/**
	 * Replaced by a fresh server when a test shuts it down, so every later test must read it again
	 * rather than keep a copy.
	 */
	static GameServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; getPort gives the one actually bound, which
		// setup copies into the settings.
		server = TestHost.startServer(0);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Disconnecting first keeps the shutdown from looking like a lost connection, which would
		// start the retry cycle shown in the retry test.
		NetworkManager.disconnect(true);
		server.shutdown();
	}

	@Before
	public void mainMenuAndNoConnection() throws Exception {
		// A test may finish still connected, and the next test expects to start without a
		// connection.
		if (NetworkManager.isConnectionOpen()) {
			NetworkManager.disconnect(true);
		}
		WindowManager.resetToMainWindow();
		SettingsStore2.setServer("127.0.0.1");
		SettingsStore2.setPort("" + server.getPort());
		NetworkManager.setPongListener(TestHost.events);
		// Events left by the previous test are dropped, so next() sees only this test's events.
		TestHost.clear();
	}

	/** Main menu "_game": wait alert, services, update check, login, then window 110. */
	@Test
	public void connectLogsInAndOpensTheWindow() throws Exception {
		NetworkManager.connectToServer(new ActionTrigger(110));
		assertEquals("services 1 2 3 4 5 6 7 8 9", TestHost.next("services"));
		assertEquals("loggedIn Nick", TestHost.next("loggedIn"));
		assertNotNull(TestHost.window(110));
	}

	@Test
	public void connectShowsTheWaitAlertThenAnErrorDialog() throws Exception {
		// The peer accepts the socket but never replies, which holds the client at the wait alert
		// (window 1, "_connect") long enough to check it.
		ServerSocket peer = TestHost.peer();
		NetworkManager.connectToServer(new ActionTrigger(110));
		Socket held = peer.accept();
		assertEquals("_connect", WindowManager.getWindow(1).title);
		held.close(); // the probe gets no reply
		assertTrue(TestHost.texts(TestHost.window(2)).indexOf("_errorconex|") >= 0);
		peer.close();

		// The error dialog is still on top, so the main window is restored before the second
		// attempt.
		WindowManager.resetToMainWindow();
		// With the peer closed, the connect itself fails and gives a different error text.
		NetworkManager.connectToServer(new ActionTrigger(110)); // nothing listens now
		assertTrue(TestHost.texts(TestHost.window(2)).indexOf("_checkconerrioex|") >= 0);
	}

	/** Login "_registerbtnlabel" offline: OK checks the connection, then registration logs in. */
	@Test
	public void checkConnection() throws Exception {
		ConnectionCheckScreen screen = new ConnectionCheckScreen();
		screen.onChildEvent(7, null, null);
		// Each tick advances the check by one step; the "services" event between the two ticks
		// shows the connection was made.
		screen.tick(0);
		TestHost.next("services");
		screen.tick(0);
		ListWindow dialog = TestHost.window(2);
		assertTrue(TestHost.texts(dialog).indexOf("_checkconok|") >= 0);
		TestHost.next("loggedIn");
		dialog.hasFlag(0); // closing the dialog registers, which logs in again
		assertEquals("loggedIn Nick", TestHost.next("loggedIn"));
	}

	@Test
	public void pingScreenListsTenPingsAndTheSummary() throws Exception {
		NetworkManager.connectToServer(new ActionTrigger(110));
		TestHost.next("loggedIn");
		((GameMenuBase) WindowManager.getWindowFactory()).handleMenuAction(53);
		ListWindow screen = TestHost.window(335);
		// Polls at most 300 × 50 ms, about 15 s, until the summary line "_pinglost" appears.
		for (int i = 0; i < 300 && TestHost.texts(screen).indexOf("_pinglost") < 0; i++) {
			Thread.sleep(50);
		}
		String texts = TestHost.texts(screen);
		assertTrue(texts, texts.indexOf("_ping #10: ") >= 0 && texts.indexOf("_pinglost: 0|") >= 0);
		assertTrue(texts, texts.indexOf("_pingmin: ") >= 0 && texts.indexOf("_pingmax: ") >= 0 && texts.indexOf("_pingaver: ") >= 0);
		// The window grows with its lines: the ten round trips show in it.
		int line = ((ItemList) screen.content.child).getItem(0).getHeight();
		// Ten ping lines need at least ten item heights, so a window that did not grow fails here.
		assertTrue(screen.getHeight() + " for lines of " + line, line > 0 && screen.getHeight() >= 10 * line);
	}

	/** Settings "_srvr": the default button, then an edit is saved and reconnects. */
	@Test
	public void serverSettingsSaveAndReconnect() throws Exception {
		// A stored value different from both the default and the test host shows that the field
		// starts from settings.
		SettingsStore2.setServer("localhost");
		NetworkManager.connectToServer(new ActionTrigger(110));
		TestHost.next("loggedIn");
		ServerSettingsScreen screen = new ServerSettingsScreen();
		DateField2 host = TestHost.field(screen, 0);
		DateField2 port = TestHost.field(screen, 1);
		assertEquals("localhost", host.textField.getValue());
		// The default button replaces both fields with the built-in host and port.
		screen.onChildEvent(1, null, null);
		assertEquals("gameserver.example", host.textField.getValue());
		assertEquals("7760", port.textField.getValue());
		host.setValue("127.0.0.1");
		port.setValue("" + server.getPort());
		screen.onChildEvent(7, null, null);
		assertEquals("127.0.0.1", SettingsStore2.getServer());
		// Saving drops the current connection first, which shows as a pause before the new login.
		assertEquals("pause", TestHost.next("pause"));
		assertEquals("loggedIn Nick", TestHost.next("loggedIn"));
		// The server closes the account's older connection on this login; that socket was closed
		// at the reconnect already, so its close cannot drop the new connection.
		Thread.sleep(300);
		// After 300 ms no further event may be queued, so no second drop followed.
		assertEquals(null, TestHost.pending());
		assertTrue(NetworkManager.isConnectionOpen());
	}

	@Test
	public void updateCheckOffersAnOptionalUpdateAndDisconnectsOnACriticalOne() throws Exception {
		// A newer version with lowestVersion "0" makes the update optional: a notice, but no
		// login.
		server.version = "1.1.0";
		try {
			NetworkManager.connectToServer(new ActionTrigger(110));
			assertTrue(TestHost.texts(TestHost.window(100099)).indexOf("Version 1.1.0 is out") >= 0);
			assertEquals("1.1.0", SettingsStore2.getUpdateVersion());
			assertFalse(UserSession.isAuthenticated());
			NetworkManager.disconnect(true);
			NetworkManager.clearConnectHandler();
			WindowManager.resetToMainWindow();

			// Raising the lowest version to the newest makes the update critical, and the client
			// stops.
			server.lowestVersion = "1.1.0";
			NetworkManager.connectToServer(new ActionTrigger(110));
			assertEquals("stop", TestHost.next("stop"));
			assertTrue(TestHost.texts(TestHost.window(100099)).indexOf("Version 1.1.0 is out") >= 0);
		} finally {
			// Server version and stored update version are restored so later tests connect
			// normally.
			NetworkManager.clearConnectHandler();
			server.version = "1.0.0";
			server.lowestVersion = "0";
			SettingsStore2.setUpdateVersion("");
		}
	}

	/** Code 8 with stored credentials reopens the login window. */
	@Test
	public void wrongPasswordFailsTheLoginAndReopensTheLoginWindow() throws Exception {
		SettingsStore2.setPassword("wrong");
		try {
			NetworkManager.connectToServer(new ActionTrigger(110));
			assertEquals("loginFailed 8", TestHost.next("login"));
			assertFalse(UserSession.isAuthenticated());
			assertNotNull(TestHost.window(11));
		} finally {
			SettingsStore2.setPassword("secret");
			NetworkManager.clearConnectHandler();
		}
	}

	/** A lost connection retries after 2 s, then 4 s, until the next login. */
	@Test
	public void lostConnectionRetriesWithGrowingDelay() throws Exception {
		NetworkManager.connectToServer(new ActionTrigger(110));
		TestHost.next("loggedIn");
		int port = server.getPort();
		// Stopping the server while logged in is the lost connection.
		server.shutdown();
		try {
			assertEquals("pause", TestHost.next("pause"));
			// Delays are seen in order, 2000 then 4000 ms: the delay doubles with each failed
			// retry.
			waitForDelay(2000);
			waitForDelay(4000);
		} finally {
			// Restarted on the same port, because the settings and the pending retries still use
			// it.
			server = TestHost.startServer(port);
		}
		assertEquals("loggedIn Nick", TestHost.next("loggedIn"));
		assertFalse(NetworkManager.isReconnecting());
	}

	/** Disconnecting while a retry waits: the retry does not come. */
	@Test
	public void disconnectDuringARetryWaitStopsTheRetries() throws Exception {
		NetworkManager.connectToServer(new ActionTrigger(110));
		TestHost.next("loggedIn");
		int port = server.getPort();
		server.shutdown();
		try {
			waitForDelay(2000);
			NetworkManager.disconnect(true);
		} finally {
			server = TestHost.startServer(port);
		}
		// 3 s is longer than the 2 s wait, so a retry still scheduled would have reconnected by
		// now.
		Thread.sleep(3000);
		assertFalse(NetworkManager.isConnectionOpen());
		NetworkManager.connectToServer(new ActionTrigger(110));
		TestHost.next("loggedIn");
	}

	private static void waitForDelay(long delay) throws InterruptedException {
		// Polls at most 100 × 50 ms, about 5 s, for the delay field to take the expected value.
		for (int i = 0; i < 100 && NetworkManager.reconnectDelay != delay; i++) {
			Thread.sleep(50);
		}
		assertEquals(delay, NetworkManager.reconnectDelay);
	}
}
