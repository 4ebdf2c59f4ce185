/*
 * Handles the answer to a pro-upgrade prompt: confirming opens the premium screen with a request
 * to start the purchase. On either answer, when directStart is true and this is not the camping
 * version, the pro setting flag is cleared.
 */
package app.routing;

import android.content.Context;
import android.content.Intent;

import de.calrenix.poibase.gui.PremiumActivity;
import de.calrenix.poibase.services.AppSettings;

public final class ProUpgradeListener implements ConfirmDialog.ConfirmListener {

    public final Context context;

    public ProUpgradeListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onPositive(final Boolean directStart)
    {
        Intent intent = new Intent(context, PremiumActivity.class);
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The value is the string "true", not a boolean extra, so the reader must compare strings.
        intent.putExtra("startBuyPro", "true");
        context.startActivity(intent);

        if(directStart && !AppUtils.isCampingVersion())
            AppSettings.pro.setFlag(false, 2);
    }

    @Override
    public void onNegative(final Boolean directStart)
    {
        if(directStart && !AppUtils.isCampingVersion())
            AppSettings.pro.setFlag(false, 2);
    }
}
