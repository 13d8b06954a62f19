/*
 * Orders ContactEntry objects by name through the shared string comparer; both arguments must be
 * ContactEntry instances or the casts throw ClassCastException.
 */
package unnamed;

final class ContactNameComparator implements Comparer {
    @Override
    public final int compare(Object obj1, Object obj2) {
        ContactEntry first = (ContactEntry) obj1;
        ContactEntry second = (ContactEntry) obj2;
        return Util.stringComparer.compare(first.name, second.name);
    }
}
