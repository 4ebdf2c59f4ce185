package registration;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure listener of the driving-fence registration (ActivityRecognitionIntentService.setMonitoring).
 * A failed registration changes nothing: the autostart stays off until the next setMonitoring.
 */
public final class AddFenceListener implements OnFailureListener {

    @Override
    public final void onFailure(Exception e) {
    }
}
