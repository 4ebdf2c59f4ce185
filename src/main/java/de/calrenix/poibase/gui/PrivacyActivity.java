/*
 * Shows the bundled privacy text from a raw resource in a WebView, wrapped in a minimal HTML page.
 */
package de.calrenix.poibase.gui;

import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

import de.calrenix.poibase.R;

import java.io.InputStream;
import java.util.Scanner;

public class PrivacyActivity extends BaseActivity {
    

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);

        WebView wv_privacy = (WebView) findViewById(R.id.web_privacy_txt);

        StringBuilder content01 = new StringBuilder();

        Resources res = getResources();

        InputStream in_s = res.openRawResource(R.raw.datenschutzerklaerung);
        Scanner scn = new Scanner(in_s);
        // Each line is followed by a <br> so the line breaks show in HTML. The text is inserted
        // unescaped, so any markup in the resource is rendered.
        while (scn.hasNextLine()) {
            content01.append(scn.nextLine()).append("<br>");

        }
        scn.close();
        wv_privacy.loadData("<html><body>" + content01.toString() + "</body></html>", "text/html", "UTF-8");


    }



}
