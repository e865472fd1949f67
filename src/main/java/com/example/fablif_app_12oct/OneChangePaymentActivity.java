/*
 * Shows the One Change price and, when Pay is tapped while online, fetches a transaction id,
 * builds the gateway's form parameters from the saved session and starts the payment. The gateway
 * callback hides the loader and shows a result dialog tagged "is_paid" or "is_not_paid", and that
 * tag makes onButtonYesClick finish the activity. The toolbar back button also just finishes it.
 */
package com.example.fablif_app_12oct;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.payu.standin.PaymentGateway;
import com.vlink.fablif.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pays for the One Change plan through the payment gateway. The gateway tells the server about a
 * successful payment; OneChangeFragment reloads the plan state when this screen closes.
 */
public class OneChangePaymentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The one price string feeds the plan text, the button label and the amount parameter, so
	 * changing it here changes all three.
	 */
	private static final String AMOUNT = "499";
	private static final String PRODUCT_INFO = "One Change";

	private Toolbar mToolbar;
	private ImageButton ibPaymentBack;
	private TextView tvPaymentHeader, tvPlanText;
	private Button btnPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onechange_payment);
		initViews();

		ibPaymentBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}

	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		ibPaymentBack = (ImageButton) mToolbar.findViewById(R.id.ibRegBack);
		tvPaymentHeader = (TextView) mToolbar.findViewById(R.id.tvRegHeader);
		tvPaymentHeader.setText("ONE CHANGE");

		tvPlanText = (TextView) findViewById(R.id.tvPlanText);
		tvPlanText.setText("Subscribe to the One Change plan for 90 days: Rs. " + AMOUNT);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setText("Pay Rs. " + AMOUNT);

		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/avenir_book.ttf");
		tvPaymentHeader.setTypeface(face);
		tvPlanText.setTypeface(face);
		btnPay.setTypeface(face);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibRegBack) {
			finish();
		} else if (v.getId() == R.id.btnPay) {
			if (mConnectionDetector.isConnectingToInternet()) {
				makePayment();
			} else {
				showCustomDialog(getApplicationContext(), "", "Oops! Can't find the internet connection.", "OK", null, "", true);
			}
		}
	}

	private void makePayment() {
		// getTxnIdDetail stores the next transaction id in pref txn_id.
		getTxnIdDetail(preference.getStringFromPreference("txn_id", ""));

		// LinkedHashMap keeps the parameters in the order they are put.
		Map<String, String> params = new LinkedHashMap<String, String>();
		// The id is read from txn_id after the getTxnIdDetail call, not passed along from that
		// call.
		params.put("txnid", preference.getStringFromPreference("txn_id", ""));
		params.put("amount", AMOUNT);
		params.put("productinfo", PRODUCT_INFO);
		params.put("firstname", preference.getStringFromPreference("name", ""));
		params.put("email", preference.getStringFromPreference("email_id", ""));
		params.put("phone", preference.getStringFromPreference("mobile_number", ""));
		// udf1 carries the user id along with the payment.
		params.put("udf1", preference.getStringFromPreference("user_id", ""));
		// Return addresses for success and failure are built from UserFunctions.SERVER_URL, so
		// they follow whatever backend that field names.
		params.put("surl", UserFunctions.SERVER_URL + "payment_success");
		params.put("furl", UserFunctions.SERVER_URL + "payment_failure");

		// The loader stays up until one of the two callbacks hides it.
		showLoader();
		PaymentGateway.pay(params, new PaymentGateway.Callback() {
			@Override
			public void onPaymentSuccess(String txnid) {
				hideLoader();
				// The tag, not the message, is what onButtonYesClick checks to decide whether to
				// close the screen.
				showCustomDialog(getApplicationContext(), "", "Your payment was successful. Your One Change plan is active.", "OK", null, "is_paid", false);
			}

			@Override
			public void onPaymentFailure(String txnid) {
				hideLoader();
				showCustomDialog(getApplicationContext(), "", "Your payment was not completed. Please try again.", "OK", null, "is_not_paid", false);
			}
		});
	}

	@Override
	public void onButtonYesClick(String from) {
		// The base handling runs first for every tag. Only the two payment tags close the screen,
		// returning to whatever opened it.
		super.onButtonYesClick(from);
		if (from.equalsIgnoreCase("is_paid") || from.equalsIgnoreCase("is_not_paid")) {
			finish();
		}
	}
}
