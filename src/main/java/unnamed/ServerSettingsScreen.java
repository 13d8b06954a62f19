/*
 * Edits the server host and port kept in SettingsStore2. The constructor remembers the stored
 * values and builds two titled fields and a "_default" item. Event 1 fills both fields with a
 * fixed host and port. Event 7 saves both when either differs from its stored value, reconnects if
 * a connection is open, then calls hasFlag(1); event 8 calls hasFlag(0). Every event first goes to
 * ListWindow.onChildEvent.
 */
package unnamed;

public final class ServerSettingsScreen extends ListWindow {
	private DateField2 serverField;
	private DateField2 portField;
	/**
	 * Values read at construction, used as the baseline when deciding whether the user changed
	 * anything.
	 */
	private String serverValue;
	private String portValue;
	
	public ServerSettingsScreen() {
		final LabelItem serverTitle = ScreenFactory.createLabel("_server");
		this.serverValue = SettingsStore2.getServer();
		this.serverField = new DateField2(this.serverValue);
		serverField.title  = serverTitle;

		final LabelItem portTitle = ScreenFactory.createLabel("_port");
		this.portValue = SettingsStore2.getPort();
		this.portField = new DateField2(this.portValue);
		this.portField.setConstraints(2);
		portField.title = portTitle;
		
		final Component menuButton = ScreenFactory.createStyledText("_default", -1, -1);

		serverField.setWidth(204);
		portField.setWidth(204);
		serverTitle.setAlign(3);
		serverField.setAlign(3);
		portTitle.setAlign(3);
		portField.setAlign(3);
		menuButton.setAlign(3);
		final Panel form = ScreenFactory.createColumn();
		form.addItem(new Button2(new Component[] {serverTitle, serverField}));
		form.addItem(new Button2(new Component[] {portTitle, portField}));
		form.addItem(menuButton);
		ScreenFactory.getRoomSlot(-21);
		setBounds(1, 10, 1, 10);
		createLabeledWindow(form, "_srvr", 330, -21, true);
		relayoutVertical();
	}

	protected final void onSelect(final int selectedId) {
	}

	public final void onChildEvent(final int event, final Component child, final Component container) {
		super.onChildEvent(event, child, container);
		switch (event) {
			case 1:
				// This only changes the fields; nothing is stored until event 7.
				serverField.setValue("gameserver.example");
				portField.setValue("7760");
				break;
				
			case 7:
				// Values are compared after trimming and ignoring case, so a stored " Host " and a
				// typed "host" count as unchanged. When either field differs, both fields are
				// written.
				final boolean changed = !serverValue.trim().equalsIgnoreCase(this.serverField.textField.getValue().trim()) || !this.portValue.trim().equalsIgnoreCase(this.portField.textField.getValue().trim());
				if (changed) {
					SettingsStore2.setServer(this.serverField.textField.getValue());
					SettingsStore2.setPort(this.portField.textField.getValue());
					// A reconnect is started only for an open connection; otherwise only the
					// stored values change.
					if (NetworkManager.isConnectionOpen()) {
						NetworkManager.startReconnect();
					}
				}
								
				hasFlag(1);
				return;

			case 8:
				hasFlag(0);
				return;

			default:
				break;
		}
	}
}
