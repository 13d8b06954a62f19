/*
 * Shows a two-row table with the table's stake and minimum buy-in, both read from the ServiceRef
 * header. The table sits in a labelled window whose bottom edge is placed at y = 320. Confirming
 * (event 7) sends a request with the table id and the header's "minbuyin" value. Cancelling (event
 * 8) sends a different request for the same table id and then calls hasFlag(0).
 */
package unnamed;

public final class BuyInScreen extends ListWindow {
	private ServiceRef buyIn;

	public BuyInScreen(final ServiceRef ref) {
		buyIn = ref;
		theme = ResourceLoader.getFont(1);
		final BuyInScreen context = this;
		final int[] dx = {-50, -50};
		final int[] x = {};
		final ScrollableTable panel = new ScrollableTable(dx, x);
		panel.invalidateLayout();
		panel.table.setCellSpacing(0);
		// The row height index is twice the font's maximum character height, because of the left
		// shift by one.
		panel.setRowHeightIndex(context.theme.getMaxCharHeight() << 1);
		panel.addRow();
		addField(panel, 0, 0, "_bet");
		addField(panel, 0, 1, Formatter.getStake(context.buyIn.header).intValue() + "");
		panel.addRow();
		addField(panel, 1, 0, "_limit");
		addField(panel, 1, 1, Formatter.getMinBuyin(context.buyIn.header) + "");
		ScreenFactory.getRoomSlot(-11);		
		createLabeledWindow(panel, "_getmoney", 109, -11, false);
		relayoutVertical();
		setHeight(getHeight() + 32);
		// The window is first grown by 32 pixels, then placed so that its bottom edge is at y =
		// 320. For example, a height of 200 gives y = 120.
		setPosition(0, 320 - getHeight());
	}

	protected final void onSelect(final int selectedId) {
	}

	private static void addField(final ScrollableTable panel, final int row, final int column, final String text) {
		final LabelItem title = new LabelItem(text);
		// The caption column (0) gets alignment 6 and the value column gets alignment 3; only
		// caption cells get the 5-pixel bounds on the next lines.
		title.setAlign(column == 0 ? 6 : 3);
		panel.setItem(title, column, row);
		if (column == 0) {
			panel.getItemAt(column, row).setBounds(5, 5, 5, 5);
		}
		
		UrlLauncher.paintCell(panel, column, row);
	}

	public final void onChildEvent(final int event, final Component child, final Component container) {
		switch (event) {
			case 7:
				InviteDialog.sendIdPairRequest(buyIn.tableId, Formatter.getIntField(buyIn.header, "minbuyin"));
				return;

			case 8:
				InviteDialog.sendIdRequestSixth(buyIn.tableId);				
				hasFlag(0);
				break;

			default:
				break;
		}
	}
}
