package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.CockpitActivity;

/**
 * Closes the cockpit's vote bar after a vote, a close_vote broadcast or the delayed refresh:
 * speech listening stops, the bar hides and a pending delayed refresh is dropped.
 */
public final class CockpitRefreshRunnable implements Runnable {
    public final CockpitActivity activity;

    public CockpitRefreshRunnable(CockpitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listeningForSpeech = false;
        if (activity.speechRecognizer != null) {
            activity.speechRecognizer.cancel();
        }
        LinearLayout voteLayout = (LinearLayout) activity.findViewById(R.id.vote_layout);
        if (voteLayout != null) {
            voteLayout.setVisibility(View.GONE);
        }
        synchronized (activity.lock2) {
            if (activity.timer != null) {
                activity.timer.cancel();
                activity.timer = null;
            }
        }
    }
}
