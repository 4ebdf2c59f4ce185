/*
 * Shows the expired-product dialog over the activity that owns the buy listener. The confirm label
 * comes from resources, and a MarketOpenCallback opens the store when the user confirms.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.routing.ConfirmDialog;

public final class ExpiredDialogRunnable implements Runnable
{
  public final BuyClickListener buyListener;

  public ExpiredDialogRunnable(BuyClickListener buyListener)
  {
    this.buyListener = buyListener;
  }

  @Override
  public final void run()
  {
    final String msg = PoibaseApp.getInstance().getString(R.string.proPlusProductExpired);
    final String confirmButtonText = PoibaseApp.getInstance().getString(R.string.toReplaceApp);

    final ConfirmDialog myDlg = new ConfirmDialog(buyListener.activity,msg,1);
    myDlg.yesText = confirmButtonText;
    myDlg.listener = new MarketOpenCallback(this);
    myDlg.show();
  }
}
