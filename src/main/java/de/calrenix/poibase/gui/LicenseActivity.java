/*
 * Shows the terms of use from a raw text resource. While they are not yet accepted, it also offers
 * accept and decline buttons and hides the navigation bar. Accepting stores the accepted value in
 * preferences and closes the screen; declining shows an info dialog and closes it too. The static
 * licenseShown flag is read and reset by CheckLicenseActivity to tell a first visit from a return.
 */
package de.calrenix.poibase.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.custom.CustomActionBar;
import de.calrenix.poibase.services.AppSettings;

import java.util.Scanner;

import prefs.PreferencesHelper;
import app.routing.AppUtils;

public class LicenseActivity extends BaseActivity
{
  /**
   * CheckLicenseActivity.onResume sets this flag before starting this screen and clears it when
   * finishing on declined terms. Being static, it lasts as long as the process.
   */
  public static boolean licenseShown = false;

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.license_activity);

    final View btnsContainerView = findViewById(R.id.accept_license_btns);
    if(btnsContainerView != null)
    {
      if(!AppSettings.isLicenseAccepted())
      {
        btnsContainerView.setVisibility(View.VISIBLE);
        Fragment navbarFragment = getFragmentManager().findFragmentById(R.id.fragment_navbar);
        if(navbarFragment != null)
        {
          getFragmentManager().beginTransaction().hide(navbarFragment).commit();
        }
        CustomActionBar customActionbar = (CustomActionBar)findViewById(R.id.license_actionbar);
        if(customActionbar != null)
        {
          customActionbar.setNewAttrs(false);
        }
      }
      else
      {
        btnsContainerView.setVisibility(View.GONE);
      }
      View yesButton = findViewById(R.id.button_yes);

      if(yesButton != null)
      {
        yesButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // The value 2 is written both to the static setting and to
            // key_settings_license_accepted, so memory and stored preferences agree.
            AppSettings.licenseAccepted = 2;
            PreferencesHelper.getPreferences(LicenseActivity.this)
                    .edit()
                    .putInt("key_settings_license_accepted",AppSettings.licenseAccepted)
                    .apply();
            LicenseActivity.this.finish();
          }
        });
      }

      View noButton = findViewById(R.id.button_no);
      if(noButton != null)
      {
        noButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // If the terms were accepted earlier, the decline button just closes the screen,
            // though the buttons are hidden in that case.
            if(!AppSettings.isLicenseAccepted())
            {
              AppUtils.showInfoDialogOnMain(getString(R.string.str_licenseactivity_confirmlicense));
            }
            LicenseActivity.this.finish();
          }
        });
      }
    }

    TextView licenseFillableTextView = (TextView)findViewById(R.id.LicenseTxt);
    StringBuilder licenseTextBuilder = new StringBuilder();
    // Reads the resource line by line, adding a newline back after each line.
    Scanner in =  new Scanner(getResources().openRawResource(R.raw.poiwarner_android_termsofuse_de));
    while (in.hasNextLine())
    {
      licenseTextBuilder.append(in.nextLine() + "\n");
    }
    licenseTextBuilder.deleteCharAt(0);
    licenseFillableTextView.setText(licenseTextBuilder);
  }

  @Override
  public final void onAttachFragment(Fragment fragment)
  {
    super.onAttachFragment(fragment);
  }

  @Override
  public final void onPause()
  {
    super.onPause();
  }
}
