/*
 * Runs a countdown on a TextView used to request a verification code. Each tick disables the view
 * and shows the seconds left in R.color.line. onFinish puts back the get_pass text, makes the view
 * clickable again and applies the login_bg color.
 */
package com.drasalin.safetyme.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.TextView;

import com.drasalin.safetyme.R;

/**
 * 验证码重新发送倒计时
 * 
 */
public class ResendTimer extends CountDownTimer {
	private TextView codeButton;
	private Context context;

	public ResendTimer(Context context, TextView codeButton, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.codeButton = codeButton;
		this.context = context;
	}

	@Override
	public void onFinish() {
		codeButton.setText(context.getString(R.string.get_pass));
		codeButton.setClickable(true);
		codeButton.setTextColor(context.getResources().getColor(R.color.login_bg));
	}

	@Override
	public void onTick(long millisUntilFinished) {
		codeButton.setClickable(false);
		// Integer division truncates, so 59,800 ms left shows "重新发送(59)s".
		codeButton.setText("重新发送(" + (millisUntilFinished / 1000) + ")s");// 重新发送
		codeButton.setTextColor(context.getResources().getColor(R.color.line));
		SpannableString spannableString = new SpannableString(codeButton.getText()
				.toString());
		codeButton.setText(spannableString);
	}
}
