package unnamed;

/**
 * Payment from the cash desk: sends an amount of JM to another player; the answer is a status the
 * default status handler shows.
 */
public final class TransferScreen extends ListWindow {
    private DateField2 nickField;
    private DateField2 amountField;

    public TransferScreen() {
        DividedColumn panel = ScreenFactory.createColumn();
        nickField = WindowDescriptor.addSimpleField(panel, "_nick:");
        amountField = WindowDescriptor.addSimpleField(panel, "_amount:");
        amountField.setConstraints(2);
        panel.addItem(WindowDescriptor.createOption("_send", 1));
        ScreenFactory.getRoomSlot(-11);
        createLabeledWindow(panel, "_dopayment", 23, -11, true);
    }

    protected final void onSelect(int id) {
    }

    public final void onChildEvent(int type, Component source, Component child) {
        if (type == 8) {
            hasFlag(0);
        } else if (type == 7 || (type == 1 && child.getId() == 1)) {
            try {
                int amount = Integer.parseInt(amountField.textField.getValue());
                if (amount > 0 && nickField.hasValue()) {
                    UserOperations.requestTransfer(UserOperations.defaultHandler, nickField.textField.getValue(), amount);
                }
            } catch (NumberFormatException e) {
                WindowManager.createMessageDialog("_err", "_amount", null);
            }
        }
    }
}
