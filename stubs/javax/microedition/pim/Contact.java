/*
 * Stand-in for JSR-75 javax.microedition.pim.Contact: one entry of the phone's contact list,
 * with a NAME array (family, given) and a TEL string; an empty one is a field without a value.
 * Only the members that ContactPickerScreen calls.
 */
package javax.microedition.pim;

public class Contact implements PIMItem {

	public static final int NAME = 106;
	public static final int TEL = 115;

	private final String[] name;
	private final String tel;

	Contact(String[] name, String tel) {
		this.name = name;
		this.tel = tel;
	}

	public String[] getStringArray(int field, int index) {
		// Other fields throw IndexOutOfBoundsException here, whereas JSR-75 throws
		// IllegalArgumentException for a field of another type.
		if (field != NAME || index != 0 || countValues(field) == 0) {
			throw new IndexOutOfBoundsException("field " + field + " index " + index);
		}
		return name;
	}

	public String getString(int field, int index) {
		if (field != TEL || index != 0 || countValues(field) == 0) {
			throw new IndexOutOfBoundsException("field " + field + " index " + index);
		}
		return tel;
	}

	public int countValues(int field) {
		String value = field == NAME ? name[0] + name[1] : field == TEL ? tel : "";
		return value.length() > 0 ? 1 : 0;
	}
}
