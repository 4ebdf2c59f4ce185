/*
 * Minimum and maximum settings for review text, which bindCategory writes as "min" and "max";
 * equality and hash use both values.
 */
package app.poi.data;

public final class ReviewText {
    public int max;
    public int min;

    public ReviewText() {
        this(0);
    }

    /**
     * The argument is ignored; new instances start with min 0 and max -1.
     */
    public ReviewText(int i) {
        this.min = 0;
        this.max = -1;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReviewText)) {
            return false;
        }
        ReviewText reviewText = (ReviewText) obj;
        if (this.min != reviewText.min) {
            return false;
        }
        return this.max == reviewText.max;
    }

    public final int hashCode() {
        return (this.min * 31) + this.max;
    }

    public final String toString() {
        return "ReviewText(mMin=" + this.min + ", mMax=" + this.max + ")";
    }
}
