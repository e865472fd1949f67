/*
 * Collects new-account details from a form, checks them when a field loses focus and again in full
 * when the create button is pressed, then registers them with the server on a background task and
 * stores the reply in preferences. initViews wires the views and blur checks, and onClick routes
 * the create button to performFabLifRegTask. That method checks the fields in a fixed order,
 * copies them into the string fields and starts PerformRegWithFablif, whose background step reads
 * those fields. Results are shown in dialogs whose tag string is routed through onButtonYesClick,
 * and back or sign-in paths reopen LoginActivity and finish this one.
 */
package com.example.fablif_app_12oct;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.CustomViews.SoftKeyboardHandledRelativeLayout;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener
{

	private Toolbar mToolbar;
	private ImageButton ibRegBack;
	private TextView tvRegHeader, tvAlreadyAcnt, tvSignin;
	public EditText etName, etEmail, etMobileNumber, etPassword,
			etConfirmPassword;
	private Button btnCreate;
	/**
	 * Filled by performFabLifRegTask just before the task starts and read by doInBackground on the
	 * worker thread, so they must be set before execute; USERNAME and EMAIL both hold the email
	 * text.
	 */
	String USERNAME, PASSWORD, EMAIL, NAME, MOBILE_NUMBER;
	private LinearLayout llSignin;
	LinearLayout llSignInBottom;
	/**
	 * Kept after starting so onDestroy can cancel a task that is still running.
	 */
	PerformRegWithFablif mPerformRegWithFablif;
	SoftKeyboardHandledRelativeLayout llRegistration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		initViews();

		ibRegBack.setOnClickListener(this);
		btnCreate.setOnClickListener(this);
		llSignin.setOnClickListener(this);

		// Hide the bottom sign-in bar while the soft keyboard is shown
		llRegistration
				.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledRelativeLayout.SoftKeyboardVisibilityChangeListener() {

					@Override
					public void onSoftKeyboardShow() {
						llSignInBottom.setVisibility(View.GONE);
					}

					@Override
					public void onSoftKeyboardHide() {
						// The bar is restored 200 ms after the keyboard hides rather than at once.
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							public void run() {

								llSignInBottom.setVisibility(View.VISIBLE);
							}
						}, 200);
					}
				});

	}

	private void initViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		ibRegBack = (ImageButton) mToolbar.findViewById(R.id.ibRegBack);
		tvRegHeader = (TextView) mToolbar.findViewById(R.id.tvRegHeader);
		tvRegHeader.setText("CREATE ACCOUNT");

		etName = (EditText) findViewById(R.id.etName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPass);

		tvAlreadyAcnt = (TextView) findViewById(R.id.tvAlreadyacnt);
		tvSignin = (TextView) findViewById(R.id.tvSignin);

		llSignin = (LinearLayout) findViewById(R.id.llSignIn);

		llSignInBottom = (LinearLayout) findViewById(R.id.llBottomSignin);
		llRegistration     = (SoftKeyboardHandledRelativeLayout) findViewById(R.id.llRegistration);
		btnCreate = (Button) findViewById(R.id.btnCreate);

		// The font is loaded once from assets and shared by the header, inputs, labels and button.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/avenir_book.ttf");

		tvRegHeader.setTypeface(tf);
		etName.setTypeface(tf);
		etEmail.setTypeface(tf);
		etMobileNumber.setTypeface(tf);
		etPassword.setTypeface(tf);
		etConfirmPassword.setTypeface(tf);
		tvAlreadyAcnt.setTypeface(tf);
		tvSignin.setTypeface(tf);
		btnCreate.setTypeface(tf);

		// The blur checks only show a dialog and never block input; empty fields are skipped here
		// and caught by the full check on submit.
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					if (etName.getText().toString().length() > 0) {
						if (!isValidString(etName.getText().toString())) {
							showCustomDialog(getApplicationContext(), "",
									"Name should be in alphabets only.", "OK",
									null, "", true);
						}
					}
				}
			}
		});

		etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					if (etEmail.getText().toString().length() > 0) {
						if (!emailValidator(etEmail.getText().toString()))
							showCustomDialog(getApplicationContext(), "",
									"Enter valid email", "OK", null, "", true);
					}
				}
			}
		});

		etMobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					if (etMobileNumber.getText().toString().length() > 0) {
						if (!isValidMobile(etMobileNumber.getText().toString())) {
							showCustomDialog(getApplicationContext(), "",
									"Enter Valid Mobile Number", "OK", null,
									"", true);
						} else if (etMobileNumber.getText().toString().length() < 10) {
							// Reached only when isValidMobile accepted the text, so a short number
							// such as "98765" is still reported by length.
							showCustomDialog(getApplicationContext(), "",
									"Enter Valid Mobile Number", "OK", null,
									"", true);
						}

					}
				}
			}
		});

		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					if (etPassword.getText().toString().length() > 0) {
						// Length is measured after trimming, so "  abc  " counts as 3 and is
						// reported.
						if (etPassword.getText().toString().trim().length() < 6) {
							showCustomDialog(getApplicationContext(), "",
									"Password should be 6 digit", "OK", null,
									"", true);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View mView) {
		// Both the toolbar back button and the sign-in bar open LoginActivity and finish this
		// screen.
		if (mView.getId() == R.id.ibRegBack) {
			Intent in = new Intent(this, LoginActivity.class);
			startActivity(in);
			finish();
		} else if (mView.getId() == R.id.btnCreate) {
			performFabLifRegTask();
		} else if (mView.getId() == R.id.llSignIn) {
			Intent in = new Intent(this, LoginActivity.class);
			startActivity(in);
			finish();
		}
	}

	private void performFabLifRegTask() {
		// The combined message appears only when all five fields are empty; otherwise fields are
		// checked in order (name, email, mobile, password, confirmation) and the first failure
		// shows one dialog and moves focus to that field.
		if (etName.getText().toString().equalsIgnoreCase("")
				&& etEmail.getText().toString().equalsIgnoreCase("")
				&& etMobileNumber.getText().toString().equalsIgnoreCase("")
				&& etPassword.getText().toString().equalsIgnoreCase("")
				&& etConfirmPassword.getText().toString().equalsIgnoreCase("")) {
			showCustomDialog(
					getApplicationContext(),
					"",
					"Hey! We need this information to keep you health and well. Please provide all information",
					"OK", null, "", true);

			etName.requestFocus();
		} else if (etName.getText().toString().equalsIgnoreCase("")) {
			showCustomDialog(getApplicationContext(), "", "Please enter name.",
					"OK", null, "", true);

			etName.requestFocus();
		} else if (!isValidString(etName.getText().toString())) {
			showCustomDialog(getApplicationContext(), "",
					"Name should be alphabets (a-z) only.", "OK", null, "", true);

			etName.requestFocus();
		} else if (etEmail.getText().toString().equalsIgnoreCase("")) {
			showCustomDialog(getApplicationContext(), "",
					"Please enter email.", "OK", null, "", true);

			etEmail.requestFocus();
		} else if (!emailValidator(etEmail.getText().toString())) {
			showCustomDialog(getApplicationContext(), "",
					"Please enter valid email.", "OK", null, "", true);

			etEmail.requestFocus();
		} else if (etMobileNumber.getText().toString().equalsIgnoreCase("")) {
			showCustomDialog(getApplicationContext(), "", "Please enter mobile number.",
					"OK", null, "", true);

			etMobileNumber.requestFocus();
		} else if (!isValidMobile(etMobileNumber.getText().toString())) {
			showCustomDialog(getApplicationContext(), "",
					"Please enter valid 10-digit mobile number.", "OK", null, "", true);

			etMobileNumber.requestFocus();
		} else if (etMobileNumber.getText().toString().length() < 10) {
			showCustomDialog(getApplicationContext(), "",
					"Enter valid 10-digit mobile number.", "OK", null,
					"", true);

			etMobileNumber.requestFocus();
		} else if (etPassword.getText().toString().equalsIgnoreCase("")) {
			showCustomDialog(getApplicationContext(), "",
					"Please enter password.", "OK", null, "",
					true);

			etPassword.requestFocus();
		} else if (etPassword.getText().toString().trim().length() < 6) {
			showCustomDialog(getApplicationContext(), "",
					"Password should be minimum 6-digit.", "OK", null, "", true);
			etPassword.requestFocus();
		} else if (etConfirmPassword.getText().toString()
				.equalsIgnoreCase("")) {
			showCustomDialog(getApplicationContext(), "",
					"Please confirm password.", "OK", null, "", true);
			etConfirmPassword.requestFocus();
		} else if (etConfirmPassword.getText().toString().trim().length() < 6) {
			// A confirmation shorter than six trimmed characters gets the same mismatch message as
			// an unequal one, before the equality test runs.
			showCustomDialog(getApplicationContext(), "",
					"Confirmation password should be same as password.", "OK", null, "", true);
			etConfirmPassword.requestFocus();
		} else if (!etConfirmPassword.getText().toString()
				.equals(etPassword.getText().toString())) {
			// The comparison is exact and case-sensitive on untrimmed text, so "secret1" and
			// "Secret1" do not match.
			showCustomDialog(getApplicationContext(), "",
					"Confirmation password should be same as password.", "OK", null, "", true);
			etConfirmPassword.requestFocus();
		} else {
			// Connectivity is checked only after every field passes, and the values are copied
			// only when a connection is reported.
			if (mConnectionDetector.isConnectingToInternet()) {

				USERNAME = etEmail.getText().toString();
				PASSWORD = etPassword.getText().toString();
				EMAIL = etEmail.getText().toString();
				NAME = etName.getText().toString();
				MOBILE_NUMBER = etMobileNumber.getText().toString();

				mPerformRegWithFablif = new PerformRegWithFablif();
				// The string argument is not read by doInBackground.
				mPerformRegWithFablif.execute("");
			} else {
				showCustomDialog(getApplicationContext(), "",
						"Oops! Can't find the internet connection.", "OK", null, "", true);
			}
		}
	}

	public class PerformRegWithFablif extends
			AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			// The loader is shown on the UI thread before the request and hidden at the end of
			// onPostExecute.
			showLoader();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... mString) {
			UserFunctions mUserFunction = new UserFunctions();

			// The stored "gcm_deviceid" preference is sent along, or "" when absent; a null return
			// is handled in onPostExecute as no response.
			JSONObject mJsonObject = mUserFunction.registerWithFablif(USERNAME,
					PASSWORD, NAME, EMAIL, MOBILE_NUMBER,
					preference.getStringFromPreference("gcm_deviceid", ""));
			return mJsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {

			super.onPostExecute(mJson);
			try {

				if (mJson != null) {
					// The reply is expected as
					// {"result":{"inner_status":"1","inner_result":{...}}}; inner_status is read
					// as a string and parsed to an int.
					JSONObject mJObj = mJson.getJSONObject("result");
					int status_code = Integer.parseInt(mJObj
							.getString("inner_status"));

					// Status 1 carries an account object; -1 and 0 carry a message string in
					// inner_result; any other status shows no dialog.
					if (status_code == 1) {
						JSONObject mInnerResult = mJObj
								.getJSONObject("inner_result");

						String userId = mInnerResult.getString("user_id");
						// The value is discarded, but getString still throws JSONException if the
						// key is missing, so the reply must contain it.
						mInnerResult.getString("user_name");
						String mEmail = mInnerResult.getString("email");
						String mMobile = mInnerResult.getString("mobile");

						// Boolean.parseBoolean yields true only for "true" in any case; any other
						// text, such as "1", gives false.
						boolean physic_flag = Boolean.parseBoolean(mInnerResult
								.getString("physic_flag"));

						// Weight and height are left empty when the physic flag is set, "NA" otherwise
						if (physic_flag) {
							preference.saveStringInPreference(
									"weight", "");
							preference.saveStringInPreference(
									"height", "");
							// Weight and height are committed here, and the account values are
							// committed separately below.
							preference.commitPreference();
						} else {
							preference.saveStringInPreference(
									"weight", "NA");
							preference.saveStringInPreference(
									"height", "NA");
							preference.commitPreference();
						}

						preference.saveStringInPreference("user_id",
								userId);
						// The saved user name is the returned email, not the returned user_name.
						preference.saveStringInPreference("user_name",
								mEmail);
						preference.saveStringInPreference(
								"email_id", mEmail);
						preference.saveStringInPreference(
								"mobile_number", mMobile);

						// The password saved is the one the user typed, as copied before the
						// request.
						preference.saveStringInPreference(
								"password", PASSWORD);
						preference.saveBooleanInPreference(
								"normal_otp_verify", false);
						preference.saveBooleanInPreference("is_login",
								true);

						preference.saveStringInPreference(
								"entry_point", "NORMAL");

						preference.commitPreference();

						// The "is_reg_success" tag makes onButtonYesClick open
						// AccountVerifyActivity.
						showCustomDialog(getApplicationContext(), "",
								"You have successfully registered.", "OK", null, "is_reg_success", true);

					} else if (status_code == -1) {
						String status_msg = mJObj.getString("inner_result");

						showCustomDialog(getApplicationContext(), "",
								status_msg, "OK", null, "is_reg_fail", true);

					} else if (status_code == 0) {
						String status_msg = mJObj.getString("inner_result");
						showCustomDialog(getApplicationContext(), "",
								status_msg, "OK", null, "is_reg_fail", true);
					}

				} else {
					// A null reply and a JSONException both show this retry message with the
					// "faq_fail" tag, which onButtonYesClick leaves to the base class.
					showCustomDialog(
							getApplicationContext(),
							"",
							"Server not responding due to slow internet connection \nTry Again",
							"OK", null, "faq_fail", true);
				}

			} catch (JSONException e) {
				e.printStackTrace();

				showCustomDialog(
						getApplicationContext(),
						"",
						"Server not responding due to slow internet connection \nTry Again",
						"OK", null, "faq_fail", true);
			}

			hideLoader();

		}
	}

	/**
	 * Accepts only ASCII letters and spaces; because of "*" an empty string also matches. A null
	 * text throws inside the try, is caught, and returns false.
	 */
	@Override
	boolean isValidString(String text) {
		boolean isValid = false;
		try {
			String expression = "[a-zA-Z ]*";
			if (text.matches(expression)) {
				isValid = true;
			} else {
				isValid = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isValid;
	}

	@Override
	public void onButtonNoClick(String from) {
		super.onButtonNoClick(from);
	}

	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);

		// A failure tag only closes the dialog so the user can edit and retry; other tags get only
		// the base class handling.
		if (from.equalsIgnoreCase("is_reg_fail")) {
			customDialog.dismiss();
		} else if (from.equalsIgnoreCase("is_reg_success")) {
			Intent in = new Intent(this, AccountVerifyActivity.class);
			startActivity(in);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// The base back handling runs first; then an open dialog is dismissed, or else
		// LoginActivity is opened and this screen finished, including when no dialog was ever
		// created.
		super.onBackPressed();

		if (customDialog != null) {
			if (customDialog.isShowing()) {
				customDialog.dismiss();
			} else {
				Intent in = new Intent(this, LoginActivity.class);
				startActivity(in);
				finish();
			}
		} else {
			Intent in = new Intent(this, LoginActivity.class);
			startActivity(in);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mPerformRegWithFablif != null) {
			// cancel(true) may interrupt the worker thread, and a cancelled AsyncTask calls
			// onCancelled instead of onPostExecute, so no dialog or preference write follows.
			mPerformRegWithFablif.cancel(true);
		}
	}
}
