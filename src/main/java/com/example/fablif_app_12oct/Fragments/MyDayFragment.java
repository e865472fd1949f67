/*
 * Shows one day's logged food and exercise entries, or that day's score, fetched from a server for
 * the user id and date stored in preferences, and lets the user step the date and submit the day.
 * onCreateView binds the views, starts MyDayTask when a connection is reported and wires the date
 * arrows, the submit button and the retry controls; most of these paths end either by running a
 * new MyDayTask or by showing the network alert panel. The preference "current_date" is the shared
 * state: both tasks send it and the date label displays it. A date change saves it, then
 * broadcasts "ShowDate" and "RefreshData" locally, and this fragment's own receivers redraw the
 * label and refetch. The inner_status returned by MyDayTask picks which of the no-data, items or
 * score panels is shown.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.ActivityItemsDao;
import com.example.fablif_app_12oct.Dao.FoodItemDao;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.vlink.fablif.R;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * showCustomDialog, customDialog, onButtonYesClick and the date helpers such as
 * convertDateFormat2, minusOneDay and checkNextDate are not declared here, so they come from
 * BaseFragment or a class above it.
 */
public class MyDayFragment extends BaseFragment {

	/**
	 * Created at the end of initViews; it supplies "user_id" and "current_date" to both tasks and
	 * to the date label.
	 */
	Preference mPreference;
	/**
	 * Created first in initViews and asked before every fetch or submit; when it reports no
	 * connection, the network alert panel is shown instead.
	 */
	ConnectionDetector mConnectionDetector;
	/**
	 * Holds the most recently started fetch so that the refresh receiver and onDestroyView can
	 * cancel it; it is replaced each time, because an AsyncTask instance can run only once.
	 */
	MyDayTask mMyDayTask;
	/**
	 * Set only by the submit button and cancelled in onDestroyView.
	 */
	SubmitMyDayTask mSubmitMyDayTask;

	private LinearLayout llNoData;
	private LinearLayout llItesmView;
	private LinearLayout llScoreView;
	private LinearLayout llProgress;
	private LinearLayout llNetworkAlert;

	private TextView tvOops;
	private TextView tvNoData;
	private TextView tvYouEarned;
	private TextView tvScorePoint;
	private TextView tvSuggestionMsg;
	private TextView tvMyDayDate;
	private TextView tvFoodItems;
	private TextView tvFoodHeaderFoodItems;
	private TextView tvFoodHeaderCalories;
	private TextView tvFoodHeaderQty;

	private TextView tvActivityofDay;
	private TextView tvActivityExcer;
	private TextView tvActivityCalories;
	private TextView tvActivityQty;

	private TextView tvNoFoodData;
	private TextView tvNoActivityData;
	private TextView tvNetworkAlert;

	private TextView tvTotalCal1;
	private TextView tvTotalCal2;
	private TextView tvTotalCal3;
	private TextView tvColon1;
	private TextView tvColon2;
	private TextView tvColon3;
	private TextView tvTotalCalAmt;
	private TextView tvTotalDayAmt;
	private TextView tvTotalBurntAmt;

	private Button btnStartYourDay;
	private Button btnSubmitMyDay;
	private Button btnNetworkAlert;

	private ImageButton ibLeftDate;
	private ImageButton ibRightDate;

	private ListView lvFoodList;
	private ListView lvActivityList;
	/**
	 * Both stay null when the page is built through the no-argument constructor, until the Start
	 * Your Day button looks them up in the host activity.
	 */
	private ViewPager mViewPager;
	private SmartTabLayout mSmartTabLayout;

	/**
	 * This constructor sets the pager and tab layout that the Start Your Day button switches.
	 * After the system recreates the page through the no-argument one, the button takes them
	 * from the Track Day screen in the host activity.
	 */
	@SuppressLint("ValidFragment")
	public MyDayFragment(ViewPager viewPager, SmartTabLayout viewPagerTab) {
		this.mViewPager = viewPager;
		this.mSmartTabLayout = viewPagerTab;
	}

	/**
	 * Leaves mViewPager and mSmartTabLayout null; the Start Your Day handler fills them from the
	 * activity's views on first click.
	 */
	public MyDayFragment() {

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_myday, container,
				false);

		// Must run before any listener below is set up, since it assigns every view field,
		// mConnectionDetector and mPreference; without it the setOnClickListener calls would hit
		// null fields.
		initViews(rootView);
		// This sets the soft input mode on the host activity's window, so it also applies to the
		// activity's other pages.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		btnStartYourDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mViewPager == null) {
					mViewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
					mSmartTabLayout = (SmartTabLayout) getActivity().findViewById(R.id.viewpagertab);
				}
				// Index 1 is the pager's second page; calling setViewPager again binds the tab
				// strip to the pager so that the tab shown as selected matches the new page.
				mViewPager.setCurrentItem(1);
				mSmartTabLayout.setViewPager(mViewPager);

			}

		});

		// Initial load: a fetch when a connection is reported; otherwise the network alert panel
		// replaces the three content panels, and its two retry controls below can start the fetch
		// later.
		if (mConnectionDetector.isConnectingToInternet()) {
			mMyDayTask = new MyDayTask();
			mMyDayTask.execute("");
		} else {
			llNetworkAlert.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			llScoreView.setVisibility(View.GONE);
			llItesmView.setVisibility(View.GONE);
		}

		// The same three receivers are registered again in onResume and removed in onPause.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageSearchControl, new IntentFilter("SearchControl"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("ShowDate"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mRefreshDataReceiver, new IntentFilter("RefreshData"));

		ibLeftDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored date is saved and committed before the two broadcasts because the
				// ShowDate receiver reads "current_date" back from preferences and the new
				// MyDayTask sends whatever date is stored when it runs.
				if (checkPreviousDate(mPreference.getStringFromPreference(
						"current_date", "")) == true) {
					String strDate = minusOneDay(mPreference
							.getStringFromPreference("current_date",
									""));
					tvMyDayDate.setText(convertDateFormat2(strDate));
					mPreference.saveStringInPreference("current_date",
							strDate);
					mPreference.commitPreference();
					sendMessage();
					sendMessageRefresh();
				} else {
					// Only this text names the five-day limit; whether the step back is allowed is
					// decided by checkPreviousDate.
					showCustomDialog(getActivity(), "",
							"You cannot go back more than 5 days from today's date.",
							"OK", null, "", true);
				}
			}
		});

		ibRightDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Mirrors the left arrow: plusOneDay moves the stored date forward, and
				// checkNextDate decides whether the step is allowed.
				if (checkNextDate(mPreference.getStringFromPreference(
						"current_date", "")) == true) {
					String strDate = plusOneDay(mPreference
							.getStringFromPreference("current_date",
									""));
					tvMyDayDate.setText(convertDateFormat2(strDate));
					mPreference.saveStringInPreference("current_date",
							strDate);
					mPreference.commitPreference();
					sendMessage();
					sendMessageRefresh();
				} else {
					showCustomDialog(
							getActivity(),
							"",
							"Tomorrow is still a mystery! You cannot enter data for future date.",
							"OK", null, "", true);
				}
			}
		});

		// Submits the currently stored date; a successful submit is followed by a fresh MyDayTask
		// started from SubmitMyDayTask.onPostExecute.
		btnSubmitMyDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					mSubmitMyDayTask = new SubmitMyDayTask();
					mSubmitMyDayTask.execute("");
				} else {
					llNetworkAlert.setVisibility(View.VISIBLE);
					llNoData.setVisibility(View.GONE);
					llScoreView.setVisibility(View.GONE);
					llItesmView.setVisibility(View.GONE);
				}
			}
		});

		// Tapping anywhere on the alert panel retries the same way as its button below.
		llNetworkAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					mMyDayTask = new MyDayTask();
					mMyDayTask.execute("");
				} else {
					llNetworkAlert.setVisibility(View.VISIBLE);
					llNoData.setVisibility(View.GONE);
					llScoreView.setVisibility(View.GONE);
					llItesmView.setVisibility(View.GONE);
				}

			}
		});

		btnNetworkAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mConnectionDetector.isConnectingToInternet()) {
					mMyDayTask = new MyDayTask();
					mMyDayTask.execute("");
				} else {
					llNetworkAlert.setVisibility(View.VISIBLE);
					llNoData.setVisibility(View.GONE);
					llScoreView.setVisibility(View.GONE);
					llItesmView.setVisibility(View.GONE);
				}

			}
		});

		return rootView;
	}

	/**
	 * Binds every view from fragment_myday, applies one Avenir typeface loaded from assets to all
	 * the labels and buttons, then creates mPreference and shows the stored date in the date
	 * label.
	 */
	private void initViews(View rootView) {

		mConnectionDetector = new ConnectionDetector(getActivity());

		// Loaded once here for the whole layout; the list adapters load the same asset again for
		// each row.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/avenir_book.ttf");

		llNoData = (LinearLayout) rootView.findViewById(R.id.llNoData);
		llScoreView = (LinearLayout) rootView.findViewById(R.id.llScoreView);
		llItesmView = (LinearLayout) rootView.findViewById(R.id.llItemsView);
		llProgress = (LinearLayout) rootView.findViewById(R.id.llProgress);
		llNetworkAlert = (LinearLayout) rootView
				.findViewById(R.id.llNetworkAlert);

		tvOops = (TextView) rootView.findViewById(R.id.tvOops);
		tvNoData = (TextView) rootView.findViewById(R.id.tvNoData);
		tvYouEarned = (TextView) rootView.findViewById(R.id.tvYouEarned);
		tvScorePoint = (TextView) rootView.findViewById(R.id.tvScorePoint);
		tvSuggestionMsg = (TextView) rootView.findViewById(R.id.tvSuggestionMsg);
		tvMyDayDate = (TextView) rootView.findViewById(R.id.tvMyDayDate);
		tvFoodItems = (TextView) rootView.findViewById(R.id.tvFoodItems);
		tvFoodHeaderFoodItems = (TextView) rootView
				.findViewById(R.id.tvFoodHeaderFoodItems);
		tvFoodHeaderCalories = (TextView) rootView
				.findViewById(R.id.tvFoodHeaderCalories);
		tvFoodHeaderQty = (TextView) rootView.findViewById(R.id.tvFoodHeaderQty);
		tvActivityofDay = (TextView) rootView.findViewById(R.id.tvActivityofDay);
		tvActivityExcer = (TextView) rootView.findViewById(R.id.tvActivityExcer);
		tvActivityCalories = (TextView) rootView
				.findViewById(R.id.tvActivityCalories);
		tvActivityQty = (TextView) rootView.findViewById(R.id.tvActivityQty);
		tvNoFoodData = (TextView) rootView.findViewById(R.id.tvNooFoodData);
		tvNoActivityData = (TextView) rootView
				.findViewById(R.id.tvActivityNooData);
		tvNetworkAlert = (TextView) rootView.findViewById(R.id.tvNetworkAlert);

		tvTotalCal1 = (TextView) rootView.findViewById(R.id.tvTotalCal1);
		tvTotalCal2 = (TextView) rootView.findViewById(R.id.tvTotalCal2);
		tvTotalCal3 = (TextView) rootView.findViewById(R.id.tvTotalCal3);
		tvColon1 = (TextView) rootView.findViewById(R.id.tvColon1);
		tvColon2 = (TextView) rootView.findViewById(R.id.tvColon2);
		tvColon3 = (TextView) rootView.findViewById(R.id.tvColon3);
		tvTotalCalAmt = (TextView) rootView.findViewById(R.id.tvTotalCalAmt);
		tvTotalDayAmt = (TextView) rootView.findViewById(R.id.tvTotalDayAmt);
		tvTotalBurntAmt = (TextView) rootView.findViewById(R.id.tvTotalBurntAmt);

		btnStartYourDay = (Button) rootView.findViewById(R.id.btnStartYourDay);
		btnSubmitMyDay = (Button) rootView.findViewById(R.id.btnSubmitMyDay);
		btnNetworkAlert = (Button) rootView.findViewById(R.id.btnNetworkAlert);

		ibLeftDate = (ImageButton) rootView.findViewById(R.id.ibLeftDate);
		ibRightDate = (ImageButton) rootView.findViewById(R.id.ibRightDate);

		lvFoodList = (ListView) rootView.findViewById(R.id.lvFoodList);
		lvActivityList = (ListView) rootView.findViewById(R.id.lvActivityList);

		tvOops.setTypeface(face);
		tvNoData.setTypeface(face);
		tvYouEarned.setTypeface(face);
		tvScorePoint.setTypeface(face);
		tvSuggestionMsg.setTypeface(face);
		tvMyDayDate.setTypeface(face);
		tvFoodItems.setTypeface(face);
		tvFoodHeaderFoodItems.setTypeface(face);
		tvFoodHeaderCalories.setTypeface(face);
		tvFoodHeaderQty.setTypeface(face);
		tvActivityofDay.setTypeface(face);
		tvActivityExcer.setTypeface(face);
		tvActivityCalories.setTypeface(face);
		tvActivityQty.setTypeface(face);
		btnStartYourDay.setTypeface(face);
		btnSubmitMyDay.setTypeface(face);
		tvNoActivityData.setTypeface(face);
		tvNoFoodData.setTypeface(face);
		tvNetworkAlert.setTypeface(face);
		btnNetworkAlert.setTypeface(face);

		tvTotalCal1.setTypeface(face);
		tvTotalCal2.setTypeface(face);
		tvTotalCal3.setTypeface(face);
		tvColon1.setTypeface(face);
		tvColon2.setTypeface(face);
		tvColon3.setTypeface(face);
		tvTotalCalAmt.setTypeface(face);
		tvTotalBurntAmt.setTypeface(face);
		tvTotalDayAmt.setTypeface(face);

		// Created after the views are bound because the next line needs both the preference and
		// tvMyDayDate.
		mPreference = new Preference(getActivity());
		tvMyDayDate.setText(convertDateFormat2(mPreference
				.getStringFromPreference("current_date", "")));
	}

	/**
	 * Fetches the stored date's data: onPreExecute shows only the progress panel, doInBackground
	 * calls the server on a worker thread, and onPostExecute picks one panel from the returned
	 * inner_status.
	 */
	public class MyDayTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			System.out.println("bbbbbbxxxxxxxxxxxx my day");
			// Every content panel is hidden here, so after the result arrives only the panel
			// chosen in onPostExecute is visible.
			llProgress.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			llItesmView.setVisibility(View.GONE);
			llScoreView.setVisibility(View.GONE);
			llNetworkAlert.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {
				// Preferences are read when the task runs, not when it is created, so a date
				// change committed just before execute is the one sent.
				mJson = mFunc.trackMyDay_MyDay(mPreference.getStringFromPreference("user_id",""),mPreference.getStringFromPreference("current_date", ""));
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

					JSONObject jsonResult = mJson.getJSONObject("result");
					// inner_status arrives as a string and is parsed to an int; the branches below
					// handle 0, 1, 2 and -1.
					int status_code = Integer.parseInt(jsonResult
							.getString("inner_status"));
					// Status 0 shows the no-data panel, stores commit_status false and broadcasts
					// commit_check so that "SearchControl" listeners can read the new flag.
					if (status_code == 0) {
						llNoData.setVisibility(View.VISIBLE);
						llNetworkAlert.setVisibility(View.GONE);
						llItesmView.setVisibility(View.GONE);
						llScoreView.setVisibility(View.GONE);
						// The value is discarded, but getString throws JSONException when
						// "inner_result" is missing, which sends control to the catch below and
						// its retry dialog.
						jsonResult.getString("inner_result");
						llProgress.setVisibility(View.GONE);
						mPreference.saveBooleanInPreference("commit_status",
								false);
						mPreference.commitPreference();
						sendMessageCommit();
					} else if (status_code == 1) {
						llNoData.setVisibility(View.GONE);
						llItesmView.setVisibility(View.VISIBLE);
						llNetworkAlert.setVisibility(View.GONE);
						llScoreView.setVisibility(View.GONE);
						llProgress.setVisibility(View.GONE);
						mPreference.saveBooleanInPreference("commit_status",
								false);
						mPreference.commitPreference();
						sendMessageCommit();
						JSONObject jsonInnerResult = jsonResult
								.getJSONObject("inner_result");
						JSONArray mJsonFoodArr = jsonInnerResult
								.getJSONArray("food");
						FoodItemDao mFoodItems;
						Vector<FoodItemDao> mVecFoodItems = new Vector<FoodItemDao>();
						// An empty food array hides the list and shows tvNoFoodData instead.
						if (mJsonFoodArr != null && mJsonFoodArr.length() > 0) {
							for (int i = 0; i < mJsonFoodArr.length(); i++) {
								JSONObject mJsonArr = mJsonFoodArr
										.getJSONObject(i);
								mFoodItems = new FoodItemDao();
								// _id is the position in the response as a string: the third entry
								// gets "2".
								mFoodItems._id = i + "";
								// Every field is read with getString, so an entry lacking any of
								// these seven keys throws JSONException and the whole result falls
								// through to the retry dialog.
								mFoodItems.entry_id = mJsonArr
										.getString("entry_no");
								mFoodItems.activity_id = mJsonArr
										.getString("activityId");
								mFoodItems.activity = mJsonArr
										.getString("activity");
								mFoodItems.remarks = mJsonArr
										.getString("remarks");
								mFoodItems.score = mJsonArr.getString("score");
								mFoodItems.quantity = mJsonArr
										.getString("quantity");
								mFoodItems.diet_indicator = mJsonArr
										.getString("diet_indicator");

								mVecFoodItems.add(mFoodItems);
							}

							lvFoodList.setAdapter(new FoodItemsAdapter(
									getActivity(), mVecFoodItems));

							lvFoodList.setVisibility(View.VISIBLE);
							tvNoFoodData.setVisibility(View.GONE);
						} else {
							lvFoodList.setVisibility(View.GONE);
							tvNoFoodData.setVisibility(View.VISIBLE);
						}

						// getJSONArray throws JSONException if the "excercise" key is absent,
						// which reaches the catch below.
						JSONArray mJsonActivityArr = jsonInnerResult
								.getJSONArray("excercise");
						ActivityItemsDao mActivityItems;
						Vector<ActivityItemsDao> mVecActivityItems = new Vector<ActivityItemsDao>();
						// An empty exercise array shows tvNoActivityData in place of the list.
						if (mJsonFoodArr != null && mJsonActivityArr.length() > 0) {
							for (int i = 0; i < mJsonActivityArr.length(); i++) {
								JSONObject mJsonArr = mJsonActivityArr
										.getJSONObject(i);
								mActivityItems = new ActivityItemsDao();
								mActivityItems._id = i + "";
								mActivityItems.entry_id = mJsonArr
										.getString("entry_no");
								mActivityItems.activity_id = mJsonArr
										.getString("activityId");
								mActivityItems.activity = mJsonArr
										.getString("activity");
								mActivityItems.remarks = mJsonArr
										.getString("remarks");
								mActivityItems.score = mJsonArr
										.getString("score");
								mActivityItems.quantity = mJsonArr
										.getString("quantity");
								mActivityItems.diet_indicator = mJsonArr
										.getString("diet_indicator");
								mVecActivityItems.add(mActivityItems);
							}

							lvActivityList
									.setAdapter(new ActivityItemsAdapter(
											getActivity(), mVecActivityItems));

							lvActivityList.setVisibility(View.VISIBLE);
							tvNoActivityData.setVisibility(View.GONE);
						} else {
							lvActivityList.setVisibility(View.GONE);
							tvNoActivityData.setVisibility(View.VISIBLE);
						}

					} else if (status_code == 2) {
						llNoData.setVisibility(View.GONE);
						llItesmView.setVisibility(View.GONE);
						llScoreView.setVisibility(View.VISIBLE);
						llProgress.setVisibility(View.GONE);
						llNetworkAlert.setVisibility(View.GONE);
						mPreference.saveBooleanInPreference("commit_status",
								true);
						mPreference.commitPreference();
						sendMessageCommit();
						JSONObject jsonInnerResult = jsonResult
								.getJSONObject("inner_result");

						// Missing or JSON-null fields get fallback text; consumed and burnt fall
						// back to "0" so that the subtraction below always has numbers to parse.
						if (jsonInnerResult.isNull("score")) {
							tvScorePoint.setText("Not Available");
						} else {
							tvScorePoint.setText(jsonInnerResult
									.getString("score"));
						}

						if (jsonInnerResult.isNull("message")) {
							tvSuggestionMsg.setText("Not Available");
						} else {
							tvSuggestionMsg.setText(jsonInnerResult
									.getString("message"));
						}

						if (jsonInnerResult.isNull("consumed")) {
							tvTotalCalAmt.setText("0");
						} else {
							tvTotalCalAmt.setText(jsonInnerResult
									.getString("consumed"));
						}

						if (jsonInnerResult.isNull("burnt")) {
							tvTotalBurntAmt.setText("0");
						} else {
							tvTotalBurntAmt.setText(jsonInnerResult
									.getString("burnt"));
						}

						// The net figure is computed from the label text just set: consumed "1800"
						// and burnt "450" give "1350". Both values must be whole-number strings
						// for Integer.parseInt.
						tvTotalDayAmt
								.setText((Integer.parseInt(tvTotalCalAmt
										.getText().toString()) - Integer
										.parseInt(tvTotalBurntAmt.getText()
												.toString()))
										+ "");

					} else if (status_code == -1) {
						llProgress.setVisibility(View.GONE);
					}

				} else {
					// A null response, including one caused by the encoding exception, uses the
					// "get_fail" tag, which onButtonYesClick handles by fetching again.
					showCustomDialog(
							getActivity(),
							"",
							"Server not responding due to slow internet connection \nTry Again",
							"OK", null, "get_fail", false);
				}
			} catch (JSONException e) {
				// Malformed or incomplete JSON hides the progress panel and offers the same retry
				// dialog.
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);
				showCustomDialog(
						getActivity(),
						"",
						"Server not responding due to slow internet connection \nTry Again",
						"OK", null, "get_fail", false);
			}
		}
	}

	/**
	 * Feeds lvFoodList from the parsed food entries; each row shows the activity name, score,
	 * remarks and quantity, plus a color bar chosen by diet_indicator.
	 */
	public class FoodItemsAdapter extends BaseAdapter {
		Vector<FoodItemDao> mVecFoodItems;

		public FoodItemsAdapter(FragmentActivity activity,
				Vector<FoodItemDao> mVecFoodItems) {
			this.mVecFoodItems = mVecFoodItems;
		}

		@Override
		public int getCount() {
			return mVecFoodItems.size();
		}

		@Override
		public FoodItemDao getItem(int position) {
			return mVecFoodItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is its position, matching the _id assigned while parsing.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FoodItemDao mFoodItemDao = mVecFoodItems.get(position);
			// A recycled row view is reused as is; a new one is inflated only when the list has
			// none to give.
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.fragment_add_food_list_item, null);

			TextView tvFoodTitle = (TextView) convertView
					.findViewById(R.id.tvFoodTitle);
			TextView tvFoodCalories = (TextView) convertView
					.findViewById(R.id.tvFoodCalories);
			TextView tvFoodQty = (TextView) convertView
					.findViewById(R.id.tvFoodQty);
			TextView tvFoodSugg = (TextView) convertView
					.findViewById(R.id.tvFoodSugg);
			View view_indicator = convertView
					.findViewById(R.id.view_indicator);

			Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/avenir_book.ttf");

			tvFoodTitle.setTypeface(face);
			tvFoodCalories.setTypeface(face);
			tvFoodQty.setTypeface(face);
			tvFoodSugg.setTypeface(face);

			tvFoodTitle.setText(mFoodItemDao.activity);
			tvFoodCalories.setText(mFoodItemDao.score);
			tvFoodSugg.setText(mFoodItemDao.remarks);
			tvFoodQty.setText(mFoodItemDao.quantity);

			// The match ignores case, so "A" and "a" both select the avoid color; with any other
			// value no color is set here.
			if (mFoodItemDao.diet_indicator.toString().equalsIgnoreCase("a")) {
				view_indicator.setBackgroundColor(getResources().getColor(
						R.color.avoid));
			} else if (mFoodItemDao.diet_indicator.toString().equalsIgnoreCase(
					"m")) {
				view_indicator.setBackgroundColor(getResources().getColor(
						R.color.moderate));
			} else if (mFoodItemDao.diet_indicator.toString().equalsIgnoreCase(
					"u")) {
				view_indicator.setBackgroundColor(getResources().getColor(
						R.color.useful));
			}

			return convertView;
		}
	}

	/**
	 * Same row layout and field mapping as FoodItemsAdapter, applied to the exercise entries in
	 * lvActivityList, with the same indicator colors.
	 */
	public class ActivityItemsAdapter extends BaseAdapter {
		Vector<ActivityItemsDao> mVecActivityItems;

		public ActivityItemsAdapter(FragmentActivity activity,
				Vector<ActivityItemsDao> mVecActivityItems) {
			this.mVecActivityItems = mVecActivityItems;
		}

		@Override
		public int getCount() {
			return mVecActivityItems.size();
		}

		@Override
		public ActivityItemsDao getItem(int position) {
			return mVecActivityItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityItemsDao mActivityItemDao = mVecActivityItems.get(position);
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.fragment_add_food_list_item, null);

			TextView tvFoodTitle = (TextView) convertView
					.findViewById(R.id.tvFoodTitle);
			TextView tvFoodCalories = (TextView) convertView
					.findViewById(R.id.tvFoodCalories);
			TextView tvFoodQty = (TextView) convertView
					.findViewById(R.id.tvFoodQty);
			TextView tvFoodSugg = (TextView) convertView
					.findViewById(R.id.tvFoodSugg);
			View view_indicator = convertView
					.findViewById(R.id.view_indicator);

			Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/avenir_book.ttf");

			tvFoodTitle.setTypeface(face);
			tvFoodCalories.setTypeface(face);
			tvFoodQty.setTypeface(face);
			tvFoodSugg.setTypeface(face);

			tvFoodTitle.setText(mActivityItemDao.activity);
			tvFoodCalories.setText(mActivityItemDao.score);
			tvFoodSugg.setText(mActivityItemDao.remarks);
			tvFoodQty.setText(mActivityItemDao.quantity);

			if (mActivityItemDao.diet_indicator.toString().equalsIgnoreCase(
					"a")) {
				view_indicator.setBackgroundColor(getResources().getColor(
						R.color.avoid));
			} else if (mActivityItemDao.diet_indicator.toString()
					.equalsIgnoreCase("m")) {
				view_indicator.setBackgroundColor(getResources().getColor(
						R.color.moderate));
			} else if (mActivityItemDao.diet_indicator.toString()
					.equalsIgnoreCase("u")) {
				view_indicator.setBackgroundColor(getResources().getColor(
						R.color.useful));
			}
			return convertView;
		}
	}

	/**
	 * Within this class it only logs the message; it also receives the commit_check broadcasts
	 * this fragment sends itself.
	 */
	private BroadcastReceiver mMessageSearchControl = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			System.out
					.println("bbbbbbbbbbb day search control : " + message);
		}
	};

	/**
	 * Sent after each write of commit_status in MyDayTask, on the action that
	 * mMessageSearchControl listens for.
	 */
	private void sendMessageCommit() {
		Intent intent = new Intent("SearchControl");
		intent.putExtra("message", "commit_check");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Ignores the extra except for logging and redraws the date label from "current_date", so the
	 * label follows the date stored in preferences whenever a ShowDate broadcast arrives.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			System.out.println("bbbbbbbbbbb day show date : " + message);
			tvMyDayDate.setText(convertDateFormat2(mPreference
					.getStringFromPreference("current_date", "")));
		}
	};

	/**
	 * Both arrows send the same "left_date" extra; receivers use only the action.
	 */
	private void sendMessage() {
		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("ShowDate");
		intent.putExtra("message", "left_date");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Refetches for the stored date whenever a "RefreshData" broadcast arrives, including the ones
	 * this fragment sends after moving the date.
	 */
	private BroadcastReceiver mRefreshDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			System.out.println("bbbbbbbbbbb day refresh data : " + message);

			if (mConnectionDetector.isConnectingToInternet()) {
				// No task exists yet if the fragment started offline
				if (mMyDayTask != null && mMyDayTask.getStatus() == AsyncTask.Status.RUNNING) {
					// Cancelling with true keeps the older task's onPostExecute from running, so a
					// slower reply for the previous date cannot replace the new date's panels. A
					// task still pending is not cancelled.
					mMyDayTask.cancel(true);
				}

				mMyDayTask = new MyDayTask();
				mMyDayTask.execute("");
			} else {
				llNetworkAlert.setVisibility(View.VISIBLE);
				llNoData.setVisibility(View.GONE);
				llScoreView.setVisibility(View.GONE);
				llItesmView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Sent after each date change; mRefreshDataReceiver answers it by starting a new fetch.
	 */
	private void sendMessageRefresh() {
		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("RefreshData");
		intent.putExtra("message", "left_date");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Submits the stored date for the stored user; status 1 is followed by a fresh MyDayTask,
	 * while -1, 0 and 2 show the server's inner_result text and restore the items panel.
	 */
	public class SubmitMyDayTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			llItesmView.setVisibility(View.GONE);
			llScoreView.setVisibility(View.GONE);
			llNetworkAlert.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {
				// As in MyDayTask, an encoding exception leaves the result null and leads to the
				// "submit_fail" dialog.
				mJson = mFunc.sbumitMyDayTask(mPreference.getStringFromPreference("user_id",""),mPreference.getStringFromPreference("current_date", ""));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return mJson;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);

			try {
				if (jsonObject != null) {
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					int status_code = Integer.parseInt(jsonResult
							.getString("inner_status"));
					String status_msg = "";
					if (status_code == 1) {
						// The progress panel is left visible here because the new MyDayTask's
						// onPreExecute keeps it shown until its own result picks a panel.
						mMyDayTask = new MyDayTask();
						mMyDayTask.execute("");

					} else if (status_code == -1) {
						// The server's text in inner_result is shown as is; the dialog uses an
						// empty tag, so onButtonYesClick takes neither of its branches for it.
						status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK",
								null, "", true);
						llProgress.setVisibility(View.GONE);
						llItesmView.setVisibility(View.VISIBLE);
					} else if (status_code == 0) {
						status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK",
								null, "", true);
						llProgress.setVisibility(View.GONE);
						llItesmView.setVisibility(View.VISIBLE);
					} else if (status_code == 2) {
						status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK",
								null, "", true);
						llProgress.setVisibility(View.GONE);
						llItesmView.setVisibility(View.VISIBLE);
					}

				} else {
					llProgress.setVisibility(View.GONE);
					llItesmView.setVisibility(View.VISIBLE);
					showCustomDialog(
							getActivity(),
							"",
							"Server not responding due to slow internet connection \nTry Again",
							"OK", null, "submit_fail", false);
				}

			} catch (Exception e) {
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);
				llItesmView.setVisibility(View.VISIBLE);
				showCustomDialog(
						getActivity(),
						"",
						"Server not responding due to slow internet connection \nTry Again",
						"OK", null, "submit_fail", false);
			}
		}

	}

	/**
	 * Dispatches on the tag given to showCustomDialog: "submit_fail" only dismisses the dialog,
	 * while "get_fail" retries the fetch or shows the network alert panel. Other tags get only the
	 * superclass handling.
	 */
	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);

		if (from.equalsIgnoreCase("submit_fail")) {
			if (customDialog != null)
				customDialog.dismiss();
		} else if (from.equalsIgnoreCase("get_fail")) {

			if (mConnectionDetector.isConnectingToInternet()) {
				mMyDayTask = new MyDayTask();
				mMyDayTask.execute("");
			} else {
				llNetworkAlert.setVisibility(View.VISIBLE);
				llNoData.setVisibility(View.GONE);
				llScoreView.setVisibility(View.GONE);
				llItesmView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cancelling both tasks stops their onPostExecute from touching views of a layout that has
	 * been destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mMyDayTask != null) {
			mMyDayTask.cancel(true);
		}

		if (mSubmitMyDayTask != null) {
			mSubmitMyDayTask.cancel(true);
		}
	}

	/**
	 * Restores the three receivers removed in onPause; it does not fetch again, so a broadcast
	 * sent while the fragment was paused is not acted on.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageSearchControl, new IntentFilter("SearchControl"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("ShowDate"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mRefreshDataReceiver, new IntentFilter("RefreshData"));
	}

	/**
	 * After this no ShowDate, RefreshData or SearchControl broadcast reaches the fragment until
	 * onResume registers the receivers again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mMessageReceiver != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					mMessageReceiver);
		if (mRefreshDataReceiver != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					mRefreshDataReceiver);
		if (mMessageSearchControl != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					mMessageSearchControl);

	}

}
