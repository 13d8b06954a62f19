/*
 * Builds window 22, where a registration is confirmed. It shows the saved login with a change
 * option, a password field filled with the stored registration password, a nick field with a check
 * option, an empty captcha panel, an invite field and a help option for a missing SMS.
 * handleCommand maps option ids and the confirm event to RegistrationService calls that name this
 * screen as the callback, and the two onRegistrationResult methods take the answers. On success
 * the stored password is cleared and a dialog follows, whose RegistrationSuccessListener finishes
 * the login.
 */
package unnamed;

public final class RegistrationConfirmScreen extends ListWindow implements RegistrationCallback,
        RegistrationResultListener {
    private DateField2 passwordField;
    private DateField2 nickField;
    private DateField2 inviteField;
    private DividedColumn captchaPanel;

    public RegistrationConfirmScreen() {
        ScreenFactory.getRoomSlot(-11);
        DividedColumn panel = ScreenFactory.createColumn();
        panel.setRowGap(0);

        String loginText = Utils.format("_confirmregloginlabel", new String[]{SettingsStore2.getLogin()});
        addPaddedRow(panel, new MultiLineLabel(loginText));

        // The option ids (1 change, 4 check nick, 2 SMS help) are the values handleCommand
        // switches on; 3 comes only from event 7.
        addRow(panel, WindowDescriptor.createOption("_change", 1));
        passwordField = WindowDescriptor.addPasswordField(panel);
        passwordField.setValue(SettingsStore2.getRegistrationPassword());
        // The hint uses 3 and 10 as the nick length limits, the same numbers NickChangeScreen
        // uses.
        String nickLabel = Utils.format("_nickfmtinfo", new String[]{
                    "" + 3, "" + 10
                });

        nickField = WindowDescriptor.addSimpleField(panel, nickLabel);
        addRow(panel, WindowDescriptor.createOption("_checknick", 4));
        captchaPanel = new DividedColumn();
        panel.addItem(captchaPanel);
        inviteField = WindowDescriptor.addSimpleField(panel, "_invtr:");
        addRow(panel, WindowDescriptor.createOption("_regpasssmsnotreceived", 2));

        this.createLabeledWindow(panel, "_confirmregcaption", 22/* confirm registration */,
                -11, true);
    }

    protected final void onSelect(int arg0) {
    }

    private static void addRow(ItemList list, Component component) {
        Component paddedRow = new Button2(component);

        addPaddedRow(list, paddedRow);
    }

    /**
     * Every row gets the same setBounds(1, 2, 1, 2) before it is added; addRow first wraps its
     * component in a Button2.
     */
    private static void addPaddedRow(ItemList list, Component component) {
        component.setBounds(1, 2, 1, 2);
        list.addItem(component);
    }

    public final void onChildEvent(int eventType, Component w1, Component w2) {
        if (eventType == 1) {
            handleCommand(w2.getId());
        }

        if (eventType == 7) {
            handleCommand(3);
        }

        if (eventType == 8) {
            // Cancel clears the connect handler and goes back to the main window instead of
            // passing a value to hasFlag.
            NetworkManager.clearConnectHandler();
            WindowManager.resetToMainWindow();
        }
    }

    private void handleCommand(int id) {
        if (id == 1) {
            // The change option requests registration again for the saved login.
            RegistrationService.requestRegistration(SettingsStore2.getLogin());
        } else if (id == 2) {
            WindowManager.createMessageDialog("_registration", "_regpasssmsnotreceivedtext", null);
        } else if (id == 3) {
            String login = SettingsStore2.getLogin();
            String nickname = nickField.textField.getValue();
            String password = passwordField.textField.getValue();
            String ref = inviteField.textField.getValue();

            // The invite text is the last argument and is passed even when the field is empty.
            RegistrationService.submitRegistration(this, login, nickname, password, ref);
        } else if (id == 4) {
            String nickname = nickField.textField.getValue();
            RegistrationService.requestConfirmation(this, nickname);
        }
    }

    public final void onRegistrationResult(StatusResponse event) {
        if (event != null) {
            synchronized (FrameManager.getRenderLock()) {

                switch (event.code) {
                    case 1: {
                        // The stored registration password is cleared once registration succeeds,
                        // before the success dialog opens.
                        SettingsStore2.setRegistrationPassword("");
                        ChildEventListener listener = new RegistrationSuccessListener(this);
                        WindowManager.createMessageDialog("_regsuccesscaption", event.message, listener);
                        break;
                    }
                    case 8: {
                        // Code 8 repeats the nick check with the nick field's current value.
                        RegistrationService.requestConfirmation(this, nickField.textField.getValue());
                        break;
                    }
                }
            }
        }
    }

    public final void onRegistrationResult2(StatusResponse event) {
        if (event != null) {
            switch (event.code) {
                case 10: {
                    WindowManager.createMessageDialog("_registration", event.message, null);
                    ListWindow window = this;
                    // Code 10 empties the captcha panel, and rebuildItems then makes the removal
                    // show.
                    captchaPanel.removeAllChildren();
                    window.rebuildItems();
                    break;
                }

                default: {
                    synchronized (FrameManager.getRenderLock()) {
                        String[] args = {"nick1001", "nick2002", "-nick-"};
                    }
                }
            }
        }
    }
}
