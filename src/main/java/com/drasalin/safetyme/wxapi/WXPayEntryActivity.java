/*
 * Receives the intents the WeChat SDK sends after a payment and passes each one to the SDK through
 * handleIntent, which calls back onReq or onResp. A pay response is mapped from its error code to
 * one of three broadcast actions for this package. The activity then finishes after every
 * response.
 */
package com.drasalin.safetyme.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drasalin.safetyme.base.AppConstants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's pay callback: hands the SDK's intent to the SDK, and sends PayActivity the result as
 * com.wechatpay.success, cancel or fail.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created with the app id from AppConstants and used only to decode the
        // incoming intents.
        wxApi = WXAPIFactory.createWXAPI(this, AppConstants.wxAppId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent when an existing instance is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are broadcast; any other response type just closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String action;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                action = "com.wechatpay.success";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                action = "com.wechatpay.cancel";
            } else {
                // Every error code other than OK and user-cancel, including unknown ones, is
                // reported as a failure.
                action = "com.wechatpay.fail";
            }
            // setPackage limits delivery to receivers in this app.
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
        }
        // This runs for every response, so the screen never stays open after the SDK has answered.
        finish();
    }
}
