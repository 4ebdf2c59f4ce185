package enums;

/**
 * Int-coded enumerations: a set of n entries holds the codes 1..n, and a code's ordinal is its
 * position in that set (code - 1). Code 0 stands for no entry.
 */
public final class FilterCategory {

    private FilterCategory() {
    }

    /** The codes of a set of count entries: 1, 2, ..., count. */
    public static int[] values(final int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /** Position of a code in its set; code 0 (no entry) throws like an ordinal taken of null. */
    public static int ordinal(final int code) {
        if (code == 0) {
            throw new NullPointerException("no entry");
        }
        return code - 1;
    }
}
