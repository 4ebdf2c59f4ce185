/*
 * Adds min and max limits plus movable lower and upper bounds that start equal to them; all four
 * are assigned only after init() has run.
 */
package de.calrenix.poibase.settings.NumericRange;

import de.calrenix.poibase.settings.Numeric;

public abstract class NumericRange<T> extends Numeric<T>
{
    public T max;
    public T min;
    public T upperBound;
    public T lowerBound;

    public NumericRange(T defaultValue, T minValue, T maxValue)
    {
        super(defaultValue);

        min = minValue;
        max = maxValue;

        lowerBound = min;
        upperBound = max;
    }

}
