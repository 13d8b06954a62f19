package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The local jobs of the menus, driven by the phone's keys from the main menu. */
public class MenuJobsTest {
	/**
	 * Phone key codes as the framework receives them.
	 */
	static final int FIRE = 8, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	@BeforeClass
	public static void phone() {
		TestHost.install();
	}

	@Before
	public void mainMenu() throws InterruptedException {
		// @Before runs once per test, so a test that needs the main menu twice calls mainMenu
		// itself.
		WindowManager.resetToMainWindow();
		settle();
	}

	/** Waits for the windows to stop sliding, when the phone takes keys again. */
	static void settle() throws InterruptedException {
		// Sleeps at least once, so a slide that has only just started is still waited for.
		do
			Thread.sleep(100);
		while (FrameManager.hasPendingDisposal());
	}

	/** Focuses the item with this id of the top window, as the arrow keys do, and fires. */
	static void pick(int id) throws InterruptedException {
		focus(id, -1);
	}

	/** Focuses the item with this id, or the n-th item when n is not negative, and fires. */
	static void focus(int id, int n) throws InterruptedException {
		settle();
		ObjectList items = new ObjectList((byte) 0);
		// The component tree is read and focused under the render lock, so it cannot change while
		// being walked.
		synchronized (FrameManager.getRenderLock()) {
			FrameManager.traverseComponent(FrameManager.getFocusedComponent(), 3, items, true);
			for (int i = 0; i < items.size(); i++) {
				Component item = (Component) items.elementAt(i);
				// With n negative the match is by id, otherwise by position; if several items
				// match, the last focus wins.
				if (n < 0 ? item.getId() == id : i == n)
					FrameManager.requestFocus(item);
			}
		}
		TestHost.key(FIRE);
		settle();
	}

	/** The settings item, then a check box of its window toggled and saved. */
	static void toggleAndSave(int item, int windowId, int boxRow) throws InterruptedException {
		pick(3);
		assertNotNull(TestHost.window(300));
		pick(item);
		assertNotNull(TestHost.window(windowId));
		focus(0, boxRow);
		TestHost.key(LEFT_SOFT);
		// Allows 300 ms for the saved window to close before checking.
		Thread.sleep(300);
		assertNull(WindowManager.getWindow(windowId));
	}

	/** toggleAndSave, and the stored setting is the other value now. */
	static void assertToggles(String key, Boolean byDefault, int item, int windowId, int boxRow) throws InterruptedException {
		// The value before is read with its default, because the key may not be stored yet; the
		// value after is read with a null default, so a value that was not saved fails the check.
		Object before = SettingsStore.get2(key, byDefault);
		toggleAndSave(item, windowId, boxRow);
		assertEquals(Boolean.valueOf(!((Boolean) before).booleanValue()), SettingsStore.get2(key, null));
	}

	@Test
	public void soundAndVibrationSettingsAreSavedWithTheLeftSoftkey() throws Exception {
		// Both settings live in window 301 and differ only by row.
		assertToggles("1fxmove", Boolean.TRUE, 19, 301, 1);
		mainMenu();
		assertToggles("2fxmove", Boolean.TRUE, 20, 301, 0);
	}

	@Test
	public void lightSettingTurnsTheBacklightOn() throws Exception {
		toggleAndSave(21, 350, 0);
		assertTrue(SettingsStore2.isLightMode());
	}

	@Test
	public void guiSettingAnimatesTheWindows() throws Exception {
		toggleAndSave(24, 351, 0);
		assertEquals(700, UiSettings.isWindowAnimated());
	}

	@Test
	public void chatSettingShowsTheStatuses() throws Exception {
		assertToggles(PrefKeys.SHOW_STATUSES_KEY, Boolean.FALSE, 68, 360, 0);
	}

	@Test
	public void languageIsChosenFromThePacks() throws Exception {
		pick(3);
		pick(18);
		assertNotNull(TestHost.window(310));
		pick(0);
		Thread.sleep(300);
		assertNull(WindowManager.getWindow(310));
		assertEquals("en", UserSession.getLocale());
	}

	@Test
	public void helpTopicOpensAndTheRightSoftkeyClosesIt() throws Exception {
		pick(4);
		assertNotNull(TestHost.window(400));
		pick(57);
		ListWindow help = TestHost.window(401);
		assertEquals("_inetgame", help.title);
		TestHost.key(RIGHT_SOFT);
		Thread.sleep(300);
		assertNull(WindowManager.getWindow(401));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		pick(7);
		assertTrue(TestHost.texts(TestHost.window(600)).indexOf("_abt1 1.0.0_abt2") >= 0);
	}

	@Test
	public void phoneContactIsPicked() throws Exception {
		File contacts = File.createTempFile("contacts", ".txt");
		FileWriter out = new FileWriter(contacts);
		out.write("Anna;;\nPetrov;Ivan;+70001112233\n");
		out.close();
		System.setProperty("pim.contacts", contacts.getPath());
		// The picker reads its contacts from this file, one "last;first;number" per line, and
		// shows them as "first, last: number".
		System.setProperty("microedition.pim.version", "1.0");
		((GameMenuBase) WindowManager.getWindowFactory()).handleMenuAction(77777);
		ListWindow picker = TestHost.window(230);
		assertTrue(TestHost.texts(picker).indexOf("Ivan, Petrov: +70001112233|") >= 0);
		pick(0);
		assertTrue(TestHost.texts(TestHost.window(2)).indexOf("selected contact: +70001112233") >= 0);
	}
}
