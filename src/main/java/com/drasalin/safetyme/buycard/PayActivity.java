/*
 * Shows a month-card order fetched from the server and pays it through the WeChat SDK. onCreate
 * binds the views, registers a receiver for three WeChat pay-result broadcast actions, makes the
 * two radio buttons mutually exclusive and calls requestOrder. A status "0" reply fills orderNo
 * and payBean and displays the order; the other listed status codes show a toast and finish the
 * activity. The pay button hands payBean to the selected method, and payByWeChat sends a PayReq.
 * The outcome arrives later as a broadcast, and payResultReceiver picks the dialog to show and, on
 * success, reports orderNo to the server.
 */
package com.drasalin.safetyme.buycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasalin.safetyme.R;
import com.drasalin.safetyme.net.OkHttpManager;
import com.drasalin.safetyme.net.callback.ResultCallback;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.base.AppConstants;
import com.drasalin.safetyme.base.BaseActivity;
import com.drasalin.safetyme.util.Logger;
import com.drasalin.safetyme.util.UserPrefs;
import com.drasalin.safetyme.entity.BaseResult;
import com.drasalin.safetyme.entity.OrderBean;
import com.drasalin.safetyme.entity.OrderResult;
import com.drasalin.safetyme.entity.PayBean;
import com.drasalin.safetyme.entity.PayResult;
import com.drasalin.safetyme.view.TitleView;
import com.drasalin.safetyme.view.WaitDialog;
import com.drasalin.safetyme.view.PaybackDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 支付订单
 * 
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * resultHandler only acts on messages with this what, and their obj must be a Map<String,
	 * String> for PayResult.
	 */
	private final static int PAY_RESULT_WHAT = 1;// 支付宝回调结果

	private TitleView titleView;
	private TextView detailText, countText, priceText;
	private RelativeLayout wechatPayLayout, alipayLayout;
	private RadioButton wechatCheckBox, alipayCheckBox;
	private Button payButton;

	private WaitDialog loadingDialog;
	/**
	 * Created by whichever result dialog is shown first and then reused by the others, which reset
	 * its button listeners each time before showing it.
	 */
	private PaybackDialog confirmDialog;// 成功失败对话框

	private final String tag = "PayActivity";
	/**
	 * Stays null until requestOrder gets status "0" with a non-null result; while it is null the
	 * pay button does nothing.
	 */
	private PayBean payBean;
	private IWXAPI wxApi;// 微信api接口

	/**
	 * Mirror the two radio buttons, with WeChat as the default; only a button becoming checked
	 * changes them, and it always sets one true and the other false.
	 */
	private boolean wechatSelected = true, alipaySelected = false;
	/**
	 * Empty until the order reply arrives; updateOrderStatus sends it to the server after a
	 * successful payment.
	 */
	private String orderNo = "";// 订单号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		titleView = findViewById(R.id.titleview);
		detailText = findViewById(R.id.order_detail_tv);
		countText = findViewById(R.id.order_count_tv);
		priceText = findViewById(R.id.order_price_tv);
		wechatPayLayout = findViewById(R.id.wechat_pay_ll);
		alipayLayout = findViewById(R.id.alipay_ll);
		wechatCheckBox = findViewById(R.id.wechat_pay_cb);
		alipayCheckBox = findViewById(R.id.alipay_cb);
		payButton = findViewById(R.id.pay_btn);

		loadingDialog = new WaitDialog(this, R.style.CustomDialog);

		// 设置标题栏
		setupTitleBar();

		// Registered before requestOrder runs and unregistered in onDestroy; the receiver tells
		// apart only these three action strings.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wechatpay.success");// 支付成功
		intentFilter.addAction("com.wechatpay.cancel");// 支付取消
		intentFilter.addAction("com.wechatpay.fail");// 支付失败
		registerReceiver(payResultReceiver, intentFilter);

		wechatPayLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);

		wechatCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// Unchecking the other button fires that button's listener with false,
						// which is ignored, so the flags are not flipped back.
						if (isChecked) {
							alipayCheckBox.setChecked(false);
							wechatSelected = true;
							alipaySelected = false;
						}
					}
				});
		alipayCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						if (isChecked) {
							wechatCheckBox.setChecked(false);
							wechatSelected = false;
							alipaySelected = true;
						}
					}
				});

		requestOrder();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (payResultReceiver != null) {
			unregisterReceiver(payResultReceiver);
		}

	}

	@Override
	public void onClick(View v) {
		// Tapping a row only checks its radio button; that button's listener then unchecks the
		// other one and updates the flags.
		switch (v.getId()) {
		case R.id.wechat_pay_ll:
			wechatCheckBox.setChecked(true);
			break;

		case R.id.alipay_ll:
			alipayCheckBox.setChecked(true);
			break;
		case R.id.pay_btn:
			// Because the listeners keep exactly one flag true, at most one of these two branches
			// runs per tap.
			if (wechatSelected) {
				if (payBean != null) {
					payByWeChat(payBean);
				}
			}
			if (alipaySelected) {
				if (payBean != null) {
					payByAlipay(payBean);
				}
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 请求模拟卡订单信息
	 */
	private void requestOrder() {
		// 请求地址
		loadingDialog.setMessage("生成订单...");
		// getUserid returns an empty string when no id is stored, so openId is then sent empty.
		String uid = UserPrefs.getInstance(this).getUserid();
		String url = ServerUrls.SERVICE_URL + "?method=buyMonthCard&openId=" + uid;
		Logger.i(tag, url);

		OkHttpManager.getInstance().getRequest(url, OrderResult.class,
				loadingDialog, new ResultCallback<OrderResult>() {

					@Override
					public void OnError(Exception e) {
						Toast.makeText(PayActivity.this, "生成订单失败，请重新购买", Toast.LENGTH_SHORT)
								.show();
						finish();
					}

					@Override
					public void OnSuccess(OrderResult result) {

						// "0" is success; "-1" means order creation failed, "1" or "2" out of
						// stock, "3" phone not bound, "4" log in again, and each of these finishes
						// the activity. Any other status, or "0" with a null result, leaves the
						// screen open with no order and payBean still null.
						String status = result.getSTATUS();
						if ("0".equals(status)) {
							OrderBean bean = result.getResult();
							if (bean != null) {
								orderNo = bean.getOrderNo();
								// The WeChat payment parameters come from the order's WX field and
								// are used unchanged when the pay button is tapped.
								payBean = bean.getWX();
								showOrder(bean);
							}
						} else if ("-1".equals(status)) {
							Toast.makeText(PayActivity.this, "生成订单失败，请重新购买", Toast.LENGTH_SHORT)
									.show();
							finish();
						} else if ("1".equals(status) || "2".equals(status)) {
							Toast.makeText(PayActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
							finish();
						} else if ("3".equals(status)) {
							Toast.makeText(PayActivity.this, "请先绑定手机号", Toast.LENGTH_SHORT)
									.show();
							finish();
						} else if ("4".equals(status)) {
							Toast.makeText(PayActivity.this, "请重新登录后购买", Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					}
				});
	}

	/**
	 * 显示订单
	 */
	private void showOrder(OrderBean bean) {
		detailText.setText("安全考试通月卡");
		// For example, a num of 1 shows "1张".
		countText.setText(bean.getNum() + "张");
		// Html.fromHtml turns the entity into the yen sign, and the concatenation keeps only its
		// text, so a totalPrice of 30 shows "¥30".
		priceText.setText(Html.fromHtml("<font>&#165</font>")
				+ bean.getTotalPrice());
		// Checking WeChat here runs its listener, which sets wechatSelected and clears the Alipay
		// choice.
		wechatCheckBox.setChecked(true);
	}

	private void setupTitleBar() {
		titleView.setTitle("支付订单");
		titleView.setBackImageResource(R.drawable.icon_back);
		titleView.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void payByAlipay(final PayBean pb) {
	}

	private void payByWeChat(PayBean pb) {
		// The IWXAPI is built with the app's own wxAppId on each tap, while the request's appId
		// comes from the server-supplied bean.
		wxApi = WXAPIFactory.createWXAPI(this, AppConstants.wxAppId);
		PayReq payReq = new PayReq();
		payReq.appId = pb.getAppId();
		payReq.partnerId = pb.getPartnerid();
		payReq.prepayId = pb.getPrepayId();
		payReq.nonceStr = pb.getNonceStr();
		payReq.timeStamp = pb.getTimeStamp();
		payReq.packageValue = pb.packageValue;
		payReq.sign = pb.getPaySign();
		wxApi.sendReq(payReq);
	}

	/**
	 * The OK button of the cancel dialog closes the activity. The fail dialog's OK only dismisses,
	 * leaving the user on the screen to pay again.
	 */
	private void showCancelDialog() {
		if (confirmDialog == null) {
			confirmDialog = new PaybackDialog(PayActivity.this,
					R.style.CustomDialog2, "您已取消支付");
		}
		confirmDialog.setOkClickListener("确定",
				new PaybackDialog.OkClickListener() {
					@Override
					public void okclick() {
						confirmDialog.dismiss();
						finish();
					}
				});
		confirmDialog.show();

	}

	private void showPayFailDialog() {

		if (confirmDialog == null) {
			confirmDialog = new PaybackDialog(PayActivity.this,
					R.style.CustomDialog2, "订单支付失败，请重试");
		}
		confirmDialog.setOkClickListener("确定",
				new PaybackDialog.OkClickListener() {
					@Override
					public void okclick() {
						confirmDialog.dismiss();
					}
				});
		confirmDialog.show();

	}

	private void showPaySuccessDialog() {
		if (confirmDialog == null) {
			confirmDialog = new PaybackDialog(PayActivity.this,
					R.style.CustomDialog2, "订单支付成功");
		}

		confirmDialog.setCancelListener("完成",
				new PaybackDialog.CancelClickListener() {
					@Override
					public void cancelclick() {
						confirmDialog.dismiss();
						finish();
					}
				});
		confirmDialog.setOkClickListener("查看我的模拟卡",
				new PaybackDialog.OkClickListener() {
					@Override
					public void okclick() {
						confirmDialog.dismiss();

						Intent intent = new Intent();
						intent.putExtra("index_tag", "mycard");
						// Returns RESULT_OK with index_tag "mycard" to the caller. The "完成" button
						// finishes without setResult, so the caller sees RESULT_CANCELED.
						setResult(RESULT_OK, intent);
						finish();

					}
				});
		confirmDialog.show();

	}

	/**
	 * 通知服务器商品已经支付完成
	 */
	private void updateOrderStatus(String orderNo) {
		String uid = UserPrefs.getInstance(this).getUserid();
		// The server is given the same openId as the order request plus the order number from the
		// order reply.
		String url = ServerUrls.SERVICE_URL + "?method=notifyUrl&openId=" + uid
				+ "&orderNo=" + orderNo;
		Logger.i(tag, url);

		OkHttpManager.getInstance().getRequest(url, OrderResult.class,
				loadingDialog, new ResultCallback<BaseResult>() {

					@Override
					public void OnError(Exception e) {
						// Results here only produce toasts; they do not change the success dialog,
						// which is already showing.
						Toast.makeText(PayActivity.this, "更新订单状态失败", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void OnSuccess(BaseResult result) {
						String status = result.getSTATUS();

						if ("0".equals(status)) {
							Toast.makeText(PayActivity.this, "更新订单状态成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(PayActivity.this, "更新订单状态失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	// 接收支付结果广播
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Any action other than success or cancel falls to the failure branch, which covers
			// the third registered action.
			if ("com.wechatpay.success".equals(action)) {
				// 请求服务器，修改订单的状态
				Logger.i(tag, "更新订单状态");
				// The status update is sent without waiting for its reply, and the success dialog
				// is shown right away.
				updateOrderStatus(orderNo);
				// 提示成功
				showPaySuccessDialog();
			} else if ("com.wechatpay.cancel".equals(action)) {
				Logger.i(tag, "取消支付");
				showCancelDialog();
			} else {
				Logger.i(tag, "支付失败");
				showPayFailDialog();
			}
		}
	};

	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// resultStatus "9000" is logged as success and any other value is logged as is; the
			// screen is not changed in either case.
			if (msg.what == PAY_RESULT_WHAT) {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Logger.i(tag, "支付成功");
				} else {
					Logger.i(tag, "支付结果" + resultStatus);
				}
			}
		}
	};

}
