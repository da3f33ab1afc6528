/*
 * Keeps a static handle to the application, tracks open activities so they can be finished in
 * bulk, and starts two background fetches at startup. onCreate stores the instance first, sets
 * screen adaptation units, then requests the app menu and the month card price. The menu lands in
 * the public menus list and the price is persisted in UserPrefs. Third-party SDK setup (sharing,
 * two ad SDKs, the X5 web core and stats) sits in init(), which onCreate does not call, so it runs
 * only when init() is invoked.
 */
package com.drasalin.safetyme;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.live.ILiveAdCustomConfig;
import com.drasalin.safetyme.base.AppConstants;
import com.drasalin.safetyme.entity.Menu;
import com.drasalin.safetyme.entity.MenuResult;
import com.drasalin.safetyme.entity.MonthCardPrice;
import com.drasalin.safetyme.entity.MonthCardPriceResult;
import com.drasalin.safetyme.net.OkHttpManager;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.net.callback.ResultCallback;
import com.drasalin.safetyme.util.Logger;
import com.drasalin.safetyme.util.UserPrefs;
import com.mob.MobSDK;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {

    private final String TAG = "MyApplication";
    /**
     * Activities registered through addActivity, in insertion order; only removeActivity takes
     * entries out.
     */
    private List<Activity> activities=new ArrayList<Activity>();
    /**
     * Null until onCreate assigns it, which happens before either fetch starts.
     */
    public static MyApplication instance;

    /**
     * Starts empty and is filled asynchronously by loadMenu, so readers can see an empty list
     * until the request succeeds.
     */
    public List<Menu> menus=new ArrayList<Menu>();
    private void loadMenu(){
        String url = ServerUrls.appUrl+"?method=getAppMenu";
        // OnError does nothing, so a failed request leaves the menu exactly as it was.
        OkHttpManager.getInstance().getRequest(url, MenuResult.class, null, new ResultCallback<MenuResult>() {
            @Override
            public void OnError(Exception exception) {

            }

            @Override
            public void OnSuccess(MenuResult result) {
                // Only a STATUS of "0" together with a non-empty list replaces the menus; other
                // statuses and an empty list keep the previous contents.
                if ("0".equals(result.getSTATUS())){
                    List<Menu> mlist=result.getResult();
                    if (mlist.size()>0){
                        menus.clear();
                        menus.addAll(mlist);
                    }
                }
            }
        });
    }

    /**
     * Persists the price through UserPrefs rather than in a field; errors are ignored, and a
     * non-"0" status or a null result stores nothing.
     */
    private void loadMonthCardPrice(){
        String url = ServerUrls.safetyAppUrl+"?method=getProductId";
        OkHttpManager.getInstance().getRequest(url, MonthCardPriceResult.class, null, new ResultCallback<MonthCardPriceResult>() {
            @Override
            public void OnError(Exception exception) {

            }

            @Override
            public void OnSuccess(MonthCardPriceResult result) {
                if ("0".equals(result.getSTATUS())){
                    MonthCardPrice monthCardPrice = result.getResult();
                    if(monthCardPrice != null) {
                        String price = monthCardPrice.getPrice();
                        // MyApplication.instance is already set here, because onCreate assigns it
                        // before calling loadMonthCardPrice.
                        UserPrefs.getInstance(MyApplication.instance).putMonthCardPrice(price);
                    }
                }
            }
        });
    }

    public static MyApplication getInstance(){
        return instance;
    }


    public void addActivity(Activity activity){
        activities.add(activity);
    }

    public void clearAllActivity()
    {
        // Each registered activity is asked to finish, but none is removed from the list here.
        for (Activity activity : activities)
        {
            activity.finish();
        }

    }

    public void clearOtherActivity(String className){
        for (Activity activity : activities)
        {
            // Compares fully qualified class names, so every registered instance of the kept class
            // survives; passing the LoginActivity name, for example, finishes an AboutActivity but
            // leaves any LoginActivity open.
            if (!className.equals(activity.getComponentName().getClassName())){
                activity.finish();
            }
        }
    }

    public void removeActivity(Activity activity){
        activities.remove(activity);
    }

    public void init(){
        MobSDK.init(this);
        GDTAdSdk.init(this, AppConstants.qqAppId);
        //x5
        //非wifi条件下允许下载X5内核
        QbSdk.setDownloadWithoutWifi(true);
        // The callback only logs the outcome of the X5 core and view setup and changes no state.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Logger.info(TAG, " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                Logger.info(TAG, " onCoreInitFinished");
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
        StatConfig.setDebugEnable(false);
        StatService.registerActivityLifecycleCallbacks(this);
        // The ad SDK is configured through a builder; failure is only logged with its code and
        // message, while success triggers the live-ad registration below.
        TTAdSdk.init(this, new TTAdConfig.Builder()
                .appId(AppConstants.ttAppId)
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(getResources().getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(new int[]{4, 5, 6}) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void fail(int code, String msg) {
                Logger.info(TAG, "fail:  code = " + code + " msg = " + msg);
            }

            @Override
            public void success() {
                // The live-ad config is registered only after the ad SDK reports success; every
                // hook returns 0, null or nothing.
                TTAdSdk.getAdManager().register(new ILiveAdCustomConfig() {
                    @Override
                    public int openLR(String s) {
                        return 0;
                    }

                    @Override
                    public Object invoke(int i, Bundle bundle) {
                        return null;
                    }

                    @Override
                    public void onEventV3(String s, JSONObject jsonObject) {

                    }

                    @Override
                    public String convertToEnterFromMerge(int i) {
                        return null;
                    }

                    @Override
                    public String convertToEnterMethod(int i, boolean b) {
                        return null;
                    }
                });
                Logger.info(TAG, "success: " + TTAdSdk.isInitSuccess());
            }
        });
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the fetches below, whose price callback reads MyApplication.instance.
        instance = this;
        // Turns off dp and sp adaptation and selects millimetres as the sub-unit for AutoSize.
        AutoSizeConfig.getInstance().getUnitsManager()
                .setSupportDP(false)
                .setSupportSP(false)
                .setSupportSubunits(Subunits.MM);
        loadMenu();
        loadMonthCardPrice();
    }
}
