package unnamed;

/**
 * The payment window of the cash desk: the left softkey opens the payment page for the user's
 * nick, the right one closes the window.
 */
public final class TransferScreen extends ListWindow {

	public TransferScreen() {
		MultiLineLabel text = new MultiLineLabel("_dopayment");
		text.setAlign(3);
		DividedColumn column = ScreenFactory.createColumn();
		column.addItem(text);
		ScreenFactory.getRoomSlot(-11);
		createLabeledWindow(column, "_cshdsk", 23, -11, false);
		relayoutVertical();
	}

	protected final void onSelect(int id) {
	}

	/**
	 * Event 7 is the left softkey and opens the payment page with the user's nick in it; event 8,
	 * the right one, goes to hasFlag(0).
	 */
	public final void onChildEvent(int event, Component source, Component target) {
		if (event == 7)
			AppShell.showPlatformRequest(Utils.format("_buyjmurltransfer", new String[] { UserSession.getNick() }), false);
		else if (event == 8)
			hasFlag(0);
	}
}
