package unnamed;

public final class NickChangeScreen extends ListWindow {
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
        // The field starts read-only and empty.
        nickField.setEditable(false);
        nickField.setPaddedWidth(nickField.getTheme().getMaxCharWidth() * maxSize);

        changeNickButton = ScreenFactory.createStyledText("_changenick", -1, -1);
        changeNickButton.setAlign(1);
        // Ids 1 and 2 are the values handleCommand switches on when a button fires (type 1).
        changeNickButton.setId(1);

        skipButton = ScreenFactory.createStyledText("_skip", -1, -1);
        skipButton.setAlign(1);
        skipButton.setId(2);

        // Set before getRoomSlot and createLabeledWindow, which both read screenId.
        screenId = -17;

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
     * Type 2 reads the closing child window's commandId; type 1 uses the pressed component's id;
     * type 8 closes the screen.
     */
    public final void onChildEvent(int eventType, Component w1, Component w2) {
        super.onChildEvent(eventType, w1, w2);

        switch (eventType) {
            case 2: {
                ListWindow window = (ListWindow) w2;
                handleCommand(window.commandId);
                break;
            }

            case 8: {
                finish(0);
                break;
            }

            case 1: {
                handleCommand(w2.getId());
            }
        }
    }

    /**
     * Id 1 shows a wait dialog, and the value it reads is not used. Ids 2 and 3 both skip on to
     * window 13.
     */
    private void handleCommand(int id) {
        switch (id) {
            case 1: { // changeNick
                nickField.textField.getValue();
                WindowManager.showWaitDialog(AppConfig.sendingSuffix, this);
                break;
            }

            case 2: // skip
            case 3: { // skip
                WindowManager.showWindow(WindowManager.createWindow(13), true, WindowManager.normalAnchor, true);
                finish(1);
                break;
            }
        }
    }

    protected final void onSelect(int arg0) {
    }
}
