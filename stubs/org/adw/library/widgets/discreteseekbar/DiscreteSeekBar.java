// Stand-in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar (discrete-seekbar library,
// not served by any registry). A SeekBar that holds min, max and value, reports changes to its
// OnProgressChangeListener and formats the value for its indicator. Written from the app's calls.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Formatter;
import java.util.Locale;

public class DiscreteSeekBar extends SeekBar {

    /** Callbacks as the app overrides them: a = tracking starts, b = tracking stops, c = value changed. */
    public interface OnProgressChangeListener {
        void a();

        void b(DiscreteSeekBar seekBar);

        void c(int value);
    }

    /** Turns the progress value into the value (or text) the indicator shows. */
    public abstract static class NumericTransformer {
        public abstract int transform(int value);

        public String transformToString(int value) {
            return String.valueOf(value);
        }

        public boolean useStringTransform() {
            return false;
        }
    }

    /** The default transformer: the value as it is. */
    public static final class DefaultNumericTransformer extends NumericTransformer {
        @Override
        public int transform(int value) {
            return value;
        }
    }

    private OnProgressChangeListener listener;
    private NumericTransformer numericTransformer = new DefaultNumericTransformer();
    private String indicatorFormatter;
    private boolean indicatorPopupEnabled = true;
    private int minFreeRange = Integer.MIN_VALUE;
    private int maxFreeRange = Integer.MAX_VALUE;
    private boolean tracking;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.c(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                if (listener != null) listener.a();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (listener != null) listener.b(DiscreteSeekBar.this);
            }
        });
    }

    /** Reads the dsb_* layout attributes (min, max, value, formatter, popup) by name. */
    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) return;
        int min = 0, max = 100, value = 0;
        boolean hasValue = false, found = false;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name == null || !name.startsWith("dsb_")) continue;
            found = true;
            switch (name) {
                case "dsb_min": min = intAttr(attrs, i, min); break;
                case "dsb_max": max = intAttr(attrs, i, max); break;
                case "dsb_value": value = intAttr(attrs, i, value); hasValue = true; break;
                case "dsb_indicatorFormatter": indicatorFormatter = attrs.getAttributeValue(i); break;
                case "dsb_indicatorPopupEnabled":
                    indicatorPopupEnabled = attrs.getAttributeBooleanValue(i, true);
                    break;
                default: break;
            }
        }
        if (!found) return;
        setMax(Math.max(max, min));
        setMin(min);
        setProgress(hasValue ? value : min);
    }

    private static int intAttr(AttributeSet attrs, int index, int def) {
        String raw = attrs.getAttributeValue(index);
        try {
            return raw != null ? Integer.parseInt(raw.trim()) : def;
        } catch (NumberFormatException e) {
            return attrs.getAttributeIntValue(index, def);
        }
    }

    @Override
    public synchronized void setMin(int min) {
        // The library keeps max above min; a larger min moves max up first.
        if (min > getMax()) super.setMax(min);
        super.setMin(min);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.numericTransformer = transformer != null ? transformer : new DefaultNumericTransformer();
    }

    public NumericTransformer getNumericTransformer() {
        return numericTransformer;
    }

    /** A java.util.Formatter pattern such as "%d%%" for the indicator text. */
    public void setIndicatorFormatter(String formatter) {
        this.indicatorFormatter = formatter;
    }

    public void setIndicatorPopupEnabled(boolean enabled) {
        this.indicatorPopupEnabled = enabled;
    }

    public boolean isIndicatorPopupEnabled() {
        return indicatorPopupEnabled;
    }

    /** Lower end of the freely selectable part of the scale; the bar itself still spans min..max. */
    public void setMinFreeRange(int value) {
        this.minFreeRange = value;
        invalidate();
    }

    /** Upper end of the freely selectable part of the scale. */
    public void setMaxFreeRange(int value) {
        this.maxFreeRange = value;
        invalidate();
    }

    public int getMinFreeRange() {
        return Math.max(minFreeRange, getMin());
    }

    public int getMaxFreeRange() {
        return Math.min(maxFreeRange, getMax());
    }

    public boolean isInFreeRange(int value) {
        return value >= getMinFreeRange() && value <= getMaxFreeRange();
    }

    public boolean isTracking() {
        return tracking;
    }

    /** The text the indicator shows for the current value. */
    public String getIndicatorText() {
        return indicatorText(getProgress());
    }

    /** The text the indicator shows for a value: the transformer's string, or the formatted number. */
    public String indicatorText(int value) {
        if (numericTransformer.useStringTransform()) {
            return numericTransformer.transformToString(value);
        }
        int shown = numericTransformer.transform(value);
        if (indicatorFormatter == null) return String.valueOf(shown);
        return new Formatter(new StringBuilder(), Locale.getDefault()).format(indicatorFormatter, shown).toString();
    }
}
