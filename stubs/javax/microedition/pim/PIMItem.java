/*
 * Stand-in for JSR-75 javax.microedition.pim.PIMItem: a record with string and string-array fields.
 * Only the members that ContactPickerScreen calls.
 */
package javax.microedition.pim;

public interface PIMItem {

	String[] getStringArray(int field, int index);

	String getString(int field, int index);

	int countValues(int field);
}
