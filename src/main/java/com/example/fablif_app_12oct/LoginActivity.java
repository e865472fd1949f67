/*
 * Signs a user in either with a typed email and password or with a Facebook or Google+ account,
 * then stores the server's reply as the session and starts HomeActivity. onClick either validates
 * the typed input or starts a social SDK sign-in. Both paths copy their inputs into activity
 * fields and start an AsyncTask whose doInBackground reads those fields and calls UserFunctions.
 * Each task's onPostExecute reads result.inner_status; on status 1 it saves the profile into
 * preferences, commits, and calls openHome, which picks the first Home screen from the saved
 * weight and height. onDestroy cancels any task still running.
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
import android.widget.TextView;

import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.facebook.standin.FacebookSignIn;
import com.google.plus.standin.GooglePlusSignIn;
import com.vlink.fablif.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in, with email and password or through Facebook / Google+, saves the session in
 * preferences and opens HomeActivity. Also leads to registration and password recovery.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Toolbar mToolbar;
	private TextView tvLoginHeader, tvForgotPass, tvSignUp;
	private EditText etEmail, etPassword;
	private Button btnLogin, btnFacebook, btnGooglePlus;

	/**
	 * Copied by performLogin just before LoginUserTask starts. The background thread reads them,
	 * and PASSWORD is also saved into the session.
	 */
	String EMAIL, PASSWORD;
	/**
	 * Filled by startSocialLogin from the SDK callback and read by SocialLoginTask. SOCIAL_TYPE is
	 * "FB" or "GPLUS" and is both sent and saved as social_type.
	 */
	String SOCIAL_TYPE, SOCIAL_ID, SOCIAL_EMAIL, SOCIAL_NAME;
	/**
	 * Held so onDestroy can cancel a login that is still running.
	 */
	LoginUserTask mLoginUserTask;
	SocialLoginTask mSocialLoginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();

		btnLogin.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		btnGooglePlus.setOnClickListener(this);
		tvForgotPass.setOnClickListener(this);
		tvSignUp.setOnClickListener(this);
	}

	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		tvLoginHeader = (TextView) mToolbar.findViewById(R.id.tvRegHeader);
		tvLoginHeader.setText("LOGIN");

		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvForgotPass = (TextView) findViewById(R.id.tvForgotPass);
		tvSignUp = (TextView) findViewById(R.id.tvSignUp);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnFacebook = (Button) findViewById(R.id.btnFacebook);
		btnGooglePlus = (Button) findViewById(R.id.btnGooglePlus);

		// One typeface loaded from assets/fonts is applied to every text view and button on the
		// screen.
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/avenir_book.ttf");
		tvLoginHeader.setTypeface(face);
		etEmail.setTypeface(face);
		etPassword.setTypeface(face);
		tvForgotPass.setTypeface(face);
		tvSignUp.setTypeface(face);
		btnLogin.setTypeface(face);
		btnFacebook.setTypeface(face);
		btnGooglePlus.setTypeface(face);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLogin) {
			performLogin();
		} else if (v.getId() == R.id.btnFacebook || v.getId() == R.id.btnGooglePlus) {
			// Connectivity is checked before either SDK is opened, so no social sign-in starts
			// while offline.
			if (!mConnectionDetector.isConnectingToInternet()) {
				showCustomDialog(getApplicationContext(), "", "Oops! Can't find the internet connection.", "OK", null, "", true);
			} else if (v.getId() == R.id.btnFacebook) {
				FacebookSignIn.signIn(new FacebookSignIn.Callback() {
					@Override
					public void onSignedIn(String id, String email, String name) {
						// The SDK's id, email and name become the social_login form fields.
						startSocialLogin("FB", id, email, name);
					}

					@Override
					public void onCancelled() {
						showCustomDialog(getApplicationContext(), "", "Facebook login cancelled.", "OK", null, "", true);
					}
				});
			} else {
				GooglePlusSignIn.signIn(new GooglePlusSignIn.Callback() {
					@Override
					public void onSignedIn(String id, String email, String name) {
						startSocialLogin("GPLUS", id, email, name);
					}

					@Override
					public void onCancelled() {
						showCustomDialog(getApplicationContext(), "", "Google+ login cancelled.", "OK", null, "", true);
					}
				});
			}
		} else if (v.getId() == R.id.tvForgotPass) {
			Intent in = new Intent(this, ForgotPasswordActivity.class);
			startActivity(in);
			// Finishing here removes login from the back stack, so pressing back on the next
			// screen does not return to it.
			finish();
		} else if (v.getId() == R.id.tvSignUp) {
			Intent in = new Intent(this, RegistrationActivity.class);
			startActivity(in);
			finish();
		}
	}

	private void performLogin() {
		// Checks run in this order and stop at the first failure, which shows a dialog and focuses
		// the failing field: empty email, email rejected by emailValidator, empty password, then
		// no connection.
		if (etEmail.getText().toString().equalsIgnoreCase("")) {
			showCustomDialog(getApplicationContext(), "", "Please enter email.", "OK", null, "", true);
			etEmail.requestFocus();
		} else if (!emailValidator(etEmail.getText().toString())) {
			showCustomDialog(getApplicationContext(), "", "Please enter valid email.", "OK", null, "", true);
			etEmail.requestFocus();
		} else if (etPassword.getText().toString().equalsIgnoreCase("")) {
			showCustomDialog(getApplicationContext(), "", "Please enter password.", "OK", null, "", true);
			etPassword.requestFocus();
		} else if (mConnectionDetector.isConnectingToInternet()) {
			// Text is copied into fields because doInBackground runs on another thread and ignores
			// its arguments; the "" passed to execute is unused.
			EMAIL = etEmail.getText().toString();
			PASSWORD = etPassword.getText().toString();
			mLoginUserTask = new LoginUserTask();
			mLoginUserTask.execute("");
		} else {
			showCustomDialog(getApplicationContext(), "", "Oops! Can't find the internet connection.", "OK", null, "", true);
		}
	}

	private void startSocialLogin(String socialType, String socialId, String email, String name) {
		SOCIAL_TYPE = socialType;
		SOCIAL_ID = socialId;
		SOCIAL_EMAIL = email;
		SOCIAL_NAME = name;
		mSocialLoginTask = new SocialLoginTask();
		mSocialLoginTask.execute("");
	}

	// Home opens Edit Profile (5) while weight or height is unknown ("NA"), otherwise Track Day (0).
	private void openHome() {
		Intent in = new Intent(LoginActivity.this, HomeActivity.class);
		// social_mobile carries the saved mobile_number, which is "11" after a social login whose
		// reply had no mobile.
		in.putExtra("social_mobile", preference.getStringFromPreference("mobile_number", ""));
		if (preference.getStringFromPreference("weight", "").equalsIgnoreCase("NA")
				|| preference.getStringFromPreference("height", "").equalsIgnoreCase("NA")) {
			in.putExtra("open_fragment", 5);
		} else {
			in.putExtra("open_fragment", 0);
		}
		startActivity(in);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the background call and keeps onPostExecute from running, so no
		// session is saved and no HomeActivity opens after the screen is gone.
		if (mLoginUserTask != null) {
			mLoginUserTask.cancel(true);
		}
		if (mSocialLoginTask != null) {
			mSocialLoginTask.cancel(true);
		}
	}

	public class LoginUserTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loader shown here is hidden at the end of onPostExecute on every path, including
			// null replies and JSON errors.
			showLoader();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			UserFunctions mFun = new UserFunctions();
			// gcm_deviceid is read from preferences and sent as gcm_id, with "" when none is
			// stored.
			return mFun.login_fablif_user(EMAIL, PASSWORD, preference.getStringFromPreference("gcm_deviceid", ""));
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);
			try {
				// A null object means UserFunctions got no HTTP 200 or no parseable JSON; it is
				// reported like a slow connection.
				if (mJson != null) {
					JSONObject mJObj = mJson.getJSONObject("result");
					// inner_status arrives as a string, for example "1", and is parsed to an int.
					// A missing key throws JSONException and lands in the catch.
					int status_code = Integer.parseInt(mJObj.getString("inner_status"));
					if (status_code == 1) {
						JSONObject mInnerResult = mJObj.getJSONObject("inner_result");
						String userId = mInnerResult.getString("user_id");
						String email = mInnerResult.getString("email");
						String name = mInnerResult.getString("name");
						String mobile = mInnerResult.getString("mobile");
						int verification_status = Integer.parseInt(mInnerResult.getString("verification_status"));
						// parseBoolean gives true only for "true" in any letter case, so "1" or
						// "yes" count as false.
						boolean physic_flag = Boolean.parseBoolean(mInnerResult.getString("physic_flag"));

						// The same session AccountVerifyActivity saves after its login, plus the
						// password it logs in with again.
						if (physic_flag) {
							// Empty weight and height differ from "NA", so openHome opens Track
							// Day. When physic_flag is false, "NA" is stored and Edit Profile
							// opens instead.
							preference.saveStringInPreference("weight", "");
							preference.saveStringInPreference("height", "");
						} else {
							preference.saveStringInPreference("weight", "NA");
							preference.saveStringInPreference("height", "NA");
						}
						preference.saveStringInPreference("user_id", userId);
						// user_name and email_id both hold the email.
						preference.saveStringInPreference("user_name", email);
						preference.saveStringInPreference("email_id", email);
						preference.saveStringInPreference("password", PASSWORD);
						preference.saveStringInPreference("name", name);
						preference.saveStringInPreference("mobile_number", mobile);
						preference.saveBooleanInPreference("normal_otp_verify", true);
						preference.saveIntInPreference("verification_status", verification_status);
						preference.saveBooleanInPreference("is_login", true);
						preference.saveStringInPreference("entry_point", "NORMAL");
						preference.commitPreference();

						openHome();
					} else if (status_code == -1 || status_code == 0) {
						showCustomDialog(getApplicationContext(), "", mJObj.getString("inner_result"), "OK", null, "is_login_fail", true);
					}
				} else {
					showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
			}
			hideLoader();
		}
	}

	public class SocialLoginTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			UserFunctions mFun = new UserFunctions();
			return mFun.social_login(SOCIAL_TYPE, SOCIAL_ID, SOCIAL_EMAIL, SOCIAL_NAME);
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);
			try {
				if (mJson != null) {
					JSONObject mJObj = mJson.getJSONObject("result");
					int status_code = Integer.parseInt(mJObj.getString("inner_status"));
					if (status_code == 1) {
						JSONObject mInnerResult = mJObj.getJSONObject("inner_result");
						int verification_status = Integer.parseInt(mInnerResult.getString("verification_status"));
						// "11" marks a social account with no mobile number (Home then offers Update).
						String mobile = mInnerResult.isNull("mobile") ? "11" : mInnerResult.getString("mobile");

						preference.saveStringInPreference("social_type", SOCIAL_TYPE);
						// entry_point "SOCIAL" here, against "NORMAL" in LoginUserTask, records
						// which path made the session.
						preference.saveStringInPreference("entry_point", "SOCIAL");
						preference.saveStringInPreference("user_id", mInnerResult.getString("user_id"));
						preference.saveStringInPreference("email_id", mInnerResult.getString("email"));
						preference.saveStringInPreference("name", mInnerResult.getString("name"));
						preference.saveStringInPreference("mobile_number", mobile);
						// Unlike the email login, weight and height come from the reply, with null
						// becoming "NA", so openHome chooses Edit Profile exactly when either one
						// is missing.
						preference.saveStringInPreference("weight", mInnerResult.isNull("weight") ? "NA" : mInnerResult.getString("weight"));
						preference.saveStringInPreference("height", mInnerResult.isNull("height") ? "NA" : mInnerResult.getString("height"));
						preference.saveIntInPreference("verification_status", verification_status);
						// While the mobile is not verified, Home shows the social verify dialog.
						preference.saveBooleanInPreference("social_login_gplus", mobile.equals("11") || verification_status == 0);
						preference.saveBooleanInPreference("is_login", true);
						preference.commitPreference();

						openHome();
					} else {
						// Every status other than 1, not just -1 and 0, shows the server's
						// inner_result text.
						showCustomDialog(getApplicationContext(), "", mJObj.getString("inner_result"), "OK", null, "is_login_fail", true);
					}
				} else {
					showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
			}
			hideLoader();
		}
	}
}
