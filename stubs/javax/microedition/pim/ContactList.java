/*
 * Stand-in for JSR-75 javax.microedition.pim.ContactList: the phone's contacts.
 * Only the member that ContactPickerScreen calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class ContactList {

	private final Vector contacts;

	ContactList(Vector contacts) {
		this.contacts = contacts;
	}

	public Enumeration items() throws PIMException {
		return contacts.elements();
	}
}
