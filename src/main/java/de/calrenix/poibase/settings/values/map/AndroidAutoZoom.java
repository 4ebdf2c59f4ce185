/*
 * Zoom factor kept as a double from 1.0 to 1.6, with a default of 1.3. The slider moves in steps
 * of 0.1, and the value is shown with one decimal followed by "x".
 */
package de.calrenix.poibase.settings.values.map;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class AndroidAutoZoom extends SettingsDoubleRange
{
    private AndroidAutoZoom()
    {
        // The float literals widen to values slightly off 1.3 and 1.6, for example 1.2999999523.
        // toIndex rounds, so they still map to positions 13 and 16.
        super((double) 1.3f, 1.0d, (double) 1.6f);
        setInfo(
            R.string.androidAutoZoomTitle,
            R.string.androidAutoZoomDescr,
            "Gering",
            "Stark",
            "%.1fx");
    }

    public static AndroidAutoZoom getInstance()
    {
        return InstanceHolder.instance;
    }

    @Override
    public final Double fromInt(int position)
    {
        // Position 13 gives 1.3. toIndex(1.3) gives Math.round(13.0), which is 13, so the two
        // conversions invert each other on tenths.
        return position / 10d;
    }

    @Override
    public final int toIndex(Double value)
    {
        return (int) Math.round(value * 10);
    }

    public final static class InstanceHolder
    {
        public final static AndroidAutoZoom instance = new AndroidAutoZoom();
    }
}
