package app.ui2;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import app.routing.PoiSearchTask;

// Hält den Status über Umdrehung hinweg
public final class RetainedTaskFragment extends Fragment {
    public PoiSearchTask taskController;
    public boolean started = false;

    /**
     * A new task controller is created on each attach, bound to the newly attached activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.taskController = new PoiSearchTask(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the fragment instance survives configuration changes.
        setRetainInstance(true);
    }

    /**
     * Dismisses a showing dialog and clears callbacks so the detached activity is no longer
     * called.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (this.taskController != null) {
            if (this.taskController.progressDialog != null && this.taskController.progressDialog.isShowing()) {
                this.taskController.progressDialog.dismiss();
            }
            this.taskController.callbacks = null;
            this.taskController = null;
        }
    }
}
