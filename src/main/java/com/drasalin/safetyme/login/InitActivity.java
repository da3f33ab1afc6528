/*
 * Startup screen that leads to SplashActivity after a permission request and an update check. On
 * API 23 and up, onCreate calls initPermissions, which requests any missing permissions and asks
 * again until they are all granted or the system will no longer prompt. checkVersion then fetches
 * the server version. If that version is numerically higher than the installed versionName,
 * showUpdateDialog drives the download and install through its button text; the other outcomes of
 * the check, network errors included, move to SplashActivity after 1500 ms.
 */
package com.drasalin.safetyme.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.drasalin.safetyme.R;
import com.drasalin.safetyme.net.OkHttpManager;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.net.callback.DownloadCallback;
import com.drasalin.safetyme.net.callback.ResultCallback;
import com.drasalin.safetyme.base.BaseActivity;
import com.drasalin.safetyme.util.Logger;
import com.drasalin.safetyme.entity.VersionInfo;
import com.drasalin.safetyme.entity.VersionResult;
import com.drasalin.safetyme.view.WaitDialog;
import com.drasalin.safetyme.view.UpdateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InitActivity extends BaseActivity {

    private final String logTag = "InitActivity";


    private WaitDialog checkDialog;
    private UpdateDialog updateDialog;

    /**
     * Checked one by one in initPermissions; only those not yet granted are requested.
     */
    private static final String REQUIRED_PERMISSIONS[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Cleared and rebuilt on each initPermissions call, so a repeated request lists only the
     * permissions still missing.
     */
    private List<String> permissionsToRequest = new ArrayList<>();
    /**
     * Matched by the case label in onRequestPermissionsResult; as a final int with a constant
     * initializer it is a constant expression and can serve as that label.
     */
    private final int permissionRequestCode = 100;

    /**
     * Replaced in onCreate by the installed versionName parsed as a float, and compared with the
     * server version in checkVersion.
     */
    private float currentVersion = 1;
    /**
     * Empty until a download completes; the button reads "安装" only after complete has set this
     * path, so the install click has a file to open.
     */
    private String downloadedFilePath = "";


    /**
     * 检测更新
     */
    private void checkVersion() {

        checkDialog.setMessage("检查版本...");

        OkHttpManager.getInstance().getRequest(ServerUrls.versionUrl, VersionResult.class, checkDialog, new ResultCallback<VersionResult>() {
            @Override
            public void OnError(Exception e) {
                gotoSplashDelayed();
            }

            @Override
            public void OnSuccess(VersionResult result) {
                // Only STATUS "0" with non-null INFO and a non-null version can reach the dialog;
                // every other branch goes to SplashActivity after the delay.
                if ("0".equals(result.getSTATUS())) {
                    VersionInfo versionInfo = result.getINFO();
                    if (versionInfo == null) {
                        gotoSplashDelayed();
                        return;
                    }
                    String remoteVersion = versionInfo.getVersion();
                    if (remoteVersion != null) {
                        // Versions compare as floats: a server value of "1.10" parses to 1.1 and
                        // is not newer than an installed "1.9", and a value that is not a decimal
                        // number makes parseFloat throw.
                        float version = Float.parseFloat(remoteVersion);
                        if (version > currentVersion) {
                            final String url = versionInfo.getUrl();

                            // This branch schedules no move to SplashActivity.
                            showUpdateDialog(url, versionInfo.getVersion(), versionInfo.getUpdateContent());
                        } else {
                            gotoSplashDelayed();
                        }
                    } else {
                        gotoSplashDelayed();
                    }
                } else {
                    gotoSplashDelayed();
                }

            }
        });
    }

    /**
     * 下载apk文件
     *
     * @param url 文件url
     */
    private void downloadApk(String url, final UpdateDialog updateDialog) {

        // When called from showUpdateDialog, the updateDialog parameter and
        // InitActivity.this.updateDialog are the same object, so either reference updates the one
        // dialog.
        OkHttpManager.getInstance().download(url, new DownloadCallback() {
            @Override
            public void complete(String completePath) {
                Logger.i(logTag, "complete----" + completePath);

                // Set before the button changes to "安装", so the install click reads the finished
                // file's path.
                downloadedFilePath = completePath;

                InitActivity.this.updateDialog.setButtonText("安装");
            }

            @Override
            public void failed(String failMsg) {
                Logger.i(logTag, "failed---" + failMsg);

                // Resetting progress and relabelling the button "重新下载" lets the click listener
                // start the download again.
                updateDialog.setProgress(0);

                InitActivity.this.updateDialog.setButtonText("重新下载");

                Toast.makeText(InitActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void loading(int current) {
                Logger.i(logTag, "loading---" + current);

                updateDialog.setProgress(current);
            }

            @Override
            public void ready() {
                Logger.i(logTag, "ready---");

                updateDialog.setReadyDownload();
            }

            @Override
            public void start(long fileSizeKB) {
                Logger.i(logTag, "start---" + fileSizeKB);

                // The maximum is fixed at 100 whatever fileSizeKB is, so loading values are drawn
                // on a 0–100 scale; a current of 50 fills half the bar.
                updateDialog.setProgressMax(100);

            }
        });
    }

    /**
     * 获取版本信息
     */
    private String getVersionName(Context context) {
        // Returns versionName, or "" if the lookup throws; onCreate parses the result as a float,
        // so the name must be a decimal such as 1.2.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 转向splash页
     */
    private void gotoSplashDelayed() {
        // After 1500 ms, opens SplashActivity and finishes so that Back does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(InitActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    /**
     * 安装新的apk包
     */
    private void installApk(String apkFilePath) {

        File file = new File(apkFilePath);

        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(InitActivity.this, "com.drasalin.safetyme.fileprovider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            fileUri = Uri.fromFile(file);
        }
        // The package-archive MIME type sends the intent to the system installer.
        install.setDataAndType(fileUri,
                "application/vnd.android.package-archive");

        startActivity(install);
        // Closes this screen once the installer has been launched.
        finish();
    }

    /**
     * 询问更新
     *
     * @param url           更新链接
     * @param versionStr    版本号，用于显示
     * @param updateContent 更新信息，用“;”分割不同的信息条目
     */
    private void showUpdateDialog(final String url, String versionStr, String updateContent) {

        // Turns ";"-separated entries into lines; for example, "Fix A;Fix B" shows as "Fix A" and
        // "Fix B" on separate lines.
        updateContent = updateContent.replace(";", "\r\n");

        // The dialog is created once and reused; each call resets its title, version, button text,
        // content and listener.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(InitActivity.this, R.style.updateDialog);
        }
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setTitle("发现新版本");
        updateDialog.setVersion("V" + versionStr);
        updateDialog.setButtonText("升级");
        updateDialog.setContent(updateContent);
        // The button text serves as the download state: "升级" or "重新下载" starts a download and shows
        // "下载中"; taps while it reads "下载中" do nothing; "安装" dismisses the dialog and installs the
        // file at downloadedFilePath.
        updateDialog.setUpdateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btn = (Button) v;
                String btnText = btn.getText().toString();

                if ("升级".equals(btnText) || "重新下载".equals(btnText)) {
                    updateDialog.setButtonText("下载中");
                    downloadApk(url, updateDialog);
                } else if ("安装".equals(btnText)) {
                    updateDialog.dismiss();
                    installApk(downloadedFilePath);

                }
            }
        });
        updateDialog.show();
        //dialog宽度占屏幕八成
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = updateDialog.getWindow().getAttributes();  // 获取对话框当前的参数值
        // For example, a 1080-pixel-wide display gives an 864-pixel-wide dialog; the int cast
        // drops any fraction.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        updateDialog.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * 初始化应用权限
     */
    public void initPermissions() {
        permissionsToRequest.clear();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        // If any permission is missing, the request is sent and checkVersion waits for
        // onRequestPermissionsResult; if none is missing, the check starts at once.
        if (permissionsToRequest.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionRequestCode);
        } else {
            //检测更新
            checkVersion();
        }
    }

    /**
     * 请求权限回调
     *
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                boolean requestSuccess = true;
                boolean canAskAgain = false;
                // Stops at the first denied permission, and only that one is tested for whether
                // the system would show a rationale.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        requestSuccess = false;
                        canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        break;
                    }
                }

                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again, so the check goes ahead without that permission; while it
                // returns true, the request repeats.
                if (requestSuccess || !canAskAgain) {
                    // 权限请求成功，或已选择不再询问：检测更新
                    checkVersion();
                } else {
                    // 权限请求失败
                    initPermissions();

                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) { //如果当前Activity不是任务栈的根Activity，那么当前Activity就要被结束掉，因为程序已经启动过一次，没必要再来第二次
            finish();
            return;
        }

        checkDialog = new WaitDialog(InitActivity.this, R.style.CustomDialog);   //检查版本时加载动画

        // The installed versionName must parse as a float, such as 1.2, for the later comparison
        // in checkVersion.
        currentVersion = Float.parseFloat(getVersionName(this));
        // Runtime permissions exist only from API 23, so older devices go straight to the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //初始化权限
            initPermissions();

        } else {
            //检测更新
            checkVersion();
        }
    }
}
