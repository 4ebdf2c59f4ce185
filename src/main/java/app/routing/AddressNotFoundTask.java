/*
 * Runnable that shows an "address not found" info dialog on the main thread, then reports a null
 * result with ERR_NO_RETRY to the callback if one was given.
 */
package app.routing;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.BaseActivity;

public final class AddressNotFoundTask implements Runnable {

    public final BaseActivity activity;

    public final RouteManager.SearchCallback callback;

    @Override
    public final void run() {
        AppUtils.showInfoDialogOnMain(activity.getString(R.string.address_not_found));
        if (callback != null) {
            callback.onSearchComplete(null, RouteManager.SearchStatus.ERR_NO_RETRY);
        }
    }

    public AddressNotFoundTask(BaseActivity activity, RouteManager.SearchCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

}
