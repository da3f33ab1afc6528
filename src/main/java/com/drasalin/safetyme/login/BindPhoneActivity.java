/*
 * Binds a phone number to an account whose identity values (username, userid, usericon) arrive in
 * the launching intent. The get-code button runs sendVerifyCode, which on success stores the
 * server's code hash in UserPrefs and remembers the phone it was sent to. The bind button hashes
 * the typed code and checks it against that stored value and the phone against the remembered one
 * before bindPhone calls registerOrLoginUser. On success the returned phone and user id are saved
 * and MainActivity opens with the "to" page.
 */
package com.drasalin.safetyme.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasalin.safetyme.R;
import com.drasalin.safetyme.net.OkHttpManager;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.net.callback.ResultCallback;
import com.drasalin.safetyme.base.BaseActivity;
import com.drasalin.safetyme.util.ResendTimer;
import com.drasalin.safetyme.util.Logger;
import com.drasalin.safetyme.util.Md5Util;
import com.drasalin.safetyme.util.UserPrefs;
import com.drasalin.safetyme.entity.LoginResponse;
import com.drasalin.safetyme.entity.LoginResult;
import com.drasalin.safetyme.entity.SecurityResult;
import com.drasalin.safetyme.main.MainActivity;
import com.drasalin.safetyme.view.TitleView;
import com.drasalin.safetyme.view.WaitDialog;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private final String logTag = "BindPhoneActivity";
    private TitleView titleView;
    private EditText phoneEditText;
    private EditText passwordEditText;
    private TextView getCodeTextView;  //获取验证码按钮
    private Button bindButton;     //绑定按钮

    /**
     * One WaitDialog shared by both requests; each sets its own message before its call.
     */
    private WaitDialog progressDialog;

    /**
     * Falls back to "空" in onCreate when the extra is missing, so MainActivity always receives a
     * non-null "to" value.
     */
    private String targetPage; //绑定完成之后跳转到的页面
    private String wechatId;
    private String wechatName;
    private String picPath;
    /**
     * Null until a send succeeds in this instance; bind compares the typed phone with it, so a
     * code only works for the number it was sent to.
     */
    private String codePhone; //验证码发送到的手机号

    /**
     * Only wechatName and picPath go through Uri.encode; the phone and wechatId are appended to
     * the query unchanged.
     */
    private void bindPhone(String phone) {

        progressDialog.setMessage("绑定中...");
        //开始绑定手机号码
        String url = ServerUrls.appUrl + "?method=registerOrLoginUser&phone=" + phone + "&wechatId=" + wechatId + "&wechatName=" + Uri.encode(wechatName) + "&picPath=" + Uri.encode(picPath);
        OkHttpManager.getInstance().getRequest(url, LoginResult.class, progressDialog, new ResultCallback<LoginResult>() {
            @Override
            public void OnError(Exception e) {
                Toast.makeText(BindPhoneActivity.this, "绑定失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnSuccess(LoginResult result) {
                // "0" is the only success value; any other status shows the same retry toast as a
                // network error.
                if ("0".equals(result.getSTATUS())) {

                    LoginResponse loginResponse = result.getResult();
                    //登陆成功，更改本地登陆缓存，跳转到登陆之前用户所想前往的页面
                    UserPrefs.getInstance(BindPhoneActivity.this).putPhoneNum(loginResponse.getPHONE());
                    UserPrefs.getInstance(BindPhoneActivity.this).putUserid(loginResponse.getUSER_ID());
                    Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
                    // This is the server's USER_ID, not the "userid" extra this activity received
                    // in onCreate.
                    intent.putExtra("userid", loginResponse.getUSER_ID());
                    intent.putExtra("to", targetPage);
                    startActivity(intent);
                    // Finishing after starting MainActivity removes this screen from the back
                    // stack.
                    finish();


                } else {
                    //绑定失败，重新输入
                    Toast.makeText(BindPhoneActivity.this, "绑定失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    /**
     * codePhone and the stored hash change only when STATUS is "0"; a non-zero status shows no
     * message, and only network errors toast.
     */
    private void sendVerifyCode(final String phoneStr) {
        progressDialog.setMessage("发送中...");

        String url = ServerUrls.appUrl +
                "?method=sendCode&phone=" + phoneStr + "";

        OkHttpManager.getInstance().getRequest(url, SecurityResult.class, progressDialog, new ResultCallback<SecurityResult>() {
            @Override
            public void OnError(Exception e) {
                Toast.makeText(BindPhoneActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnSuccess(SecurityResult result) {
                if ("0".equals(result.getSTATUS())) {
                    // The resend countdown on the get-code view starts only after the server
                    // accepts the request.
                    new ResendTimer(BindPhoneActivity.this, getCodeTextView, 120000, 1000).start();

                    String md5Code = result.getResult();
                    codePhone = phoneStr;

                    // Overwrites any earlier hash, so only the most recent code can match at bind
                    // time.
                    UserPrefs.getInstance(BindPhoneActivity.this).putMD5SecurityCode(md5Code);

                }
            }
        });

    }


    private void initViews() {

        titleView = findViewById(R.id.title);
        titleView.setTitle("绑定手机");
        phoneEditText = findViewById(R.id.phone_tv);
        passwordEditText = findViewById(R.id.password_tv);

        getCodeTextView = findViewById(R.id.get_ps_tv);
        bindButton = findViewById(R.id.bind_btn);
    }

    private void setListeners() {
        getCodeTextView.setOnClickListener(this);
        bindButton.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);

        // These three values are forwarded unchanged to bindPhone's query.
        wechatName = getIntent().getStringExtra("username");
        wechatId = getIntent().getStringExtra("userid");
        picPath = getIntent().getStringExtra("usericon");


        targetPage = getIntent().getStringExtra("to");
        if (targetPage == null) {
            targetPage = "空";
        }
        progressDialog = new WaitDialog(BindPhoneActivity.this, R.style.CustomDialog);
        // initViews must run before setListeners, which calls methods on the views it finds.
        initViews();
        setListeners();
    }

    @Override
    public void onClick(View v) {
        Toast toast = null;
        final String verifyCode;  //MD5加密后的验证码，用于对比
        switch (v.getId()) {
            case R.id.get_ps_tv:
                String phone = phoneEditText.getText().toString();
                if (phone == null || "".equals(phone)) {
                    toast = Toast.makeText(BindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Nothing beyond a non-empty check is applied; the raw text is sent.
                    sendVerifyCode(phone);
                }
                break;
            case R.id.bind_btn:
                String phoneNum = phoneEditText.getText().toString();
                if (phoneNum == null || "".equals(phoneNum)) {
                    toast = Toast.makeText(BindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT);
                    toast.show();
                } else {

                    // Reads the hash saved by the last successful send; an empty value is treated
                    // as no code having been requested.
                    verifyCode = UserPrefs.getInstance(this).getMD5SecurityCode();
                    if ("".equals(verifyCode)) {
                        toast = Toast.makeText(BindPhoneActivity.this, "请先获取验证码", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        String ps = passwordEditText.getText().toString();
                        if (ps == null || "".equals(ps)) {
                            toast = Toast.makeText(BindPhoneActivity.this, "请输入验证码", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // Hashes the typed code so it can be compared with the stored hash as
                            // text; equals is case-sensitive, so both must be in the same form.
                            final String md5CODE = Md5Util.md5Encrypt32Lower(ps);
                            Logger.i(logTag, "校验验证码");
                            // Both tests must pass; editing the phone field after sending the code
                            // fails here even with the right code.
                            if (verifyCode.equals(md5CODE) && phoneNum.equals(codePhone)) {
                                bindPhone(phoneNum);
                            } else {
                                toast = Toast.makeText(BindPhoneActivity.this, "请输入正确验证码", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                }
                break;

        }
    }
}
