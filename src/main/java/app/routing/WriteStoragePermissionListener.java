/*
 * ConfirmListener that, on Yes, sets PoibaseApp.dialogShown and requests the
 * write-external-storage runtime permission for its activity; No does nothing. The answer reaches
 * the activity's onRequestPermissionsResult with request code 23782.
 */
package app.routing;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import de.calrenix.poibase.app.PoibaseApp;
import androidx.core.app.ActivityCompat;

public final class WriteStoragePermissionListener implements ConfirmDialog.ConfirmListener {

    public final String permission;

    public final Activity activity;

    @Override
    public final void onNegative(Boolean stopAskingAgain) {

    }

    @Override
    public final void onPositive(Boolean stopAskingAgain) {
        PoibaseApp.dialogShown = true;
        String[] permissionArray = new String[1];
        permissionArray[0] = permission;
        ActivityCompat.requestPermissions(activity, permissionArray, 23782);
    }

    public WriteStoragePermissionListener(FragmentActivity activity) {
        permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        this.activity = activity;
    }

}
