/*
 * Search window with a labelled nickname field and a search button. Pressing the button validates
 * the nickname and sends a lookup through ServerConnection with this screen as the listener.
 * dispatch(String[], int) later shows the matches in a UserListPanel or shows an error. The other
 * listener callbacks do nothing.
 */
package unnamed;

import java.util.Vector;

public final class UserSearchScreen extends ListWindow implements ResultListener {
	private DateField2 nickField;
	public UserSearchScreen() {
		super();

		Panel pa = ScreenFactory.createColumn();
		LabelItem ri = ScreenFactory.createLabel("_findplayerlabel:");
		ri.setAlign(33);
		nickField = new DateField2("");
		nickField.setFillWidth(true);
		nickField.setAlign(3);
		// The same label is both placed in the row and attached as the field's title.
		nickField.title = ri;
		Button sendb = new Button("_dosearch");
		sendb.setEventHandler(this);
		sendb.setAlign(3);
		pa.addItem(new Button2(new Component[] { ri, nickField }));
		pa.addItem(sendb);
		ScreenFactory.getRoomSlot(-14);
		createLabeledWindow(pa, "_srchplr", getId(), -14, true);
		relayoutVertical();
	}
	/**
	 * Ignores the given image and sets a fixed colour and opaque state.
	 */
	public final void setScreen(TiledImage screen) {
		setZOrder(0x4488BB);
		initState();
		setTransparent(false);
	}
	protected final void onSelect(int index) {
		// ignore
	}
	/**
	 * Type 1 comes from the search button. The nickname is upper-cased, and fewer than 3 chars,
	 * e.g. "ab", shows an error and sends nothing. Otherwise a "_searching" alert appears before
	 * the request goes out.
	 */
	public final void onChildEvent(int type, Component wrapper, Component source) {
		if (type == 1) {
			String nick = nickField.textField.getValue().toUpperCase();
			if (nick.length() < 3) {
				showError("_searchusererrornicklength");
				return;
			}
			WindowManager.createAlert("_searching", null);
			ServerConnection.sendLookupRequest(nick, this);
		} else if (type == 8) {
			hasFlag(0);
		}
	}
	/**
	 * Option dialog under the fixed search-error title, showing the given message key.
	 */
	private static void showError(String msg) {
		WindowManager.createOptionDialogShort("_searchusererror", msg, null, null, null, -1, -1, -14);
	}

	public final void onAccountChanged(int uin, int type, Integer value) {
	}

	public final void dispatch(Boolean value, int type) {
	}

	/**
	 * Holds FrameManager's render lock for the whole window change and returns to the main menu
	 * first in every case. A non-empty result is copied into a Vector and opened as a
	 * UserListPanel with Util.stringComparer; a null or empty result shows the not-found error.
	 */
	public final void dispatch(String[] result, int flags) {
		synchronized (FrameManager.getRenderLock()) {
			WindowManager.activateMainMenu();
			if (result != null && result.length > 0) 
			{
				Vector matches = new Vector(result.length);
				for (int i = 0; i < result.length; i++) {
					matches.addElement(result[i]);
				}
				hasFlag(0);
				UserListPanel lst2;
				WindowManager.addWindow(lst2 = new UserListPanel(matches, "_userslist", Util.stringComparer), null);
				WindowManager.showWindow(lst2, true, WindowManager.normalAnchor, true);
				return;
			}
			showError("_searchusererrornicknotfound");
		}
	}

	public final void dispatch(ServerMessage profile, int chatId) {
	}

	public final void onAccountsUpdated(AccountEntry[] entries) {
		// ignore
	}
}
