/*
 * Lists new URL labels built from the given ones as focusable buttons, and calls onInit on a row's
 * label when that row is selected. Each label gets its list index as id and is also kept in
 * items3, so the selected id maps straight back to its label.
 */
package unnamed;

import java.util.Vector;

public final class UrlSelectPanel
        extends ListWindow
{
    private Vector items3;

    public UrlSelectPanel(Vector urlList)
    {
        this.items3 = new Vector();

        Panel col = ScreenFactory.createColumn();

        for (int i = 0; i < urlList.size(); ++i)
        {
            // A new UrlLabel is built from each entry and configured; the entries in urlList
            // themselves are not changed here.
            UrlLabel label = new UrlLabel((UrlLabel) urlList.elementAt(i));
            label.setMaxLength(100);
            label.setId(i);
            label.setAlign(6);
            label.openOnClick = false;
            this.items3.addElement(label);
            Button2 button;
            (button = new Button2(label)).setFocusable(true);
            button.setBounds(10, 1, 5, 1);
            button.moveFocusOnClick = false;
            col.addItem(button);
        }

        ScreenFactory.getRoomSlot(-11);
        this.createLabeledWindow(col, "_selecturlscrcaption", 20, -11, true);
    }

    protected final void onSelect(int index)
    {
        UrlLabel label;
        int selectedId = this.getSelectedId();

        // An id outside items3, such as a negative one, leaves label null, and then nothing is
        // called.
        if (selectedId >= 0 && selectedId < this.items3.size())
        {
            label = (UrlLabel) this.items3.elementAt(selectedId);
        } else
        {
            label = null;
        }

        if (label != null)
        {
            label.onInit();
        }
    }

    public final void onChildEvent(int eventType, Component source, Component payload)
    {
        switch (eventType)
        {
            case 7:
                this.selectItem(this.getSelectedId());
                break;

            case 8:
                this.hasFlag(0);
                break;

            default:
                break;
        }
    }
}
