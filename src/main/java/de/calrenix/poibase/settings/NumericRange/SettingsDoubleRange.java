/*
 * Stores a Double range setting as a float under getPrefKey(), converting between Double and float
 * in init() and save() and mapping values to int indexes for the shared range code.
 */
package de.calrenix.poibase.settings.NumericRange;

import android.content.Context;
import android.content.SharedPreferences;

import de.calrenix.poibase.app.PoibaseApp;

import prefs.PreferencesHelper;

public class SettingsDoubleRange extends SettingsNumericRange<Double>
{
    public SettingsDoubleRange(double defaultValue, double minValue, double maxValue)
    {
        super(defaultValue, minValue, maxValue);
    }

    @Override
    public final Double parse(String newVal)
    {
        return Double.parseDouble(newVal);
    }


    @Override
    public final int compareTo(Double val)
    {
        Double d = (Double) val;
        return ((Double)value).compareTo(d);
    }

    @Override
    public Double fromInt(int val)
    {
        return Double.valueOf(val);
    }

    @Override
    public int toIndex(Double val)
    {
        // The casts truncate toward zero, so 2.7 gives 2 and -2.7 gives -2.
        return (int)(double)val;
    }

    @Override
    public final void init()
    {
        Context appCtx = PoibaseApp.getInstance();

        SharedPreferences prefs = PreferencesHelper.getPreferences(appCtx);

        // Storing as float narrows precision: 0.1 saved and read back becomes about
        // 0.10000000149011612.
        value = (double)prefs.getFloat(this.getPrefKey(), (float)(double)this.getDefaultValue());
    }

    @Override
    public final void save()
    {
        Context appCtx = PoibaseApp.getInstance();

        SharedPreferences prefs = PreferencesHelper.getPreferences(appCtx);

        prefs.edit().putFloat(this.getPrefKey(), (float)(double)(Double)value).apply();
    }
}
