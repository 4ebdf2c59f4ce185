/*
 * Base for range settings shown with a seekbar dialog: it holds dialog texts, a format string and
 * two optional do-not-show flags, and compareTo compares the current value with an argument.
 * getValue() clamps value into the lower and upper bounds, formatValue() renders values with the
 * format, and showSeekbar() opens the dialog with this object.
 */
package de.calrenix.poibase.settings.NumericRange;

import androidx.fragment.app.FragmentActivity;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;

import java.util.Formatter;

public abstract class SettingsNumericRange<T> extends NumericRange<T> implements Comparable<T>
{
    public String titleText = null;
    public String messageText = null;
    public String format = "";

    public Boolean dontShowFlag;
    public String dontShowText;
    public Boolean dontShowFlag2nd;
    public String dontShowText2nd;

    public SettingsNumericRange(T defaultValue, T minValue, T maxValue)
    {
        super(defaultValue, minValue, maxValue);
        // Field initializers in this class run after init(), but these four fields have none, so
        // what init() set survives; the default text is applied only when init() left a field
        // null.
        if (dontShowText == null)
            dontShowText = "nicht mehr zeigen";
        if (dontShowText2nd == null)
            dontShowText2nd = "nicht mehr zeigen";
    }

    public int descriptionResId = 0;
    public int summaryResId = 0;

    public final String getPrefKey()
    {
        return this.getClass().getName();
    }

    public abstract int toIndex(T val);
    public abstract T fromInt(int val);
    public T normalize(T val)
    {
        return val;
    }

    /**
     * A bound is enforced only once it differs from its limit; for example min 0, max 100,
     * lowerBound 10 and value 5 gives 10, and value itself is changed.
     */
    public final T getValue()
    {
        if (!lowerBound.equals(min))
            if (this.compareTo(lowerBound) < 0)
                value = lowerBound;

        if (!upperBound.equals(max))
            if (this.compareTo(upperBound) > 0)
                value = upperBound;

        return (T)value;
    }

    public abstract void save();

    public final void setInfo(int resIdDescription, int resIdSummary, String titleText, String messageText, String useFormatter)
    {
        this.titleText = titleText;
        this.messageText = messageText;
        this.descriptionResId = resIdDescription;
        this.summaryResId = resIdSummary;
        this.format = useFormatter;
    }

    /**
     * With the default empty format the result is an empty string; with "%d km" and 5 it is "5
     * km".
     */
    public final String formatValue(T value)
    {
        Formatter fm = new Formatter();
        fm.format(format, value);
        return fm.toString();
    }

    /**
     * realBool true maps an unset flag to false; false returns the raw value, which may be null.
     */
    public final Boolean getDontShow(boolean realBool)
    {
        if (realBool)
            return (dontShowFlag == null ? Boolean.FALSE : dontShowFlag);
        else
            return dontShowFlag;
    }

    public final Boolean getDontShow2nd(boolean realBool)
    {
        if (realBool)
            return (dontShowFlag2nd == null ? Boolean.FALSE : dontShowFlag2nd);
        else
            return dontShowFlag2nd;
    }

    public final String getDescription()
    {
        if (descriptionResId != 0)
            return PoibaseApp.getInstance().getString(descriptionResId);
        else
            return "";
    }

    public final String getSummary()
    {
        if (summaryResId != 0)
            return PoibaseApp.getInstance().getString(summaryResId);
        else
            return "";
    }


    /**
     * The wrapper lets positiveBtnAction be null.
     */
    public final void showSeekbar(FragmentActivity context, SettingsRangeSeekbar.SeekbarEventsPositiveBtn positiveBtnAction)
    {
        SettingsRangeSeekbar settings = new SettingsRangeSeekbar(this, getDescription());

        settings.showOkCancelDialog(context, new SettingsRangeSeekbar.SeekbarEventsPositiveBtn()
        {
            @Override
            public void onPositive()
            {
                if (positiveBtnAction != null)
                    positiveBtnAction.onPositive();
            }
        });
    }

}
