/*
 * Orders two Double objects by the sign of their difference, giving -1, 0 or 1; a NaN difference
 * gives 1.
 */
package unnamed;

final class DoubleComparator
        implements Comparer {

    DoubleComparator() {
    }

    public final int compare(Object obj, Object obj1) {
        double d = (((Double) obj).doubleValue() - ((Double) obj1).doubleValue());
        return d < 0.0D ? -1 : d == 0.0D ? 0 : 1;
    }
}
