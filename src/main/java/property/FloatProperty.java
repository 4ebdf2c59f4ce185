/*
 * Property whose set unboxes the Float and forwards it to setFloat; a null value throws
 * NullPointerException on unboxing.
 */
package property;

public abstract class FloatProperty<T> extends Property<T, Float> {
    public FloatProperty(String name) {
        super(name);
    }

    public abstract void setFloat(T object, float value);

    @Override
    public final void set(T object, Float value) {
        this.setFloat(object, value.floatValue());
    }
}
