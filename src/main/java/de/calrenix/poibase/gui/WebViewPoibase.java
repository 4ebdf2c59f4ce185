/*
 * Shows a web page in a WebView and logs in by POSTing the stored account's credentials together
 * with an app version string. launch puts the URL, title, credentials and layout id into the
 * intent. onCreate reads them back from the extras, or from the saved state written by
 * onSaveInstanceState. A custom WebViewClient hides the progress indicator when a page finishes,
 * hides the hotline after the first page and replaces failed loads with an offline message.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentActivity;

import app.billing.PurchaseUtils;
import de.calrenix.poibase.R;
import de.calrenix.poibase.custom.CustomActionBar;
import de.calrenix.poibase.services.AppSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewPoibase extends BaseActivity {

  public String url;
  public String title;
  public String login;
  public String password;
  public int layoutResId;

  /**
   * Returns false without starting anything when no credentials are stored; otherwise it starts
   * the activity and returns true.
   */
  public static boolean launch(FragmentActivity activity, String url, String title, @LayoutRes int layoutResId) {
    Intent intent = new Intent(activity, WebViewPoibase.class);
    app.outline.c_2 credentials = AppSettings.loadCredentials();
    if (credentials == null) {
      return false;
    }
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    intent.putExtra("login", (String) credentials.a);
    intent.putExtra("pw", (String) credentials.b);
    intent.putExtra("layoutResId", layoutResId);
    activity.startActivity(intent);
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        url = extras.getString("url");
        title = extras.getString("title");
        login = extras.getString("login");
        password = extras.getString("pw");
        layoutResId = extras.getInt("layoutResId");
      }
    } else {
      // After recreation the values come from the bundle written by onSaveInstanceState, which
      // stores them with putString and putInt.
      url = (String) savedInstanceState.getSerializable("url");
      title = (String) savedInstanceState.getSerializable("title");
      login = (String) savedInstanceState.getSerializable("login");
      password = (String) savedInstanceState.getSerializable("pw");
      layoutResId = (Integer) savedInstanceState.getSerializable("layoutResId");
    }
    // The caller chooses the layout, so the helper views and the action bar looked up below may be
    // missing and are null-checked.
    setContentView(layoutResId);

    LinearLayout loggedInUserHelper = (LinearLayout) findViewById(R.id.loggedInUserHelper);
    if (loggedInUserHelper != null) {
      loggedInUserHelper.setVisibility(View.VISIBLE);

    }

    LinearLayout noUserHelper = (LinearLayout) findViewById(R.id.noUserHelper);
    if (noUserHelper != null) {
      noUserHelper.setVisibility(View.GONE);

    }


    final WebView webView = (WebView) findViewById(R.id.webview);
    webView.getSettings().setJavaScriptEnabled(true);
    showProgress(true);
    webView.setWebViewClient(new WebViewClient() {
      // Counts finished page loads. On the first finish it is 0, so the hotline stays. From the
      // second page on it is at least 1, and the hotline is hidden.
      public int loadCount = 0;

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The default implementation forwards main-frame errors to the older onReceivedError
        // overload below, which shows the offline message.
        super.onReceivedError(view, request, error);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        showProgress(false);
        // The hotline is only shown on the first loaded page.
        if (loadCount > 0) {
          LinearLayout phoneHotline = (LinearLayout) findViewById(R.id.phoneHotline);
          if (phoneHotline != null) {
            phoneHotline.setVisibility(View.GONE);

          }
        }
        loadCount++;
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String summary = "<html><body><div align=\"center\"><br/><br>" + getString(R.string.webViewNeedInternet) + "</div></body>";
        // Clears the failed page before the offline HTML is loaded as data in its place.
        webView.loadUrl("about:blank");
        webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
        webView.invalidate();
      }

    });

    CustomActionBar actionBar = findViewById(R.id.helpActionBar);
    if (actionBar != null) {
      actionBar.updateHeader(title, true);
    }
    try {
      // The values are URL-encoded as UTF-8 form fields. The posted body is therefore plain ASCII,
      // and getBytes yields the same bytes in any default charset.
      String parameters = "autologin=" + URLEncoder.encode(login, "UTF-8") + "&p=" + URLEncoder.encode(password, "UTF-8");

      String version = "";
      try {
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        // The result is app name, " Version ", versionName, "-" and versionCode joined together.
        // If the lookup fails, the string stays empty and only the login suffix follows.
        version = getString(R.string.app_name) + " Version " + pInfo.versionName + "-" + pInfo.versionCode;

      } catch (Exception e) {
        e.printStackTrace();
      }
      version += " [" + login + "]";
      String cheapestSource = PurchaseUtils.selectCheapestSource();
      if (cheapestSource != null) {
        version += " GPA: " + cheapestSource;
      }

      parameters += "&appMobile=" + URLEncoder.encode(version, "UTF-8");

      // A POST to the given URL with the form parameters as the body, so the autologin fields go
      // out with the first load.
      webView.postUrl(url, parameters.getBytes());
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("url", url);
    outState.putString("title", title);
    outState.putString("login", login);
    outState.putString("pw", password);
    outState.putInt("layoutResId", layoutResId);

    super.onSaveInstanceState(outState);
  }
}
