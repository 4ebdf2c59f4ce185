/*
 * Persists an integer range setting plus two optional pairs of do-not-show flag and text, all
 * under keys built from the class name. init() runs from the Numeric constructor and loads the
 * value and any stored pairs; hasDontShow and hasDontShow2nd record whether a pair was present so
 * save() knows to delete it. save() keeps a pair only while its flag is true.
 */
package de.calrenix.poibase.settings.NumericRange;

import android.content.Context;
import android.content.SharedPreferences;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.Objects;

import prefs.PreferencesHelper;

public class SettingsIntRange extends SettingsNumericRange<Integer>
{
    /**
     * These have no initializers, so the values init() sets during the superclass constructor are
     * not overwritten afterwards.
     */
    public boolean hasDontShow;
    public boolean hasDontShow2nd;

    public SettingsIntRange(Integer defaultValue, Integer minValue, Integer maxValue)
    {
        super(defaultValue, minValue, maxValue);
    }

    @Override
    public final Integer parse(String newText)
    {
        // Throws NumberFormatException for text that is not an integer.
        return Integer.valueOf(newText);
    }

    @Override
    public final int compareTo(Integer o)
    {
        Integer i2 = (Integer) o;
        return ((Integer) value).compareTo(i2);
    }

    @Override
    public Integer fromInt(int val)
    {
        return val;
    }

    @Override
    public int toIndex(Integer val)
    {
        return (int)val;
    }

    @Override
    public void init()
    {
        Context appCtx = PoibaseApp.getInstance();

        SharedPreferences prefs = PreferencesHelper.getPreferences(appCtx);
        value = prefs.getInt(this.getClass().getName(), (Integer) this.getDefaultValue());
        // A null flag marks that no pair was stored, as distinct from a stored false.
        if (prefs.contains(this.getPrefKey() + "_dontshow"))
        {
            hasDontShow = true;
            dontShowFlag = prefs.getBoolean(this.getClass().getName() + "_dontshow", false);
            dontShowText = prefs.getString(this.getClass().getName() + "_dontshowtext", "");
        }
        else
        {
            hasDontShow = false;
            dontShowFlag = null;
            dontShowText = "";
        }

        if (prefs.contains(this.getPrefKey() + "_dontshow2nd"))
        {
            hasDontShow2nd = true;
            dontShowFlag2nd = prefs.getBoolean(this.getClass().getName() + "_dontshow2nd", false);
            dontShowText2nd = prefs.getString(this.getClass().getName() + "_dontshowtext2nd", "");
        }
        else
        {
            hasDontShow2nd = false;
            dontShowFlag2nd = null;
            dontShowText2nd = "";
        }
    }

    @Override
    public void save()
    {
        Context appCtx = PoibaseApp.getInstance();

        SharedPreferences prefs = PreferencesHelper.getPreferences(appCtx);

        Objects.toString(value);

        // Each edit().apply() is a separate asynchronous commit, so the value and the flag keys
        // are not written as one unit.
        prefs.edit().putInt(this.getPrefKey(), (Integer) value).apply();
        // Reading the raw Boolean and checking null first avoids unboxing null; only a true flag
        // is written, and a false or null flag removes a previously stored pair instead.
        if (this.getDontShow(false) != null && this.getDontShow(false))
        {
            prefs.edit().putBoolean(this.getPrefKey() + "_dontshow", this.getDontShow(false)).apply();
            prefs.edit().putString(this.getPrefKey() + "_dontshowtext", dontShowText).apply();
        }
        else
            if (hasDontShow)
            {
                prefs.edit().remove(this.getPrefKey() + "_dontshow").apply();
                prefs.edit().remove(this.getPrefKey() + "_dontshowtext").apply();
                hasDontShow = false;
            }

        if (this.getDontShow2nd(false) != null && this.getDontShow2nd(false))
        {
            prefs.edit().putBoolean(this.getPrefKey() + "_dontshow2nd", this.getDontShow2nd(false)).apply();
            prefs.edit().putString(this.getPrefKey() + "_dontshowtext2nd", dontShowText2nd).apply();
        }
        else
            if (hasDontShow2nd)
            {
                prefs.edit().remove(this.getPrefKey() + "_dontshow2nd").apply();
                prefs.edit().remove(this.getPrefKey() + "_dontshowtext2nd").apply();
                hasDontShow2nd = false;
            }
    }




}
