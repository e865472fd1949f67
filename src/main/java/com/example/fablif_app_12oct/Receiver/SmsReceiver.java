/*
 * Pulls a verification code out of an incoming SMS for whichever verify screen was set through
 * setMainActivityHandler: onReceive ignores any other broadcast, joins the bodies of every PDU in
 * the intent, takes the first run of exactly five digits and passes it to showData on the stored
 * activity.
 */
package com.example.fablif_app_12oct.Receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.example.fablif_app_12oct.AccountVerifyActivity;
import com.example.fablif_app_12oct.ForgotVerifyActivity;
import com.example.fablif_app_12oct.SocialVerifyAccount;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the 5-digit verification code from an incoming SMS and hands it to the verify screen
 * that registered this receiver.
 */
public class SmsReceiver extends BroadcastReceiver {

	/**
	 * The lookarounds reject longer runs: "code 123456" gives no match, while "code 12345." gives
	 * 12345.
	 */
	private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{5}(?!\\d)");

	private Activity mActivity;

	public SmsReceiver() {
	}

	/**
	 * Accepts AccountVerifyActivity, SocialVerifyAccount or ForgotVerifyActivity.
	 */
	public void setMainActivityHandler(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.get("pdus") == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		String format = bundle.getString("format");
		// Bodies are joined in PDU order before matching, so a code split across the parts of a
		// long message is still found.
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage message;
			// The overload taking the format exists from API 23 (M) on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				message = SmsMessage.createFromPdu((byte[]) pdu, format);
			} else {
				message = SmsMessage.createFromPdu((byte[]) pdu);
			}
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}

		Matcher matcher = OTP_PATTERN.matcher(body);
		if (!matcher.find()) {
			return;
		}
		String code = matcher.group();
		// With no activity set, or one of another class, the code is dropped.
		if (mActivity instanceof AccountVerifyActivity) {
			((AccountVerifyActivity) mActivity).showData(code);
		} else if (mActivity instanceof SocialVerifyAccount) {
			((SocialVerifyAccount) mActivity).showData(code);
		} else if (mActivity instanceof ForgotVerifyActivity) {
			((ForgotVerifyActivity) mActivity).showData(code);
		}
	}
}
