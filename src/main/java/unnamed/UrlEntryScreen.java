/*
 * Form with a URL field prefilled with PrefKeys.HTTP_PREFIX and an optional label field, each
 * paired with a title label in a Button2. buildUrlMessage turns the fields into a UrlLabel. Event
 * 8 clears the URL before handling the event the same way as 7.
 */
package unnamed;

public final class UrlEntryScreen extends ListWindow {
    private DateField2 urlField;
    private DateField2 urlValueField;

    public UrlEntryScreen() {
        LabelItem urlTitleLabel = new LabelItem("_enterurl:");
        urlValueField = new DateField2(PrefKeys.HTTP_PREFIX);
        urlValueField.setFillWidth(true);
        urlValueField.setAlign(3);
        urlValueField.title = urlTitleLabel;
        Button2 urlInput = new Button2(new Component[] {
                urlTitleLabel,
                urlValueField});
        LabelItem urllabelLabel = new LabelItem("_enterurllabel:");
        urlField = new DateField2("");
        urlField.setFillWidth(true);
        urlField.setAlign(3);
        urlField.title = urllabelLabel;
        Button2 button = new Button2(new Component[] {
                urllabelLabel,
                urlField});

        // Reserves slot -11 before creating the window with the same id.
        ScreenFactory.getRoomSlot(-11);
        DividedColumn panel = new DividedColumn();
        panel.setRowGap(5);
        panel.addItem(urlInput);
        panel.addItem(button);
        createLabeledWindow(panel, "_enterurlscreencaption", 19, -11, true);
    }

    protected final void onSelect(int id) { }
    /**
     * Returns null when the URL field is empty. The label is applied only when its field has a
     * value.
     */
    public final UrlLabel buildUrlMessage() {
        UrlLabel msg=null;
        if(urlValueField.hasValue()){
            msg=new UrlLabel(urlValueField.textField.getValue());
            if(urlField.hasValue())
                msg.setLabel(urlField.textField.getValue());
        }
        return msg;
    }
    public final void onChildEvent(int eventId, Component child, Component source) {
        switch (eventId) {
            case 7:
                hasFlag(0);
                break;
            case 8:
                // Only the URL field is cleared; the label field keeps its text.
                urlValueField.textField.clear();
                hasFlag(0);
                break;
        }
    }
}
