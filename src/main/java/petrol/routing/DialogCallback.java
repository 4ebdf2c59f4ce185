package petrol.routing;

import app.routing.BackgroundModeDialog;

/**
 * Dialog answer for a refreshed search; only Yes shows the new results.
 */
public final class DialogCallback implements BackgroundModeDialog.ConfirmListener {

  public final RouteCalcResultListener resultListener;


  public DialogCallback(RouteCalcResultListener resultListener) {
    this.resultListener = resultListener;
  }


  @Override
  public void onConfirm(Boolean wasLong) {
    resultListener.startTask.loadTask.owner.showResults(resultListener.startTask.loadTask.context);
  }


  @Override
  public void onDecline(Boolean wasLong) {
    // intentionally empty
  }
}
