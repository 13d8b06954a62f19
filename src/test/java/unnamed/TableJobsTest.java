package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.Wire;

/** The other lobby and table jobs, from the program's screens and keys; bob is a second, scripted client of the stand-in server. */
public class TableJobsTest {
	static Bob bob;

	@BeforeClass
	public static void start() throws Exception {
		LobbyTest.start();
		LobbyTest.server.addAccount("222", "pb", "bob");
		bob = new Bob();
	}

	/** Each job from the main menu; the tables of the jobs before are left. */
	@Before
	public void mainMenu() throws Exception {
		new MenuJobsTest().mainMenu();
	}

	@AfterClass
	public static void stop() throws Exception {
		LobbyTest.stop();
	}

	/** bob on his own connection: the server's wire format, the game service's requests and what it sends him. */
	static final class Bob extends Thread {
		final Socket socket;
		final LinkedBlockingQueue in = new LinkedBlockingQueue();

		Bob() throws Exception {
			socket = new Socket("127.0.0.1", LobbyTest.server.getPort());
			setDaemon(true);
			start();
			send(3, 1, new Wire.Out().string(1, "222").string(2, "pb"));
			send(2, 1, new Wire.Out().varint(1, 5));
			next("r2");
		}

		void send(int service, int type, Wire.Out m) throws IOException {
			byte[] frame = new Wire.Out().varint(1, service).bytes(2, new Wire.Out().bytes(type, m.toBytes()).toBytes()).toBytes();
			OutputStream out = socket.getOutputStream();
			out.write(new Wire.Out().raw(frame.length).toBytes());
			out.write(frame);
			out.flush();
		}

		/** A game request. */
		void game(int type, Wire.Out m) throws IOException {
			send(2, type, m);
		}

		public void run() {
			try {
				DataInputStream data = new DataInputStream(socket.getInputStream());
				while (true) {
					int n = 0;
					for (int shift = 0, b = 0x80; b >= 0x80; shift += 7)
						n |= ((b = data.read()) & 0x7f) << shift;
					byte[] frame = new byte[n];
					data.readFully(frame);
					Wire.In envelope = new Wire.In(frame);
					if (envelope.number(1, 0) != 2)
						continue;
					Wire.In body = new Wire.In((byte[]) envelope.get(2));
					for (int i = 0; i < body.size(); i++) {
						Wire.In m = new Wire.In(body.bytesAt(i));
						in.add(new Object[] { body.field(i) == 3 ? "e" + m.number(1, 0) : "r" + body.field(i), m });
					}
				}
			} catch (IOException e) {
			}
		}

		/** The next reply ("r" + type) or game event ("e" + type) of this kind, skipping others. */
		Wire.In next(String kind) throws InterruptedException {
			while (true) {
				Object[] m = (Object[]) in.poll(10, TimeUnit.SECONDS);
				assertNotNull(kind, m);
				if (m[0].equals(kind))
					return (Wire.In) m[1];
			}
		}
	}

	/** bob's new table with these parameters (ServerEntry): its id. */
	static int bobsTable(Wire.Out... entries) throws Exception {
		Wire.Out header = new Wire.Out();
		for (int i = 0; i < entries.length; i++)
			header.bytes(2, entries[i].toBytes());
		bob.game(13, new Wire.Out().varint(1, 5).bytes(2, header.toBytes()));
		return (int) new Wire.In((byte[]) bob.next("r14").get(2)).number(1, 0);
	}

	/** A ServerEntry of a text or a number. */
	static Wire.Out entry(String name, Object value) {
		boolean text = value instanceof String;
		Wire.Out v = text ? new Wire.Out().string(3, (String) value) : new Wire.Out().varint(1, ((Integer) value).intValue());
		return new Wire.Out().string(1, name).bytes(2, v.toBytes()).varint(3, text ? 3 : 2);
	}

	/** Focuses a component as the arrow keys do, then presses the key. */
	static void press(Component c, int key) throws InterruptedException {
		MenuJobsTest.settle();
		synchronized (FrameManager.getRenderLock()) {
			FrameManager.requestFocus(c);
		}
		TestHost.key(key);
	}

	static ComboBox stakes(Component form) {
		return LobbyTest.choice(form, "_any|10|50|100|500|");
	}

	/**
	 * '2' on the list opens the filter form (from the server, then from the cache), its stake set
	 * with the arrow keys and applied (left soft key): the list is asked for again, as filtered,
	 * and the form shows the stored filter when opened again.
	 */
	@Test
	public void filterTables() throws Exception {
		bobsTable();
		final TableListScreen list = LobbyTest.list();
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.texts(list).indexOf("|bob|") > 0; } });
		for (int i = 1; i >= 0; i--) {
			MenuJobsTest.settle();
			TestHost.key('2');
			ListWindow filter = TestHost.window(102);
			assertEquals(i == 1 ? "_any" : "50", selected(stakes(filter)));
			// right, right: "50"; left, left: "_any" again
			press(stakes(filter), i == 1 ? LobbyTest.RIGHT : 2);
			press(stakes(filter), i == 1 ? LobbyTest.RIGHT : 2);
			TestHost.key(-6);
			final boolean shown = i == 0;
			TestHost.until(new TestHost.Done() { public boolean done() { return WindowManager.getWindow(102) == null && TestHost.texts(list).indexOf("|bob|") > 0 == shown && TestHost.texts(list).indexOf("_loading") < 0; } });
		}
	}

	/** Picks the choice whose options read so until its value reads as given, with the arrow keys. */
	static void choose(int window, String options, String value) throws InterruptedException {
		for (ComboBox c; !selected(c = LobbyTest.choice(TestHost.window(window), options)).equals(value);)
			press(c, LobbyTest.RIGHT);
	}

	static String selected(ComboBox c) {
		return TestHost.texts(c.items).split("\\|")[c.selectedIndex];
	}

	/**
	 * "_fstgm" from the games menu: the quick game form, a stake chosen, OK searches ("_pbsearching")
	 * and the server seats the search at bob's table of that stake.
	 */
	@Test
	public void quickGame() throws Exception {
		final int id = bobsTable(entry("stake", new Integer(100)));
		MenuJobsTest.pick(1);
		MenuJobsTest.pick(27);
		assertEquals("_fstgm", TestHost.window(101).title);
		choose(101, "10|50|100|500|", "100");
		TestHost.key(-6);
		TestHost.until(new TestHost.Done() { public boolean done() { return atTable(id) && WindowManager.getWindow(101) == null; } });
	}

	/** Whether the current table is this one and shown on top. */
	static boolean atTable(int id) {
		Table t = TableManager.getCurrentTable();
		return t != null && t.tableInfo.tableId.intValue() == id && WindowManager.isTopWindowById(t.view.getId());
	}

	/** The first component of this type in a component tree, or null. */
	static Component first(Component c, Class type) {
		Component found = type.isInstance(c) ? c : null;
		for (int i = 0; found == null && c instanceof ItemList && i < ((ItemList) c).getItemCount(); i++)
			found = first(((ItemList) c).getItem(i), type);
		return found;
	}

	/** bob's table in the list, tapped: entering it asks for its password (window 107), and with it the user watches the table. */
	@Test
	public void watchAProtectedTable() throws Exception {
		final int id = bobsTable(entry("access", "protected"), entry("password", "pw"));
		final TableListScreen list = LobbyTest.list();
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.find(first(list, ScrollableTable.class), id) != null; } });
		MenuJobsTest.settle();
		// one tap on the row enters its table
		TestHost.tap(TestHost.find(first(list, ScrollableTable.class), id));
		ListWindow password = TestHost.window(107);
		MenuJobsTest.settle();
		TestHost.field(password, 0).setValue("pw");
		TestHost.key(-6);
		TestHost.until(new TestHost.Done() { public boolean done() { Table t = TableManager.getTableByTableId(id); return t != null && t.placeNumber == -1 && t.view != null && WindowManager.isTopWindowById(t.view.getId()); } });
		assertEquals("Nick", new Wire.In((byte[]) bob.next("e5").get(9)).string(1));
	}

	/** The key shown before the item of the window's menu, pressed. */
	static void item(int window, String label) throws InterruptedException {
		String texts = "|" + TestHost.texts(TestHost.window(window));
		MenuJobsTest.settle();
		TestHost.key(texts.charAt(texts.indexOf(".|" + label + "|") - 1));
	}

	/** The table's menu (left soft key), then its item. */
	static void tableMenu(String label) throws InterruptedException {
		MenuJobsTest.settle();
		TestHost.key(-6);
		item(4094, label);
	}

	/** Waits for the message showing the text over the table, then for it to close by itself. */
	static void shown(final String text) throws InterruptedException {
		TestHost.until(new TestHost.Done() { public boolean done() { return WindowManager.getWindow(2) != null && TestHost.texts(WindowManager.getWindow(2)).indexOf(text) >= 0; } });
		TestHost.until(new TestHost.Done() { public boolean done() { return WindowManager.getWindow(2) == null; } });
	}

	/**
	 * The table's owner invites (table menu, "_invtplrs", bob, "_invite"): bob accepts and comes to
	 * the table; "_plrsingame" lists him, and "_kick" sends him away.
	 */
	@Test
	public void inviteAndKick() throws Exception {
		final DurakTable t = LobbyTest.create(false);
		tableMenu("_invtplrs");
		assertEquals("_plrsinthegame|bob|", TestHost.texts(TestHost.window(7)));
		MenuJobsTest.pick(0);
		item(-55, "_invite");
		Wire.In invitation = bob.next("e21");
		assertEquals(t.tableInfo.tableId.intValue(), invitation.number(2, 0));
		shown("!!_invsend1!! bob !!_invsend2!!|");
		shown("_invtogame _invcommmsg bob|");
		bob.game(53, new Wire.Out().varint(1, invitation.number(10, 0)).varint(2, 0));
		bob.next("r20");
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.texts(t.view).indexOf("bob !!_invaccepted!!|") > 0; } });
		tableMenu("_plrsingame");
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.texts(WindowManager.getWindow(7)).indexOf("bob|") > 0; } });
		assertEquals("_spectators|bob|Nick|", TestHost.texts(TestHost.window(7)));
		MenuJobsTest.pick(0);
		item(-55, "_kick");
		bob.next("e2");
		MenuJobsTest.settle();
		TestHost.key(-7);
		shown("bob _kicked|");
	}

	/** bob invites the user to his table: the right soft key ("_no") declines, the left ("_yes") takes the user there. */
	@Test
	public void answerInvitations() throws Exception {
		final int id = bobsTable();
		for (int key = -7; key <= -6; key++) {
			bob.game(39, new Wire.Out().string(1, "Nick").varint(2, id));
			bob.next("r40");
			assertTrue(TestHost.texts(TestHost.window(2)).startsWith("_invinfidialogcaption|"));
			Thread.sleep(1200);
			TestHost.key(key);
			assertEquals("Nick", bob.next(key == -7 ? "e23" : "e22").string(3));
		}
		TestHost.until(new TestHost.Done() { public boolean done() { return atTable(id); } });
	}

	/**
	 * A hand is left while it runs (the place is kept); "_mygames" (games menu, "_choosegt") lists
	 * the game from the server, and picking it takes the user back into the hand, played to its end.
	 */
	@Test
	public void myGames() throws Exception {
		final DurakTable t = LobbyTest.create(false);
		LobbyTest.sitAndStart(t);
		MenuJobsTest.settle();
		TestHost.key(-7);
		TestHost.window(4095);
		MenuJobsTest.pick(50);
		TestHost.until(new TestHost.Done() { public boolean done() { return TableManager.getTables().isEmpty(); } });
		mainMenu();
		MenuJobsTest.pick(1);
		MenuJobsTest.pick(55);
		MenuJobsTest.pick(36);
		final ListWindow games = TestHost.window(106);
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.find(first(games, ScrollableTable.class), 0) != null; } });
		MenuJobsTest.settle();
		TestHost.tap(TestHost.find(first(games, ScrollableTable.class), 0));
		TestHost.until(new TestHost.Done() { public boolean done() { Table back = TableManager.getTableByTableId(t.tableInfo.tableId.intValue()); return back != null && WindowManager.isTopWindowById(back.view.getId()) && ((DurakTable) back).getGameEngine() != null; } });
		LobbyTest.play((DurakTable) TableManager.getCurrentTable());
	}

	/**
	 * "_gameprops" in the table menu shows the table's facts and parameters; its owner's "_change"
	 * opens the form of the parameters, whose OK changes the table: a third place, stake 50.
	 */
	@Test
	public void tableInfo() throws Exception {
		final DurakTable t = LobbyTest.create(false);
		tableMenu("_gameprops");
		final ListWindow info = TestHost.window(800);
		assertTrue(TestHost.texts(info).indexOf("|_owner|Nick|_gametype|_jmgms|") > 0);
		MenuJobsTest.pick(1);
		assertEquals("_updtprof", TestHost.window(101).title);
		choose(101, "10|50|100|500|", "50");
		choose(101, "2|3|4|5|6|", "3");
		TestHost.key(-6);
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.texts(info).indexOf("|_players|3|_minplayers|2|_bet|50|") > 0 && t.places.size() == 3; } });
	}

	/** The game service's logout (its message 4) closes every open table and its window. */
	@Test
	public void serviceLogoutClosesEveryTable() throws Exception {
		DurakTable t = LobbyTest.create(false);
		synchronized (FrameManager.getRenderLock()) {
			TableManager.closeAllTables(null);
		}
		assertEquals(0, TableManager.getTables().size());
		assertNull(WindowManager.findDescriptor(t.view));
	}

	/** A chips table made with the form: the user has no chips, so fire (sit down) is refused and the client offers the cash desk. */
	@Test
	public void buyInWithoutMoney() throws Exception {
		final int n = TableManager.getTables().size();
		LobbyTest.list().onChildEvent(1, null, LobbyTest.button(2));
		choose(101, "_jmgms|_chipsgm|_rating|_ordinary|", "_chipsgm");
		TestHost.key(-6);
		TestHost.until(new TestHost.Done() { public boolean done() { return TableManager.getTables().size() == n + 1 && TableManager.getCurrentTable().userStatus == 1 && !FrameManager.hasPendingDisposal(); } });
		TestHost.key(LobbyTest.FIRE);
		TestHost.until(new TestHost.Done() { public boolean done() { return WindowManager.getWindow(2) != null; } });
		assertEquals("_err|Not enough money for the buy-in|_cshdsk|", TestHost.texts(WindowManager.getWindow(2)));
		// the form made chips the list's game type; the other jobs use the first one's tables
		TableManager.selectedGameType = "jagmoney";
	}

	/**
	 * Seated (fire, then the buy-in's OK), "_sitout" from the table menu: the table offers
	 * "_togame"; a bot sits down, and "_togame" ('1') takes the user back to the game, which can
	 * start then.
	 */
	@Test
	public void sitOutAndBack() throws Exception {
		final DurakTable t = LobbyTest.create(false);
		TestHost.key(LobbyTest.FIRE);
		TestHost.window(109);
		MenuJobsTest.settle();
		TestHost.key(-6);
		TestHost.until(new TestHost.Done() { public boolean done() { return t.placeNumber == 1 && WindowManager.isTopWindowById(t.view.getId()); } });
		tableMenu("_sitout");
		MenuJobsTest.settle();
		TestHost.key(-7);
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.texts(t.view).endsWith("|_togame|_standup|") && t.findPlace(1).isSittingOut(); } });
		LobbyTest.room(t).addBot("Bot");
		TestHost.until(new TestHost.Done() { public boolean done() { return t.findPlace(2).playerName.equals("Bot"); } });
		TestHost.key('1');
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.texts(t.view).endsWith("|_standup|_start|") && !t.findPlace(1).isSittingOut(); } });
	}
}
