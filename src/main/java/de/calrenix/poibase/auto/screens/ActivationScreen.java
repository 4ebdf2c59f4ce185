/*
 * Car screen that asks the user to activate the app on the phone, with a Start action. While the
 * screen is started, a main-thread handler checks once a second whether a purchase exists. When
 * one does, it finishes the PremiumNeededScreen reached through the listener's target, and then
 * this screen. onStart queues the first check, and each check that finds no purchase queues the
 * next, so onStop removing the pending message ends the loop.
 */
package de.calrenix.poibase.auto.screens;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Template;
import androidx.car.app.model.constraints.CarColorConstraints;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.routing.AppUtils;

import de.calrenix.poibase.R;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ActivationScreen extends Screen implements DefaultLifecycleObserver {
    public static final int DEFAULT_VALUE = 0;
    public final ActivationListener activationListener;
    /**
     * Delay before each purchase check: one second, in milliseconds.
     */
    public static final long POLL_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Poll messages run on the main looper, so the checks and the finish calls happen on the main
     * thread.
     */
    public final Handler pollHandler = new Handler(Looper.getMainLooper(), new PollHandlerCallback());

    /**
     * Listener handed to this screen by the screen that requested activation.
     */
    public interface ActivationListener {
    }

    /**
     * The listener must be a ToggleCallback whose target is a PremiumNeededScreen, because the
     * poll casts it to both once a purchase is found.
     */
    public ActivationScreen(CarContext carContext, ToggleCallback activationListener) {
        super(carContext);
        getLifecycle().addObserver(this);
        this.activationListener = activationListener;
    }

    @Override
    public final Template onGetTemplate() {
        SelectionCallback selectionCallback = new SelectionCallback(this, 0);
        // The wrapper makes the host run the Start callback only while the car is parked.
        ParkedOnlyOnClickListener parkedOnlyOnClickListener = ParkedOnlyOnClickListener.create(selectionCallback);
        Context carContext = getCarContext();
        MessageTemplate.Builder title = new MessageTemplate.Builder(carContext.getString(R.string.aaActivateInAppNow));
        Action headerAction = Action.APP_ICON;
        title.setHeaderAction(headerAction);
        title.setHeaderAction(Action.BACK);
        Action.Builder startAction = new Action.Builder();
        Objects.requireNonNull(CarColor.SECONDARY);
        // validateOrThrow throws for a colour the constraints reject; UNCONSTRAINED accepts any
        // colour.
        CarColorConstraints.UNCONSTRAINED.validateOrThrow(CarColor.SECONDARY);
        startAction.setBackgroundColor(CarColor.SECONDARY);
        startAction.setOnClickListener(parkedOnlyOnClickListener);
        startAction.setTitle(carContext.getString(R.string.aaStart));
        title.addAction(startAction.build());
        return title.build();
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        // start polling for the activation
        Handler handler = this.pollHandler;
        // Message code 1 marks a poll, and the first check runs one second after the screen
        // starts.
        handler.sendMessageDelayed(handler.obtainMessage(1), POLL_INTERVAL_MILLIS);
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        // Drops the pending poll, so no check runs while the screen is stopped; the next onStart
        // begins the loop again.
        this.pollHandler.removeMessages(1);
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    public final class PollHandlerCallback implements Handler.Callback {
        @Override // android.os.Handler.Callback
        public final boolean handleMessage(Message message) {
            // Returning false leaves any other message code to the handler itself.
            if (message.what != 1) {
                return false;
            }
            // Once a purchase exists, both screens close and no further poll is queued.
            if (AppUtils.hasPurchase()) {
                ActivationListener listener = activationListener;
                ((PremiumNeededScreen) ((ToggleCallback) listener).target).finish();
                finish();
                return true;
            }
            // With no purchase yet, the next check is queued one second later.
            Handler handler = pollHandler;
            handler.sendMessageDelayed(handler.obtainMessage(1), POLL_INTERVAL_MILLIS);
            return true;
        }
    }
}
