/*
 * Message input field that edits its text in a full-screen TextBox. openEditor copies the current
 * value into the box. Send or Back copies the text back and returns to the previous display, and
 * only Send raises an event to the parent. The smiley command opens a picker window, and when the
 * picker closes the box is shown again with the chosen smiley inserted at the caret. On an empty
 * field, keys 2 and 5 go to the parent instead of the field.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class MessageInputScreen extends DateField2 {
    private Command sendCommand;
    private Command backCommand;
    private Command smileyCommand;
    private TextBox messageBox;

    public MessageInputScreen() {
        super("");
    }

    protected final void openEditor() {
        // Uses the field's maximum length, or 1024 when none is set. The field's input constraints
        // are kept.
        int size = textField.getMaxLength() > 0 ? textField.getMaxLength() : 1024;
        this.messageBox = new TextBox(Localizer.lookup("_typemsg") + ": ", textField.getValue(),
                size, textField.getConstraints());

        this.sendCommand = new Command(Localizer.lookup("_send"), Command.OK, 1);
        this.backCommand = new Command(Localizer.lookup("_bck"), Command.BACK, 1);
        this.smileyCommand = new Command(Localizer.lookup("_picksmile"), Command.ITEM, 1);

        messageBox.addCommand(sendCommand);
        messageBox.addCommand(backCommand);
        messageBox.addCommand(smileyCommand);
        messageBox.setCommandListener(this);
        FrameManager.setDisplayable(messageBox);
    }

    public final void commandAction(Command c, Displayable d) {
        boolean send = c == sendCommand;

        // Both Send and Back copy the text back and drop the box and commands; only Send then
        // dispatches ChatScreen3.noIndex.
        if ((send) || (c == backCommand)) {
            if (messageBox != null)
                setValue(messageBox.getString());
            sendCommand = null;
            backCommand = null;
            smileyCommand = null;
            messageBox = null;
            beginEdit();
            FrameManager.restoreDisplayable();
            if (send)
                dispatchEvent(ChatScreen3.noIndex);

        } else if (c == smileyCommand) {
            // The picker is a child window of this field, so its closing reaches onChildEvent.
            // messageBox is kept so it can be shown again.
            SmileyPicker picker = new SmileyPicker();
            picker.animated = false;
            WindowManager.addWindow(picker, this);
            WindowManager.showWindow(picker, false, WindowManager.normalAnchor, true);
            FrameManager.restoreDisplayable();
        }
    }

    /**
     * Event 2 from the picker always brings the TextBox back. A smiley is inserted at the caret
     * only for state 1 with a non-null selection.
     */
    public final void onChildEvent(int eventId, Component child, Component source) {
        if (eventId == 2) {
            FrameManager.setDisplayable(messageBox);
            if (((SmileyPicker) source).stateIndex == 1) {
                String sel = ((SmileyPicker) source).selectedSmile;
                if (sel != null) {
                    messageBox.insert(sel, messageBox.getCaretPosition());
                }
            }
        }
    }

    /**
     * Returns false only when the field is empty and the key is 2 or 5. For example, key 5 on an
     * empty field goes to the parent, and key 8 always stays with the field.
     */
    private boolean isInputAllowed(int key) {
        if ((key != 8) && (textField.getValue().length() == 0) &&
                ((textField.getValue().length() != 0) ||
                        (key == 2) || (key == 5)))
            return false;
        return true;
    }

    public final boolean onKeyPressed(int i) {
        // Rejected keys go to the parent, or return false when there is no parent; the release and
        // repeat handlers below follow the same rule.
        return isInputAllowed(i) ? super.onKeyPressed(i) : getParent() != null ? getParent().onKeyPressed(i) : false;
    }

    public final boolean onKeyReleased(int i) {
        return isInputAllowed(i) ? super.onKeyReleased(i) : getParent() != null ? getParent().onKeyReleased(i) : false;
    }

    public final boolean onKeyRepeated(int i) {
        return isInputAllowed(i) ? super.onKeyRepeated(i) : getParent() != null ? getParent().onKeyRepeated(i) : false;
    }
}
