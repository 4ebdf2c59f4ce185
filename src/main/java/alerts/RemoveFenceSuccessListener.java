package alerts;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success listener of the driving-fence removal (ActivityRecognitionIntentService.setMonitoring):
 * the fence is gone and nothing more is to be done.
 */
public final class RemoveFenceSuccessListener implements OnSuccessListener<Void> {

    @Override
    public final void onSuccess(Void unused) {
    }
}
