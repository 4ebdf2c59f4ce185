package types;

/**
 * Small int-coded enumerations: an enumeration of n constants is held as the ints 1..n, so a
 * constant's ordinal is its value minus one.
 */
public final class FilterCategory {
    /**
     * The constants of an enumeration of n entries, in order: 1, 2, ... n.
     */
    public static int[] values(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}
