/*
 * Handles a tap on the license screen's buy button. It marks a dialog as shown and clears the
 * error text. Then it posts an ExpiredDialogRunnable to the main thread, which shows the
 * expired-product prompt over the same activity.
 */
package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.TextView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.routing.AppUtils;

public final class BuyClickListener implements View.OnClickListener
{
  public final CheckLicenseActivity activity;

  public BuyClickListener(CheckLicenseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    PoibaseApp.dialogShown = true;
    TextView errortv = (TextView)(this.activity.findViewById(R.id.errorTxt));
    if(errortv != null)
    {
      errortv.setText("");
    }
    final ExpiredDialogRunnable expiredRunnable = new ExpiredDialogRunnable(this);
    AppUtils.runOnMainThread(expiredRunnable);
  }
}
