/*
 * Lets a user confirm their mobile number with a five-digit one-time code, then logs them in and
 * opens the home screen. Taps on verify and resend start background tasks that send the mobile
 * number kept in preferences to the server. Each task shows the base activity's loader before the
 * call and hides it after parsing the reply. A verify success dialog comes back through
 * onButtonYesClick, which starts the login task. Login stores the returned profile, and the back
 * button, toolbar back and login success all choose the home tab from the stored weight and
 * height.
 */
package com.example.fablif_app_12oct;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.example.fablif_app_12oct.Receiver.SmsReceiver;
import com.vlink.fablif.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick method handles both the verify button and the resend
 * text, told apart by view id.
 */
public class AccountVerifyActivity extends BaseActivity implements OnClickListener {

	private Toolbar mToolbar;
	private ImageButton ibAccountBack;
	private TextView tvAccountHeader,tvVerifyTitle, tvVerifyDes, tvResendOTP;
	private EditText etOTP;
	private Button btnVerifyOTP;
	String OTP;
	/**
	 * The three task fields keep the last started instance of each task so onDestroy can cancel
	 * it; a new tap replaces the reference.
	 */
	LoginUserTask mLoginUserTask;
	ResendOtpTask mResendOtpTask;
	AccountVerifyTask mAccountVerifyTask;
	
	/**
	 * Created and registered in initViews and unregistered in onDestroy, so it only listens while
	 * this activity exists.
	 */
	SmsReceiver mSmsReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_verify);
		
		// Must run before the listeners below are attached, because it is what assigns
		// btnVerifyOTP, tvResendOTP and ibAccountBack.
		initViews();
		btnVerifyOTP.setOnClickListener(this);
		tvResendOTP.setOnClickListener(this);
		
		// Uses the same tab choice as onBackPressed, so the toolbar arrow and the hardware back
		// key always land on the same screen.
		ibAccountBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Check for Weight and Height
				if(preference.getStringFromPreference("weight", "").toString().equalsIgnoreCase("NA"))
				{
					Intent in = new Intent(AccountVerifyActivity.this, HomeActivity.class);
					in.putExtra("social_mobile", preference.getStringFromPreference("mobile_number", ""));
					in.putExtra("open_fragment", 5);
					startActivity(in);
					finish();
				}
				else 
				{
					if(preference.getStringFromPreference("height", "").toString().equalsIgnoreCase("NA"))
					{
						Intent in = new Intent(AccountVerifyActivity.this, HomeActivity.class);
						in.putExtra("social_mobile", preference.getStringFromPreference("mobile_number", ""));
						in.putExtra("open_fragment", 5);
						startActivity(in);
						finish();
					}
					else
					{
						Intent in = new Intent(AccountVerifyActivity.this, HomeActivity.class);
						in.putExtra("social_mobile", preference.getStringFromPreference("mobile_number", ""));
						in.putExtra("open_fragment", 0);
						startActivity(in);
						finish();
					}
				}
			}
		});
	}
	
	private void initViews()
	{
		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		
		// The back button and header are looked up inside the toolbar, so they come from the
		// toolbar's own layout rather than the activity root.
		ibAccountBack = (ImageButton)mToolbar.findViewById(R.id.ibRegBack);
		tvAccountHeader = (TextView)mToolbar.findViewById(R.id.tvRegHeader);
		tvAccountHeader.setText("VERIFY ACCOUNT");
		
		tvVerifyTitle = (TextView)findViewById(R.id.tvVerifyTitle);
		tvVerifyDes = (TextView)findViewById(R.id.tvVerifyDes);
		tvResendOTP = (TextView)findViewById(R.id.tvResendOtp);
		etOTP = (EditText)findViewById(R.id.etOTP);
		
		btnVerifyOTP = (Button)findViewById(R.id.btnVerifyOTP);
		
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/avenir_book.ttf");
		tvAccountHeader.setTypeface(face);
		tvVerifyDes.setTypeface(face);
		tvVerifyTitle.setTypeface(face);
		tvResendOTP.setTypeface(face);
		etOTP.setTypeface(face);
		btnVerifyOTP.setTypeface(face);
		
		//Register Receiver
		mSmsReceiver = new SmsReceiver();
		IntentFilter mFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		mFilter.setPriority(99999);
		// Gives the receiver this activity before registration, so it already holds the handler
		// when the first SMS broadcast can arrive.
		mSmsReceiver.setMainActivityHandler(this);
		registerReceiver(mSmsReceiver, mFilter);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnVerifyOTP)
		{
			// An empty field and a trimmed length under five get the same prompt. For example, "
			// 123 " trims to "123" and is rejected, while six or more characters pass on to the
			// server.
			if(etOTP.getText().toString().equalsIgnoreCase(""))
			{
				showCustomDialog(getApplicationContext(), "", "Please enter 5-digit OTP.", "OK", null, "", true);
				etOTP.requestFocus();
			}
			else
			{
				if(etOTP.getText().toString().trim().length() < 5)
				{
					showCustomDialog(getApplicationContext(), "", "Please enter 5-digit OTP.", "OK", null, "", true);
					etOTP.requestFocus();
				}
				else
				{
					//Call API
					if(mConnectionDetector.isConnectingToInternet())
					{
						// Stored in a field because doInBackground reads OTP on the worker thread.
						OTP = etOTP.getText().toString().trim();
						//Webservice calling to check
						mAccountVerifyTask = new AccountVerifyTask();
						// The argument string is ignored; doInBackground reads the mobile number
						// from preferences and the code from the OTP field.
						mAccountVerifyTask.execute("");
					}
					else
						showCustomDialog(getApplicationContext(), "", "Oops! Can't find the internet connection.", "OK", null, "", true);
				}
			}
		}
		else if(v.getId() == R.id.tvResendOtp)
		{
			if(mConnectionDetector.isConnectingToInternet())
			{
				mResendOtpTask = new ResendOtpTask();
				mResendOtpTask.execute("");
			}
			else
				showCustomDialog(getApplicationContext(), "", "Oops! Can't find the internet connection.", "OK", null, "", true);
		}
	}
	
	/**
	 * Adds nothing to the base behaviour; no tag set in this class changes what the second button
	 * does.
	 */
	@Override
	public void onButtonNoClick(String from) {
		super.onButtonNoClick(from);
	}

	@Override
	public void onButtonYesClick(String from) {
		
		super.onButtonYesClick(from);
		// The tags match the from strings passed to showCustomDialog in the tasks below. Failure
		// tags such as is_verify_fail fall through here with only the base handling.
		if(from.equalsIgnoreCase("is_verify_success"))
		{
			//Call Login API
			customDialog.dismiss();
			
			if(mConnectionDetector.isConnectingToInternet())
			{
				mLoginUserTask = new LoginUserTask();
				mLoginUserTask.execute("");
			}
			else
				showCustomDialog(getApplicationContext(), "", "Oops! Can't find the internet connection.", "OK", null, "", true);
			
		}
		else if(from.equalsIgnoreCase("is_resend_success"))
		{
			customDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		//Check for Weight and Height
		if(preference.getStringFromPreference("weight", "").toString().equalsIgnoreCase("NA"))
		{
			Intent in = new Intent(AccountVerifyActivity.this, HomeActivity.class);
			in.putExtra("social_mobile", preference.getStringFromPreference("mobile_number", ""));
			in.putExtra("open_fragment", 5);
			startActivity(in);
			finish();
		}
		else 
		{
			if(preference.getStringFromPreference("height", "").toString().equalsIgnoreCase("NA"))
			{
				Intent in = new Intent(AccountVerifyActivity.this, HomeActivity.class);
				in.putExtra("social_mobile", preference.getStringFromPreference("mobile_number", ""));
				in.putExtra("open_fragment", 5);
				startActivity(in);
				finish();
			}
			else
			{
				Intent in = new Intent(AccountVerifyActivity.this, HomeActivity.class);
				in.putExtra("social_mobile", preference.getStringFromPreference("mobile_number", ""));
				in.putExtra("open_fragment", 0);
				startActivity(in);
				finish();
			}
		}
	}
	
	/**
	 * Sends the stored mobile number and the code captured in OTP, and on a status of 1 records
	 * normal_otp_verify. The success dialog carries the is_verify_success tag, which
	 * onButtonYesClick uses to chain into login.
	 */
	public class AccountVerifyTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			UserFunctions mFun = new UserFunctions();
			JSONObject mJsonObj = mFun.accountOTPVerify(preference.getStringFromPreference("mobile_number", ""), OTP);
			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);

			try {
				if(mJson != null)
				{
					JSONObject mJObj = mJson.getJSONObject("result");
					String status_msg = "";
					// The status arrives as a string and is parsed to an int. Values other than 1,
					// 0 or -1 show no dialog, but the loader is still hidden below.
					int status_code = Integer.parseInt(mJObj.getString("inner_status"));
					if(status_code == 1)
					{
						status_msg = mJObj.getString("inner_result");
						//show dialog
						preference.saveBooleanInPreference("normal_otp_verify", true);
						// Passes the server's inner_result text as the message, so the wording
						// shown comes from the server.
						showCustomDialog(getApplicationContext(), "", status_msg, "OK", null, "is_verify_success", true);
					}
					else if(status_code == -1)
					{
						status_msg = mJObj.getString("inner_result");
						showCustomDialog(getApplicationContext(), "", status_msg, "OK", null, "is_verify_fail", true);
					}
					else if(status_code == 0)
					{
						status_msg = mJObj.getString("inner_result");
						showCustomDialog(getApplicationContext(), "", status_msg, "OK", null, "is_verify_fail", true);
					}
				}
				else
					showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
			} catch (JSONException e) {
				e.printStackTrace();
				showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
			}
			// Runs after every branch, including the catch, so the loader started in onPreExecute
			// is always closed.
			hideLoader();
		}
	}
	
	/**
	 * Asks the server to send a new code to the stored mobile number. Success shows a fixed
	 * message tagged is_resend_success, which onButtonYesClick simply dismisses.
	 */
	public class ResendOtpTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			UserFunctions mFun = new UserFunctions();
			JSONObject mJsonObj = mFun.resendOTPVerify(preference.getStringFromPreference("mobile_number", ""));
			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);

			try {
				if(mJson != null)
				{
					JSONObject mJObj = mJson.getJSONObject("result");
					String status_msg = "";
					int status_code = Integer.parseInt(mJObj.getString("inner_status"));
					if(status_code == 1)
					{
						//show dialog
						showCustomDialog(getApplicationContext(), "", "OTP resend successfully.", "OK", null, "is_resend_success", false);
						
					}
					else if(status_code == -1)
					{
						status_msg = mJObj.getString("inner_result");
						showCustomDialog(getApplicationContext(), "", status_msg, "OK", null, "is_resend_fail", true);
					}
					else if(status_code == 0)
					{
						status_msg = mJObj.getString("inner_result");
						showCustomDialog(getApplicationContext(), "", status_msg, "OK", null, "is_resend_fail", true);
					}
				}
				else
					showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
			} catch (JSONException e) {
				e.printStackTrace();
				showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
			}
			hideLoader();
		}
	}
	
	/**
	 * Logs in with the email, password and device id already held in preferences, not with
	 * anything typed on this screen, so those keys must have been saved before the user reaches
	 * verification.
	 */
	public class LoginUserTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			UserFunctions mFun = new UserFunctions();
			JSONObject mJsonObj = mFun.login_fablif_user(preference.getStringFromPreference("email_id", ""), preference.getStringFromPreference("password", ""), preference.getStringFromPreference("gcm_deviceid", ""));
			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);

			try {
				if(mJson != null)
				{
					String status_msg = "";
					JSONObject mJObj = mJson.getJSONObject("result");
					int status_code = Integer.parseInt(mJObj.getString("inner_status"));
					if(status_code == 1)
					{
						JSONObject mInnerResult = mJObj.getJSONObject("inner_result");
						String userId = mInnerResult.getString("user_id");
						String email = mInnerResult.getString("email");
						String name = mInnerResult.getString("name");
						String mobile = mInnerResult.getString("mobile");
						int verification_status = Integer.parseInt(mInnerResult.getString("verification_status"));
						// Boolean.parseBoolean returns true only for the text "true", ignoring
						// case; any other value, including a missing one, counts as false.
						boolean physic_flag = Boolean.parseBoolean(mInnerResult.getString("physic_flag"));
						
				    	//Assign weight and height
					    	if(physic_flag)
					    	{
					    		preference.saveStringInPreference("weight", "");
								preference.saveStringInPreference("height", "");
								preference.commitPreference();
					    	}
					    	else
					    	{
					    		preference.saveStringInPreference("weight", "NA");
								preference.saveStringInPreference("height", "NA");
								preference.commitPreference();
					    	}
	
						
						preference.saveStringInPreference("user_id", userId);
						// The email is stored under both user_name and email_id.
						preference.saveStringInPreference("user_name", email);
						preference.saveStringInPreference("email_id", email);
						preference.saveStringInPreference("name", name);
						preference.saveStringInPreference("mobile_number", mobile);
						
						preference.saveBooleanInPreference("normal_otp_verify", true);
						preference.saveIntInPreference("verification_status", verification_status);
						
						// Written together with entry_point and committed in one batch, so the
						// stored profile and the logged-in state are saved together.
						preference.saveBooleanInPreference("is_login", true);
						preference.saveStringInPreference("entry_point", "NORMAL");
						preference.commitPreference();
						
						
						//Check for Weight and Height
						if(preference.getStringFromPreference("weight", "").toString().equalsIgnoreCase("NA"))
						{
							Intent in = new Intent(AccountVerifyActivity.this, HomeActivity.class);
							in.putExtra("social_mobile", preference.getStringFromPreference("mobile_number", ""));
							in.putExtra("open_fragment", 5);
							// FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeActivity in the
							// task and finishes the activities above it, instead of stacking a
							// second copy.
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(in);
							finish();
						}
						else 
						{
							if(preference.getStringFromPreference("height", "").toString().equalsIgnoreCase("NA"))
							{
								Intent in = new Intent(AccountVerifyActivity.this, HomeActivity.class);
								in.putExtra("social_mobile", preference.getStringFromPreference("mobile_number", ""));
								in.putExtra("open_fragment", 5);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
								finish();
							}
							else
							{
								Intent in = new Intent(AccountVerifyActivity.this, HomeActivity.class);
								in.putExtra("social_mobile", preference.getStringFromPreference("mobile_number", ""));
								in.putExtra("open_fragment", 0);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
								finish();
							}
						}
					}
					else if(status_code == -1)
					{
						status_msg = mJObj.getString("inner_result");
						showCustomDialog(getApplicationContext(), "", status_msg, "OK", null, "is_login_fail", true);
					}
					else if(status_code == 0)
					{
						status_msg = mJObj.getString("inner_result");
						showCustomDialog(getApplicationContext(), "", status_msg, "OK", null, "is_login_fail", true);
					}
				}
				else
					showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
			} catch (JSONException e) {
				e.printStackTrace();
				showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
			}
			hideLoader();
		}
	}
	
	/**
	 * Fills the code field without calling the server, so the user still has to tap verify.
	 */
	public void showData(String verificationCode) 
	{
		etOTP.setText(verificationCode);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// cancel(true) interrupts a running background call, and a cancelled task gets no
		// onPostExecute, so no dialog is shown on a destroyed activity.
		if(mLoginUserTask != null)
			mLoginUserTask.cancel(true);
		
		if(mResendOtpTask != null)
			mResendOtpTask.cancel(true);
		
		if(mAccountVerifyTask != null)
			mAccountVerifyTask.cancel(true);
		
		// Pairs with the registerReceiver call in initViews; the null check covers the case where
		// the receiver was never created.
		if(mSmsReceiver != null)
			unregisterReceiver(mSmsReceiver);
	}
}
