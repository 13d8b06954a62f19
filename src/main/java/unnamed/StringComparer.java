/*
 * Orders strings by comparing chars in turn, lower-casing both first when ignoreCase is set, and
 * answers -1 or 1 at the first difference. When one string is a prefix of the other the shorter
 * comes first, so "ab" precedes "abc".
 */
package unnamed;

final class StringComparer
        implements Comparer {

    private final boolean ignoreCase;

    public StringComparer(boolean flag) {
        ignoreCase = flag;
    }

    public final int compare(Object obj, Object obj1) {
        String s = (String) obj;
        String s1 = (String) obj1;
        int min = Math.min(s.length(), s1.length());
        for (int j = 0; j < min; j++) {
            int i = s.charAt(j);
            int k = s1.charAt(j);
            if (ignoreCase) {
                i = Character.toLowerCase((char) i);
                k = Character.toLowerCase((char) k);
            }
            if (i < k) {
                return -1;
            }
            if (i > k) {
                return 1;
            }
        }

        if (s.length() < s1.length()) {
            return -1;
        }
        return s.length() <= s1.length() ? 0 : 1;
    }
}
