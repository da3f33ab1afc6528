/*
 * Drives the login screens through Robolectric against the harness backend: SMS-code login, the
 * checks the login button makes in order, WeChat sign-in followed by phone binding, free mode,
 * expiry of a stored login at the splash, and the agreement and privacy pages. Each step clicks a
 * view and reads its outcome in one of two ways: the latest Robolectric toast or the next started
 * Intent. requestCode links the UI to the backend by clicking the send button, waiting for the
 * button text to change, and then reading the code the server recorded for that phone. UserPrefs
 * carries state between steps, and the tests both seed it and check it.
 */
package com.drasalin.safetyme;

import static com.drasalin.safetyme.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalin.safetyme.login.BindPhoneActivity;
import com.drasalin.safetyme.login.LoginActivity;
import com.drasalin.safetyme.login.ProtocolActivity;
import com.drasalin.safetyme.login.SplashActivity;
import com.drasalin.safetyme.main.MainActivity;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHarness {

    /**
     * Replaces the whole text of the view with that id; the cast throws ClassCastException if the
     * view is not an EditText.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String toastAfterClick(android.app.Activity screen, int id) {
        // The toast record is reset first so a toast left by an earlier step cannot satisfy the
        // wait; the result is the latest toast text once any toast has appeared after the click.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks for a code and reads it from the SMS the backend sent. */
    private static String requestCode(android.app.Activity screen, String phone) {
        type(screen, R.id.phone_tv, phone);
        TextView getCode = screen.findViewById(R.id.get_ps_tv);
        getCode.performClick();
        // The send button's text starting with 重新发送 is taken as the sign that the request went
        // out, and only then is the server's recorded code read.
        await(() -> getCode.getText().toString().startsWith("重新发送"));
        return server.smsCode(phone);
    }

    @Test
    public void smsLoginOpensMainWithTheUser() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((android.widget.CheckBox) login.findViewById(R.id.protocol_cb)).setChecked(true);
        // The code typed is the one the backend recorded for this phone, so the login uses exactly
        // what the server issued.
        type(login, R.id.password_tv, requestCode(login, "13700000001"));
        login.findViewById(R.id.login_btn).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        UserPrefs prefs = UserPrefs.getInstance(app());
        // The userid extra handed to MainActivity must match the stored one, and the next line
        // rules out both being empty strings.
        assertEquals(prefs.getUserid(), main.getStringExtra("userid"));
        assertFalse(prefs.getUserid().isEmpty());
        assertEquals("13700000001", prefs.getPhoneNum());
        // A new SMS user is stored with vip "0" and today's date in yyyy-MM-dd form, the format
        // expiredLoginIsClearedAtSplash also writes.
        assertEquals("0", prefs.getVip());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getLoginDate());
    }

    @Test
    public void smsLoginRefusesWhatItChecks() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // The checks come in a fixed order (agreement box, phone number, whether a code was
        // requested, the code itself); each later assertion first satisfies the earlier conditions
        // before clicking again.
        assertEquals("请勾选同意用户协议，即可进入哦", toastAfterClick(login, R.id.login_btn));
        ((android.widget.CheckBox) login.findViewById(R.id.protocol_cb)).setChecked(true);
        assertEquals("请输入手机号", toastAfterClick(login, R.id.login_btn));
        type(login, R.id.phone_tv, "13700000002");
        assertEquals("请先获取验证码", toastAfterClick(login, R.id.login_btn));
        String code = requestCode(login, "13700000002");
        // Chooses a wrong code that is certain to differ from the issued one: if the server sent
        // 000000, then 111111 is typed instead.
        type(login, R.id.password_tv, code.equals("000000") ? "111111" : "000000");
        assertEquals("请输入正确验证码", toastAfterClick(login, R.id.login_btn));
        type(login, R.id.password_tv, code);
        // The correct code under a different phone number is refused too, so a code only counts
        // for the number it was sent to.
        type(login, R.id.phone_tv, "13700000009");
        assertEquals("请输入正确验证码", toastAfterClick(login, R.id.login_btn));
        type(login, R.id.phone_tv, "1370");
        // A four-digit number is rejected as invalid on the send-code button itself.
        assertEquals("手机号不合法", toastAfterClick(login, R.id.get_ps_tv));
    }

    @Test
    public void weChatLoginBindsPhoneThenLogsIn() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((android.widget.CheckBox) login.findViewById(R.id.protocol_cb)).setChecked(true);
        // Before any WeChat profile is installed, clicking gives the not-installed toast and
        // starts nothing.
        assertEquals("微信未安装,请先安装微信", toastAfterClick(login, R.id.wx_login_btn));

        // Gives the WeChat platform a user profile (id, name, icon), which makes its
        // Platform.isClientValid return true and lets showUser report completion on the main
        // looper.
        ShareSDK.installClient(Wechat.NAME, "wx-user-1", "小安", "http://127.0.0.1/icon.png");
        login.findViewById(R.id.wx_login_btn).performClick();
        // A first WeChat sign-in has no phone bound, so the WeChat id and name are passed on to
        // BindPhoneActivity as extras.
        Intent bind = nextStarted(login);
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("wx-user-1", bind.getStringExtra("userid"));
        assertEquals("小安", bind.getStringExtra("username"));

        BindPhoneActivity binding = open(bind);
        // A code typed before requesting one stays in the field, so the first bind attempt fails
        // with the wrong-code toast.
        type(binding, R.id.password_tv, "0");
        String code = requestCode(binding, "13700000003");
        assertEquals("请输入正确验证码", toastAfterClick(binding, R.id.bind_btn));
        type(binding, R.id.password_tv, code);
        // As with SMS login, the right code under another phone number is refused by the bind
        // button.
        type(binding, R.id.phone_tv, "13700000009");
        assertEquals("请输入正确验证码", toastAfterClick(binding, R.id.bind_btn));
        type(binding, R.id.phone_tv, "13700000003");
        binding.findViewById(R.id.bind_btn).performClick();
        Intent main = nextStarted(binding);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(UserPrefs.getInstance(app()).getUserid(), main.getStringExtra("userid"));
        assertEquals("13700000003", UserPrefs.getInstance(app()).getPhoneNum());

        // A second WeChat sign-in with the same profile skips binding, goes straight to
        // MainActivity and stores the profile's id as the WeChat id.
        LoginActivity again = open(LoginActivity.class, new Intent());
        ((android.widget.CheckBox) again.findViewById(R.id.protocol_cb)).setChecked(true);
        again.findViewById(R.id.wx_login_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals("wx-user-1", UserPrefs.getInstance(app()).getWeChatId());
    }

    @Test
    public void freeModeOpensMainWithoutUser() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.free_login_tv).performClick();
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Free mode starts MainActivity with no userid extra at all.
        assertNull(main.getStringExtra("userid"));

        // Opened with free_login "1", the login screen hides the free-mode link.
        LoginActivity fromTab = open(LoginActivity.class, new Intent().putExtra("free_login", "1"));
        assertEquals(View.GONE, fromTab.findViewById(R.id.free_login_tv).getVisibility());
    }

    @Test
    public void expiredLoginIsClearedAtSplash() {
        UserPrefs prefs = UserPrefs.getInstance(app());
        // Marks the agreement and the permission request as done, so the splash reaches its
        // stored-login check.
        prefs.setAgreeSecret(true);
        prefs.setRequestPermissionState(true);
        prefs.putUserid("1001");
        // A login date long past is not today: the splash empties the userid and starts
        // LoginActivity.
        prefs.putLoginDate("2000-01-01");
        SplashActivity splash = open(SplashActivity.class, new Intent());
        assertEquals("", prefs.getUserid());
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        prefs.putUserid("1001");
        // Today's date in the same format keeps the userid and leads to MainActivity.
        prefs.putLoginDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        SplashActivity fresh = open(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted(fresh).getComponent().getClassName());
        assertEquals("1001", prefs.getUserid());
    }

    @Test
    public void protocolPagesLoadAndRecover() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.protocol_tv).performClick();
        // The agreement link starts ProtocolActivity with tag "0", which selects the user
        // agreement title and URL; the privacy link below selects the privacy title and URL.
        ProtocolActivity agreement = open(shadowOf(login).getNextStartedActivity());
        assertEquals("0", agreement.getIntent().getStringExtra("tag"));
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(ServerUrls.registerProtocolUrl, web(agreement, R.id.webview).getLastLoadedUrl());

        login.findViewById(R.id.secret_tv).performClick();
        ProtocolActivity privacy = open(shadowOf(login).getNextStartedActivity());
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(ServerUrls.privacyPolicyUrl, web(privacy, R.id.webview).getLastLoadedUrl());

        // After a failed load of the privacy URL the error layout shows, and one click on refresh
        // causes exactly one reload.
        failLoad(privacy.getWindow().getDecorView(), R.id.webview, ServerUrls.privacyPolicyUrl);
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.error_ll).getVisibility());
        privacy.findViewById(R.id.refresh_btn).performClick();
        assertEquals(1, web(privacy, R.id.webview).getReloadInvocations());
    }
}
