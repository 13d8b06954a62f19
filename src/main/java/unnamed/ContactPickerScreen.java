/*
 * Builds a picker window with a manual number field at the top and one button for each phone
 * contact below it, then reports the chosen number in an info dialog. The constructor lays out the
 * manual row and calls loadContacts, which reads the device contact list into the sorted contacts
 * array and appends its buttons; only then does it open the window. Each contact label carries its
 * index in that array as its id, and the manual field carries -10. onSelect uses the selected id
 * to tell which number to show.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

/**
 * Screen for picking a friend's number from the phone's contact list or entering it manually.
 */
public final class ContactPickerScreen extends ListWindow {
    private DateField2 manualField;
    /**
     * Sorted contacts that have a phone number; each index matches the id of its contact label.
     * Stays null when the PIM service is missing, and no contact buttons exist then.
     */
    private ContactEntry[] contacts;

    public ContactPickerScreen() {
        ScreenFactory.getRoomSlot(-11);
        DividedColumn column = ScreenFactory.createColumn();
        Panel numberPanel = new DividedColumn();
        MultiLineLabel numberLabel = new MultiLineLabel("_friendnumber");
        ToolbarMenu numberRow;
        (numberRow = new ToolbarMenu()).setFillWidth(false);
        numberRow.setAlign(33);
        Component plusSign;
        (plusSign = new LabelItem("+")).setAlign(10);
        this.manualField = new DateField2();
        this.manualField.setId(-10);
        this.manualField.setAlign(6);
        this.manualField.setMaxSize(15);
        this.manualField.title = numberLabel;
        // The plus sign and the field share a 192-pixel row, so the field gets whatever width the
        // sign leaves.
        this.manualField.setWidth(192 - plusSign.getWidth());
        this.manualField.setConstraints(3);
        numberRow.addItem(plusSign);
        numberRow.addItem(this.manualField);
        numberPanel.addItem(numberLabel);
        numberPanel.addItem(numberRow);
        column.addItem(new Button2(numberPanel));
        loadContacts(column);
        createLabeledWindow(column, "_invfriendcapt", 230, -11, true);
    }

    private void loadContacts(DividedColumn column) {
        Logger logger = AppShell.getLog();
        // The PIM API sets this system property only where it is present; without it no contact
        // can be read, so the screen keeps just the manual field.
        if (System.getProperty("microedition.pim.version") == null) {
            logger.log("PIM service not available!");
            return;
        }

        ObjectList entries = new ObjectList((byte) 0);
        PIM pim = PIM.getInstance();
        try {
            Enumeration items = ((ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY)).items();
            PIMItem contact;
            String displayName = "";
            while (true) {
                if (!items.hasMoreElements())
                    break;
                String strName;
                String strOrg;
                contact = (Contact) items.nextElement();
                // Reads the NAME array only when the contact has one; a contact without a name
                // gets an empty array and is still listed if it has a phone number.
                String[] names = contact.countValues(Contact.NAME) > 0
                        ? contact.getStringArray(Contact.NAME, 0) : new String[0];
                strName = "";
                if (names.length <= 0) {
                    logger.logError(
                            "PIM, retrieveContactList(): names is empty!");
                    displayName = "";
                } else {
                    strName = (names[0] != null) ? names[0] : "";
                    if (names.length < 2) {
                        logger.logError("PIM, retrieveContactList(): names contains 1 field only!");
                        strOrg = "";
                    } else
                        strOrg = (names[1] != null) ? names[1]
                                : "";
                    displayName = strOrg;
                }
                // The display text is element 1, a comma, then element 0. For example, names
                // {"Smith", "Anna"} give "Anna, Smith". If either part is empty the comma is
                // dropped, so {"Smith"} gives "Smith".
                if (displayName.length() > 0 && strName.length() > 0)
                    displayName = displayName + ", ";
                displayName = displayName + strName;
                // Contacts without any TEL value are skipped, and only the first number of each
                // contact is kept.
                if (contact.countValues(Contact.TEL) > 0)
                    entries.addElement(new ContactEntry(displayName, contact.getString(Contact.TEL, 0)));
            }
        } catch (PIMException error) {
            logger.logError("Contact List not available! " + error.toString());
        } catch (SecurityException error) {
            logger.logError("The application is not allowed to access the contact list! " + error.toString());
        } catch (Exception error) {
            logger.logError("Some exeption occurs while retrieve Contact List! " + error.toString());
        }
        // Reached after a caught failure too, so contacts read before the error are still shown.
        contacts = new ContactEntry[entries.size()];
        entries.copyInto(contacts);
        // Sorting happens before the buttons are made, so each button id equals the sorted
        // position that onSelect reads.
        Util.sort(contacts, new ContactNameComparator());
        for (int i = 0; i < contacts.length; i++) {
            ContactEntry entry = contacts[i];
            Component entryLabel;
            (entryLabel = new MultiLineLabel(new StringBuffer()
                    .append(entry.name).append(": ").append(entry.phone).toString())).setAlign(6);
            entryLabel.setId(i);
            Button2 entryButton;
            (entryButton = new Button2(entryLabel)).setFocusable(true);
            column.addItem(entryButton);
        }
    }

    public final void onChildEvent(int event, Component source, Component target) {
        if (event == 8)
            hasFlag(0);
        else if (event == 7)
            onSelect(getSelectedId());
    }

    /**
     * Non-negative ids index contacts. -10 is the manual field's id, and for it the field text is
     * shown as typed. Other negative ids do nothing.
     */
    protected final void onSelect(int i) {
        if (i >= 0) {
            System.out.println(new StringBuffer().append("selected contact: ").append(contacts[i].phone).toString());
            WindowManager.createMessageDialog("_info", new StringBuffer().append("selected contact: ").append(contacts[i].phone).toString(), null);
        } else if (i == -10) {
            System.out.println("manual entering!");
            WindowManager.createMessageDialog("_info", new StringBuffer().append("enter number: ").append(manualField.textField.getValue()).toString(), null);
        }
    }
}
