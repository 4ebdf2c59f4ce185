/*
 * Named accessor for a value of type V on objects of type T; set throws
 * UnsupportedOperationException unless a subclass overrides it.
 */
package property;

public abstract class Property<T, V> {
    public final String name;

    public Property(String name) {
        this.name = name;
    }

    public abstract V get(T object);

    public void set(T object, V value) {
        throw new UnsupportedOperationException("Property " + this.name + " is read-only");
    }
}
