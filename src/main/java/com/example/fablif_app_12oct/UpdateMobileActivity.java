/*
 * Lets a logged-in user replace their mobile number. onClick checks the entered number and the
 * connection, stores it in MOBILE_NUMBER and starts UpdateMobileTask. The task calls
 * UserFunctions.update_mobile in the background and handles the reply on the UI thread. On success
 * the number is saved and SocialVerifyAccount is opened with is_switch "Update_mobile". Back
 * navigation returns to HomeActivity, and the cancel button leads to a logout that clears the
 * stored session.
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

import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMobileActivity extends BaseActivity implements android.view.View.OnClickListener{

	private Toolbar mToolbar;
	private ImageButton ibAccountBack,ibNavLogout;
	private TextView tvAccountHeader;
	private EditText etMobileNumber;
	private Button btnSend,btnCancel;
	/**
	 * Written on the UI thread before the task starts, then read by both doInBackground and
	 * onPostExecute. A new value must therefore not be set while a task is running.
	 */
	String MOBILE_NUMBER;
	String IS_SWITCH;
	UpdateMobileTask mUpdateMobileTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the forget-password layout. Every id looked up in initViews must exist in it.
		setContentView(R.layout.activity_forgetpass);
		initViews();
		btnSend.setOnClickListener(UpdateMobileActivity.this);

		try {
			// When the intent has no extras, getExtras() returns null, and the resulting exception
			// is caught here. In that case IS_SWITCH stays null.
			IS_SWITCH = getIntent().getExtras().getString("is_switch");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ibAccountBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same routing as the splash screen: if weight or height is "NA", HomeActivity
				// opens with open_fragment 5; otherwise with 0.
				if(preference.getStringFromPreference("weight", "").toString().equalsIgnoreCase("NA"))
				{
					Intent in = new Intent(UpdateMobileActivity.this,HomeActivity.class);
					in.putExtra("social_mobile",preference.getStringFromPreference("mobile_number", ""));
					in.putExtra("open_fragment",5);
					startActivity(in);
					finish();
				}
				else if(preference.getStringFromPreference("height", "").toString().equalsIgnoreCase("NA"))
				{
					Intent in = new Intent(UpdateMobileActivity.this,HomeActivity.class);
					in.putExtra("social_mobile",preference.getStringFromPreference("mobile_number", ""));
					in.putExtra("open_fragment",5);
					startActivity(in);
					finish();
				}
				else
				{
					Intent in = new Intent(UpdateMobileActivity.this,HomeActivity.class);
					in.putExtra("social_mobile",preference.getStringFromPreference("mobile_number", ""));
					in.putExtra("open_fragment",0);
					startActivity(in);
					finish();
				}

			}
		});


		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag "is_logout" is passed back to onButtonYesClick, which performs the
				// actual logout.
				showCustomDialog(getApplicationContext(), "", "Do you want to logout?","Yes","No", "is_logout", true);
			}
		});
	}

	private void initViews()
	{

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// These views are looked up inside the toolbar, not the whole layout, so they must be
		// children of R.id.toolbar.
		ibAccountBack = (ImageButton) mToolbar.findViewById(R.id.ibRegBack);
		ibNavLogout = (ImageButton) mToolbar.findViewById(R.id.ibNavLogout);
		tvAccountHeader = (TextView) mToolbar.findViewById(R.id.tvRegHeader);
		tvAccountHeader.setText("UPDATE MOBILE NUMBER");
		ibNavLogout.setVisibility(View.INVISIBLE);
		etMobileNumber = (EditText) findViewById(R.id.etMobilenumber);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/avenir_book.ttf");
		tvAccountHeader.setTypeface(font);

		etMobileNumber.setTypeface(font);
		btnSend.setTypeface(font);
		btnCancel.setTypeface(font);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnSend:
				// Three separate checks all show the same message. The empty check runs first,
				// then isValidMobile, then a minimum length of 10 characters.
				if(etMobileNumber.getText().toString().equalsIgnoreCase(""))
				{
					showCustomDialog(getApplicationContext(),"","Please enter 10-digit mobile number.", "OK", null, "", true);
					etMobileNumber.requestFocus();
				}
				else if(!isValidMobile(etMobileNumber.getText().toString()))
				{
					showCustomDialog(getApplicationContext(),"","Please enter 10-digit mobile number.", "OK", null, "", true);
					etMobileNumber.requestFocus();
				}
				else if(etMobileNumber.getText().toString().length()<10)
				{
					showCustomDialog(getApplicationContext(),"","Please enter 10-digit mobile number.", "OK", null, "", true);
					etMobileNumber.requestFocus();
				}
				else
				{
					// mConnectionDetector and preference are inherited. Without a connection no
					// task is created, so mUpdateMobileTask keeps its previous value.
					if(mConnectionDetector.isConnectingToInternet())
					{
						MOBILE_NUMBER = etMobileNumber.getText().toString();
						mUpdateMobileTask = new UpdateMobileTask();
						mUpdateMobileTask.execute("");
					}
					else
					{
						showCustomDialog(getApplicationContext(),"","Oops! Can't find the internet connection.", "OK", null, "", true);
					}
				}
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		if(preference.getStringFromPreference("weight", "").toString().equalsIgnoreCase("NA"))
		{
			Intent in = new Intent(UpdateMobileActivity.this,HomeActivity.class);
			in.putExtra("social_mobile",preference.getStringFromPreference("mobile_number", ""));
			in.putExtra("open_fragment",5);
			startActivity(in);
			finish();
		}
		else if(preference.getStringFromPreference("height", "").toString().equalsIgnoreCase("NA"))
		{
			Intent in = new Intent(UpdateMobileActivity.this,HomeActivity.class);
			in.putExtra("social_mobile",preference.getStringFromPreference("mobile_number", ""));
			in.putExtra("open_fragment",5);
			startActivity(in);
			finish();
		}
		else
		{
			Intent in = new Intent(UpdateMobileActivity.this,HomeActivity.class);
			in.putExtra("social_mobile",preference.getStringFromPreference("mobile_number", ""));
			in.putExtra("open_fragment",0);
			startActivity(in);
			finish();
		}

	}

	@Override
	public void onButtonYesClick(String from)
	{
		super.onButtonYesClick(from);
		// Only the "is_logout" tag acts here. The "is_resend_fail" tag used by UpdateMobileTask
		// dialogs falls through with no effect.
		if(from.equalsIgnoreCase("is_logout"))
		{
			// Resets login and profile keys to empty or false, and launch_count and
			// verification_status to 0, then commits once before opening LoginActivity.
			preference.saveIntInPreference("launch_count", 0);
			preference.saveBooleanInPreference("is_login", false);
			preference.saveStringInPreference("social_type","");
			preference.saveStringInPreference("user_id","");
			preference.saveStringInPreference("user_name","");
			preference.saveStringInPreference("password","");
			preference.saveStringInPreference("email_id","");
			preference.saveStringInPreference("mobile_number","");
			preference.saveStringInPreference("entry_point","");
			preference.saveBooleanInPreference("goal_cholesterol_status",false);
			preference.saveBooleanInPreference("goal_weight_status",false);
			preference.saveBooleanInPreference("goal_sugar_status",false);
			preference.saveBooleanInPreference("goal_bp_status",false);
			preference.saveIntInPreference("verification_status",0);
			preference.saveStringInPreference("pic_url","");
			preference.commitPreference();

			Intent in = new Intent(UpdateMobileActivity.this,LoginActivity.class);
			startActivity(in);
			finish();
		}

	}

	@Override
	public void onButtonNoClick(String from)
	{
		super.onButtonNoClick(from);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mUpdateMobileTask!=null)
		{
			mUpdateMobileTask.cancel(true);
		}
	}

	public class UpdateMobileTask extends AsyncTask<String, String, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			// The loader shown here is dismissed by the hideLoader call at the end of
			// onPostExecute.
			showLoader();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args)
		{
			UserFunctions mFun = new UserFunctions();

			JSONObject mJsonObj = null;

			try
			{
				// Reads user_id from preferences and uses the empty string if it is missing. An
				// UnsupportedEncodingException leaves the result null, and onPostExecute then
				// shows the retry message.
				mJsonObj = mFun.update_mobile(preference.getStringFromPreference("user_id", ""),MOBILE_NUMBER);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson)
		{
			super.onPostExecute(mJson);

			try
			{
				if(mJson!=null)
				{
					JSONObject mJObj = mJson.getJSONObject("result");

					int status_code = Integer.parseInt(mJObj.getString("inner_status"));

					// Status 1 saves the new number locally before opening verification. Statuses
					// -1 and 0 show the server's inner_result text, and any other code shows
					// nothing.
					if(status_code==1)
					{
						String status_msg = mJObj.getString("inner_result");

						preference.saveStringInPreference("mobile_number",MOBILE_NUMBER);
						preference.commitPreference();

						// Passes the new number as forgot_mobile and marks the flow with is_switch
						// "Update_mobile" for SocialVerifyAccount.
						Intent in = new Intent(UpdateMobileActivity.this,SocialVerifyAccount.class);
						in.putExtra("forgot_mobile",MOBILE_NUMBER);
						in.putExtra("is_switch","Update_mobile");
						startActivity(in);
						finish();
					}
					else if(status_code==-1)
					{
						String status_msg = mJObj.getString("inner_result");

						showCustomDialog(getApplicationContext(), "",status_msg, "OK", null, "is_resend_fail", true);
					}
					else if(status_code==0)
					{
						String status_msg = mJObj.getString("inner_result");

						showCustomDialog(getApplicationContext(), "",status_msg, "OK", null, "is_resend_fail", true);
					}
				}
				else
				{
					showCustomDialog(getApplicationContext(), "","Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				showCustomDialog(getApplicationContext(), "","Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
			}
			// Placed after the try block, so it runs after success, server error and JSON failure
			// alike. It still runs after finish() in the success branch, because finish() does not
			// stop this method.
			hideLoader();
		}
	}
}
