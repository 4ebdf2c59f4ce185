/*
 * Property whose set unboxes the Integer for setInt, so a null value throws NullPointerException.
 */
package property;

public abstract class IntProperty<T> extends Property<T, Integer> {
    public IntProperty(String name) {
        super(name);
    }

    public abstract void setInt(T obj, int value);

    @Override
    public final void set(T object, Integer value) {
        this.setInt(object, value);
    }
}
