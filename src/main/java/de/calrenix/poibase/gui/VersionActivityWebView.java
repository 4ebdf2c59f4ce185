/*
 * Displays a bundled text asset in a WebView with JavaScript disabled. The view is set up again
 * each time the activity resumes, so the asset is reloaded whenever the user returns to the
 * screen.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.calrenix.poibase.R;

public class VersionActivityWebView extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.version_activity_content_webview);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The worker thread only posts the setup back through runOnUiThread, because WebView
        // methods must be called on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = findViewById(R.id.web_herelicense);

                        webView.setWebChromeClient(new WebChromeClient());
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(false);
                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        // The view is hidden while the load starts and shown again right after
                        // loadUrl returns.
                        webView.setVisibility(View.GONE);
                        webView.loadUrl("file:///android_asset/copyright_here.txt");
                        webView.setVisibility(View.VISIBLE);

                    }
                };
                runOnUiThread(runnable);
            }
        });
        thread.start();

    }
}
