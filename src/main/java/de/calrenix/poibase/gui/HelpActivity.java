/*
 * Displays a web page in a WebView under a header title. Both come from the intent extras url and
 * title and are kept across recreation through the saved instance state. A progress indicator runs
 * from before loading until onPageFinished.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.calrenix.poibase.R;
import de.calrenix.poibase.custom.CustomActionBar;

public class HelpActivity extends BaseActivity
{
  public String url;
  public String title;

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.help_activity);

    if(savedInstanceState == null)
    {
      Bundle extras = getIntent().getExtras();
      if(extras != null)
      {
        this.url = extras.getString("url");
        this.title = extras.getString("title");
      }
    }
    else
    {
      // getSerializable works here because onSaveInstanceState stores both values as Strings,
      // which are Serializable.
      this.url = (String)savedInstanceState.getSerializable("url");
      this.title = (String)savedInstanceState.getSerializable("title");
    }

    WebView webView = (WebView)findViewById(R.id.webview);
    webView.getSettings().setJavaScriptEnabled(true);

    showProgress(true);
    webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public void onPageFinished(WebView view, String url)
      {
        showProgress(false);
      }
    });
    CustomActionBar actionBar = (CustomActionBar)findViewById(R.id.helpActionBar);
    // The header is set before loadUrl, so the title shows while the page is still loading.
    actionBar.updateHeader(this.title,true);

    webView.loadUrl(this.url);
  }

  @Override
  public final void onSaveInstanceState(Bundle savedInstanceState)
  {
    savedInstanceState.putString("url",url);
    savedInstanceState.putString("title",title);
    super.onSaveInstanceState(savedInstanceState);
  }
}
