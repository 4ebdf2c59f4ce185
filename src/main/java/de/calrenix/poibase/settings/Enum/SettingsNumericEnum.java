/*
 * Adds title and summary string resource ids to an enum setting and resolves them through the
 * application instance.
 */
package de.calrenix.poibase.settings.Enum;

import android.util.SparseArray;

import de.calrenix.poibase.app.PoibaseApp;

public abstract class SettingsNumericEnum<T> extends NumericEnum<T>
{
    public int resIdTitle = 0;
    public int resIdSummary = 0;

    public SettingsNumericEnum(T defaultValue, SparseArray<String> labels, int resIdTitle, int resIdSummary)
    {
        super(defaultValue, labels);
        this.resIdTitle = resIdTitle;
        this.resIdSummary = resIdSummary;
    }

    /**
     * A resource id of 0 means none and gives an empty string instead of a lookup.
     */
    public final String getSummary()
    {
        if (resIdSummary != 0)
            return PoibaseApp.getInstance().getString(resIdSummary);
        else
            return "";
    }

    public final String getTitle()
    {
        if (resIdTitle != 0)
            return PoibaseApp.getInstance().getString(resIdTitle);
        else
            return "";
    }
}
