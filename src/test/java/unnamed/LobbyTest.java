package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.Account;
import server.GameRoom;
import server.GameServer;
import server.GameService;
import server.UserData;

/** The lobby and table jobs, from the program's own classes, screens and keys, against the stand-in server. */
public class LobbyTest {
	/**
	 * Key codes passed to TestHost.key for the table's right and fire actions.
	 */
	static final int RIGHT = 5, FIRE = 8;
	static GameServer server;

	@BeforeClass
	public static void start() throws Exception {
		// One server and one login serve every test of the class, so each test must leave the
		// client connected.
		server = TestHost.startServer(0);
		// the buy-ins of the tables' jobs, as JM (an account starts with none; chips stay at 0)
		UserData.of((Account) server.accounts.get("user")).credit(1000, 0);
		// The login happens once here, not before each test, and the later tests reuse this
		// session.
		NetworkManager.connectToServer(new ActionTrigger(110));
		assertEquals("loggedIn Nick", TestHost.next("loggedIn"));
	}

	/** The tables list (window 8), shown; made again once it was closed. */
	static TableListScreen list() {
		// Window 8 is gone once it has been closed, so it is created again when getWindow returns
		// null.
		TableListScreen list = (TableListScreen) WindowManager.getWindow(8);
		if (list == null)
			list = (TableListScreen) WindowManager.createWindow(8);
		WindowManager.showWindow(list, true, 16, true);
		return list;
	}

	@AfterClass
	public static void stop() throws Exception {
		NetworkManager.disconnect(true);
		server.shutdown();
	}

	/**
	 * A bare item that carries only an id, which is all that onChildEvent reads from its source
	 * here.
	 */
	static final Component button(int id) {
		LabelItem b = new LabelItem("");
		b.setId(id);
		return b;
	}

	/** "_createtable" on the tables list, then the form's OK (a match to 3 hands if asked): the creator enters the new table. */
	static DurakTable create(boolean match) throws Exception {
		// The count is taken before the request, so the wait below ends only when exactly one
		// table has been added.
		final int n = TableManager.getTables().size();
		list().onChildEvent(1, null, button(2));
		ListWindow form = TestHost.window(101);
		// With the options "0|3|5|", index 1 picks a match to 3 hands.
		if (match)
			choice(form, "0|3|5|").setSelectedIndex(1);
		form.onChildEvent(7, null, null);
		TestHost.until(new TestHost.Done() { public boolean done() { return TableManager.getTables().size() == n + 1; } });
		final DurakTable t = (DurakTable) TableManager.getCurrentTable();
		// The wait also covers windows that are still being disposed, because keys pressed while
		// windows slide may not reach the table.
		TestHost.until(new TestHost.Done() { public boolean done() { return t.view != null && t.view.isVisible() && t.userStatus == 1 && !FrameManager.hasPendingDisposal(); } });
		return t;
	}

	/** The choice in a component tree whose options read as given. */
	static ComboBox choice(Component c, String options) {
		// Depth-first search that returns the first match, or null when no choice in the tree has
		// these options.
		ComboBox found = c instanceof ComboBox && TestHost.texts(((ComboBox) c).items).equals(options) ? (ComboBox) c : null;
		for (int i = 0; found == null && c instanceof ItemList && i < ((ItemList) c).getItemCount(); i++)
			found = choice(((ItemList) c).getItem(i), options);
		return found;
	}

	/** Fire takes the free seat, and the buy-in is confirmed. */
	static void sit(final DurakTable t) throws Exception {
		TestHost.key(FIRE);
		// Event 7 is the buy-in's OK; playAHand sends event 8 on the same window to stand up
		// instead.
		TestHost.window(109).onChildEvent(7, null, null);
		// A placeNumber of 1 is the seat taken, and -1 means no seat.
		TestHost.until(new TestHost.Done() { public boolean done() { return t.placeNumber == 1 && WindowManager.isTopWindowById(t.view.getId()) && !FrameManager.hasPendingDisposal(); } });
	}

	/** Seated, the server's bot takes the other seat, '3' starts. */
	static void sitAndStart(final DurakTable t) throws Exception {
		sit(t);
		// The bot is added on the server's room directly, not through the client.
		room(t).addBot("Bot");
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.texts(t.view).indexOf("_start|") >= 0 && !FrameManager.hasPendingDisposal(); } });
		TestHost.key('3');
		TestHost.until(new TestHost.Done() { public boolean done() { return t.getGameEngine() != null; } });
	}

	/** Plays the local seat with the table's keys until the hand is over: each card in turn (right) tried with fire, else '2' (take or pass). */
	static void play(final DurakTable t) throws Exception {
		// The turn count is capped at 60 so that a hand which never ends fails instead of looping
		// forever.
		for (int turns = 0; t.getGameEngine() != null; turns++) {
			assertTrue(turns < 60);
			// Blocks until the local seat has to move or the hand is over.
			TestHost.until(new TestHost.Done() { public boolean done() { return state(t).startsWith("my") || t.getGameEngine() == null; } });
			String before = state(t);
			// Tries up to 6 cards: fire plays the focused card, and right moves on only when fire
			// changed nothing.
			for (int k = 6; k > 0 && before.equals(state(t)); k--) {
				TestHost.key(FIRE);
				if (before.equals(state(t)))
					TestHost.key(RIGHT);
			}
			// When no card could be played, '2' takes or passes.
			if (before.equals(state(t)))
				TestHost.key('2');
			// Waits up to 100 × 50 ms = 5 s for the move to show before the next turn.
			for (int i = 0; i < 100 && before.equals(state(t)); i++)
				Thread.sleep(50);
		}
	}

	/**
	 * After a reconnect the same table id has a new Table object, whose view is registered as
	 * window 4096 + tableId (id 3 gives window 4099).
	 */
	static boolean reentered(Table old) {
		Table t = TableManager.getTableByTableId(old.tableInfo.tableId.intValue());
		return t != null && t != old && WindowManager.getWindow(4096 + t.tableId) == t.view;
	}

	static GameRoom room(Table t) {
		// Service 2 holds the rooms keyed by table id; the result is null once the room is gone.
		return (GameRoom) ((GameService) server.services.get(new Integer(2))).rooms.get(t.tableInfo.tableId);
	}

	/** The hand as the table shows it; "my ..." while the local seat must move and nothing moves. */
	static String state(DurakTable t) {
		GameEngine e = t.getGameEngine();
		if (e == null)
			return "over";
		// Any change in phase, current seat, local seat or slots makes the string differ, and
		// play() takes that as a move.
		return (e.phase == 1 && e.ring.current == t.getLocalPlayer() ? "my " : "") + e.phase + e.ring.current + t.getLocalPlayer() + e.state.defenseSlots + e.state.attackSlots;
	}

	/**
	 * Create a table, sit down (fire) and stand up again from the buy-in; sit down and buy in, the
	 * server's bot sits too, start; a hand played with the table's keys; the results; the list
	 * shows the table full. Then a hand of a match: the match results, whose OK starts the next hand.
	 */
	@Test
	public void playAHand() throws Exception {
		final DurakTable t = create(false);
		assertEquals("Nick", t.tableInfo.owner);
		TestHost.key(FIRE);
		// Event 8 declines the buy-in, so the seat stays free (placeNumber -1).
		TestHost.window(109).onChildEvent(8, null, null);
		TestHost.until(new TestHost.Done() { public boolean done() { return t.placeNumber == -1 && t.userStatus == 1 && WindowManager.getWindow(109) == null; } });
		sitAndStart(t);
		play(t);
		String results = TestHost.texts(TestHost.window(2));
		// The hand may end in a loss or in a draw; both are accepted.
		assertTrue(results, results.startsWith("_gamefinished!|") && (results.indexOf(" _loose") > 0 || results.endsWith("|_draw|")));
		// The left soft key closes the results.
		TestHost.key(-6);
		TestHost.until(new TestHost.Done() { public boolean done() { return WindowManager.getWindow(2) == null && t.queueReady; } });
		// back to the list: it asks for the tables again (-4) and shows them
		final TableListScreen list = list();
		// "2/2|" means both seats are taken.
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.texts(list).indexOf("2/2|") >= 0; } });

		final DurakTable m = create(true);
		sitAndStart(m);
		// fire pressed while the drawn cards fly in (phase 5) only hurries them: the next round still takes the keys
		new Thread() { public void run() { try { for (GameEngine e; (e = m.getGameEngine()) != null; Thread.sleep(10)) if (e.phase == 5) TestHost.key(FIRE); } catch (InterruptedException x) { } } }.start();
		play(m);
		results = TestHost.texts(TestHost.window(-1101));
		assertTrue(results, results.startsWith("_match _to 3|") && results.indexOf("|+1|1|") > 0);
		// the quorum is ready again: its notice (closed by the right soft key) shows over the results (OK: left)
		TestHost.window(2);
		TestHost.key(-7);
		TestHost.key(-6);
		TestHost.until(new TestHost.Done() { public boolean done() { return m.getGameEngine() != null; } });
	}

	/**
	 * Two tables, a seat at the second: the table's own menu (left soft key), its chat ('0') in the
	 * table's room, switching ('*'); after the connection drops the client enters both again;
	 * "_leavegame" for each.
	 */
	@Test
	public void chatSwitchReconnectAndLeave() throws Exception {
		// The table created last, b, is the current one.
		final DurakTable a = create(false), b = create(false);
		sit(b);
		// The left soft key opens the table's menu (window 4094), and the right soft key closes
		// it.
		TestHost.key(-6);
		assertTrue(TestHost.texts(TestHost.window(4094)).indexOf("_plrsingame|") >= 0);
		TestHost.key(-7);
		TestHost.key('0');
		final ListWindow chat = TestHost.window(220);
		final ChatRoom room = ImService.getCurrentRoom();
		// The chat room's jid is built from the table's name.
		assertEquals(b.tableInfo.tableName + "@conference.durak", room.jid);
		TestHost.until(new TestHost.Done() { public boolean done() { return room.isRoomOnline; } });
		ImService.sendMessage(room, "hi table");
		TestHost.until(new TestHost.Done() { public boolean done() { return TestHost.texts(chat).indexOf("Nick: hi table|") >= 0 && TestHost.texts(b.view).indexOf("Nick: hi table|") >= 0; } });
		TestHost.key(-7);
		TestHost.until(new TestHost.Done() { public boolean done() { return WindowManager.getWindow(220) == null; } });
		TestHost.key('*');
		// '*' switches to the other table, so the current table is no longer b.
		TestHost.until(new TestHost.Done() { public boolean done() { return TableManager.getCurrentTable() != b && WindowManager.isTopWindowById(TableManager.getCurrentWindowId()); } });

		// the connection drops: the client logs in again and enters both tables again, each with a new
		// view; the server tells it its place at b
		Object[] sessions = server.sessions.toArray();
		for (int i = 0; i < sessions.length; i++)
			((server.Session) sessions[i]).close();
		TestHost.until(new TestHost.Done() { public boolean done() { return reentered(a) && reentered(b) && TableManager.getTableByTableId(b.tableInfo.tableId.intValue()).placeNumber == 1; } });
		// The last viewer of each room has to be a live session, that is, the new login.
		assertTrue(server.sessions.contains(room(a).viewers.lastElement()) && server.sessions.contains(room(b).viewers.lastElement()));
		// Each round: the right soft key opens window 4095, whose first item is "_leavegame", fire
		// confirms it, and one table fewer must remain.
		while (!TableManager.getTables().isEmpty()) {
			final int n = TableManager.getTables().size();
			TestHost.key(-7);
			assertTrue(TestHost.texts(TestHost.window(4095)).startsWith("_leavegame|"));
			TestHost.key(FIRE);
			TestHost.until(new TestHost.Done() { public boolean done() { return TableManager.getTables().size() == n - 1; } });
		}
		// Once the tables are left, the server drops both rooms.
		TestHost.until(new TestHost.Done() { public boolean done() { return room(a) == null && room(b) == null; } });
	}
}
