/*
 * Draws a lock icon over a button when the user lacks access to the feature the button stands for.
 * The constructor reads the feature id from the layout attributes and registers for
 * "LicenseInfoUpdate" broadcasts. Each broadcast triggers a redraw, and onDraw re-checks access
 * every time it paints. The receiver is unregistered when the view leaves its window.
 */
package de.calrenix.poibase.custom.Controls;

import attrs.BitUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.billing.PurchaseUtils;
import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LockableButton extends androidx.appcompat.widget.AppCompatButton
{
    @SuppressWarnings("FieldCanBeLocal")
    public Bitmap lockIcon = null;
    /**
     * Stays -1 when the layout gives no value. In that case access follows the monitoring state
     * instead of a purchase.
     */
    public int lockTypeId = -1;

    public LockableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs)
    {
        TypedArray bitCustomization = context.getTheme().obtainStyledAttributes(attrs, BitUtils.LOCKABLE_ATTRS, 0, 0);

        try
        {
            // Index 0 refers to the first attribute in BitUtils.LOCKABLE_ATTRS. The default -1
            // applies when the layout leaves it unset.
            lockTypeId = bitCustomization.getInt(0, -1);
        }
        finally
        {
            // Recycling in finally returns the TypedArray even when reading the attribute throws.
            bitCustomization.recycle();
        }

        // handle licensing info updates
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(licenseReceiver, new IntentFilter("LicenseInfoUpdate"));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in initAttributes. Without it, the broadcast manager would
        // keep a reference to this detached view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(licenseReceiver);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips the lock check until the application instance exists, so only the plain button is
        // painted.
        if (PoibaseApp.getInstance() == null) return;

        boolean hasAccess;

        if (AppUtils.hasProAccess()) {
            hasAccess = true;

        } else {
            // Pro access always unlocks. Otherwise an unset id (-1) falls back to active
            // monitoring, and an id such as 7 is checked as purchase "7".
            hasAccess = lockTypeId == -1 ?
                    PoibaseApp.getInstance().hasActiveMonitoring() :
                    PurchaseUtils.isPurchased(Integer.toString(lockTypeId));
        }

        if (!hasAccess) {
            if (lockIcon == null) {
                lockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lock);
                // A square a third of the button's width: a 90 px wide button gets a 30x30 icon.
                lockIcon = Bitmap.createScaledBitmap(lockIcon, getWidth() / 3, getWidth() / 3, true);
            }

            if (lockIcon != null) {
                // Top-right corner: with width 90 and icon 30, the icon is drawn at x = 60, y = 0.
                canvas.drawBitmap(lockIcon, getWidth() - lockIcon.getWidth(), 0, null);
            }
        }
    }

    public final BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // postInvalidate may be called off the UI thread; it schedules an onDraw that
            // re-evaluates access after the licence change.
            postInvalidate();
        }
    };
}
