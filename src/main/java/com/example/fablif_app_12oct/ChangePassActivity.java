/*
 * Lets a user set a new password for the mobile number passed in the "forgot_mobile" extra. Submit
 * checks both fields locally, then, if online, runs UpdatePasswordTask to send the number and new
 * password off the UI thread. The server's message is shown in a popup. The success popup is
 * tagged "is_change_success" and cannot be dismissed without pressing Ok, which sends the user to
 * LoginActivity through onButtonYesClick. Both the toolbar back button and system back return to
 * ForgotPasswordActivity.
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

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private ImageButton ibAccountBack;
    private TextView tvAccountHeader;
    private Button btnChangeSubmit;
    private EditText etNewPass;
    private EditText etConfirmPass;

    /**
     * Null if the extra is missing; the exception is caught and the value is still sent as-is.
     */
    public String MOBILE_NUMBER;
    ConnectionDetector mConnDetect;
    /**
     * Kept in a field because doInBackground reads the number and password from the activity, not
     * from its execute arguments.
     */
    public String UPDATED_PASSWORD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);
        // Calls this class's private initViews after BaseActivity.onCreate has already run its
        // own; it must follow setContentView so the views exist.
        initViews();
        /*Getting mobile number from previous activity */
        try {
            MOBILE_NUMBER = getIntent().getExtras().getString("forgot_mobile");
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnChangeSubmit.setOnClickListener(this);
        ibAccountBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(ChangePassActivity.this,ForgotPasswordActivity.class);
                startActivity(in);
                finish();
            }
        });
    }

    private void initViews() {

        // A second detector alongside the base one; only this one is used for the online check
        // below.
        mConnDetect = new ConnectionDetector(getApplicationContext());
        /* Setup the toolbar */
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ibAccountBack = (ImageButton) mToolbar.findViewById(R.id.ibRegBack);
        tvAccountHeader = (TextView) mToolbar.findViewById(R.id.tvRegHeader);
        tvAccountHeader.setText("CHANGE PASSWORD");

        etNewPass = (EditText) findViewById(R.id.etNewPass);
        etConfirmPass = (EditText) findViewById(R.id.etConfirmPass);
        btnChangeSubmit = (Button) findViewById(R.id.btnChangeSubmit);

        //Adding Fonts
        Typeface face=Typeface.createFromAsset(this.getAssets(), "fonts/avenir_book.ttf");
        tvAccountHeader.setTypeface(face);

        etNewPass.setTypeface(face);
        etConfirmPass.setTypeface(face);
        btnChangeSubmit.setTypeface(face);
    }


    @Override
    public void onClick(View v) {

        // Checks stop at the first failure and show one popup each. The order is: new password
        // empty, new password under 6 characters after trimming, confirm empty, confirm too short,
        // then exact mismatch. For example "      " passes the empty test but fails the length
        // test.
        if (v.getId() == R.id.btnChangeSubmit) {
            if (etNewPass.getText().toString().equalsIgnoreCase("")) {
                showCustomDialog(getApplicationContext(), "", "Enter new password.", "OK", null, "",true);
                etNewPass.requestFocus();
            } else if (etNewPass.getText().toString().trim().length() < 6) {
                showCustomDialog(getApplicationContext(), "", "Enter new password of 6-digits.", "OK", null, "",true);
                etNewPass.requestFocus();
            } else if (etConfirmPass.getText().toString().equalsIgnoreCase("")) {
                showCustomDialog(getApplicationContext(), "", "Enter confirm password.", "OK", null, "",true);
                etConfirmPass.requestFocus();
            } else if (etConfirmPass.getText().toString().trim().length() < 6) {
                showCustomDialog(getApplicationContext(), "", "Password mismatch.", "OK", null, "",true);
                etConfirmPass.requestFocus();
            } else if (!etNewPass.getText().toString().equals(etConfirmPass.getText().toString())) {
                showCustomDialog(getApplicationContext(), "", "Password mismatch.", "Ok", null, "",true);
            }
            else {
                if (mConnDetect.isConnectingToInternet()) {
                    // Set before execute so the background thread reads the value that was
                    // validated.
                    UPDATED_PASSWORD = etNewPass.getText().toString();
                    mUpdatePassTask = new UpdatePasswordTask();
                    mUpdatePassTask.execute("");
                } else {
                    showCustomDialog(getApplicationContext(), "", "Oops! Can't find the internet connection.", "OK", null, "",true);
                }
            }
        }
    }

    @Override
    public void onButtonYesClick(String from) {
        super.onButtonYesClick(from);

        // The tag is never null, because RunshowCustomDialogs turns null into "". The
        // "is_change_fail" and "" popups need no handling beyond the base dismissal.
        if(from.equalsIgnoreCase("is_change_success")){
            customDialog.dismiss();
            Intent in = new Intent(ChangePassActivity.this,LoginActivity.class);
            startActivity(in);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // Runs the default back handling and then opens ForgotPasswordActivity in place of this
        // screen.
        super.onBackPressed();
        Intent in = new Intent(ChangePassActivity.this,ForgotPasswordActivity.class);
        startActivity(in);
        finish();
    }


    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    UpdatePasswordTask mUpdatePassTask;

    /********************************************************
     * Updating the password for forgot password
     *********************************************************/

    public class UpdatePasswordTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown until onPostExecute calls hideLoader, which it does after building the result
            // popup.
            showLoader();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            UserFunctions mFunc = new UserFunctions();
            JSONObject mJson = null;

            try {
                // Returns null if the encoding exception is thrown; onPostExecute treats null as
                // no response.
                mJson = mFunc.updatePassword(MOBILE_NUMBER,UPDATED_PASSWORD);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);

            try {

                if (mJson != null) {
                    // Expects "result" to hold "inner_status" as a numeric string and the message
                    // as "inner_result".
                    JSONObject jsonResult = mJson.getJSONObject("result");
                    // Verify status code Here
                    int status_code = Integer.parseInt(jsonResult
                            .getString("inner_status"));
                    // if status code is 1 show the success message
                    if (status_code == 1) {
                        String status_msg = jsonResult.getString("inner_result");
                        // Non-cancelable, so the user must press Ok, which leads to
                        // onButtonYesClick and the login screen.
                        showCustomDialog(getApplicationContext(), "", status_msg, "Ok", null, "is_change_success",false);
                    } else if (status_code == -1) {
                        String status_msg = jsonResult.getString("inner_result");
                        // Failure statuses -1 and 0 show the server text in a cancelable popup.
                        // Any other status shows no popup.
                        showCustomDialog(getApplicationContext(), "", status_msg, "Ok", null, "is_change_fail",true);
                    } else if (status_code == 0) {
                        String status_msg = jsonResult.getString("inner_result");
                        showCustomDialog(getApplicationContext(), "", status_msg, "Ok", null, "is_change_fail",true);
                    }
                } else {
                    // A null response, from a failed request or an encoding error, shows the retry
                    // message.
                    showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "",true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showCustomDialog(getApplicationContext(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "",true);
            }

            // Reached after the response popup on the paths shown above.
            hideLoader();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mUpdatePassTask != null) {
            // Passing true allows the background thread to be interrupted, and a cancelled
            // AsyncTask skips onPostExecute, so no popup is shown after the screen closes.
            mUpdatePassTask.cancel(true);
        }
    }
}
