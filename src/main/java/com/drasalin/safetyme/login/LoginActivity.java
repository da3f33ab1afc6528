/*
 * Signs a user in either by phone plus SMS code or through WeChat, then opens MainActivity. On the
 * phone path, sendVerifyCode saves the code digest the server returns and the phone it was sent
 * to. The login button later compares the MD5 of the typed code against both before calling
 * loginOrRegister. On the WeChat path, ShareSDK delivers the profile to onComplete, and
 * loginByWechat either sends an account without a phone to BindPhoneActivity or calls
 * loginOrRegister with the WeChat fields. Both login actions are refused until the agreement
 * checkbox sets agreed.
 */
package com.drasalin.safetyme.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as the click listener for all six clickable views and as the ShareSDK action listener for
 * the WeChat platform.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener{

    private TitleView titleView;
    private EditText phoneEt;//手机号
    private EditText passwordEt;//验证码
    private TextView getCodeTv;//获取验证码
    private Button loginBtn;//登录按钮
    private CheckBox protocolCb;
    private TextView protocolTv;
    private TextView secretTv;
    private TextView freeLoginTv;//免登录
    private Button wxLoginBtn;//微信登录

    private WaitDialog loadingDialog;

    private final String TAG="LoginActivity";

    /**
     * Mirrors protocolCb and starts false, so onClick blocks both the code login and the WeChat
     * login until the box is ticked.
     */
    private boolean agreed=false;

    /**
     * onCreate overwrites this with the free_login extra, which may be null; only the value "1"
     * hides the free-login link.
     */
    private String freeLogin = "0";

    /**
     * Passed on as the to extra to MainActivity or BindPhoneActivity; onCreate falls back to this
     * same placeholder when the from extra is absent.
     */
    private String from = "空";

    private String codePhone;//验证码发送到的手机号

    /**
     * Requests an SMS code for phone, which is appended to the query unencoded. Only a STATUS of
     * "0" counts as sent; "1" means the server rejected the number, and any other status or a
     * request error shows the retry toast.
     */
    private void sendVerifyCode(final String phone){
        loadingDialog.setMessage("发送中...");
        String url= ServerUrls.appUrl+"?method=sendCode&phone="+phone;
        OkHttpManager.getInstance().getRequest(url, SecurityResult.class, loadingDialog, new ResultCallback<SecurityResult>() {
            @Override
            public void OnError(Exception e) {
                Toast.makeText(LoginActivity.this,"获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnSuccess(SecurityResult result) {
                String status = result.getSTATUS();
                if ("0".equals(status)){
                    // Started on the get-code view with a span of 2*60*1000 = 120000 ms, or two
                    // minutes, and a 1000 ms step.
                    new ResendTimer(LoginActivity.this,getCodeTv,2*60*1000,1000).start();
                    // The server sends the code already hashed, and it is kept in UserPrefs for
                    // the comparison at login. codePhone ties it to this number, and because
                    // codePhone lives only in this instance, a code requested before the activity
                    // was recreated fails until a new one is sent.
                    String securityCode = result.getResult();
                    codePhone = phone;
                    UserPrefs.getInstance(LoginActivity.this).putMD5SecurityCode(securityCode);
                }else if("1".equals(status)){
                    Toast.makeText(LoginActivity.this,"手机号不合法", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(LoginActivity.this,"获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Must run after setContentView and after onCreate has read freeLogin, since the free-login
     * link is hidden here.
     */
    private void initView(){
        titleView=findViewById(R.id.title);
        titleView.setTitle("登录");
        phoneEt= findViewById(R.id.phone_tv);
        passwordEt= findViewById(R.id.password_tv);
        getCodeTv= findViewById(R.id.get_ps_tv);
        loginBtn= findViewById(R.id.login_btn);
        protocolCb= findViewById(R.id.protocol_cb);
        protocolTv= findViewById(R.id.protocol_tv);
        secretTv= findViewById(R.id.secret_tv);
        freeLoginTv= findViewById(R.id.free_login_tv);
        wxLoginBtn= findViewById(R.id.wx_login_btn);

        freeLoginTv.setText(Html.fromHtml("<u>免登录模式</u>"));

        if ("1".equals(freeLogin)){
            freeLoginTv.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the server whether this WeChat id already has a phone. A STATUS of "0" with a non-empty
     * PHONE logs in through loginOrRegister with the profile. An empty phone or any other status
     * passes the profile to BindPhoneActivity and closes this screen.
     */
    private void loginByWechat(final String wechatName,final String wechatId,final String picPath){
        String url=ServerUrls.appUrl+"?method=loginUserByWechatId&wechatId="+wechatId;
        OkHttpManager.getInstance().getRequest(url, LoginResult.class, null, new ResultCallback<LoginResult>() {
            @Override
            public void OnError(Exception e) {

            }

            @Override
            public void OnSuccess(LoginResult result) {
                String status = result.getSTATUS();
                if ("0".equals(status)){
                    String phone = result.getResult().getPHONE();
                    if (phone==null||"".equals(phone)){
                        Intent toRegister=new Intent(LoginActivity.this,BindPhoneActivity.class);
                        toRegister.putExtra("username",wechatName);
                        toRegister.putExtra("userid",wechatId);
                        toRegister.putExtra("usericon",picPath);
                        toRegister.putExtra("to",from);
                        startActivity(toRegister);
                        finish();
                    }else {
                        loginOrRegister(phone,wechatName,wechatId,picPath);
                    }
                }else {
                    Intent toRegister=new Intent(LoginActivity.this,BindPhoneActivity.class);
                    toRegister.putExtra("username",wechatName);
                    toRegister.putExtra("userid",wechatId);
                    toRegister.putExtra("usericon",picPath);
                    toRegister.putExtra("to",from);
                    startActivity(toRegister);
                    finish();
                }
            }
        });
    }

    /**
     * A null wechatId marks the code path, which sends only the phone. The WeChat path appends the
     * id as is and percent-encodes the name and picture URL with Uri.encode. On STATUS "0" the
     * account is persisted and MainActivity opens; anything else only shows a retry toast.
     */
    private void loginOrRegister(final String phone,final String wechatName,final String wechatId,final String picPath){
            if (loadingDialog!=null){
                loadingDialog.setMessage("登录...");
            }
            String url;
            if (wechatId==null){
                url=ServerUrls.appUrl+"?method=registerOrLoginUser&phone="+phone;
            }else {
                url=ServerUrls.appUrl+"?method=registerOrLoginUser&phone="+phone+"&wechatId="+wechatId
                        +"&wechatName="+Uri.encode(wechatName) +"&picPath="+Uri.encode(picPath);
            }
            OkHttpManager.getInstance().getRequest(url, LoginResult.class, loadingDialog, new ResultCallback<LoginResult>() {
                @Override
                public void OnError(Exception e) {
                    Toast.makeText(LoginActivity.this,"登录失败，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnSuccess(LoginResult result) {
                   String status=result.getSTATUS();
                   if ("0".equals(status)){//登录成功
                       LoginResponse loginResponse=result.getResult();
                       // WeChat fields are written only on the WeChat path, so a code login leaves
                       // earlier WeChat values in UserPrefs as they were.
                       if (wechatId!=null){
                           UserPrefs.getInstance(LoginActivity.this).putWeChatId(wechatId);
                           UserPrefs.getInstance(LoginActivity.this).putWeChatName(wechatName);
                           UserPrefs.getInstance(LoginActivity.this).putWeChatPic(picPath);
                       }
                       UserPrefs.getInstance(LoginActivity.this).putPhoneNum(loginResponse.getPHONE());
                       UserPrefs.getInstance(LoginActivity.this).putUserid(loginResponse.getUSER_ID());
                       UserPrefs.getInstance(LoginActivity.this).putVip(loginResponse.getVIPSTATUS());
                       // The login day is stored as dash-separated year, month and day, using the
                       // device's default time zone since the format sets none.
                       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                       String now = sdf.format(new Date());
                       UserPrefs.getInstance(LoginActivity.this).putLoginDate(now);
                       // finish removes the login screen, so Back from MainActivity does not
                       // return here.
                       Intent toPadTest=new Intent(LoginActivity.this,MainActivity.class);
                       toPadTest.putExtra("userid",loginResponse.getUSER_ID());
                       toPadTest.putExtra("to",from);
                       startActivity(toPadTest);
                       finish();
                   }else {
                       Toast.makeText(LoginActivity.this,"登录失败，请重试", Toast.LENGTH_SHORT).show();
                   }
                }
            });

    }

    private void initListeners(){
        getCodeTv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        protocolTv.setOnClickListener(this);
        secretTv.setOnClickListener(this);
        freeLoginTv.setOnClickListener(this);
        wxLoginBtn.setOnClickListener(this);
        protocolCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed=isChecked;
            }
        });
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.free_login_tv://免登录模式
                // Enters MainActivity without any user data and always passes the placeholder tag
                // rather than from.
                Intent toPadTest=new Intent(LoginActivity.this,MainActivity.class);
                toPadTest.putExtra("to","空");
                startActivity(toPadTest);
                finish();
                break;
            case R.id.get_ps_tv://发送按钮点击事件
                String phone=phoneEt.getText().toString();
                if (phone==null||"".equals(phone)){
                    Toast.makeText(this,"请输入手机号", Toast.LENGTH_SHORT).show();
                }else {
                    sendVerifyCode(phone);
                }
                break;
            // Both links open ProtocolActivity, where a tag of "0" selects the user agreement and
            // "1" the privacy policy.
            case R.id.protocol_tv://用户协议
                Intent toProtocol=new Intent(LoginActivity.this,ProtocolActivity.class);
                toProtocol.putExtra("tag","0");
                startActivity(toProtocol);
                break;
            case R.id.secret_tv://隐私政策
                Intent toPrivacy=new Intent(LoginActivity.this,ProtocolActivity.class);
                toPrivacy.putExtra("tag","1");
                startActivity(toPrivacy);
                break;
            // Checks run in order: agreement ticked, phone entered, a code requested (an empty
            // stored digest counts as none), code typed, then the match.
            case R.id.login_btn://登录
                if (!agreed){
                    Toast.makeText(this,"请勾选同意用户协议，即可进入哦", Toast.LENGTH_SHORT).show();
                }else {
                    String phoneNum=phoneEt.getText().toString();
                    if (phoneNum==null||"".equals(phoneNum)){
                        Toast.makeText(this,"请输入手机号", Toast.LENGTH_SHORT).show();
                    }else {
                        String securityCode= UserPrefs.getInstance(LoginActivity.this).getMD5SecurityCode();
                        if ("".equals(securityCode)){
                            Toast.makeText(this,"请先获取验证码", Toast.LENGTH_SHORT).show();
                        }else {
                            String securityStr = passwordEt.getText().toString();
                            if (securityStr==null||"".equals(securityStr)){
                                Toast.makeText(this,"请输入验证码", Toast.LENGTH_SHORT).show();
                            }else {
                                String securityMd5=Md5Util.md5Encrypt32Lower(securityStr);
                                Logger.i("LoginActivity","校验验证码");
                                // Both must hold: the lowercase MD5 of the typed code equals the
                                // stored digest, and the phone field still equals the number the
                                // code was sent to. Changing the number after sending therefore
                                // fails.
                                if (securityCode.equals(securityMd5)&&phoneNum.equals(codePhone)){
                                    loginOrRegister(phoneNum,null,null,null);
                                }else {
                                    Toast.makeText(this,"请输入正确验证码", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.wx_login_btn://微信登录
                if (!agreed){
                    Toast.makeText(this,"请勾选同意用户协议，即可登录", Toast.LENGTH_SHORT).show();
                }else {
                    // With this activity as listener, the profile fetch ends in onComplete or
                    // onError.
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    wechat.setPlatformActionListener(this);
                    wechat.SSOSetting(false);//false：客户端，true:网页端
                    if (!wechat.isClientValid()) {//客户端是否安装
                        Toast.makeText(this, "微信未安装,请先安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        //获取用户资料, 调用这个方法, 会直接调用到 onComplete(账户信息)
                        wechat.showUser(null);
                    }
                }
                break;
        }
    }

    /**
     * Reads the name, id and icon from the platform's db. runOnUiThread then makes loginByWechat
     * start on the main thread, whatever thread delivered this callback.
     */
    @Override
    public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
        final String userName=platform.getDb().getUserName(); //获取用户名字
        final String userId=platform.getDb().getUserId();
        final String userIcon=platform.getDb().getUserIcon();
        Logger.i(TAG,"用户名--"+userName+"--id--"+userId+"--头像--"+userIcon);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginByWechat(userName,userId,userIcon);
            }
        });
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        Toast.makeText(this,"微信授权失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * The layout is set before any findViewById, the extras are read before initView checks
     * freeLogin, and loadingDialog exists before any listener can start a request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        freeLogin = getIntent().getStringExtra("free_login");
        from = getIntent().getStringExtra("from");
        if (from==null){
            from = "空";
        }

        loadingDialog=new WaitDialog(this,R.style.CustomDialog);
        initView();
        initListeners();

    }
}
