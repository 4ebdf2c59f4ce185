/*
 * Pairs a name used for lookup with a label shown to the user.
 */
package app.routing;

public final class ListItem {
    public final String name;
    public final String label;

    public ListItem(String name, String label) {
        this.name = name;
        this.label = label;
    }
}
