/*
 * Poi info page hosting a WebView under a wait message; the WebView is configured here, and map
 * controls from BasePoiInfoFragment are set up once the view exists. showPoi ignores the poi it is
 * given.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.poi.data.CampingPoi;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.BasePoiInfoFragment;

public class WebViewFragment extends BasePoiInfoFragment {

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void showPoi(CampingPoi poi) {
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.web_view_fragment, container, false);
        final TextView mainTextView = view.findViewById(R.id.pleaseWaitText);
        mainTextView.setText(R.string.pleaseWaitLoadWebsite);
        final WebView webView = view.findViewById(R.id.webview);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode lays pages out at full width and zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the inflated view exists when the map controls are set up.
        this.setupMapControls();
    }
}
