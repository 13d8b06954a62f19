package unnamed;

/**
 * A trie node holding a code and its row id where a code ends, with a cached longest code length
 * for pruning.
 */
final class TrieNode
{
    TrieNode[] children = new TrieNode[0];

    public String value;
    public int id;
    char nodeChar;
    private int maxLength = 0;
    static String inputText;
    static int inputEnd;

    // Compute the longest code length reachable from the current node.
    final int computeMaxLength(int length)
    {
        int max;

        max = length;
        if (this.value != null)
        {
            max = Math.max(length, this.value.length());
        }

        for (int i = 0; i < this.children.length; ++i)
        {
            max = Math.max(max, this.children[i].computeMaxLength(max));
        }

        this.maxLength = max;
        return max;
    }

    // Search inside the tree for the smiley
    final TrieNode match(int startIndex)
    {
        TrieNode node = this;
        int position = startIndex;

        // Walk down the tree until the input range is consumed
        search:
        while (true)
        {
            int inputChars;

            // The whole input range was consumed: this node is the match.
            if ((inputChars = inputEnd - position) == 0)
            {
                return node;
            }

            if (inputChars < 0)
            {
                return null;
            }

            // String to check is longer than any possible match length.
            if (inputChars > node.maxLength)
            {
                return null;
            }

            String inputStr = inputText;
            int index = position;
            char targetChar = inputStr.charAt(index);

            for (int k = 0; k < node.children.length; ++k)
            {
                if (node.children[k].nodeChar == targetChar)
                {
                    TrieNode nodeChild = node.children[k];
                    ++position;
                    node = nodeChild;
                    continue search;
                }
            }

            return null;
        }
    }

    // Node debugging
    public final String toString()
    {
        return super.toString() + " value=" + this.value + " id=" + this.id + " childrenCount=" + this.children.length + " nodeCharacter=" + this.nodeChar;
    }
}
