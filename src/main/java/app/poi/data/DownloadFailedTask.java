/*
 * Runnable that shows an OK dialog with the download-failed message when run; the stored context
 * is cast to BaseActivity at that point, so it must be one.
 */
package app.poi.data;

import android.content.Context;

import app.routing.AppUtils;
import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.BaseActivity;

public final class DownloadFailedTask implements Runnable {
    public final Context context;

    public DownloadFailedTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        AppUtils.showOkDialog((BaseActivity) context, context.getString(R.string.download_failed));
    }
}
