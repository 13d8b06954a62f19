/*
 * Shows a login screen with a register option, a login and password pair with a login button, and
 * a password recovery option. Option presses (event 1) pass the component id, and child window
 * closes (event 2) pass that window's stateIndex; both go to handleCommand. There, 4 saves the
 * credentials and starts authentication. 5 saves the login and then checks the connection, opens
 * registration window 12 or reports that the service is not available. 6 saves the login and opens
 * recovery window 18. Cancel passes 2 to hasFlag, which this class overrides so that it also
 * clears the connect handler.
 */
package unnamed;

public final class LoginScreen extends ListWindow {
    private DateField2 loginField;
    private DateField2 passwordField;

    public LoginScreen() {
        ScreenFactory.getRoomSlot(-14);
        Panel panel2 = ScreenFactory.createColumn();
        Panel panel3 = new DividedColumn();
        LabelItem label2 = new MultiLineLabel("\n_isnewpl");
        label2.setAlign(3);
        label2.foreground = 16776960;
        // Id 5 is the value handleCommand treats as register; the options with ids 4 and 6 below
        // stand for login and recovery.
        Button registerButton = WindowDescriptor.createOption("_registerbtnlabel", 5);
        panel3.addItem(label2);
        panel3.addItem(registerButton);
        panel2.addItem(panel3);

        LabelItem label3 = new MultiLineLabel("_alreadyregistered");
        label3.setAlign(3);
        label3.foreground = 16776960;
        panel2.addItem(label3);

        Panel panel4 = ScreenFactory.createColumn();
        loginField = WindowDescriptor.addLabeledField(panel4, "_logininfo:");
        passwordField = WindowDescriptor.addPasswordField(panel4);
        Button loginButton = WindowDescriptor.createOption("_loginbtnlabel", 4);
        panel4.addItem(loginButton);
        panel4.addItem(WindowDescriptor.createOption("_recoverscrlabel", 6));
        panel2.addItem(panel4);
        this.createLabeledWindow(panel2, "_loginscreen", 11, -14, true);
    }

    public final void onChildEvent(int eventType, Component w1, Component w2) {
        super.onChildEvent(eventType, w1, w2);

        switch (eventType) {
            case 7: {
                // Event 7 does nothing here, so logging in goes only through the option with id 4.
                break;
            }

            case 2: {
                // Window 12 is skipped. For any other closing window its stateIndex is run as a
                // command, so a value of 4, 5 or 6 would start that action.
                if (w2.getId() != 12) {
                    ListWindow window = (ListWindow) w2;
                    handleCommand(window.stateIndex);
                }

                break;
            }

            case 8: {
                hasFlag(2);
                break;
            }

            case 1: {
                handleCommand(w2.getId());
            }
        }
    }

    private void handleCommand(int id) {
        switch (id) {
            case 5: { // register
                String login = loginField.textField.getValue();
                SettingsStore2.setLogin(login);

                // With no open connection, the check screen runs first. It has this screen as its
                // listener, so its close comes back through onChildEvent.
                if (!NetworkManager.isConnectionOpen()) {
                    ConnectionCheckScreen window = new ConnectionCheckScreen();
                    WindowManager.addWindow(window, this);
                    WindowManager.showWindow(window, true, WindowManager.normalAnchor, true);
                } else if (RegistrationService.isAvailable()) {
                    WindowManager.showWindow(WindowManager.createWindow(12), true,
                            WindowManager.normalAnchor, true);
                } else {
                    WindowManager.createMessageDialog("_err", "_regservicenotavail", null);
                }

                break;
            }

            // Opens password recovery (window 18), which needs the connection.
            case 6: {
                SettingsStore2.setLogin(loginField.textField.getValue());
                WindowManager.showWindow(WindowManager.createWindow(18), true, WindowManager.normalAnchor, true);
                break;
            }

            case 4: { // login
                String login = loginField.textField.getValue();
                SettingsStore2.setLogin(login);

                String password = passwordField.textField.getValue();
                SettingsStore2.setPassword(password);
                // Both values are saved to SettingsStore2 first, because AuthManager.start takes
                // no arguments.
                AuthManager.start();
                break;
            }
        }
    }

    protected final void onSelect(int arg0) {
    }

    public final void hasFlag(int reason) {
        // The try only covers the cleanup for reason 2. A Throwable there is logged and printed,
        // and super.hasFlag still runs.
        try {
            if (reason == 2) {
                NetworkManager.clearConnectHandler();
            }
        } catch (Throwable e) {
            AppShell.getLog().error(("LoginScreen.onDestroy(): " + e));
            e.printStackTrace();
        }

        super.hasFlag(reason);
    }
}
