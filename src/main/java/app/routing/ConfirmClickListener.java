/*
 * Dialog click listener that, on any button, records in a settings flag whether a shared counter
 * has reached an expected value, then notifies an optional callback.
 */
package app.routing;

import android.content.DialogInterface;

import de.calrenix.poibase.services.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	public final AppSettings.FlagBit handler;
	public final AtomicInteger counter;
	public final int expected;
	public final AppUtils.ResultCallback callback;

	public ConfirmClickListener(AppSettings.FlagBit handler, AtomicInteger counter, int expected, AppUtils.ResultCallback callback)
	{
		this.handler = handler;
		this.counter = counter;
		this.expected = expected;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dlg, int which)
	{
		// True only when the counter equals expected exactly, so a counter already past expected
		// also gives false.
		handler.setFlag(counter.get() == expected, 2);

		if (callback != null)
		{
			counter.get();
			callback.onDone();
		}
	}
}
