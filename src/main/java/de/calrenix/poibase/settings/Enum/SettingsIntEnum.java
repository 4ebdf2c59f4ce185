/*
 * Persists an integer enum setting in the app's SharedPreferences under the concrete class name,
 * so all instances of one subclass share a single entry. init() loads it during construction,
 * getValue() swaps a locked value back to the default, and save() writes value asynchronously with
 * apply().
 */
package de.calrenix.poibase.settings.Enum;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.Objects;

import prefs.PreferencesHelper;

public class SettingsIntEnum extends SettingsNumericEnum<Integer>
{
    public SettingsIntEnum(Integer defaultValue, SparseArray<String> labels, int resIdTitle, int resIdSummary)
    {
        super(defaultValue, labels, resIdTitle, resIdSummary);
    }

    @Override
    public final Integer parse(String newVal)
    {
        return Integer.parseInt(newVal);
    }

    @Override
    public final void init()
    {
        Context appCtx = PoibaseApp.getInstance();

        SharedPreferences prefs = PreferencesHelper.getPreferences(appCtx);
        value = prefs.getInt(this.getClass().getName(), this.getDefaultValue());

    }

    /**
     * The reset changes value in memory only; for example default 0, stored 2 and 2 locked gives
     * 0, while the store still holds 2 until save() runs.
     */
    public final Integer getValue()
    {
        if (isLocked(value))
            value = this.getDefaultValue();

        return value;
    }

    public final void save()
    {
        Context appCtx = PoibaseApp.getInstance();

        SharedPreferences prefs = PreferencesHelper.getPreferences(appCtx);
        Objects.toString(value);
        prefs.edit().putInt(this.getClass().getName(), value).apply();
    }
}
