/*
 * Lets a member log and edit timed activities for the date saved in preferences under
 * "current_date", through a search box, a grid of frequent activities and a list of that day's
 * entries. On creation, on a retry tap and on each "RefreshData" broadcast, GetFoodTask loads the
 * day's entries into AddFoodAdapter and then starts FrequentFoodTask, which fills the grid.
 * Picking an activity opens a dialog whose minute wheel sets QTY and CALORY; its submit copies the
 * item into ITEM_ID, ITEM_NAME and REMARKS and starts AddFoodTask, or EditActivityEntryTask on the
 * edit path. Those five fields are shared state written by the dialogs and read by the tasks, so a
 * dialog must fill them before its task starts. The date arrows move "current_date" by one day and
 * broadcast "ShowDate" and "RefreshData" so every listening fragment redraws.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.CustomViews.CustomEditText;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.ActivityItemsDao;
import com.example.fablif_app_12oct.Dao.FoodSearchDao;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.evnerio.fablif_app_12oct.Adapter.SearchActivityAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.vlink.fablif.R;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivityTaskFragment extends BaseFragment{

	
	private ProgressBar mProgressBar;
	boolean scrolling = false;
	/**
	 * Minute values offered by the dialog wheel, in wheel order. Index 0 is "5", which is why the
	 * add dialog starts with QTY "5" and CALORY at five times the per-minute point value.
	 */
	final String[] quantity = { "5", "10", "15", "20", "25", "30", "35", "40","45", "50", "55", "60", "75", "90","105", "120"};
	private CustomEditText etActivitySearch;
	private ImageButton ibLeftDate, ibRightDate;
	private TextView tvActivityEntryDate, tvActivityItems, tvCalories,
			tvNoActivityData, tvFreqentActivity, tvNoFrequentData,tvQty,tvNetworkAlert;
	private Button btnNetworkAlert;
	LinearLayout llSearchBar,llProgress;
	private LinearLayout llActivityTask,llNetworkAlert;
	private ListView lvActivityEntry;
	private GridView gridFrequentActivity;
	Preference mPreference;
	GetFoodTask mGetFoodTask;
	GetSingleItemCalTask mGetSingleItemCalTask;
	AddFoodTask mAddFoodTask;
	EditActivityEntryTask mEditActivityEntryTask;
	/**
	 * Hand-off fields between a dialog and the upload task it starts. The dialog writes them on
	 * wheel change and on submit, and AddFoodTask or EditActivityEntryTask reads them later in
	 * doInBackground. Only one dialog's values can be held at a time.
	 */
	String CALORY, ITEM_ID, ITEM_NAME, REMARKS, QTY;
	FrequentFoodTask mFrequentFoodTask;
	ConnectionDetector mConnectionDetector;
	/**
	 * Search-field icons. Only clear_right's intrinsic width is read, by the touch listener, to
	 * size the tap zone that clears the text.
	 */
	Drawable clear_right, clear_left;
	ViewPager mViewPager;
	SmartTabLayout mSmartTabLayout;
	
	
	/**
	 * Public no-argument constructor, which the framework uses when it recreates the fragment. An
	 * instance built this way has no pager or tab layout set.
	 */
	public MemberActivityTaskFragment() {
		super();
	}
	
	/**
	 * Keeps the pager and tab layout given by the host. Lint's ValidFragment check is suppressed
	 * because of this extra constructor, and these references are not restored when the system
	 * recreates the fragment through the no-argument one.
	 */
	@SuppressLint("ValidFragment")
	public MemberActivityTaskFragment(ViewPager viewPager, SmartTabLayout viewPagerTab) {
		super();	
		this.mViewPager = viewPager;
		mSmartTabLayout = viewPagerTab;
	}
	
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated without attaching it, because the fragment manager adds the
		// returned root view to the container.
		View rootView = inflater.inflate(R.layout.fragment_activity_entry, container, false);
		// initViews must run first: it creates mPreference and mConnectionDetector and looks up
		// every view that the listeners and the first load below use.
		initViews(rootView);	
		// Pan mode moves the window so the focused search field stays visible above the keyboard,
		// instead of resizing the layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		etActivitySearch.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						/** Clear the search text when the right-hand icon is tapped */
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// A tap counts as "clear" only when its x position falls within the
							// icon's width from the right edge. For example, with a 600 px field
							// and a 48 px icon, a release at x > 552 empties the text.
							if (event.getX() > etActivitySearch.getWidth()
									- clear_right.getIntrinsicWidth()) {
								etActivitySearch.setText("");
								// Marking the event cancelled makes the field treat the tap as
								// aborted, so it does not also act on it as a normal tap.
								// Returning false still passes the event on to the field's own
								// handling.
								event.setAction(MotionEvent.ACTION_CANCEL);
							}
						}
						return false;
					}
				});

		etActivitySearch
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					
					// A blank or whitespace-only query only shows a toast. Any other text just
					// hides the keyboard, because suggestions come from the adapter as the user
					// types, not from this action.
					if (etActivitySearch.getText().toString().trim()
							.equalsIgnoreCase("")) {

						Toast.makeText(getActivity(),
								"Please enter activity name", Toast.LENGTH_SHORT)
								.show();
					}else {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

						imm.hideSoftInputFromWindow(etActivitySearch.getWindowToken(), 0);
					}


				}

				// Returning false leaves the IME action to the default handling as well.
				return false;
			}

		});



		// A threshold of 1 asks for suggestions once a single character has been typed.
		etActivitySearch.setThreshold(1);
		etActivitySearch
				.setAdapter(new SearchActivityAdapter(getActivity()));
		// The progress bar is handed to the search field, separate from the llProgress area that
		// the tasks toggle.
		etActivitySearch.setLoadingIndicator(mProgressBar);
		etActivitySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The cast requires that every suggestion item from the search adapter is a
				// FoodSearchDao.
				FoodSearchDao activityItem = (FoodSearchDao) parent.getItemAtPosition(position);
				// A suggestion whose title equals this exact text (case ignored) is treated as a
				// placeholder: the field is only cleared. Any other suggestion opens the add
				// dialog.
				if(activityItem.search_title.toString().equalsIgnoreCase("No matching activtiy found.")){
					hideSoftKeyboard(getActivity());
					etActivitySearch.setText("");		
				}else {
					etActivitySearch.setText(activityItem.search_title);
					hideSoftKeyboard(getActivity());				
					
					// There is no grid cell to re-enable on the search path, so null is passed as
					// llFrequent and the dialog skips that step.
					showFoodEntryDialog(activityItem,null);

					// The field is emptied right after the dialog opens, so the next search starts
					// from blank text while the dialog keeps its own copy of the item.
					etActivitySearch.setText("");		
				}
			}
		});

	
		
		/** Register a receiver to provide search control events to this fragment  */
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageSearchControl,
				new IntentFilter("SearchControl"));
		/** Register a receiver to provide show date to this fragment  */
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("ShowDate"));
		/** Register a receiver to provide refresh data to this fragment  */
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshDataReceiver,
				new IntentFilter("RefreshData"));
		
		
		ibLeftDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				/** Check limit for back dates */
				if(checkPreviousDate(mPreference.getStringFromPreference("current_date", ""))){
					// The back arrow moves the date only when checkPreviousDate allows it; the
					// refusal message states a limit of five days before today. The new date is
					// saved and committed before the broadcasts, because the receivers read
					// "current_date" from preferences rather than from the intent.
					String strDate =  minusOneDay(mPreference.getStringFromPreference("current_date",""));
					tvActivityEntryDate.setText(convertDateFormat2(strDate));
					mPreference.saveStringInPreference("current_date", strDate);
					mPreference.commitPreference();
					// "ShowDate" makes every listener, this fragment included, redraw its date
					// label; "RefreshData" makes them reload the day's entries.
					sendMessage();
					sendMessageRefresh();
				}else{
					showCustomDialog(getActivity(),"", "You cannot go back more than 5 days from today's date.","OK",null,"",true);
				}

			}
		});

		ibRightDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(checkNextDate(mPreference.getStringFromPreference("current_date", ""))){
					// The forward arrow mirrors the back arrow. checkNextDate guards against
					// moving past today, and in that case the message about future dates is shown
					// instead.
					String strDate =  plusOneDay(mPreference.getStringFromPreference("current_date",""));
					tvActivityEntryDate.setText(convertDateFormat2(strDate));
					mPreference.saveStringInPreference("current_date", strDate);
					mPreference.commitPreference();
					sendMessage();
					sendMessageRefresh();
				}else{
					showCustomDialog(getActivity(),"", "Tomorrow is still a mystery! You cannot enter data for future date.","OK",null,"",true);
				}

			}
		});
		
		// The first load uses GetFoodTask(0), the mode that shows the llProgress spinner. When
		// offline, only the network alert is shown and nothing is fetched until a retry tap.
		if(mConnectionDetector.isConnectingToInternet()){
			llNetworkAlert.setVisibility(View.GONE);
			llActivityTask.setVisibility(View.VISIBLE);
			mGetFoodTask = new GetFoodTask(0);
			mGetFoodTask.execute("");
		}else{
			llNetworkAlert.setVisibility(View.VISIBLE);
			llActivityTask.setVisibility(View.GONE);
		}
		
		// Tapping anywhere on the alert area retries with the same check as on creation: when
		// online, the entry area is shown again and a full load with the spinner is started.
		llNetworkAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mConnectionDetector.isConnectingToInternet()){
					llNetworkAlert.setVisibility(View.GONE);
					llActivityTask.setVisibility(View.VISIBLE);
					mGetFoodTask = new GetFoodTask(0);
					mGetFoodTask.execute("");
				}else{
					llNetworkAlert.setVisibility(View.VISIBLE);
					llActivityTask.setVisibility(View.GONE);
				}
			}
		});
		
		// The alert's button repeats the same retry as the alert area, so both targets behave the
		// same.
		btnNetworkAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mConnectionDetector.isConnectingToInternet()){
					llNetworkAlert.setVisibility(View.GONE);
					llActivityTask.setVisibility(View.VISIBLE);
					mGetFoodTask = new GetFoodTask(0);
					mGetFoodTask.execute("");
				}else{
					llNetworkAlert.setVisibility(View.VISIBLE);
					llActivityTask.setVisibility(View.GONE);
				}
			}
		});
		
		return rootView;
	}
	
	/**
	 * The keyboard is hidden by the window token of the activity's currently focused view, so a
	 * view must have focus when this is called. The suggestion click path calls it while the
	 * search field is still in use.
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(
	            Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(
	        activity.getCurrentFocus().getWindowToken(), 0);
	}


	/**Broadcast Receiver to show date */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The "message" extra is only logged. The label is rebuilt from the saved
			// "current_date", which the sender must have committed before broadcasting.
			String message = intent.getStringExtra("message");
			System.out.println("bbbbbbbbbbb activity show date : " + message);
			tvActivityEntryDate.setText(convertDateFormat2(mPreference.getStringFromPreference("current_date", "")));

		}
	};
	
	
	/**Broadcast Receiver to enable or disable the search field */
	private BroadcastReceiver mMessageSearchControl = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String message = intent.getStringExtra("message");
			System.out.println("bbbbbbbbbbb activity search control : " + message);
			// The saved "commit_status" flag decides whether the search field is locked. While the
			// flag is true, the field is disabled and its hint explains that the date's data is
			// already saved; otherwise searching is enabled again.
			if(mPreference.getbooleanFromPreference("commit_status", false)){
				etActivitySearch.setEnabled(false);
				etActivitySearch.setHint("Data for this date is already saved.");				
			}else {
				etActivitySearch.setEnabled(true);
				etActivitySearch.setHint("Search Items");				
			}



		}
	};
	
	/**Broadcast Receiver to refresh data */
	private BroadcastReceiver mRefreshDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String message = intent.getStringExtra("message");
			System.out.println("bbbbbbbbbbb activity refresh data : " + message);
				if(mConnectionDetector.isConnectingToInternet()){
					llNetworkAlert.setVisibility(View.GONE);
					llActivityTask.setVisibility(View.VISIBLE);
					// Reloads use mode 1, which keeps the spinner hidden so a background refresh
					// does not cover the list.
					mGetFoodTask = new GetFoodTask(1);
					mGetFoodTask.execute("");
				}else{
					llNetworkAlert.setVisibility(View.VISIBLE);
					llActivityTask.setVisibility(View.GONE);
				}
				


		}
	};


	/**Send Broadcast message to another Fragment */
	private void sendMessage() {
		Log.d("sender", "Broadcasting message");
		// The extra's value is only logged by the receivers in this class; what matters to them is
		// the action name.
		Intent intent = new Intent("ShowDate");
		// You can also include some extra data.
		intent.putExtra("message", "left_date");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**Send Broadcast message to another Fragment */
	private void sendMessageRefresh() {
		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("RefreshData");
		// You can also include some extra data.
		intent.putExtra("message", "left_date");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**Send Broadcast message to another Fragment */
	private void sendMessageCommit() {
		Log.d("sender", "Commit Control");
		// "SearchControl" makes each listener re-read "commit_status" and lock or unlock its
		// search field.
		Intent intent = new Intent("SearchControl");
		// You can also include some extra data.
		intent.putExtra("message", "commit_check");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	
	private void initViews(View rootView) {
		
		llNetworkAlert = (LinearLayout)rootView.findViewById(R.id.llNetworkAlert);
		btnNetworkAlert = (Button)rootView.findViewById(R.id.btnNetworkAlert);
		tvNetworkAlert = (TextView)rootView.findViewById(R.id.tvNetworkAlert);
		llActivityTask = (LinearLayout)rootView.findViewById(R.id.llActivityTask);
		llProgress = (LinearLayout)rootView.findViewById(R.id.llProgress);

		llSearchBar = (LinearLayout)rootView.findViewById(R.id.llSearchBar);
		// The search bar is always hidden here, so the field's state is set below only through its
		// enabled flag and its hint.
		llSearchBar.setVisibility(View.GONE);
		
		
		// These helpers are created here, not in a constructor, because they need the attached
		// activity as context. Every later preference read and connectivity check depends on them.
		mConnectionDetector = new ConnectionDetector(getActivity());
		mPreference = new Preference(getActivity());
		
		// The same asset font is loaded again in each dialog and list row that needs it.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");
		
		etActivitySearch = (CustomEditText) rootView.findViewById(R.id.etActivitySearch);
		
		clear_right = getResources().getDrawable(R.mipmap.ic_nav_cancel);
		clear_left = getResources().getDrawable(R.mipmap.ic_action_search);
		clear_right.setBounds(0, 0, clear_right.getIntrinsicWidth(),clear_right.getIntrinsicHeight());
		clear_left.setBounds(clear_left.getIntrinsicWidth(),clear_left.getIntrinsicHeight(), 0, 0);

		tvActivityEntryDate = (TextView) rootView.findViewById(R.id.tvActivityEntryDate);
		tvActivityItems = (TextView) rootView.findViewById(R.id.tvActivityItems);
		tvCalories = (TextView) rootView.findViewById(R.id.tvCalories);
		tvQty = (TextView) rootView.findViewById(R.id.tvQty);
		tvNoActivityData = (TextView) rootView.findViewById(R.id.tvNoActivityData);
		tvFreqentActivity = (TextView) rootView.findViewById(R.id.tvFrequentActivity);
		tvNoFrequentData = (TextView) rootView.findViewById(R.id.tvNoFrequentData);

		ibLeftDate = (ImageButton) rootView.findViewById(R.id.ibLeftDate);
		ibRightDate = (ImageButton) rootView.findViewById(R.id.ibRightDate);

		lvActivityEntry = (ListView) rootView.findViewById(R.id.lvActivityEntry);
		gridFrequentActivity = (GridView) rootView.findViewById(R.id.gridFrequentActivity);

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		etActivitySearch.setTypeface(face);
		tvActivityEntryDate.setTypeface(face);
		tvActivityItems.setTypeface(face);
		tvCalories.setTypeface(face);
		tvQty.setTypeface(face);
		tvNoActivityData.setTypeface(face);
		tvFreqentActivity.setTypeface(face);
		tvNoFrequentData.setTypeface(face);
		tvNetworkAlert.setTypeface(face);
		btnNetworkAlert.setTypeface(face);
		

		// The date label and the search lock start from the saved preferences, using the same
		// rules that the "ShowDate" and "SearchControl" receivers apply later.
		tvActivityEntryDate.setText(convertDateFormat2(mPreference.getStringFromPreference("current_date", "")));
		if(mPreference.getbooleanFromPreference("commit_status", false)){
			etActivitySearch.setEnabled(false);
			etActivitySearch.setHint("Data for this date is already saved.");				
		}else {
			etActivitySearch.setEnabled(true);
			etActivitySearch.setHint("Search Items");				
		}

		

	}

	/**
	 * Builds the add dialog for one activity. llFrequent is the grid cell that opened it, or null
	 * from search; it is re-enabled on cancel and on submit. The dialog's width is the screen
	 * width minus 40 px, for example 1040 px on a 1080 px display.
	 */
	private void showFoodEntryDialog(final FoodSearchDao activityItem,final LinearLayout llFrequent) {

		final Dialog mDialog = new Dialog(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_foodentry, null);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// requestFeature has to be called before setContentView; Android rejects feature requests
		// once content has been added.
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(view, new ViewGroup.LayoutParams(
				displaymetrics.widthPixels - 40,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setCancelable(true);

		TextView tvItemName = (TextView) mDialog.findViewById(R.id.tvItemsName);
		final TextView tvCalCalories = (TextView) mDialog.findViewById(R.id.tvCalCalories);
		TextView tvSuggName = (TextView) mDialog.findViewById(R.id.tvSuggTag);
		TextView tvDialogTitle = (TextView) mDialog.findViewById(R.id.tvDialogTitle);
		TextView tvChooseType = (TextView) mDialog.findViewById(R.id.tvChooseType);
		Button btnDialogSubmit = (Button) mDialog.findViewById(R.id.btnDialogSubmit);
		ImageButton ibDialogCancel = (ImageButton) view.findViewById(R.id.ibDialogCancel);

		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");

		tvItemName.setTypeface(face);
		tvCalCalories.setTypeface(face);
		tvSuggName.setTypeface(face);
		btnDialogSubmit.setTypeface(face);
		tvDialogTitle.setTypeface(face);
		tvChooseType.setTypeface(face);
		tvDialogTitle.setText("Add Activity Time");
		tvChooseType.setText("Choose Time");
		
		tvItemName.setText(activityItem.search_title);
		// The starting values match wheel index 0, which is 5 minutes. For a search_point of "7",
		// CALORY becomes "35.0" and the label reads "35 Calories", because the regex strips a
		// trailing dot and zeros ("35.0" becomes "35"). CALORY itself keeps the unstripped text.
		// search_point must parse as a float.
		CALORY = Float.parseFloat(activityItem.search_point) * 5 + "";
		QTY = "5";
		float minutes = Float.parseFloat(QTY);
		float point = Float.parseFloat(activityItem.search_point);
		tvCalCalories.setText(String.valueOf(minutes*point).replaceAll("\\.*0*$", "") + " Calories" );
		tvSuggName.setText("\""+activityItem.remarks +"\"");

		final WheelView cities = (WheelView) mDialog.findViewById(R.id.city);

		final CityAdapter mCityAdapter = new CityAdapter(getActivity());
		cities.setVisibleItems(5);
		cities.setWheelBackground(R.drawable.wheel_bg_holo);
		cities.setWheelForeground(R.drawable.wheel_val_holo);
		cities.setShadowColor(16645115,0, 0);
		cities.setViewAdapter(mCityAdapter);
		// Index 0 is the "5" entry, matching the QTY set above. setCurrentItem here comes before
		// the change listener is added, so it does not trigger it.
		cities.setCurrentItem(0);

		cities.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				System.out.println("xxxx wheel position scorll : " + newValue);

				// Each wheel stop recomputes minutes times point. For example, moving to index 3
				// gives "20"; with point 7 the label shows "140 Calories", CALORY becomes "140.0"
				// and QTY becomes "20".
				String text = mCityAdapter.getItemText(newValue)+"";
				System.out.println("xxxx wheel position scorll : " + text);

				float minutes = Float.parseFloat(text);
				float point = Float.parseFloat(activityItem.search_point);
				tvCalCalories.setText(String.valueOf(minutes*point).replaceAll("\\.*0*$", "") + " Calories" );
				
				CALORY = minutes*point+"";
				QTY = text;
			}
		});

		cities.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				// The scrolling flag is set while either dialog's wheel is being dragged and
				// cleared when it stops.
				scrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;

			}
		});

		ibDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(llFrequent!=null){
					llFrequent.setEnabled(true);
				}
			}
		});


		// Submit copies the item's id, title and remarks into the shared fields, then starts
		// AddFoodTask, which also reads the current CALORY and QTY. The dialog closes right away;
		// the result shows up later through the list reload or a message dialog.
		btnDialogSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mConnectionDetector.isConnectingToInternet()){
					ITEM_ID = activityItem.search_id;
					ITEM_NAME = activityItem.search_title;
					REMARKS = activityItem.remarks;
					mAddFoodTask = new AddFoodTask();
					mAddFoodTask.execute();
					mDialog.dismiss();
					if(llFrequent!=null){
						llFrequent.setEnabled(true);
					}
				}else{
					// When offline, the dialog still closes and re-enables the grid cell, then
					// explains why nothing was sent; the picked values stay only in the shared
					// fields.
					mDialog.dismiss();
					if(llFrequent!=null){
						llFrequent.setEnabled(true);
					}
					showCustomDialog(getActivity(),"", "Check Internet Connection","OK",null,"",true);
				}


			}
		});
		mDialog.show();
	}
	
	/**
	 * Wheel adapter over the quantity array. Each row inflates custom_food_dialog_items and puts
	 * the text into city_name. getItemText returns quantity[index], and the dialogs' listeners
	 * parse that text as minutes.
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {

		/**
		 * Constructor
		 */
		protected CityAdapter(Context context) {
			super(context, R.layout.custom_food_dialog_items, NO_RESOURCE);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			return view;
		}

		@Override
		public int getItemsCount() {
			// The count is the array length, so the wheel offers exactly the values in quantity
			// and no others.
			return quantity.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return quantity[index];
		}
	}
	
	/**
	 * Edit counterpart of showFoodEntryDialog for an existing entry. If cal is "NA" or null, the
	 * entry's score over its stored minutes is used as the per-minute rate. Otherwise cal, the rate
	 * fetched from the server, is used.
	 */
	private void showFoodEditDialog(final ActivityItemsDao entry ,final String cal) {

		final Dialog mDialog = new Dialog(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_foodentry, null);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(view, new ViewGroup.LayoutParams(
				displaymetrics.widthPixels - 40,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setCancelable(true);

		TextView tvItemName = (TextView) mDialog.findViewById(R.id.tvItemsName);
		final TextView tvCalCalories = (TextView) mDialog.findViewById(R.id.tvCalCalories);
		TextView tvSuggName = (TextView) mDialog.findViewById(R.id.tvSuggTag);
		TextView tvDialogTitle = (TextView) mDialog.findViewById(R.id.tvDialogTitle);
		TextView tvChooseType = (TextView) mDialog.findViewById(R.id.tvChooseType);
		Button btnDialogSubmit = (Button) mDialog.findViewById(R.id.btnDialogSubmit);
		ImageButton ibDialogCancel = (ImageButton) view.findViewById(R.id.ibDialogCancel);

		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");

		tvItemName.setTypeface(face);
		tvCalCalories.setTypeface(face);
		tvSuggName.setTypeface(face);
		btnDialogSubmit.setTypeface(face);
		tvDialogTitle.setTypeface(face);
		tvChooseType.setTypeface(face);
		tvDialogTitle.setText("Edit Activity Time");
		tvChooseType.setText("Choose Time");
		
		// Editing starts from the entry's stored values: CALORY from score and QTY from quantity.
		// The label shows score as received, without the trailing-zero trimming used after a wheel
		// change.
		tvItemName.setText(entry.activity);
		CALORY = entry.score + "";
		QTY = entry.quantity;
		
		tvCalCalories.setText(entry.score + " Calories" );
		tvSuggName.setText("\""+entry.remarks +"\"");

		final WheelView cities = (WheelView) mDialog.findViewById(R.id.city);

		final CityAdapter mCityAdapter = new CityAdapter(getActivity());
		cities.setVisibleItems(5);
		cities.setWheelBackground(R.drawable.wheel_bg_holo);
		cities.setWheelForeground(R.drawable.wheel_val_holo);
		cities.setShadowColor(16645115,0, 0);
		cities.setViewAdapter(mCityAdapter);
		// The wheel starts at the position that getArrayIndex returns for the entry's stored
		// quantity within the quantity array.
		cities.setCurrentItem(getArrayIndex(entry.quantity,quantity));

		cities.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				System.out.println("xxxx wheel position scorll : " + newValue);

				String text = mCityAdapter.getItemText(newValue)+"";
				System.out.println("xxxx wheel position scorll : " + text);

				// "NA" is what GetSingleItemCalTask returns when the server reports status -1, and
				// null when the lookup fails or gets another status.
				if(cal == null || cal.toString().equalsIgnoreCase("NA")){
					
					float minutes = Float.parseFloat(text);
					// Fallback rate is the entry's score divided by its stored minutes. For
					// example, score "60" over quantity "20" gives 3 per minute; choosing "30"
					// then shows "90 Calories" and sets CALORY to "90.0". Both stored values must
					// parse as floats.
					float point = Float.parseFloat(entry.score) / Float.parseFloat(entry.quantity);
					tvCalCalories.setText(String.valueOf(minutes*point).replaceAll("\\.*0*$", "") + " Calories" );
					CALORY = minutes*point+"";
					QTY = text;
				}else{
					
					float minutes = Float.parseFloat(text);
					// The server rate is used directly: cal "4.5" with "20" minutes gives "90
					// Calories".
					float point = Float.parseFloat(cal);
					tvCalCalories.setText(String.valueOf(minutes*point).replaceAll("\\.*0*$", "") + " Calories" );
					CALORY = minutes*point+"";
					QTY = text;
				}
				
				
				
				
			}
		});

		cities.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;

			}
		});

		ibDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});


		btnDialogSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mConnectionDetector.isConnectingToInternet()){
					// item_id is the entry's own "id" from the day's list, so
					// EditActivityEntryTask targets the existing entry, not the activity type.
					ITEM_ID = entry.item_id;
					ITEM_NAME = entry.activity;
					REMARKS = entry.remarks;
					mEditActivityEntryTask = new EditActivityEntryTask();
					mEditActivityEntryTask.execute("");
					mDialog.dismiss();
				}else{
					mDialog.dismiss();
					showCustomDialog(getActivity(),"", "Check Internet Connection","OK",null,"",true);
				}


			}
		});
		mDialog.show();
	}

	/**
	 * List adapter over the day's entries. It holds the vector that GetFoodTask built and reads
	 * rows from it by position.
	 */
	public class AddFoodAdapter extends BaseAdapter{

		Vector<ActivityItemsDao> mVecActiItemDao;
		public AddFoodAdapter( FragmentActivity activity,Vector<ActivityItemsDao> mVecActiItemDao) {
			super();
			this.mVecActiItemDao = mVecActiItemDao;
		}

		@Override
		public int getCount() {
			return mVecActiItemDao.size();
		}
		@Override
		public ActivityItemsDao getItem(int position) {
			return mVecActiItemDao.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if(convertView == null){
				// Recycled row views are reused, so every field below is set again on each call.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_food_list_items, null);
			}

			View mViewIndicator = convertView.findViewById(R.id.viewIndicator);
			TextView tvListFoodItem = (TextView)convertView.findViewById(R.id.tvListFoodItems);
			TextView tvListFoodCal = (TextView)convertView.findViewById(R.id.tvListFoodCal);
			TextView tvListFoodQty = (TextView)convertView.findViewById(R.id.tvListFoodQty);
			final ImageButton ibListItemEdit = (ImageButton)convertView.findViewById(R.id.ibListItemEdit);
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.llListCell);
			// Every row's edit button is set invisible at the start of each getView call.
			ibListItemEdit.setVisibility(View.INVISIBLE);

			Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");

			tvListFoodItem.setTypeface(face);
			tvListFoodCal.setTypeface(face);
			tvListFoodQty.setTypeface(face);

			tvListFoodItem.setText(mVecActiItemDao.get(position).activity);
			tvListFoodCal.setText(mVecActiItemDao.get(position).score);
			tvListFoodQty.setText(mVecActiItemDao.get(position).quantity);

			// diet_indicator chooses the stripe colour: "a", "m" or "u", case ignored. Any other
			// value leaves the background unchanged, which for a recycled row is the colour from
			// the row it showed before.
			if(mVecActiItemDao.get(position).diet_indicator.toString().equalsIgnoreCase("a")){
				mViewIndicator.setBackgroundColor(getResources().getColor(R.color.avoid));
			}else if(mVecActiItemDao.get(position).diet_indicator.toString().equalsIgnoreCase("m")){

				mViewIndicator.setBackgroundColor(getResources().getColor(R.color.moderate));
			}else if(mVecActiItemDao.get(position).diet_indicator.toString().equalsIgnoreCase("u")){
				mViewIndicator.setBackgroundColor(getResources().getColor(R.color.useful));
			}




			// The tag holds the activity id, while the click handler below reads the id again
			// through the captured position.
			ibListItemEdit.setTag(mVecActiItemDao.get(position).activity_id);




			ibListItemEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Once the date is committed, editing is refused before any network call.
					if(mPreference.getbooleanFromPreference("commit_status", false)){
						showCustomDialog(getActivity(),"", "You have already commited data","OK",null,"",true);
					}else {
						
						if(mConnectionDetector.isConnectingToInternet()){
							llNetworkAlert.setVisibility(View.GONE);
							llActivityTask.setVisibility(View.VISIBLE);
							String activity_id = mVecActiItemDao.get(position).activity_id;
							llProgress.setVisibility(View.VISIBLE);
							// GetSingleItemCalTask.onPostExecute opens the edit dialog once the
							// calorie value has arrived.
							ibListItemEdit.setEnabled(false);
							// The button is passed in so the task can re-enable it when it
							// finishes. Disabling it first blocks a second tap from starting
							// another lookup for the same row.
							mGetSingleItemCalTask = new GetSingleItemCalTask(ibListItemEdit);
							mGetSingleItemCalTask.mActivityDao = mVecActiItemDao.get(position);
							mGetSingleItemCalTask.execute(activity_id);
						}else{
							llNetworkAlert.setVisibility(View.VISIBLE);
							llActivityTask.setVisibility(View.GONE);
						}
						
					}

				}
			});

			return convertView;
		}
	}

	/**
	 * Fetches one activity's per-minute calorie rate, then always opens the edit dialog for
	 * mActivityDao, which the caller must set before execute. The result is the rate text on
	 * status 1, "NA" on status -1, and null on any other status, on a null response or on any
	 * exception.
	 */
	public class GetSingleItemCalTask extends AsyncTask<String, String, String>{

		ActivityItemsDao mActivityDao;
		ImageButton ibListItemEdit;
		public GetSingleItemCalTask(ImageButton ibListItemEdit) {

			this.ibListItemEdit = ibListItemEdit;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJsonObj;
			String cal = null;
			try {
				// params[0] is the activity id passed to execute.
				mJsonObj = mFunc.getSingleCaloryTask(params[0]);
				if (mJsonObj != null) {
					System.out.println("xxxx single calory response " + mJsonObj);

					JSONObject jsonResult = mJsonObj.getJSONObject("result");

					int status_code = Integer.parseInt(jsonResult
							.getString("inner_status"));
					if (status_code == 1) {								

						String status_msg = jsonResult
								.getString("inner_result");	
						cal = status_msg;


					} else if (status_code == -1) {
						String status_msg = jsonResult
								.getString("inner_result");	
						cal = "NA";
						showCustomDialog(getActivity(),"",status_msg,"OK",null,"",true);					


					}
				}
			} catch (Exception e) {

			}
			return cal;


		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);				

			// The button and spinner are restored before the dialog opens, whatever result came
			// back.
			ibListItemEdit.setEnabled(true);
			llProgress.setVisibility(View.GONE);
			showFoodEditDialog(mActivityDao, s);
		}

	}
	/**
	 * Loads the day's entries for the saved member and date; "a" is the type argument passed in
	 * every activity call here. check selects the spinner mode: 0 shows llProgress for a
	 * user-facing load, and any other value keeps it hidden for refreshes.
	 */
	public class GetFoodTask extends AsyncTask<String, String, JSONObject> {

		int check;
		public GetFoodTask(int i) {
			check = i;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(check == 0){
				llProgress.setVisibility(View.VISIBLE);

			}else{
				llProgress.setVisibility(View.GONE);
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			UserFunctions mFunc = new UserFunctions();
			JSONObject mJsonObj = null;
			try {
				// The request reads "member_id" and "current_date" when the task runs, so a date
				// change made before then is already included.
				mJsonObj = mFunc.getActivityDataTask(mPreference.getStringFromPreference("member_id", ""), mPreference.getStringFromPreference("current_date", ""), "a");


			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return mJsonObj;
		}
		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);

			try
			{
				if(mJson != null)
				{
					JSONObject jsonResult = mJson.getJSONObject("result");					

					Vector<ActivityItemsDao> mVecActiItemDao = new Vector<ActivityItemsDao>();		 

					// inner_status decides the branch: 1 fills the list, -1 shows the server's
					// message and the empty view, and 0 shows the empty view silently.
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
					if(status_code==1){          				

						JSONArray mJsonInnertArray = jsonResult.getJSONArray("inner_result");				    	
						if(mJsonInnertArray!=null){	    					    		

							if (mJsonInnertArray.length() > 0) 
							{			    					    		 
								for (int i=0; i<mJsonInnertArray.length(); i++)
								{ 		    		 
									JSONObject mJsonObj = mJsonInnertArray.getJSONObject(i);
									ActivityItemsDao mActItemDao = new ActivityItemsDao();

									// _id is the item's index in the response. item_id ("id")
									// identifies the entry itself, while activity_id identifies
									// the activity type.
									mActItemDao._id= i+"";
									mActItemDao.item_id = mJsonObj.getString("id");
									mActItemDao.entry_id = mJsonObj.getString("entry_no");
									mActItemDao.activity_id = mJsonObj.getString("activityId");
									mActItemDao.activity = mJsonObj.getString("activity");
									mActItemDao.remarks = mJsonObj.getString("remarks");
									mActItemDao.score = mJsonObj.getString("score");
									mActItemDao.diet_indicator = mJsonObj.getString("diet_indicator");
									mActItemDao.quantity = mJsonObj.getString("quantity");
									mVecActiItemDao.add(mActItemDao);
								}	 

								if(mVecActiItemDao!=null && mVecActiItemDao.size()>0){
									lvActivityEntry.setVisibility(View.VISIBLE);
									tvNoActivityData.setVisibility(View.GONE);
									// A new adapter is created on each load, so the list always
									// shows exactly the latest response.
									lvActivityEntry.setAdapter(new AddFoodAdapter( getActivity(), mVecActiItemDao));	
								}else{
									lvActivityEntry.setVisibility(View.GONE);
									tvNoActivityData.setVisibility(View.VISIBLE);
								}
							}else{
								lvActivityEntry.setVisibility(View.GONE);
								tvNoActivityData.setVisibility(View.VISIBLE);
							}
						}else{
							lvActivityEntry.setVisibility(View.GONE);
							tvNoActivityData.setVisibility(View.VISIBLE);
						}  

					}else if(status_code==-1){
						String status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(),"",status_msg,"OK",null,"",true);
						lvActivityEntry.setVisibility(View.GONE);
						tvNoActivityData.setVisibility(View.VISIBLE);
					}else if(status_code==0){
						String status_msg = jsonResult.getString("inner_result");
						lvActivityEntry.setVisibility(View.GONE);
						tvNoActivityData.setVisibility(View.VISIBLE);
					}

					llProgress.setVisibility(View.GONE);
					// After any status has been handled, the frequent grid is fetched next. The
					// grid is made visible before that result arrives, and FrequentFoodTask then
					// replaces its contents or hides it.
					mFrequentFoodTask = new FrequentFoodTask();
					mFrequentFoodTask.execute("");

					gridFrequentActivity.setVisibility(View.VISIBLE);
					tvNoFrequentData.setVisibility(View.GONE);
				}else{
					// No response: FrequentFoodTask is not started, so the spinner is hidden here.
					llProgress.setVisibility(View.GONE);
				}

			}catch(Exception e)
			{
				// A parse error such as a missing key ends the load here: the spinner is hidden
				// and the frequent task is not started.
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);

			}

		}
	}

	/**
	 * Fetches the member's frequently used activities into FoodSearchDao objects, the same shape
	 * as search suggestions, so grid items carry the fields the add dialog needs.
	 */
	public class FrequentFoodTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is kept hidden, because this task always follows GetFoodTask.
			llProgress.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {
				mJson = mFunc.getFrequentDataTask(mPreference.getStringFromPreference("member_id", ""),"a");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return mJson;
		}
		@Override
		protected void onPostExecute(final JSONObject mJson) {
			super.onPostExecute(mJson);

			Vector<FoodSearchDao> mVecFrequentFood =  new Vector<FoodSearchDao>();


			try
			{
				if(mJson != null)
				{
					System.out.println("xxxxx frequent food response : " +mJson);
					JSONObject jsonResult = mJson.getJSONObject("result");

					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
					if(status_code==1){          				



						JSONArray mJsonArr = jsonResult.getJSONArray("inner_result");
						// An empty or missing array shows the "no frequent data" text instead of
						// the grid.
						if(mJsonArr!=null && mJsonArr.length()>0){
							for (int i = 0; i < mJsonArr.length(); i++) {

								JSONObject mJsonObj = mJsonArr.getJSONObject(i);
								System.out.println("yyyyyyyy json inner object : " +mJsonObj);
								FoodSearchDao mFoodSearchDao =  new FoodSearchDao();
								mFoodSearchDao._id = i+"";
								mFoodSearchDao.search_id = mJsonObj.getString("id");
								mFoodSearchDao.search_title = mJsonObj.getString("activity");
								mFoodSearchDao.search_point = mJsonObj.getString("point");
								mFoodSearchDao.remarks = mJsonObj.getString("remarks");
								mVecFrequentFood.add(mFoodSearchDao);

							}

							if(mVecFrequentFood!=null && mVecFrequentFood.size()>0){

								gridFrequentActivity.setVisibility(View.VISIBLE);
								tvNoFrequentData.setVisibility(View.GONE);
								gridFrequentActivity.setAdapter(new FrequentFoodAdapter(getActivity(),mVecFrequentFood));
							}else {

								gridFrequentActivity.setVisibility(View.GONE);
								tvNoFrequentData.setVisibility(View.VISIBLE);

							}

						}else{

							gridFrequentActivity.setVisibility(View.GONE);
							tvNoFrequentData.setVisibility(View.VISIBLE);

						}

					}else if(status_code==0){
						gridFrequentActivity.setVisibility(View.GONE);
						tvNoFrequentData.setVisibility(View.VISIBLE);

					}else if(status_code==-1){
						gridFrequentActivity.setVisibility(View.GONE);
						tvNoFrequentData.setVisibility(View.VISIBLE);
					}

					// A null response or an exception leaves the grid as GetFoodTask last set it.
					llProgress.setVisibility(View.GONE);

				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public class FrequentFoodAdapter extends BaseAdapter{

		Vector<FoodSearchDao> mVecFrequentFood;
		public FrequentFoodAdapter(FragmentActivity activity,Vector<FoodSearchDao> mVecFrequentFood) {
			this.mVecFrequentFood = mVecFrequentFood;
		}

		@Override
		public int getCount() {
			// At most eight tiles are shown: 12 activities give 8 tiles, and 5 give 5.
			return mVecFrequentFood.size() < 8 ? mVecFrequentFood.size() : 8;
		}

		@Override
		public FoodSearchDao getItem(int position) {
			return mVecFrequentFood.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){

				// Recycled tiles are reused; the title is set again below for each position.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.frequent_food_item_layout, null);
			}

			final TextView tvFrequentTitle = (TextView)convertView.findViewById(R.id.tvFrequentTitle);
			ImageView	ivFrequentPlus = (ImageView)convertView.findViewById(R.id.ivFrequentPlus);

			final LinearLayout llFrequent = (LinearLayout)convertView.findViewById(R.id.llFrequent);

			tvFrequentTitle.setText(mVecFrequentFood.get(position).search_title);


			llFrequent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});			

			return convertView;
		}

	}

	/**
	 * Sends one new entry built from the shared fields, and the preferences as they are when
	 * doInBackground runs. "a" is passed as the type argument, as in the other activity calls.
	 */
	public class AddFoodTask extends AsyncTask<String, String, JSONObject> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			UserFunctions mFunc = new UserFunctions();
			JSONObject mJsonObj = null;
			try {
				mJsonObj = mFunc.addFoodItemsTask(mPreference.getStringFromPreference("member_id", ""), mPreference.getStringFromPreference("current_date", ""), ITEM_ID, CALORY, "a",QTY);


			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	

			return mJsonObj;
		}
		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);		

			try
			{
				if(mJson != null)
				{
					System.out.println("xxxx add food json : " +mJson);



					JSONObject mJsonResult = mJson.getJSONObject("result");	
					int status_code = Integer.parseInt(mJsonResult.getString("inner_status"));
					// On status 1, this fragment's list is reloaded quietly with mode 1 and
					// "RefreshData" is broadcast to other listeners; when offline by then, only a
					// message is shown.
					if(status_code==1){
						String status_msg = mJsonResult.getString("inner_result");


						if(mConnectionDetector.isConnectingToInternet()){
							mGetFoodTask = new GetFoodTask(1);
							mGetFoodTask.execute("");
							sendMessageRefresh();
						}else{
							showCustomDialog(getActivity(),"", "Check Internet Connection","OK",null,"",true);
						}
					}else if(status_code==2){
						String status_msg = mJsonResult.getString("inner_result");
						// Status 2 shows the server's message with the tag "is_commited", so its
						// button goes through onButtonYesClick, which dismisses customDialog.
						showCustomDialog(getActivity(),"",status_msg,"OK",null,"is_commited",true);
						llProgress.setVisibility(View.GONE);

					}else if(status_code==-1){
						String status_msg = mJsonResult.getString("inner_result");
						showCustomDialog(getActivity(),"",status_msg,"OK",null,"",true);
						llProgress.setVisibility(View.GONE);


					}else if(status_code==0){
						String status_msg = mJsonResult.getString("inner_result");
						llProgress.setVisibility(View.GONE);

					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}



		}
	}

	/**
	 * Handles the yes button of the shared message dialog by its tag. "is_commited" dismisses
	 * customDialog, and "is_success" takes no action.
	 */
	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);
		if(from.toString().equalsIgnoreCase("is_success")){



		}else if(from.toString().equalsIgnoreCase("is_commited")){

			customDialog.dismiss();

		}
	}
	
	/**
	 * Sends the edited minutes and calories for the entry in ITEM_ID, with the same status
	 * handling as AddFoodTask, plus a retry message when the response is null.
	 */
	public class EditActivityEntryTask extends AsyncTask<String, String, JSONObject> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try
			{
				// Any exception here leaves mJson null, and then onPostExecute says the server did
				// not answer.
				mJson = mFunc.editActivityEntryTask(
						mPreference.getStringFromPreference("member_id", ""),
						mPreference.getStringFromPreference("current_date", ""),
						ITEM_ID,
						CALORY,
						QTY);	
			}catch (Exception e) {

			}

			return mJson;
		}
		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);		

			try
			{
				if(mJson != null)
				{
					System.out.println("xxxx add food json : " +mJson);



					JSONObject mJsonResult = mJson.getJSONObject("result");	
					int status_code = Integer.parseInt(mJsonResult.getString("inner_status"));
					if(status_code==1){
						String status_msg = mJsonResult.getString("inner_result");


						if(mConnectionDetector.isConnectingToInternet()){
							mGetFoodTask = new GetFoodTask(1);
							mGetFoodTask.execute("");
							sendMessageRefresh();
						}else{
							showCustomDialog(getActivity(),"", "Check Internet Connection","OK",null,"",true);
						}
					}else if(status_code==2){
						String status_msg = mJsonResult.getString("inner_result");
						showCustomDialog(getActivity(),"",status_msg,"OK",null,"is_commited",true);
						llProgress.setVisibility(View.GONE);

					}else if(status_code==-1){
						String status_msg = mJsonResult.getString("inner_result");
						showCustomDialog(getActivity(),"",status_msg,"OK",null,"",true);
						llProgress.setVisibility(View.GONE);


					}else if(status_code==0){
						String status_msg = mJsonResult.getString("inner_result");
						llProgress.setVisibility(View.GONE);

					}
				}else{
					llProgress.setVisibility(View.GONE);
					// The final false argument differs from the other calls to showCustomDialog.
					showCustomDialog(getActivity(),"", "Server not responding due to slow internet connection \nTry Again","OK",null,"",false);
				}
			}catch (Exception e) {
				// Any exception in parsing only hides the spinner, with no message to the user.
				llProgress.setVisibility(View.GONE);
			}



		}
	}

	/**
	 * Each task that was started is cancelled with interruption. A cancelled AsyncTask runs
	 * onCancelled instead of onPostExecute, so no result handler touches the views after they are
	 * gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();		
		if (mEditActivityEntryTask != null) {
			mEditActivityEntryTask.cancel(true);
		}
		
		if (mAddFoodTask != null) {
			mAddFoodTask.cancel(true);
		}

		if (mGetFoodTask != null) {
			mGetFoodTask.cancel(true);
		}

		if (mFrequentFoodTask != null) {
			mFrequentFoodTask.cancel(true);
		}
		
		if (mGetSingleItemCalTask != null) {
			mGetSingleItemCalTask.cancel(true);
		}
	}
	
	/**
	 * onResume registers the same three receivers again for the same actions; onPause removes
	 * them, so no broadcasts reach this fragment while it is paused.
	 */
	@Override
	public void onResume() {

		super.onResume();
		/** Register a receiver to provide search control events to this fragment  */
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageSearchControl,
				new IntentFilter("SearchControl"));
		/** Register a receiver to provide show date to this fragment  */
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("ShowDate"));
		/** Register a receiver to provide refresh data to this fragment  */
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshDataReceiver,
				new IntentFilter("RefreshData"));
		
	}

	@Override
	public void onPause() {
		super.onPause();

		// Each receiver is a field set when the fragment is constructed, so these null checks
		// always pass.
		if(mMessageReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		}
		
		if(mRefreshDataReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshDataReceiver);
		}
		
		if(mMessageSearchControl != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageSearchControl);
		}

		}

}
