/*
 * Defines a three-way ordering of two objects; Util's sorts treat a negative result as "less
 * than".
 */
package unnamed;

public interface Comparer {

    public int compare(Object obj, Object obj1);
}
