/*
 * Holds one contact's display name and phone number for the contact picker.
 */
package unnamed;

final class ContactEntry {
    String name;
    String phone;

    public ContactEntry(String name, String phone) {
        this.phone = phone;
        this.name = name;
    }
}
