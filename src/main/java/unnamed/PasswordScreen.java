package unnamed;

/**
 * Asks for the password of a protected table (window 107); OK enters the table with it, cancel
 * closes the window.
 */
public final class PasswordScreen extends ListWindow {
	private final DateField2 input;
	private final Integer tableId;

	public PasswordScreen(String title, DateField2 input, Integer tableId) {
		super(288, title);
		this.input = input;
		this.tableId = tableId;
	}

	protected final void onSelect(int id) {
	}

	public final void onChildEvent(int event, Component sender, Component source) {
		switch (event) {
			// Event 7 is OK: the edit is ended first so getValue returns the finished text.
			case 7:
				input.textField.endEdit();
				hasFlag(1);
				InviteDialog.sendStringRequest(tableId, input.textField.getValue(), AppConfig.sendingSuffix, true, new CancelCallback(tableId.intValue()));
				break;
			// Event 8 is cancel.
			case 8:
				hasFlag(0);
				break;
		}
	}
}
