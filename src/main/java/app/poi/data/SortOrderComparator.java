/*
 * Orders ListPosition objects by ascending pos, for example pos 2 before pos 5.
 */
package app.poi.data;

import java.util.Comparator;

 public final class SortOrderComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        ListPosition s1 = (ListPosition) o1;
        ListPosition s2 = (ListPosition) o2;

        return s1.pos - s2.pos;
    }
}
