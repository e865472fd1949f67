/*
 * Shows, adds and edits one day's food entries for a user, and offers a grid of prescribed foods
 * for that day. The working day lives in preferences under "current_date", and every request reads
 * it from there, so the date arrows save the new date before they broadcast "ShowDate" and
 * "RefreshData". A food chosen from the search suggestions or the grid, or an existing entry's
 * edit button, opens a quantity dialog with a wheel. The wheel and the dialog's submit button
 * leave the item id, calories and quantity in shared fields, which AddFoodTask or
 * EditActivityEntryTask then send. A successful save reloads the entries with GetFoodTask, which
 * in turn starts FrequentFoodTask. A true "commit_status" preference disables the search field and
 * blocks edits and grid taps.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.example.CustomViews.CustomDialog;
import com.example.CustomViews.CustomEditText;
import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.ActivityItemsDao;
import com.example.fablif_app_12oct.Dao.FoodSearchDao;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.evnerio.fablif_app_12oct.Adapter.SearchFoodAdapter;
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

/**
 * onButtonYesClick below compares its argument with the tag strings that this class passes as the
 * sixth argument of showCustomDialog, such as "IS_FOOD_MAIL" and "edit_food_fail".
 */
public class FoodTaskFragment extends BaseFragment {

	/**
	 * Only read in this class: onButtonYesClick dismisses it, when non-null, for the
	 * "add_food_fail" and "edit_food_fail" tags.
	 */
	public CustomDialog customDialog;
	private GridView gridFrequentFood;
	private TextView tvFreqentFood,tvNoFrequentFood,tvNetworkAlert;
	private ImageButton ibLeftDate, ibRightDate;
	private TextView tvFoodEntryDate,tvFoodItems,tvCalories,tvQty,tvNoFoodData;
	private Button btnNetworkAlert;
	LinearLayout llProgress;
	private ProgressBar mProgressBar;
	Preference mPreference;
	/**
	 * Only clear_right is read again, and only for its intrinsic width, which sets the tap zone at
	 * the right end of the search field that clears the text.
	 */
	Drawable clear_left, clear_right;
	ViewPager mViewPager;
	SmartTabLayout mSmartTabLayout;
	private LinearLayout llNetworkAlert,llFoodTask;
	ConnectionDetector mConnectionDetector;
	/**
	 * Each task field holds only the most recently started task of its kind, because every start
	 * assigns a new instance. onDestroyView can therefore cancel only that latest one.
	 */
	GetFoodTask mGetFoodTask;
	FrequentFoodTask mFrequentFoodTask;
	AddFoodTask mAddFoodTask;
	GetSingleItemCalTask mGetSingleItemCalTask;
	EditActivityEntryTask mEditActivityEntryTask;
	private CustomEditText etFoodSearch;
	/**
	 * Set to true and back to false by the scroll listeners of all three quantity dialogs while a
	 * wheel is moving.
	 */
	boolean scrolling = false;
	private ListView lvFoodList;
	/**
	 * State shared between a dialog and the task it starts. The submit handlers set ITEM_ID,
	 * ITEM_NAME and REMARKS, the wheel listeners and dialog setup set CALORY and QTY, and
	 * AddFoodTask and EditActivityEntryTask read ITEM_ID, CALORY and QTY later on a background
	 * thread. Opening another dialog before a task runs overwrites them.
	 */
	String ITEM_ID,CALORY,QTY,REMARKS,ITEM_NAME;
	/**
	 * The wheel's 22 choices, parsed as float multipliers of a per-unit calorie value. Index 3 is
	 * "1", the default for a searched item. For example, index 4 ("1.5") with 120 points per unit
	 * gives 180.0.
	 */
	final String[] quantity= new String[] {"0.25", "0.50","0.75","1", "1.5","2","2.5","3", "3.5","4","4.5","5","5.5","6","6.5","7","7.5","8","8.5","9","9.5","10"};

	/**
	 * Lint flags fragments that have non-default constructors, because Android recreates fragments
	 * through the empty constructor. After such a recreation mViewPager and mSmartTabLayout are
	 * null.
	 */
	@SuppressLint("ValidFragment")
	public FoodTaskFragment(ViewPager viewPager,
			SmartTabLayout viewPagerTab){
		mViewPager = viewPager;
		mSmartTabLayout = viewPagerTab;
	}

	public FoodTaskFragment(){}
	@Override
	@Nullable
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// initViews has to run before any listener is attached, because it looks up every view and
		// creates mPreference and mConnectionDetector, and the handlers below read them.
		View rootView = inflater.inflate(R.layout.fragment_food_entry, container, false);
		initViews(rootView);
		// ADJUST_PAN pans the window, rather than resizing it, when the keyboard opens over the
		// search field.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		etFoodSearch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap on the right-hand clear icon empties the search field
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// getX is relative to the field, so with a 600 px field and a 48 px icon, an
					// up event past x = 552 clears the text.
					if (event.getX() > etFoodSearch.getWidth()
							- clear_right.getIntrinsicWidth()) {
						etFoodSearch.setText("");
						// The event is turned into a cancel before it goes on to the field's own
						// handling, so the tap on the icon does not also act as a normal tap on
						// the text.
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
				return false;
			}
		});
		
		etFoodSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// On the keyboard's search key, an empty field only shows a toast. Otherwise the
				// keyboard is just hidden, because suggestions come from the adapter as the user
				// types.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The emptiness check uses the untrimmed text, so a field holding only spaces
					// takes the else branch and only hides the keyboard.
					String selected = etFoodSearch.getText().toString().trim();
					if (etFoodSearch.getText().toString()
							.equalsIgnoreCase("")) {
						Toast.makeText(getActivity(),
								"Please enter item name", Toast.LENGTH_SHORT)
								.show();
					} else {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								etFoodSearch.getWindowToken(), 0);
					}
				}
				return false;
			}
		});
		etFoodSearch.setThreshold(1);
		etFoodSearch.setAdapter(new SearchFoodAdapter(getActivity()));
		etFoodSearch.setLoadingIndicator(mProgressBar);
		etFoodSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A row whose title equals the placeholder text, ignoring case, means the search
				// found nothing. It opens the mail prompt tagged IS_FOOD_MAIL, which
				// onButtonYesClick matches as "is_food_mail". Any other row opens the quantity
				// dialog with no grid cell to re-enable.
				FoodSearchDao item = (FoodSearchDao) adapterView.getItemAtPosition(position);
				if(item.search_title.toString().equalsIgnoreCase("No matching food found.")){
					hideSoftKeyboard(getActivity());
					etFoodSearch.setText("");
					showCustomDialog(getActivity(), "", "Your food item is not in the database, please send an email to info@company.example so that we can include that food item.","OK","CANCEL","IS_FOOD_MAIL",true);
				}else{
					// The field ends up empty in both branches, because it is cleared again once
					// the dialog is open.
					etFoodSearch.setText(item.search_title);
					hideSoftKeyboard(getActivity());
					showFoodEntryDialog(item,null);
					etFoodSearch.setText("");
				}
			}
		});

		// These three receivers are registered here and again in onResume. onPause removes them
		// through LocalBroadcastManager, so date, refresh and search-state broadcasts reach this
		// fragment only between those calls.
		LocalBroadcastManager.getInstance(getActivity()).
		registerReceiver(mMessageReceiver, new IntentFilter("ShowDate"));
		
		LocalBroadcastManager.getInstance(getActivity()).
		registerReceiver(mRefreshDataReceiver, new IntentFilter("RefreshData"));
		
		LocalBroadcastManager.getInstance(getActivity()).
		registerReceiver(mMessageSearchControl, new IntentFilter("SearchControl"));

		ibLeftDate.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// The day moves back only when checkPreviousDate accepts the stored date. The new
				// date is saved and committed before the broadcasts, because the receivers reread
				// "current_date" rather than the intent's extra.
				if(checkPreviousDate(mPreference.getStringFromPreference("current_date",""))){
					String strDate = minusOneDay(mPreference.getStringFromPreference("current_date",""));
					tvFoodEntryDate.setText(convertDateFormat2(strDate));
					mPreference.saveStringInPreference("current_date", strDate);
					mPreference.commitPreference();
					// sendMessage updates every "ShowDate" receiver's label, and
					// sendMessageRefresh makes every "RefreshData" receiver, this fragment
					// included, reload its entries for the new day.
					sendMessage();
					sendMessageRefresh();
				}else{
					showCustomDialog(getActivity(),"", "You cannot go back more than 5 days from today's date.", "OK", null, "",true);
				}
			}
		});

		ibRightDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the back arrow: plusOneDay runs only when checkNextDate accepts the
				// stored date, and otherwise the future-date message is shown.
				if(checkNextDate(mPreference.getStringFromPreference("current_date",""))){
					String strDate = plusOneDay(mPreference.getStringFromPreference("current_date",""));
					tvFoodEntryDate.setText(convertDateFormat2(strDate));
					mPreference.saveStringInPreference("current_date", strDate);
					mPreference.commitPreference();
					sendMessage();
					sendMessageRefresh();
				}else{
					showCustomDialog(getActivity(),"", "Tomorrow is still a mystery! You cannot enter data for future date.", "OK", null, "",true);
				}

			}
		});
		
		// The first load uses GetFoodTask(0), which shows the progress overlay. When offline, only
		// the network alert panel is visible, and tapping that panel or its button repeats this
		// same check.
		if (mConnectionDetector.isConnectingToInternet()) {
			llNetworkAlert.setVisibility(View.GONE);
			llFoodTask.setVisibility(View.VISIBLE);
			mGetFoodTask = new GetFoodTask(0);
			mGetFoodTask.execute("");
		}else{
			llNetworkAlert.setVisibility(View.VISIBLE);
			llFoodTask.setVisibility(View.GONE);
		}
		
		llNetworkAlert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					llNetworkAlert.setVisibility(View.GONE);
					llFoodTask.setVisibility(View.VISIBLE);
					mGetFoodTask = new GetFoodTask(0);
					mGetFoodTask.execute("");
				}else{
					llNetworkAlert.setVisibility(View.VISIBLE);
					llFoodTask.setVisibility(View.GONE);
				}
			}
		});
		
		btnNetworkAlert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					llNetworkAlert.setVisibility(View.GONE);
					llFoodTask.setVisibility(View.VISIBLE);
					mGetFoodTask = new GetFoodTask(0);
					mGetFoodTask.execute("");
				}else{
					llNetworkAlert.setVisibility(View.VISIBLE);
					llFoodTask.setVisibility(View.GONE);
				}
			}
		});

		return rootView;
	}

	/**
	 * The "message" extra is not used by this fragment's receiver, which reads the date from
	 * preferences instead.
	 */
	private void sendMessage() {
		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("ShowDate");
		intent.putExtra("message", "left_date");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	private void sendMessageRefresh() {
		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("RefreshData");
		intent.putExtra("message", "left_date");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	/**
	 * The "SearchControl" receiver ignores this extra too and decides from the "commit_status"
	 * preference alone.
	 */
	private void sendMessageCommit() {
		Log.d("sender", "Commit Control");
		Intent intent = new Intent("SearchControl");
		intent.putExtra("message", "commit_check");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Shows the stored date through convertDateFormat2 whenever any component broadcasts
	 * "ShowDate".
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			tvFoodEntryDate.setText(convertDateFormat2(mPreference.getStringFromPreference(
					 "current_date", "")));
		}
	};
	
	/**
	 * Keeps the search field in step with "commit_status": a committed day disables the field and
	 * shows a hint saying its data is already saved. initViews applies the same rule on creation.
	 */
	private BroadcastReceiver mMessageSearchControl = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			if(mPreference.getbooleanFromPreference("commit_status",false)){
				etFoodSearch.setEnabled(false);
				etFoodSearch.setHint("Data for this date is already saved.");
			}else{
				etFoodSearch.setEnabled(true);
				etFoodSearch.setHint("Search Items");
			}
		}
	};
	
	/**
	 * Reloads with GetFoodTask(1), which hides the overlay instead of showing it, so the list
	 * refreshes silently after a date change or a save.
	 */
	private BroadcastReceiver mRefreshDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			if (mConnectionDetector.isConnectingToInternet()) {
				llNetworkAlert.setVisibility(View.GONE);
				llFoodTask.setVisibility(View.VISIBLE);
				mGetFoodTask = new GetFoodTask(1);
				mGetFoodTask.execute("");
			}else{
				llNetworkAlert.setVisibility(View.VISIBLE);
				llFoodTask.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Creates the preference and connection helpers and binds every view. Its last steps read the
	 * stored date and commit flag, so the label and the search field are correct before any
	 * broadcast arrives.
	 */
	private void initViews(View rootView) {
		llProgress = (LinearLayout) rootView.findViewById(R.id.llProgress);
		llNetworkAlert = (LinearLayout) rootView.findViewById(R.id.llNetworkAlert);
		llFoodTask = (LinearLayout) rootView.findViewById(R.id.llFoodTask);
		tvNetworkAlert = (TextView) rootView.findViewById(R.id.tvNetworkAlert);
		btnNetworkAlert = (Button) rootView.findViewById(R.id.btnNetworkAlert);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mPreference = new Preference(getActivity());
		etFoodSearch = (CustomEditText) rootView.findViewById(R.id.etFoodSearch);
		clear_right = getResources().getDrawable(R.mipmap.ic_nav_cancel);
		clear_left = getResources().getDrawable(R.mipmap.ic_action_search);
		// clear_right gets bounds of its own intrinsic size, and the touch listener measures the
		// clear zone from the field's right edge using that same width.
		clear_right.setBounds(0, 0, clear_right.getIntrinsicWidth(),
				clear_right.getIntrinsicHeight());
		clear_left.setBounds(clear_left.getIntrinsicWidth(),
				clear_left.getIntrinsicHeight(), 0, 0);
		ibLeftDate = (ImageButton) rootView.findViewById(R.id.ibLeftDate);
		ibRightDate = (ImageButton) rootView.findViewById(R.id.ibRightDate);
		tvFoodEntryDate = (TextView) rootView.findViewById(R.id.tvFoodEntryDate);
		tvFoodItems = (TextView) rootView.findViewById(R.id.tvFoodItems);
		tvCalories = (TextView) rootView.findViewById(R.id.tvCalories);
		tvQty = (TextView) rootView.findViewById(R.id.tvQty);
		tvNoFoodData = (TextView) rootView.findViewById(R.id.tvNoFoodData);
		tvFreqentFood = (TextView) rootView.findViewById(R.id.tvFrequentFood);
		tvNoFrequentFood = (TextView) rootView.findViewById(R.id.tvNoFrequentFood);
		lvFoodList = (ListView) rootView.findViewById(R.id.lvFoodEntry);
		gridFrequentFood = (GridView) rootView.findViewById(R.id.gridFrequentFood);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		
		// The font is loaded from the assets on each call, and the same asset is loaded again by
		// each dialog and by each list row that is bound.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
		etFoodSearch.setTypeface(face);
		tvFoodEntryDate.setTypeface(face);
		tvFoodItems.setTypeface(face);
		tvCalories.setTypeface(face);
		tvQty.setTypeface(face);
		tvNoFoodData.setTypeface(face);
		tvFreqentFood.setTypeface(face);
		tvNoFrequentFood.setTypeface(face);
		tvNetworkAlert.setTypeface(face);
		btnNetworkAlert.setTypeface(face);
		tvFoodEntryDate.setText(convertDateFormat2(mPreference.getStringFromPreference(
				 "current_date", "")));
		if(mPreference.getbooleanFromPreference("commit_status",false)){
			etFoodSearch.setEnabled(false);
			etFoodSearch.setHint("Data for this date is already saved.");
		}else{
			etFoodSearch.setEnabled(true);
			etFoodSearch.setHint("Search Items");
		}
	}

	/**
	 * getCurrentFocus returns null when no view has focus, and there is then no window token to
	 * hide the keyboard from, so the method returns early.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focused = activity.getCurrentFocus();
		if (focused == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
	}
	
	/**
	 * Builds the add dialog for a searched or prescribed food. llFrequent is the grid cell to
	 * re-enable when the dialog closes, and it is null on the search path.
	 */
	private void showFoodEntryDialog(final FoodSearchDao item,final LinearLayout llFrequent) {
	 	final Dialog mDialog = new Dialog(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_foodentry, null);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The window flags and the untitled feature are set before setContentView, because Android
		// requires requestFeature to be called before any content is added.
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The dialog is 40 px narrower than the screen, for example 1040 px on a 1080 px wide
		// display.
		mDialog.setContentView(view, new ViewGroup.LayoutParams(displaymetrics.widthPixels - 40, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A transparent window background leaves only the inflated layout's own background
		// drawn.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setCancelable(true);
		final TextView tvItemName = (TextView) mDialog.findViewById(R.id.tvItemsName);
		final TextView tvCalCalories = (TextView) mDialog.findViewById(R.id.tvCalCalories);
		TextView tvSuggName = (TextView) mDialog.findViewById(R.id.tvSuggTag);
		TextView tvDialogTitle = (TextView) mDialog.findViewById(R.id.tvDialogTitle);
		TextView tvChooseType = (TextView) mDialog.findViewById(R.id.tvChooseType);
		Button btnDialogSubmit = (Button) mDialog.findViewById(R.id.btnDialogSubmit);
		ImageButton ibDialogCancel = (ImageButton) view.findViewById(R.id.ibDialogCancel);
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
		tvItemName.setTypeface(face);
		tvCalCalories.setTypeface(face);
		tvSuggName.setTypeface(face);
		btnDialogSubmit.setTypeface(face);
		tvDialogTitle.setTypeface(face);
		tvChooseType.setTypeface(face);
		tvDialogTitle.setText("Add Food Quantity");
		tvChooseType.setText("Choose Quantity");
		tvItemName.setText(item.search_title);
		// search_point must parse as a double, or NumberFormatException ends the method before the
		// dialog is shown. CALORY starts at one unit and QTY at "1", matching wheel index 3.
		double caloriesPerUnit = Double.parseDouble(item.search_point);
		CALORY = caloriesPerUnit+"";
		QTY = "1";
		// The regex removes a trailing dot and zeros from the number, so 250.0 becomes "250" and
		// 12.5 stays "12.5".
		tvCalCalories.setText(String.valueOf(caloriesPerUnit).replaceAll("\\.*0*$", "")+" Calories");
		tvSuggName.setText("\""+item.remarks+"\"");
		final WheelView cities = (WheelView) mDialog.findViewById(R.id.city);
		final CityAdapter mCityAdapter = new CityAdapter(getActivity());
		cities.setVisibleItems(5);
		cities.setWheelBackground(R.drawable.wheel_bg_holo);
		cities.setWheelForeground(R.drawable.wheel_val_holo);
		cities.setShadowColor(0xFDFBFB, 0, 0);
		cities.setViewAdapter(mCityAdapter);
		// The changing listener is added after this call, so the initial selection does not fire
		// it and CALORY and QTY keep the values set above.
		cities.setCurrentItem(3);
		
		cities.addChangingListener(new OnWheelChangedListener() {
			// Multiplies the chosen quantity by the per-unit points, using float arithmetic. For
			// example, "1.5" × 120 shows "180 Calories" and stores "180.0" in CALORY and "1.5" in
			// QTY.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				 String text = mCityAdapter.getItemText(newValue)+"";
				float value = Float.parseFloat(text);
				float point = Float.parseFloat(item.search_point);
				tvCalCalories.setText(String.valueOf(value*point).replaceAll("\\.*0*$", "")+" Calories");
				CALORY = (value*point)+"";
				QTY = text;
			}
		});
		
		cities.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});
		
		ibDialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-enables the grid cell that opened the dialog. The search path passes null, so
				// there is nothing to restore.
				mDialog.dismiss();
				if(llFrequent != null){
					llFrequent.setEnabled(true);
				}
			}
		});
		
		// Online, the item's ids are copied into the shared fields and AddFoodTask starts. The
		// dialog closes at once, without waiting for the request. Offline, no request is sent and
		// only a message is shown.
		btnDialogSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mConnectionDetector.isConnectingToInternet()){
					ITEM_ID = item.search_id;
					ITEM_NAME = item.search_title;
					REMARKS = item.remarks;
					mAddFoodTask = new AddFoodTask();
					mAddFoodTask.execute();
					mDialog.dismiss();
					hideSoftKeyboard(getActivity());
					etFoodSearch.setText("");
					if(llFrequent != null){
						llFrequent.setEnabled(true);
					}
				}else{
					mDialog.dismiss();
					etFoodSearch.setText("");
					showCustomDialog(getActivity(),"", "Check Internet Connection", "OK", null, "",true);
					if(llFrequent != null){
						llFrequent.setEnabled(true);
					}
				}
			}
		});
		
		mDialog.show();
	}

	/**
	 * Adds one food entry for the stored user and date, using the shared ITEM_ID, CALORY and QTY
	 * and the literal type code "d". It then reacts to the result's "inner_status".
	 */
	public class AddFoodTask extends AsyncTask<String, String, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJsonObj = null;
			try {
				// The user id and date are read from preferences when the background work runs,
				// not when the dialog was submitted.
				mJsonObj= mFunc.addFoodItemsTask(mPreference.getStringFromPreference("user_id", ""),
						mPreference.getStringFromPreference("current_date", ""),ITEM_ID,CALORY,"d",QTY);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);
			try {
				if(mJson != null){
					JSONObject mJsonResult = null;
					mJsonResult = mJson.getJSONObject("result");
					// "inner_status" arrives as a string and is parsed to an int. The codes
					// handled are 1 (success), 2 (day already committed), -1 (show the server's
					// message) and 0 (silent). Any other code changes nothing.
					int status_code = Integer.parseInt(mJsonResult.getString("inner_status"));
					if(status_code == 1){
						String status_msg = mJsonResult.getString("inner_result");
						if (mConnectionDetector.isConnectingToInternet()) {
							// Reloads this fragment's list without the overlay, and also tells the
							// other "RefreshData" receivers that the day's data changed.
							mGetFoodTask = new GetFoodTask(1);
							mGetFoodTask.execute("");
							// This broadcast also reaches this fragment's own mRefreshDataReceiver
							// while it is registered, and that receiver starts its own
							// GetFoodTask(1).
							sendMessageRefresh();
						}else{
							showCustomDialog(getActivity(), "", "Check Internet Connection", "OK", null, "",true);
						}
					}else if(status_code == 2){
						String status_msg = mJsonResult.getString("inner_result");
						// The message is tagged "is_commited", and onButtonYesClick does nothing
						// beyond the base call for that tag.
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "is_commited",true);
						llProgress.setVisibility(View.GONE);
					}else if(status_code == -1){
						String status_msg = mJsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "",true);
						llProgress.setVisibility(View.GONE);
					}else if(status_code == 0){
						String status_msg = mJsonResult.getString("inner_result");
						llProgress.setVisibility(View.GONE);
					}
				}else{
					llProgress.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);
		 if(from.toString().equalsIgnoreCase("is_food_mail")){
			 // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mailto
			 // addresses, and the subject is filled in while the body is left empty.
			 Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					 "mailto","info@company.example", null));
					 intent.putExtra(Intent.EXTRA_SUBJECT, "Request for food item");
					 intent.putExtra(Intent.EXTRA_TEXT, "");
					 startActivity(Intent.createChooser(intent, "Choose an Email client :"));
		 }else if(from.toString().equalsIgnoreCase("is_success")){
			
		 }else if(from.toString().equalsIgnoreCase("is_commited")){
			
		 }else if(from.toString().equalsIgnoreCase("get_food_fail")){
			
		 }else if(from.toString().equalsIgnoreCase("add_food_fail")){
			 if(customDialog != null){
				 customDialog.dismiss();
			 }
			
		 }else if(from.toString().equalsIgnoreCase("frequent_food_fail")){
			 // A retry on "frequent_food_fail" starts a new FrequentFoodTask, which replaces the
			 // stored reference.
			 mFrequentFoodTask = new FrequentFoodTask();
			 mFrequentFoodTask.execute("");
		 }else if(from.toString().equalsIgnoreCase("edit_food_fail")){
			 if(customDialog != null){
				 customDialog.dismiss();
			 }
		 }
	}
	
	/**
	 * Loads the day's entries into the list. check 0 shows the progress overlay for the first load
	 * and retries, while 1 hides it for background refreshes after saves or broadcasts.
	 */
	public class GetFoodTask extends AsyncTask<String, String, JSONObject>{
		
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
		protected JSONObject doInBackground(String... arg0) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJsonObj = null;
			try {
				// Requests the entries for the stored user and "current_date" with type code "d".
				mJsonObj = mFunc.getActivityDataTask(mPreference.getStringFromPreference("user_id", ""),
						mPreference.getStringFromPreference("current_date", ""),"d");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);
			try {
				if(mJson != null){
					JSONObject jsonResult = mJson.getJSONObject("result");
					Vector<ActivityItemsDao> mVecActiItemDao = new Vector<>();
					String status_msg = null;
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
					if(status_code == 1){
						JSONArray mJsonInnertArray = jsonResult.getJSONArray("inner_result");
						// An empty "inner_result" array shows the no-data label instead of the
						// list.
						if(mJsonInnertArray != null && mJsonInnertArray.length() > 0){
							for(int i=0;i<mJsonInnertArray.length();i++){
								JSONObject mJsonObj = mJsonInnertArray.getJSONObject(i);
								ActivityItemsDao mActItemDao = new ActivityItemsDao();
								// _id is only the row's position in this response, and item_id,
								// the server's "id", is the key that an edit sends back.
								mActItemDao._id = i+"";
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
							if(mVecActiItemDao != null && mVecActiItemDao.size() >0){
								lvFoodList.setVisibility(View.VISIBLE);
								tvNoFoodData.setVisibility(View.GONE);
								lvFoodList.setAdapter(new AddFoodAdapter(getActivity(),mVecActiItemDao));
							}else{
								lvFoodList.setVisibility(View.GONE);
								tvNoFoodData.setVisibility(View.VISIBLE);
							}
						}else{
							lvFoodList.setVisibility(View.GONE);
							tvNoFoodData.setVisibility(View.VISIBLE);
						}
					}else if(status_code ==  -1){
						status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "",true);
						lvFoodList.setVisibility(View.GONE);
						tvNoFoodData.setVisibility(View.VISIBLE);
					}else if(status_code == 0){
						status_msg = jsonResult.getString("inner_result");
						lvFoodList.setVisibility(View.GONE);
						tvNoFoodData.setVisibility(View.VISIBLE);
					}
					// Every parsed response, whatever its status code, goes on to load the
					// prescribed foods. FrequentFoodTask is what finally hides the overlay, while
					// a null response or an exception hides it here instead.
					mFrequentFoodTask = new FrequentFoodTask();
					mFrequentFoodTask.execute("");
				}else{
					llProgress.setVisibility(View.GONE);
				}
			} catch (Exception  e) {
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);
			}
			
		}

	}
	
	/**
	 * List adapter over the day's entries in response order. The activity argument is not kept,
	 * and getActivity is used for inflation instead.
	 */
	public class AddFoodAdapter extends BaseAdapter{

		Vector<ActivityItemsDao> mVecActiItemDao;
		public AddFoodAdapter(FragmentActivity activity, Vector<ActivityItemsDao> mVecActiItemDao) {
			this.mVecActiItemDao = mVecActiItemDao;
		}
		@Override
		public int getCount() {
			return mVecActiItemDao.size();
		}

		@Override
		public ActivityItemsDao getItem(int pos) {
			return mVecActiItemDao.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and every bind rewrites the texts and replaces the click
			// listener, so the listener's position always matches the row's current data.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_food_list_items, null);
			}
			
			View mViewIndicator = convertView.findViewById(R.id.viewIndicator);
			TextView tvListFoodItem = (TextView) convertView.findViewById(R.id.tvListFoodItems);
			TextView tvListFoodCal = (TextView) convertView.findViewById(R.id.tvListFoodCal);
			TextView tvListFoodQty = (TextView) convertView.findViewById(R.id.tvListFoodQty);
			final ImageButton ibListItemEdit = (ImageButton) convertView.findViewById(R.id.ibListItemEdit);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.llListCell);
			Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
			tvListFoodItem.setTypeface(face);
			tvListFoodCal.setTypeface(face);
			tvListFoodQty.setTypeface(face);
			tvListFoodItem.setText(mVecActiItemDao.get(position).activity);
			tvListFoodCal.setText(mVecActiItemDao.get(position).score);
			tvListFoodQty.setText(mVecActiItemDao.get(position).quantity);
			// The left indicator is coloured by diet_indicator, ignoring case: "a" uses the avoid
			// colour, "m" the moderate colour and "u" the useful colour.
			if(mVecActiItemDao.get(position).diet_indicator.toString().equalsIgnoreCase("a")){
				mViewIndicator.setBackgroundColor(getResources().getColor(R.color.avoid));
			}else if(mVecActiItemDao.get(position).diet_indicator.toString().equalsIgnoreCase("m")){
				mViewIndicator.setBackgroundColor(getResources().getColor(R.color.moderate));
			}else if(mVecActiItemDao.get(position).diet_indicator.toString().equalsIgnoreCase("u")){
				mViewIndicator.setBackgroundColor(getResources().getColor(R.color.useful));
			}
			
			ibListItemEdit.setTag(mVecActiItemDao.get(position).activity_id);
			
			ibListItemEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A committed day blocks editing before any network check or lookup.
					if(mPreference.getbooleanFromPreference("commit_status",false)){
						showCustomDialog(getActivity(),"","You have already commited data","OK",null,"",true);
					}else{
						if(mConnectionDetector.isConnectingToInternet()){
							llNetworkAlert.setVisibility(View.GONE);
							llFoodTask.setVisibility(View.VISIBLE);
							String activityId = mVecActiItemDao.get(position).activity_id;
							String cal ="NA";
							try {
								// The edit button stays disabled until the edit dialog's cancel or
								// submit button, or back or a tap outside it, re-enables it. If the
								// calorie lookup throws, cal stays "NA" and the dialog falls back to
								// the stored score per unit.
								ibListItemEdit.setEnabled(false);
								// getAlgoDataSingleCalory runs synchronously inside the click
								// handler, on the UI thread, before the dialog is built.
								cal = new FabLifBL().getAlgoDataSingleCalory(activityId,"d");
							} catch (Exception e) {
								e.printStackTrace();
							}
							showFoodEditDialog(mVecActiItemDao.get(position),cal,ibListItemEdit);
						}else{
							llNetworkAlert.setVisibility(View.VISIBLE);
							llFoodTask.setVisibility(View.GONE);
						}
					}
				}
			});

			return convertView;
		}

	}
	
	/**
	 * Builds the edit dialog for an existing entry. cal is a per-unit calorie string from the
	 * lookup, or "NA", and ibListItemEdit is the row's edit button to re-enable when the dialog
	 * closes.
	 */
	private void showFoodEditDialog(final ActivityItemsDao item, final String cal, final ImageButton ibListItemEdit) {
	 	final Dialog mDialog = new Dialog(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_foodentry, null);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(view, new ViewGroup.LayoutParams(displaymetrics.widthPixels - 40, ViewGroup.LayoutParams.WRAP_CONTENT));
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setCancelable(true);
		// Back or a tap outside cancels the dialog without its buttons, so the edit button is
		// enabled here too.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(ibListItemEdit != null){
					ibListItemEdit.setEnabled(true);
				}
			}
		});
		final TextView tvItemName = (TextView) mDialog.findViewById(R.id.tvItemsName);
		final TextView tvCalCalories = (TextView) mDialog.findViewById(R.id.tvCalCalories);
		TextView tvSuggName = (TextView) mDialog.findViewById(R.id.tvSuggTag);
		TextView tvDialogTitle = (TextView) mDialog.findViewById(R.id.tvDialogTitle);
		TextView tvChooseType = (TextView) mDialog.findViewById(R.id.tvChooseType);
		Button btnDialogSubmit = (Button) mDialog.findViewById(R.id.btnDialogSubmit);
		ImageButton ibDialogCancel = (ImageButton) view.findViewById(R.id.ibDialogCancel);
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
		tvItemName.setTypeface(face);
		tvCalCalories.setTypeface(face);
		tvSuggName.setTypeface(face);
		btnDialogSubmit.setTypeface(face);
		tvDialogTitle.setTypeface(face);
		tvChooseType.setTypeface(face);
		tvDialogTitle.setText("Edit Food Quantity");
		tvChooseType.setText("Choose Quantity");
		tvItemName.setText(item.activity);
		// Preset to the stored score and quantity, so submitting without moving the wheel sends
		// the entry's current values back unchanged.
		CALORY = ""+item.score;
		QTY = item.quantity;
		// item.score must be an integer string here, because a value such as "75.5" makes
		// Integer.parseInt throw.
		tvCalCalories.setText(Integer.parseInt(item.score)+" Calories");
		tvSuggName.setText("\""+item.remarks+"\"");
		final WheelView cities = (WheelView) mDialog.findViewById(R.id.city);
		final CityAdapter mCityAdapter = new CityAdapter(getActivity());
		cities.setVisibleItems(5);
		cities.setWheelBackground(R.drawable.wheel_bg_holo);
		cities.setWheelForeground(R.drawable.wheel_val_holo);
		cities.setShadowColor(0xFDFBFB, 0, 0);
		cities.setViewAdapter(mCityAdapter);
		// The wheel starts at the position that getArrayIndex gives for the stored quantity in the
		// quantity array.
		cities.setCurrentItem(getArrayIndex(item.quantity,quantity));
		
		cities.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				 String text = mCityAdapter.getItemText(newValue)+"";
				// "NA" means no per-unit calorie value was found, so the stored score per stored unit
				// is used instead
				if(cal.toString().equalsIgnoreCase("NA")){
					float value = Float.parseFloat(text);
					// Without a looked-up value, the per-unit point is score divided by quantity.
					// For example, score "150" and quantity "0.50" give 300, so choosing "1" gives
					// 300 calories.
					float point = Float.parseFloat(item.score)/Float.parseFloat(item.quantity);
					tvCalCalories.setText(String.valueOf(value*point).replaceAll("\\.*0*$", "")+" Calories");
					CALORY = (value*point)+"";
					QTY = text;
				}else{
					float value = Float.parseFloat(text);
			    	// cal must parse as a float whenever it is not "NA".
			    	float point = Float.parseFloat(cal);
			    	tvCalCalories.setText(String.valueOf(value*point).replaceAll("\\.*0*$", "")+" Calories");
					System.out.println("edit wala value : "+value+", point : "+point+", cal calories : "+tvCalCalories.getText().toString());
					CALORY = (value*point)+"";
					QTY =  text;
				}
			}
		});
		
		cities.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});
		
		ibDialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ibListItemEdit != null){
					ibListItemEdit.setEnabled(true);
				}
				mDialog.dismiss();
			}
		});
		
		// The edit sends the entry's item_id, the server "id" from GetFoodTask, together with the
		// shared CALORY and QTY. The button is re-enabled and the dialog closed right after the
		// task starts.
		btnDialogSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mConnectionDetector.isConnectingToInternet()){
					ITEM_ID = item.item_id;
					ITEM_NAME = item.activity;
					REMARKS = item.remarks;
					mEditActivityEntryTask = new EditActivityEntryTask();
					mEditActivityEntryTask.execute();
					if(ibListItemEdit != null){
						ibListItemEdit.setEnabled(true);
					}
					mDialog.dismiss();
					hideSoftKeyboard(getActivity());
					etFoodSearch.setText("");
				}else{
					if(ibListItemEdit != null){
						ibListItemEdit.setEnabled(true);
					}
					mDialog.dismiss();
					etFoodSearch.setText("");
					showCustomDialog(getActivity(),"", "Check Internet Connection", "OK", null, "",true);
				}
			}
		});
		
		mDialog.show();
	}
	
	/**
	 * This task follows the same status handling as AddFoodTask, but any exception in the request
	 * is swallowed and leaves a null result, which is reported as the server not responding.
	 */
	public class EditActivityEntryTask extends AsyncTask<String, String, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {
				// The update is keyed by ITEM_ID and sends only the new calories and quantity for
				// the stored user and date, with no type code.
				mJson = mFunc.editActivityEntryTask(mPreference.getStringFromPreference("user_id", ""),
						mPreference.getStringFromPreference("current_date", ""),ITEM_ID,CALORY,QTY);
				System.out.println("hhhhh mjosn : "+mJson);
			} catch (Exception e) {
				
			}
			return mJson;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);
			try {
				if(mJson != null){
					JSONObject mJsonResult = null;
					mJsonResult = mJson.getJSONObject("result");
					int status_code = Integer.parseInt(mJsonResult.getString("inner_status"));
					if(status_code == 1){
						String status_msg = mJsonResult.getString("inner_result");
						if (mConnectionDetector.isConnectingToInternet()) {
							mGetFoodTask = new GetFoodTask(1);
							mGetFoodTask.execute("");
							sendMessageRefresh();
						}else{
							showCustomDialog(getActivity(),"", "Check Internet Connection", "OK", null, "",true);
						}
						
					}else if(status_code == 2){
						String status_msg = mJsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "is_commited",true);
						llProgress.setVisibility(View.GONE);
					}else if(status_code == -1){
						String status_msg = mJsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "",true);
						llProgress.setVisibility(View.GONE);
					}else if(status_code == 0){
						String status_msg = mJsonResult.getString("inner_result");
						llProgress.setVisibility(View.GONE);
					}
				}else{
					llProgress.setVisibility(View.GONE);
					// The "edit_food_fail" tag makes onButtonYesClick dismiss customDialog when it
					// is non-null.
					showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "edit_food_fail",true);
				}

			} catch (Exception e) {
				// Any exception, a non-numeric status included, only hides the overlay.
				llProgress.setVisibility(View.GONE);
				llProgress.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mEditActivityEntryTask != null){
			mEditActivityEntryTask.cancel(true);
		}
		if(mAddFoodTask != null){
			mAddFoodTask.cancel(true);
		}
		if(mGetFoodTask != null){
			mGetFoodTask.cancel(true);
		}
		if(mFrequentFoodTask != null){
			mFrequentFoodTask.cancel(true);
		}
		if(mGetSingleItemCalTask != null){
			mGetSingleItemCalTask.cancel(true);
		}
	}
	
	@Override
	public void onResume() {
		// Registers the same three receivers that onCreateView registers, so they are active again
		// after a pause.
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).
		registerReceiver(mMessageReceiver, new IntentFilter("ShowDate"));
		LocalBroadcastManager.getInstance(getActivity()).
		registerReceiver(mRefreshDataReceiver, new IntentFilter("RefreshData"));
		LocalBroadcastManager.getInstance(getActivity()).
		registerReceiver(mMessageSearchControl, new IntentFilter("SearchControl"));
	}

	@Override
	public void onPause() {
		// Removes all three receivers while the fragment is paused, so broadcasts sent meanwhile
		// are not handled here.
		super.onPause();
		if (mMessageReceiver != null) {
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(getActivity());
			mLocalBroadcastManager.unregisterReceiver(mMessageReceiver);
		}
		
		if (mRefreshDataReceiver != null) {
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(getActivity());
			mLocalBroadcastManager.unregisterReceiver(mRefreshDataReceiver);
		}
		
		if (mMessageSearchControl != null) {
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(getActivity());
			mLocalBroadcastManager.unregisterReceiver(mMessageSearchControl);
		}
	}

	  
	 /**
	  * Loads the prescribed foods for the day shown in the date label, and fills the grid.
	  */
	 public class FrequentFoodTask extends AsyncTask<String, String, JSONObject>{
		String date = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.GONE);
			// The date is taken from the label's text on the UI thread in onPreExecute, converted
			// with convertDateFormat6, and kept in a field for doInBackground.
			date = convertDateFormat6(tvFoodEntryDate.getText().toString());
		}
		@Override
		protected JSONObject doInBackground(String... arg0) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {
				mJson = mFunc.getPrescribedFoodTask(mPreference.getStringFromPreference("user_id", ""), date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mJson;
		}
		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);
			Vector<FoodSearchDao> mVecFrequentFood = new Vector<FoodSearchDao>();
			try {
				if(mJson != null){
					JSONObject jsonResult = mJson.getJSONObject("result");
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
					if(status_code == 1){
						// Each plan's "diet_plans" array is flattened into one list. _id restarts
						// at 0 for each plan, so with two plans of two foods each the ids are 0,
						// 1, 0, 1.
						JSONArray mJsonArr = jsonResult.getJSONArray("Assigned_Diet_plan_details");
						if(mJsonArr != null && mJsonArr.length() >0){
							for(int i=0;i<mJsonArr.length();i++){
								JSONArray jsonDietItemArr = mJsonArr.getJSONObject(i).getJSONArray("diet_plans");
								for(int j =0;j<jsonDietItemArr.length();j++){
									JSONObject mJsonDietItems = jsonDietItemArr.getJSONObject(j);
									FoodSearchDao mFoodSearchDao = new FoodSearchDao();
									mFoodSearchDao._id = j+"";
									mFoodSearchDao.search_id = mJsonDietItems.getString("food_item_id");
									System.out.println("hhhhh food item :   "+mJsonDietItems.getString("food_item"));
									mFoodSearchDao.search_title = mJsonDietItems.getString("food_item");
									mFoodSearchDao.qty =  mJsonDietItems.getString("food_item_qty");
									mFoodSearchDao.time =  mJsonDietItems.getString("time_food");
									mVecFrequentFood.add(mFoodSearchDao);
								}
							}
							if(mVecFrequentFood != null && mVecFrequentFood.size() >0){
								gridFrequentFood.setVisibility(View.VISIBLE);
								tvNoFrequentFood.setVisibility(View.GONE);
								gridFrequentFood.setAdapter(new FrequentFoodAdapter(getActivity(), mVecFrequentFood));
							}else{
								gridFrequentFood.setVisibility(View.GONE);
								tvNoFrequentFood.setVisibility(View.VISIBLE);
							}
						}else{
							gridFrequentFood.setVisibility(View.GONE);
							tvNoFrequentFood.setVisibility(View.VISIBLE);
						}
					}else if(status_code == 0){
						gridFrequentFood.setVisibility(View.GONE);
						tvNoFrequentFood.setVisibility(View.VISIBLE);
					}else if(status_code == -1){
						gridFrequentFood.setVisibility(View.GONE);
						tvNoFrequentFood.setVisibility(View.VISIBLE);
					}
					// The overlay is hidden once any status has been handled, which ends the
					// loading that GetFoodTask(0) started.
					llProgress.setVisibility(View.GONE);
				}else{
					llProgress.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Grid adapter over the prescribed foods. Unlike the entry list, it loads the font once in its
	 * constructor and reuses it for every cell.
	 */
	public class FrequentFoodAdapter extends BaseAdapter{
		Vector<FoodSearchDao> mVecFrequentFood;
		Typeface face;
		
		public FrequentFoodAdapter(FragmentActivity activity,
				Vector<FoodSearchDao> mVecFrequentFood) {
			this.mVecFrequentFood = mVecFrequentFood;
			face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
		}
		@Override
		public int getCount() {
			return mVecFrequentFood.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.frequent_food_item_list_layout, null);
			}
			
			TextView tvFrequentTitle = (TextView) convertView.findViewById(R.id.tvFrequentTitle);
			TextView tvFrequentTime = (TextView) convertView.findViewById(R.id.tvFrequntTime);
			TextView tvFrequentQty = (TextView) convertView.findViewById(R.id.tvFrequentQty);
			final LinearLayout llFrequent = (LinearLayout) convertView.findViewById(R.id.llFrequent);
			tvFrequentTitle.setText(mVecFrequentFood.get(position).search_title);
			tvFrequentQty.setText(mVecFrequentFood.get(position).qty);
			tvFrequentTime.setText(mVecFrequentFood.get(position).time);
			tvFrequentTitle.setTypeface(face);
			tvFrequentQty.setTypeface(face);
			tvFrequentTime.setTypeface(face);
			
			llFrequent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A committed day blocks a cell tap before the cell is disabled, so the cell
					// stays usable for showing the message again.
					if(mPreference.getbooleanFromPreference("commit_status",false)){
						showCustomDialog(getActivity(),"","You have already commited data","OK",null,"",true);
					}else{
						// The cell is disabled so a second tap cannot open another dialog. The
						// lookup below runs synchronously on the UI thread. An item the local
						// catalogue lacks has no point to scale, so it gets the search's mail prompt.
						llFrequent.setEnabled(false);
						FoodSearchDao catalogueItem = new FabLifBL().getAlgoDataSingle(mVecFrequentFood.get(position).search_title,"d");
						if(catalogueItem.search_point == null){
							llFrequent.setEnabled(true);
							showCustomDialog(getActivity(), "", "Your food item is not in the database, please send an email to info@company.example so that we can include that food item.","OK","CANCEL","IS_FOOD_MAIL",true);
						}else{
							// The catalogue's per-unit point and remarks go to the dialog. The
							// cell stays disabled until that dialog's cancel or submit button, or
							// a cancel, re-enables it.
							showFoodDialogbyFrequent(mVecFrequentFood.get(position),catalogueItem.search_point,catalogueItem.remarks,llFrequent);
						}
					}
				}
			});
			return convertView;
		}
		
	}

	/**
	 * Builds the add dialog for a prescribed food, preset to its prescribed quantity. search_point
	 * and remarks come from the catalogue lookup in FrequentFoodAdapter.
	 */
	private void showFoodDialogbyFrequent(final FoodSearchDao item,final String search_point,final String remarks,final LinearLayout llFrequent) {
		 System.out.println("hhhh qty : "+item.qty);
		final Dialog mDialog = new Dialog(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_foodentry, null);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(view, new ViewGroup.LayoutParams(displaymetrics.widthPixels - 40, ViewGroup.LayoutParams.WRAP_CONTENT));
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setCancelable(true);
		// Back or a tap outside cancels the dialog without its buttons, so the cell is enabled here too.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(llFrequent != null){
					llFrequent.setEnabled(true);
				}
			}
		});
		final TextView tvItemName = (TextView) mDialog.findViewById(R.id.tvItemsName);
		final TextView tvCalCalories = (TextView) mDialog.findViewById(R.id.tvCalCalories);
		TextView tvSuggName = (TextView) mDialog.findViewById(R.id.tvSuggTag);
		TextView tvDialogTitle = (TextView) mDialog.findViewById(R.id.tvDialogTitle);
		TextView tvChooseType = (TextView) mDialog.findViewById(R.id.tvChooseType);
		Button btnDialogSubmit = (Button) mDialog.findViewById(R.id.btnDialogSubmit);
		ImageButton ibDialogCancel = (ImageButton) view.findViewById(R.id.ibDialogCancel);
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
		tvItemName.setTypeface(face);
		tvCalCalories.setTypeface(face);
		tvSuggName.setTypeface(face);
		btnDialogSubmit.setTypeface(face);
		tvDialogTitle.setTypeface(face);
		tvChooseType.setTypeface(face);
		tvDialogTitle.setText("Edit Food Quantity");
		tvChooseType.setText("Choose Quantity");
		tvItemName.setText(item.search_title);
		QTY = item.qty;
		// The catalogue values are written into the grid's own item, so that item keeps them after
		// the dialog closes.
		item.search_point = search_point;
		item.remarks = remarks;
		// item.qty and search_point must both parse as floats here. For example, "2" × "150" gives
		// 300.0, stored in CALORY as "300" without the ".0" that a wheel change would keep.
		float value = Float.parseFloat(item.qty);
		float point = Float.parseFloat(search_point);
		tvCalCalories.setText(String.valueOf(value*point).replaceAll("\\.*0*$", "")+" Calories");
		CALORY = ""+String.valueOf(value*point).replaceAll("\\.*0*$", "");
		tvSuggName.setText("\""+item.remarks+"\"");
		final WheelView cities = (WheelView) mDialog.findViewById(R.id.city);
		final CityAdapter mCityAdapter = new CityAdapter(getActivity());
		cities.setVisibleItems(5);
		cities.setWheelBackground(R.drawable.wheel_bg_holo);
		cities.setWheelForeground(R.drawable.wheel_val_holo);
		cities.setShadowColor(0xFDFBFB, 0, 0);
		cities.setViewAdapter(mCityAdapter);
		// The wheel starts at the position that getArrayIndex gives for the prescribed quantity.
		cities.setCurrentItem(getArrayIndex(item.qty,quantity));
		
		cities.addChangingListener(new OnWheelChangedListener() {
			// item.search_point was set to search_point above, so both branches multiply the
			// chosen quantity by the same per-unit point. For example, "2.5" × 80 shows "200
			// Calories" and stores "200.0".
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				 String text = mCityAdapter.getItemText(newValue)+"";
					if(search_point.toString().equalsIgnoreCase("NA")){
					float value = Float.parseFloat(text);
					float point = Float.parseFloat(item.search_point);
					tvCalCalories.setText(String.valueOf(value*point).replaceAll("\\.*0*$", "")+" Calories");
					CALORY = (value*point)+"";
					QTY = text;
				}else{
					float value = Float.parseFloat(text);
			    	float point = Float.parseFloat(search_point);
			    	tvCalCalories.setText(String.valueOf(value*point).replaceAll("\\.*0*$", "")+" Calories");
					System.out.println("frequent wala value : "+value+", point : "+point+", cal calories : "+tvCalCalories.getText().toString());
					CALORY = (value*point)+"";
					QTY=  text;
				}
			}
		});
		
		cities.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});
		
		ibDialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(llFrequent != null){
					llFrequent.setEnabled(true);
				}
			}
		});
		
		// The add request sends the plan's food_item_id as ITEM_ID, with the quantity and calories
		// left by the preset or by the wheel.
		btnDialogSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mConnectionDetector.isConnectingToInternet()){
					ITEM_ID = item.search_id;
					ITEM_NAME = item.search_title;
					REMARKS = item.remarks;
					mAddFoodTask = new AddFoodTask();
					mAddFoodTask.execute();
					mDialog.dismiss();
					if(llFrequent != null){
						llFrequent.setEnabled(true);
					}
					hideSoftKeyboard(getActivity());
					etFoodSearch.setText("");
				}else{
					mDialog.dismiss();
					if(llFrequent != null){
						llFrequent.setEnabled(true);
					}
					etFoodSearch.setText("");
					showCustomDialog(getActivity(),"", "Check Internet Connection", "OK", null, "",true);
				}
			}
		});
		mDialog.show();
	}
	
	/**
	 * Fetches a per-unit calorie value for params[0]. Status 1 yields "inner_result", -1 yields
	 * "NA", and any other status, a null response or an exception yields whatever cal holds by
	 * then. onPostExecute re-enables the given edit button and hides the overlay.
	 */
	public class GetSingleItemCalTask extends AsyncTask<String, String, String>{
		ImageButton ibListItemEdit;
		ActivityItemsDao mActivityDao;
		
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
			String cal = null;
			try {
				JSONObject mJsonObj = mFunc.getSingleCaloryTask(params[0]);
				if(mJsonObj != null){
					JSONObject jsonResult = mJsonObj.getJSONObject("result");
					// As in the other tasks, "inner_status" is a string that is parsed to an int
					// before the codes are compared.
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
					if(status_code == 1){
						cal = jsonResult.getString("inner_result");
					}else if(status_code == -1){
						String status_msg = jsonResult.getString("inner_result");
						cal = "NA";
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "",true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cal;
		}
		@Override
		protected void onPostExecute(String cal) {
			super.onPostExecute(cal);
			ibListItemEdit.setEnabled(true);
			llProgress.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Wheel adapter that shows the quantity array. Each item is inflated from
	 * custom_food_dialog_items, and because the constructor gets 0 as the text view id,
	 * setItemTextResource points each item's text at city_name.
	 */
	public class CityAdapter  extends AbstractWheelTextAdapter {
        protected CityAdapter(Context context) {
            super(context, R.layout.custom_food_dialog_items, 0);
            setItemTextResource(R.id.city_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }
        @Override
        public int getItemsCount() {
            // The count is tied to the quantity array, so the wheel always has exactly its 22
            // choices.
            return quantity.length;
        }
        
        @Override
        public CharSequence getItemText(int index) {
            // index runs from 0 to 21, and the listeners parse the returned text back into a
            // float.
            return quantity[index] ;
        }
    }

}
