package app.ui2;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

import app.routing.PoiSearchTask;

// Hält den Status über Umdrehung hinweg
public final class RetainedTaskFragment extends Fragment {
    public PoiSearchTask taskController;
    public boolean started = false;

    /**
     * Each attach creates a new task controller bound to the newly attached activity, unless a
     * search is still running (e.g. across a rotation): that controller is kept and re-bound.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (this.taskController != null && this.taskController.getStatus() == AsyncTask.Status.RUNNING) {
            this.taskController.callbacks = (PoiSearchTask.SearchTaskCallbacks) activity;
        } else {
            this.taskController = new PoiSearchTask(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the fragment instance survives configuration changes.
        setRetainInstance(true);
    }

    /**
     * Dismisses a showing dialog and clears callbacks so the detached activity is no longer
     * called. A running controller is kept for the next attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (this.taskController != null) {
            if (this.taskController.progressDialog != null && this.taskController.progressDialog.isShowing()) {
                this.taskController.progressDialog.dismiss();
            }
            this.taskController.callbacks = null;
        }
    }
}
