/*
 * Immutable pair of a position and an index, used as a sorting helper entry, with value equality
 * over both fields.
 */
package app.poi.data;

/**
 * Poi Sorting Helper List Entry
 */
public final class ListPosition {
  public final int pos;
  public final int idx;

  public ListPosition() {
    this(0, 0);
  }

  public ListPosition(int pos, int idx) {
    this.pos = pos;
    this.idx = idx;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ListPosition)){
      return false;
    }
    ListPosition o = (ListPosition) obj;
    if (this.pos != o.pos) {
      return false;
    }
    return this.idx == o.idx;
  }

  @Override
  public final int hashCode() {
    // Combines the fields as pos * 31 + idx, e.g. (2, 5) gives 67; (0, 67) gives the same hash but
    // is not equal.
    int result = this.pos * 31 + this.idx;
    return result;
  }

  @Override
  public final String toString() {
    return "SortingHelperListEntry(pos=" + this.pos + ", idx=" + this.idx + ')';
  }
}
