package unnamed;

final class ContactComparator implements Comparer
{
    // Compare 2 roster entries; online entries come first.
    public final int compare(Object first, Object second)
    {
        ChatScreen2 left = (ChatScreen2) first;
        ChatScreen2 right = (ChatScreen2) second;
        if (left.online)
        {
            return right.online ? Util.stringComparer.compare(left.nameLabel.text, right.nameLabel.text) : -1;
        } else
        {
            return right.online ? 1 : Util.stringComparer.compare(left.nameLabel.text, right.nameLabel.text);
        }
    }
}
