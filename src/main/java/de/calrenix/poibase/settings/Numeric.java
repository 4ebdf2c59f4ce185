/*
 * Base for a typed setting whose value starts at the default and is then replaced by init(), which
 * runs before any subclass field initializer.
 */
package de.calrenix.poibase.settings;

public abstract class Numeric<T>
{
    public T value;
    public T defaultValue;

    public Numeric(T defaultValue)
    {
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        init();
    }

    public abstract T parse(String newVal);
    public abstract void init();

    public final T getDefaultValue()
    {
        return this.defaultValue;
    }
}
