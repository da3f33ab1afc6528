/*
 * Shows either the user agreement or the privacy policy in a com.tencent.smtt WebView, chosen by
 * the tag extra. A shared loadError flag links the error callbacks with onPageFinished. Either
 * error path hides the page and shows errorLayout, and onPageFinished keeps that state but clears
 * the flag. After that, the refresh button's reload can show the page again. A progress bar tracks
 * loading and hides 200 ms after reaching 100.
 */
package com.drasalin.safetyme.login;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.drasalin.safetyme.R;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.base.BaseActivity;
import com.drasalin.safetyme.view.TitleView;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ProtocolActivity extends BaseActivity {

    private final String TAG="ProtocolActivity";

    private TitleView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private Button refreshBtn;

    private boolean loadError=false;
    /**
     * onCreate overwrites this with the tag extra. Any value other than "0", including a missing
     * extra, selects the privacy policy title and page.
     */
    private String tag="0";

    private void initTitle(){
        if ("0".equals(tag)){//用户协议
            titleView.setTitle("用户协议");
        }else {
            titleView.setTitle("隐私政策");
        }
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * JavaScript and DOM storage are on and zoom is off, while wide viewport with overview mode
     * fits the page to the screen width. LOAD_NO_CACHE plus a disabled app cache make each load go
     * to the network.
     */
    private void initWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        //设置字符编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSavePassword(false);
        //禁用网页缓存
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // If an error was flagged during this load, the error view stays. Clearing the
                // flag afterwards lets the next load show the page.
                if (!loadError) {
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                loadError=false;
            }

            //网页加载出错时显示错误页
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed subresources are ignored; only a failed main page switches to the error
                // view.
                if (!request.isForMainFrame()) {
                    return;
                }
                loadError = true;
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();//当前点击链接信息
                //如果当前点击链接信息为空，在当前webView中打开链接
                if (!TextUtils.isEmpty(url)&&hitTestResult==null) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                // The full bar stays visible for 200 ms before hiding. The Handler is created on
                // the main thread, so the hide runs there.
                if (newProgress==100){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    },200);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String r) {
                super.onReceivedTitle(view, r);
                // On releases below M, matching the M target of onReceivedError above, the page
                // title is searched for error codes or error phrases instead.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (r.contains("404") || r.contains("500") || r.contains("Error")||r.contains("找不到网页")||r.contains("网页无法打开")) {
                        loadError = true;
                        webView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        tag=getIntent().getStringExtra("tag");

        titleView=findViewById(R.id.titleview);

        webView= findViewById(R.id.webview);
        progressBar= findViewById(R.id.waitProgressBar);
        errorLayout= findViewById(R.id.error_ll);
        refreshBtn= findViewById(R.id.refresh_btn);

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });

        // initTitle and the URL choice both depend on tag, so tag is read from the intent before
        // either runs.
        initTitle();

        initWebView();

        if ("0".equals(tag)){//用户协议
            webView.loadUrl(ServerUrls.registerProtocolUrl);
        }else {
            webView.loadUrl(ServerUrls.privacyPolicyUrl);
        }

    }
}
