/*
 * Timer task fired once a second that posts a CountdownUpdateRunnable to the cockpit UI thread,
 * where the No button's remaining-seconds label is updated.
 */
package petrol.routing;

import android.widget.Button;

import de.calrenix.poibase.gui.CockpitActivity;

import java.util.TimerTask;

public final class CountdownTask extends TimerTask {

  public final RouteCalcResultListener resultListener;

  public final Button button;

  /**
   * Seconds counted so far; only the posted runnable increments it, on the UI thread, after each
   * label update.
   */
  public int elapsedSeconds = 0;


  public CountdownTask(RouteCalcResultListener resultListener, Button button) {
    this.resultListener = resultListener;
    this.button = button;
  }


  @Override
  public void run() {
    ((CockpitActivity)resultListener.startTask.loadTask.context).runOnUiThread(new
            CountdownUpdateRunnable(CountdownTask.this));
  }
}
