/*
 * Offers one VIP package as focusable rows, one per level, and sends the purchase for the chosen
 * row as request 5 of WorldOperationSender ({1: kind, 2: level}). Sending needs WorldOperations to
 * accept this window as the hx handler; its callbacks then show the sending alert, return to the
 * main menu and show the outcome.
 */
package unnamed;

/**
 * Buys one VIP package: one row per level the server offers; choosing a row sends the purchase
 * and shows the server's answer.
 */
public final class VipPurchaseWindow extends ListWindow implements hx {
    private final WorldMember item;
    private final int[] levels;

    public VipPurchaseWindow(WorldMember item, int[] levels) {
        this.item = item;
        this.levels = levels;
        Panel column = ScreenFactory.createColumn();
        // A null levels array gives an empty column rather than an exception here.
        for (int i = 0; levels != null && i < levels.length; i++) {
            LabelItem label = ScreenFactory.createLabel(new StringBuffer().append(item.name).append(": ").append(levels[i]).append(" _vipdays").toString());
            label.setAlign(2);
            // The row id is the index into levels that onSelect reads back; with item "Vip" and
            // levels {30, 90}, row 1 reads "Vip: 90 _vipdays" and sends level 90.
            label.setId(i);
            Button2 row = new Button2(label);
            row.setFocusable(true);
            column.addItem(row);
        }
        ScreenFactory.getRoomSlot(-11);
        createLabeledWindow(column, "_buy " + item.name, 28, -11, true);
    }

    protected final void onSelect(int id) {
        // The range check drops ids that name no row, and the request goes out only when
        // addOperation returns true.
        if (id >= 0 && id < levels.length && WorldOperations.getInstance().addOperation(hx.class, this)) {
            ProtoWriter writer = ProtoWriter.create();
            writer.writeStringField(1, item.name);
            writer.writeInt32Field(2, levels[id]);
            ((WorldOperationSender) WorldOperations.getInstance().operation).send(5, writer.toByteArray());
        }
    }

    public final void onChildEvent(int type, Component source, Component eventSource) {
        if (type == 8)
            hasFlag(0);
        else if (type == 7)
            onSelect(getSelectedId());
    }

    public final void onActivated() {
        WindowManager.createAlert(AppConfig.sendingSuffix, null);
    }

    public final void onRejected(Class opClass) {
        WindowManager.activateMainMenu();
    }

    /**
     * Code 1 is a completed purchase; anything else is shown as an error.
     */
    public final void onLeave(StatusResponse response) {
        WindowManager.activateMainMenu();
        if (response.code == 1) {
            WindowManager.createMessageDialog("_info", response.message, null);
            hasFlag(1);
        } else {
            WorldOperations.reportError(response);
        }
    }
}
