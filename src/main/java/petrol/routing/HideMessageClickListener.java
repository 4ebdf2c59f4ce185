/*
 * No-button handler for the inline petrol message, also pressed by AutoClickTask when the
 * 120-second countdown ends: it stops the countdown timer and hides the message without showing
 * results.
 */
package petrol.routing;

import android.view.View;
import android.widget.LinearLayout;

public final class HideMessageClickListener implements View.OnClickListener {

  public final RouteCalcResultListener resultListener;

  public final LinearLayout layout;


  public HideMessageClickListener(RouteCalcResultListener resultListener, LinearLayout msgLayout) {
    this.resultListener = resultListener;
    this.layout = msgLayout;
  }


  @Override
  public void onClick(View v) {
    // Nulling the timer under the shared lock lets a later Yes or No press skip a second cancel.
    synchronized (resultListener.startTask.loadTask.owner.lock) {
      if (resultListener.startTask.loadTask.owner.countdownTimer != null) {
        resultListener.startTask.loadTask.owner.countdownTimer.cancel();
        resultListener.startTask.loadTask.owner.countdownTimer = null;
      }
    }
    layout.setVisibility(View.GONE);
  }
}
