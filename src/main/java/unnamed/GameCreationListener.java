/*
 * Handles the reply to the tables request sent in GameCreationScreen's mode 3: on event 2 it sends
 * an id request if the target's stateIndex is 0, then calls hasFlag(0) on the owning screen.
 */
package unnamed;

final class GameCreationListener implements ChildEventListener {
	private final GameCreationScreen owner;

	GameCreationListener(final GameCreationScreen screen) {
		owner = screen;
	}

	public final void onChildEvent(final int i, final Component source,
			final Component target) {
		switch (i) {
		case 2:
			if (((ListWindow) target).stateIndex == 0) {
				InviteDialog.sendIdRequestFourth(new Integer(5));
			}
			owner.hasFlag(0);
			break;
		}
	}
}
