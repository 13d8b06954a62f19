/*
 * Shows an amount field and a buy option under the cash desk caption, and on confirmation sends a
 * purchase request for the entered amount of the currency given at construction.
 */
package unnamed;

/**
 * Buys an amount of a currency ("jm", "chips") from the cash desk; the answer is a status the
 * default status handler shows.
 */
public final class BuyScreen extends ListWindow {
    private final String currency;
    private DateField2 amountField;

    public BuyScreen(String currency) {
        this.currency = currency;
        DividedColumn panel = ScreenFactory.createColumn();
        amountField = WindowDescriptor.addSimpleField(panel, "_amount " + currency + ":");
        amountField.setConstraints(2);
        Button button = WindowDescriptor.createOption("_buy", 1);
        panel.addItem(button);
        ScreenFactory.getRoomSlot(-11);
        createLabeledWindow(panel, "_cshdsk", 24, -11, true);
    }

    protected final void onSelect(int id) {
    }

    public final void onChildEvent(int type, Component source, Component child) {
        if (type == 8) {
            hasFlag(0);
        } else if (type == 7 || (type == 1 && child.getId() == 1)) {
            try {
                int amount = Integer.parseInt(amountField.textField.getValue());
                if (amount > 0) {
                    UserOperations.requestPurchase(UserOperations.defaultHandler, currency, amount);
                }
            } catch (NumberFormatException e) {
                WindowManager.createMessageDialog("_err", "_amount", null);
            }
        }
    }
}
