/*
 * One countdown tick: relabels the No button with the seconds left out of 120, sounds a
 * notification at the halfway mark, then advances the counter.
 */
package petrol.routing;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class CountdownUpdateRunnable implements Runnable {

  public final CountdownTask task;


  public CountdownUpdateRunnable(CountdownTask task) {
    this.task = task;
  }


  @Override
  public void run() {
    // Example: on the first tick elapsedSeconds is 0, so the label is the str_no text plus "
    // (120s)"; at elapsed 60 it shows " (60s)" and the sound plays.
    task.button.setText(PoibaseApp.getInstance().getString(R.string.str_no)
            + " (" + (120 - task.elapsedSeconds) + "s)");
    if (120 - task.elapsedSeconds == 60) {
      try {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(PoibaseApp.getInstance(), notification);
        r.play();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    task.elapsedSeconds++;
  }
}
