/*
 * Hosts one web page in a WebView for a tab, with a title bar, progress bar, error panel, bottom
 * banner and month-card purchase area, and ties ad display to calls made by the page. onCreateView
 * reads the "url" and "tag_title" arguments, binds the views and configures the WebView.
 * onViewCreated then loads the url, registers JsBridge and, when the stored vip flag is "0",
 * starts the banner and full-screen video ads. Each JsBridge method only records state or posts a
 * numbered message to handler, whose handleMessage does the view and ad work on the thread that
 * created the fragment. pageError and clearHistoryFlag are shared by the WebViewClient and
 * WebChromeClient callbacks of one load and are reset in onPageFinished.
 */
package com.drasalin.safetyme.main.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.drasalin.safetyme.R;
import com.drasalin.safetyme.about.AboutActivity;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.base.AppConstants;
import com.drasalin.safetyme.buycard.PayActivity;
import com.drasalin.safetyme.net.OkHttpManager;
import com.drasalin.safetyme.net.callback.ResultCallback;
import com.drasalin.safetyme.util.Logger;
import com.drasalin.safetyme.util.UserPrefs;
import com.drasalin.safetyme.entity.BaseResult;
import com.drasalin.safetyme.entity.LoginResult;
import com.drasalin.safetyme.login.LoginActivity;
import com.drasalin.safetyme.main.MainActivity;
import com.drasalin.safetyme.view.TitleView;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载网页的Fragment
 * 模拟考试
 * 刷题
 */
public class WebFragment extends Fragment implements UnifiedBannerADListener {

    /**
     * Host activity captured in onAttach and used by nearly every method; onPageFinished casts it
     * to MainActivity, so this fragment must be hosted by that activity.
     */
    private Activity activity;
    private final String TAG = "WebFragment";
    /**
     * Default display size read in onCreateView; it is passed as the accepted image size of the
     * full-screen video ad request.
     */
    private int screenWidth;
    private int screenHeight;
    /** tag的标题 **/
    private String tagTitle;
    /**
     * Start page from the "url" argument; refreshWebView reloads it and gotoMyCard derives another
     * page from it by text replacement.
     */
    private String url;
    /** 标题 **/
    private TitleView titleView;
    /** 加载网页 **/
    private WebView webView;
    /** 加载条 **/
    private ProgressBar progressBar;
    /** 底部广告栏 **/
    private RelativeLayout bannerContainer;
    /**
     * Current banner; createBannerView destroys and replaces it, and onDestroy releases it.
     */
    private UnifiedBannerView bannerView;
    /** 穿山甲广告加载器 **/
    private TTAdNative adNative;
    /** 插屏广告 **/
    private UnifiedInterstitialAD interstitialAd;
    /** 穿山甲全屏视频广告 **/
    private TTFullScreenVideoAd fullScreenVideoAd;
    /** 页面有问题 **/
    private  boolean pageError = false;
    /** 是否重置路由页为现在跳转的页 **/
    private boolean clearHistoryFlag = false;
    /** 免费领卡 **/
    private RelativeLayout buyCardLayout;
    private TextView cardTitleView;
    private RelativeLayout priceLayout;
    private TextView priceView;
    private Button buyCardButton;
    /**
     * Price text read from UserPrefs and shown both on its own and inside the buy button label,
     * e.g. a stored "30" gives "30元立即购买".
     */
    private String monthCardPrice;
    /** 错误界面 **/
    private LinearLayout errorLayout;
    private TextView errorView;
    private Button refreshButton;
    /**
     * Soft navigation bar height in pixels from getNavigationBarHeight; it is 0 when the device
     * has a permanent menu key or a hardware back key, or when the dimen is not found. A positive
     * value compacts the buy card layout.
     */
    private int navBarHeight = 0;
    /**
     * Set to "领卡" by getFreeCardClick and cleared by getCardFromJs.
     */
    private String pendingAction = "";
    /**
     * True from a page free-card click until getCardFromJs runs; onVideoComplete calls into the
     * page only while it is set, so a video shown for score viewing alone does not trigger the
     * call.
     */
    private boolean freeCardClicked = false;
    /**
     * Passed to getCardFromJs as its text argument; nothing in this class assigns it another
     * value.
     */
    private String unusedText = "";
    /** 根布局 **/
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the fragment to be attached to an Activity context.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs before onViewCreated, so the views and WebView settings are ready when the page starts
     * loading there. rootView is inflated only on the first call; later calls reuse the same tree
     * and rebind the same views.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //屏幕宽高
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        //获取虚拟键的高度
        navBarHeight = getNavigationBarHeight(activity);
        monthCardPrice = UserPrefs.getInstance(activity).getMonthCardPrice();
        //---bundle中得到数值---
        Bundle bundle = getArguments();
        // getArguments must return a bundle carrying "url" and "tag_title"; there is no fallback
        // when it is absent.
        url = bundle.getString("url");
        tagTitle = bundle.getString("tag_title");
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_web, container, false);
        }
        //---初始化view---
        titleView = rootView.findViewById(R.id.titleview);
        webView = rootView.findViewById(R.id.webview);
        buyCardLayout = rootView.findViewById(R.id.buy_card_rl);
        cardTitleView = rootView.findViewById(R.id.card_title_tv);
        priceLayout = rootView.findViewById(R.id.price_ll);
        priceView = rootView.findViewById(R.id.price_tv);
        buyCardButton = rootView.findViewById(R.id.buy_card_btn);
        bannerContainer = rootView.findViewById(R.id.bannerContainer);
        progressBar = rootView.findViewById(R.id.waitProgressBar);
        //----
        if (navBarHeight > 0) {//表示有虚拟导航窗
            // When a soft navigation bar is present the buy area is compacted: the card title is
            // hidden, the button's top margin becomes 2 and its text size becomes 16.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buyCardButton.getLayoutParams();
            layoutParams.topMargin = 2;
            buyCardButton.setLayoutParams(layoutParams);
            buyCardButton.setTextSize(16);
            cardTitleView.setVisibility(View.GONE);
        }
        //---价格控件
        priceView.setText(monthCardPrice);
        buyCardButton.setText(monthCardPrice + "元立即购买");
        //---错误显示
        errorLayout = rootView.findViewById(R.id.error_ll);
        errorView = rootView.findViewById(R.id.error_tv);
        refreshButton = rootView.findViewById(R.id.refresh_btn);
        //---绑定事件
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshWebView();
            }
        });
        buyCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored user id means not logged in and leads to login. Otherwise
                // PayActivity is started for result with request code 1001 through the activity,
                // so the result goes to the activity rather than to this fragment.
                if (!"".equals(UserPrefs.getInstance(activity).getUserid())) {//已登录
                    Intent intent = new Intent(activity, PayActivity.class);
                    activity.startActivityForResult(intent, 1001);
                } else {
                    goToLogin();
                }
            }
        });
        // The buy card area starts hidden, and nothing in this class makes it visible again.
        buyCardLayout.setVisibility(View.GONE);
        //---
        initTitleView();
        initWebView();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.info(TAG, "地址" + url);
        // The bridge is registered under the name "findjsi", and page scripts call its methods
        // through that name.
        webView.loadUrl(url);
        webView.addJavascriptInterface(new JsBridge(), "findjsi");
        String vip = UserPrefs.getInstance(activity).getVip();
        // A vip flag of "1" hides the banner area and "0" enables ads. Any other value gets
        // neither the banner load nor the video ad, and onResume keeps the area hidden for it.
        if ("1".equals(vip)) {//vip
            bannerContainer.setVisibility(View.GONE);
        }
        // Only the "模拟考试" tab loads a banner here; on other tabs any existing banner is removed
        // and destroyed.
        if("模拟考试".equals(tagTitle)){
            if ("0".equals(vip)) {
                createBannerView().loadAD();
            }
        } else{
            if (bannerView != null) {
                bannerContainer.removeView(bannerView);
                bannerView.destroy();
            }
        }
        if ("0".equals(vip)) {
            //-----
            adNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
            loadFullScreenVideo();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The banner height follows the current window width, so its size is recomputed after
        // rotation or other configuration changes.
        if (bannerView != null) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //---底部广告
        String vip = UserPrefs.getInstance(activity).getVip();
        // The vip flag is read again on every resume, so a change to the stored flag while the
        // user was away shows or hides the banner on return.
        bannerContainer.setVisibility("0".equals(vip) ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置Titleview
     */
    private void initTitleView() {
        // The title back button reloads the start url instead of stepping back one page;
        // onPageFinished shows it only while the WebView can go back.
        titleView.setBackListener(new View.OnClickListener() {//左取消隐藏
            @Override
            public void onClick(View v) {
                refreshWebView();
            }
        });
        titleView.setBackVisibility(View.GONE);
        //---右边
        titleView.setRightListener(R.drawable.icon_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 页面设置
     */
    private void initWebView() {
        //------浏览器相关设置------
        webView.getSettings().setJavaScriptEnabled(true);//设置js可用
        // Page scripts call JsBridge and may open windows, so JavaScript must stay enabled.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //--viewport等设置--
        webView.getSettings().setSupportZoom(false);//不支持缩放
        webView.getSettings().setBuiltInZoomControls(false);//关闭自带缩放
        // A wide viewport together with overview mode fits pages laid out for a wider viewport to
        // the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        //--缓存---
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With LOAD_NO_CACHE and the app cache off, each load and refresh goes to the network. DOM
        // storage stays enabled for the page's scripts.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        //-----设置浏览器代理-----
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                // While clearHistoryFlag is set, each history update is wiped. After
                // refreshWebView the reloaded start page becomes the only entry, so canGoBack is
                // false and onPageFinished restores the bottom menu.
                super.doUpdateVisitedHistory(webView, s, b);
                if (clearHistoryFlag) {
                    WebFragment.this.webView.clearHistory();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                Logger.info(TAG, "地址" + s);
                // pageError is set by onReceivedTitle or onReceivedError during the same load. An
                // error page keeps the error layout and keeps its title out of the title bar.
                if (!pageError) {//页面正常
                    WebFragment.this.webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                // The WebView's title is shown only on a normal page with a non-empty title;
                // otherwise the title bar keeps its previous text.
                String title = webView.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    if (!pageError) {//正常的
                        titleView.setTitle(title);
                    }
                }
                // Both flags last only for the load that set them. Later navigations keep their
                // history, and an error on one page does not hide the next page.
                pageError = false;
                if (clearHistoryFlag) {
                    clearHistoryFlag = false;
                }
                //---控制底部菜单的隐藏和恢复
                if (WebFragment.this.webView.canGoBack()) {
                    ((MainActivity)activity).hideMenu();
                    // Inner pages hide the main bottom menu and show the title back button. At the
                    // first page the menu returns and the button is hidden.
                    WebFragment.this.titleView.setBackVisibility(View.VISIBLE);
                } else {
                    ((MainActivity)activity).showMenu();
                    WebFragment.this.titleView.setBackVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the url is non-empty and the hit test result is null, the url is loaded in
                // this same WebView and true marks the navigation as handled. Every other case
                // takes the default client behaviour.
                WebView.HitTestResult hit = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && hit == null) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            //网页加载出错时显示错误页并上传日志
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources such as images or scripts are ignored. Only a
                // main-frame failure replaces the page with the error panel and reports the error
                // code and url to the server.
                if (!request.isForMainFrame()) {
                    return;
                }
                pageError = true;
                errorView.setText("页面加载失败");
                WebFragment.this.webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                uploadErrorLog(error.getErrorCode(), request.getUrl().toString());
            }
        });
        //-----错误网页,主动刷新----
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // The bar is shown on every progress update. At 100 it is hidden 200 ms later, so
                // the full bar stays briefly visible; each report of 100 posts its own delayed
                // hide.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
                if(i == 100){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // Below API 23 error pages are detected here, by searching the title (23 and later
                // get onReceivedError). "500" and
                // "未处理的异常" are checked first so they show the server-error text instead of the
                // generic failure.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){//SDK版本小于23
                    // Matching is plain substring search. For example, a title "Error 404" shows
                    // "页面加载失败", while "HTTP 500" shows "服务器异常".
                    if (s.contains("404") || s.contains("500") || s.contains("Error") || s.contains("找不到网页") || s.contains("网页无法打开") || s.contains("未处理的异常")) {
                        Logger.info(TAG, "onReceivedTitle");
                        if (s.contains("500") || s.contains("未处理的异常")) {
                            errorView.setText("服务器异常");
                        } else {
                            errorView.setText("页面加载失败");
                        }
                        pageError = true;
                        WebFragment.this.webView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    //----事件处理-----
    /**
     * 跳转登录页
     */
    private void goToLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Passes "free_login" set to "1" and the tab title as "from" to LoginActivity. It uses the
        // fragment's startActivity and expects no result back.
        intent.putExtra("free_login", "1");
        intent.putExtra("from", tagTitle);
        startActivity(intent);
    }

    /**
     * 上传错误日志
     * @param code
     * @param url
     */
    private void uploadErrorLog(int code, String url){
        Logger.info(TAG, "上传日志" + "--code-" + code + "--url---" + url);
        // Sends method "ErrorLog", the numeric code as text and the failed url as request
        // parameters to ServerUrls.appUrl. Both outcomes are only logged, so a failed upload is
        // not retried and does not change the page.
        Map<String, String> maps = new HashMap<>();
        maps.put("method", "ErrorLog");
        maps.put("code", code + "");
        maps.put("errorUrl", url);
        OkHttpManager.getInstance().postRequest(ServerUrls.appUrl, maps, LoginResult.class, null, new ResultCallback<BaseResult>() {
            @Override
            public void OnError(Exception e) {
                Logger.info(TAG, "日志上传" + e.getMessage());
            }
            @Override
            public void OnSuccess(BaseResult response) {
                Logger.info(TAG, "日志上传" + response.getSTATUS());
            }
        });
    }

    //-----distribute click------
    /**
     * 底部返回按钮
     */
    public void backPressed() {
        // Steps back one page when history exists; with no history it does nothing.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * 刷新页面
     */
    public void refreshWebView() {
        if (webView != null) {
            // The flag is set before loading so that doUpdateVisitedHistory clears history for
            // this load; onPageFinished resets it.
            clearHistoryFlag = true;
            webView.loadUrl(url);
        }
    }

    /**
     * 停止网页加载
     */
    public void stopLoadWebView() {
        if(webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * 跳转到我的考试卡页面
     */
    public void gotoMyCard(){
        if(webView != null){
            // Builds the card page by replacing text in the start url, e.g. ".../myInfo?id=7"
            // becomes ".../myExamCard1?id=7". A url without "myInfo" is loaded unchanged, and url
            // must be non-null.
            String urls = url.replace("myInfo", "myExamCard1");
            webView.loadUrl(urls);
        }
    }

    /**
     * Carries out JsBridge requests on the thread that created the fragment. The message codes
     * are: 1 banner, 2 free-card video, 3 login, 4 interstitial, 5 score video, 6 month-card
     * purchase. The ad cases read the vip flag again and act only when it is "0".
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    String vip = UserPrefs.getInstance(activity).getVip();
                    if ("0".equals(vip)) {
                        showBanner();
                    }
                    break;
                }
                case 2: {
                    String vip = UserPrefs.getInstance(activity).getVip();
                    // Marks the next completed video as a free-card claim, so that onVideoComplete
                    // calls getCardFromJs.
                    freeCardClicked = true;
                    if ("0".equals(vip)) {
                        // Does nothing if no video ad has finished loading yet.
                        showFullScreenVideo();
                    }
                    break;
                }
                case 3: {
                    goToLogin();
                    break;
                }
                case 4: {
                    String vip = UserPrefs.getInstance(activity).getVip();
                    if ("0".equals(vip)) {
                        loadInterstitial();
                    }
                    break;
                }
                case 5: {
                    String vip = UserPrefs.getInstance(activity).getVip();
                    if ("0".equals(vip)) {
                        showFullScreenVideo();//穿山甲
                    }
                    break;
                }
                case 6: {//去购买月卡
                    Intent intent = new Intent(activity, PayActivity.class);
                    // Uses the same request code 1001 as the buy button, so the activity handles
                    // both purchases the same way.
                    activity.startActivityForResult(intent, 1001);
                    break;
                }
                default: break;
            }
        }
    };

    /**
     * Calls the page function lingka(): through loadUrl with a javascript: url before KitKat, and
     * through evaluateJavascript from KitKat on, where the returned value is ignored. It then
     * clears the free-card state so later videos do not repeat the call.
     */
    private void getCardFromJs(String type, String text) {
        Logger.info(TAG, "getCardFormJs");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:lingka()");
        } else {
            webView.evaluateJavascript("javascript:lingka()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
        freeCardClicked = false;
        pendingAction = "";
    }

    //--接口绑定----
    class JsBridge {

        @JavascriptInterface
        public void getFreeCardClick() {
            // pendingAction is written here, on the bridge call, and read later when the video
            // completes.
            pendingAction = "领卡";
            handler.sendEmptyMessage(2);
        }

        @JavascriptInterface
        public void ToAppLoginView() {
            handler.sendEmptyMessage(3);
        }

        @JavascriptInterface
        public void prevQuestionClick() {
        }

        @JavascriptInterface
        public void nextQuestionClick() {
        }

        /**
         * All four question-count clicks post message 4, so each of them loads and shows a fresh
         * interstitial for vip "0".
         */
        @JavascriptInterface
        public void questionFortyClick() {
            Logger.info(TAG, "questionFortyClick");
            handler.sendEmptyMessage(4);
        }

        @JavascriptInterface
        public void questionTwentyClick() {
            Logger.info(TAG, "questionTwentyClick");
            handler.sendEmptyMessage(4);
        }

        @JavascriptInterface
        public void questionSixtyClick() {
            Logger.info(TAG, "questionSixtyClick");
            handler.sendEmptyMessage(4);
        }
        @JavascriptInterface
        public void questionEightyClick() {
            Logger.info(TAG, "questionEightyClick");
            handler.sendEmptyMessage(4);
        }

        @JavascriptInterface
        public void getExamScores() {//查看成绩
            // Score viewing plays the preloaded video but leaves freeCardClicked untouched, so its
            // completion claims a card only if a free-card click is still pending.
            handler.sendEmptyMessage(5);
        }

        @JavascriptInterface
        public void toBuyMonthCardClick() {//购买月卡
            Logger.info(TAG, "toBuyMonthCardClick");
            handler.sendEmptyMessage(6);
        }
    }

    //------穿山甲广告----------
    /**
     * 载入视频播放广告
     */
    private void loadFullScreenVideo() {
        //创建full screen video广告请求
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConstants.fullVideoCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        //---广告加载---
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            // Requests a vertical full-screen video sized to the display, using the adNative
            // created in onViewCreated. A failed load is only logged and fullScreenVideoAd is left
            // as it was.
            @Override
            public void onError(int code, String message) {
                Logger.info(TAG, "视频广告" + message + "---" + code);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Logger.info(TAG, "FullVideoAd loaded");
                // Kept for showFullScreenVideo; the interaction listener attached next handles
                // reloading and the card claim.
                fullScreenVideoAd = ttFullScreenVideoAd;
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Logger.info(TAG, "onAdShow");
                        // Loading the next ad starts as soon as one is shown, because
                        // showFullScreenVideo clears the field after each show.
                        loadFullScreenVideo();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.info(TAG, "onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        Logger.info(TAG, "onAdClose");
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.info(TAG, "onVideoComplete");
                        // Only a video that plays to the end after a free-card click calls into
                        // the page; a skip or close does nothing.
                        if (freeCardClicked) {
                            getCardFromJs(pendingAction, unusedText);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.info(TAG, "onSkippedVideo");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                Logger.info(TAG, "onFullScreenVideoCached1");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Logger.info(TAG, "onFullScreenVideoCached2");
            }
        });
    }

    /**
     * 显示穿山甲全屏视频广告
     */
    private void showFullScreenVideo() {
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // The field is cleared after showing so the same ad object is never shown twice;
            // onAdShow loads its replacement.
            fullScreenVideoAd = null;
        }
    }

    //-----腾讯广告---
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interstitial and the banner hold the activity, so they are destroyed with the
        // fragment.
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void onADReceive() {
        Logger.info(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Logger.info(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Logger.info(TAG, "onADClosed");
    }

    @Override
    public void onADLeftApplication() {
        Logger.info(TAG, "onADLeftApplication");
    }

    @Override
    public void onNoAD(AdError adError) {
        // When no banner is available this only logs; the container keeps its current visibility.
        Logger.info(TAG, "onNoAD" + adError.getErrorCode() + adError.getErrorMsg());
    }

    @Override
    public void onADClicked() {
        Logger.info(TAG, "onADClicked");
    }

    //-----底部广告-----
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        Point windowSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(windowSize);
        int width = windowSize.x;
        // The banner height is the window width divided by 6.4 and rounded; for example, a 1080 px
        // wide window gives 169 px (168.75 rounded).
        return new FrameLayout.LayoutParams(width, Math.round(width / 6.4f));
    }

    private UnifiedBannerView createBannerView() {
        // Any previous banner is removed and destroyed first, so the container holds at most one
        // banner.
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(activity, AppConstants.bannerPosId, this);
        bannerView.setRefresh(30);
        if (bannerView != null) {
            bannerContainer.addView(bannerView, createBannerLayoutParams());
        }
        return bannerView;
    }

    private void showBanner() {
        // Used by handler message 1: it forces the container visible and loads a fresh banner.
        bannerContainer.setVisibility(View.VISIBLE);
        createBannerView().loadAD();
    }

    private void hideBanner() {
        bannerContainer.removeAllViews();
        bannerContainer.setVisibility(View.GONE);
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    //-----插屏广告----
    /**
     * 往返式的插屏广告,必须每次新实例化UnifiedInterstitialAD
     */
    private UnifiedInterstitialAD recreateInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (interstitialAd == null) {
            interstitialAd = new UnifiedInterstitialAD(activity, AppConstants.interstitialPosId, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {

                }

                @Override
                public void onVideoCached() {

                }

                @Override
                public void onNoAD(AdError adError) {
                    Logger.info(TAG, "onNoAD" + adError.getErrorCode() + adError.getErrorMsg());
                }

                @Override
                public void onADOpened() {

                }

                @Override
                public void onADExposure() {

                }

                @Override
                public void onADClicked() {

                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADClosed() {

                }

                @Override
                public void onRenderSuccess() {//渲染成功
                    // The ad is shown only from onRenderSuccess, that is, after loadAD in
                    // loadInterstitial has loaded and rendered it. Failures are only logged or
                    // ignored.
                    interstitialAd.show();//显示广告
                }

                @Override
                public void onRenderFail() {

                }
            });
        }
        return interstitialAd;
    }

    private void loadInterstitial() {
        recreateInterstitialAd().loadAD();
    }

    //------获取底部底部的虚拟键------
    private boolean hasSoftNavigationBar(Context context){
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A soft bar is assumed only when the device reports neither a permanent menu key nor a
        // hardware back key; either key counts as no soft bar.
        if(!hasMenuKey & !hasBackKey){
            // 设备有虚拟导航栏
            return true;
        }
        return false;
    }

    private int getNavigationBarHeight(Context context) {
        int height = 0;
        if(hasSoftNavigationBar(context)){
            Resources rs = context.getResources();
            // Looks up the framework dimen by name; a missing resource gives id 0 and height 0.
            // The result is the resource value, not a measurement of the current window.
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                height = rs.getDimensionPixelSize(id);
            } else {
                height = 0;
            }
            Logger.info(TAG, "bar----");
        }
        return height;
    }

}
