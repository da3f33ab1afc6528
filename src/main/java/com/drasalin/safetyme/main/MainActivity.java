/*
 * Runs the app's main screen: a bottom tab bar built from menus already held by MyApplication, a
 * home fragment plus one web fragment per menu entry, and an in-app update flow. onCreate copies
 * the menus into setupMenus, which sorts them, puts a home entry first, creates one MenuView and
 * one fragment per entry, and opens the tab chosen by the "to" extra. Tab view, fragment, icon
 * path and tab index all share one position. Ten seconds after start, checkVersion may open the
 * update dialog; its button text is the state that downloadApk's callbacks move forward until
 * installApk hands a checked package to the system installer. A launch from the splash screen also
 * logs in again with stored data and returns to LoginActivity on failure.
 */
package com.drasalin.safetyme.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.gyf.immersionbar.ImmersionBar;
import com.drasalin.safetyme.MyApplication;
import com.drasalin.safetyme.R;
import com.drasalin.safetyme.base.AppConstants;
import com.drasalin.safetyme.net.OkHttpManager;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.net.callback.DownloadCallback;
import com.drasalin.safetyme.net.callback.ResultCallback;
import com.drasalin.safetyme.util.Logger;
import com.drasalin.safetyme.util.UserPrefs;
import com.drasalin.safetyme.entity.LoginResponse;
import com.drasalin.safetyme.entity.LoginResult;
import com.drasalin.safetyme.entity.Menu;
import com.drasalin.safetyme.entity.MenuResult;
import com.drasalin.safetyme.entity.MonthCardPrice;
import com.drasalin.safetyme.entity.MonthCardPriceResult;
import com.drasalin.safetyme.entity.VersionInfo;
import com.drasalin.safetyme.entity.VersionResult;
import com.drasalin.safetyme.login.LoginActivity;
import com.drasalin.safetyme.main.fragment.HomePageFragment;
import com.drasalin.safetyme.main.fragment.WebFragment;
import com.drasalin.safetyme.view.MenuView;
import com.drasalin.safetyme.view.UpdateDialog;
import com.drasalin.safetyme.view.WaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 项目主界面
 */

public class MainActivity extends FragmentActivity {

    private final String logTag = "MainActivity";

    private LinearLayout menuLayout;	//菜单布局
    private FrameLayout fragmentLayout;	//fragment布局

    private FragmentManager fragmentManager;
    /**
     * Holds the most recently shown web fragment. switchHomeFragment does not change it, so while
     * home is showing it still names the web tab to stop next. The initial instance is not in
     * fragments and is replaced once a web tab opens.
     */
    private Fragment currentFragment = new WebFragment(); //当前fragment
    /**
     * Reused as position 0 of fragments on every setupMenus call.
     */
    private HomePageFragment homeFragment = new HomePageFragment();

    private List<String> normalIcons;	//正常图标集合
    private List<String> selectedIcons;		//选中图标集合
    /**
     * -1 means no tab yet, so the first selectTab call never takes the same-index early return.
     */
    private int currentIndex = -1;		//当前选中的下标

    /**
     * Time in milliseconds of the last back press that showed the exit prompt; the start value 0
     * makes the first press always prompt.
     */
    private long lastBackPressTime = 0;
    private WaitDialog loadingDialog;
    private UpdateDialog updateDialog;
    private String userId;
    private String targetPage;
    private List<Fragment> fragments;
    /**
     * Compared numerically with the server version; set from the package versionName in onCreate.
     */
    private float currentVersion = 1.0f;
    /**
     * Set by downloadApk's complete callback and read when the dialog's install button is pressed.
     */
    private String apkPath = "";
    private String versionUrl;

    /**
     * Main-looper handler for the delayed version check and the my-card jump; onDestroy removes
     * both.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Working list that setupMenus sorts in place and extends with the home entry at index 0.
     */
    private List<Menu> menus = new ArrayList<>();

    /**
     * Order matters: the views must be bound and the lists created before setupMenus, which adds
     * MenuViews to menuLayout and fills fragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.login_bg)
                .navigationBarColor(R.color.white).keyboardEnable(true).init();

        // Registers with the application-wide activity list so clearAllActivity on exit reaches
        // this screen; onDestroy unregisters it.
        MyApplication.getInstance().addActivity(this);

        // A versionName of "1.2" becomes 1.2f here.
        currentVersion = Float.parseFloat(getVersionName(this));
        userId = getIntent().getStringExtra("userid");
        targetPage = getIntent().getStringExtra("to");
        if (targetPage == null) {
            // setupMenus matches this placeholder and opens tab 0, the same as a splash launch.
            targetPage = "空";
        }
        fragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<>();
        normalIcons = new ArrayList<>();
        selectedIcons = new ArrayList<>();

        loadingDialog = new WaitDialog(this, R.style.CustomDialog);
        bindViews();

        // 已有菜单数据时展示菜单，否则提示服务器异常
        if (MyApplication.getInstance().menus.size() > 0) {
            // Copies the application's entries into this activity's own list, so setupMenus' sort
            // and home insertion leave the application list unchanged.
            menus.clear();
            menus.addAll(MyApplication.getInstance().menus);
            setupMenus(menus);
            if ("SplashActivity".equals(targetPage)) {
                // Only a launch from the splash screen logs in again with stored credentials.
                loginWithWeChat();
            }
            // 检查版本
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs ten seconds after creation on the main handler; if the activity is
                    // destroyed first, onDestroy removes it and the check never happens.
                    checkVersion();
                }
            }, 10000);
        } else {
            // Without menus no tabs or fragments are created, so the screen stays empty.
            Toast.makeText(this, "服务器异常，请退出重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers an update only when the server number is strictly greater: server "1.3" against a
     * current 1.2 opens the dialog, while "1.2" does not. A status other than "0", null info or a
     * null version string does nothing, and request errors are ignored.
     */
    private void checkVersion() {
        OkHttpManager.getInstance().getRequest(ServerUrls.versionUrl, VersionResult.class, null, new ResultCallback<VersionResult>() {
            @Override
            public void OnSuccess(VersionResult result) {
                if ("0".equals(result.getSTATUS())) {
                    VersionInfo versionInfo = result.getINFO();
                    if(versionInfo != null) {
                        String versionStr = versionInfo.getVersion();
                        if (versionStr != null) {
                            float version = Float.parseFloat(versionStr);
                            Logger.i(logTag, "版本号：" + version + "--当前--" + currentVersion);
                            if (version > currentVersion) {
                                String downloadUrl = versionInfo.getUrl();
                                showUpdateDialog(downloadUrl, versionInfo.getVersion(), versionInfo.getUpdateContent());
                            }
                        }
                    }
                }
            }

            @Override
            public void OnError(Exception e) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed runnables, such as the version check or the my-card jump, so they
        // cannot reach this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        MyApplication.getInstance().removeActivity(this);
    }

    /**
     * 初始化并添加底部菜单
     *
     * @param menus
     */
    private void setupMenus(List<Menu> menus) {
        //按index排序
        Collections.sort(menus, new Comparator<Menu>() {
            // Sorts ascending by numeric ORDER: orders "3" and "1" give 3 - 1 = 2, so "1" comes
            // first. Every ORDER must parse as an integer or sorting throws.
            @Override
            public int compare(Menu o1, Menu o2) {
                return Integer.parseInt(o1.getORDER()) - Integer.parseInt(o2.getORDER());
            }
        });
        // The lists are rebuilt from empty so a repeated call does not append a second set;
        // menuLayout itself is not cleared here.
        fragments.clear();
        normalIcons.clear();
        selectedIcons.clear();
        // Home entry with ORDER "0" and empty icon paths. It is inserted at the front so server
        // entries take positions 1 onward.
        Menu menu = new Menu();
        menu.setORDER("0");
        menu.setNAME("首页");
        menu.setPIC_PATH("");
        menu.setSELECT_PIC_PATH("");
        menus.add(0, menu);
        for (int i = 0; i < menus.size(); i++) {
            final Menu item = menus.get(i);
            if (i == 0) {
                fragments.add(homeFragment);
            } else {
                WebFragment webFragment = new WebFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tag_title", item.getNAME());
                // Joins with "&", so each menu URL is expected to carry a query string already;
                // userId comes from the "userid" launch extra.
                bundle.putString("url", item.getURL() + "&openId=" + userId);
                webFragment.setArguments(bundle);
                fragments.add(webFragment);
            }
            // Icon paths are stored at the fragment's position so selectTab can find them by
            // index.
            normalIcons.add(item.getPIC_PATH());
            selectedIcons.add(item.getSELECT_PIC_PATH());
            MenuView menuView = new MenuView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            menuView.setLayoutParams(lp);
            menuView.setMenuName(item.getNAME());
            menuView.setMenuNameColor(R.color.login_text);

            // The fallback icon array is indexed by ORDER, so every ORDER must lie within
            // AppConstants.tabIconNormal's bounds.
            menuView.setMenuIcon(item.getPIC_PATH(), AppConstants.tabIconNormal[Integer.parseInt(item.getORDER())]);
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the tab's ORDER as the list index. After sorting and the home
                    // insertion, server orders 1, 2, 3 land at positions 1, 2, 3, so orders must
                    // run consecutively from 1 for a click to reach its own fragment.
                    selectTab(Integer.parseInt(item.getORDER()));
                }
            });
            menuLayout.addView(menuView);
        }
        // Maps the "to" extra to a fixed position: the placeholder or a splash launch opens 0, and
        // three named targets open 1, 2 and 3. Any other value selects no tab.
        Logger.i(logTag, "to" + targetPage);
        //根据跳转目标页面，判断打开的tab
        if ("空".equals(targetPage) || "SplashActivity".equals(targetPage)) {
            selectTab(0);
        } else if ("模拟考试".equals(targetPage)) {
            selectTab(1);
        } else if ("领取模拟卡".equals(targetPage)) {//领取卡
            selectTab(2);
        } else if ("我的".equals(targetPage)) {
            selectTab(3);
        }
    }

    /**
     * 显示更新对话框
     *
     * @param downloadUrl
     * @param content
     */
    private void showUpdateDialog(final String downloadUrl, String version, String content) {
        // The four labels also act as the dialog's state. downloadApk's callbacks set the same
        // literal texts, so the two places must stay identical. Semicolons in the notes become
        // line breaks, so "a;b" shows on two lines.
        final String toUpdateTxt = "升级";
        final String toReDownloadTxt = "重新下载";
        final String downloading = "下载中";
        final String toInstall = "安装";
        String realContent = content.replace(";", "\r\n");
        // The dialog is created once and reused; a later call only refreshes its texts and
        // listener.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(this, R.style.updateDialog);
        }
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setTitle("发现新版本");
        updateDialog.setVersion("V" + version);
        updateDialog.setButtonText(toUpdateTxt);
        updateDialog.setContent(realContent);
        updateDialog.setUpdateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the button's current label: start or restart the download, or install.
                // While it shows the downloading label no branch matches, so a click does nothing.
                String txt = ((Button) v).getText().toString();
                if (toUpdateTxt.equals(txt) || toReDownloadTxt.equals(txt)) {
                    //直接下载和重新下载
                    updateDialog.setButtonText(downloading);
                    downloadApk(downloadUrl, updateDialog);
                } else if (toInstall.equals(txt)) {
                    //安装
                    if (!isSignedLikeThisApp(apkPath)) {
                        // A package whose name or signatures differ from the installed app is not
                        // installed; the dialog goes back to the re-download state with zero
                        // progress.
                        updateDialog.setProgress(0);
                        updateDialog.setButtonText(toReDownloadTxt);
                        Toast.makeText(MainActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog closes before the installer starts, and installApk then finishes
                    // this activity.
                    updateDialog.dismiss();
                    installApk(apkPath);
                }
            }
        });
        updateDialog.show();
        // Width is set after show(). On a 1080-pixel-wide display the dialog becomes 864 pixels
        // wide, with wrap-content height.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = updateDialog.getWindow().getAttributes();
        attributes.width = (int) (defaultDisplay.getWidth() * 0.8);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        updateDialog.getWindow().setAttributes(attributes);
    }

    /**
     * 判断apk文件与当前应用包名及签名是否一致
     *
     * @param apkPath
     * @return
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        // Accepts the archive only when it parses, reports signatures and has this app's package
        // name, and its signature array equals the installed one element by element in the same
        // order. Any exception also gives false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取版本名称
     *
     * @param context
     * @return
     */
    private String getVersionName(Context context) {
        // Returns the installed versionName, or an empty string when the lookup throws.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取一级菜单的order
     *
     * @param menuName
     * @return
     */
    private int getMenuOrder(String menuName) {
        // Returns the ORDER of the last entry whose NAME equals menuName, or 0 when none matches
        // or the list is empty. menuName must be non-null because equals is called on it.
        int index = 0;
        if (menus != null && menus.size() > 0) {
            for (Menu menu : menus) {
                if (menuName.equals(menu.getNAME())) {
                    index = Integer.parseInt(menu.getORDER());
                }
            }
        }
        return index;
    }

    /**
     * Rebuilds the tabs through setupMenus when the status is "0" and the list is not empty; an
     * error only shows a toast.
     */
    private void loadMenus() {
        loadingDialog.setMessage("初始化...");
        String url = ServerUrls.appUrl + "?method=getAppMenu";
        OkHttpManager.getInstance().getRequest(url, MenuResult.class, loadingDialog, new ResultCallback<MenuResult>() {
            @Override
            public void OnSuccess(MenuResult result) {
                if ("0".equals(result.getSTATUS())) {
                    List<Menu> response = result.getResult();
                    if (response.size() > 0) {
                        setupMenus(response);
                    }
                }
            }

            @Override
            public void OnError(Exception e) {
                Toast.makeText(MainActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取月卡价格
     */
    private void fetchMonthCardPrice() {
        // Saves the month-card price in UserPrefs when the status is "0" and a result is present;
        // otherwise nothing is saved and errors are ignored.
        String url = ServerUrls.safetyAppUrl + "?method=getProductId";
        OkHttpManager.getInstance().getRequest(url, MonthCardPriceResult.class, null, new ResultCallback<MonthCardPriceResult>() {
            @Override
            public void OnSuccess(MonthCardPriceResult result) {
                if ("0".equals(result.getSTATUS())) {
                    MonthCardPrice monthCardPrice = result.getResult();
                    if (monthCardPrice != null) {
                        String price = monthCardPrice.getPrice();
                        UserPrefs.getInstance(MainActivity.this).putMonthCardPrice(price);
                    }
                }
            }

            @Override
            public void OnError(Exception e) {

            }
        });
    }

    /**
     * 使用本地保存的手机号和微信信息登录
     */
    private void loginWithWeChat() {
        // Name and picture are read only when a wechatId is saved. Otherwise they stay empty and
        // loginOrRegister sends the phone alone.
        String wechatId = UserPrefs.getInstance(this).getWeChatId();
        String nickName = "";
        String picPath = "";
        if (!"".equals(wechatId)) {
            nickName = UserPrefs.getInstance(this).getWeChatName();
            picPath = UserPrefs.getInstance(this).getWeChatPic();
        }
        String phoneNum = UserPrefs.getInstance(this).getPhoneNum();
        loginOrRegister(phoneNum, nickName, wechatId, picPath);
    }

    /**
     * 从手机号或微信信息登录或注册
     *
     * @param phoneNum
     * @param nickName
     * @param wechatId
     * @param picPath
     */
    private void loginOrRegister(String phoneNum, String nickName, String wechatId, String picPath) {
        loadingDialog.setMessage("登录...");

        String url = "";

        // With a non-empty wechatId the account fields are added to the query, with nickname and
        // picture path URL-encoded; otherwise only the phone is sent.
        if (wechatId != null && !"".equals(wechatId)) {
            url = ServerUrls.appUrl + "?method=registerOrLoginUser&phone=" + phoneNum + "&wechatId=" + wechatId + "&wechatName=" + Uri.encode(nickName) + "&picPath=" + Uri.encode(picPath);
        } else {
            url = ServerUrls.appUrl + "?method=registerOrLoginUser&phone=" + phoneNum;
        }
        OkHttpManager.getInstance().getRequest(url, LoginResult.class, loadingDialog, new ResultCallback<LoginResult>() {
            @Override
            public void OnSuccess(LoginResult result) {
                // Status "0" saves the VIP flag and lets the ad SDK ask for its permissions. Any
                // other status, like a request error, opens LoginActivity and closes this screen.
                if ("0".equals(result.getSTATUS())) {
                    LoginResponse data = result.getResult();
                    //本地存储必要信息
                    UserPrefs.getInstance(MainActivity.this).putVip(data.getVIPSTATUS());
                    TTAdSdk.getAdManager().requestPermissionIfNecessary(MainActivity.this);
                } else {
                    Toast.makeText(MainActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void OnError(Exception e) {
                Toast.makeText(MainActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 选中指定下标的菜单按钮
     *
     * @param index 菜单下标，0 为首页
     */
    private void selectTab(final int index) {
        // Selecting the current tab again does nothing, which also avoids reloading its web page.
        if (index == currentIndex) {
            return;
        }
        // Every tab is reset to its normal icon and text colour first, then only the chosen one
        // gets the selected icon and colour. View i, fragment i and icon i must describe the same
        // entry.
        for (int i = 0; i < fragments.size(); i++) {
            ((MenuView) menuLayout.getChildAt(i)).setMenuIcon(normalIcons.get(i), AppConstants.tabIconNormal[i]);
            ((MenuView) menuLayout.getChildAt(i)).setMenuNameColor(R.color.login_text);
        }
        ((MenuView) menuLayout.getChildAt(index)).setMenuIcon(selectedIcons.get(index), AppConstants.tabIconSelected[index]);
        ((MenuView) menuLayout.getChildAt(index)).setMenuNameColor(R.color.login_bg);
        Fragment fragment = fragments.get(index);

        // Position 0 is always the home fragment; every other position holds a WebFragment, which
        // is refreshed each time it is selected.
        if (index == 0) {
            switchHomeFragment((HomePageFragment) fragment);
        } else {
            switchWebFragment((WebFragment) fragment, index);
            ((WebFragment) fragments.get(index)).refreshWebView();
        }
        // Set only after the switch, so the switch methods can still see which tab was showing.
        currentIndex = index;
    }

    /**
     * 控制fragment切换
     *
     * @param fragment
     */
    private void switchWebFragment(WebFragment fragment, int index) {
        // Stops the outgoing web page, then shows the target, adding it to fragment_fl on first
        // use. The fragment hidden is homeFragment when home was showing, because currentFragment
        // is never set to it.
        if (index != 0) {
            ((WebFragment) currentFragment).stopLoadWebView();
        }
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {    // 先判断是否被add过
            if (null != currentFragment) {
                Fragment from = currentIndex == 0 ? homeFragment : currentFragment;
                transaction.hide(from); // 隐藏当前的fragment
            }
            transaction.add(R.id.fragment_fl, fragment); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            Fragment from = currentIndex == 0 ? homeFragment : currentFragment;
            transaction.hide(from).show(fragment); // 隐藏当前的fragment，显示下一个
        }
        // Kept so later switches, back presses and stopLoadWebView calls reach this web fragment.
        currentFragment = fragment;
        transaction.commit();
    }

    /**
     * Stops the last web page, hides it and shows home, adding home on first use. currentFragment
     * stays on that web fragment so the next web switch can stop it.
     */
    private void switchHomeFragment(HomePageFragment fragment) {
        ((WebFragment) currentFragment).stopLoadWebView();
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {    // 先判断是否被add过
            if (null != currentFragment) {
                transaction.hide(currentFragment); // 隐藏当前的fragment
            }
            transaction.add(R.id.fragment_fl, fragment); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.hide(currentFragment).show(fragment); // 隐藏当前的fragment，显示下一个
        }
        transaction.commit();
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        fragmentLayout = findViewById(R.id.fragment_fl);
        menuLayout = findViewById(R.id.menu_ll);
    }

    /**
     * 下载apk文件
     *
     * @param downloadUrl
     * @param dialog
     */
    private void downloadApk(String downloadUrl, final UpdateDialog dialog) {
        // Moves the dialog through a download: progress is a percentage against a maximum of 100,
        // completion saves the file path and shows the install label, and failure resets progress
        // to 0 with the re-download label so the next click retries.
        OkHttpManager.getInstance().download(downloadUrl, new DownloadCallback() {
            @Override
            public void start(long contentLength) {
                Logger.i(logTag, "start---" + contentLength);
                dialog.setProgressMax(100);
                updateDialog.setButtonText("下载中");
            }

            @Override
            public void loading(int percent) {
                Logger.i(logTag, "loading---" + percent);
                dialog.setProgress(percent);
                updateDialog.setButtonText("下载中");
            }

            @Override
            public void complete(String apkPath) {
                Logger.i(logTag, "complete----" + apkPath);
                MainActivity.this.apkPath = apkPath;
                updateDialog.setButtonText("安装");
            }

            @Override
            public void failed(String errMsg) {
                Logger.i(logTag, "failed---" + errMsg);
                dialog.setProgress(0);
                updateDialog.setButtonText("重新下载");
                Toast.makeText(MainActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void ready() {
                Logger.i(logTag, "ready---");
                dialog.setReadyDownload();
            }
        });
    }

    /**
     * 安装apk文件
     *
     * @param apkPath
     */
    private void installApk(String apkPath) {
        // From Android N on, FileProvider gives a content URI and the installer gets read
        // permission, because plain file URIs cannot be shared there. The authority must match a
        // provider declared for this app. Older versions use the file URI directly.
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            String authority = "com.drasalin.safetyme.fileprovider";
            uri = FileProvider.getUriForFile(this, authority, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
        // This screen closes once the installer is launched.
        finish();
    }

    /**
     * 点击返回键执行
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. With the tab bar visible, two presses within 2000 ms exit: a
        // press at 10000 ms after 0 shows the prompt and records 10000, and a press at 11500 ms,
        // 1500 ms later, closes every registered activity and ends the process. With the bar
        // hidden, the press goes to the current web fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuLayout.getVisibility() != View.GONE) {
                //点击两次退出程序
                long currentPressTime = System.currentTimeMillis();
                long delayTime = 2000; // 两次间隔的延迟时间 2s

                if (currentPressTime - lastBackPressTime > delayTime) {
                    //重置 lastBackPressTime 为当前
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else { // 否则 退出并清除数据
                    finish();
                    MyApplication.getInstance().clearAllActivity();
                    System.exit(0);
                }
            } else {
                ((WebFragment) currentFragment).backPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 展示菜单
     */
    public void showMenu() {
        menuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏菜单
     */
    public void hideMenu() {
        // On the home tab the bar stays visible, so the hidden state, which sends back presses to
        // a web page, arises only on web tabs.
        if (currentIndex != 0) {
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For request code 1001 with an OK result, a "mycard" tag opens tab 3. After 500 ms that web
     * fragment is told to open its card page, giving the committed transaction time to run, since
     * commit does not run it at once. data must be non-null in this case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String type = data.getStringExtra("index_tag");
            if ("mycard".equals(type)) {
                selectTab(3);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((WebFragment) fragments.get(3)).gotoMyCard();
                    }
                }, 500);

            }
        }

    }
}
