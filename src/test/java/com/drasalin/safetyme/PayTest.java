/*
 * Tests PayActivity's order screen and its WeChat payment reply against the harness server.
 * openOrder registers a user, stores the id and waits for the order detail to fill. weChatAnswers
 * builds a PayResp with a chosen error code and sends it through the SDK's MMessageActV2 to the
 * app's WXPayEntryActivity, the way a WeChat reply arrives. Results are read from toasts, the
 * latest dialog's message and PayActivity's result. The private order number is read so the server
 * can be told the order was paid.
 */
package com.drasalin.safetyme;

import static com.drasalin.safetyme.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.drasalin.safetyme.base.AppConstants;
import com.drasalin.safetyme.buycard.PayActivity;
import com.drasalin.safetyme.util.UserPrefs;
import com.drasalin.safetyme.view.PaybackDialog;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppHarness {

    private PayActivity openOrder(String phone) throws Exception {
        UserPrefs.getInstance(app()).putUserid(registerUser(phone));
        PayActivity pay = open(PayActivity.class, new Intent());
        TextView detail = pay.findViewById(R.id.order_detail_tv);
        // The detail text stays empty until the order answer arrives, so any text marks the order
        // as loaded.
        await(() -> detail.getText().length() > 0);
        return pay;
    }

    /** WeChat hands its pay response back to the app's WXPayEntryActivity, as the SDK sends it. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields, errCode among them, into the bundle the SDK sends.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = app().getPackageName() + ".wxapi.WXPayEntryActivity";
        // The content URI carries the app's WeChat app id, so the reply is addressed to this app.
        args.content = "weixin://sendresp?appid=" + AppConstants.wxAppId;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app(), args));
        Intent fromWeChat = shadowOf(app()).getNextStartedActivity();
        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Activity entry = open(fromWeChat);
        // The entry activity passes the reply on and then finishes itself.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void orderShowsAndPayGoesToWeChat() throws Exception {
        PayActivity pay = openOrder("13900000001");
        assertEquals("安全考试通月卡", ((TextView) pay.findViewById(R.id.order_detail_tv)).getText().toString());
        assertEquals("1张", ((TextView) pay.findViewById(R.id.order_count_tv)).getText().toString());
        assertEquals("¥19.9", ((TextView) pay.findViewById(R.id.order_price_tv)).getText().toString());
        pay.findViewById(R.id.pay_btn).performClick();
        pass(100);
        // With no reply from WeChat yet, the screen stays open and no PaybackDialog is showing.
        assertFalse(pay.isFinishing());
        assertFalse(latestDialog() instanceof PaybackDialog);
    }

    @Test
    public void paidOrderMakesTheUserVipAndOpensMyCard() throws Exception {
        PayActivity pay = openOrder("13900000002");
        weChatAnswers(0);
        // A success reply for an order the server has not seen paid gives the update-failed toast
        // but still shows the pay-succeeded dialog.
        await(() -> "更新订单状态失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("订单支付成功", dialogMessage());

        Field orderNo = PayActivity.class.getDeclaredField("orderNo");
        orderNo.setAccessible(true);
        // Once the server marks this order number paid, the second reply updates the order and
        // makes the user VIP, which the raw login answer's VIPSTATUS "1" confirms.
        server.markPaidByWeChat((String) orderNo.get(pay));
        weChatAnswers(0);
        await(() -> "更新订单状态成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(loginAnswer("13900000002").contains("\"VIPSTATUS\":\"1\""));

        // Confirming the success dialog ends the screen with RESULT_OK and index_tag "mycard", the
        // result that MainScreenTest feeds back to open the card page.
        latestDialog().findViewById(R.id.ok_tv).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("mycard", shadowOf(pay).getResultIntent().getStringExtra("index_tag"));
    }

    @Test
    public void cancelAndFailShowTheirDialogs() throws Exception {
        PayActivity pay = openOrder("13900000003");
        // errCode -1 is a failure whose dialog leaves the screen open, so a fresh order is opened
        // for the -2 cancel case, whose dialog closes the screen.
        weChatAnswers(-1);
        assertEquals("订单支付失败，请重试", dialogMessage());
        latestDialog().findViewById(R.id.ok_tv).performClick();
        assertFalse(pay.isFinishing());

        pay = openOrder("13900000003");
        weChatAnswers(-2);
        assertEquals("您已取消支付", dialogMessage());
        latestDialog().findViewById(R.id.ok_tv).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void orderRefusalsCloseTheScreen() throws Exception {
        UserPrefs.getInstance(app()).putUserid("no-such-user");
        PayActivity pay = open(PayActivity.class, new Intent());
        // An unknown user id makes the order request fail; the screen closes with the log-in-again
        // toast.
        await(pay::isFinishing);
        assertEquals("请重新登录后购买", ShadowToast.getTextOfLatestToast());

        // Stock is set to zero and restored to 100 in finally, so later tests still find cards
        // even when this part fails.
        server.setCardsLeft(0);
        try {
            UserPrefs.getInstance(app()).putUserid(registerUser("13900000004"));
            PayActivity noCards = open(PayActivity.class, new Intent());
            await(noCards::isFinishing);
            assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        } finally {
            server.setCardsLeft(100);
        }
    }

    private static String dialogMessage() {
        // Called before reading the message so the dialog has appeared.
        pass(10);
        return ((TextView) latestDialog().findViewById(R.id.message_tv)).getText().toString();
    }
}
