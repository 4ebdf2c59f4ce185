/*
 * Contact screen that sends a support email through the system chooser and offers phone hotlines
 * to non-English users. The send handler needs a non-empty subject and message. It then appends a
 * diagnostic block: app version, first-install time, operating mode, device model, Android
 * release, map cache path, POI statistics, the stored login email when present, the audio flag,
 * the cheapest purchase source and the start counter. The delete button clears both fields.
 */
package de.calrenix.poibase.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.billing.PurchaseUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import app.poi.data.OfflinePoiManager;
import prefs.PreferencesHelper;
import app.routing.AppUtils;

public class ContactActivity extends BaseActivity
{
  public static final int unusedCode = 0;

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contact_activity);

    Button sendEmailButton = (Button)findViewById(R.id.send_button);
    sendEmailButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View view)
      {
        final ContactActivity activity = ContactActivity.this;
        final EditText emailSubjectView = (EditText)activity.findViewById(R.id.email_subject);
        final EditText emailMessageView = (EditText)activity.findViewById(R.id.email_message);
        // When either field is empty the tap does nothing, and the user gets no message.
        if(emailSubjectView.getText().length() > 0 && emailMessageView.getText().length() > 0)
        {
          final Intent emailIntent = new Intent(Intent.ACTION_SEND);
          emailIntent.setType("message/rfc822");
          emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{"support@vendor.example"});
          emailIntent.putExtra(Intent.EXTRA_SUBJECT,emailSubjectView.getText().toString());
          String messageText = emailMessageView.getText().toString();
          String refName = "-";
          // Append diagnostic data about app, device and database to the message
          String diagnoseText = messageText + "\n\nDIAGNOSE-DATEN:\n";
          // A failure reading package info is only printed; the diagnostic text then goes on
          // without the version and install lines.
          try
          {
            final PackageInfo packageInfo = activity.getPackageManager()
                                                    .getPackageInfo(activity.getPackageName(),0);
            diagnoseText = diagnoseText + activity.getString(R.string.app_name) + " Version " + packageInfo.versionName + "-"
                           + packageInfo.versionCode + "\n";
            // Formats the same install timestamp three times: as a year-month-day date (%tF), as
            // 24-hour time (%tT) and as milliseconds since the epoch (%tQ).
            diagnoseText = diagnoseText + "FI: " + String.format(Locale.GERMANY,"%tF %tT (%tQ)",
                           Long.valueOf(packageInfo.firstInstallTime),Long.valueOf(packageInfo.firstInstallTime),
                           Long.valueOf(packageInfo.firstInstallTime)) + "\n";
          }
          catch (Exception exception)
          {
            exception.printStackTrace();
          }
          final String modeText = diagnoseText + "Betriebsmodus: ";
          // Camping mode wins over speedcam-only mode; if neither flag is set, the mode is
          // reported as Normal.
          final String deviceText = (AppSettings.campingModeEnabled.isFlagSet()
                                    ? modeText + "Camping\n"
                                    : AppSettings.SHOW_SPEEDCAMS_ONLY.isFlagSet() ? modeText + "Blitzer\n"
                                    : modeText + "Normal\n") + "Model: " + Build.MODEL + "\n" + "Android: "
                                    + Build.VERSION.RELEASE + "\n" + "Map-Cache: " + AppSettings.mapOfflineCachePath + "\n";
          final OfflinePoiManager.PoiCounts poiCounts = OfflinePoiManager.getPoiCounts();
          // DecimalFormat in the default locale adds digit grouping, e.g. 12345 becomes 12,345 in
          // English or 12.345 in German locales.
          final NumberFormat format = new DecimalFormat();
          final String statsText = new StringBuilder(deviceText).append("Blitzer: ").append(format.format(poiCounts.flaggedCount))
                                      .append("\nPOIs: ").append(format.format(poiCounts.visibleCount)).append("\nKategorien: ")
                                      .append(format.format(poiCounts.categoryCount)).append("\n").toString();
          // The login line appears only for a non-empty stored email; an unset preference falls
          // back to the empty default and is left out.
          final String preferenceEmail = PreferencesHelper.getPreferences(activity).getString("key_settings_email","");
          final String accountText = preferenceEmail != null && preferenceEmail.length() > 0
                                     ? statsText + "Anmelde-ID: " + preferenceEmail + "\n"
                                     : statsText;
          // If selectCheapestSource returns null, the reference stays "-".
          if(PurchaseUtils.selectCheapestSource() != null)
          {
            refName = PurchaseUtils.selectCheapestSource();
          }
          // The body ends with three lines, for example "Audio-Out: true", "reference: -" and
          // "counter: 7".
          emailIntent.putExtra(Intent.EXTRA_TEXT,
                               new StringBuilder(new StringBuilder(accountText).append("Audio-Out: ")
                                   .append(AppSettings.abstractThirdBit32.isFlagSet()).append("\n").toString() + "reference: "
                                   + refName + "\n").append("counter: ").append(AppSettings.appStarted).append("\n")
                                   .toString());
          try
          {
            activity.startActivity(Intent.createChooser(emailIntent,"Send mail..."));
          }
          catch (ActivityNotFoundException exception)
          {
            // When no app can handle the chooser, a short toast is shown instead.
            Toast toast = Toast.makeText(activity,"",Toast.LENGTH_SHORT);
            toast.show();
          }
        }
      }
    });
    Button deleteButton = (Button)findViewById(R.id.delete_button);
    deleteButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        final ContactActivity activity = ContactActivity.this;
        final EditText emailSubjectView = (EditText)activity.findViewById(R.id.email_subject);
        final EditText emailMessageView = (EditText)activity.findViewById(R.id.email_message);
        emailSubjectView.getText().clear();
        emailMessageView.getText().clear();
      }
    });
    final LinearLayout phoneHotline = findViewById(R.id.phoneHotline);
    if(phoneHotline != null)
    {
      // The hotline block is hidden for English-language users; for all others, both numbers get
      // dial handlers.
      if(AppUtils.getLanguageCode().equals("en"))
      {
        phoneHotline.setVisibility(View.GONE);
      }
      else
      {
        TextView textView = findViewById(R.id.phoneHotlineFairUse);
        textView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // ACTION_DIAL only opens the dialer with the number filled in. On a device without a
            // dialer, the tap does nothing.
            try
            {
              final Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
              phoneIntent.setData(Uri.parse("tel:+49-000-1000001"));
              startActivity(phoneIntent);
            }
            catch (ActivityNotFoundException activityNotFoundException)
            {
            }
          }
        });
        textView = findViewById(R.id.phoneHotlinePremium);
        textView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public final void onClick(View view)
          {
            try
            {
              // Same as the fair-use line but with the premium number; this action string is the
              // value of Intent.ACTION_DIAL.
              final Intent phoneIntent = new Intent("android.intent.action.DIAL");
              phoneIntent.setData(Uri.parse("tel:+49-000-2000002"));
              startActivity(phoneIntent);
            }
            catch (ActivityNotFoundException activityNotFoundException)
            {
            }
          }
        });
      }
    }
  }
}
