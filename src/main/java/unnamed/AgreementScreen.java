/*
 * Builds a screen that shows the agreement text in one padded column under the "_agrmnttitle"
 * caption, registered with id 10. Event 7 opens window 11 and then calls hasFlag(0). Event 8 calls
 * hasFlag(0) and clears the network connect handler.
 */
package unnamed;

public final class AgreementScreen extends ListWindow {

    public AgreementScreen() {
        ScreenFactory.getRoomSlot(-10);
        LabelItem label = new MultiLineLabel("_agrmnttxt");
        label.setAlign(20);

        DividedColumn panel = new DividedColumn();
        panel.setBounds(5, UiSettings.getPlatformFlags(), 5, 10);
        panel.setRowGap(5);
        panel.addItem(label);

        this.createLabeledWindow(panel, "_agrmnttitle", 10 /* agreement */, -10, true);
        this.setupListeners();
    }

    public final void onChildEvent(int eventType, Component w1, Component w2) {
        switch (eventType) {
            case 7: {
                WindowManager.showWindow(WindowManager.createWindow(11), true, WindowManager.normalAnchor, true);
                hasFlag(0);
                break;
            }
            case 8: {
                hasFlag(0);
                NetworkManager.clearConnectHandler();
                break;
            }
        }
    }

    /**
     * List selection is ignored; only onChildEvent reacts on this screen.
     */
    protected final void onSelect(int arg0) {
    }
}
