/*
 * Shows a list of users, given either as a fixed Vector or array, or by a Table that pushes
 * updates through accept. buildItems optionally sorts the entries in place, stores their names in
 * userNames and builds one Button2 row per entry. With a table, users holding an occupied place go
 * under "_plrsingame" and the rest under "_spectators". Selecting a row opens a MenuScreen2 built
 * with this panel as its MenuModel and the selected name, and notifyItem runs an action for a
 * chosen entry id and player name. The table listener is added in the table constructor and
 * removed in onClosed.
 */
package unnamed;

import java.util.Vector;

public final class UserListPanel extends ListWindow implements VectorCallback, MenuModel {
	private String ownerName;
	/**
	 * Names in the same order as the built rows, so getSelectedName can index it by the selected
	 * id.
	 */
	private Vector userNames;
	private Table table;
	private Comparer sorter;
	/**
	 * Set only by the array constructor; lets buildItems grey out entries whose required flag is
	 * true.
	 */
	private boolean highlightEnabled;
	
	public final static Comparer NAME_COMPARATOR = new PlayerNameComparator();

	public final void setOwnerName(String s) {
		this.ownerName = s;
	}

	/**
	 * @param players
	 *            listed users
	 * @param owner
	 *            window caption, can be null
	 * @param sorter
	 *            sorter of the users, if null the list is not sorted
	 */
	public UserListPanel(Vector players, String owner, Comparer sorter) {
		// sorter must be set before initList, because buildItems reads it.
		this.sorter = sorter;
		initList(players, owner);
		relayoutVertical();
	}

	public UserListPanel(ItemDescriptor[] users, String owner, Comparer sorter) {
		this(toVector(users), owner, sorter);
		this.highlightEnabled = true;
	}

	/**
	 * A null array gives an empty vector.
	 */
	private final static Vector toVector(ItemDescriptor[] users) {
		int l = users == null ? 0 : users.length;
		Vector v = new Vector(l);
		for (int i = 0; i < l; ++i)
			v.addElement(users[i]);
		return v;
	}

	public UserListPanel(Table table, Comparer sorter) {
		// table and sorter are set before initList, which reads table for the softkey box and
		// sorter in buildItems. The list starts empty.
		this.table = table;
		this.sorter = sorter;
		initList(new Vector(), null);
		// the table delivers its user list through accept(Vector)
		table.addListener(this);
	}

	/**
	 * The image is ignored; only the opaque background styling is applied.
	 */
	public final void setScreen(TiledImage image) {
		setZOrder(0x4488BB);
		initState();
		setTransparent(false);
	}

	private final void initList(Vector w, String owner) {
		this.setId(7);
		// A table that is not a cash game uses softkey panel -14; a cash game or no table at all
		// uses -18.
		int boxId = table != null && !table.isCashGame() ? -14 : -18;
		ScreenFactory.getRoomSlot(boxId);
		this.createLabeledWindow(buildItems(w), owner, this
				.getId(), boxId, false);
	}

	/**
	 * Odd rows get the darker colour 0x225D7E and even rows 0x4882A4.
	 */
	private final static void styleRow(Component row, boolean highlighted) {
		final int bg = highlighted ? 0x225D7E : 0x4882A4;
		row.setTransparent(false);
		row.setZOrder(bg);
	}

	/**
	 * Builds an icon and name row for an ItemDescriptor and a plain label for a String, and throws
	 * for any other type. The inner component gets index i as its id before it is wrapped in a
	 * focusable Button2.
	 */
	private final Component createItemRow(Object item, int i) {
		Component obj;
			int vipImg = 15;
		if (item instanceof ItemDescriptor) {

			ToolbarMenu row = new ToolbarMenu(5);
			ItemDescriptor ud = (ItemDescriptor) item;
		
			TiledImage ec;
			// "GoldVip" picks image 15 and "Vip" picks 14; any other non-null hint keeps 15. A
			// null hint still adds the sprite but hides it, so every row has the same two items.
			if (ud.hint != null) {
				if (ud.hint.equals("GoldVip"))
					vipImg = 15;
				else
					if(ud.hint.equals("Vip"))
						vipImg = 14;
				ec = ResourceLoader
						.getImage(vipImg);
				obj = new SpriteWidget(ec);
			} else {
				ec = ResourceLoader.getImage(vipImg);
				obj = new SpriteWidget(ec);
				obj.setVisible(false);

			}
			
			((SpriteWidget)obj).setAlign(2);
			LabelItem i2 = createTextLabel(ud.name);
			i2.setFillWidth(true);
			// With highlighting on, names whose required flag is TRUE are drawn grey (0xA4A4A4)
			// instead of white.
			if(highlightEnabled)
				i2.foreground = ud != null && ud.required != null && ud.required.booleanValue() ? 0xA4A4A4 : 0xFFFFFF;				
			else
				i2.foreground = 0xffffff;
			row.addItem(obj);
			row.addItem(i2);
			obj = row;
		} else {
			if (!(item instanceof String))
				throw new IllegalArgumentException("Unknown user item info type! "
						+ item.getClass().getName());
			obj = createTextLabel((String)item);
		}
		obj.setId(i);
		Button2 b = new Button2(obj);
		b.setFocusable(true);
		b.setBounds(10, 1, 1, 1);
		return b;
	}

	private static LabelItem createTextLabel(String text) {
		LabelItem label = new LabelItem(text, false);
		label.showFocus = false;
		label.setAlign(6);
		return label;
	}

	private Component buildItems(Vector w) {
		Panel returnValue;
		int i;
		Component row;
		if (sorter != null) {
			// Sorting writes back into w, so the caller's Vector is reordered.
			Object[] z = new Object[w.size()];
			w.copyInto(z);
			Util.sort(z, sorter);
			for (i = 0; i < z.length; i++)
				w.setElementAt(z[i], i);
		}
		// Non-descriptor entries are stored through toString.
		userNames = new Vector(w.size());
		for (i = 0; i < w.size(); i++) {
			Object o = w.elementAt(i);
			userNames.addElement(o instanceof ItemDescriptor ? ((ItemDescriptor)o).name : o.toString());
		}
		if (table == null) {
			returnValue = ScreenFactory.createColumn();
			for (i = 0; i < w.size(); i++) {
				row = createItemRow(w.elementAt(i), i);
				// Stripes follow the row index: row 0 is light and row 1 dark.
				styleRow(row, (i & 1) != 0);
				returnValue.addItem(row);
			}
		} else {
			returnValue = ScreenFactory.createColumn();
			Panel list = ScreenFactory.createColumn();
			Panel group = ScreenFactory.createColumn();
			for (i = 0; i < w.size(); i++) {
				row = createItemRow(w.elementAt(i), i);
				// Stripes restart in each section, based on the section size after the add. The
				// first row of each section sees size 1 and is drawn dark.
				if (isInGroup((String) userNames.elementAt(i))) {
					list.addItem(row);
					styleRow(row, (list.children.size() & 1) != 0);

				} else {
					group.addItem(row);
					styleRow(row, (group.children.size() & 1) != 0);
				}

			}
			// An empty section is left out along with its heading.
			if (list.children.size() != 0) {
				returnValue.addItem(createSectionLabel("_plrsingame"));
				returnValue.addItem(list);
			}
			if (group.children.size() != 0) {
				returnValue.addItem(createSectionLabel("_spectators"));
				returnValue.addItem(group);
			}
		}
		return returnValue;

	}

	private final static LabelItem createSectionLabel(String label) {
		LabelItem t = new LabelItem(label);
		t.foreground = 0xC0FFFF;
		t.setAlign(3);
		t.setTheme(SystemFont.getSmallFont());
		return t;
	}

	/**
	 * Only called when table is set. Returns true when some place has this player name and a
	 * non-null player; a null nick gives false.
	 */
	private boolean isInGroup(String nick) {
		if (nick != null) {
			for (int i = 0; i < table.places.size(); i++) {
				TablePlace place = (TablePlace) table.places.elementAt(i);
				if (nick.equals(place.playerName) && place.player != null)
					return true;
			}
		}
		return false;
	}

	/**
	 * The id is ignored; the popup reads the selection through getSelectedName.
	 */
	protected final void onSelect(int id) {
	
		showPopupMenu();
	}

	public final void onChildEvent(int code, Component source, Component prev) {
		switch (code) {

		case 7:
			showPopupMenu();
			break;
		case 8:
			hasFlag(0);
			break;
		default:
			break;
		}
	}

	private void showPopupMenu() {
		MenuModel model = this;
		String nick = getSelectedName();
		MenuScreen2 menu = new MenuScreen2(model, nick);
		if (menu.getItemCount2() > 0) {
			WindowManager.addWindow(menu, this);
			WindowManager.showWindowById(-55, false, 16, true);
		}
	}

	/**
	 * An out-of-range selection gives "", for which getItems adds no entries.
	 */
	public final String getSelectedName() {
		int id = getSelectedId();
		return id >= 0 && id < userNames.size() ? (String) userNames.elementAt(id)
				: "";
	}

	/**
	 * tag is the player name. The fixed entry ids are checked before ownerName. "_kick" uses table
	 * and is offered by getItems only when table is set.
	 */
	public final void notifyItem(String id, Object tag) {
		String player = (String) tag;
		if (id.equals("_detailed")) {
			ProfileViewForm prof = new ProfileViewForm(player);
			WindowManager.addWindow(prof, this);
			WindowManager.showWindow(prof, true,	WindowManager.normalAnchor, true);
		} else if (id.equals("_addtofriends")) {
			ImService.addContact(player);
		} else if (id.equals("_kick")) {
			InviteDialog.sendNamedIdRequestAlt(player, table.tableInfo.tableId);
		} else if (id.equals("_sendprivatemsg")) {
			ChatScreen3.showRoom(ImService
					.toFullJid(player));
			hasFlag(0);
		} else if (id.equals(ownerName)) {
			hasFlag(1);
		}
	}

	protected final void onClosed() {
		if (table != null)
			table.removeListener(this);
	}

	/**
	 * buildItems rebuilds userNames and may reorder w, and focus moves to the new content.
	 */
	public final void accept(Vector w) {
		userNames = w;
		setChild(buildItems(w));
		FrameManager.requestFocus(content);
	}

	/**
	 * For another user the entries are, in order: the owner entry if ownerName is set,
	 * "_addtofriends" if the user is not a contact, "_sendprivatemsg", "_kick" if the current user
	 * owns the table, and "_detailed". For the current user only "_detailed" is added, and an
	 * empty name adds nothing.
	 */
	public final Vector getItems(int tag, Object nick) {
		String name = (String) nick;
		Vector menus = new Vector();
		if (name.length() > 0) {
			boolean my = name.equals(UserSession.getNick());
			if (!my) {
				if (ownerName != null)
					menus.addElement(ownerName);
				if (!ImService.hasContact(ImService
						.toFullJid(name)))
					menus.addElement("_addtofriends");
				menus.addElement("_sendprivatemsg");		
			}
			if (table != null && table.tableInfo.owner.equals(UserSession.getNick()))
				if (!my)
					menus.addElement("_kick");
			menus.addElement("_detailed");
			
		}

		return MenuScreen2.buildItems(menus);
	}

	public final int getCount() {
		return 1;
	}
}
