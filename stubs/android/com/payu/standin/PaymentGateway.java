/*
 * Stand-in for the payment gateway SDK that takes the One Change payment (no such SDK is available
 * to this build). Billing answers unpaid: every payment fails and nothing is sent, unless a test's
 * own call setPaid(true) says the user pays. A paid payment does what a real gateway does for the
 * merchant: it POSTs the payment notification (the payment fields, less surl/furl, plus
 * status=success, form-encoded) to the success URL surl, on a background thread, and then reports
 * success to the caller on the main thread. If that notification cannot be delivered (no reply
 * 200), the payment is reported as failed.
 */
package com.payu.standin;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PaymentGateway {

	public interface Callback {
		void onPaymentSuccess(String txnid);

		void onPaymentFailure(String txnid);
	}

	private static volatile boolean paid;

	private PaymentGateway() {
	}

	/** Tests only: whether the next payments go through (false, the default, = unpaid). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Pays with these fields: txnid, amount, productinfo, firstname, email, phone, udf1, surl, furl.
	 * Call on the main thread; the callback runs there.
	 */
	public static void pay(Map<String, String> params, final Callback callback) {
		final Map<String, String> fields = new LinkedHashMap<String, String>(params);
		final boolean isPaid = paid;
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... v) {
				return isPaid && notifyMerchant(fields);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (ok) {
					callback.onPaymentSuccess(fields.get("txnid"));
				} else {
					callback.onPaymentFailure(fields.get("txnid"));
				}
			}
		}.execute();
	}

	private static boolean notifyMerchant(Map<String, String> fields) {
		String surl = fields.remove("surl");
		fields.remove("furl");
		fields.put("status", "success");
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(surl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
