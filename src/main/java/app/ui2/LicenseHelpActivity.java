/*
 * Help screen for license checks with two buttons: one opens the store listing of the app package
 * that matches the build variant, the other leaves the screen. The lifecycle overrides only pass
 * through to BaseActivity.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.BaseActivity;

public final class LicenseHelpActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_license_help);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.tool_bar);
        // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);

        final Button toStoreButton = (Button) findViewById(R.id.button_to_app);
        // Both buttons are looked up with null checks, so a layout lacking either one still opens.
        if (toStoreButton != null) {
            toStoreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Context context = LicenseHelpActivity.this;
                    final String poibasePackageName;
                    // The listing id follows the variant check, so each build links to its own
                    // store entry.
                    if (AppUtils.isCampingInfoVersion()) {
                        poibasePackageName = "camping.poibase.de";
                    } else {
                        poibasePackageName = "de.calrenix.poibase";
                    }
                    // The market scheme opens the installed store app; when no activity handles
                    // it, the same listing is opened by its web address instead.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + poibasePackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + poibasePackageName)));
                    }
                }
            });
        }
        final Button backToAppButton = (Button) findViewById(R.id.button_back);
        if (backToAppButton != null) {
            backToAppButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaves this screen the same way as the system back key.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * This override and the two below only delegate to the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

}
