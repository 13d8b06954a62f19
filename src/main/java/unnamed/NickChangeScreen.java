package unnamed;

public final class NickChangeScreen extends ListWindow implements hs {
    private DateField2 nickField;
    private MultiLineLabel hintLabel;
    private MultiLineLabel nickInfoLabel;
    private Button changeNickButton;
    private Button skipButton;

    /**
     * The nick must be 3 to 10 characters; maxSize also sets the field width to the widest
     * character times 10.
     */
    public NickChangeScreen() {
        int minSize = 3;
        int maxSize = 10;
        String infoText = Utils.format("_nickfmtinfo", new String[]{
                    "" + minSize, "" + maxSize
                });

        nickInfoLabel = new MultiLineLabel(infoText);

        String emptyNick = "";
        nickField = new DateField2(emptyNick);
        nickField.setTitle("_nick");
        nickField.setAlign(3);
        nickField.setMaxSize(maxSize);
        // The field starts empty and not in editing.
        nickField.textField.endEdit();
        nickField.setPaddedWidth(nickField.getTheme().getMaxCharWidth() * maxSize);

        changeNickButton = ScreenFactory.createStyledText("_changenick", -1, -1);
        changeNickButton.setAlign(1);
        // Ids 1 and 2 are the values handleCommand switches on when a button fires (type 1).
        changeNickButton.setId(1);

        skipButton = ScreenFactory.createStyledText("_skip", -1, -1);
        skipButton.setAlign(1);
        skipButton.setId(2);

        // Set before getRoomSlot and createLabeledWindow, which both read screenId.
        int screenId = -17;

        // hint for the first time nick change
        String hintTxt = Utils.format("_firsttimenickchangehint", new String[]{UserSession.getNick()});
        hintLabel = new MultiLineLabel(hintTxt);

        setBounds(getX(), UiSettings.getPlatformFlags(), getBoundsWidth(), getBoundsHeight());

        DividedColumn panel = new DividedColumn();
        panel.setRowGap(5);

        Button2 panel2 = new Button2(infoPanel());
        panel2.setBounds(1, 1, 1, 2);

        panel.addItem(panel2);
        panel.addItem(changeNickButton);
        panel.addItem(skipButton);

        ScreenFactory.getRoomSlot(screenId);
        createLabeledWindow(panel, "_createnick", 14, screenId, true);
    }

    private Component infoPanel() {
        Panel panel = new DividedColumn();

        if (hintLabel != null) {
            panel.addItem(hintLabel);
        }

        panel.addItem(nickInfoLabel);
        panel.addItem(nickField);

        return panel;
    }

    /**
     * Type 2 reads the closing child window's stateIndex; type 1 uses the pressed component's id;
     * type 8 closes the screen.
     */
    public final void onChildEvent(int eventType, Component w1, Component w2) {
        super.onChildEvent(eventType, w1, w2);

        switch (eventType) {
            case 2: {
                ListWindow window = (ListWindow) w2;
                handleCommand(window.stateIndex);
                break;
            }

            case 8: {
                hasFlag(0);
                break;
            }

            case 1: {
                handleCommand(w2.getId());
            }
        }
    }

    /**
     * Id 1 shows a wait dialog and asks the server for the typed nick. Ids 2 and 3 (a changed
     * nick) both go on to window 13.
     */
    private void handleCommand(int id) {
        switch (id) {
            case 1: { // changeNick
                WindowManager.createAlert(AppConfig.sendingSuffix, this);
                UserOperations.requestName(this, nickField.textField.getValue(), 0);
                break;
            }

            case 2: // skip
            case 3: { // skip
                WindowManager.showWindow(WindowManager.createWindow(13), true, WindowManager.normalAnchor, true);
                hasFlag(1);
                break;
            }
        }
    }

    protected final void onSelect(int arg0) {
    }

    public final void onActivated() {
    }

    /**
     * The wait dialog is destroyed (closed with state 0) rather than closed with state 1, which
     * would ask for the nick again.
     */
    public final void onRejected(Class opClass) {
        WindowManager.destroyWindow(1, true);
    }

    public final void onName(StatusResponse response) {
        WindowManager.destroyWindow(1, true);
        if (response.code == 1) {
            UserSession.setAuthenticated(true, nickField.textField.getValue());
            handleCommand(3);
        } else {
            UserOperations.reportError(response);
        }
    }
}
