/*
 * Shows the member's food log for the date stored under "current_date" in Preference, lets the
 * user search for a food, pick a quantity on a wheel and add it, and reloads the day's entries and
 * assigned diet items from the server. onCreateView wires the search field, the date arrows and
 * the network-alert retry views, then starts GetFoodTask, whose parsed result fills the list and
 * chains into FrequentFoodTask for the diet-plan grid. The add and edit dialogs store the chosen
 * item, calories and quantity in shared fields that AddFoodTask and EditActivityEntryTask read in
 * the background, and both tasks reload the list on success. Local broadcasts named ShowDate,
 * RefreshData and SearchControl keep the date label, the list and the search field in step with
 * the stored date and commit status.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * Holds one view hierarchy built in onCreateView; the AsyncTask classes and adapters below are
 * non-static inner classes, so they read and write this fragment's views and fields directly.
 */
public class MemberFoodTaskFragment extends BaseFragment {

	/**
	 * Created in initViews; current_date, member_id and commit_status are read from it on each use
	 * rather than cached, so a committed change is seen by the next listener or task that runs.
	 */
	Preference mPreference;
	/**
	 * Checked before each network task starts; when it reports no connection, llNetworkAlert is
	 * shown and llFoodTask is hidden instead.
	 */
	ConnectionDetector mConnectionDetector;
	private LinearLayout llNetworkAlert, llFoodTask;
	private TextView tvNetworkAlert;
	private Button btnNetworkAlert;
	String[] arr = { "Paries,France", "PA,United States", "Parana,Brazil",
			"Padua,Italy", "Pasadena,CA,United States" };
	private TextView tvFoodEntryDate, tvFoodItems, tvCalories, tvQty, tvNoFoodData, tvFreqentFood, tvNoFrequentFood;
	private ListView lvFoodList;
	private GridView gridFrequentFood;
	private CustomEditText etFoodSearch;
	private ImageButton ibLeftDate, ibRightDate;
	/**
	 * Only dismissed in onButtonYesClick, for the add_food_fail and edit_food_fail tags, and only
	 * when non-null.
	 */
	public CustomDialog customDialog;
	private ProgressBar mProgressBar;
	/**
	 * llProgress is the progress layout shown by GetFoodTask(0) and GetSingleItemCalTask;
	 * llSearchBar is hidden in initViews.
	 */
	LinearLayout llSearchBar, llProgress;
	/**
	 * Each field holds the last instance started of its task type; onDestroyView cancels whichever
	 * are non-null. A field is overwritten on every start, so only the newest run of each type is
	 * cancelled.
	 */
	AddFoodTask mAddFoodTask;
	GetFoodTask mGetFoodTask;
	FrequentFoodTask mFrequentFoodTask;
	GetSingleItemCalTask mGetSingleItemCalTask;
	EditActivityEntryTask mEditActivityEntryTask;
	/**
	 * clear_right's intrinsic width sets the tap strip at the right edge of the search field that
	 * clears its text.
	 */
	Drawable clear_left, clear_right;
	/**
	 * Shared between a dialog and the task it starts: the submit handlers set ITEM_ID, ITEM_NAME
	 * and REMARKS, the dialogs and their wheel listeners set CALORY and QTY, and AddFoodTask or
	 * EditActivityEntryTask read ITEM_ID, CALORY and QTY in doInBackground. Each new dialog resets
	 * CALORY and QTY, so values from an earlier dialog do not carry over.
	 */
	String CALORY, QTY, ITEM_ID, ITEM_NAME, REMARKS;
	/**
	 * Set only by the two-argument constructor; when the system recreates the fragment it uses the
	 * empty constructor, and both stay null.
	 */
	ViewPager mViewPager;
	SmartTabLayout mSmartTabLayout;
	/**
	 * Set true while either dialog's wheel is scrolling and false when the scroll stops.
	 */
	boolean scrolling = false;
	/**
	 * The 22 quantities the wheel offers through CityAdapter, so valid wheel indexes are 0 to 21;
	 * index 3 is "1", the value the add dialog starts on.
	 */
	final String[] quantity  = {"0.25", "0.50", "0.75", "1", "1.5", "2.0", "2.5", "3", "3.5", "4", "4.5", "5", "5.5", "6", "6.5", "7", "7.5", "8", "8.5", "9", "9.5", "10"};

	/**
	 * Empty constructor the framework uses when it recreates the fragment.
	 */
	public MemberFoodTaskFragment() {
	}

	/**
	 * The annotation silences the lint check that asks fragments to have only a public no-argument
	 * constructor.
	 */
	@SuppressLint("ValidFragment")
	public MemberFoodTaskFragment(ViewPager viewPager,SmartTabLayout viewPagerTab) {
		this.mViewPager=viewPager;
		this.mSmartTabLayout=viewPagerTab;

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_food_entry,
				container, false);
		// initViews must run first: it creates mPreference and mConnectionDetector and finds every
		// view that the listeners below use.
		initViews(rootView);

		// ADJUST_PAN pans the activity's whole window so the focused search field stays above the
		// keyboard instead of the layout being resized.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		etFoodSearch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					// A tap hits the clear icon when it lands in the rightmost strip as wide as
					// the icon: with a 600px field and a 48px icon, any x above 552 clears the
					// text.
					if (event.getX() > etFoodSearch.getWidth()
							- clear_right.getIntrinsicWidth()) {

						etFoodSearch.setText("");
						// Because onTouch returns false, the field still receives this event, but
						// as a cancelled gesture rather than as a tap at that position.
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
				}

				return false;
			}
		});

		// Handles only the keyboard's search action; returning false lets the default
		// editor-action handling run as well.
		etFoodSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					String query = etFoodSearch.getText().toString().trim();

					// An empty field, or one of only spaces, shows the toast.
					if (query.equalsIgnoreCase("")) {

						Toast.makeText(getActivity(),
								"Please enter item name", Toast.LENGTH_SHORT)
								.show();

					} else {
						// A non-empty query only hides the keyboard; matching foods come from the
						// adapter's suggestion list, not from this handler.
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								etFoodSearch.getWindowToken(), 0);

					}
				}
				return false;
			}
		});

		// A threshold of 1 asks the adapter for suggestions from the first typed character.
		etFoodSearch.setThreshold(1);
		etFoodSearch.setAdapter(new SearchFoodAdapter(getActivity()));
		etFoodSearch.setLoadingIndicator(mProgressBar);
		etFoodSearch.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Each suggestion row is a FoodSearchDao. A row whose title equals "No matching
				// food found." (compared case-insensitively) only clears the field and hides the
				// keyboard instead of opening the dialog.
				FoodSearchDao foodItem = (FoodSearchDao) adapterView
						.getItemAtPosition(position);

				if (foodItem.search_title.toString().equalsIgnoreCase(
						"No matching food found.")) {
					hideSoftKeyboard(getActivity());
					etFoodSearch.setText("");
				} else {
					etFoodSearch.setText(foodItem.search_title);
					hideSoftKeyboard(getActivity());
					// llFrequent is null on this path, so the dialog skips its re-enable steps for
					// a caller's layout.
					showFoodEntryDialog(foodItem, null);
					// The dialog keeps its own reference to foodItem, so the field can be cleared
					// right after opening it.
					etFoodSearch.setText("");
				}

			}
		});

		// Registered here and again in onResume, and removed in onPause. ShowDate redraws the date
		// label, RefreshData reloads the list and SearchControl toggles the search field.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("ShowDate"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mRefreshDataReceiver, new IntentFilter("RefreshData"));

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageSearchControl, new IntentFilter("SearchControl"));

		// Steps the stored date back one day. The new date is committed to Preference before the
		// broadcasts go out, because each receiver reads current_date from Preference rather than
		// from the intent.
		ibLeftDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// checkPreviousDate decides whether the stored date may move back; the refusal
				// message states a limit of five days before today.
				if (checkPreviousDate(mPreference.getStringFromPreference(
						"current_date", ""))) {

					String strDate = minusOneDay(mPreference
							.getStringFromPreference("current_date", ""));

					tvFoodEntryDate.setText(convertDateFormat2(strDate));

					mPreference.saveStringInPreference("current_date", strDate);
					mPreference.commitPreference();

					// ShowDate makes mMessageReceiver redraw the label from Preference, and
					// RefreshData makes mRefreshDataReceiver run GetFoodTask(1) for the new date,
					// while those receivers are registered.
					sendMessage();
					sendMessageRefresh();
				} else {

					showCustomDialog(
							getActivity(),
							"",
							"You cannot go back more than 5 days from today's date.",
							"OK", null, "", true);
				}
			}
		});

		// Mirror of the left arrow: checkNextDate gates the step forward, and the refusal message
		// forbids dates after today.
		ibRightDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checkNextDate(mPreference.getStringFromPreference(
						"current_date", ""))) {

					String strDate = plusOneDay(mPreference
							.getStringFromPreference("current_date", ""));

					tvFoodEntryDate.setText(convertDateFormat2(strDate));

					mPreference.saveStringInPreference("current_date", strDate);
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

		// Initial load: with a connection the list area is shown and GetFoodTask(0) runs with the
		// progress layout. Without one, only the network alert is shown until one of the retry
		// handlers below finds a connection.
		if (mConnectionDetector.isConnectingToInternet()) {

			llNetworkAlert.setVisibility(View.GONE);
			llFoodTask.setVisibility(View.VISIBLE);
			mGetFoodTask = new GetFoodTask(0);
			mGetFoodTask.execute("");

		} else {
			llNetworkAlert.setVisibility(View.VISIBLE);
			llFoodTask.setVisibility(View.GONE);
		}

		// Tapping the alert area and tapping its button run the same retry: re-check the
		// connection and, if it is up, load the day with GetFoodTask(0).
		llNetworkAlert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mConnectionDetector.isConnectingToInternet()) {

					llNetworkAlert.setVisibility(View.GONE);
					llFoodTask.setVisibility(View.VISIBLE);
					mGetFoodTask = new GetFoodTask(0);
					mGetFoodTask.execute("");

				} else {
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

				} else {
					llNetworkAlert.setVisibility(View.VISIBLE);
					llFoodTask.setVisibility(View.GONE);
				}

			}
		});

		return rootView;
	}

	/**
	 * Ignores the intent's message extra; the label is always rebuilt from current_date in
	 * Preference, so it shows the date last committed there.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");

			tvFoodEntryDate.setText(convertDateFormat2(mPreference
					.getStringFromPreference("current_date", "")));
		}
	};

	/**
	 * Sends ShowDate with message "left_date" for either arrow; mMessageReceiver does not read the
	 * extra.
	 */
	private void sendMessage() {

		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("ShowDate");
		intent.putExtra("message", "left_date");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Enables or disables the search field from commit_status in Preference, with the same rule
	 * and hints as the end of initViews; the intent extra is not used.
	 */
	private BroadcastReceiver mMessageSearchControl = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");

			if (mPreference.getbooleanFromPreference("commit_status", false)) {

				etFoodSearch.setEnabled(false);
				etFoodSearch.setHint("Data for this date is already saved.");
			} else {

				etFoodSearch.setEnabled(true);
				etFoodSearch.setHint("Search Items");
			}
		}

	};

	/**
	 * Sends SearchControl so mMessageSearchControl re-reads commit_status. Callers must save
	 * commit_status first, since the receiver reads Preference rather than the intent.
	 */
	private void sendMessageCommit() {

		Log.d("sender", "Commit Control");
		Intent intent = new Intent("SearchControl");
		intent.putExtra("message", "commit_check");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Reloads the list for the stored date with GetFoodTask(1), which keeps llProgress hidden
	 * during the refresh; without a connection it switches to the network alert instead.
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

			} else {
				llNetworkAlert.setVisibility(View.VISIBLE);
				llFoodTask.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Sends RefreshData. While this fragment's receiver is registered it handles this broadcast
	 * too, so a caller that has already started GetFoodTask(1), as AddFoodTask and
	 * EditActivityEntryTask do, gets a second reload from the receiver.
	 */
	private void sendMessageRefresh() {

		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("RefreshData");
		intent.putExtra("message", "left_date");

		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Finds the views, creates the Preference and ConnectionDetector helpers, applies the shared
	 * font, and sets the date label and the search field's enabled state from Preference.
	 */
	private void initViews(View rootView) {

		llProgress = (LinearLayout) rootView.findViewById(R.id.llProgress);
		llSearchBar = (LinearLayout) rootView.findViewById(R.id.llSearchBar);
		llSearchBar.setVisibility(View.GONE);

		llNetworkAlert = (LinearLayout) rootView
				.findViewById(R.id.llNetworkAlert);
		llFoodTask = (LinearLayout) rootView.findViewById(R.id.llFoodTask);
		tvNetworkAlert = (TextView) rootView.findViewById(R.id.tvNetworkAlert);
		btnNetworkAlert = (Button) rootView.findViewById(R.id.btnNetworkAlert);

		// These helpers must exist before the date label and the commit check at the end of this
		// method read Preference.
		mConnectionDetector = new ConnectionDetector(getActivity());
		mPreference = new Preference(getActivity());

		etFoodSearch = (CustomEditText) rootView
				.findViewById(R.id.etFoodSearch);
		// The touch test in onCreateView uses clear_right's intrinsic width, which these bounds do
		// not change.
		clear_right = getResources().getDrawable(R.mipmap.ic_nav_cancel);
		clear_left = getResources().getDrawable(R.mipmap.ic_action_search);

		clear_right.setBounds(0, 0, clear_right.getIntrinsicWidth(),
				clear_right.getIntrinsicHeight());
		clear_left.setBounds(clear_left.getIntrinsicWidth(),
				clear_left.getIntrinsicHeight(), 0, 0);

		ibLeftDate = (ImageButton) rootView.findViewById(R.id.ibLeftDate);
		ibRightDate = (ImageButton) rootView.findViewById(R.id.ibRightDate);

		tvFoodEntryDate = (TextView) rootView
				.findViewById(R.id.tvFoodEntryDate);
		tvFoodItems = (TextView) rootView.findViewById(R.id.tvFoodItems);
		tvCalories = (TextView) rootView.findViewById(R.id.tvCalories);
		tvQty = (TextView) rootView.findViewById(R.id.tvQty);
		tvNoFoodData = (TextView) rootView.findViewById(R.id.tvNoFoodData);
		tvFreqentFood = (TextView) rootView.findViewById(R.id.tvFrequentFood);
		tvNoFrequentFood = (TextView) rootView
				.findViewById(R.id.tvNoFrequentFood);


		lvFoodList = (ListView) rootView.findViewById(R.id.lvFoodEntry);
		gridFrequentFood = (GridView) rootView
				.findViewById(R.id.gridFrequentFood);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		// createFromAsset loads the font file from the app's assets; the same load is repeated in
		// each dialog and in AddFoodAdapter's getView rather than shared.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/avenir_book.ttf");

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

		// When nothing has been stored under current_date, the empty default is what
		// convertDateFormat2 receives.
		tvFoodEntryDate.setText(convertDateFormat2(mPreference
				.getStringFromPreference("current_date", "")));

		// When commit_status is true the day's data is treated as saved, so searching is disabled
		// and the hint says so; otherwise the field is enabled with the normal hint.
		if (mPreference.getbooleanFromPreference("commit_status", false)) {

			etFoodSearch.setEnabled(false);
			etFoodSearch.setHint("Data for this date is already saved.");
		} else {

			etFoodSearch.setEnabled(true);
			etFoodSearch.setHint("Search Items");
		}
	}

	/**
	 * Hides the keyboard for whichever view of the activity has focus; when no view has focus
	 * there is no window token to use, and nothing happens. Being static, it needs the activity
	 * passed in.
	 */
	public static void hideSoftKeyboard(Activity activity) {

		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
    }

    /**
     * Builds and shows the add dialog for one food. The wheel starts on quantity "1", so before
     * any scroll CALORY holds the per-unit calories and QTY holds "1". llFrequent, when given, is
     * a caller's layout that is re-enabled on cancel and on submit; the search path passes null.
     */
    private void showFoodEntryDialog(final FoodSearchDao foodItem, final LinearLayout llFrequent) {

        final Dialog mDialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_foodentry, null);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// requestFeature must be called before setContentView, or the window throws;
		// FEATURE_NO_TITLE removes the dialog's title bar.
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The content is the screen width minus 40 pixels wide, e.g. 1040 pixels on a
        // 1080-pixel-wide display, and wraps its content in height.
        mDialog.setContentView(view, new ViewGroup.LayoutParams(displaymetrics.widthPixels - 40,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		// A transparent window background replaces the default dialog frame, so only the inflated
		// layout's own background shows.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setCancelable(true);

        TextView tvItemName = (TextView) mDialog.findViewById(R.id.tvItemsName);
        TextView tvCalCalories = (TextView) mDialog.findViewById(R.id.tvCalCalories);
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

		tvItemName.setText(foodItem.search_title);

		// search_point is the calories for one unit; a non-numeric value throws
		// NumberFormatException out of this method before the dialog is shown.
		double unit_calories = Double.parseDouble(foodItem.search_point);

		// Concatenating a double always gives a decimal point, so "120" becomes "120.0"; this is
		// the value AddFoodTask sends if the wheel is never moved.
		CALORY = "" + unit_calories;

		QTY = "1";

		// The regex drops a trailing decimal point with its zeros: "120.0" becomes "120", while
		// "120.5" is left as is. It relies on String.valueOf always writing a decimal point, since
		// on a bare "100" it would also strip the integer's zeros.
		tvCalCalories.setText(String.valueOf(unit_calories).replaceAll("\\.*0*$","") + " Calories");
		tvSuggName.setText("\"" + foodItem.remarks + "\"");

        final WheelView cities = (WheelView) mDialog.findViewById(R.id.city);
        final CityAdapter mCityAdapter = new CityAdapter(getActivity());
        cities.setVisibleItems(5);
        cities.setWheelBackground(R.drawable.wheel_bg_holo);
        cities.setWheelForeground(R.drawable.wheel_val_holo);
        cities.setShadowColor(0xFDFBFB, 0, 0);
        cities.setViewAdapter(mCityAdapter);
        // Index 3 of quantity is "1", matching QTY above. The change listener is attached after
        // this call, so this initial position does not recompute the totals.
        cities.setCurrentItem(3);

		// On each change, the total is the chosen quantity times the per-unit search_point: moving
		// to index 4, "1.5" times 120 gives 180.0, shown as "180 Calories" and stored as CALORY
		// "180.0" with QTY "1.5".
		cities.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				String text = "" + mCityAdapter.getItemText(newValue);

				float value = Float.parseFloat(text);
				float point = Float.parseFloat(foodItem.search_point);

				tvCalCalories.setText(String.valueOf(value * point).replaceAll("\\.*0*$","") + " Calories");

				CALORY = "" + (value * point) ;
				QTY = text;

			}
		});

        // Only toggles the shared scrolling flag; the totals are updated by the change listener,
        // not when scrolling ends.
        cities.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;

            }
        });

		// Cancel only closes the dialog: CALORY and QTY keep the dialog's last values, but no task
		// is started.
		ibDialogCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mDialog.dismiss();

				if (llFrequent != null) {
					llFrequent.setEnabled(true);
				}

			}
		});

		// Copies the item into the shared fields before starting AddFoodTask, because its
		// doInBackground reads ITEM_ID, CALORY and QTY from the fragment, not from execute
		// arguments.
		btnDialogSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {

					ITEM_ID = foodItem.search_id;
					ITEM_NAME = foodItem.search_title;
					REMARKS = foodItem.remarks;

					mAddFoodTask = new AddFoodTask();
					mAddFoodTask.execute();

					// The dialog closes right after execute, so the user sees the outcome only
					// through the reloaded list or the task's message dialog.
					mDialog.dismiss();
					hideSoftKeyboard(getActivity());
					etFoodSearch.setText("");

					if (llFrequent != null) {
						llFrequent.setEnabled(true);
					}

				} else {
					mDialog.dismiss();
					etFoodSearch.setText("");
					showCustomDialog(getActivity(), "", "Check Internet Connection","OK", null, "", true);

					if (llFrequent != null) {
						llFrequent.setEnabled(true);
					}
				}

			}
		});
		mDialog.show();
	}

	/**
	 * Builds the same dialog layout for an existing entry. cal is the per-unit calorie string from
	 * GetSingleItemCalTask, or null or "NA" when none came back, and it is used only once the
	 * wheel moves.
	 */
	private void showFoodEditDialog(final ActivityItemsDao entry, final String cal) {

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

        TextView tvItemName = (TextView) mDialog.findViewById(R.id.tvItemsName);
        TextView tvCalCalories = (TextView) mDialog.findViewById(R.id.tvCalCalories);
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

		tvItemName.setText(entry.activity);

		// entry.score is already a string, so CALORY keeps the server's spelling, e.g. "240",
		// until the wheel moves and it becomes a float string such as "120.0".
		CALORY = "" +  entry.score;

		QTY = entry.quantity;

		// The score may be a decimal such as "12.5"; it is parsed as a float and shown as the wheel
		// listener below shows its totals.
		tvCalCalories.setText(String.valueOf(Float.parseFloat(entry.score)).replaceAll("\\.*0*$","") + " Calories");
		tvSuggName.setText("\"" + entry.remarks + "\"");

        final WheelView cities = (WheelView) mDialog.findViewById(R.id.city);
        final CityAdapter mCityAdapter = new CityAdapter(getActivity());
        cities.setVisibleItems(5);
        cities.setWheelBackground(R.drawable.wheel_bg_holo);
        cities.setWheelForeground(R.drawable.wheel_val_holo);
        cities.setShadowColor(0xFDFBFB, 0, 0);
        cities.setViewAdapter(mCityAdapter);

        // This is also set before the listener is attached. Until the wheel moves, submit sends
        // the entry's stored score and quantity.
        cities.setCurrentItem(getArrayIndex(entry.quantity, quantity));

        cities.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				String text = "" + mCityAdapter.getItemText(newValue);

				// no per-unit calorie value from the server: fall back to the entry's own score per
				// unit of its stored quantity
				if (cal == null || cal.toString().equalsIgnoreCase("NA")) {

					float value = Float.parseFloat(text);
					// Per-unit calories come from the entry itself: a score of "240" for quantity
					// "2" gives 120 per unit, so choosing "0.50" yields 60.0, shown as "60
					// Calories".
					float point = Float.parseFloat(entry.score) / Float.parseFloat(entry.quantity);

					tvCalCalories.setText(String.valueOf(value * point).replaceAll("\\.*0*$","") + " Calories");

					CALORY = "" + (value * point);
					QTY = text;

				} else {
					// With a server value, e.g. cal "95" and a chosen quantity of "3", the total
					// is 285.0, shown as "285 Calories".
					float value = Float.parseFloat(text);
					float point = Float.parseFloat(cal);

					tvCalCalories.setText(String.valueOf(value * point).replaceAll("\\.*0*$","") + " Calories");

					CALORY = "" + (value * point);
					QTY = text;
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

		// Cancel closes the dialog without starting a task; unlike the add dialog, there is no
		// caller layout to re-enable.
		ibDialogCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mDialog.dismiss();
			}
		});

		// As in the add dialog, the entry is copied into the shared fields that
		// EditActivityEntryTask reads in the background; ITEM_ID here is the entry's own "id" from
		// the list response.
		btnDialogSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mConnectionDetector.isConnectingToInternet()) {

					ITEM_ID = entry.item_id;
					ITEM_NAME = entry.activity;
					REMARKS = entry.remarks;

					mEditActivityEntryTask = new EditActivityEntryTask();
					mEditActivityEntryTask.execute();

					mDialog.dismiss();
					hideSoftKeyboard(getActivity());
					etFoodSearch.setText("");

				} else {
					mDialog.dismiss();
					etFoodSearch.setText("");
					showCustomDialog(getActivity(), "",
							"Check Internet Connection", "OK", null, "", true);
				}

			}
		});
		mDialog.show();
	}

	/**
	 * Handles the OK button of a custom dialog by the tag given to showCustomDialog. is_success,
	 * is_commited and get_food_fail need no action, add_food_fail and edit_food_fail close
	 * customDialog when set, and frequent_food_fail retries FrequentFoodTask. Any other tag,
	 * including the empty tag most calls here pass, gets only the superclass handling.
	 */
	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);

		if (from.toString().equalsIgnoreCase("is_success")
				|| from.toString().equalsIgnoreCase("is_commited")
				|| from.toString().equalsIgnoreCase("get_food_fail")) {
			// nothing to do for these
		} else if (from.toString().equalsIgnoreCase("add_food_fail")) {

			if (customDialog != null) {
				customDialog.dismiss();
			}

		} else if (from.toString().equalsIgnoreCase("frequent_food_fail")) {

			mFrequentFoodTask = new FrequentFoodTask();
			mFrequentFoodTask.execute("");

		} else if (from.toString().equalsIgnoreCase("edit_food_fail")) {

			if (customDialog != null) {
				customDialog.dismiss();
			}
		}
	}

	/**
	 * List adapter for the day's entries from GetFoodTask. The activity argument is not kept, and
	 * rows are inflated through the fragment's getActivity().
	 */
	public class AddFoodAdapter extends BaseAdapter {

		Vector<ActivityItemsDao> mVecActiItemDao;

		public AddFoodAdapter(FragmentActivity activity,
				Vector<ActivityItemsDao> mVecActiItemDao) {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows are recycled: a reused convertView keeps its previous contents until the
			// setters below overwrite them.
			if (convertView == null) {

				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.fragment_food_list_items, null);
			}

			final View mViewIndicator = convertView
					.findViewById(R.id.viewIndicator);

			TextView tvListFoodItem = (TextView) convertView
					.findViewById(R.id.tvListFoodItems);
			TextView tvListFoodCal = (TextView) convertView
					.findViewById(R.id.tvListFoodCal);
			TextView tvListFoodQty = (TextView) convertView
					.findViewById(R.id.tvListFoodQty);
			final ImageButton ibListItemEdit = (ImageButton) convertView
					.findViewById(R.id.ibListItemEdit);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.llListCell);

			// Each row's edit button is made invisible, although its click listener is still
			// attached below.
			ibListItemEdit.setVisibility(View.INVISIBLE);

			Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/avenir_book.ttf");

			tvListFoodItem.setTypeface(face);
			tvListFoodCal.setTypeface(face);
			tvListFoodQty.setTypeface(face);

			tvListFoodItem.setText(mVecActiItemDao.get(position).activity);
			tvListFoodCal.setText(mVecActiItemDao.get(position).score);
			tvListFoodQty.setText(mVecActiItemDao.get(position).quantity);

			// diet_indicator "a", "m" and "u" (case-insensitive) map to the avoid, moderate and
			// useful colors. Any other value leaves the indicator's color unchanged, so a recycled
			// row keeps the color of its previous item.
			if (mVecActiItemDao.get(position).diet_indicator.toString()
					.equalsIgnoreCase("a")) {

				mViewIndicator.setBackgroundColor(getResources().getColor(
						R.color.avoid));
			} else if (mVecActiItemDao.get(position).diet_indicator.toString()
					.equalsIgnoreCase("m")) {

				mViewIndicator.setBackgroundColor(getResources().getColor(
						R.color.moderate));
			} else if (mVecActiItemDao.get(position).diet_indicator.toString()
					.equalsIgnoreCase("u")) {

				mViewIndicator.setBackgroundColor(getResources().getColor(
						R.color.useful));
			}

			ibListItemEdit.setTag(mVecActiItemDao.get(position).activity_id);

			ibListItemEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// An entry can't be edited once commit_status is true for the stored date.
					if (mPreference.getbooleanFromPreference("commit_status",
							false)) {
						showCustomDialog(getActivity(), "",
								"You have already commited data", "OK", null,
								"", true);
					} else {

						if (mConnectionDetector.isConnectingToInternet()) {

							llNetworkAlert.setVisibility(View.GONE);
							llFoodTask.setVisibility(View.VISIBLE);

							// This activity_id is what GetSingleItemCalTask sends to fetch the
							// per-unit calories.
							String activity_id = mVecActiItemDao.get(position).activity_id;

							llProgress.setVisibility(View.VISIBLE);

							// The edit button stays disabled until
							// GetSingleItemCalTask.onPostExecute re-enables it and opens the edit
							// dialog, whatever the result.
							ibListItemEdit.setEnabled(false);
							// The task keeps this row's button so it can re-enable it. The entry
							// is set on its field before execute, because onPostExecute passes it
							// to showFoodEditDialog.
							mGetSingleItemCalTask = new GetSingleItemCalTask(ibListItemEdit);
							mGetSingleItemCalTask.mActivityDao = mVecActiItemDao.get(position);
							mGetSingleItemCalTask.execute(activity_id);

						} else {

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
	 * Grid adapter for the diet-plan items from FrequentFoodTask, showing each cell's title,
	 * quantity and time. The font is loaded once in the constructor, while AddFoodAdapter loads it
	 * for every row.
	 */
	public class FrequentFoodAdapter extends BaseAdapter {

		Vector<FoodSearchDao> mVecFrequentFood;

		Typeface face;

		public FrequentFoodAdapter(FragmentActivity activity,
				Vector<FoodSearchDao> mVecFrequentFood) {

			this.mVecFrequentFood = mVecFrequentFood;

			this.face = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/avenir_book.ttf");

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
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.frequent_food_item_list_layout, null);
			}

			TextView tvFrequentTitle = (TextView) convertView
					.findViewById(R.id.tvFrequentTitle);
			TextView tvFrequentTime = (TextView) convertView
					.findViewById(R.id.tvFrequntTime);
			TextView tvFrequentQty = (TextView) convertView
					.findViewById(R.id.tvFrequentQty);
			LinearLayout llFrequent = (LinearLayout) convertView
					.findViewById(R.id.llFrequent);

			tvFrequentTitle.setText(mVecFrequentFood.get(position).search_title);
			tvFrequentQty.setText(mVecFrequentFood.get(position).qty);
			tvFrequentTime.setText(mVecFrequentFood.get(position).time);

			tvFrequentTitle.setTypeface(face);
			tvFrequentQty.setTypeface(face);
			tvFrequentTime.setTypeface(face);

			llFrequent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

	}

	/**
	 * Loads the day's entries for member_id and current_date. check 0 shows llProgress for a first
	 * load or a retry; any other value, used for refreshes, keeps it hidden. A parsed response
	 * always ends by starting FrequentFoodTask, whose onPreExecute hides llProgress.
	 */
	public class GetFoodTask extends AsyncTask<String, String, JSONObject> {

		int check;

		public GetFoodTask(int i) {
			this.check = i;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (check == 0) {

				llProgress.setVisibility(View.VISIBLE);
			} else {
				llProgress.setVisibility(View.GONE);
			}
		}

		@Override
		protected JSONObject doInBackground(String... param) {

			UserFunctions mFunc = new UserFunctions();
			JSONObject mJsonObj = null;
			try {
				// Preference is read on the background thread when doInBackground runs, so the
				// request uses whatever date is committed at that moment. An
				// UnsupportedEncodingException leaves the result null, which onPostExecute treats
				// as no response.
				mJsonObj = mFunc.getActivityDataTask(mPreference
						.getStringFromPreference("member_id", ""), mPreference
						.getStringFromPreference("current_date", ""), "d");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);

			try {

				if (mJson != null) {

					JSONObject jsonResult = mJson.getJSONObject("result");

					Vector<ActivityItemsDao> mVecActiItemDao = new Vector<ActivityItemsDao>();

					// inner_status arrives as a string and is parsed to int; a non-numeric value
					// throws into the catch below, which only hides llProgress.
					int status_code = Integer.parseInt(jsonResult
							.getString("inner_status"));

					// Status 1 lists the entries, -1 shows inner_result as a message, and 0 shows
					// the empty label. Any other status leaves the list as it was.
					if (status_code == 1) {

						JSONArray mJsonInnertArray = jsonResult
								.getJSONArray("inner_result");

						if (mJsonInnertArray != null
								&& mJsonInnertArray.length() > 0) {

							for (int i = 0; i < mJsonInnertArray.length(); i++) {

								JSONObject mJsonObj = mJsonInnertArray
										.getJSONObject(i);

								ActivityItemsDao mActItemDao = new ActivityItemsDao();
								// _id is the entry's position in this response, e.g. "0" for the
								// first.
								mActItemDao._id = "" + i;
								mActItemDao.item_id = mJsonObj
										.getString("id");
								mActItemDao.entry_id = mJsonObj
										.getString("entry_no");
								mActItemDao.activity_id = mJsonObj
										.getString("activityId");
								mActItemDao.activity = mJsonObj
										.getString("activity");
								mActItemDao.remarks = mJsonObj
										.getString("remarks");
								mActItemDao.score = mJsonObj
										.getString("score");
								mActItemDao.diet_indicator = mJsonObj
										.getString("diet_indicator");
								mActItemDao.quantity = mJsonObj
										.getString("quantity");

								mVecActiItemDao.add(mActItemDao);
							}

							if (mVecActiItemDao != null
									&& mVecActiItemDao.size() > 0) {

								lvFoodList.setVisibility(View.VISIBLE);
								tvNoFoodData.setVisibility(View.GONE);

								// A new adapter replaces the old one on every load, so the list
								// shows only this response.
								lvFoodList.setAdapter(new AddFoodAdapter(
										getActivity(), mVecActiItemDao));

							} else {

								lvFoodList.setVisibility(View.GONE);
								tvNoFoodData.setVisibility(View.VISIBLE);
							}

						} else {

							lvFoodList.setVisibility(View.GONE);
							tvNoFoodData.setVisibility(View.VISIBLE);
						}

					} else if (status_code == -1) {

						String status_msg = jsonResult.getString(
								"inner_result").toString();

						showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);

						lvFoodList.setVisibility(View.GONE);
						tvNoFoodData.setVisibility(View.VISIBLE);
					} else if (status_code == 0) {

						String status_msg = jsonResult.getString(
								"inner_result").toString();

						lvFoodList.setVisibility(View.GONE);
						tvNoFoodData.setVisibility(View.VISIBLE);
					}

					// Started for every parsed status, including -1 and 0, so the diet-plan grid
					// refreshes even when the day has no entries; if parsing threw earlier, it is
					// not started.
					mFrequentFoodTask = new FrequentFoodTask();
					mFrequentFoodTask.execute("");

				} else {

					// A null response only hides llProgress; the list keeps its old contents.
					llProgress.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();

				llProgress.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Loads the member's assigned diet-plan items for the displayed date and fills
	 * gridFrequentFood, or shows tvNoFrequentFood when there are none.
	 */
	public class FrequentFoodTask extends AsyncTask<String, String, JSONObject> {

		String date = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Hides llProgress as soon as this task starts, which ends the progress display of a
			// GetFoodTask(0) that chained into it.
			llProgress.setVisibility(View.GONE);

			// The date is read from the label here on the UI thread, because doInBackground must
			// not touch views; convertDateFormat6 turns the label text into the date string sent
			// with the request.
			date = convertDateFormat6(tvFoodEntryDate.getText().toString());

		}

		@Override
		protected JSONObject doInBackground(String... param) {

			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {

				mJson = mFunc.getPrescribedFoodTask(mPreference.getStringFromPreference("member_id", ""), date);

				System.out.println("hhhhh json : " + mJson);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return mJson;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);

			try {

				Vector<FoodSearchDao> mVecFrequentFood = new Vector<FoodSearchDao>();

				if (jsonObject != null) {

					JSONObject jsonResult = jsonObject.getJSONObject("result");

					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));



					if (status_code == 1) {

						// Assigned_Diet_plan_details is an array of plans, each with its own
						// diet_plans array; the items of all plans are flattened, in order, into
						// one grid.
						JSONArray mJsonArr = jsonResult.getJSONArray("Assigned_Diet_plan_details");

						if (mJsonArr != null && mJsonArr.length() > 0) {

							for (int i = 0; i < mJsonArr.length(); i++) {

								JSONArray jsonDietItemArr = mJsonArr.getJSONObject(i).getJSONArray("diet_plans");

								for (int j = 0; j < jsonDietItemArr.length(); j++) {

									JSONObject mJsonDietItems = jsonDietItemArr.getJSONObject(j);

									FoodSearchDao mFoodSearchDao = new FoodSearchDao();
									// _id is the index within its own plan, so it restarts at 0
									// for each plan: plans of 2 and 3 items give ids 0, 1, 0, 1,
									// 2.
									mFoodSearchDao._id = "" + j;
									mFoodSearchDao.search_id = mJsonDietItems.getString("food_item_id");
									System.out.println("hhhhh food item :   " + mJsonDietItems.getString("food_item"));
									mFoodSearchDao.search_title = mJsonDietItems.getString("food_item");
									mFoodSearchDao.qty = mJsonDietItems.getString("food_item_qty");
									mFoodSearchDao.time = mJsonDietItems.getString("time_food");

									mVecFrequentFood.add(mFoodSearchDao);
								}
							}

							if (mVecFrequentFood != null && mVecFrequentFood.size() > 0) {

								gridFrequentFood.setVisibility(View.VISIBLE);
								tvNoFrequentFood.setVisibility(View.GONE);
								gridFrequentFood.setAdapter(new FrequentFoodAdapter(getActivity(), mVecFrequentFood));
							} else {

								gridFrequentFood.setVisibility(View.GONE);
								tvNoFrequentFood.setVisibility(View.VISIBLE);
							}

						} else {

							gridFrequentFood.setVisibility(View.GONE);
							tvNoFrequentFood.setVisibility(View.VISIBLE);
						}

					} else if (status_code == 0) {
						gridFrequentFood.setVisibility(View.GONE);
						tvNoFrequentFood.setVisibility(View.VISIBLE);
					} else if (status_code == -1) {
						gridFrequentFood.setVisibility(View.GONE);
						tvNoFrequentFood.setVisibility(View.VISIBLE);
					}

					llProgress.setVisibility(View.GONE);
				} else {
					llProgress.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cancels the last instance of each task with interruption. AsyncTask then calls onCancelled
	 * instead of onPostExecute, so none of those instances updates views of the destroyed layout.
	 * Earlier instances whose field was overwritten are not cancelled.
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
	 * Registers the three receivers again each time the fragment resumes, matching the
	 * unregistering in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("ShowDate"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mRefreshDataReceiver, new IntentFilter("RefreshData"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageSearchControl, new IntentFilter("SearchControl"));
	}

	/**
	 * Unregisters the three receivers, so ShowDate, RefreshData and SearchControl broadcasts sent
	 * while the fragment is paused are not delivered to it.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (mMessageReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		}

		if (mRefreshDataReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshDataReceiver);
		}

		if (mMessageSearchControl != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageSearchControl);
		}
	}

	/**
	 * Adds one food entry for the stored member and date from the shared ITEM_ID, CALORY and QTY.
	 */
	public class AddFoodTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... param) {

			UserFunctions mFunc = new UserFunctions();
			JSONObject mJsonObj = null;
			try {

				// ITEM_ID, CALORY and QTY were set by the add dialog before execute and are read
				// here on the background thread.
				mJsonObj = mFunc.addFoodItemsTask(mPreference
						.getStringFromPreference("member_id", ""), mPreference
						.getStringFromPreference("current_date", ""), ITEM_ID,
						CALORY, "d", QTY);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);

			try {

				if (mJson != null) {

					JSONObject mJsonResult = mJson.getJSONObject("result");

					int status_code = Integer.parseInt(mJsonResult
							.getString("inner_status"));

					// Status 1 reloads the list with GetFoodTask(1) and broadcasts RefreshData;
					// the connection is checked again first, since the submit may have been a
					// while ago.
					if (status_code == 1) {

						String status_msg = mJsonResult.getString(
								"inner_result").toString();

						if (mConnectionDetector.isConnectingToInternet()) {

							mGetFoodTask = new GetFoodTask(1);
							mGetFoodTask.execute("");

							sendMessageRefresh();
						} else {
							showCustomDialog(getActivity(), "", "Check Internet Connection", "OK", null, "", true);
						}

					} else if (status_code == 2) {

						String status_msg = mJsonResult.getString(
								"inner_result").toString();

						// Tag is_commited routes the OK press to onButtonYesClick, which takes no
						// action for it.
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "is_commited", true);

						llProgress.setVisibility(View.GONE);
					} else if (status_code == -1) {

						String status_msg = mJsonResult.getString(
								"inner_result").toString();

						showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);

						llProgress.setVisibility(View.GONE);
					} else if (status_code == 0) {

						String status_msg = mJsonResult.getString(
								"inner_result").toString();

						// Status 0 only hides llProgress, with no message.
						llProgress.setVisibility(View.GONE);
					}
				} else {

					llProgress.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Updates an existing entry's calories and quantity from the shared ITEM_ID, CALORY and QTY.
	 * Its result handling matches AddFoodTask, except that a null or unreadable response also
	 * shows a retry message.
	 */
	public class EditActivityEntryTask extends
			AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... param) {

			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {

				// Exceptions are swallowed here, so any failure returns null and onPostExecute
				// hides the progress layout and says the server did not answer.
				mJson = mFunc.editActivityEntryTask(
						mPreference.getStringFromPreference("member_id", ""),
						mPreference.getStringFromPreference("current_date", ""),
						ITEM_ID, CALORY, QTY);

			} catch (Exception e) {

			}

			return mJson;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);

			try {

				if (mJson != null) {

					JSONObject mJsonResult = mJson.getJSONObject("result");
					int status_code = Integer.parseInt(mJsonResult
							.getString("inner_status"));

					// Status 1 reloads the list without the progress layout and broadcasts
					// RefreshData.
					if (status_code == 1) {

						String status_msg = mJsonResult.getString(
								"inner_result").toString();

						if (mConnectionDetector.isConnectingToInternet()) {

							mGetFoodTask = new GetFoodTask(1);
							mGetFoodTask.execute("");

							sendMessageRefresh();
						} else {
							showCustomDialog(getActivity(), "",
									"Check Internet Connection", "OK", null,
									"", true);
						}

					} else if (status_code == 2) {

						String status_msg = mJsonResult.getString(
								"inner_result").toString();

						showCustomDialog(getActivity(), "", status_msg, "OK", null, "is_commited", true);

						llProgress.setVisibility(View.GONE);
					} else if (status_code == -1) {

						String status_msg = mJsonResult.getString(
								"inner_result").toString();

						showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);

						llProgress.setVisibility(View.GONE);
					} else if (status_code == 0) {

						String status_msg = mJsonResult.getString(
								"inner_result").toString();

						llProgress.setVisibility(View.GONE);
					}

				} else {

					llProgress.setVisibility(View.GONE);
					showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", false);
				}

			} catch (Exception e) {

				// The same retry message is shown for a null response and for any exception while
				// reading one.
				llProgress.setVisibility(View.GONE);

				llProgress.setVisibility(View.GONE);
				showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", false);
			}
		}
	}

	/**
	 * Fetches the per-unit calories for one entry's activity_id and then opens the edit dialog
	 * with whatever came back.
	 */
	public class GetSingleItemCalTask extends AsyncTask<String, String, String> {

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
			String cal = null;
			String status_msg = null;

			try {
				// params[0] is the activity_id that the row's edit listener passed to execute.
				JSONObject mJsonObj = mFunc.getSingleCaloryTask(params[0]);

				if (mJsonObj != null) {

					JSONObject jsonResult = mJsonObj.getJSONObject("result");

					int status_code = Integer.parseInt(jsonResult
							.getString("inner_status"));

					// Status 1 returns inner_result as the per-unit calories and -1 returns "NA".
					// Any other status, a null response or an exception returns null, and
					// showFoodEditDialog treats null and "NA" alike.
					if (status_code == 1) {

						status_msg = jsonResult.getString("inner_result");

						cal = status_msg;

					} else if (status_code == -1) {
						status_msg = jsonResult.getString("inner_result");
						cal = "NA";
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return cal;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			// Hides llProgress and opens the edit dialog for mActivityDao whatever s holds, so
			// without a server value the dialog uses the entry's own score per unit.
			ibListItemEdit.setEnabled(true);

			llProgress.setVisibility(View.GONE);

			showFoodEditDialog(mActivityDao, s);
		}
	}

	/**
	 * Wheel adapter over the quantity strings. Each item is inflated from
	 * custom_food_dialog_items, with its text set in city_name.
	 */
	public class CityAdapter extends AbstractWheelTextAdapter {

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
			return quantity.length;
		}

		@Override
		public CharSequence getItemText(int index) {
			return quantity[index];
		}
	}
}
