/*
 * Stores an enumerated numeric setting whose choices are the keys of a label SparseArray, with a
 * lazily created list of locked choices. labels is assigned only after Numeric's constructor has
 * already run init(), so init() cannot use it.
 */
package de.calrenix.poibase.settings.Enum;

import android.util.SparseArray;

import de.calrenix.poibase.settings.Numeric;

import java.util.ArrayList;

public abstract class NumericEnum<T> extends Numeric<T>
{
    public ArrayList<Integer> lockedValues;
    public SparseArray<String> labels;
    public boolean naviRequired = false;

    public NumericEnum(T defaultValue, SparseArray<String> labels)
    {
        super(defaultValue);

        this.labels = labels;
    }

    /**
     * Duplicates are skipped, but naviRequired is overwritten on every call, so the last call sets
     * it for all locked values.
     */
    public final void lockValue(int enumValue, boolean naviRequired)
    {
        if (lockedValues == null)
            lockedValues = new ArrayList<>();

        if (!lockedValues.contains(enumValue))
            lockedValues.add(Integer.valueOf(enumValue));

        this.naviRequired = naviRequired;
    }
    public final boolean isLocked(int enumValue)
    {
        if (lockedValues != null)
            return lockedValues.contains(enumValue);
        else
            return false;
    }

    public final String getLabel(int value)
    {
        return labels.get(value);
    }

}
