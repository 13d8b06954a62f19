package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

	@Test
	public void rightSoftkeyOnTheMainMenuAsksThenExits() throws Exception {
		TestHost.install();
		TestHost.key(MenuJobsTest.RIGHT_SOFT);
		assertEquals("_exitgamehdr", TestHost.window(9).title);
		MenuJobsTest.settle();
		// On a touch phone the dialog's buttons take taps: one tap presses "_yes".
		TestHost.tap(TestHost.find(TestHost.window(9), 1));
		for (int i = 0; i < 50 && AppShell.running; i++)
			Thread.sleep(100);
		assertFalse(AppShell.running);
		assertNull(AppShell.midlet);
	}
}
