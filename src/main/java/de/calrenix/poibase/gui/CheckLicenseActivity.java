/*
 * Screen that checks for a valid license and closes itself once one is found. updateLicenseState
 * does the check: it hides the login dialog, then either finishes or shows a help hint. It runs
 * from onCreate and onResume when the user is logged in, and on each LicenseInfoUpdate local
 * broadcast, which is only received between onResume and onPause. Before that, onResume sends the
 * user to LicenseActivity while the terms are unaccepted. The repeat button restarts the screen
 * while re-authenticating on a background thread, and returning from LoginActivity presses that
 * button in code.
 */
package de.calrenix.poibase.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.outline.c_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import java.lang.ref.WeakReference;

import app.poi.data.PoiApiClient;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.ui2.DialogToggleRunnable;
import app.ui2.LicenseHelpActivity;

public class CheckLicenseActivity extends BaseActivity
{
  public static final int defaultCode = 0;

  public final BroadcastReceiver licenseReceiver = new BroadcastReceiver()
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      updateLicenseState();
    }
  };

  /**
   * Either gate reporting isMonitored counts as a license. Only when both report false does the
   * no-registration text replace the status and the help button appear. The dialog toggle with
   * false hides the login prompt first, and view changes go through runOnUiThread.
   */
  public final void updateLicenseState()
  {
    final WeakReference<CheckLicenseActivity> activityRef = new WeakReference<>(this);
    runOnUiThread(new DialogToggleRunnable(this,false,activityRef));

    // Close as soon as one of the licenses is valid, otherwise show the help hint
    final PoibaseApp app = PoibaseApp.getInstance();
    if(app.primaryGate.isMonitored() || app.tertiaryGate.isMonitored())
    {
      finish();
    }
    else
    {
      runOnUiThread(new Runnable()
      {
        @Override
        public final void run()
        {
          CheckLicenseActivity myinstance = CheckLicenseActivity.this;
          TextView errortv = (TextView)(myinstance.findViewById(R.id.checkLicenseTxt));
          errortv.setText(R.string.no_registration_proplus);
          Button helpButton = myinstance.findViewById(R.id.button_help_license);
          helpButton.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode,resultCode,data);
    // 20736 is the request code used when onOptionsItemSelected opens LoginActivity. Any return
    // from login, whatever its resultCode, therefore retries the check through the repeat button's
    // handler.
    if (requestCode == 20736)
    {
      // Retry the license check after returning from LoginActivity
      Button button_repeat = (Button)findViewById(R.id.button_repeat);
      button_repeat.callOnClick();
    }
  }

  @Override
  public final void onBackPressed()
  {
    // Result 1 is also set when onResume gives up on unaccepted terms, so the caller sees a back
    // press and declined terms alike.
    setResult(1);
    this.finish();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.check_license);

    Toolbar toolbar = findViewById(R.id.tool_bar);
    setSupportActionBar(toolbar);

    // A logged-in user is checked at once; anyone else gets the login dialog instead (the toggle
    // with true).
    if(PoiApiClient.INSTANCE.isLoggedIn(false))
    {
      updateLicenseState();
    }
    else
    {
      // User needs to be logged in
      final WeakReference<CheckLicenseActivity> activityRef = new WeakReference<>(this);
      runOnUiThread(new DialogToggleRunnable(this,true,activityRef));
    }
    final Button buy_button = (Button)findViewById(R.id.button_buy);
    buy_button.setOnClickListener(new BuyClickListener(this));

    final Button repeat_button = (Button)findViewById(R.id.button_repeat);
    repeat_button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Retries by starting a fresh instance and finishing this one. The new instance runs its
        // own checks in onCreate and onResume, while LicenseFlagRunnable re-authenticates on a
        // separate thread.
        final CheckLicenseActivity myinstance = CheckLicenseActivity.this;

        final Intent localIntent = new Intent(myinstance,CheckLicenseActivity.class);
        myinstance.startActivity(localIntent);
        LicenseFlagRunnable licenseFlagRunnable = new LicenseFlagRunnable();
        (new Thread(licenseFlagRunnable)).start();
        myinstance.finish();
      }
    });

    final c_2 licenseInfoObject = AppSettings.loadCredentials();
    // The privacy notice appears only when stored credentials exist and their b() is false;
    // otherwise the view keeps its layout visibility.
    if(licenseInfoObject != null && !licenseInfoObject.b())
    {
      final View mPrivacy = findViewById(R.id.privacy_information);
      if(mPrivacy != null)
      {
        mPrivacy.setVisibility(View.VISIBLE);
        mPrivacy.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public final void onClick(View view)
          {
            AppUtils.runOnMainThread(new Runnable()
            {
              @Override
              public final void run()
              {
                final String msg = getString(R.string.privacy_text);
                ConfirmDialog myDlg = new ConfirmDialog(CheckLicenseActivity.this,msg,1);
                myDlg.yesText = "OK";
                myDlg.show();
              }
            });
          }
        });
      }
    }

    // The help button is only wired here; updateLicenseState makes it visible when no license is
    // valid.
    Button helpButton= findViewById(R.id.button_help_license);
    if(helpButton!=null)
    {
      helpButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          final Intent activityIntent = new Intent(CheckLicenseActivity.this, LicenseHelpActivity.class);
          startActivity(activityIntent);
        }
      });
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    final MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.check_license,menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.action_login:
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivityForResult(loginIntent, 20736);
        return super.onOptionsItemSelected(item);
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    if(licenseReceiver != null)
    {
      LocalBroadcastManager.getInstance((Context)this).unregisterReceiver(licenseReceiver);
    }
  }

  @Override
  public final void onResume()
  {
    // Register broadcast receiver
    super.onResume();
    if(licenseReceiver != null)
    {
      LocalBroadcastManager.getInstance((Context)this).registerReceiver(licenseReceiver,new IntentFilter("LicenseInfoUpdate"));
    }
    // With the terms unaccepted, the first resume opens LicenseActivity and sets licenseShown. A
    // later resume with the terms still unaccepted, such as after declining there, clears the flag
    // and finishes with result 1, so the user is not sent to the terms twice in a row.
    if(!AppSettings.isLicenseAccepted())
    {
      if(!LicenseActivity.licenseShown)
      {
        LicenseActivity.licenseShown = true;
        final Intent activityIntent = new Intent(this, LicenseActivity.class);
        startActivity(activityIntent);
      }
      else
      {
        LicenseActivity.licenseShown = false;
        setResult(1);
        this.finish();
      }
    }
    else if(PoiApiClient.INSTANCE.isLoggedIn(false))
    {
      updateLicenseState();
    }
  }
}
