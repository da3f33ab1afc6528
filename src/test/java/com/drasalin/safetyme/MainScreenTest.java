/*
 * Exercises MainActivity against the server's menu: tabs built from MyApplication.menus, the home
 * news list with refresh and item clicks, the JavaScript bridge each web tab registers as findjsi,
 * error recovery in web tabs, and the back key. openMain waits for the menu list to be filled
 * before opening. tab finds a tab's root view among the fragment manager's fragments. Bridge
 * methods are invoked by reflection on the object registered with the shadow WebView. Private
 * fields of SwipeRefreshLayout and the card fragment are also read by reflection, to trigger or
 * observe what has no visible UI.
 */
package com.drasalin.safetyme;

import static com.drasalin.safetyme.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalin.safetyme.about.AboutActivity;
import com.drasalin.safetyme.buycard.PayActivity;
import com.drasalin.safetyme.login.LoginActivity;
import com.drasalin.safetyme.main.MainActivity;
import com.drasalin.safetyme.main.WebActivity;
import com.drasalin.safetyme.main.fragment.HomePageFragment;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHarness {

    private static MainActivity openMain(String userId, String to) {
        // The menus must be loaded before MainActivity opens; the end of tabsFollowTheServerMenu
        // shows the error toast that follows when the list is empty.
        await(() -> MyApplication.getInstance().menus.size() > 0);
        // to names the tab to show at start: a title not in the menu such as 空 leaves home
        // showing, and "SplashActivity" marks an arrival from the splash.
        return open(MainActivity.class, new Intent().putExtra("userid", userId).putExtra("to", to));
    }

    /** The view of the tab with that title (home is "首页"). */
    private static View tab(MainActivity main, String title) {
        // Runs first so that tab switches made by earlier clicks show up in the fragment list read
        // below.
        pass(10);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            boolean home = fragment instanceof HomePageFragment;
            // HomePageFragment is matched by the fixed home title; every other fragment is matched
            // by its tag_title argument, and a fragment without arguments never matches.
            if (home ? "首页".equals(title) : fragment.getArguments() != null && title.equals(fragment.getArguments().getString("tag_title"))) {
                return fragment.getView();
            }
        }
        // Fails the test instead of returning null when no tab has that title.
        throw new AssertionError("no tab " + title);
    }

    private static void callBridge(View tab, String method) throws Exception {
        Object bridge = web(tab, R.id.webview).getJavascriptInterface("findjsi");
        // The method is looked up by name with no parameter types, so only no-argument bridge
        // methods can be called this way.
        java.lang.reflect.Method call = bridge.getClass().getMethod(method);
        call.setAccessible(true);
        call.invoke(bridge);
        pass(10);
    }

    @Test
    public void tabsFollowTheServerMenu() {
        MainActivity main = openMain("1001", "模拟考试");
        ViewGroup menu = main.findViewById(R.id.menu_ll);
        // The bar holds four entries, and the one at index 3 is titled 我的.
        assertEquals(4, menu.getChildCount());
        assertEquals("我的", ((TextView) menu.getChildAt(3).findViewById(R.id.menu_tv)).getText().toString());
        // A web tab URL is BASE_URL plus the page path, the tab position and the user id as
        // openId: the exam tab gives /page/exam?tab=1&openId=1001.
        assertEquals(ServerUrls.BASE_URL + "/page/exam?tab=1&openId=1001", web(tab(main, "模拟考试"), R.id.webview).getLastLoadedUrl());
        menu.getChildAt(3).performClick();
        // Clicking the fourth entry both shows the 我的 tab and loads /page/myInfo with tab=3.
        assertEquals(ServerUrls.BASE_URL + "/page/myInfo?tab=3&openId=1001", web(tab(main, "我的"), R.id.webview).getLastLoadedUrl());
        assertTrue(tab(main, "我的").isShown());

        MainActivity home = openMain("1001", "空");
        assertTrue(tab(home, "首页").isShown());

        // With the menu list emptied, opening MainActivity shows the server-error toast.
        MyApplication.getInstance().menus.clear();
        open(MainActivity.class, new Intent().putExtra("userid", "1001"));
        assertEquals("服务器异常，请退出重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arrivalFromSplashLogsInAgain() throws Exception {
        UserPrefs prefs = UserPrefs.getInstance(app());
        // The user id comes from registering this phone with the harness server, so the later
        // re-login has a real account to find.
        String userId = registerUser("13600000001");
        prefs.putPhoneNum("13600000001");
        // The local vip is set to "1" so that a change to "0" can only come from the re-login
        // triggered by arriving from the splash.
        prefs.putVip("1");
        openMain(userId, "SplashActivity");
        await(() -> "0".equals(prefs.getVip()));

        // With an empty stored phone the re-login fails: the login-failed toast shows and
        // LoginActivity is started.
        prefs.putPhoneNum("");
        MainActivity refused = openMain(userId, "SplashActivity");
        Intent login = nextStarted(refused);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeListsNewsAndOpensThem() throws Exception {
        MainActivity main = openMain("1001", "空");
        ListView list = tab(main, "首页").findViewById(R.id.listview);
        // The harness server offers three news items, so the adapter is ready once it holds three.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ListAdapter first = list.getAdapter();

        SwipeRefreshLayout refresh = tab(main, "首页").findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it lets
        // the test fire onRefresh directly without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A refresh installs a new adapter, so an identity comparison with the first adapter shows
        // that a reload happened.
        await(() -> list.getAdapter() != first && list.getAdapter().getCount() == 3);

        // Position 1 is the second item, whose URL /news/2 is passed to WebActivity as the url
        // extra.
        list.performItemClick(null, 1, 1);
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerUrls.BASE_URL + "/news/2", news.getStringExtra("url"));
        WebActivity page = open(news);
        ShadowWebView pageWeb = web(page, R.id.webview);
        assertEquals(ServerUrls.BASE_URL + "/news/2", pageWeb.getLastLoadedUrl());
        // The page title arrives through the chrome client's onReceivedTitle and is copied into
        // the title bar.
        pageWeb.getWebChromeClient().onReceivedTitle(null, "特种作业人员考试报名须知");
        assertEquals("特种作业人员考试报名须知", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());

        tab(main, "首页").findViewById(R.id.right_iv).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With news offline, a refresh shows the no-data toast; even after going back online, a
        // touch on the list and pass(200) leave the list empty.
        server.setNewsOffline(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        server.setNewsOffline(false);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pass(200);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void bridgeOpensLoginPayAndFreeCard() throws Exception {
        UserPrefs.getInstance(app()).putVip("0");
        MainActivity main = openMain("1001", "领取模拟卡");
        View card = tab(main, "领取模拟卡");

        callBridge(card, "ToAppLoginView");
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The bridge opens login with free_login "1", which hides free mode there, and with from
        // naming the calling tab.
        assertEquals("1", login.getStringExtra("free_login"));
        assertEquals("领取模拟卡", login.getStringExtra("from"));

        callBridge(card, "getFreeCardClick");
        // getFreeCardClick ends with the page's lingka() function being evaluated in the tab's
        // WebView.
        await(() -> "javascript:lingka()".equals(web(card, R.id.webview).getLastEvaluatedJavascript()));

        Fragment cardTab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getView() == card).findFirst().get();
        // interstitialAd is private on the fragment; reading it before and after the second
        // question button shows that a new ad object replaced the first.
        Field interstitial = cardTab.getClass().getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        callBridge(card, "questionFortyClick");
        Object first = interstitial.get(cardTab);
        callBridge(card, "questionTwentyClick");
        assertNotSame(first, interstitial.get(cardTab));

        callBridge(card, "toBuyMonthCardClick");
        // Buying the month card starts PayActivity for a result, using request code 1001.
        ShadowActivity.IntentForResult buy = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, buy.requestCode);
        assertEquals(PayActivity.class.getName(), buy.intent.getComponent().getClassName());
        // A RESULT_OK carrying index_tag "mycard" switches to the 我的 tab and loads
        // /page/myExamCard1 there; pass(600) allows that switch to take place.
        shadowOf(main).receiveResult(buy.intent, Activity.RESULT_OK, new Intent().putExtra("index_tag", "mycard"));
        pass(600);
        assertTrue(tab(main, "我的").isShown());
        assertEquals(ServerUrls.BASE_URL + "/page/myExamCard1?tab=3&openId=1001", web(tab(main, "我的"), R.id.webview).getLastLoadedUrl());
    }

    @Test
    public void webTabPagesRecoverAndGoBack() {
        MainActivity main = openMain("1001", "模拟考试");
        View exam = tab(main, "模拟考试");
        ShadowWebView web = web(exam, R.id.webview);
        String start = web.getLastLoadedUrl();

        // A failed load shows the error layout with the load-failed text and sends the server an
        // error log of the form "code url", here ERROR_HOST_LOOKUP followed by the start URL.
        failLoad(exam, R.id.webview, start);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.error_ll).getVisibility());
        assertEquals("页面加载失败", ((TextView) exam.findViewById(R.id.error_tv)).getText().toString());
        await(() -> server.errorLogs().contains(android.webkit.WebViewClient.ERROR_HOST_LOOKUP + " " + start));

        com.tencent.smtt.sdk.WebView x5 = exam.findViewById(R.id.webview);
        // A different URL is loaded before refresh to show that refresh returns to the URL that
        // failed, not to the last one requested.
        x5.loadUrl(ServerUrls.BASE_URL + "/page/question");
        exam.findViewById(R.id.refresh_btn).performClick();
        assertEquals(start, web.getLastLoadedUrl());

        web.performSuccessfulPageLoadClientCallbacks();
        web.setCanGoBack(true);
        // Once a page has loaded and the WebView can go back, loading a sub-page hides the menu
        // bar, and back then calls goBack once instead of leaving.
        x5.loadUrl(ServerUrls.BASE_URL + "/page/question");
        pass(10);
        assertEquals(View.GONE, main.findViewById(R.id.menu_ll).getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        // A page finishing on the start URL with no history left brings the menu bar back.
        web.getWebViewClient().onPageFinished((android.webkit.WebView) x5.getView(), start);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_ll).getVisibility());

        // With nothing to go back to, the first back press only shows the press-again-to-exit
        // toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}
