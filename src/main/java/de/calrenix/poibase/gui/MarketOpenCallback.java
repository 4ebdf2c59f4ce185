/*
 * Confirm callback for the expired-product dialog, which opens the store page of one of two app
 * packages chosen by AppUtils.isOfflineVersion. It first tries the store app's market URI. If no
 * activity handles that, it opens the same page through the Play Store web URL. Cancelling does
 * nothing.
 */
package de.calrenix.poibase.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import de.calrenix.poibase.app.PoibaseApp;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;

public final class MarketOpenCallback implements ConfirmDialog.ConfirmListener
{
  public final ExpiredDialogRunnable expiredRunnable;

  public MarketOpenCallback(ExpiredDialogRunnable expiredRunnable)
  {
    this.expiredRunnable = expiredRunnable;
  }

  @Override
  public final void onPositive(Boolean okClicked)
  {
    // Sets dialogShown again, as BuyClickListener did before showing the dialog.
    PoibaseApp.dialogShown = true;
    String packageName;
    if(AppUtils.isOfflineVersion())
    {
      packageName = "com.example.campingapp";
    }
    else
    {
      packageName = "com.example.mainapp";
    }
    // Open the store app, fall back to the store web page
    try
    {
      final Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=".concat(packageName)));
      expiredRunnable.buyListener.activity.startActivity(marketIntent);
    }
    catch (ActivityNotFoundException exception)
    {
      final Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=".concat(packageName)));
      expiredRunnable.buyListener.activity.startActivity(browserIntent);
    }
  }

  @Override
  public final void onNegative(Boolean cancelClicked)
  {
  }
}
