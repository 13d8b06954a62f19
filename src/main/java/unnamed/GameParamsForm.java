/*
 * Builds a read-only view of the current table's game parameters: a one-column grid holding a
 * scrollable two-column table of note and label pairs, plus a change button in some cases. For a
 * cash game the list is the gametype entry followed by groups two, one and three, skipping entries
 * with an empty note; otherwise the list is empty. Each buildPanel call swaps the owner's input
 * listener from the old panel to the new one, so it can be called again to refresh.
 */
package unnamed;

import java.util.Vector;

public final class GameParamsForm {
	private Vector params;
	private ScrollableTable panel;
	private ListWindow owner;

	public GameParamsForm(final ListWindow aListWindow) {
		panel = null;
		owner = aListWindow;
	}

	public final Component buildPanel() {
		final TableGrid tablegrid = new TableGrid(new int[] { -200 },
				new int[0]);
		GameParamsForm gameparamsform = this;
		final Table table;
		if ((table = TableManager.getCurrentTable()).isCashGame()) {
			final ApplicationHeader header = table.tableInfo.header;
			final Vector vector;
			(vector = new Vector()).addElement(header.gameTypeEntry);
			final ServerEntry groupTwo[] = header.groupTwo;
			for (int n = 0; n < groupTwo.length; n++) {
				if (!isEmptyLabel(groupTwo[n])) {
					vector.addElement(groupTwo[n]);
				}
			}

			final ServerEntry groupOne[] = header.groupOne;
			for (int n2 = 0; n2 < groupOne.length; n2++) {
				if (!isEmptyLabel(groupOne[n2])) {
					vector.addElement(groupOne[n2]);
				}
			}

			final ServerEntry groupThree[] = header.groupThree;
			for (int n3 = 0; n3 < groupThree.length; n3++) {
				if (!isEmptyLabel(groupThree[n3])) {
					vector.addElement(groupThree[n3]);
				}
			}

			gameparamsform.params = vector;
		} else {
			// params is empty outside cash games, so createParamsForm builds an empty table.
			gameparamsform.params = new Vector();
		}
		tablegrid.addRow(-200);
		// The old panel is unhooked first so the owner does not keep receiving input for a panel
		// no longer shown.
		if (panel != null) {
			owner.removeInputListener(panel);
		}
		owner.addInputListener(panel = createParamsForm());
		panel.scrollToStart();
		tablegrid.setItem(panel, 0, 0);
		final Table table2;
		// The change button is shown only on a cash table that this user owns and where canPlay is
		// false; its id 1 lets the owner's handler tell it apart.
		if ((table2 = TableManager.getCurrentTable()).isCashGame()
				&& table2.isOwner() && !table2.canPlay()) {
			final Component changeButton;
			(changeButton = ScreenFactory.createStyledText("_change", -1, -1)).setAlign(
					1);
			changeButton.setId(1);
			tablegrid.addRow(-201);
			tablegrid.setItem(changeButton, 0, 1);
		}
		tablegrid.setFill(true);
		return tablegrid;
	}

	/**
	 * True only for a non-null, empty note; entries with a null note are still shown.
	 */
	private static boolean isEmptyLabel(final ServerEntry entry) {
		if (entry.note != null && entry.note.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * One row per parameter: the note in column 0 and the label in column 1, both in font 1 with
	 * the same cell bounds; events go to the owner.
	 */
	private ScrollableTable createParamsForm() {
		final ScrollableTable scrollabletable;
		(scrollabletable = new ScrollableTable(new int[] { -201, -201 },
				createIds(), true)).disableHorizontalNavigation();
		scrollabletable.setEventHandler(owner);
		for (int i = 0; i < params.size(); i++) {
			final ServerEntry entry = (ServerEntry) params.elementAt(i);
			final LabelItem noteItem;
			(noteItem = new LabelItem(entry.note)).setTheme(ResourceLoader
					.getFont(1));
			scrollabletable.setItem(noteItem, 0, i);
			final LabelItem valueItem = new LabelItem(entry.label);
			final Component component = valueItem;
			valueItem.setTheme(ResourceLoader.getFont(1));
			component.setAlign(3);
			scrollabletable.setItem(component, 1, i);
			scrollabletable.getItemAt(0, i).setBounds(3, 2, 3, 2);
			scrollabletable.getItemAt(1, i).setBounds(3, 2, 3, 2);
		}
		UrlLauncher.paintAll(scrollabletable);
		scrollabletable.invalidateLayout();
		scrollabletable.setFill(true);
		scrollabletable.validate();
		scrollabletable.setCellsFocused(false);
		return scrollabletable;
	}

	/**
	 * Gives every row the same id -201, one per parameter.
	 */
	private int[] createIds() {
		final int[] ids;
		for (int i = (ids = new int[params.size()]).length - 1; i >= 0; i--) {
			ids[i] = -201;
		}
		return ids;
	}
}
