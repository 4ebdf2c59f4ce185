/*
 * Handles the result of the route calculation started by RouteStartTask. On success it refreshes
 * the map if the flag is set, then presents results by context: the main activity gets them
 * directly, while other contexts get a notification sound and then either a yes/no prompt when a
 * selection was kept (inline with a two-minute auto-No in the cockpit, a dialog elsewhere), the
 * results, or a nothing-found toast. Every success ends in READY_FOR_SELECTION; an error shows a
 * toast and resets to NOT_LOADED.
 */
package petrol.routing;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.here.android.mpa.routing.RoutingError;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.services.AppSettings;

import app.routing.ConfirmDialog;

import java.util.Timer;
import java.util.TimerTask;

public final class RouteCalcResultListener implements PetrolRouteSelector.RouteResultListener {

  public final RouteStartTask startTask;


  public RouteCalcResultListener(RouteStartTask startTask) {
    this.startTask = startTask;
  }


  @Override
  public void onRouteResult(RoutingError result) {
    // route calculated and sorted
    if (result == RoutingError.NONE) {
			if (AppSettings.abstractThirdBit65536.isFlagSet()) {
				startTask.loadTask.owner.updateMap();
			}
      if (!(startTask.loadTask.context instanceof POIbaseMainActivity)) {
        try {
          Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          Ringtone r = RingtoneManager.getRingtone(PoibaseApp.getInstance(), notification);
          r.play();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // With keepSelection this point is reached after PoiLoadTask judged a new price better or
        // could not compare, so the user is asked before the results are shown.
        if (startTask.loadTask.keepSelection) {
          if (startTask.loadTask.context instanceof CockpitActivity) {
            LinearLayout msgLayout =
              (LinearLayout)((CockpitActivity)startTask.loadTask.context).findViewById(R.id.section_petrol_info_msg);
            Button btnNo = msgLayout.findViewById(R.id.button_petrol_msg_no);
            btnNo.setOnClickListener(new HideMessageClickListener(this, msgLayout));
            Button btnYes =  msgLayout.findViewById(R.id.button_petrol_msg_yes);
            btnYes.setOnClickListener(new ConfirmPetrolClickListener(this, msgLayout));
            TimerTask clickTask = new AutoClickTask(this, btnNo);
            TimerTask countdownTask = new CountdownTask(this, btnNo);
            // The timer is created and scheduled under the owner's lock, which the Yes and No
            // handlers take before cancelling. The auto-click fires after 60 × 2 × 1000 ms = 120
            // s, when the countdown, starting at once and ticking every 1000 ms, reaches zero.
            synchronized (startTask.loadTask.owner.lock) {
              startTask.loadTask.owner.countdownTimer = new Timer();
              startTask.loadTask.owner.countdownTimer.schedule(clickTask, 60L * 2 * 1000);
              startTask.loadTask.owner.countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000L);
            }
            msgLayout.setVisibility(View.VISIBLE);
          }
          else {
            ConfirmDialog dialog = new ConfirmDialog(startTask.loadTask.context,
                    PoibaseApp.getInstance().getString(R.string.showNewPetrolResults),
                    2);
            dialog.yesText = PoibaseApp.getInstance().getString(R.string.str_yes);
            dialog.noText = PoibaseApp.getInstance().getString(R.string.str_no);
            dialog.listener = new DialogCallback(this);
            dialog.show();
          }
        }
        else if (startTask.loadTask.owner.hasCandidates()) {
          startTask.loadTask.owner.setState(PetrolRouteSelector.LoadState.READY_FOR_SELECTION, false);
          startTask.loadTask.owner.showResults(startTask.loadTask.context);
        }
        else {
          if (startTask.loadTask.context instanceof Activity) {
            ((Activity) startTask.loadTask.context).runOnUiThread(new ShowNothingFoundToast());
          }
          startTask.loadTask.owner.onRoutingFinished(false);
        }
      } else {
        startTask.loadTask.owner.onResultsReady((POIbaseMainActivity) startTask.loadTask.context);
        if (!startTask.loadTask.owner.hasCandidates()) {
          ((Activity) startTask.loadTask.context).runOnUiThread(new ShowNoResultsToast());
        }
      }
      // Reached on every success path, including right after the prompt appears, so the owner is
      // ready for selection before the user answers.
      startTask.loadTask.owner.setState(PetrolRouteSelector.LoadState.READY_FOR_SELECTION,false);
      if (PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null) {
        PoibaseApp.getInstance().mapHolder.getCurrentPoi().lastReloadTime = 0;
      }
    // error recalculating route
    }
    else {
      if (startTask.loadTask.context instanceof Activity) {
        ((Activity)startTask.loadTask.context).runOnUiThread(new ShowOnRouteErrorToast());
      }
      startTask.loadTask.owner.setState(PetrolRouteSelector.LoadState.NOT_LOADED, false);
    }
  }


}
