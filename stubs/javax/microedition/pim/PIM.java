/*
 * Stand-in for JSR-75 javax.microedition.pim.PIM. The phone's contact list is read from the file
 * that the system property "pim.contacts" names: one contact a line, "family;given;tel". Only the
 * members that ContactPickerScreen calls. A run that has contacts also sets
 * "microedition.pim.version", as a phone with the PIM package does.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class PIM {

	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	private static final PIM instance = new PIM();

	public static PIM getInstance() {
		return instance;
	}

	public Object openPIMList(int type, int mode) throws PIMException {
		// An invalid type or mode gives PIMException here, whereas JSR-75 throws
		// IllegalArgumentException.
		if (type != CONTACT_LIST || mode != READ_ONLY) {
			throw new PIMException("unsupported list " + type + " mode " + mode);
		}
		String file = System.getProperty("pim.contacts");
		if (file == null) {
			throw new PIMException("no contact list");
		}
		Vector contacts = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				for (String line; (line = in.readLine()) != null;) {
					if (line.trim().length() == 0) {
						continue;
					}
					String[] parts = line.split(";", -1);
					if (parts.length != 3) {
						throw new PIMException("bad contact line: " + line);
					}
					contacts.addElement(new Contact(new String[] { parts[0], parts[1] }, parts[2]));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PIMException("cannot read " + file + ": " + e.getMessage());
		}
		return new ContactList(contacts);
	}
}
