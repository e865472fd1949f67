/*
 * Lets the user set goals for weight, blood pressure, sugar levels and cholesterol through one
 * entry dialog. A type number from 1 to 4 picks which fields the dialog shows and how Submit
 * checks them. Each goal icon first checks connectivity and swaps between the goal panel and a
 * network-alert panel; when online it opens the dialog. Once the fields pass their checks, the
 * matching Update task starts and the dialog closes. Each Update task posts the values with the
 * stored user id off the main thread; on success it saves a goal_*_status flag in Preference and
 * switches the icon to its selected image, which initViews reads back the next time the view is
 * built. Get tasks fetch current readings and open the dialog after parsing them, and
 * onDestroyView cancels any Update task still held in a field.
 */
package com.example.fablif_app_12oct.Fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.MyGoalDao;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import org.json.JSONObject;

/**
 * The type numbers 1 weight, 2 blood pressure, 3 sugar and 4 cholesterol are shared by the icon
 * listeners, showWeightEntryDialog and the fetch tasks, so adding or renumbering a goal means
 * changing all of them together.
 */
public class MyGoalFragment extends BaseFragment {

    /**
     * llMyGoal and llNetworkAlert are used as alternatives: every connectivity check makes one
     * VISIBLE and the other GONE, while llProgress is shown when a task starts and hidden when its
     * result is handled.
     */
    private LinearLayout llNetworkAlert, llProgress, llMyGoal;
    private Button btnNetworkAlert, btnGoalSubmit;
    /**
     * These text views only receive the custom typeface in initViews; no text is set on them
     * anywhere in this class.
     */
    private TextView tvNetworkAlert, tvWeightMng, tvBloodPressure, tvSugarLevel, tvCholestrol, tvMyGoal;
    /**
     * Each image button starts its goal's flow and also marks progress: its image is the select
     * variant once that goal's preference flag is true, either at view creation or right after a
     * successful update.
     */
    private ImageButton ibWeightMng, ibBloodPressure, ibSugarLevel, ibCholestrol;

    GetWeightTask mGetWeightTask;
    GetBPTask mGetBPTask;
    GetSugarLevelTask mGetSugarLevelTask;
    GetCholestrolTask mGetCholestrolTask;

    /**
     * Update tasks are kept in fields so onDestroyView can cancel one still in flight; each submit
     * overwrites the field with a new task, so only the latest task of each kind is reachable.
     */
    UpdateWeightTask mUpdateWeightTask;
    UpdateBPTask mUpdateBPTask;
    UpdateSugarLevelTask mUpdateSugarLevelTask;
    UpdateCholestrolTask mUpdateCholestrolTask;

    /**
     * Created in initViews and asked again at each decision point (initial panel, every icon tap,
     * each retry tap and each submit), so the answer is never a stale cached value.
     */
    ConnectionDetector mConnDetector;

    /**
     * Supplies the user_id sent with every request and stores the four goal_*_status flags that
     * drive the icon images.
     */
    Preference mPreference;

    /**
     * initViews must run before the listeners are attached, because every listener below
     * dereferences the fields it assigns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_goal, container, false);

        initViews(rootView);

        // Set on the host activity's window, so it affects that whole window, not only this
        // fragment: the keyboard pans the content instead of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Weight icon: connectivity is checked again on each tap; when online the goal panel is
        // restored and the dialog opens as type 1, and when offline the alert panel replaces the
        // goal panel and no dialog opens.
        ibWeightMng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConnDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llMyGoal.setVisibility(View.VISIBLE);
                    showWeightEntryDialog(1, new MyGoalDao());
                } else {
                    // While offline the icons themselves are hidden, so the only way back is the
                    // retry button or the alert row below.
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llMyGoal.setVisibility(View.GONE);
                }
            }
        });

        // Same connectivity gate as the weight icon, opening the dialog as type 2 for blood
        // pressure.
        ibBloodPressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mConnDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llMyGoal.setVisibility(View.VISIBLE);
                    showWeightEntryDialog(2, new MyGoalDao());
                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llMyGoal.setVisibility(View.GONE);
                }

            }
        });

        // Same connectivity gate, opening the dialog as type 3 for the fasting and PP sugar
        // readings.
        ibSugarLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mConnDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llMyGoal.setVisibility(View.VISIBLE);
                    showWeightEntryDialog(3, new MyGoalDao());
                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llMyGoal.setVisibility(View.GONE);
                }
            }
        });

        // Same connectivity gate, opening the dialog as type 4 for the three cholesterol values.
        ibCholestrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mConnDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llMyGoal.setVisibility(View.VISIBLE);
                    showWeightEntryDialog(4, new MyGoalDao());
                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llMyGoal.setVisibility(View.GONE);
                }

            }
        });

        // Retry button on the alert panel: it only re-checks connectivity and swaps the panels
        // back; it opens no dialog, so the user then taps a goal icon again.
        btnNetworkAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mConnDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llMyGoal.setVisibility(View.VISIBLE);

                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llMyGoal.setVisibility(View.GONE);
                }
            }
        });

        // The whole alert row is a second retry target and behaves exactly like btnNetworkAlert.
        llNetworkAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mConnDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llMyGoal.setVisibility(View.VISIBLE);

                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llMyGoal.setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

    /**
     * Creates Preference and ConnectionDetector, binds every view, applies the font, picks the
     * starting panel and sets each icon from its saved flag; any code touching these fields
     * depends on this having run.
     */
    private void initViews(View rootView) {
        mPreference = new Preference(getActivity());
        mConnDetector = new ConnectionDetector(getActivity());

        tvMyGoal = (TextView) rootView.findViewById(R.id.tvMyGoal);
        tvWeightMng = (TextView) rootView.findViewById(R.id.tvWeightMng);
        tvBloodPressure = (TextView) rootView.findViewById(R.id.tvBloodPressure);
        tvSugarLevel = (TextView) rootView.findViewById(R.id.tvSugarLevel);
        tvCholestrol = (TextView) rootView.findViewById(R.id.tvCholestrol);
        tvNetworkAlert = (TextView) rootView.findViewById(R.id.tvNetworkAlert);

        ibWeightMng = (ImageButton) rootView.findViewById(R.id.ibWeightMng);
        ibBloodPressure = (ImageButton) rootView.findViewById(R.id.ibBloodPressur);
        ibSugarLevel = (ImageButton) rootView.findViewById(R.id.ibSugarLevel);
        ibCholestrol = (ImageButton) rootView.findViewById(R.id.ibCholestrol);

        btnGoalSubmit = (Button) rootView.findViewById(R.id.btnGoalSubmit);
        btnNetworkAlert = (Button) rootView.findViewById(R.id.btnNetworkAlert);

        llNetworkAlert = (LinearLayout) rootView.findViewById(R.id.llNetworkAlert);
        llProgress = (LinearLayout) rootView.findViewById(R.id.llProgress);
        llMyGoal = (LinearLayout) rootView.findViewById(R.id.llMyGoal);

        // Loaded from the app's assets on every view creation; if the file were missing,
        // createFromAsset would throw and view creation would fail.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
        tvMyGoal.setTypeface(face);
        tvWeightMng.setTypeface(face);
        tvBloodPressure.setTypeface(face);
        tvSugarLevel.setTypeface(face);
        tvCholestrol.setTypeface(face);
        tvNetworkAlert.setTypeface(face);
        btnNetworkAlert.setTypeface(face);
        btnGoalSubmit.setTypeface(face);

        // Initial panel choice: without a connection the goal icons stay hidden behind the alert
        // until a retry finds one.
        if (mConnDetector.isConnectingToInternet()) {
            llNetworkAlert.setVisibility(View.GONE);
            llMyGoal.setVisibility(View.VISIBLE);

        } else {
            llNetworkAlert.setVisibility(View.VISIBLE);
            llMyGoal.setVisibility(View.GONE);
        }

        // Each flag defaults to false, so a fresh install shows all four unselect images; only a
        // successful Update task sets a flag to true, and this class never sets one back to false.
        if (mPreference.getbooleanFromPreference("goal_weight_status", false)) {
            ibWeightMng.setImageDrawable(getResources().getDrawable(R.mipmap.ic_weight_select));
        } else {
            ibWeightMng.setImageDrawable(getResources().getDrawable(R.mipmap.ic_weight_unselect));
        }

        if (mPreference.getbooleanFromPreference("goal_bp_status", false)) {
            ibBloodPressure.setImageDrawable(getResources().getDrawable(R.mipmap.ic_bp_select));
        } else {
            ibBloodPressure.setImageDrawable(getResources().getDrawable(R.mipmap.ic_bp_unselect));
        }

        if (mPreference.getbooleanFromPreference("goal_sugar_status", false)) {
            ibSugarLevel.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sugar_select));
        } else {
            ibSugarLevel.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sugar_unselect));
        }

        if (mPreference.getbooleanFromPreference("goal_cholesterol_status", false)) {
            ibCholestrol.setImageDrawable(getResources().getDrawable(R.mipmap.ic_cholestrol_select));
        } else {
            ibCholestrol.setImageDrawable(getResources().getDrawable(R.mipmap.ic_cholestrol_unselect));
        }

    }

    // show custom dialog for goal entry of the given type
    public void showWeightEntryDialog(final int type, MyGoalDao myGoalDao) {
        // A new Dialog is built on every call, so typed values never carry over from one opening
        // to the next.
        final Dialog mDialog = new Dialog(getActivity());
        // Inflated with a null parent, so the root's layout_* attributes from the XML are ignored;
        // setContentView below supplies the size instead.
        View view = (getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_mygoal, null));
        // Display metrics are read only for the width: the dialog is made 40 px narrower than the
        // screen, for example 1040 px on a 1080 px wide display.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // requestFeature must be called before setContentView, otherwise Android throws when
        // content has already been added, so this call has to stay above the content setup.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The width is in raw pixels, not dp, so the total margin is 40 px whatever the screen
        // density; the height wraps the content.
        mDialog.setContentView(view, new ViewGroup.LayoutParams(displaymetrics.widthPixels - 40,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window background lets the inflated layout's own background define what is
        // visible, instead of the default dialog frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the back key and outside touches leave it open; it closes only
        // through the cancel button or after a submit that starts a task.
        mDialog.setCancelable(false);

        // initialize view
        TextView tvMyGoalHeader = (TextView) mDialog.findViewById(R.id.tvMyGoalHeader);
        TextView tvMyGoalTitle = (TextView) mDialog.findViewById(R.id.tvMyGoalTitle);

        // All four sections and all eight edit texts exist in every dialog; the type only toggles
        // visibility, so hidden fields are still looked up and styled.
        LinearLayout llWeightEntry = (LinearLayout) mDialog.findViewById(R.id.llWeightEntry);
        LinearLayout llBPEntry = (LinearLayout) mDialog.findViewById(R.id.llBPEntry);
        LinearLayout llSugarEntry = (LinearLayout) mDialog.findViewById(R.id.llSugarEntry);
        LinearLayout llCholestrolEntry = (LinearLayout) mDialog.findViewById(R.id.llCholestrolEntry);

        // Declared final so the submit listener, which runs after this method has returned, can
        // read them.
        final EditText etWeight = (EditText) mDialog.findViewById(R.id.etWeight);
        final EditText etHigh = (EditText) mDialog.findViewById(R.id.etHigh);
        final EditText etLow = (EditText) mDialog.findViewById(R.id.etLow);
        final EditText etFasting = (EditText) mDialog.findViewById(R.id.etFasting);
        final EditText etPP = (EditText) mDialog.findViewById(R.id.etPP);
        final EditText etLDL = (EditText) mDialog.findViewById(R.id.etLDL);
        final EditText etHDL = (EditText) mDialog.findViewById(R.id.etHDL);
        final EditText etTriglycerides = (EditText) mDialog.findViewById(R.id.etTriglycerides);

        Button btnDialogSubmit = (Button) mDialog.findViewById(R.id.btnDialogSubmit);
        ImageButton ibDialogCancel = (ImageButton) mDialog.findViewById(R.id.ibDialogCancel);

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
        tvMyGoalHeader.setTypeface(face);
        tvMyGoalTitle.setTypeface(face);
        etWeight.setTypeface(face);
        etLow.setTypeface(face);
        etHigh.setTypeface(face);
        etLDL.setTypeface(face);
        etHDL.setTypeface(face);
        etFasting.setTypeface(face);
        etPP.setTypeface(face);
        etTriglycerides.setTypeface(face);
        btnDialogSubmit.setTypeface(face);

        // Exactly one section is made visible for types 1 to 4; any other type keeps the layout's
        // default visibility and title, and its Submit matches no branch and does nothing.
        if (type == 1) {
            tvMyGoalTitle.setText("Weight Managment");
            llWeightEntry.setVisibility(View.VISIBLE);
            llBPEntry.setVisibility(View.GONE);
            llSugarEntry.setVisibility(View.GONE);
            llCholestrolEntry.setVisibility(View.GONE);

        } else if (type == 2) {

            tvMyGoalTitle.setText("Blood Pressure");
            llWeightEntry.setVisibility(View.GONE);
            llBPEntry.setVisibility(View.VISIBLE);
            llSugarEntry.setVisibility(View.GONE);
            llCholestrolEntry.setVisibility(View.GONE);

        } else if (type == 3) {

            tvMyGoalTitle.setText("Sugar Levels");
            llWeightEntry.setVisibility(View.GONE);
            llBPEntry.setVisibility(View.GONE);
            llSugarEntry.setVisibility(View.VISIBLE);
            llCholestrolEntry.setVisibility(View.GONE);

        } else if (type == 4) {

            tvMyGoalTitle.setText("Cholesterol");
            llWeightEntry.setVisibility(View.GONE);
            llBPEntry.setVisibility(View.GONE);
            llSugarEntry.setVisibility(View.GONE);
            llCholestrolEntry.setVisibility(View.VISIBLE);

        }

        // For every field the checks run as empty, then parsable, then in range. The first failure
        // focuses that field, shows a message and leaves the dialog open, so the user fixes one
        // problem per tap.
        btnDialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) { // weight update
                    // Comparing with an empty string matches only a truly empty field; a field
                    // holding only spaces passes here and is rejected by the parse check instead.
                    if (etWeight.getText().toString().equalsIgnoreCase("")) {
                        etWeight.requestFocus();
                        showCustomDialog(getActivity(), "", "Please enter weight (kgs).", "OK", null, "", true);
                    } else if (!isDoubleCheck(etWeight.getText().toString())) {
                        etWeight.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the body weight (kgs) between 30-200.", "OK", null, "", true);
                    } else if (isDoubleCheck(etWeight.getText().toString()) && Double.parseDouble(etWeight.getText().toString()) > 200 ||
                            Double.parseDouble(etWeight.getText().toString()) < 30) {
                        // Reached only after the text has parsed, so in practice this branch
                        // rejects weights above 200 or below 30: "25" and "200.5" end here, while
                        // "30" and "200" pass.
                        etWeight.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the body weight (kgs) between 30-200.", "OK", null, "", true);
                    } else {
                        // Only body_weight is filled; UpdateWeightTask reads nothing else from
                        // this object.
                        MyGoalDao reading = new MyGoalDao();
                        reading.body_weight = etWeight.getText().toString();

                        // call update weight
                        if (mConnDetector.isConnectingToInternet()) {
                            // execute runs onPreExecute at once on this thread, so the progress
                            // row is already showing when the dialog is dismissed; the dialog
                            // closes only after this second connectivity check has passed.
                            mUpdateWeightTask = new UpdateWeightTask();
                            mUpdateWeightTask.execute(reading);
                            mDialog.dismiss();
                        } else {
                            // When offline at submit time the dialog stays open with the typed
                            // value, so the user can submit again once connected.
                            showCustomDialog(getActivity(), "", "No Internet Connection", "OK", null, "", true);
                        }
                    }

                } else if (type == 2) { // bp update
                    // The high reading is fully checked before the low one, and both must be whole
                    // numbers: "120.0" fails isInteger and gets the range message.
                    if (etHigh.getText().toString().equalsIgnoreCase("")) {
                        etHigh.requestFocus();
                        showCustomDialog(getActivity(), "", "Please enter high blood pressure.", "OK", null, "", true);
                    } else if (!isInteger(etHigh.getText().toString())) {
                        etHigh.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the high bp between 40-300.", "OK", null, "", true);
                    } else if (isInteger(etHigh.getText().toString()) && Integer.parseInt(etHigh.getText().toString()) > 300 ||
                            Integer.parseInt(etHigh.getText().toString()) < 40) {
                        // Reached only for parsable text, so this rejects high readings above 300
                        // or below 40, such as 35 or 310; 40 and 300 themselves pass.
                        etHigh.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the high bp between 40-300.", "OK", null, "", true);
                    } else if (etLow.getText().toString().equalsIgnoreCase("")) {
                        etLow.requestFocus();
                        showCustomDialog(getActivity(), "", "Please enter the low blood pressure.", "OK", null, "", true);
                    } else if (!isInteger(etLow.getText().toString())) {
                        etLow.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the low bp between 30-150.", "OK", null, "", true);
                    } else if (isInteger(etLow.getText().toString()) && Integer.parseInt(etLow.getText().toString()) > 150 || Integer.parseInt(etLow.getText().toString()) < 30) {
                        // Same gate for the low reading: anything from 30 to 150 inclusive passes,
                        // so 80 is accepted and 25 is not.
                        etLow.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the low bp between 30-150.", "OK", null, "", true);
                    } else {

                        // The typed strings are stored as they are, so a value such as "080"
                        // passes isInteger and is sent as "080".
                        MyGoalDao reading = new MyGoalDao();
                        reading.bp_high = etHigh.getText().toString();
                        reading.bp_low = etLow.getText().toString();

                        // call update bp
                        if (mConnDetector.isConnectingToInternet()) {
                            // Same order as for weight: the task starts, and with it the progress
                            // row, before the dialog is dismissed.
                            mUpdateBPTask = new UpdateBPTask();
                            mUpdateBPTask.execute(reading);
                            mDialog.dismiss();
                        } else {
                            showCustomDialog(getActivity(), "", "No Internet Connection", "OK", null, "", true);
                        }
                    }

                } else if (type == 3) { // sugar levels update
                    // Fasting and PP readings share one 30 to 400 range and are checked in that
                    // order, each as a whole number.
                    if (etFasting.getText().toString().equalsIgnoreCase("")) {
                        etFasting.requestFocus();
                        showCustomDialog(getActivity(), "", "Please enter the fasting sugar level.", "OK", null, "", true);
                    } else if (!isInteger(etFasting.getText().toString())) {
                        etFasting.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the fasting blood glucose between 30-400.", "OK", null, "", true);
                    } else if (isInteger(etFasting.getText().toString()) && Integer.parseInt(etFasting.getText().toString()) > 400 ||
                            Integer.parseInt(etFasting.getText().toString()) < 30) {
                        // For parsable text this rejects fasting values above 400 or below 30; 30
                        // and 400 themselves pass.
                        etFasting.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the fasting blood glucose between 30-400.", "OK", null, "", true);
                    } else if (etPP.getText().toString().equalsIgnoreCase("")) {
                        etPP.requestFocus();
                        showCustomDialog(getActivity(), "", "Please enter the PP sugar level.", "OK", null, "", true);
                    } else if (!isInteger(etPP.getText().toString())) {
                        etPP.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the PP blood glucose between 30-400.", "OK", null, "", true);
                    } else if (isInteger(etPP.getText().toString()) && Integer.parseInt(etPP.getText().toString()) > 400 || Integer.parseInt(etPP.getText().toString()) < 30) {
                        // Same bound for the PP reading: for example 29 or 401 end here, and 140
                        // passes on to the update.
                        etPP.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the PP blood glucose between 30-400.", "OK", null, "", true);
                    } else {

                        // Both readings travel in one MyGoalDao, which UpdateSugarLevelTask passes
                        // on as fasting first, then PP.
                        MyGoalDao reading = new MyGoalDao();
                        reading.sugar_fasting = etFasting.getText().toString();
                        reading.sugar_pp = etPP.getText().toString();

                        // call update sugar levels
                        if (mConnDetector.isConnectingToInternet()) {
                            mUpdateSugarLevelTask = new UpdateSugarLevelTask();
                            mUpdateSugarLevelTask.execute(reading);
                            mDialog.dismiss();
                        } else {
                            showCustomDialog(getActivity(), "", "No Internet Connection", "OK", null, "", true);
                        }
                    }
                } else if (type == 4) { // cholestrol update
                    // Three fields are checked in the order LDL, HDL, triglycerides, each as a
                    // whole number with its own inclusive range: 32 to 600, 10 to 200 and 40 to
                    // 500.
                    if (etLDL.getText().toString().equalsIgnoreCase("")) {
                        etLDL.requestFocus();
                        showCustomDialog(getActivity(), "", "Please enter the LDL.", "OK", null, "", true);
                    } else if (!isInteger(etLDL.getText().toString())) {
                        etLDL.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the LDL between 32-600.", "OK", null, "", true);
                    } else if (isInteger(etLDL.getText().toString()) && Integer.parseInt(etLDL.getText().toString()) > 600 ||
                            Integer.parseInt(etLDL.getText().toString()) < 32) {
                        // For parsable text this rejects LDL above 600 or below 32, so 31 lands
                        // here and 32 passes.
                        etLDL.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the LDL between 32-600.", "OK", null, "", true);
                    } else if (etHDL.getText().toString().equalsIgnoreCase("")) {
                        etHDL.requestFocus();
                        showCustomDialog(getActivity(), "", "Please enter the HDL.", "OK", null, "", true);
                    } else if (!isInteger(etHDL.getText().toString())) {
                        etHDL.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the HDL between 10-200.", "OK", null, "", true);
                    } else if (isInteger(etHDL.getText().toString()) && Integer.parseInt(etHDL.getText().toString()) > 200 || Integer.parseInt(etHDL.getText().toString()) < 10) {
                        // For parsable text this rejects HDL above 200 or below 10, so 9 lands
                        // here and 10 passes.
                        etHDL.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the HDL between 10-200.", "OK", null, "", true);
                    } else if (etTriglycerides.getText().toString().equalsIgnoreCase("")) {
                        etTriglycerides.requestFocus();
                        showCustomDialog(getActivity(), "", "Please enter the Triglycerides.", "OK", null, "", true);
                    } else if (!isInteger(etTriglycerides.getText().toString())) {
                        etTriglycerides.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the Triglycerides between 40-500.", "OK", null, "", true);
                    } else if (isInteger(etTriglycerides.getText().toString()) && Integer.parseInt(etTriglycerides.getText().toString()) > 500 ||
                            Integer.parseInt(etTriglycerides.getText().toString()) < 40) {
                        // For parsable text this rejects triglycerides above 500 or below 40, so
                        // 39 or 501 land here.
                        etTriglycerides.requestFocus();
                        showCustomDialog(getActivity(), "", "Wrong values! Please enter the Triglycerides between 40-500.", "OK", null, "", true);
                    } else {

                        // The reading is built only after all three checks pass, so a partly valid
                        // entry never reaches the server.
                        MyGoalDao reading = new MyGoalDao();
                        reading.ldl = etLDL.getText().toString();
                        reading.hdl = etHDL.getText().toString();
                        reading.triglycerides = etTriglycerides.getText().toString();

                        // call update Cholestrol
                        if (mConnDetector.isConnectingToInternet()) {
                            mUpdateCholestrolTask = new UpdateCholestrolTask();
                            mUpdateCholestrolTask.execute(reading);
                            mDialog.dismiss();
                        } else {
                            showCustomDialog(getActivity(), "", "No Internet Connection", "OK", null, "", true);
                        }
                    }
                }
            }
        });

        // Cancel only closes the dialog: no task starts and nothing is saved.
        ibDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Shown last, after every view and listener has been set up.
        mDialog.show();
    }

    /**
     * Loads the user's current weight and shows it in the entry dialog.
     */
    public class GetWeightTask extends AsyncTask<String, String, JSONObject> {
        int type = 0;

        public GetWeightTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the progress row can be shown directly
            // here.
            llProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // A null return is the failure signal: any exception from the request is printed and
            // swallowed, leaving mJson null.
            JSONObject mJson = null;
            try {

                UserFunctions mFunc = new UserFunctions();
                // The user id is read from preferences with an empty default on the background
                // thread and sent with the request.
                mJson = mFunc.getWeightTask(mPreference.getStringFromPreference("user_id", ""));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);
            try {
                // On a null result none of the parsing below runs.
                if (mJson != null) {
                    MyGoalDao myGoalDao = new MyGoalDao();

                    // Expected shape: {"result": {"inner_status": "1" or "0", "inner_result":
                    // ...}}. inner_status is read as a string and then parsed, so a non-numeric
                    // value throws into the catch below.
                    JSONObject jsonResult = mJson.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));

                    if (status_code == 1) {
                        JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");

                        // isNull is true for a missing key as well as a JSON null, so both cases
                        // open the dialog with an empty weight.
                        if (jsonInnerResult.isNull("current_wt")) {
                            myGoalDao.body_weight = "";
                            showWeightEntryDialog(1, myGoalDao);
                        } else {
                            myGoalDao.body_weight = jsonInnerResult.getString("current_wt");
                            showWeightEntryDialog(1, myGoalDao);
                        }

                    } else if (status_code == 0) {
                        // With status 0, inner_result is a message string that is only printed;
                        // the dialog still opens, with an empty weight.
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println("xxxxx get weight message : " + status_msg);
                        myGoalDao.body_weight = "";
                        showWeightEntryDialog(1, myGoalDao);
                    }

                    // A status other than 0 or 1 opens no dialog but still hides the progress row.
                    llProgress.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                // Any parse failure falls back to the same empty-weight dialog, so the user can
                // still enter a goal.
                e.printStackTrace();
                MyGoalDao myGoalDao = new MyGoalDao();
                myGoalDao.body_weight = "";
                showWeightEntryDialog(1, myGoalDao);
                llProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the user's current blood pressure and shows it in the entry dialog.
     */
    public class GetBPTask extends AsyncTask<String, String, JSONObject> {
        int type = 0;

        public GetBPTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress row on the main thread before the request starts.
            llProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // As in the weight fetch, null signals that the request threw.
            JSONObject mJson = null;
            try {

                UserFunctions mFunc = new UserFunctions();
                mJson = mFunc.getBloodPressureTask(mPreference.getStringFromPreference("user_id", ""));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);
            try {
                if (mJson != null) {
                    MyGoalDao myGoalDao = new MyGoalDao();

                    JSONObject jsonResult = mJson.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));

                    if (status_code == 1) {
                        JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");

                        // current_bp is expected as high-hyphen-low, for example "120-80", which
                        // gives bp_high "120" and bp_low "80".
                        if (jsonInnerResult.isNull("current_bp")) {
                            myGoalDao.bp_high = "";
                            myGoalDao.bp_low = "";
                            showWeightEntryDialog(2, myGoalDao);

                        } else {
                            // Split on the hyphen; a value with none leaves a one-element array,
                            // so arr[1] throws and the catch opens an empty dialog, while extra
                            // parts such as "120-80-5" are ignored.
                            String[] arr = String.valueOf(jsonInnerResult.getString("current_bp")).split("\\-");
                            // Converting to int and back normalises the text, for example "080"
                            // becomes "80"; a part that is not a number throws
                            // NumberFormatException into the catch.
                            int[] intArr = {Integer.parseInt(arr[0]), Integer.parseInt(arr[1])};

                            myGoalDao.bp_high = intArr[0] + "";
                            myGoalDao.bp_low = intArr[1] + "";
                            showWeightEntryDialog(2, myGoalDao);
                        }

                    } else if (status_code == 0) {
                        // Status 0 carries only a message, which is printed; both fields are left
                        // empty for the dialog.
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println("xxxxx get bp message : " + status_msg);
                        myGoalDao.bp_high = "";
                        myGoalDao.bp_low = "";
                        showWeightEntryDialog(2, myGoalDao);
                    }

                    llProgress.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                // Any failure while reading the response still opens the blood-pressure dialog,
                // with both fields empty.
                e.printStackTrace();
                MyGoalDao myGoalDao = new MyGoalDao();
                myGoalDao.bp_high = "";
                myGoalDao.bp_low = "";
                showWeightEntryDialog(2, myGoalDao);
                llProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the user's current sugar levels and shows them in the entry dialog.
     */
    public class GetSugarLevelTask extends AsyncTask<String, String, JSONObject> {
        int type = 0;

        public GetSugarLevelTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            llProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // As in the other fetch tasks, null signals that the request threw.
            JSONObject mJson = null;
            try {

                UserFunctions mFunc = new UserFunctions();
                mJson = mFunc.getSugarLevelTask(mPreference.getStringFromPreference("user_id", ""));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);
            try {
                if (mJson != null) {
                    MyGoalDao myGoalDao = new MyGoalDao();

                    JSONObject jsonResult = mJson.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));

                    if (status_code == 1) {
                        JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");

                        // current_bg is expected as fasting-hyphen-PP, for example "95-140", which
                        // gives sugar_fasting "95" and sugar_pp "140".
                        if (jsonInnerResult.isNull("current_bg")) {
                            myGoalDao.sugar_fasting = "";
                            myGoalDao.sugar_pp = "";
                            showWeightEntryDialog(3, myGoalDao);

                        } else {
                            // A value with a leading minus such as "-5-10" splits into an empty
                            // first part, whose parse throws and falls to the catch.
                            String[] arr = String.valueOf(jsonInnerResult.getString("current_bg")).split("\\-");
                            int[] intArr = {Integer.parseInt(arr[0]), Integer.parseInt(arr[1])};

                            myGoalDao.sugar_fasting = intArr[0] + "";
                            myGoalDao.sugar_pp = intArr[1] + "";
                            showWeightEntryDialog(3, myGoalDao);
                        }

                    } else if (status_code == 0) {
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println("xxxxx get sugar levels message : " + status_msg);
                        myGoalDao.sugar_fasting = "";
                        myGoalDao.sugar_pp = "";
                        showWeightEntryDialog(3, myGoalDao);
                    }

                    llProgress.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                // Any failure while reading the response opens the sugar dialog with both readings
                // empty.
                e.printStackTrace();
                MyGoalDao myGoalDao = new MyGoalDao();
                myGoalDao.sugar_fasting = "";
                myGoalDao.sugar_pp = "";
                showWeightEntryDialog(3, myGoalDao);
                llProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the user's current cholesterol values and shows them in the entry dialog.
     */
    public class GetCholestrolTask extends AsyncTask<String, String, JSONObject> {
        int type = 0;

        public GetCholestrolTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            llProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // As in the other fetch tasks, null signals that the request threw.
            JSONObject mJson = null;
            try {

                UserFunctions mFunc = new UserFunctions();
                mJson = mFunc.getCholestrolTask(mPreference.getStringFromPreference("user_id", ""));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);
            try {
                if (mJson != null) {
                    MyGoalDao myGoalDao = new MyGoalDao();

                    JSONObject jsonResult = mJson.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));

                    if (status_code == 1) {
                        JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");

                        // current_bc is expected as three hyphen-separated numbers, for example
                        // "130-50-150", which gives ldl 130, hdl 50 and triglycerides 150.
                        if (jsonInnerResult.isNull("current_bc")) {
                            myGoalDao.ldl = "";
                            myGoalDao.hdl = "";
                            myGoalDao.triglycerides = "";
                            showWeightEntryDialog(4, myGoalDao);

                        } else {
                            String[] arr = String.valueOf(jsonInnerResult.getString("current_bc")).split("\\-");
                            // Fewer than three parts makes arr[2] throw, so a value such as
                            // "130-50" ends in the catch and the dialog opens empty.
                            int[] intArr = {Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2])};

                            myGoalDao.ldl = intArr[0] + "";
                            myGoalDao.hdl = intArr[1] + "";
                            myGoalDao.triglycerides = intArr[2] + "";
                            showWeightEntryDialog(4, myGoalDao);
                        }

                    } else if (status_code == 0) {
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println("xxxxx get sugar levels message : " + status_msg);
                        myGoalDao.ldl = "";
                        myGoalDao.hdl = "";
                        myGoalDao.triglycerides = "";
                        showWeightEntryDialog(4, myGoalDao);
                    }

                    llProgress.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                // Any failure while reading the response opens the cholesterol dialog with all
                // three fields empty.
                e.printStackTrace();
                MyGoalDao myGoalDao = new MyGoalDao();
                myGoalDao.ldl = "";
                myGoalDao.hdl = "";
                myGoalDao.triglycerides = "";
                showWeightEntryDialog(4, myGoalDao);
                llProgress.setVisibility(View.GONE);
            }
        }
    }

    // true if str parses as an integer
    boolean isInteger(String str) {
        // Integer.parseInt accepts an optional sign and digits within int range: "+72" and "-5"
        // pass, while "72.0", " 72", "" and "3000000000" fail, and null also returns false.
        boolean result = false;
        try {
            int i = Integer.parseInt(str);
            result = true;
        } catch (NumberFormatException nfe) {
        }
        return result;
    }

    /**
     * Like isInteger but uses Double.parseDouble, which trims surrounding whitespace and accepts
     * decimals and exponents: " 72.5 " and "7e1" pass, "72kg" fails.
     */
    boolean isDoubleCheck(String str) {
        boolean result = false;
        try {
            double i = Double.parseDouble(str);
            result = true;
        } catch (NumberFormatException nfe) {
        }
        return result;
    }

    // AsyncTask to update weight of user
    public class UpdateWeightTask extends AsyncTask<MyGoalDao, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            // Shows the progress row before the request; every outcome in onPostExecute hides it
            // again.
            llProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(MyGoalDao... params) {
            // As in the fetch tasks, null signals that the request threw.
            JSONObject mJson = null;
            try {

                UserFunctions mFun = new UserFunctions();
                // Only params[0] is read; each execute call in this file passes exactly one
                // MyGoalDao.
                mJson = mFun.updateWeightTask(mPreference.getStringFromPreference("user_id", ""), params[0].body_weight);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);
            try {
                if (mJson != null) {
                    JSONObject jsonResult = mJson.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
                    // Status 1 means the goal was saved: the flag is committed before the icon
                    // changes, so the selected image also appears when initViews runs on a later
                    // view creation.
                    if (status_code == 1) {
                        String status_msg = jsonResult.getString("inner_result");
                        mPreference.saveBooleanInPreference("goal_weight_status", true);
                        mPreference.commitPreference();
                        ibWeightMng.setImageDrawable(getResources().getDrawable(R.mipmap.ic_weight_select));
                        llProgress.setVisibility(View.GONE);
                    } else if (status_code == 0) {
                        // Status 0 carries a server message, which is shown to the user as it is.
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println(status_msg);
                        llProgress.setVisibility(View.GONE);
                        showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
                    } else {
                        // Any other status is only printed; the user sees no message.
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println(status_msg);
                        llProgress.setVisibility(View.GONE);
                    }
                } else {
                    // A null result and any parse failure in the catch both end in the same retry
                    // dialog tagged update_weight_fail, the tag onButtonYesClick matches to
                    // dismiss it.
                    llProgress.setVisibility(View.GONE);
                    showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "update_weight_fail", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "update_weight_fail", false);
            }
        }
    }

    // AsyncTask to update bp of user
    public class UpdateBPTask extends AsyncTask<MyGoalDao, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            // Shows the progress row before the blood-pressure request is sent.
            llProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(MyGoalDao... params) {
            JSONObject mJson = null;
            try {

                UserFunctions mFun = new UserFunctions();
                // The low reading is passed ahead of the high one in this call, the reverse of the
                // order in which the dialog collects them.
                mJson = mFun.updateBloodPressureTask(mPreference.getStringFromPreference("user_id", ""), params[0].bp_low, params[0].bp_high);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);
            try {
                if (mJson != null) {
                    JSONObject jsonResult = mJson.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
                    // Status 1 saves and commits goal_bp_status, then switches the blood-pressure
                    // icon to its selected image.
                    if (status_code == 1) {
                        String status_msg = jsonResult.getString("inner_result");
                        mPreference.saveBooleanInPreference("goal_bp_status", true);
                        mPreference.commitPreference();
                        ibBloodPressure.setImageDrawable(getResources().getDrawable(R.mipmap.ic_bp_select));
                        llProgress.setVisibility(View.GONE);
                    } else if (status_code == 0) {
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println(status_msg);
                        llProgress.setVisibility(View.GONE);
                        showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
                    } else {
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println(status_msg);
                        llProgress.setVisibility(View.GONE);
                    }
                } else {
                    llProgress.setVisibility(View.GONE);
                    // A null result and any parse failure share the retry dialog tagged
                    // update_bp_fail.
                    showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "update_bp_fail", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "update_bp_fail", false);
            }
        }
    }

    // AsyncTask to update sugar levels of user
    public class UpdateSugarLevelTask extends AsyncTask<MyGoalDao, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            // Shows the progress row before the sugar request is sent.
            llProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(MyGoalDao... params) {
            JSONObject mJson = null;
            try {

                UserFunctions mFun = new UserFunctions();
                // Sends the fasting reading first, then the PP reading.
                mJson = mFun.updateSugarLevelTask(mPreference.getStringFromPreference("user_id", ""), params[0].sugar_fasting, params[0].sugar_pp);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);
            try {
                if (mJson != null) {
                    JSONObject jsonResult = mJson.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
                    // Status 1 saves and commits goal_sugar_status, then switches the sugar icon
                    // to its selected image.
                    if (status_code == 1) {
                        String status_msg = jsonResult.getString("inner_result");
                        mPreference.saveBooleanInPreference("goal_sugar_status", true);
                        mPreference.commitPreference();
                        ibSugarLevel.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sugar_select));
                        llProgress.setVisibility(View.GONE);
                    } else if (status_code == 0) {
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println(status_msg);
                        llProgress.setVisibility(View.GONE);
                        showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
                    } else {
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println(status_msg);
                        llProgress.setVisibility(View.GONE);
                    }
                } else {
                    llProgress.setVisibility(View.GONE);
                    // A null result and any parse failure share the retry dialog tagged
                    // update_sugar_fail.
                    showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "update_sugar_fail", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "update_sugar_fail", false);
            }
        }
    }

    // AsyncTask to update cholesterol of user
    public class UpdateCholestrolTask extends AsyncTask<MyGoalDao, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            // Shows the progress row before the cholesterol request is sent.
            llProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(MyGoalDao... params) {
            JSONObject mJson = null;
            try {

                UserFunctions mFun = new UserFunctions();
                // Sends LDL, HDL and triglycerides in that order, all taken from the one
                // MyGoalDao.
                mJson = mFun.updateCholestrolTask(mPreference.getStringFromPreference("user_id", ""), params[0].ldl, params[0].hdl, params[0].triglycerides);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);
            try {
                if (mJson != null) {
                    JSONObject jsonResult = mJson.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
                    // Status 1 saves and commits goal_cholesterol_status, then switches the
                    // cholesterol icon to its selected image.
                    if (status_code == 1) {
                        String status_msg = jsonResult.getString("inner_result");
                        mPreference.saveBooleanInPreference("goal_cholesterol_status", true);
                        mPreference.commitPreference();
                        ibCholestrol.setImageDrawable(getResources().getDrawable(R.mipmap.ic_cholestrol_select));
                        llProgress.setVisibility(View.GONE);
                    } else if (status_code == 0) {
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println(status_msg);
                        llProgress.setVisibility(View.GONE);
                        showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
                    } else {
                        String status_msg = jsonResult.getString("inner_result");
                        System.out.println(status_msg);
                        llProgress.setVisibility(View.GONE);
                    }
                } else {
                    llProgress.setVisibility(View.GONE);
                    // A null result and any parse failure share the retry dialog tagged
                    // update_cholestrol_fail.
                    showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "update_cholestrol_fail", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "update_cholestrol_fail", false);
            }
        }
    }

    /**
     * Adds nothing to the base behaviour; task cleanup happens in onDestroyView, which the
     * fragment lifecycle runs before this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels each update task still held, because their onPostExecute touches llProgress and the
     * icons of the view being torn down. cancel(true) interrupts a running request, and a
     * cancelled AsyncTask gets onCancelled instead of onPostExecute. Fields keep finished tasks
     * too, and cancelling one of those has no effect.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mUpdateWeightTask != null) {
            mUpdateWeightTask.cancel(true);
        }

        if (mUpdateBPTask != null) {
            mUpdateBPTask.cancel(true);
        }

        if (mUpdateSugarLevelTask != null) {
            mUpdateSugarLevelTask.cancel(true);
        }

        if (mUpdateCholestrolTask != null) {
            mUpdateCholestrolTask.cancel(true);
        }
    }

    /**
     * The base handler runs first; each of the four update failure tags then only dismisses
     * customDialog, guarded against null, and any other tag is left to the base class.
     */
    @Override
    public void onButtonYesClick(String from) {
        super.onButtonYesClick(from);

        if (from.equalsIgnoreCase("update_weight_fail")) {
            if (customDialog != null) {
                customDialog.dismiss();
            }

        } else if (from.equalsIgnoreCase("update_bp_fail")) {
            if (customDialog != null) {
                customDialog.dismiss();
            }

        } else if (from.equalsIgnoreCase("update_sugar_fail")) {
            if (customDialog != null) {
                customDialog.dismiss();
            }

        } else if (from.equalsIgnoreCase("update_cholestrol_fail")) {
            if (customDialog != null) {
                customDialog.dismiss();
            }

        }
    }
}
