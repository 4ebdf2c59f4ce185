/*
 * Handles the positive button of the activation-code dialog. It reads the typed code, requires
 * exactly 17 characters, and compares the code's keyed SHA-256 HMAC hex digest with fixed digests
 * to pick the outcome. A matching code is stored as a cached setting, and a success dialog is
 * shown whose confirmation restarts the app through one of the two callback classes. Otherwise an
 * info dialog reports an error or that pro is already active. The dialog is dismissed only on the
 * success and already-active paths, so a short or wrong code leaves it open for another try.
 */
package de.calrenix.poibase.gui;

import android.view.View;

import app.poi.data.ApiClient;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.values.license.ComputerBildGiveawayCode;

public final class CouponClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        // The input field has an all-caps filter, so the text is uppercase; the digest is computed
        // before the length check and may be null, which every later branch tests.
        String strUpperCase = showListener.input.getText().toString();
        String strDataHash = ApiClient.hmacSha256Hex("h!eN738J0yuiH", strUpperCase);
        // A wrong length shows the required count and returns without dismissing the input dialog.
        if(strUpperCase.length() != 17)
        {
            AppUtils.showInfoDialogOnMain((new StringBuilder()).append(showListener.itemClickListener.fragment.getString(R.string.couponcode_needs)).append(" 17 ").append(showListener.itemClickListener.fragment.getString(R.string.coupon_code_needs_chars)).toString());
            return;
        }
        // This is false only when the build is not variant six, the primary gate is monitored, and
        // the digest matches one of the first two values; that combination falls to the else
        // branch and reports pro as already active.
        if(AppUtils.isVariantSix() == true || PoibaseApp.getInstance().primaryGate.isMonitored() == false || strDataHash == null || strDataHash.compareToIgnoreCase("846a93b65370cdd9cb449df5c52f8ed5d59a0ab4a62052d5bb4a45e00286cf35") != 0 && strDataHash.compareToIgnoreCase("3de045d41fb1189e00606c5a7dccc84055a10d4cf4486fca16cb2d5b8b9f44c5") != 0)
        {
            // Inside the outer branch, a match on one of the first two digests outside variant six
            // implies the primary gate is not monitored, so this is a fresh activation.
            if(AppUtils.isVariantSix() == false && strDataHash != null && (strDataHash.compareToIgnoreCase("846a93b65370cdd9cb449df5c52f8ed5d59a0ab4a62052d5bb4a45e00286cf35") == 0 || strDataHash.compareToIgnoreCase("3de045d41fb1189e00606c5a7dccc84055a10d4cf4486fca16cb2d5b8b9f44c5") == 0))
            {
                ComputerBildGiveawayCode.getInstance().setCachedValue(showListener.itemClickListener.fragment.getActivity(), strUpperCase);
                ConfirmDialog backgroundModeDialog = AppUtils.showInfoDialog(showListener.itemClickListener.fragment.getString(R.string.activation_successful));
                showListener.dialog.dismiss();
                backgroundModeDialog.listener = new ActivationSuccessCallbackOne();
            } else
            if(AppUtils.isVariantTwo() == true && PoibaseApp.getInstance().primaryGate.isMonitored() == true && strDataHash != null && strDataHash.compareToIgnoreCase("3170ba39dd10bb818e1f67dea78b273af38631cceeb43e4095155a991e00e49b") == 0)
            {
                // On variant two with the gate already monitored, a third digest only reports that
                // pro is active and closes the dialog.
                AppUtils.showInfoDialogOnMain(showListener.itemClickListener.fragment.getString(R.string.pro_version_activated_already));
                showListener.dialog.dismiss();
            } else
            if(AppUtils.isCampingOnly() == true && strDataHash != null && strDataHash.compareToIgnoreCase("d78a8741d3390a33ab8bc2c633beed76e9961875e3a3d59a64c68c097361cdda") == 0)
            {
                // Camping-only builds accept a separate digest and use the second restart
                // callback.
                ComputerBildGiveawayCode.getInstance().setCachedValue(showListener.itemClickListener.fragment.getActivity(), strUpperCase);
                ConfirmDialog backgroundModeDialog = AppUtils.showInfoDialog(showListener.itemClickListener.fragment.getString(R.string.activation_successful));
                showListener.dialog.dismiss();
                backgroundModeDialog.listener = new ActivationSuccessCallbackTwo();
            } else
            {
                // Any other code, including a null digest, reports an error and leaves the dialog
                // open.
                AppUtils.showInfoDialogOnMain(showListener.itemClickListener.fragment.getString(R.string.couponcode_error));
            }
        } else
        {
            AppUtils.showInfoDialogOnMain(showListener.itemClickListener.fragment.getString(R.string.pro_version_activated_already));
            showListener.dialog.dismiss();
        }
    }

    /**
     * Gives access to the dialog, its input field, and the fragment used for strings and the
     * activity.
     */
    public final ShowListener showListener;

    public CouponClickListener(ShowListener showlistener)
    {
        showListener = showlistener;
    }
}
