package removal;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure listener of the driving-fence removal (ActivityRecognitionIntentService.setMonitoring).
 * A failed removal changes nothing on the app side.
 */
public final class RemoveFenceListener implements OnFailureListener {

    @Override
    public final void onFailure(Exception e) {
    }
}
