/*
 * Shows a window where the user can describe an issue and send a debug report. The window holds a
 * label, an editable text field and a send button. On event id 7 or 1, the report is assembled
 * from the typed description (or a blank marker) followed by the application log, then sent
 * through ImService. A message dialog then reports success or failure. Event id 8 only calls
 * hasFlag(0).
 */
package unnamed;

public final class DebugReportForm extends ListWindow
{
    private DateField2 reportField;

    public DebugReportForm()
    {
        MultiLineLabel tip = new MultiLineLabel("_dbgreportlabel");
        reportField = new DateField2();
        reportField.setFillWidth(true);
        ((Component) reportField).setAlign(2);
        reportField.title = tip;
        Button button;
        (button = ScreenFactory.createStyledText("_send", -1, -1)).setAlign(3);
        ScreenFactory.getRoomSlot(-11);
        Panel panel;
        (panel = ScreenFactory.createColumn()).addItem(tip);
        panel.addItem(new Button2(reportField));
        panel.addItem(button);
        createLabeledWindow(panel, "_dbgreportcaption", 21, -11, true);
    }

    protected final void onSelect(int i)
    {
    }

    public final void onChildEvent(int id, Component source, Component target)
    {
        if (id == 7 || id == 1)
        {
            // Any editing in progress is ended before hasValue and getValue read the field.
            reportField.textField.endEdit();

            StringBuffer msg = new StringBuffer();
            if (reportField.hasValue())
            {
                msg.append("Issue Description:\n");
                msg.append('"').append(reportField.textField.getValue()).append('"');
                msg.append('\n');
            }
            else
                msg.append("Blank Issue Description\n");
            // The log text always follows the description part. AppShell.getLog must return a
            // ConsoleLog, or the cast throws ClassCastException.
            msg.append(((ConsoleLog) AppShell.getLog()).toString());
            hasFlag(0);
            // Send request.
            boolean success = ImService.sendDebugInfo(msg.toString());
            // The dialog appears either way; only its text key depends on whether sendDebugInfo
            // returned true.
            WindowManager.createMessageDialog("_senddebug",
                    success ? "_senddebugtextok" : "_senddebugtextfail", null);
        }
        else if (id == 8)
            hasFlag(0);
    }
}
