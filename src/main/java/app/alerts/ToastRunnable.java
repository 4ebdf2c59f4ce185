/*
 * Shows msg, parsed as HTML, as a long toast; the application instance is the context, and the
 * task must run on a Looper thread.
 */
package app.alerts;

import android.text.Html;
import android.widget.Toast;

import de.calrenix.poibase.app.PoibaseApp;

public final class ToastRunnable implements Runnable {
	public final String msg;

	public ToastRunnable(final String msg) {
		super();
		this.msg = msg;
	}

	@Override
	public void run() {
		Toast.makeText(PoibaseApp.getInstance(), Html.fromHtml(msg), Toast.LENGTH_LONG).show();
	}
}
