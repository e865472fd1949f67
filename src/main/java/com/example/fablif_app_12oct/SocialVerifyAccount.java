/*
 * Verifies a one-time password for an account that came through social login, then decides which
 * screen comes next. onCreate reads the mobile number from the launching intent, wires the click
 * handlers and registers an SMS receiver, and showData lets a code be put into the OTP field.
 * Tapping verify runs AccountVerifyTask, which posts the user id, mobile number and OTP. It then
 * stores the returned profile in preferences and routes the user. Tapping resend runs
 * ResendOtpTask with the stored mobile number. onDestroy cancels both tasks and unregisters the
 * receiver.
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

import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.example.fablif_app_12oct.Receiver.SmsReceiver;
import com.vlink.fablif.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialVerifyAccount extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Each task field holds only the most recently started task, so onDestroy can cancel it. Every
	 * click creates a new instance because an AsyncTask can be executed only once.
	 */
	AccountVerifyTask mAccountVerifyTask;
	SmsReceiver mSmsReceiver;
	ResendOtpTask mResendOtpTask;
	private Toolbar mToolbar;
	private ImageButton ibAccountBack;
	private TextView tvAccountHeader, tvVerifyTitle, tvVerifyDes,
			tvResendOTP;
	private EditText etOTP;
	private Button btnVerifyOTP;

	/**
	 * MOBILE_NUMBER comes from the launching intent. OTP is set from the field just before the
	 * verify task starts, and the task's background step reads it.
	 */
	String MOBILE_NUMBER, IS_SWITCH, OTP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_verify);
		initViews();
		btnVerifyOTP.setOnClickListener(this);
		tvResendOTP.setOnClickListener(this);

		// get mobile number
		try {
			// If the intent has no extras, the exception is swallowed and MOBILE_NUMBER and
			// IS_SWITCH stay null. A null MOBILE_NUMBER is then sent to social_otp_verify and
			// saved in onButtonYesClick.
			MOBILE_NUMBER = getIntent().getExtras().getString("forgot_mobile");

			IS_SWITCH = getIntent().getExtras().getString("is_switch");
		} catch (Exception e) {
		}

		// Opens HomeActivity with open_fragment 5 when the stored weight or height equals "NA"
		// (case ignored), otherwise 0, passes the stored mobile number as social_mobile, and
		// finishes this screen. Weight is checked first, but both checks lead to 5.
		ibAccountBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (preference
						.getStringFromPreference("weight", "")
						.toString().equalsIgnoreCase("NA")) {

					Intent in = new Intent(SocialVerifyAccount.this,
							HomeActivity.class);

					in.putExtra("social_mobile", preference
							.getStringFromPreference("mobile_number", ""));
					in.putExtra("open_fragment", 5);
					startActivity(in);
					finish();
				} else if (preference
						.getStringFromPreference("height", "")
						.toString().equalsIgnoreCase("NA")) {
					Intent in = new Intent(SocialVerifyAccount.this,
							HomeActivity.class);

					in.putExtra("social_mobile", preference
							.getStringFromPreference("mobile_number", ""));
					in.putExtra("open_fragment", 5);
					startActivity(in);
					finish();

				} else {

					Intent in = new Intent(SocialVerifyAccount.this,
							HomeActivity.class);

					in.putExtra("social_mobile", preference
							.getStringFromPreference("mobile_number", ""));
					in.putExtra("open_fragment", 0);
					startActivity(in);
					finish();
				}
			}
		});
	}

	/**
	 * Must run after setContentView because every lookup searches the inflated layout. The back
	 * button and header are looked up inside the toolbar view rather than the whole layout. It
	 * also registers the SMS receiver that onDestroy unregisters.
	 */
	private void initViews() {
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

		// One font loaded from assets is shared by the header, texts, field and button.
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/avenir_book.ttf");
		tvAccountHeader.setTypeface(face);
		tvVerifyDes.setTypeface(face);
		tvVerifyTitle.setTypeface(face);
		tvResendOTP.setTypeface(face);
		etOTP.setTypeface(face);
		btnVerifyOTP.setTypeface(face);

		// Listen for incoming SMS so the OTP can be filled in automatically
		mSmsReceiver = new SmsReceiver();
		IntentFilter mFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		mFilter.setPriority(99999);
		// Gives the receiver a reference back to this activity before registration.
		mSmsReceiver.setMainActivityHandler(this);
		registerReceiver(mSmsReceiver, mFilter);

	}

	/**
	 * For verify, an empty field and a trimmed length under 5 give the same prompt. For example, "
	 * " passes the first check but trims to length 0 and fails the second. Longer input is not
	 * rejected, so "123456" goes to the server as typed. No task starts without a connection.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnVerifyOTP) {
			if (etOTP.getText().toString().equalsIgnoreCase("")) {
				showCustomDialog(getApplicationContext(), "",
						"Please enter 5-digit OTP.", "OK", null, "", true);
				etOTP.requestFocus();
			} else if (etOTP.getText().toString().trim().length() < 5) {
				showCustomDialog(getApplicationContext(), "",
						"Please enter 5-digit OTP.", "OK", null, "", true);
				etOTP.requestFocus();
			} else {
				if (mConnectionDetector.isConnectingToInternet()) {
					// OTP must be assigned before execute because doInBackground reads this field
					// on the worker thread.
					OTP = etOTP.getText().toString().trim();
					mAccountVerifyTask = new AccountVerifyTask();
					mAccountVerifyTask.execute("");

				} else {
					showCustomDialog(getApplicationContext(), "",
							"Oops! Can't find the internet connection.", "OK", null,
							"", true);
				}
			}

		} else if (v.getId() == R.id.tvResendOtp) {

			if (mConnectionDetector.isConnectingToInternet()) {
				mResendOtpTask = new ResendOtpTask();
				mResendOtpTask.execute("");

			} else {
				showCustomDialog(getApplicationContext(), "",
						"Oops! Can't find the internet connection.", "OK", null, "",
						true);
			}
		}

	}

	@Override
	public void onButtonNoClick(String from) {
		super.onButtonNoClick(from);

	}

	/**
	 * Dispatches on the tag that was given to showCustomDialog. "is_verify_success" marks the
	 * login as done, stores MOBILE_NUMBER and commits, then routes the same way as the toolbar
	 * back button. "is_resend_success" only closes the dialog. Any other tag goes only to the base
	 * class.
	 */
	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);

		if (from.equalsIgnoreCase("is_verify_success")) {
			customDialog.dismiss();

			preference.saveBooleanInPreference(
					"social_login_gplus", false);
			preference.saveBooleanInPreference(
					"is_login", true);

			preference.saveBooleanInPreference(
					"entry_status", true);
			preference.saveStringInPreference(
					"mobile_number", MOBILE_NUMBER);

			preference.commitPreference();

			if (preference
					.getStringFromPreference("weight", "")
					.toString().equalsIgnoreCase("NA")) {

				Intent in = new Intent(this, HomeActivity.class);

				in.putExtra("social_mobile", preference
						.getStringFromPreference("mobile_number", ""));
				in.putExtra("open_fragment", 5);
				startActivity(in);
				finish();
			} else if (preference
					.getStringFromPreference("height", "")
					.toString().equalsIgnoreCase("NA")) {
				Intent in = new Intent(this, HomeActivity.class);

				in.putExtra("social_mobile", preference
						.getStringFromPreference("mobile_number", ""));
				in.putExtra("open_fragment", 5);
				startActivity(in);
				finish();
			} else {

				Intent in = new Intent(this, HomeActivity.class);

				in.putExtra("social_mobile", preference
						.getStringFromPreference("mobile_number", ""));
				in.putExtra("open_fragment", 0);
				startActivity(in);
				finish();
			}
		} else if (from.equalsIgnoreCase("is_resend_success")) {
			customDialog.dismiss();
		}

	}

	/**
	 * super.onBackPressed runs first. The same weight/height routing to HomeActivity as the
	 * toolbar back button then follows.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (preference.getStringFromPreference("weight", "")
				.toString().equalsIgnoreCase("NA")) {

			Intent in = new Intent(this, HomeActivity.class);

			in.putExtra("social_mobile", preference
					.getStringFromPreference("mobile_number", ""));
			in.putExtra("open_fragment", 5);
			startActivity(in);
			finish();
		} else if (preference.getStringFromPreference("height", "")
				.toString().equalsIgnoreCase("NA")) {
			Intent in = new Intent(this, HomeActivity.class);

			in.putExtra("social_mobile", preference
					.getStringFromPreference("mobile_number", ""));
			in.putExtra("open_fragment", 5);
			startActivity(in);
			finish();
		} else {

			Intent in = new Intent(this, HomeActivity.class);

			in.putExtra("social_mobile", preference
					.getStringFromPreference("mobile_number", ""));
			in.putExtra("open_fragment", 0);
			startActivity(in);
			finish();
		}

	}

	/**
	 * Sets the OTP field to the given code without starting verification, so the user still taps
	 * verify.
	 */
	public void showData(String verificationCode) {
		etOTP.setText(verificationCode);

	}

	/**
	 * cancel(true) may interrupt a running request, and the null checks cover tasks that were
	 * never started. The receiver is created in initViews during onCreate, so it is unregistered
	 * here to match registerReceiver.
	 */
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
			unregisterReceiver(mSmsReceiver);
		}

	}

	// Verify OTP task
	public class AccountVerifyTask extends AsyncTask<String, String, JSONObject> {

		/**
		 * Shows the loader on the UI thread. onPostExecute hides it after handling the response.
		 */
		@Override
		protected void onPreExecute() {
			showLoader();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Sends the stored user id, the intent's mobile number and the entered OTP. An
			// UnsupportedEncodingException leaves the result null, which onPostExecute reports as
			// a slow-connection error.
			UserFunctions mFun = new UserFunctions();
			JSONObject mJsonObj = null;
			try {
				mJsonObj = mFun.social_otp_verify(preference
						.getStringFromPreference("user_id", ""),
						MOBILE_NUMBER, OTP);
			} catch (UnsupportedEncodingException e) {

			}
			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);

			try {
				if (mJson != null) {

					JSONObject jsonObject = mJson.getJSONObject("result");

					// The status arrives as a string and is parsed. A value of 1 means verified;
					// any other value shows inner_result as the message text.
					int status_code = Integer.parseInt(jsonObject
							.getString("inner_status"));

					if (status_code == 1) {

						JSONObject jsonInnerObj = jsonObject
								.getJSONObject("inner_result");

						// The server key is spelled "entery_status". Boolean.parseBoolean returns
						// true only for "true" in any case, so any other text counts as false.
						boolean entry_status = Boolean
								.parseBoolean(jsonInnerObj
										.getString("entery_status"));

						String u_id = jsonInnerObj.getString("user_id");
						String name = jsonInnerObj.getString("name");
						String email = jsonInnerObj.getString("email");

						int verification_status = Integer
								.parseInt(jsonInnerObj
										.getString("verification_status"));

						String height, weight, mobile;

						// isNull is true for a missing key as well as JSON null. Either way the
						// value becomes "NA", the marker that the routing below checks to open
						// fragment 5.
						if (jsonInnerObj.isNull("height")) {
							height = "NA";
						} else {
							height = jsonInnerObj.getString("height");
						}

						if (jsonInnerObj.isNull("weight")) {
							weight = "NA";
						} else {
							weight = jsonInnerObj.getString("weight");
						}

						if (jsonInnerObj.isNull("mobile")) {
							// A null mobile is stored as the marker "11". The check below reads
							// that marker and sends the user to UpdateMobileActivity, so both
							// values must change together.
							mobile = "11";
						} else {
							mobile = jsonInnerObj.getString("mobile");
						}

						// social_login_gplus is stored as the inverse of entry_status: true clears
						// it and false sets it.
						if (entry_status) {

							preference
									.saveBooleanInPreference(
											"social_login_gplus",
											false);

						} else {

							preference
									.saveBooleanInPreference(
											"social_login_gplus",
											true);

						}

						preference.saveStringInPreference(
								"user_id", u_id);
						preference.saveStringInPreference(
								"email_id", email);
						preference.saveStringInPreference(
								"name", name);
						preference.saveStringInPreference(
								"mobile_number", mobile);

						preference.saveStringInPreference(
								"weight", weight);
						preference.saveStringInPreference(
								"height", height);

						preference.saveIntInPreference(
								"verification_status",
								verification_status);
						preference.saveStringInPreference(
								"entry_point", "SOCIAL");

						preference.saveBooleanInPreference(
								"is_login", true);

						// Committed before routing because the weight and height checks below read
						// these values back from preferences.
						preference.commitPreference();

						// A false entry status always goes to UpdateMobileActivity. A true one
						// goes there only when mobile is the "11" marker. Otherwise it goes to
						// HomeActivity with fragment 5 if weight or height is "NA", else fragment
						// 0. For example, weight "70" with a null height stores height "NA" and
						// opens fragment 5.
						if (entry_status == true) {

							if (mobile.toString().equalsIgnoreCase("11")) {

								Intent in = new Intent(
										SocialVerifyAccount.this,
										UpdateMobileActivity.class);
								in.putExtra("is_switch", "Login");
								startActivity(in);
								finish();

							} else if (preference
									.getStringFromPreference(
											"weight", "")
									.toString().equalsIgnoreCase("NA")) {

								Intent in = new Intent(
										SocialVerifyAccount.this,
										HomeActivity.class);

								in.putExtra(
										"social_mobile",
										preference
												.getStringFromPreference("mobile_number",
														""));
								in.putExtra("open_fragment", 5);
								startActivity(in);
								finish();

							} else if (preference
									.getStringFromPreference(
											"height", "")
									.toString().equalsIgnoreCase("NA")) {

								Intent in = new Intent(
										SocialVerifyAccount.this,
										HomeActivity.class);

								in.putExtra(
										"social_mobile",
										preference
												.getStringFromPreference("mobile_number",
														""));
								in.putExtra("open_fragment", 5);
								startActivity(in);
								finish();

							} else {

								Intent in = new Intent(
										SocialVerifyAccount.this,
										HomeActivity.class);

								in.putExtra(
										"social_mobile",
										preference
												.getStringFromPreference("mobile_number",
														""));
								in.putExtra("open_fragment", 0);
								startActivity(in);
								finish();

							}

						} else {

							Intent in = new Intent(SocialVerifyAccount.this,
									UpdateMobileActivity.class);
							in.putExtra("is_switch", "Login");
							startActivity(in);
							finish();

						}

					} else {
						String status_msg = jsonObject
								.getString("inner_result");
						showCustomDialog(getApplicationContext(), "",
								status_msg, "OK", null, "", true);

					}
				} else {
					// A null response, from no reply or from the encoding exception, gets the
					// generic retry message.
					showCustomDialog(getApplicationContext(), "",
							"Server not responding due to slow internet connection \nTry Again", "OK",
							null, "", true);
				}
			} catch (JSONException e) {
				// A missing key such as result, inner_status or inner_result ends up here and
				// shows the same message as a null response.
				e.printStackTrace();
				showCustomDialog(getApplicationContext(), "",
						"Server not responding due to slow internet connection \nTry Again", "OK", null,
						"", true);
			}

			hideLoader();
		}

	}

	// Resend OTP task
	public class ResendOtpTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			showLoader();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserFunctions mFun = new UserFunctions();
			// Uses the mobile number saved in preferences, not MOBILE_NUMBER from the intent.
			// After a successful verify, that saved value is the server's mobile value, which may
			// be the "11" marker.
			JSONObject mJsonObj = mFun
					.resendOTPVerify(preference.getStringFromPreference(
							"mobile_number", ""));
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

					// Only 1 and -1 are handled. Any other status shows nothing, and the loader is
					// still hidden at the end.
					if (status_code == 1) {

						// The is_resend_success tag is the one onButtonYesClick matches in order
						// to dismiss this dialog.
						showCustomDialog(getApplicationContext(), "",
								"OTP resend successfully.", "OK", null,
								"is_resend_success", false);

					} else if (status_code == -1) {
						// A status of -1 carries the server's error text in inner_result, which is
						// shown as given.
						String status_msg = mJObj
								.getString("inner_result");

						showCustomDialog(getApplicationContext(), "",
								status_msg, "OK", null, "is_resend_fail", true);
					}

				} else {
					showCustomDialog(getApplicationContext(), "",
							"Server not responding due to slow internet connection \nTry Again", "OK",
							null, "", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showCustomDialog(getApplicationContext(), "",
						"Server not responding due to slow internet connection \nTry Again", "OK", null,
						"", true);
			}
			hideLoader();
		}
	}

}
