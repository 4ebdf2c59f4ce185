/*
 * Caches a string setting stored under the class name, reading SharedPreferences on first access
 * and writing through on every set.
 */
package de.calrenix.poibase.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import prefs.PreferencesHelper;

public class Text
{
    public String cachedValue = null;
    public final String getCachedValue(Context context)
    {
        if (cachedValue == null)
        {
            SharedPreferences prefs = PreferencesHelper.getPreferences(context);

            try
            {
                // If the key holds a non-string value, the ClassCastException leaves cachedValue
                // null, so the next call reads again.
                cachedValue = prefs.getString(this.getClass().getName(), "");
            }
            catch (ClassCastException ex)
            {
                ex.printStackTrace();
            }
        }

        return cachedValue;
    }
    public final void setCachedValue(FragmentActivity context, String value)
    {
        cachedValue = value;

        SharedPreferences prefs = PreferencesHelper.getPreferences(context);
        // apply() writes asynchronously; the cache is updated first, so reads see the new value at
        // once.
        prefs.edit().putString(this.getClass().getName(), value).apply();
    }
}
