/*
 * Loads the URL from the launching Intent into a WebView, with JavaScript on, under the title
 * extra shown in the toolbar.
 */
package com.lormevio.accounting.jz;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.accounting.R;
import com.lormevio.accounting.utils.AmountFormatter;

/** A web page (extra WEBPAGE_URL, a path on the app's server or a full URL) under its title (WEBPAGE_TITLE). */
public class WebActivity extends BaseActivity {

    public static final String WEBPAGE_URL = "WEBPAGE_URL";
    public static final String WEBPAGE_TITLE = "WEBPAGE_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getStringExtra(WEBPAGE_TITLE));
        WebView webView = findViewById(R.id.web_view);
        // With a WebViewClient set, links and redirects load inside this WebView instead of being
        // handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The raw extra goes through AmountFormatter.formatUrl before loading, so callers may pass
        // either form the class comment allows.
        webView.loadUrl(AmountFormatter.formatUrl(getIntent().getStringExtra(WEBPAGE_URL)));
    }
}
