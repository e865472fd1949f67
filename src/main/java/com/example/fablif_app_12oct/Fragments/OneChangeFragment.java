/*
 * Shows the signed-in user's One Change subscription state and lets them act on it. Each resume
 * closes the drawer if one was supplied, then either starts GetOneChange or, when offline, shows a
 * network alert whose button or body retries. GetOneChange fetches a JSON result for the stored
 * user_id. Its inner_status picks one of three panels, updates the stored txn_id, and sets button
 * text or messages. The subscribe and upgrade buttons open the payment screen. onDestroyView
 * cancels the last task started.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.HomeActivity;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.OneChangePaymentActivity;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OneChangeFragment extends BaseFragment {
    /**
     * One of llOneChange, llCondition or llSubscription is shown for each handled status.
     * llProgress and llMainLayout swap while loading, and llNetworkAlert and llMainLayout swap on
     * connectivity.
     */
    private LinearLayout llOneChange, llSubscription, llProgress, llNetworkAlert, llMainLayout, llCondition;
    private TextView tvMsgFirst, tvMsgSecond, tvMsgThird, tvMsgFour, tvMsgFive, tvMsgSix, tvMsgSeven, tvMsgEight;
    private TextView tvFirstMsg, tvSecondMsg, tvThirdMsg, tvNetworkAlert, tvCondition;
    private Button btnSubscribe, btnUpgrade, btnNetworkAlert, btnClickHere;
    Preference mPreference;
    ConnectionDetector mConnDetector;
    /**
     * The most recently started fetch, kept so it can be cancelled.
     */
    GetOneChange mGetOneChange;

    public OneChangeFragment() {
    }

    /**
     * Lets the host pass its drawer so onResume can close it. When the system recreates the
     * fragment it uses the no-argument constructor, mDrawerLayout stays null, and the close step
     * is skipped.
     */
    @SuppressLint("ValidFragment")
    public OneChangeFragment(FullDrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

    FullDrawerLayout mDrawerLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onechange, container, false);
        initViews(rootView);

        // The subscribe and upgrade buttons open the same payment screen; only their labels and
        // visibility differ by status.
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), OneChangePaymentActivity.class);
                startActivity(in);
            }
        });

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), OneChangePaymentActivity.class);
                startActivity(in);
            }
        });

        // Sends the host to menu position 0 with the label "ONE CHANGE".
        btnClickHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).open_product(0, "ONE CHANGE");
            }
        });

        // Retries the connectivity check. A new task is built each time because an AsyncTask
        // instance can be executed only once.
        btnNetworkAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConnDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llMainLayout.setVisibility(View.VISIBLE);
                    mGetOneChange = new GetOneChange();
                    mGetOneChange.execute("");
                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llMainLayout.setVisibility(View.GONE);
                }
            }
        });
        // Tapping anywhere on the alert does the same as its retry button.
        llNetworkAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConnDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llMainLayout.setVisibility(View.VISIBLE);
                    mGetOneChange = new GetOneChange();
                    mGetOneChange.execute("");
                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llMainLayout.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    /**
     * Most text views and buttons get the asset font; tvMsgFirst, tvMsgFive, tvMsgSeven and
     * btnClickHere keep the layout's font. The preference store and connection detector are
     * created here, which onCreateView does before onResume reads them.
     */
    private void initViews(View rootView) {
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
        llOneChange = (LinearLayout) rootView.findViewById(R.id.llOneChange);
        llSubscription = (LinearLayout) rootView.findViewById(R.id.llSubsciption);
        llNetworkAlert = (LinearLayout) rootView.findViewById(R.id.llNetworkAlert);
        llProgress = (LinearLayout) rootView.findViewById(R.id.llProgress);
        llMainLayout = (LinearLayout) rootView.findViewById(R.id.llMainLayout);
        llCondition = (LinearLayout) rootView.findViewById(R.id.llCondition);
        tvMsgFirst = (TextView) rootView.findViewById(R.id.tvMsgFirst);
        tvMsgSecond = (TextView) rootView.findViewById(R.id.tvMsgSecond);
        tvMsgThird = (TextView) rootView.findViewById(R.id.tvMsgThird);
        tvMsgFour = (TextView) rootView.findViewById(R.id.tvMsgFour);
        tvMsgFive = (TextView) rootView.findViewById(R.id.tvMsgFive);
        tvMsgSix = (TextView) rootView.findViewById(R.id.tvMsgSix);
        tvMsgSeven = (TextView) rootView.findViewById(R.id.tvMsgSeven);
        tvMsgEight = (TextView) rootView.findViewById(R.id.tvMsgEight);
        tvFirstMsg = (TextView) rootView.findViewById(R.id.tvFirstMsg);
        tvSecondMsg = (TextView) rootView.findViewById(R.id.tvSecondMsg);
        tvThirdMsg = (TextView) rootView.findViewById(R.id.tvThirdMsg);
        tvNetworkAlert = (TextView) rootView.findViewById(R.id.tvNetworkAlert);
        tvCondition = (TextView) rootView.findViewById(R.id.tvCondition);
        btnSubscribe = (Button) rootView.findViewById(R.id.btnSubscribe);
        btnUpgrade = (Button) rootView.findViewById(R.id.btnUpgrade);
        btnNetworkAlert = (Button) rootView.findViewById(R.id.btnNetworkAlert);
        btnClickHere = (Button) rootView.findViewById(R.id.btnClickHere);
        tvMsgSecond.setTypeface(face);
        tvMsgThird.setTypeface(face);
        tvMsgFour.setTypeface(face);
        tvMsgSix.setTypeface(face);
        tvMsgEight.setTypeface(face);
        tvFirstMsg.setTypeface(face);
        tvSecondMsg.setTypeface(face);
        tvThirdMsg.setTypeface(face);
        tvNetworkAlert.setTypeface(face);
        btnSubscribe.setTypeface(face);
        btnUpgrade.setTypeface(face);
        btnNetworkAlert.setTypeface(face);
        tvCondition.setTypeface(face);
        mPreference = new Preference(getActivity());
        mConnDetector = new ConnectionDetector(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        System.out.println(" one change resume");
        // Posting with no delay defers the close until after the current resume work has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        }, 0);

        // Runs on every resume, so coming back from the payment screen fetches the status again.
        if (mConnDetector.isConnectingToInternet()) {
            llNetworkAlert.setVisibility(View.GONE);
            llMainLayout.setVisibility(View.VISIBLE);
            // Only the latest task is held here for onDestroyView to cancel, so an earlier one
            // still running is cancelled first.
            if (mGetOneChange != null) {
                mGetOneChange.cancel(true);
            }
            mGetOneChange = new GetOneChange();
            mGetOneChange.execute("");
        } else {
            llNetworkAlert.setVisibility(View.VISIBLE);
            llMainLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("one change pause");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println(" one change stop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println(" one change destroy");
    }

    /**
     * A task cancelled here gets onCancelled instead of onPostExecute, so it does not touch this
     * fragment's views after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGetOneChange != null) {
            mGetOneChange.cancel(true);
        }
    }

    /**
     * onPreExecute shows the loader and hides the content, using INVISIBLE so it keeps its space.
     * doInBackground calls the server. onPostExecute fills the panels and then always restores the
     * content view.
     */
    public class GetOneChange extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            llProgress.setVisibility(View.VISIBLE);
            llMainLayout.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the main thread; the string given to execute is not read, and a missing
            // user_id is sent as an empty string.
            UserFunctions mFunc = new UserFunctions();
            return mFunc.getOneChange(mPreference.getStringFromPreference("user_id", ""));
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Expects {"result": {"inner_status": ..., "inner_result": ...}}. inner_status is read
            // as a string and parsed, so either a number or numeric text works, and anything else
            // falls into the catch.
            try {
                if (jsonObject != null) {
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
                    // Status 4 shows the subscription panel labelled for an upgrade. txn_id is
                    // overwritten only when the server sends a non-empty one; otherwise the stored
                    // value stays. A missing "message" key throws into the catch.
                    if (status_code == 4) {
                        llOneChange.setVisibility(View.GONE);
                        llCondition.setVisibility(View.GONE);
                        llSubscription.setVisibility(View.VISIBLE);
                        JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");
                        if (!jsonInnerResult.isNull("user_txn_id")) {
                            if (!jsonInnerResult.getString("user_txn_id").toString().equalsIgnoreCase("")) {
                                mPreference.saveStringInPreference("txn_id", jsonInnerResult.getString("user_txn_id").toString());
                                mPreference.commitPreference();
                            }
                        }
                        String status_msg = jsonInnerResult.getString("message");
                        btnSubscribe.setText("Upgrade Subscription");
                    }
                    else if (status_code == 3) {
                        llOneChange.setVisibility(View.GONE);
                        llCondition.setVisibility(View.GONE);
                        llSubscription.setVisibility(View.VISIBLE);
                        JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");
                        if (jsonInnerResult.isNull("user_txn_id")) {
                            mPreference.saveStringInPreference("txn_id", "");
                            mPreference.commitPreference();
                        } else if (jsonInnerResult.getString("user_txn_id").toString().equalsIgnoreCase("")) {
                            mPreference.saveStringInPreference("txn_id", "");
                            mPreference.commitPreference();
                        } else {
                            mPreference.saveStringInPreference("txn_id", jsonInnerResult.getString("user_txn_id").toString());
                            mPreference.commitPreference();
                        }
                        String status_msg = jsonInnerResult.getString("message");
                        btnSubscribe.setText("Subscribe Now");
                    }
                    else if (status_code == 2) {
                        llOneChange.setVisibility(View.GONE);
                        llCondition.setVisibility(View.VISIBLE);
                        llSubscription.setVisibility(View.GONE);
                        String status_msg = jsonResult.getString("inner_result");
                        tvCondition.setText(status_msg);
                    }
                    else if (status_code == 1) {
                        JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");
                        if (jsonInnerResult.isNull("user_txn_id")) {
                            mPreference.saveStringInPreference("txn_id", "");
                            mPreference.commitPreference();
                        } else if (jsonInnerResult.getString("user_txn_id").toString().equalsIgnoreCase("")) {
                            mPreference.saveStringInPreference("txn_id", "");
                            mPreference.commitPreference();
                        } else {
                            mPreference.saveStringInPreference("txn_id", jsonInnerResult.getString("user_txn_id").toString());
                            mPreference.commitPreference();
                        }
                        String exp_date = jsonInnerResult.getString("expiration_date");
                        // Today's date is formatted as yyyy-MM-dd before being passed with
                        // exp_date to getDifferenceOfDay.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();
                        String current_date = dateFormat.format(date) + "";
                        // For example, a result of 14 shows the upgrade button, 15 hides it, and
                        // any negative result shows it.
                        int diff_day = getDifferenceOfDay(current_date, exp_date);
                        // Offer an upgrade when fewer than 15 days remain before expiration
                        if (diff_day < 15) {
                            btnUpgrade.setVisibility(View.VISIBLE);
                        } else {
                            btnUpgrade.setVisibility(View.GONE);
                        }

                        // The panels are switched only after every field is read, so a missing key
                        // goes to the catch and leaves the panels as they were. An inner_status
                        // outside 1 to 4 also changes no panel.
                        JSONObject jsonChangeObj = jsonInnerResult.getJSONObject("change_message");
                        String one_change_description = jsonChangeObj.getString("one_change_description");
                        String main_notification = jsonChangeObj.getString("main_notification");
                        String day_notification = jsonChangeObj.getString("day_notification");
                        tvFirstMsg.setText(one_change_description);
                        tvSecondMsg.setText(main_notification);
                        tvThirdMsg.setText(day_notification);
                        llOneChange.setVisibility(View.VISIBLE);
                        llCondition.setVisibility(View.GONE);
                        llSubscription.setVisibility(View.GONE);
                    }
                } else {
                    // A null response gets the same failure dialog as a parse error, tagged
                    // "leader_fail".
                    showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection" + " \nTry Again", "OK", null, "leader_fail", false);

                }
            } catch (Exception e) {
                e.printStackTrace();
                showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection" + " \nTry Again", "OK", null, "leader_fail", false);
            }
            // Reached after every branch, including the catch, so the loader is hidden and the
            // content shown whatever the outcome.
            llProgress.setVisibility(View.GONE);
            llMainLayout.setVisibility(View.VISIBLE);
        }
    }
}
