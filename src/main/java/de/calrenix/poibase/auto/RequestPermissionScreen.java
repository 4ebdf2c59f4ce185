/*
 * Polls for the fine location permission while the screen is started. onStart posts message 1 to a
 * main-looper handler after one second. PermissionMessageCallback checks the permission: if it is
 * granted, it registers with the service binder and finishes the screen; otherwise it posts the
 * same message again one second later. onStop removes pending messages, which ends the loop. The
 * template shows a message with a red button that opens the phone app, and the button works only
 * while parked.
 */
package de.calrenix.poibase.auto;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Template;
import androidx.car.app.model.constraints.CarColorConstraints;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.PoiwarnerService;

import java.util.concurrent.TimeUnit;

/**
 * Shows that the app has to be opened on the smartphone and the location permission has to be granted there.
 */
public class RequestPermissionScreen extends Screen implements DefaultLifecycleObserver {

  /**
   * One second (1000 ms) between permission checks.
   */
  public static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(1);
  public static final int DEFAULT_STATE = 0;

  /**
   * The handler is bound to the main looper, so the permission check and finish() run on the main
   * thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper(), new PermissionMessageCallback());

  /**
   * Declared as NavigationHost but always filled with a SessionHost by the constructor, so the
   * cast back to SessionHost in the callback holds.
   */
  public final NavigationHost host;

  public RequestPermissionScreen(CarContext carContext,
                                 NavigationSession.SessionHost sessionHost) {
    super(carContext);
    // Registering the screen as its own observer lets onStart and onStop start and stop the
    // polling.
    getLifecycle().addObserver(this);
    this.host = sessionHost;
  }

  @Override
  public void onCreate(LifecycleOwner lifecycleOwner) {

  }

  @Override
  public void onResume(LifecycleOwner owner) {
    // Don't do anything.
  }

  @Override
  public void onStart(LifecycleOwner owner) {

    // check the permission again after a delay
    final Message permissionCheckDelayed = handler.obtainMessage(1);
    // Polling starts one second (RETRY_DELAY_MS) from now. onStop removes pending checks, so
    // polling stops there.
    handler.sendMessageDelayed(permissionCheckDelayed, RETRY_DELAY_MS);
  }

  @Override
  public void onStop(LifecycleOwner owner) {
    // This also cancels retries that the callback posted, because they use the same what value of
    // 1.
    handler.removeMessages(1);
  }

  @Override
  public void onDestroy(LifecycleOwner lifecycleOwner) {
    // Don't do anything.
  }

  @Override
  public void onPause(LifecycleOwner owner) {
    // Don't do anything.
  }

  @Override
  public Template onGetTemplate() {

    // this button is disabled when driving
    final OpenAppAction someFunction = new OpenAppAction(this);
    final OnClickListener listener = ParkedOnlyOnClickListener.create(someFunction);

    MessageTemplate.Builder messageBuilder = new MessageTemplate.Builder(getCarContext().getString(R.string.aaSetPermissionOnHandy));
    messageBuilder.setHeaderAction(Action.APP_ICON);
    Action.Builder actionBuilder = new Action.Builder();


    CarColor carColor = CarColor.RED;
    CarColorConstraints colorReg = CarColorConstraints.UNCONSTRAINED;
    // UNCONSTRAINED accepts any color, so this check passes for RED.
    colorReg.validateOrThrow(carColor);
    actionBuilder.setBackgroundColor(carColor);

    actionBuilder.setOnClickListener(listener);
    actionBuilder.setTitle(getCarContext().getString(R.string.aaToPhone));
    messageBuilder.addAction(actionBuilder.build());

    return messageBuilder.build();
  }

  /**
   * Empty marker type used only for the host field.
   */
  public interface NavigationHost {

  }

  /**
   * Handles only messages with what 1. Each one runs one permission check and either ends the
   * polling or schedules the next check.
   */
  public final class PermissionMessageCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message message) {
      if (message.what == 1) {
        RequestPermissionScreen screen = RequestPermissionScreen.this;

        // 0 is PackageManager.PERMISSION_GRANTED.
        if (screen.getCarContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == 0) {

          PoiwarnerService.ServiceBinder serviceBinder = ((NavigationSession.SessionHost) screen.host).serviceBinder();
          if (serviceBinder != null) {
            serviceBinder.registerActivity(null);
          }
          // finish removes the screen from the stack. Returning true marks the message as handled.
          screen.finish();
          return true;
        }

        Handler retryHandler = screen.handler;
        // A new message is posted each second until the permission is granted or onStop removes
        // it.
        retryHandler.sendMessageDelayed(retryHandler.obtainMessage(1), RequestPermissionScreen.RETRY_DELAY_MS);
        return true;
      }

      // Returning false lets the Handler's own handleMessage process other what values.
      return false;
    }
  }
}
