/*
 * Image view that paints a lock image over its whole width when the user lacks access to the
 * linked feature. The constructor reads the feature id and registers for "LicenseInfoUpdate"
 * broadcasts. A broadcast forces a redraw, onDraw re-checks access on every paint, and detaching
 * unregisters the receiver.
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

public class LockableImageView extends androidx.appcompat.widget.AppCompatImageView {
    @SuppressWarnings("FieldCanBeLocal")
    public Bitmap lockIcon = null;
    /**
     * -1 means no attribute was set, so access depends on monitoring instead of a purchase.
     */
    public int lockTypeId = -1;

    public LockableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray bitCustomization = context.getTheme().obtainStyledAttributes(attrs, BitUtils.LOCKABLE_ATTRS, 0, 0);

        try
        {
            lockTypeId = bitCustomization.getInt(0, -1);
        }
        finally
        {
            // Recycled in finally so the TypedArray goes back even if getInt throws.
            bitCustomization.recycle();
        }

        // handle licensing info updates
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(licenseReceiver, new IntentFilter("LicenseInfoUpdate"));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the constructor's registration so the broadcast manager stops referencing this
        // view once it is off screen.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(licenseReceiver);
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (PoibaseApp.getInstance() == null) return;

        boolean hasAccess;

        if (AppUtils.hasProAccess()) {
            hasAccess = true;

        } else {
            // Pro access unlocks outright. Otherwise id -1 checks active monitoring, and an id
            // like 3 checks purchase "3".
            hasAccess = lockTypeId == -1 ?
                    PoibaseApp.getInstance().hasActiveMonitoring() :
                    PurchaseUtils.isPurchased(Integer.toString(lockTypeId));
        }

        if (!hasAccess) {
            if (lockIcon == null) {
                lockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lock);
                // Scaled to a square as wide as the view: a 120 px wide view gets a 120x120 lock.
                lockIcon = Bitmap.createScaledBitmap(lockIcon, getWidth(), getWidth(), true);
            }

            if (lockIcon != null) {
                // Drawn from the top-left corner, covering the view's full width.
                canvas.drawBitmap(lockIcon, 0, 0, null);
            }
        }
    }

    public final BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Requests a redraw from any thread so the lock shows or disappears after licence data
            // changes.
            postInvalidate();
        }
    };
}
