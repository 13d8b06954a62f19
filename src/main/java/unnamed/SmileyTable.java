package unnamed;

public abstract class SmileyTable
{
	// Conversion table. First item is the key, all other items are values by its key.
    private static final Object[] smileys = new Object[]
    {
            new String[]
            {
                    "_smilesmile",
                    ":)",
                    ":-)",
                    "=)"
            },
            new String[]
            {
                    "_smilewink",
                    ";-)",
                    ";)"
            },
            new String[]
            {
                    "_smileglasses",
                    "8-)",
                    "B)",
                    "8)",
                    "B-)"
            },
            new String[]
            {
                    "_smilelaugth",
                    ":-D",
                    ":D",
                    "=D"
            },
            new String[]
            {
                    "_smilesurprized",
                    ":-O",
                    ":O",
                    "=-O",
                    "=O",
                    "=0",
                    "O_O",
                    "O_0",
                    "0_O"
            },
            new String[]
            {
                    "_smiledevil",
                    "]:->",
                    "}:->",
                    "]:>",
                    "}:>",
                    ">:-]",
                    ">:]",
                    "*DIABLO*",
                    "*DEVIL*"
            },
            new String[]
            {
                    "_smileblushing",
                    ":-[",
                    ":-$"
            },
            new String[]
            {
                    "_smilesad",
                    ":-(",
                    ":(",
                    ";(",
                    "=("
            },
            new String[]
            {
                    "_smilecrying",
                    ":'(",
                    ":'-(",
                    ":*("
            },
            new String[]
            {
                    "_smiletongue",
                    ":-P",
                    ":P",
                    "=P"
            },
            new String[]
            {
                    "_smileevil",
                    ">:O",
                    ":E",
                    ">:)",
                    ">=)"
            },
            new String[]
            {
                    "_smilewhistle",
                    "*WHISTLE*",
                    ":-\""
            },
            new String[]
            {
                    "_smilediscontent",
                    ":-\\",
                    ":-/"
            },
            new String[]
            {
                    "_smilebeer",
                    "*BEER*"
            },
            new String[]
            {
                    "_smilehelpme",
                    "*HELP*",
                    ":?"
            },
            new String[]
            {
                    "_smileconfused",
                    ":S",
                    ":-S",
                    "=S",
                    "=-S"
            },
            new String[]
            {
                    "_smilespeechless",
                    ":-|",
                    "=-|"
            },
            new String[]
            {
                    "_smilenice",
                    "*THUMB*",
                    "*GOOD*",
                    "*THUMB UP*"
            },
            new String[]
            {
                    "_smilelove",
                    "*HEART*",
                    "<3"
            },
            new String[]
            {
                    "_smilehorns",
                    "\\m/"
            }
    };

    /**
     * Built once by the first encodeSmileys call and reused by every later call; it stays null
     * until then.
     */
    private static TrieNode trie;

    /**
     * Longest and shortest uppercase code lengths, which bound the slice lengths encodeSmileys
     * tries; with the table shown they are 10 (*THUMB UP*) and 2.
     */
    private static int maxCodeLength = 0;

    private static int minCodeLength = 0;

    // Returns the number of records in the table.
    public static int getSmileyCount()
    {
        return smileys.length;
    }

    // Returns the key name at the index
    public static String getSmileyKey(char index)
    {
        return ((String[])smileys[index - '\uF020'])[0];
    }

    public static String getSmileyText(char index)
    {
        return ((String[])smileys[index - '\uF020'])[1];
    }

    /**
     * Inserts each code one character at a time. A child with the same character is found by
     * linear scan and reused; otherwise a new child is appended by growing the array by one. The
     * last node of a code gets the code as its value and the row's id. A code that repeats later
     * overwrites the earlier id, and an empty code stores nothing. computeMaxLength then fills in
     * each node's maxLength, which match uses to give up early.
     */
    private static TrieNode buildTrie(String[] codeList, int[] idList)
    {
        TrieNode rootNode = new TrieNode();

        for (int i = 0; i < codeList.length; ++i)
        {
            String code = codeList[i];
            int code3 = idList[i];
            String str = code;
            TrieNode parentNode = rootNode;

            TrieNode nodeFound = null;

            for (int j = 0; j < str.length(); j++)
            {
                char charDepth = str.charAt(j);
                char targetChar = charDepth;
                TrieNode searchNode = parentNode;
                int l = 0;

                TrieNode found;

                while (true)
                {
                    if (l >= searchNode.children.length)
                    {
                        found = null;
                        break;
                    }

                    if (searchNode.children[l].nodeChar == targetChar)
                    {
                        found = searchNode.children[l];
                        break;
                    }

                    ++l;
                }

                nodeFound = found;

                if (found == null)
                {
                    nodeFound = new TrieNode();
                    nodeFound.nodeChar = charDepth;
                    TrieNode[] array = new TrieNode[parentNode.children.length + 1];
                    System.arraycopy(parentNode.children, 0, array, 0, parentNode.children.length);
                    array[parentNode.children.length] = nodeFound;
                    parentNode.children = array;
                }

                parentNode = nodeFound;
            }

            if (nodeFound != null)
            {
                nodeFound.value = str;
                nodeFound.id = code3;
            }
        }

        rootNode.computeMaxLength(0);
        return rootNode;
    }

    public static String encodeSmileys(String text)
    {
        // The tree and length bounds are built only once. The codes are uppercased so they match
        // the uppercased input.
        if (SmileyTable.trie == null)
        {
            maxCodeLength = 0;
            SmileyTable.minCodeLength = 0;
            ObjectList stringList = new ObjectList((byte) 0);
            ObjectList idList = new ObjectList((byte) 0);

            for (int i = 0; i < smileys.length; ++i)
            {
                String[] ar = (String[])smileys[i];
                // Every code in a row shares that row's index as its id.
                Integer integ = new Integer(i);

                for (int k = 1; k < ar.length; ++k)
                {
                    String tmpStr;
                    int length = (tmpStr = ar[k].toUpperCase()).length();
                    if (maxCodeLength < length)
                    {
                        maxCodeLength = length;
                    }

                    // minCodeLength starts at 0, so 0 stands for "not yet set" and the first
                    // code's length always replaces it.
                    if (minCodeLength > length || minCodeLength == 0)
                    {
                        minCodeLength = length;
                    }

                    stringList.addElement(tmpStr);
                    idList.addElement(integ);
                }
            }

            String[] codes = new String[stringList.size()];
            stringList.copyInto(codes);
            int l = codes.length;
            int[] ids = new int[l];

            for (int k = 0; k < l; ++k)
            {
                Integer id = (Integer)idList.elementAt(k);
                ids[k] = id;
            }

            SmileyTable.trie = buildTrie(codes, ids);
        }

        // Matching runs on the uppercased copy, so codes match in any letter case, while unmatched
        // characters are copied from the original text.
        String upperStr = text.toUpperCase();
        int i = 0;
        StringBuffer strBuf = new StringBuffer();

        int pos = 0;
        while (pos < upperStr.length())
        {
            boolean matched = false;
            int maxLength = Math.min(maxCodeLength, upperStr.length() - pos);

            int length = minCodeLength;

            while (true)
            {
                if (length > maxLength)
                {
                    break;
                }

                TrieNode root = SmileyTable.trie;
                int end = pos + length;
                int start = pos;
                String upperStrTmp = upperStr;
                // match reads the text and the end bound from TrieNode's static fields, so they
                // are set just before the call and the text is cleared right after it.
                TrieNode.inputText = upperStrTmp;
                TrieNode.inputEnd = end;
                // Returns the node reached after consuming exactly the characters from start up to
                // end, or null when the path breaks off. A node reached without a value is only a
                // prefix of some code.
                TrieNode match = root.match(start);
                TrieNode.inputText = null;
                if (match != null)
                {
                    TrieNode matchNode = match;
                    if (match.value != null)
                    {
                        strBuf.append((char)('\uF020' + matchNode.id));
                        pos += matchNode.value.length();
                        matched = true;
                        break;
                    }
                }

                ++length;
            }

            // With no match, which includes the case where fewer than minCodeLength characters
            // remain, one original character is copied and the scan moves on by one.
            if (!matched)
            {
                strBuf.append(text.charAt(pos));
                ++pos;
            }
            else
            {
                i = 1;
            }
        }

        // i records whether any smiley matched. When none did, the original string object is
        // returned as it was.
        return i != 0 ? strBuf.toString() : text;
    }
}
