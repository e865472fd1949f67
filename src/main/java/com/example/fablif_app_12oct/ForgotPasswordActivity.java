/*
 * Collects a registered mobile number and checks it on the device, then asks the server to send a
 * one-time code and moves on to ForgotVerifyActivity with that number. A Send click runs the
 * checks in onClick. Only when every check passes and a connection is found is the number copied
 * into MOBILE_NUMBER and SendOtpTask started. The task reads that field in the background, then on
 * the UI thread uses the response's inner_status either to open the verify screen or to show the
 * server's message. Back, the toolbar arrow and Cancel all reopen LoginActivity and finish this
 * one.
 */
package com.example.fablif_app_12oct;

import android.content.Intent;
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
import com.vlink.fablif.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private Toolbar mToolbar;
	private ImageButton ibAccountBack;
	private TextView tvAccountHeader;

	private EditText etMobileNumber;
	private Button btnSend, btnCancel;

	/**
	 * Kept so onDestroy can cancel a request still in flight; it stays null until the first Send
	 * that passes every check.
	 */
	SendOtpTask mSendOtpTask;
	ConnectionDetector mConnDetect;
	/**
	 * Copy of the entered number taken just before the task starts; doInBackground reads this
	 * field rather than the EditText, because views must not be touched off the UI thread.
	 */
	String MOBILE_NUMBER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass);

		initViews();

		btnSend.setOnClickListener(this);

		ibAccountBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(ForgotPasswordActivity.this,
						LoginActivity.class);
				startActivity(in);
				finish();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ForgotPasswordActivity.this,
						LoginActivity.class);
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
		tvAccountHeader.setText("FORGOT PASSWORD");

		etMobileNumber = (EditText) findViewById(R.id.etMobilenumber);

		btnSend = (Button) findViewById(R.id.btnSend);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/avenir_book.ttf");

		tvAccountHeader.setTypeface(face);
		etMobileNumber.setTypeface(face);
		btnSend.setTypeface(face);
		btnCancel.setTypeface(face);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnSend) {

			// The checks run in order and stop at the first failure; each one shows a dialog and
			// returns focus to the field.
			if (etMobileNumber.getText().toString().equalsIgnoreCase("")) {

				showCustomDialog(
						getApplicationContext(),
						"",
						"Please enter mobile number you registered with.",
						"OK",
						null,
						"",
						true);

				etMobileNumber.requestFocus();

			} else if (!isValidMobile(etMobileNumber.getText().toString())) {

				showCustomDialog(
						getApplicationContext(),
						"",
						"Please enter valid 10-digit mobile number.",
						"OK",
						null,
						"",
						true);
				etMobileNumber.requestFocus();

			} else if ((etMobileNumber.getText().toString().length() < 10)) {

				// Reached only when isValidMobile accepts the text but it has fewer than 10
				// characters, for example a 9-character entry.
				showCustomDialog(
						getApplicationContext(),
						"",
						"Please enter valid 10-digit mobile number.",
						"OK",
						null,
						"",
						true);
				etMobileNumber.requestFocus();

			} else {

				// Offline, no request is made and MOBILE_NUMBER keeps any earlier value.
				if (mConnDetect.isConnectingToInternet()) {

					MOBILE_NUMBER = etMobileNumber.getText().toString();
					mSendOtpTask = new SendOtpTask();
					// The string argument is not used by doInBackground.
					mSendOtpTask.execute("");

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
	}

	@Override
	public void onBackPressed() {

		Intent in = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
		startActivity(in);
		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (mSendOtpTask != null) {
			// Once an AsyncTask is cancelled, onPostExecute is not called, so no dialog or
			// navigation runs against the destroyed activity.
			mSendOtpTask.cancel(true);
		}

	}

	public class SendOtpTask extends AsyncTask<String, String, JSONObject> {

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

			try {
				// A null response gets the same retry message as malformed JSON in the catch
				// below.
				if (mJson != null) {
					JSONObject mJObj = mJson.getJSONObject("result");

					// inner_status arrives as a string and is parsed here. Only 1 and -1 are
					// handled; any other value shows nothing, though the loader is still hidden.
					int status_code = Integer.parseInt(mJObj
							.getString("inner_status"));

					if (status_code == 1) {

						mJObj.getString("inner_result");

						Intent in = new Intent(ForgotPasswordActivity.this,
								ForgotVerifyActivity.class);
						System.out.println("xxxx forget password mobile : "
								+ MOBILE_NUMBER);
						// ForgotVerifyActivity reads the number back under this same key.
						in.putExtra("forgot_mobile", MOBILE_NUMBER);
						startActivity(in);
						finish();

					} else if (status_code == -1) {

						String status_msg = mJObj.getString("inner_result");

						showCustomDialog(getApplicationContext(),
								"",
								status_msg, "OK",
								null, "is_resend_fail", true);
					}

				} else {
					showCustomDialog(getApplicationContext(), "",
							"Server not responding due to slow internet connection \nTry Again",
							"OK", null, "", true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				showCustomDialog(getApplicationContext(), "",
						"Server not responding due to slow internet connection \nTry Again",
						"OK", null, "", true);

			}
			// Placed after the try/catch so the loader shown in onPreExecute is hidden on success,
			// on a server error and on a JSON failure alike.
			hideLoader();
		}
	}

}
