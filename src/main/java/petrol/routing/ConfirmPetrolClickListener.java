/*
 * Yes-button handler for the inline petrol message: it stops the countdown, hides the message and
 * shows the new results.
 */
package petrol.routing;

import android.view.View;
import android.widget.LinearLayout;

public final class ConfirmPetrolClickListener implements View.OnClickListener {

  public final RouteCalcResultListener resultListener;

  public final LinearLayout layout;


  public ConfirmPetrolClickListener(RouteCalcResultListener resultListener, LinearLayout msgLayout) {
    this.resultListener = resultListener;
    this.layout = msgLayout;
  }


  @Override
  public void onClick(View v) {
    // Cancelling under the owner's lock, which also guards creating the timer, stops a pending
    // auto-click from pressing No after Yes was chosen; nulling the field lets later handlers skip
    // the cancel.
    synchronized (resultListener.startTask.loadTask.owner.lock) {
      if (resultListener.startTask.loadTask.owner.countdownTimer != null) {
        resultListener.startTask.loadTask.owner.countdownTimer.cancel();
        resultListener.startTask.loadTask.owner.countdownTimer = null;
      }
    }
    layout.setVisibility(View.GONE);
    resultListener.startTask.loadTask.owner.showResults(resultListener.startTask.loadTask.context);
  }
}
