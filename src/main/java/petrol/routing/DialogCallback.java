/*
 * Answer handler for the new-results confirm dialog: a positive answer shows the owner's results,
 * a negative one does nothing, and both ignore wasLong.
 */
package petrol.routing;

import app.routing.ConfirmDialog;

public final class DialogCallback implements ConfirmDialog.ConfirmListener {

  public final RouteCalcResultListener resultListener;


  public DialogCallback(RouteCalcResultListener resultListener) {
    this.resultListener = resultListener;
  }


  @Override
  public void onPositive(Boolean wasLong) {
    resultListener.startTask.loadTask.owner.showResults(resultListener.startTask.loadTask.context);
  }


  @Override
  public void onNegative(Boolean wasLong) {
    // intentionally empty
  }
}
