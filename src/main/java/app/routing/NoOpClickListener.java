/*
 * Dialog click listener whose onClick ignores both the dialog and the pressed button.
 */
package app.routing;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dlg, int which)
	{
		// Does nothing
	}

}
