/*
 * Groups the application, one activity and a PoibaseApp.PermissionCallback in a single
 * BaseActivity.PermissionCallback object. The constructor only stores the three references in
 * final fields, so they cannot be reassigned later.
 */
package de.calrenix.poibase.app;

import android.app.Activity;

import de.calrenix.poibase.gui.BaseActivity;

public final class AppActivityListener implements BaseActivity.PermissionCallback {

  public final Activity activity;

  public final PoibaseApp app;

  public final PoibaseApp.PermissionCallback listener;

  public AppActivityListener(PoibaseApp app,
                             Activity activity,
                             PoibaseApp.PermissionCallback listener) {
    this.app = app;
    this.activity = activity;
    this.listener = listener;
  }


}
