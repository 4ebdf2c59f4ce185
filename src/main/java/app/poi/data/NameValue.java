/*
 * Immutable name and value pair; the name must not be null, while the value may be.
 */
package app.poi.data;

public final class NameValue {
    public final String name;
    public final String value;

    public NameValue(String str, String str2) {
        if (str == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = str;
        this.value = str2;
    }
}
