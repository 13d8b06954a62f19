package unnamed;

final class DefaultWindowListener implements ChildEventListener {

	// Passes child events to the handler registered for the parent window
	public final void onChildEvent(int what, Component prnt, Component child) {
		if (null != child) {
			final ListWindow parent = (ListWindow) prnt;
			final int id = child.getId();
			ChildEventListener handler = null;
			{
				WindowDescriptor wd = WindowManager.findDescriptor(parent);
				if (null != wd) {
					handler = wd.handler;
				}
			}
			
			// 2 means the child window was closed
			if (what == 2) {
				WindowManager.destroyWindowById(id, false, true);
			}
			
			if (null != handler) {
				// The child is passed as both source arguments, so handlers never receive the
				// parent window.
				handler.onChildEvent(what, child, child);
			}
		}
	}

	public DefaultWindowListener() {
		super();
	}

}
