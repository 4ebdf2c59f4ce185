/*
 * Timer task that clicks a button on the UI thread once its delay runs out.
 */
package petrol.routing;

import android.widget.Button;

import de.calrenix.poibase.gui.CockpitActivity;

import java.util.TimerTask;

public final class AutoClickTask extends TimerTask {

  public final RouteCalcResultListener resultListener;

  public final Button button;


  public AutoClickTask(RouteCalcResultListener resultListener, Button button) {
    this.resultListener = resultListener;
    this.button = button;
  }


  /**
   * The cast holds because RouteCalcResultListener schedules this task only when the context is a
   * CockpitActivity.
   */
  @Override
  public void run() {
    ((CockpitActivity)resultListener.startTask.loadTask.context).runOnUiThread(new ButtonClickRunnable(this));
  }
}
