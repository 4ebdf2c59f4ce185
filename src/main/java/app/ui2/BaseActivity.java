/*
 * Base for the app's activities. Before the context is attached, it fixes the UI language. Before
 * super.onCreate, it applies the locale, initializes the app and may set a window flag. On every
 * resume it hides the service overlay and launches billing, and it turns off the start transition.
 * On API 25 and lower, an override locale, when one is set, is also written into the override
 * configuration.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import app.billing.BillingManager;
import app.routing.ContextLocales;
import app.routing.LocaleHelper;
import app.routing.WaitProgressDialog;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    // Basis-Klasse für die verwendeten Aktivities
    public WaitProgressDialog progressDialog;
    public final Object dialogLock = new Object();

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (android.os.Build.VERSION.SDK_INT <= 25) {
            Locale override = LocaleHelper.overrideLocale;
            // A null override leaves the configuration's locale untouched.
            if (override != null) {
                overrideConfiguration.setLocale(override);
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * The choice is binary: any context where English is not preferred gets German (Germany),
     * whatever the device language.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        // Wählt Englisch (US) oder Deutsch als Sprache
        super.attachBaseContext(ContextLocales.withLocale(newBase, LocaleHelper.isEnglishPreferred(newBase) ? Locale.US : Locale.GERMANY));
    }


    /**
     * Empty override that does not call super, so content changes trigger no extra work here.
     */
    @Override
    public final void onContentChanged() {
    }

    public void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyLocale(this, LocaleHelper.overrideLocale);
        PoibaseApp.getInstance().initializeApp( this, false );
        // Both setFlags arguments are the same value, so that flag is switched on, and only while
        // the settings bit is unset.
        if (!AppSettings.abstractBit64.isFlagSet()) {
            getWindow().setFlags(1024, 1024);
        }
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        // A null overlay is skipped; an existing one stays attached but becomes invisible.
        if (PoiwarnerService.overlayView != null) {
            PoiwarnerService.overlayView.setVisibility(View.INVISIBLE);
        }

        BillingManager.launch(this, null);
    }

    public final void onStart() {
        // Zero for both animations disables the transition, and it is requested before
        // super.onStart.
        overridePendingTransition(0, 0);
        super.onStart();
    }

    public final void onDestroy() {
        super.onDestroy();
    }

}
