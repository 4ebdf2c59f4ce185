/*
 * Clicks the AutoClickTask's button, and is posted to the UI thread so the view is touched there.
 */
package petrol.routing;

public final class ButtonClickRunnable implements Runnable {

  public final AutoClickTask task;


  public ButtonClickRunnable(AutoClickTask task) {
    this.task = task;
  }


  @Override
  public void run() {
    task.button.performClick();
  }
}
