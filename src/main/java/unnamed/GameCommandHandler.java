/*
 * Acts as both a menu screen and its own model: getItems builds entries for four menu groups from
 * the current table, and notifyItem acts on the key of a picked entry. The sit-out checkbox is
 * created while building group 2 and toggled on "_sitout", so that group must be built before the
 * key is handled.
 */
package unnamed;

import java.util.Vector;

public class GameCommandHandler extends MenuScreen2 implements MenuModel {
	private CheckBox sitOutItem;

	public GameCommandHandler() {
		super.setModel(getId(), this);
	}

	/**
	 * Each branch returns after its action, so at most one runs; an unknown key does nothing.
	 */
	@Override
	public final void notifyItem(String key, Object value) {
		if (key.equals("_sendmsg")) {
			Table table = TableManager.getCurrentTable();
			if (!table.isCashGame()) {
				table.view.showMessage("_info", "_sendingerr", -1);
				return;
			}
			WindowManager.createWindow(220);
			WindowManager.showWindowById(220, true, 16, false);
			return;
		}
		if (key.equals("_plrsingame")) {
			Table table = TableManager.getCurrentTable();
			UserListPanel window = new UserListPanel(table, UserListPanel.NAME_COMPARATOR);
			WindowManager.addWindow(window, null);
			WindowManager.showWindow(window, true, 16, false);
			return;
		}
		if (key.equals("_invtplrs")) {
			Table table = TableManager.getCurrentTable();
			if (!table.isCashGame()) {
				table.view.showMessage("_info", "_invitsingle", -1);
				return;
			}
			// Invitations need a cash game and ownership of the table; each failed check shows its
			// own message.
			if (table.isOwner()) {
				InviteDialog.sendFiveRequestAlt();
			} else {
				table.view.showMessage("_invtplrs", "_invitowneronly", -1);
			}
			return;
		}
		if (key.equals("_sitout")) {
			Table table = TableManager.getCurrentTable();
			if (table == null) {
				return;
			}
			// No current table, or no place at the user's own seat number, ends the action before
			// anything is toggled or sent.
			TablePlace place = table.findPlace(table.placeNumber);
			if (place == null) {
				return;
			}
			// The flag and the checkbox flip together, so the checkbox, which getItems started
			// from place.waiting, stays in step with the value sent.
			place.waiting = !place.waiting;
			sitOutItem.setChecked(!sitOutItem.isChecked());
			InviteDialog.sendIdPairFlagRequest(table.tableInfo.tableId, new Integer(place.placeNumber), new Boolean(place.waiting));
			if (place.sittingOut && !place.waiting) {
				WindowManager.showWindow(table.view, true, 16, false);
			}
			return;
		}
		if (key.equals("_addjmbuyin")) {
			Table table = TableManager.getCurrentTable();
			if (table != null) {
				table.findPlace(table.placeNumber);
				table.requestBuyIn();
			}
			return;
		}
		if (key.equals("_gameprops")) {
			WindowManager.createWindow(800);
			WindowManager.showWindowById(800, false, 16, true);
		}
	}

	/**
	 * Returns a new Vector on each call; it stays empty when a group's checks fail, for example
	 * group 1 outside a cash game, or for an index other than 0 to 3.
	 */
	public Vector getItems(int model, Object userData) {
		Vector items = new Vector();
		SystemFont font = SystemFont.getMediumFont();
		Table table = TableManager.getCurrentTable();
		switch (model) {
			case 0: {
				items.addElement(new MenuItem("_invtplrs", font, (byte)0));
				items.addElement(new MenuItem("_plrsingame", font, (byte)0));
				break;
			}
			case 1: {
				if (table == null || !table.isCashGame() || !table.canPlay()) {
					break;
				}
				items.addElement(new MenuItem("_offerdrawn", font, (byte)0));
				items.addElement(new MenuItem("_capitulate", font, (byte)0));
				break;
			}
			case 2: {
				if (table == null || !table.isCashGame()) {
					break;
				}
				TablePlace place = table.findPlace(table.placeNumber);
				if (place == null) {
					break;
				}
				this.sitOutItem = new CheckBox("");
				this.sitOutItem.setAlign(6);
				this.sitOutItem.setChecked(place.waiting);
				// closeOnSelect is false, so the menu stays open and shows the toggled checkbox.
				MenuItem sitOutEntry;
				(sitOutEntry = new MenuItem(this.sitOutItem, "_sitout", font)).closeOnSelect = false;
				items.addElement(sitOutEntry);
				break;
			}
			case 3: {
				items.addElement(new MenuItem("_gameprops", font));
			}
		}
		return items;
	}

	@Override
	public final int getCount() {
		return 4;
	}
}
