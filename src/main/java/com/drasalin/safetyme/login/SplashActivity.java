/*
 * Shows the launch screen: it clears an expired saved login, asks for privacy agreement and
 * runtime permissions, loads a splash ad, and then opens either the login screen or the main
 * screen. Control passes from onCreate, or from the agreement dialog's OK button, to the
 * permission request, then to scheduleSplashAd, and ends in one of the ad callbacks or in
 * onResume. Each of these exits picks its target from userId: an empty id opens LoginActivity, and
 * any other id opens MainActivity with that id. The isPaused flag and the shared main-thread
 * handler stop a later exit path from firing after the screen has already been left.
 */
package com.drasalin.safetyme.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.drasalin.safetyme.MyApplication;
import com.drasalin.safetyme.R;
import com.drasalin.safetyme.base.AppConfig;
import com.drasalin.safetyme.net.OkHttpManager;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.base.BaseActivity;
import com.drasalin.safetyme.util.Logger;
import com.drasalin.safetyme.util.UserPrefs;
import com.drasalin.safetyme.entity.LoginResponse;
import com.drasalin.safetyme.entity.LoginResult;
import com.drasalin.safetyme.main.MainActivity;
import com.drasalin.safetyme.view.AgreementDialog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashActivity extends BaseActivity implements SplashADListener {

	private final String tag = "SplashActivity";

	private SplashAD splashAd;
	private FrameLayout splashContainer;
	/**
	 * userId is read from UserPrefs in onCreate, and an empty string means no saved login;
	 * toTarget is sent as the "to" extra to the next screen.
	 */
	private String userId,toTarget="SplashActivity";
	private Button skipButton;
	/**
	 * startTime is set when the ad fetch begins, and minDuration is the shortest time in
	 * milliseconds that the splash stays up when no ad arrives.
	 */
	private long startTime=0;
	private int minDuration=2000;
	private AgreementDialog agreementDialog;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<String> permissionsToRequest = new ArrayList<>();
	private static final String[] requiredPermissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_PHONE_STATE};
	private final int permissionRequestCode = 100;
	/**
	 * permissionRequested is loaded from UserPrefs, so once the runtime request has been made on
	 * any launch, later launches skip straight to the ad.
	 */
	private boolean permissionRequested;
	/**
	 * isPaused turns true on every onPause; onADDismissed then leaves navigation to onResume,
	 * which runs when the user returns.
	 */
	private boolean isPaused=false;


	private void fetchSplashAd(Activity activity, ViewGroup adContainer, View skipContainer,
							   String posId, SplashADListener adListener, int fetchDelay) {
		startTime = System.currentTimeMillis();
		splashAd = new SplashAD(activity, posId, adListener, fetchDelay);
		splashAd.fetchAndShowIn(adContainer);
	}

	/**
	 * jumpRunnable is posted by onNoAD; it is also removed by onResume, because that clears all
	 * pending handler callbacks.
	 */
	private Runnable jumpRunnable=new Runnable() {
		@Override
		public void run() {
			Intent intent;
			if("".equals(userId))
			{
				intent = new Intent(SplashActivity.this, LoginActivity.class);
			}
			else
			{
				intent = new Intent(SplashActivity.this, MainActivity.class);
				intent.putExtra("userid",userId);
				intent.putExtra("to",toTarget);
			}

			startActivity(intent);
			finish();
		}
	};


	/** 登录日期超过有效期时清除本地保存的用户数据 */
	private void checkLoginExpiry()
	{
		// Only the calendar date is kept, so both the login date and today parse to midnight and
		// their difference is a whole number of days in milliseconds.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String loginDate = UserPrefs.getInstance(SplashActivity.this).getLoginDate();
		if(!"".equals(loginDate))
		{
			try {
				long loginTime = format.parse(loginDate).getTime();
				String today = format.format(new Date());
				long todayTime = format.parse(today).getTime();
				// For example, a login dated yesterday gives a difference of 86,400,000 ms, and
				// the saved user fields are cleared only if this reaches AppConfig.cacheExpiry.
				if (todayTime - loginTime >= AppConfig.cacheExpiry) {
					Logger.info(tag,"超时重新登录,清除数据");
					UserPrefs.getInstance(SplashActivity.this).putUserid("");
					UserPrefs.getInstance(SplashActivity.this).putPhoneNum("");
					UserPrefs.getInstance(SplashActivity.this).putWeChatId("");
					UserPrefs.getInstance(SplashActivity.this).putWeChatName("");
					UserPrefs.getInstance(SplashActivity.this).putWeChatPic("");
					UserPrefs.getInstance(SplashActivity.this).putMD5SecurityCode("");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	private void autoLogin()
	{
		if(!"".equals(userId))
		{
			String wechatId = UserPrefs.getInstance(this).getWeChatId();
			String wechatPic,wechatName;

			if("".equals(wechatId))
			{
				wechatName = "";
				wechatPic = "";
			}
			else{
				wechatName = UserPrefs.getInstance(this).getWeChatName();
				wechatPic = UserPrefs.getInstance(this).getWeChatPic();
			}

			loginWithServer(UserPrefs.getInstance(this).getPhoneNum(), wechatId, wechatName,wechatPic);
		}
		else {
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			finish();
		}

	}

	/**
	 * The 500 ms delay runs on the main-looper handler, so onResume's removeCallbacksAndMessages
	 * can cancel a fetch that has not started yet.
	 */
	private void scheduleSplashAd() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fetchSplashAd(SplashActivity.this, splashContainer, skipButton, AppConfig.splashPosId,
						SplashActivity.this, 0);
			}
		}, 500L);
	}

	private void loginWithServer(String phoneNum, String wechatId, String wechatName, String wechatPic)
	{
		String url;
		if(wechatId !=null && !"".equals(wechatId))
		{
			url = ServerUrls.appUrl+"?method=registerOrLoginUser&phone="+phoneNum+"&wechatId="+wechatId+"&wechatName="+Uri.encode(wechatName)+"&picPath="+Uri.encode(wechatPic);
		}else
		{
			url = ServerUrls.appUrl+"?method=registerOrLoginUser&phone="+phoneNum;
		}
		OkHttpManager.getInstance().getRequest(url, LoginResult.class, null, new com.drasalin.safetyme.net.callback.ResultCallback<LoginResult>() {
			@Override
			public void OnError(Exception e) {
				Toast.makeText(SplashActivity.this,"登录失败，请重试",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void OnSuccess(LoginResult loginResult) {

				if("0".equals(loginResult.getSTATUS())) {
					LoginResponse data = loginResult.getResult();
					UserPrefs.getInstance(SplashActivity.this).putVip(data.getVIPSTATUS());
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					intent.putExtra("userid", data.getUSER_ID());
					intent.putExtra("to", toTarget);
					startActivity(intent);

				}else{
					Toast.makeText(SplashActivity.this,"登录失败，请重试",Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
	}


	/**
	 * The dialog is built once and reused; the isShowing check stops a second show call from
	 * stacking it.
	 */
	private void showPrivacyDialog() {
		if (agreementDialog == null) {
			agreementDialog = new AgreementDialog(this, R.style.CustomDialog2);
			agreementDialog.setCancel_listener(new AgreementDialog.CancelListener() {
				@Override
				public void cancelclick() {
					// Declining the agreement finishes every tracked activity and then ends the
					// process, so no later step of the launch runs.
					agreementDialog.dismiss();
					SplashActivity.this.finish();
					MyApplication.getInstance().clearAllActivity();
					System.exit(0);
				}
			});

			agreementDialog.setOk_listener(new AgreementDialog.OkListener() {
				@Override
				public void okclick() {
					agreementDialog.dismiss();
					// The agreement flag is saved before MyApplication.init, and the rest repeats
					// the agreed branch of onCreate.
					UserPrefs.getInstance(SplashActivity.this).setAgreeSecret(true);
					MyApplication.getInstance().init();
					if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionRequested)) {
						initPermissions();
					} else {
						scheduleSplashAd();
					}
				}
			});
		}

		if (!agreementDialog.isShowing()) {
			agreementDialog.show();
		}
	}

	/**
	 * Only permissions that are not yet granted are added to the request, and permissionsToRequest
	 * is a field, so it keeps entries across calls.
	 */
	public void initPermissions() {
		for (String permission : requiredPermissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(permission);
			}
		}

		if (permissionsToRequest.size() > 0) {
			ActivityCompat.requestPermissions(this,
					permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionRequestCode);
			// The request state is saved right after the request is made, not after the user
			// answers, so a later launch skips the request even if the user denied it.
			UserPrefs.getInstance(this).setRequestPermissionState(true);
		} else {
			// With everything already granted, the ad is fetched on the next main-loop pass with
			// no extra delay.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fetchSplashAd(SplashActivity.this, splashContainer, skipButton, AppConfig.splashPosId,
							SplashActivity.this, 0);
				}
			}, 0L);
		}
	}


	@Override
	public void onADClicked() {
		Logger.info(tag, "onADClicked");
	}

	@Override
	public void onADDismissed() {
		Logger.info(tag, "SplashADDismissed");
		// When the activity is paused, navigation is left to onResume, so the next screen is not
		// started twice.
		if(!isPaused)
		{
			Intent intent;
			if("".equals(userId))
			{
				intent = new Intent(SplashActivity.this, LoginActivity.class);
			}
			else
			{
				intent = new Intent(SplashActivity.this, MainActivity.class);
				intent.putExtra("userid",userId);
				intent.putExtra("to",toTarget);
			}

			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onADExposure() {
		Logger.info(tag, "onADExposure");
	}

	@Override
	public void onADLoaded(long arg0) {

	}

	@Override
	public void onADPresent() {
		Logger.info(tag, "SplashADPresent");
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		Logger.info(tag, "onADTick");
		// The label is followed by the remaining whole seconds, for example 3 for 3400 ms.
		skipButton.setText("跳过" + millisUntilFinished / 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ImmersionBar.with(this)
				.fitsSystemWindows(false)
				.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
				.init();


		// 获取屏幕高度
		Display display = getWindowManager().getDefaultDisplay();

		// The expiry check runs before userId is read, so an expired login yields an empty id and
		// later routes to LoginActivity.
		checkLoginExpiry();
		userId = UserPrefs.getInstance(this).getUserid();
		permissionRequested = (UserPrefs.getInstance(this).getRequestPermissionState());

		// If another activity is already below this one in its task, the splash closes at once
		// without showing anything.
		if (!this.isTaskRoot()) {
			finish();
			return;
		}

		splashContainer = this.findViewById(R.id.splash_container);
		skipButton = findViewById(R.id.skip_btn);
		skipButton.setVisibility(View.GONE);

		// The ad area is 88% of the display height on displays taller than 1920 px and 80%
		// otherwise, for example 2340 gives 2059 and 1920 gives 1536.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (display.getHeight() * (display.getHeight() > 1920 ? 0.88 : 0.8))
		);

		splashContainer.setLayoutParams(lp);

		// Without a saved agreement nothing else starts here; the dialog's OK listener continues
		// the launch instead.
		if(!UserPrefs.getInstance(this).isAgreeSecret())
		{
			showPrivacyDialog();
		}else{
			MyApplication.getInstance().init();
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionRequested)) {
				initPermissions();
			} else {
				scheduleSplashAd();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 启动页屏蔽返回键和Home键
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNoAD(AdError arg0) {
		Logger.info(tag, "onNoAD" + arg0.getErrorCode()+arg0.getErrorMsg());
		// The splash waits out the rest of minDuration, for example a failure after 800 ms waits
		// another 1200 ms, and a failure after 2500 ms waits 0 ms.
		long splashAdDuration = System.currentTimeMillis() - startTime;
		long timeToWait = splashAdDuration > minDuration ? 0 : minDuration - splashAdDuration;
		// The jump is not scheduled once the activity is destroyed, so it cannot start a screen
		// from a dead activity.
		if(!isDestroyed())
		{
			handler.postDelayed(jumpRunnable,timeToWait);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused=true;
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == permissionRequestCode) {
			// 权限弹窗引起的暂停不算离开
			isPaused=false;
			scheduleSplashAd();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Before the agreement is saved, the dialog is showing, and a pause it caused must not
		// trigger navigation.
		if(!UserPrefs.getInstance(SplashActivity.this).isAgreeSecret())
		{
			return;
		}

		if(isPaused)
		{
			Logger.info(tag,"onResumejump");
			// Clearing the handler cancels any pending jumpRunnable or delayed ad fetch, so only
			// this path navigates.
			handler.removeCallbacksAndMessages(null);
			Intent intent;
			if("".equals(userId))
			{
				intent = new Intent(SplashActivity.this, LoginActivity.class);
			}
			else
			{
				intent = new Intent(SplashActivity.this, MainActivity.class);
				intent.putExtra("userid",userId);

			}
			// Unlike the other exits, this one also adds the "to" extra to the LoginActivity
			// intent.
			intent.putExtra("to",toTarget);
			startActivity(intent);
			finish();
		}
	}
}
