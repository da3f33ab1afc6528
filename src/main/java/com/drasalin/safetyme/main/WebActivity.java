/*
 * Opens the address given in the intent's "url" extra in an X5 WebView with JavaScript turned on.
 * Each title the page reports is copied into the TitleView, and the back button closes the screen.
 */
package com.drasalin.safetyme.main;

import android.os.Bundle;
import android.view.View;

import com.drasalin.safetyme.R;
import com.drasalin.safetyme.base.BaseActivity;
import com.drasalin.safetyme.view.TitleView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows the page of the "url" extra, with the page's title in the title bar.
 */
public class WebActivity extends BaseActivity {

    private TitleView titleView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        titleView = findViewById(R.id.titleview);
        webView = findViewById(R.id.webview);

        // The back button finishes the activity; it does not step back through the WebView's
        // history.
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient is set so that links are loaded inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // This runs again for every title a loaded page reports, so the bar always shows
                // the latest page's title.
                titleView.setTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
