/*
 * Orders roster rows so that available rows come before unavailable ones; rows with the same
 * availability are ordered by their name label through Util.stringComparer.
 */
package unnamed;

final class ContactComparator implements Comparer
{
    // Compare 2 roster entries; online entries come first.
    public final int compare(Object first, Object second)
    {
        ChatScreen2 left = (ChatScreen2) first;
        ChatScreen2 right = (ChatScreen2) second;
        if (left.available)
        {
            return right.available ? Util.stringComparer.compare(left.nameLabel.label, right.nameLabel.label) : -1;
        } else
        {
            return right.available ? 1 : Util.stringComparer.compare(left.nameLabel.label, right.nameLabel.label);
        }
    }
}
