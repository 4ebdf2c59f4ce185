/*
 * Swaps a loading placeholder for the web view once a page finishes, by hiding the please-wait
 * layout and showing the view. The caller hides the view and shows the placeholder before starting
 * the load.
 */
package de.calrenix.poibase.gui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public final class LoadingWebViewClient extends WebViewClient {
    public final LinearLayout pleaseWait;
    public final WebView webView;

    @Override
    public void onPageFinished(WebView view, String url)
    {
        pleaseWait.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    public LoadingWebViewClient(LinearLayout pleaseWait, WebView webView){
        this.pleaseWait = pleaseWait;
        this.webView = webView;
    }

}
