/*
 * Polls LoginActivity.activeLoginTask every 500 ms and blocks the thread it runs on while waiting.
 * It then shows the restart dialog on the main thread, and confirming the dialog restarts the
 * process through ProcessPhoenix.
 */
package de.calrenix.poibase.services;

import android.content.Context;

import com.jakewharton.processphoenix.ProcessPhoenix;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.LoginActivity;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Waits up to ten minutes for a running login to finish, then asks the user to restart the app.
 */
public final class RestartAfterLoginTask implements Runnable {

    public final Context appContext;

    @Override
    public final void run() {
	int msec;

	// The loop stops when no login task is active or after 1200 sleeps of 500 ms reach 600000. An
	// interrupted sleep is ignored and the loop goes on.
	for (msec = 0; LoginActivity.activeLoginTask != null && msec < 600000; msec += 500) {
	    AtomicInteger counter = AppUtils.idCounter;
	    long delay = 500;

	    try {
		Thread.sleep(delay);
	    } catch (Exception ignored) {
	    }
	}

	// After a timeout no dialog is shown and the app is not restarted.
	if (msec < 600000) {
	    // The dialog is built and shown on the main thread, while the waiting above happened on
	    // the calling thread.
	    AppUtils.runOnMainThread(new Runnable() {
		@Override
		public final void run() {

		    ConfirmDialog dlg = new ConfirmDialog(PoibaseApp.getInstance(), PoibaseApp.getInstance().getString(R.string.rebootNeededAfterReg), 1);
		    dlg.yesText = PoibaseApp.getInstance().getString(R.string.str_ok);
		    dlg.listener = new ConfirmDialog.ConfirmListener() {

			@Override
			public final void onPositive(Boolean choice) {
			    // After finalization, a further 500 ms pause comes before triggerRebirth restarts
			    // the process from appContext.
			    System.runFinalization();
			    AtomicInteger counter = AppUtils.idCounter;
			    long delay = 500;

			    try {
				Thread.sleep(delay);
			    } catch (Exception ignored) {
			    }

			    ProcessPhoenix.triggerRebirth(RestartAfterLoginTask.this.appContext);
			}

			@Override
			public final void onNegative(Boolean choice) {
			}
		    };

		    dlg.show();
		}
	    });
	}

    }


    public RestartAfterLoginTask(PoibaseApp appContext) {
	super();
	this.appContext = appContext;
    }
}
