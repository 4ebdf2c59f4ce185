/*
 * Runnable that calls showProgress(false) when the context is a BaseActivity, then shows the
 * max_changes_exceeded message via AppUtils.showInfoDialogOnMain for any context.
 */
package app.poi.data;

import android.content.Context;
import android.content.ContextWrapper;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.BaseActivity;

import app.routing.AppUtils;

public final class MaxChangesNotifier implements Runnable
{
	public final Context context;

	@Override
	public void run()
	{
		if (context instanceof BaseActivity)
        {
            ((BaseActivity) context).showProgress(false);
		}

        AppUtils.showInfoDialogOnMain(context.getString(R.string.max_changes_exceeded));
	}

	public MaxChangesNotifier(ContextWrapper context)
    {
		this.context = context;
	}
}
