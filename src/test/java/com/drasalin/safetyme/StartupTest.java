/*
 * Covers the start sequence: the app start loading menu and price, InitActivity's permission
 * requests, SplashActivity's agreement dialog and timed hand-off, and the update dialog shown when
 * the server publishes a newer version. Tests read their results from UserPrefs,
 * MyApplication.menus, the latest dialog or the next started Intent.
 */
package com.drasalin.safetyme;

import static com.drasalin.safetyme.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.TextView;

import com.drasalin.safetyme.login.InitActivity;
import com.drasalin.safetyme.login.LoginActivity;
import com.drasalin.safetyme.login.SplashActivity;
import com.drasalin.safetyme.main.MainActivity;
import com.drasalin.safetyme.util.UserPrefs;
import com.drasalin.safetyme.view.AgreementDialog;
import com.drasalin.safetyme.view.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppHarness {

    @After
    public void publishTheAppsVersion() {
        // Runs after every test, failed ones included, so a published 2.6 or 2.7 never carries an
        // update offer into the next test.
        server.publishVersion("2.5");
    }

    private static String text(int id) {
        // Reads a view's text from the latest dialog by id; it throws if the view is not a
        // TextView.
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    private static Button updateButton() {
        return latestDialog().findViewById(R.id.update_btn);
    }

    @Test
    public void appStartLoadsMenuAndPrice() {
        // The wait treats a price of "0" as not yet loaded, and also needs a non-empty menu list.
        await(() -> !"0".equals(UserPrefs.getInstance(app()).getMonthCardPrice()) && MyApplication.getInstance().menus.size() > 0);
        assertEquals("19.9", UserPrefs.getInstance(app()).getMonthCardPrice());
        // The server menu has three entries, and the first is 模拟考试.
        assertEquals(3, MyApplication.getInstance().menus.size());
        assertEquals("模拟考试", MyApplication.getInstance().menus.get(0).getNAME());
    }

    @Test
    public void firstStartReachesSplashWithAgreement() {
        grantPermissions();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // With permissions granted, InitActivity goes on to SplashActivity, which on a first start
        // shows the agreement dialog and stays open.
        SplashActivity splash = open(nextStarted(init));
        assertTrue(latestDialog() instanceof AgreementDialog);
        assertTrue(latestDialog().isShowing());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        // Publishing 2.6 makes InitActivity offer an update, with the version and the
        // \r\n-separated notes shown in the dialog.
        server.publishVersion("2.6");
        grantPermissions();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        await(() -> latestDialog() instanceof UpdateDialog);
        assertEquals("发现新版本", text(R.id.title_tv));
        assertEquals("V2.6", text(R.id.version_tv));
        assertEquals("修复已知问题\r\n优化模拟考试体验", text(R.id.content_tv));
        assertEquals("升级", updateButton().getText().toString());

        updateButton().performClick();
        // The button changes to 安装 once the download reaches 100%; a second click starts
        // ACTION_VIEW on the apk through the app's file provider.
        await(() -> "安装".equals(updateButton().getText().toString()));
        assertEquals("100%", text(R.id.progress_tv));
        updateButton().performClick();
        Intent install = shadowOf(init).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.drasalin.safetyme.fileprovider/download/safetyme-2.6.apk", install.getData().toString());
    }

    @Test
    public void failedDownloadOffersRetry() {
        server.publishVersion("2.6");
        grantPermissions();
        Robolectric.buildActivity(InitActivity.class).setup();
        await(() -> latestDialog() instanceof UpdateDialog);
        // The published version changes to 2.7 while the 2.6 offer is on screen; downloading then
        // fails, the button offers 重新下载 and the retry toast appears.
        server.publishVersion("2.7");
        updateButton().performClick();
        await(() -> "重新下载".equals(updateButton().getText().toString()));
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainRefusesAnUnsignedUpdate() {
        await(() -> MyApplication.getInstance().menus.size() > 0);
        server.publishVersion("2.6");
        open(MainActivity.class, new Intent().putExtra("userid", "1001"));
        // MainActivity shows no update offer within pass(9000), only later.
        pass(9000);
        assertFalse(latestDialog() instanceof UpdateDialog);
        await(() -> latestDialog() instanceof UpdateDialog);
        updateButton().performClick();
        await(() -> "安装".equals(updateButton().getText().toString()));
        // Here the downloaded file is refused at install time: the button goes back to 重新下载, the
        // failure toast shows and the dialog stays open.
        updateButton().performClick();
        assertEquals("重新下载", updateButton().getText().toString());
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void agreeingGoesOnToLoginAfterTwoSeconds() {
        grantPermissions();
        SplashActivity splash = open(SplashActivity.class, new Intent());
        latestDialog().findViewById(R.id.tv_ok).performClick();
        // Agreeing is saved in UserPrefs at once.
        assertTrue(UserPrefs.getInstance(app()).isAgreeSecret());
        pass(1500);
        // Nothing is started after 1500, and LoginActivity is started by 2100, which brackets the
        // delay before the hand-off.
        assertNull(shadowOf(splash).getNextStartedActivity());
        pass(600);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsAreAskedAgainOnlyWhileTheSystemAllows() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(init).getLastRequestedPermission();
        // InitActivity asks for three permissions in a single request.
        assertEquals(3, asked.requestedPermissions.length);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // While a rationale should be shown for the first permission, denying all three leads to a
        // fresh request for the same three.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        init.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        ShadowActivity.PermissionsRequest again = shadowOf(init).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertEquals(3, again.requestedPermissions.length);

        // Once the rationale flag is false, a second denial brings no new request, and the start
        // goes on to SplashActivity.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], false);
        init.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, denied);
        assertSame(again, shadowOf(init).getLastRequestedPermission());
        shadowOf(init).getNextStartedActivity(); // the two permission dialogs
        shadowOf(init).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), nextStarted(init).getComponent().getClassName());
    }

    @Test
    public void answeringThePermissionDialogKeepsTheSplashAd() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Agreeing triggers the splash's permission request.
        latestDialog().findViewById(R.id.tv_ok).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        // The pause before the result and the resume after it mimic the system dialog covering the
        // splash; on resume the splash neither finishes nor starts anything at once, and only
        // later goes on to LoginActivity.
        controller.pause();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        controller.resume();
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void laterStartWithUserGoesToMain() {
        grantPermissions();
        // With the agreement accepted and a user stored, no agreement dialog appears and
        // MainActivity receives the userid and to "SplashActivity", the arrival marker
        // MainScreenTest uses for re-login.
        UserPrefs.getInstance(app()).setAgreeSecret(true);
        UserPrefs.getInstance(app()).putUserid("1001");
        SplashActivity splash = open(SplashActivity.class, new Intent());
        assertFalse(latestDialog() instanceof AgreementDialog);
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1001", main.getStringExtra("userid"));
        assertEquals("SplashActivity", main.getStringExtra("to"));
    }
}
