/*
 * A mutable holder that pairs a name with a description; both are null until set.
 */
package app.poi.data;

public final class LocalizedText {
    public String name;
    public String description;

    public LocalizedText() {
    }

}
