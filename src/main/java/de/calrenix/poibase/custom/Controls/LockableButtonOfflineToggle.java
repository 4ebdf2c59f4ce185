/*
 * Offline toggle button that keeps the lock overlay and access checks of LockableButton and swaps
 * its background between on and off drawables when setChecked is called.
 */
package de.calrenix.poibase.custom.Controls;

import android.content.Context;
import android.util.AttributeSet;

import de.calrenix.poibase.R;

public class LockableButtonOfflineToggle extends LockableButton
{
    public LockableButtonOfflineToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public void setChecked(boolean checked)
    {
        // Only the background changes; no checked state is stored, so callers must pass the state
        // again whenever it changes.
        if (checked) {
            setBackgroundResource(R.drawable.btn_offline_on);
        } else {
            setBackgroundResource(R.drawable.btn_offline_off);
        }
    }
}
