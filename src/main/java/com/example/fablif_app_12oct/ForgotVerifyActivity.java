/*
 * Takes the code sent to the user's phone, checks it with the server, and on success hands the
 * mobile number on to ChangePassActivity. The number arrives as the forgot_mobile extra and is
 * held in MOBILE_NUMBER for both background tasks. The typed code is copied into OTP just before
 * AccountVerifyTask starts. An SMS receiver is registered in initViews and unregistered in
 * onDestroy. A successful verify only shows a dialog tagged is_verify_success; navigation happens
 * when that dialog's OK reaches onButtonYesClick. ResendOtpTask asks the server to send the code
 * again for the same number.
 */
package com.example.fablif_app_12oct;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.example.fablif_app_12oct.Receiver.SmsReceiver;
import com.vlink.fablif.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotVerifyActivity extends BaseActivity implements
		View.OnClickListener {

	private Toolbar mToolbar;
	private ImageButton ibAccountBack;
	private TextView tvAccountHeader, tvVerifyTitle, tvVerifyDes, tvResendOTP;
	private EditText etOTP;
	private Button btnVerifyOTP;

	ConnectionDetector mConnDetect;
	/**
	 * Both task references are kept so onDestroy can cancel whichever is still running.
	 */
	AccountVerifyTask mAccountVerifyTask;
	ResendOtpTask mResendOtpTask;
	SmsReceiver mSmsReceiver;

	/**
	 * Both are read on the background thread. OTP is set only after the empty check passes.
	 */
	String MOBILE_NUMBER, OTP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_verify);

		initViews();

		btnVerifyOTP.setOnClickListener(this);
		tvResendOTP.setOnClickListener(this);

		try {
			// Without extras, getExtras() returns null and the exception is caught. MOBILE_NUMBER
			// then stays null and is passed as is by both tasks.
			MOBILE_NUMBER = getIntent().getExtras().getString("forgot_mobile");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ibAccountBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ForgotVerifyActivity.this,
						ForgotPasswordActivity.class);
				startActivity(in);
				finish();
			}
		});

	}

	private void initViews() {

		mConnDetect = new ConnectionDetector(getApplicationContext());
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		ibAccountBack = (ImageButton) mToolbar.findViewById(R.id.ibRegBack);
		tvAccountHeader = (TextView) mToolbar.findViewById(R.id.tvRegHeader);
		tvAccountHeader.setText("VERIFY ACCOUNT");

		tvVerifyTitle = (TextView) findViewById(R.id.tvVerifyTitle);
		tvVerifyDes = (TextView) findViewById(R.id.tvVerifyDes);
		tvResendOTP = (TextView) findViewById(R.id.tvResendOtp);

		etOTP = (EditText) findViewById(R.id.etOTP);
		btnVerifyOTP = (Button) findViewById(R.id.btnVerifyOTP);

		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/avenir_book.ttf");

		tvAccountHeader.setTypeface(face);
		tvVerifyDes.setTypeface(face);
		tvVerifyTitle.setTypeface(face);
		tvResendOTP.setTypeface(face);
		etOTP.setTypeface(face);
		btnVerifyOTP.setTypeface(face);

		mSmsReceiver = new SmsReceiver();

		// listen for incoming SMS so the OTP can be filled in automatically
		IntentFilter mFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// Sets this receiver's priority among the receivers of the ordered SMS broadcast.
		mFilter.setPriority(99999);

		// Hands the receiver this activity before it is registered and can start receiving.
		mSmsReceiver.setMainActivityHandler(this);

		// Paired with unregisterReceiver in onDestroy; initViews runs once per onCreate, so each
		// instance registers once.
		registerReceiver(mSmsReceiver, mFilter);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnVerifyOTP) {

			// Only emptiness is checked here; length and content are passed to the server
			// unchanged.
			if (etOTP.getText().toString().equalsIgnoreCase("")) {

				showCustomDialog(
						getApplicationContext(),
						"",
						"Please enter 5-digit OTP.",
						"OK",
						null,
						"",
						true);
				etOTP.requestFocus();
			} else {

				if (mConnDetect.isConnectingToInternet()) {

					OTP = etOTP.getText().toString();

					mAccountVerifyTask = new AccountVerifyTask();
					mAccountVerifyTask.execute("");

				} else {

					showCustomDialog(
							getApplicationContext(),
							"",
							"Oops! Can't find the internet connection.",
							"OK",
							null,
							"",
							true);
				}
			}

		} else if (v.getId() == R.id.tvResendOtp) {

			// Resend needs no input beyond MOBILE_NUMBER, so connectivity is the only check.
			if (mConnDetect.isConnectingToInternet()) {

				mResendOtpTask = new ResendOtpTask();
				mResendOtpTask.execute("");
			} else {

				showCustomDialog(
						getApplicationContext(),
						"",
						"Oops! Can't find the internet connection.",
						"OK",
						null,
						"",
						true);
			}

		}
	}

	@Override
	public void onButtonNoClick(String from) {

		super.onButtonNoClick(from);
	}

	@Override
	public void onButtonYesClick(String from) {

		super.onButtonYesClick(from);

		// Only the success dialog's tag leads onward; fail tags get nothing beyond what
		// super.onButtonYesClick does.
		if (from.equalsIgnoreCase("is_verify_success")) {

			// customDialog is inherited from BaseActivity; it is dismissed before finish() so it
			// is not left attached to a finishing activity.
			customDialog.dismiss();
			Intent in = new Intent(ForgotVerifyActivity.this,
					ChangePassActivity.class);
			// Forwards the same number under the same key for ChangePassActivity.
			in.putExtra("forgot_mobile", MOBILE_NUMBER);
			startActivity(in);

			finish();
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		Intent in = new Intent(ForgotVerifyActivity.this,
				ForgotPasswordActivity.class);
		startActivity(in);
		finish();
	}

	/**
	 * Public so code outside this class can write a code into the field. It only fills the field
	 * and does not start verification.
	 */
	public void showData(String verificationCode) {
		etOTP.setText(verificationCode);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (mAccountVerifyTask != null) {
			mAccountVerifyTask.cancel(true);
		}
		if (mResendOtpTask != null) {
			mResendOtpTask.cancel(true);
		}
		if (mSmsReceiver != null) {
			// Undoes the registration made in initViews.
			unregisterReceiver(mSmsReceiver);
		}

	}

	public class AccountVerifyTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {

			showLoader();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			UserFunctions mFun = new UserFunctions();

			JSONObject mJsonObj = mFun.accountOTPVerify(MOBILE_NUMBER, OTP);

			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {

			super.onPostExecute(mJson);

			try {
				if (mJson != null) {
					JSONObject mJObj = mJson.getJSONObject("result");

					int status_code = Integer.parseInt(mJObj
							.getString("inner_status"));

					// Status 1 shows the server's text with the success tag, so its OK triggers
					// onButtonYesClick. Both 0 and -1 show the server's text with the fail tag,
					// and any other status shows nothing.
					if (status_code == 1) {

						String status_msg = mJObj.getString("inner_result");

						showCustomDialog(getApplicationContext(),
								"", status_msg,
								"OK", null,
								"is_verify_success",
								true);

					} else if (status_code == -1) {

						String status_msg = mJObj.getString("inner_result");

						showCustomDialog(getApplicationContext(),
								"", status_msg,
								"OK", null,
								"is_verify_fail",
								true);
					} else if (status_code == 0) {

						String status_msg = mJObj.getString("inner_result");

						showCustomDialog(getApplicationContext(),
								"", status_msg,
								"OK", null,
								"is_verify_fail",
								true);
					}

				} else {

					showCustomDialog(
							getApplicationContext(),
							"",
							"Server not responding due to slow internet connection \nTry Again",
							"OK",
							null,
							"",
							true);
				}

			} catch (JSONException e) {
				e.printStackTrace();

				showCustomDialog(
						getApplicationContext(),
						"",
						"Server not responding due to slow internet connection \nTry Again",
						"OK",
						null,
						"",
						true);
			}

			// Placed after the try/catch so the loader hides on every path that reaches this
			// point.
			hideLoader();
		}
	}

	public class ResendOtpTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {

			showLoader();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			UserFunctions mFun = new UserFunctions();

			JSONObject mJsonObj = mFun.resendOTPVerify(MOBILE_NUMBER);

			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {

			super.onPostExecute(mJson);

			// A null response or malformed JSON shows the Try Again message, as the verify task does.
			if (mJson != null) {

				try {
					JSONObject mJObj = mJson.getJSONObject("result");

					int status_code = Integer.parseInt(mJObj
							.getString("inner_status"));

					// On success a fixed message is shown instead of inner_result, and false is
					// passed as the last argument, unlike the other dialogs in this class.
					if (status_code == 1) {

						showCustomDialog(getApplicationContext(),
								"", "OTP resend successfully",
								"OK", null,
								"is_resend_success",
								false);

					} else if (status_code == -1) {

						String status_msg = mJObj.getString("inner_result");

						showCustomDialog(getApplicationContext(),
								"", status_msg,
								"OK", null,
								"is_resend_fail",
								true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
				}
			} else {
				showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
			}
			// Runs after the null branch, the parse-failure branch and both status branches.
			hideLoader();
		}
	}
}
