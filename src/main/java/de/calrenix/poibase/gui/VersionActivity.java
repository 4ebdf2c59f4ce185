/*
 * Shows the app's support information, built by AppUtils.buildSupportInfo, in a text view. When
 * the layout has the license button, tapping it opens VersionActivityWebView.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.routing.AppUtils;
import de.calrenix.poibase.R;

public class VersionActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware acceleration is requested on the window before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.version_activity);

        String strPoiBaseDetails = AppUtils.buildSupportInfo(this);
        TextView txtInfo = findViewById(R.id.version_txt);

        txtInfo.setText(strPoiBaseDetails);

        Button butOpenHereCopyRight = findViewById(R.id.openLicenseHere);
        // The button is optional; without it the screen shows only the text.
        if (butOpenHereCopyRight != null) {
            butOpenHereCopyRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(VersionActivity.this, VersionActivityWebView.class);
                    startActivity(myIntent);
                }
            });
        }
    }
}
