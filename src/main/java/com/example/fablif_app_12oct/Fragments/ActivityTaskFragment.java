/*
 * Shows the activity entries saved for the date in the preference "current_date", loads the user's
 * frequent activities, and lets the user add or edit an entry by picking minutes on a wheel.
 * GetFoodTask loads the day's entries and then starts FrequentFoodTask. The add and edit dialogs
 * write the shared fields CALORY, ITEM_ID, ITEM_NAME, QTY and REMARKS, which AddFoodTask and
 * EditActivityEntryTask read in the background, so those fields must be set before each task runs.
 * A successful save reloads the list and broadcasts "RefreshData". The date buttons move
 * "current_date" and broadcast "ShowDate" and "RefreshData", which the receivers here turn into a
 * header update and a reload. The boolean preference "commit_status" blocks searching and editing
 * once a day's data has been committed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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

public class ActivityTaskFragment extends BaseFragment{

	/**
	 * Its intrinsic width sets the tap zone at the right edge of the search box that clears the
	 * typed text.
	 */
	Drawable clear_right;
	Drawable clear_left;
	private LinearLayout llActivityTask;
	private CustomEditText etActivitySearch;
	private TextView tvActivityEntryDate,tvActivityItems,tvCalories,tvQty,tvNoActivityData;
	private TextView tvFreqentActivity,tvNoFrequentData;
	private ImageButton ibLeftDate,ibRightDate;
	private ListView lvActivityEntry;
	private GridView gridFrequentActivity;
	private ProgressBar mProgressBar;
	private LinearLayout llNetworkAlert;
	private TextView tvNetworkAlert;
	private Button btnNetworkAlert;
	ViewPager mViewPager;
	SmartTabLayout mSmartTabLayout;
	ConnectionDetector mConnectionDetector;
	LinearLayout llProgress;
	/**
	 * Shared state for the pending save. The dialogs set these on the UI thread, and the add and
	 * edit tasks read ITEM_ID, CALORY and QTY from doInBackground, so each value must be in place
	 * before execute() is called.
	 */
	String CALORY,ITEM_ID,ITEM_NAME,QTY,REMARKS;
	
	/**
	 * Each field holds the most recently started task of its kind so onDestroyView can cancel it.
	 * Starting a new task overwrites the field, so only the latest of each kind gets cancelled.
	 */
	GetFoodTask mGetFoodTask;
	FrequentFoodTask mFrequentFoodTask;
	AddFoodTask mAddFoodTask;
	GetSingleItemCalTask mGetSingleItemCalTask;
	EditActivityEntryTask mEditActivityEntryTask;
	Preference mPreference;
	/**
	 * Set to true while either dialog's wheel is scrolling and back to false when scrolling stops.
	 */
	boolean scrolling = false;
	
	/**
	 * Minute choices shown by CityAdapter, where the wheel index maps straight to these values.
	 * Index 0 is "5", which matches the default QTY that the add dialog sets before the wheel
	 * moves. The values rise in steps of 5 up to 60, then in steps of 15 up to 120.
	 */
	final String quantity[] =new String[]{"5","10","15","20","25","30","35","40","45","50","55","60","75","90","105","120"};
	
	/**
	 * Keeps the pager and tab layout passed in. When the framework recreates the fragment it calls
	 * the no-argument constructor, so these two fields stay null in that case.
	 */
	@SuppressLint("ValidFragment")
	public ActivityTaskFragment(ViewPager mViewPager, SmartTabLayout mSmartTabLayout)
	{
		this.mViewPager = mViewPager;
		this.mSmartTabLayout = mSmartTabLayout;
	}
	
	/**
	 * Needed by the framework to re-instantiate the fragment after a configuration change or
	 * process restore.
	 */
	public ActivityTaskFragment()
	{
	
	}
	/**
	 * Inflates the layout and binds the views through initViews. It then wires the search box, the
	 * date buttons and the retry controls, registers the three local receivers, and starts the
	 * first load if a connection exists; otherwise it shows the network alert panel instead of the
	 * content.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_activity_entry, container, false);
		initViews(rootView);
		// With pan mode the window shifts so the focused search box stays above the keyboard,
		// rather than the layout being resized.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		/*
		 * food search edit box onclick
		 */
		etActivitySearch.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					// Only a finger release within clear_right's width of the right edge clears
					// the text. For example, if the box is 600px wide and the icon 48px, any x
					// above 552 clears it. Setting the action to CANCEL makes the widget treat
					// this release as aborted instead of as an ordinary tap.
					if(event.getX() > etActivitySearch.getWidth() - clear_right.getIntrinsicWidth())
					{
						etActivitySearch.setText("");
						event.setAction(MotionEvent.ACTION_CANCEL);
				    }
				}
				// Returning false still passes the touch to the edit text, so focus and cursor
				// handling work as usual.
				return false;
			}
		});
		/*
		 * food search edit box on press SEARCH key on keyboard for activity name
		 */
		etActivitySearch.setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		    	// Only the keyboard's search action is handled here. Suggestions come from the
		    	// adapter as the user types, so a non-empty box just closes the keyboard.
		    	if (actionId == EditorInfo.IME_ACTION_SEARCH) 
		    	{
		    		String strName = etActivitySearch.getText().toString().trim();
		    		if (etActivitySearch.getText().toString().equalsIgnoreCase("")) 
		    		{
		    			Toast.makeText(getActivity(), "Please enter activity name", Toast.LENGTH_SHORT).show();
		    		} 
		    		else
		    		{
		    			// hide soft keyboard
		    			InputMethodManager imm = (InputMethodManager) 
		    			getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    			imm.hideSoftInputFromWindow(etActivitySearch.getWindowToken(), 0);
		    		}
		    	}
		    	// Returning false lets the default editor action handling run as well.
		    	return false;
		    }
		}	);
		/*
		 * auto suggestion complete text view adapter for activity data
		 */
		etActivitySearch.setThreshold(1);
        etActivitySearch.setAdapter(new SearchActivityAdapter(getActivity()));
        // mProgressBar is shown while the adapter filters and fetches suggestions.
        etActivitySearch.setLoadingIndicator(mProgressBar);
        etActivitySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
            {
                FoodSearchDao item = (FoodSearchDao) adapterView.getItemAtPosition(position);
                System.out.println("Real text : "+"No matching activity food. &&&& coming text : "+item.search_title);
                // The adapter marks "no results" with a placeholder row that has this title. The
                // row is recognised by comparing the title, trimmed and ignoring case. Choosing it
                // clears the box and opens the request-by-mail dialog tagged "IS_FOOD_MAIL", which
                // onButtonYesClick matches ignoring case.
                if(item.search_title.toString().trim().equalsIgnoreCase("No matching activity found."))
                {
        			ActivityTaskFragment.hideSoftKeyboard(getActivity());
        			etActivitySearch.setText("");
	        		showCustomDialog(getActivity(), "", "Your activity item is not in the database, please send an email to info@support.example so that we can include that activity item.", "OK", "CANCEL", "IS_FOOD_MAIL", true);
                }
                else
                {
	                // The box briefly shows the chosen title and is emptied again once the dialog
	                // is open, since the dialog itself shows the name.
	                etActivitySearch.setText(item.search_title);
	    			ActivityTaskFragment.hideSoftKeyboard(getActivity());
	    			// Passes null because there is no frequent-grid cell to re-enable when the
	    			// dialog closes.
	    			showFoodEntryDialog(item,null);
	    			etActivitySearch.setText("");
                }
            }
        });
		/*
		 * Initialize broadcast to control activity name and perform seaching activity
		 */
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageSearchControl,new IntentFilter("SearchControl"));
	    /*
	     * Initialize braodcast to set current date
	     */
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("ShowDate"));
	    /*
	     * Initialize broadcast to perform activity refresh task
	     */
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshDataReceiver,new IntentFilter("RefreshData"));
        /*
         * left switch date button onclick and sending broadcast to updadte data for specific date
         */
		ibLeftDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The date is kept as a string in preference "current_date" and moves by one day
				// only when checkPreviousDate allows it. Otherwise the limit message is shown and
				// nothing changes.
				if(checkPreviousDate(mPreference.getStringFromPreference("current_date", "")))
				{
					String strDate = minusOneDay(mPreference.getStringFromPreference("current_date", ""));
					tvActivityEntryDate.setText(convertDateFormat2(strDate));
					// The new date is saved and committed before the broadcasts go out, so every
					// receiver that reads "current_date" sees the changed day.
					mPreference.saveStringInPreference("current_date", strDate);
					mPreference.commitPreference();
					// ShowDate updates every registered header. RefreshData makes
					// mRefreshDataReceiver, this fragment's own receiver among them while
					// registered, run a reload for the new date.
					sendMessage();
					sendMessageRefresh();
				}
				else
				{
					showCustomDialog(getActivity(), "", "You cannot go back more than 5 days from today's date.", "OK", null, "", true);
				}
			}
		});
		/*
		 * right switch date button onclick and sending broadcast to updadte data for specific date
		 */
		ibRightDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Mirrors the left button: the date moves forward only when checkNextDate allows
				// it, and the same order of save, commit and broadcast follows.
				if(checkNextDate(mPreference.getStringFromPreference("current_date", "")))
				{
					String strDate = plusOneDay(mPreference.getStringFromPreference("current_date", ""));
					tvActivityEntryDate.setText(convertDateFormat2(strDate));
					mPreference.saveStringInPreference("current_date", strDate);
					mPreference.commitPreference();
					sendMessage();
					sendMessageRefresh();
				}
				else
				{
		    		showCustomDialog(getActivity(), "", "Tomorrow is still a mystery! You cannot enter data for future date.", "OK", null, "", true);
				}
			}
		});
		/*
		 * checking internet connection and calling async for getting activity entry data
		 */
		if(mConnectionDetector.isConnectingToInternet())
		{
			llNetworkAlert.setVisibility(View.GONE);
			llActivityTask.setVisibility(View.VISIBLE);
			mGetFoodTask = new GetFoodTask(0);
			mGetFoodTask.execute("");
		}
		else
		{
			llNetworkAlert.setVisibility(View.VISIBLE);
			llActivityTask.setVisibility(View.GONE);
		}
		/*
		 * onclick listeners for refresh
		 */
		llNetworkAlert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				if(mConnectionDetector.isConnectingToInternet())
				{
					llNetworkAlert.setVisibility(View.GONE);
					llActivityTask.setVisibility(View.VISIBLE);
					mGetFoodTask = new GetFoodTask(0);
					mGetFoodTask.execute("");
				}
				else
				{
					llNetworkAlert.setVisibility(View.VISIBLE);
					llActivityTask.setVisibility(View.GONE);
				}
			}
		});
		btnNetworkAlert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				if(mConnectionDetector.isConnectingToInternet())
				{
					llNetworkAlert.setVisibility(View.GONE);
					llActivityTask.setVisibility(View.VISIBLE);
					mGetFoodTask = new GetFoodTask(0);
					mGetFoodTask.execute("");
				}
				else
				{
					llNetworkAlert.setVisibility(View.VISIBLE);
					llActivityTask.setVisibility(View.GONE);
				}
			}
		});
		return rootView;
	}
	/**
	 * Takes the window token from the activity's focused view, so the activity must have a view
	 * with focus when this is called.
	 */
	public static void hideSoftKeyboard(Activity activity) 
	{
	    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
	/*
	 * sending broadcast for show date
	 */
	private void sendMessage() 
	{
	    Log.d("sender", "Broadcasting message");
	    Intent intent = new Intent("ShowDate");
	    intent.putExtra("message","left_date");
	    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	/*
	 * sending broadcast for activity refresh
	 */
	private void sendMessageRefresh() 
	{
	    Log.d("sender", "Broadcasting message");
	    Intent intent = new Intent("RefreshData");
	    intent.putExtra("message","left_date");
	    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	/*
	 * sending broadcast for activity item search control
	 */
	private void sendMessageCommit() 
	{
	    Log.d("sender", "Commit Control");
	    Intent intent = new Intent("SearchControl");
	    intent.putExtra("message","commit_check");
	    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	/**
	 * Binds all views and creates mConnectionDetector and mPreference. This must run before any
	 * listener, receiver or task that uses those objects. It also sets the search box state from
	 * commit_status as it stands now.
	 */
	private void initViews(View rootView) 
	{
		llNetworkAlert = (LinearLayout)rootView.findViewById(R.id.llNetworkAlert);
		btnNetworkAlert = (Button)rootView.findViewById(R.id.btnNetworkAlert);
		tvNetworkAlert = (TextView)rootView.findViewById(R.id.tvNetworkAlert);
		llActivityTask = (LinearLayout)rootView.findViewById(R.id.llActivityTask);
		llProgress = (LinearLayout)rootView.findViewById(R.id.llProgress);
		
		mConnectionDetector = new ConnectionDetector(getActivity());
		mPreference = new Preference(getActivity());
		/*
		 * Setting font to de default for the application
		 */
		Typeface face=Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
		etActivitySearch = (CustomEditText) rootView.findViewById(R.id.etActivitySearch);
		clear_right = getResources().getDrawable(R.mipmap.ic_nav_cancel);
		clear_left = getResources().getDrawable(R.mipmap.ic_action_search);
		// The clear icon's bounds are set to its natural size, the same width the touch handler
		// uses for its tap zone.
		clear_right.setBounds(0, 0, clear_right.getIntrinsicWidth(), clear_right.getIntrinsicHeight());
		clear_left.setBounds(clear_left.getIntrinsicWidth(), clear_left.getIntrinsicHeight(), 0, 0);
		tvActivityEntryDate = (TextView) rootView.findViewById(R.id.tvActivityEntryDate);
		tvActivityItems =  (TextView) rootView.findViewById(R.id.tvActivityItems);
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
		
		// The header shows the stored date in the format produced by convertDateFormat2.
		tvActivityEntryDate.setText(convertDateFormat2(mPreference.getStringFromPreference("current_date", "")));
		// A committed day disables the search box and swaps the hint. mMessageSearchControl
		// repeats this same check when a broadcast arrives.
		if(mPreference.getbooleanFromPreference("commit_status", false)==true)
		{
			etActivitySearch.setEnabled(false);
			etActivitySearch.setHint("Data for this date is already saved.");
		}
		else
		{
			etActivitySearch.setEnabled(true);
			etActivitySearch.setHint("Search Items");
		}
	}
	/**
	 * This is the add dialog for a search suggestion or a frequent item. llFrequent is null when
	 * it opens from search. When it opens from the grid, that cell was disabled by the caller and
	 * is enabled again by both buttons here, or when the dialog is cancelled.
	 */
	private void showFoodEntryDialog(final FoodSearchDao item,final LinearLayout llFrequent) 
	{
		final Dialog mDialog = new Dialog(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_foodentry, null);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Window flags and requestFeature must be applied before setContentView, because Android
		// rejects feature requests once content has been added. The content width is the screen
		// width minus 40 pixels.
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(view, new ViewGroup.LayoutParams(displaymetrics.widthPixels-40, ViewGroup.LayoutParams.WRAP_CONTENT));
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setCancelable(true);
		// Back or a tap outside cancels the dialog without its buttons, so the cell is enabled here too.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(llFrequent!=null)
				{
					llFrequent.setEnabled(true);
				}
			}
		});
		
		final TextView tvItemName = (TextView)  mDialog.findViewById(R.id.tvItemsName);
		final TextView tvCalCalories = (TextView) mDialog.findViewById(R.id.tvCalCalories);
		TextView tvSuggName = (TextView) mDialog.findViewById(R.id.tvSuggTag);
		TextView tvDialogTitle =(TextView)mDialog.findViewById(R.id.tvDialogTitle);
		TextView tvChooseType =(TextView)mDialog.findViewById(R.id.tvChooseType);
		Button btnDialogSubmit = (Button) mDialog.findViewById(R.id.btnDialogSubmit);
		ImageButton ibDialogCancel =(ImageButton)view.findViewById(R.id.ibDialogCancel);
		final WheelView cities = (WheelView) mDialog.findViewById(R.id.city);
		final CityAdapter mCityAdapter = new CityAdapter(getActivity());
		
		Typeface face=Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
		
		tvItemName.setTypeface(face);
		tvCalCalories.setTypeface(face);
		tvSuggName.setTypeface(face);
		btnDialogSubmit.setTypeface(face);
		tvDialogTitle.setTypeface(face);
		tvChooseType.setTypeface(face);
		tvDialogTitle.setText("Add Activity Time");
		tvChooseType.setText("Choose Time");
		
		tvItemName.setText(item.search_title);
		// Seeds CALORY and QTY for the wheel's starting index 0, which is 5 minutes, so a submit
		// without touching the wheel still sends matching values. For example, search_point "3.5"
		// gives CALORY "17.5" and QTY "5".
		CALORY = Float.parseFloat(item.search_point)*5+"";
		QTY = "5";
		
		float value = Float.parseFloat(5+"");
		float point = Float.parseFloat(item.search_point);
		// The regex removes a trailing dot and zeros from the float text. For example, 5 × 4.0
		// gives "20.0", which is shown as "20 Calories", while "17.5" stays unchanged. CALORY
		// keeps the raw text.
		tvCalCalories.setText((value*point+"").replaceAll("\\.*0*$", "")+" Calories");
		
		// Remarks from the search item appear in quotes under the name.
		tvSuggName.setText("\""+item.remarks+"\"");
		cities.setVisibleItems(5);
		cities.setWheelBackground(R.drawable.wheel_bg_holo);
		cities.setWheelForeground(R.drawable.wheel_val_holo);
		cities.setShadowColor(0xfdfbfb, 0, 0);
		cities.setViewAdapter(mCityAdapter);
		// Starts at index 0 to match the seeded QTY of "5".
		cities.setCurrentItem(0);
		cities.addChangingListener(new OnWheelChangedListener() 
		{
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                System.out.println("xxxx wheel position scorll : "+newValue);
                // getItemText returns quantity[newValue]. For example, index 12 gives "75", and
                // with a point of 4 the label reads "300 Calories".
                String text = "" + mCityAdapter.getItemText(newValue);
                System.out.println("xxxx wheel position scorll : "+text);
                float value = Float.parseFloat(text);
                float point = Float.parseFloat(item.search_point);
                tvCalCalories.setText((value*point+"").replaceAll("\\.*0*$", "")+" Calories");
                // Refreshed on every wheel change, so the submit button always sends the last
                // value shown.
                CALORY = value*point +"";
                QTY = text;
            }
        });
         cities.addScrollingListener(new OnWheelScrollListener() 
         {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) 
            {
                scrolling = false;
            }
        });
         ibDialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
				if(llFrequent!=null)
				{
					llFrequent.setEnabled(true);
				}
			}
		});
        btnDialogSubmit.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v)
    		{
    			// Connectivity is checked at submit time. Both branches dismiss the dialog and
    			// re-enable the grid cell when there is one.
    			if(mConnectionDetector.isConnectingToInternet())
    			{
    				/*
    				 * getting item id and item name on submit
    				 */
    				ITEM_ID = item.search_id;
    				ITEM_NAME = item.search_title;
    				REMARKS = item.remarks;
    				mAddFoodTask = new AddFoodTask();
    				mAddFoodTask.execute();
    				mDialog.dismiss();
    				if(llFrequent!=null)
    				{
    					llFrequent.setEnabled(true);
    				}
    			}
    			else
    			{
    				mDialog.dismiss();
    				if(llFrequent!=null)
    				{
    					llFrequent.setEnabled(true);
    				}
    				showCustomDialog(getActivity(), "", "Check Internet Connection", "OK", null, "", true);
    			}
    		}
    	});
		mDialog.show();
	}
	/**
	 * cal is the per-unit value from GetSingleItemCalTask, or "NA" when that lookup gave none. The
	 * wheel listener below multiplies the chosen quantity by it.
	 */
	private void showFoodEditDialog(final ActivityItemsDao item,final String cal) 
	{
		final Dialog mDialog = new Dialog(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_foodentry, null);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(view, new ViewGroup.LayoutParams(displaymetrics.widthPixels-40, ViewGroup.LayoutParams.WRAP_CONTENT));
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setCancelable(true);
		
		TextView tvItemName = (TextView)  mDialog.findViewById(R.id.tvItemsName);
		final TextView tvCalCalories = (TextView) mDialog.findViewById(R.id.tvCalCalories);
		TextView tvSuggName = (TextView) mDialog.findViewById(R.id.tvSuggTag);
		TextView tvDialogTitle =(TextView)mDialog.findViewById(R.id.tvDialogTitle);
		TextView tvChooseType =(TextView)mDialog.findViewById(R.id.tvChooseType);
		Button btnDialogSubmit = (Button) mDialog.findViewById(R.id.btnDialogSubmit);
		ImageButton ibDialogCancel =(ImageButton)view.findViewById(R.id.ibDialogCancel);
		final WheelView cities = (WheelView) mDialog.findViewById(R.id.city);
		final CityAdapter mCityAdapter = new CityAdapter(getActivity());
		
		Typeface face=Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
		
		tvItemName.setTypeface(face);
		tvCalCalories.setTypeface(face);
		tvSuggName.setTypeface(face);
		btnDialogSubmit.setTypeface(face);
		tvDialogTitle.setTypeface(face);
		tvChooseType.setTypeface(face);
		tvDialogTitle.setText("Edit Activity Time");
		tvChooseType.setText("Choose Time");
		
		tvItemName.setText(item.activity);
		// Starts from the stored entry, so submitting without moving the wheel resends the stored
		// score and quantity.
		CALORY =item.score+"";
		QTY = item.quantity;
		tvCalCalories.setText(item.score+" Calories");
		tvSuggName.setText("\""+item.remarks+"\"");
		cities.setVisibleItems(5);
		cities.setWheelBackground(R.drawable.wheel_bg_holo);
		cities.setWheelForeground(R.drawable.wheel_val_holo);
		cities.setShadowColor(0xfdfbfb, 0, 0);
		cities.setViewAdapter(mCityAdapter);
		// getArrayIndex places the wheel at the position of the entry's stored quantity within the
		// quantity array.
		cities.setCurrentItem(getArrayIndex(item.quantity, quantity));
		cities.addChangingListener(new OnWheelChangedListener() 
		{
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                System.out.println("xxxx wheel position scorll : "+newValue);
                String text = "" + mCityAdapter.getItemText(newValue);
                System.out.println("xxxx wheel position scorll : "+text);
                // "NA" means the per-unit calorie value could not be fetched, so the stored score per
                // stored minute is used
                if(cal.toString().equalsIgnoreCase("NA"))
                {
	                // Per-minute value taken from the stored entry. For example, score "120" over
	                // quantity "30" is 4, so choosing 45 shows "180 Calories".
	                float value = Float.parseFloat(text);
	                float point = Float.parseFloat(item.score)/Float.parseFloat(item.quantity);
	                tvCalCalories.setText((value*point+"").replaceAll("\\.*0*$", "")+" Calories");
	                CALORY = value*point+"";
	                QTY = text;
                }
                else
                {
	                // Uses the looked-up per-unit value. For example, cal "6" with 20 minutes
	                // chosen gives CALORY "120.0" and shows "120 Calories".
	                float value = Float.parseFloat(text);
	                float point = Float.parseFloat(cal);
	                tvCalCalories.setText((value*point+"").replaceAll("\\.*0*$", "")+" Calories");
	                CALORY = value*point+"";
	                QTY = text;
                }
            }
        });
         cities.addScrollingListener(new OnWheelScrollListener() 
         {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) 
            {
                scrolling = false;
            }
        });
         // Cancel only closes the dialog, because the edit button was already re-enabled before
         // this dialog opened.
         ibDialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
        btnDialogSubmit.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) 
    		{
    			if(mConnectionDetector.isConnectingToInternet())
    			{
    				// ITEM_ID here is the entry's own "id" from GetFoodTask, not its activity id,
    				// so the edit call targets that saved row.
    				ITEM_ID = item.item_id;
    				ITEM_NAME = item.activity;
    				REMARKS = item.remarks;
    				mEditActivityEntryTask = new EditActivityEntryTask();
    				mEditActivityEntryTask.execute("");
    				mDialog.dismiss();
    			}
    			else
    			{
    				mDialog.dismiss();
    				showCustomDialog(getActivity(), "", "Check Internet Connection", "OK", null, "", true);
    			}
    		}
    	});
		mDialog.show();
	}
	
	/**
	 * The tag is compared ignoring case, which is how the search dialog's "IS_FOOD_MAIL" matches
	 * here. The mail branch opens a chooser for a mailto intent with a fixed subject. The
	 * "is_commited" branch closes the base class's customDialog.
	 */
	@Override
	public void onButtonYesClick(String from) 
	{
		super.onButtonYesClick(from);
		if(from.toString().equalsIgnoreCase("is_food_mail"))
		{
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@support.example", null));
			intent.putExtra(Intent.EXTRA_SUBJECT, "Request for activity item");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(intent, "Choose an Email client :"));
		}
		else if(from.toString().equalsIgnoreCase("is_success"))
		{
			
		}
		else if(from.toString().equalsIgnoreCase("is_commited"))
		{
			customDialog.dismiss();
		}
	}
	/**
	 * Loads the entries for "user_id" and "current_date" with type "a". A check of 0 shows the
	 * progress overlay, and any other value keeps it hidden for silent reloads.
	 */
	public class GetFoodTask extends AsyncTask<String, String, JSONObject>
	{
		int check;
		public GetFoodTask(int i) {
			check=i;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(check==0)
			llProgress.setVisibility(View.VISIBLE);
			else
			llProgress.setVisibility(View.GONE);	
		}
		@Override
		protected JSONObject doInBackground(String... params)
		{
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJsonObj = null;
			try {
				// An encoding failure leaves the result null, and onPostExecute then only hides
				// the overlay.
				mJsonObj = mFunc.getActivityDataTask(mPreference.getStringFromPreference("user_id", ""),mPreference.getStringFromPreference("current_date", ""),"a");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return mJsonObj;
		}
		@Override
		protected void onPostExecute(JSONObject mJson) 
		{
			super.onPostExecute(mJson);
			/*
			 * id,entry_no,activity,activityId,remarks,score,diet_indicator,quantity
			 */
			try
			{
				// Status 1 with rows fills the list. Status 1 with no rows, or status 0, shows the
				// empty label. Status -1 also shows the server's message in a dialog.
				if(mJson!=null)
				{
					JSONObject jsonResult =  mJson.getJSONObject("result");
					String inner_result=new String();
					Vector<ActivityItemsDao> mVecActiItemDao = new Vector<ActivityItemsDao>();
					int status_code  = Integer.parseInt(jsonResult.getString("inner_status"));
					if(status_code==1)
					{
						JSONArray mJsonInnertArray =  jsonResult.getJSONArray("inner_result");
						if(mJsonInnertArray!=null && mJsonInnertArray.length()>0)
						{
							for (int i = 0; i < mJsonInnertArray.length(); i++) 
							{
								
								JSONObject mJsonObj =  mJsonInnertArray.getJSONObject(i);
								ActivityItemsDao mActItemDao = new ActivityItemsDao();
								// _id is just the row's position in the response.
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
							if(mVecActiItemDao!=null && mVecActiItemDao.size()>0)
							{
								lvActivityEntry.setVisibility(View.VISIBLE);
								tvNoActivityData.setVisibility(View.GONE);
								lvActivityEntry.setAdapter(new AddFoodAdapter(getActivity(), mVecActiItemDao));
							}
							else
							{
								lvActivityEntry.setVisibility(View.GONE);
								tvNoActivityData.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							lvActivityEntry.setVisibility(View.GONE);
							tvNoActivityData.setVisibility(View.VISIBLE);
						}
					}
					else if (status_code == -1) 
					{
						String status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
						lvActivityEntry.setVisibility(View.GONE);
						tvNoActivityData.setVisibility(View.VISIBLE);
					}
					else if (status_code == 0)
					{
						inner_result  = jsonResult.getString("inner_result");
						lvActivityEntry.setVisibility(View.GONE);
						tvNoActivityData.setVisibility(View.VISIBLE);
					}
					// After any response that parses, the overlay is hidden and the frequent grid
					// is reloaded. A parse error jumps to the catch, so FrequentFoodTask does not
					// start in that case.
					llProgress.setVisibility(View.GONE);
					mFrequentFoodTask = new FrequentFoodTask();
					mFrequentFoodTask.execute("");
					// The grid is made visible first, and FrequentFoodTask may hide it again when
					// it finds no data.
					gridFrequentActivity.setVisibility(View.VISIBLE);
					tvNoFrequentData.setVisibility(View.GONE);
				}
				else
				{
					llProgress.setVisibility(View.GONE);
				}
			}catch(Exception e){e.printStackTrace();llProgress.setVisibility(View.GONE);}
		}
	}
	/**
	 * Fetches the user's frequent activities with type "a" and maps each row's "activity" to
	 * search_title and "point" to search_point, the per-minute value the add dialog multiplies by.
	 * A null response leaves the grid unchanged.
	 */
	public class FrequentFoodTask extends AsyncTask<String, String, JSONObject>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.GONE);
		}
		@Override
		protected JSONObject doInBackground(String... params) 
		{
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {
				// Any failure is caught and leaves the result null.
				mJson = mFunc.getFrequentDataTask(mPreference.getStringFromPreference("user_id", ""),"a");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mJson;
		}
		@Override
		protected void onPostExecute(JSONObject jsonObject) 
		{
			super.onPostExecute(jsonObject);
			Vector<FoodSearchDao> mVecFrequentFood = new Vector<FoodSearchDao>();
			try
			{
				if(jsonObject!=null)
				{
					System.out.println("xxxxx frequent food response : "+ jsonObject);
					JSONObject jsonResult =  jsonObject.getJSONObject("result");
					int status_code  = Integer.parseInt(jsonResult.getString("inner_status"));
					// Status 1 with rows fills the grid. An empty array, status 0 or status -1
					// shows the empty label instead.
					if(status_code==1)
					{
						JSONArray mJsonArr = jsonResult.getJSONArray("inner_result");
						if(mJsonArr!=null && mJsonArr.length()>0)
						{
							for (int i = 0; i < mJsonArr.length(); i++) 
							{
								JSONObject mJsonObj =  mJsonArr.getJSONObject(i);
								System.out.println("yyyyyyyy json inner object : "+ mJsonObj);
								FoodSearchDao mFoodSearchDao = new FoodSearchDao();
								mFoodSearchDao._id = i+"";
								mFoodSearchDao.search_id = mJsonObj.getString("id");
								mFoodSearchDao.search_title = mJsonObj.getString("activity");
								mFoodSearchDao.search_point = mJsonObj.getString("point");
								mFoodSearchDao.remarks = mJsonObj.getString("remarks");
								mVecFrequentFood.add(mFoodSearchDao);
							}
							if(mVecFrequentFood!=null && mVecFrequentFood.size()>0)
							{
								gridFrequentActivity.setVisibility(View.VISIBLE);
								tvNoFrequentData.setVisibility(View.GONE);
								gridFrequentActivity.setAdapter(new FrequentFoodAdapter(getActivity(), mVecFrequentFood));
							}
							else
							{
								gridFrequentActivity.setVisibility(View.GONE);
								tvNoFrequentData.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							gridFrequentActivity.setVisibility(View.GONE);
							tvNoFrequentData.setVisibility(View.VISIBLE);
						}
					}
					else if (status_code == 0)
					{
						gridFrequentActivity.setVisibility(View.GONE);
						tvNoFrequentData.setVisibility(View.VISIBLE);
					}
					else if (status_code == -1) 
					{
						gridFrequentActivity.setVisibility(View.GONE);
						tvNoFrequentData.setVisibility(View.VISIBLE);
					}
					llProgress.setVisibility(View.GONE);
				}
			}catch(Exception e){e.printStackTrace();}
		}
	}
	/**
	 * Grid adapter over the frequent activities, where tapping a cell opens the add dialog for
	 * that item.
	 */
	public class FrequentFoodAdapter extends BaseAdapter
	{
		Vector<FoodSearchDao> mVecFrequentFood;
		
		public FrequentFoodAdapter(FragmentActivity activity,
				Vector<FoodSearchDao> mVecFrequentFood) 
		{
			this.mVecFrequentFood = mVecFrequentFood;
		}
		@Override
		public int getCount() 
		{
			// Shows at most 8 cells. For example, 12 frequent items show 8 cells, and 3 items show
			// 3.
			return mVecFrequentFood.size()<8?mVecFrequentFood.size():8;
		}
		@Override
		public FoodSearchDao getItem(int position) 
		{
			return mVecFrequentFood.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Reuses recycled cells. The click listener is set again on every bind, so a reused
			// cell always opens the item at its current position.
			if(convertView==null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.frequent_food_item_layout, null);
			}
			TextView tvFrequentTitle =(TextView)convertView.findViewById(R.id.tvFrequentTitle);
			ImageView ivFrequentPlus = (ImageView)convertView.findViewById(R.id.ivFrequentPlus);
			final LinearLayout llFrequent = (LinearLayout)convertView.findViewById(R.id.llFrequent);
			tvFrequentTitle.setText(mVecFrequentFood.get(position).search_title);
			llFrequent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// commit_status is checked at tap time, so a commit made after the grid loaded
					// still blocks adding.
					if(mPreference.getbooleanFromPreference("commit_status", false)==true)
					{
		        		showCustomDialog(getActivity(), "", "You have already commited data", "OK", null, "", true);
					}
					else
					{
						// The cell is disabled before the dialog opens so a second tap cannot open
						// another dialog. The dialog re-enables it on cancel, close or submit.
						llFrequent.setEnabled(false);
						showFoodEntryDialog(mVecFrequentFood.get(position),llFrequent);
					}
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Sends user_id, current_date, ITEM_ID, CALORY, type "a" and QTY to add the entry. When the
	 * response is null, nothing is shown.
	 */
	public class AddFoodTask extends AsyncTask<String, String, JSONObject>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) 
		{
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJsonObj = null;
			try {
				mJsonObj = mFunc.addFoodItemsTask(mPreference.getStringFromPreference("user_id", ""),mPreference.getStringFromPreference("current_date", ""), ITEM_ID, CALORY,"a",QTY);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return mJsonObj;
		}
		@Override
		protected void onPostExecute(JSONObject mJson) 
		{
			super.onPostExecute(mJson);
			/*
			 * status_code = 1- added successfully
			 * status_code = 2 - commited data cannot change status
			 */
			try {
					if(mJson!=null)
					{
						System.out.println("xxxx add food json : "+ mJson);
						JSONObject mJsonResult = mJson.getJSONObject("result");
						String status_msg=new String();
						int status_code = Integer.parseInt(mJsonResult.getString("inner_status"));
						// Status 1 reloads the list silently and broadcasts RefreshData. Status 2
						// shows the server message tagged "is_commited", status -1 shows the
						// message plainly, and status 0 only hides the overlay.
						if(status_code==1)
						{
							status_msg = mJsonResult.getString("inner_result");
							if(mConnectionDetector.isConnectingToInternet())
							{
								mGetFoodTask = new GetFoodTask(1);
								mGetFoodTask.execute("");
								// sendMessageRefresh lets every "RefreshData" receiver reload,
								// including this fragment's own while it is registered.
								sendMessageRefresh();
							}
							else
							{
								showCustomDialog(getActivity(), "", "Check Internet Connection", "OK", null, "", true);
							}
						}
						else if(status_code==2)
						{
							status_msg = mJsonResult.getString("inner_result");
							showCustomDialog(getActivity(), "", status_msg, "OK", null,"is_commited", true);
							llProgress.setVisibility(View.GONE);
						}
						else if (status_code == -1) 
						{
							status_msg = mJsonResult.getString("inner_result");
							showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
							llProgress.setVisibility(View.GONE);
						}
						else if (status_code == 0)
						{
							status_msg = mJsonResult.getString("inner_result");
							llProgress.setVisibility(View.GONE);
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends the edited CALORY and QTY for ITEM_ID on "current_date". It handles status codes the
	 * same way AddFoodTask does, but also tells the user when no response arrived.
	 */
	public class EditActivityEntryTask extends AsyncTask<String, String, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params)
		{
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try{
				// Any failure leaves mJson null, and onPostExecute then says the server did not
				// answer.
				mJson = mFunc.editActivityEntryTask(mPreference.getStringFromPreference("user_id", ""),mPreference.getStringFromPreference("current_date", ""), ITEM_ID, CALORY,QTY);
			}catch(Exception e){}
			return mJson;
		}
		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);
			/*
			 * status code = 1 successfully edited
			 * status code = 2 commited data cannot be edited
			 */
			try {
					if(mJson!=null)
					{
						System.out.println("xxxx add food json : "+ mJson);
						JSONObject mJsonResult = mJson.getJSONObject("result");
						String status_msg=new String();
						int status_code = Integer.parseInt(mJsonResult.getString("inner_status"));
						// Status 1 reloads the list and broadcasts RefreshData if still online,
						// and otherwise shows the connection message.
						if(status_code==1)
						{
							status_msg = mJsonResult.getString("inner_result");
							if(mConnectionDetector.isConnectingToInternet())
							{
								mGetFoodTask = new GetFoodTask(1);
								mGetFoodTask.execute("");
								sendMessageRefresh();
							}
							else
							{
								showCustomDialog(getActivity(), "", "Check Internet Connection", "OK", null, "", true);
							}
						}
						else if(status_code==2)
						{
							status_msg = mJsonResult.getString("inner_result");
							showCustomDialog(getActivity(), "", status_msg, "OK", null,"is_commited", true);
							llProgress.setVisibility(View.GONE);
						}
						else if (status_code == -1) 
						{
							status_msg = mJsonResult.getString("inner_result");
							showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
							llProgress.setVisibility(View.GONE);
						}
						else if (status_code == 0)
						{
							status_msg = mJsonResult.getString("inner_result");
							llProgress.setVisibility(View.GONE);
						}
					}
					else
					{
						showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
					}
			} catch (Exception e) {
				// Any parse error here just hides the overlay without a message.
				llProgress.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * List adapter for the day's entries. Each row shows the activity, score and quantity, has a
	 * colour bar from diet_indicator, and has an edit button that first looks up the activity's
	 * per-unit value.
	 */
	public class AddFoodAdapter extends BaseAdapter
	{
		Vector<ActivityItemsDao> mVecActiItemDao;
		
		public AddFoodAdapter(FragmentActivity activity, Vector<ActivityItemsDao> mVecActiItemDao) 
		{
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
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if(convertView==null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_food_list_items, null);
			}
			View mViewIndicator = convertView.findViewById(R.id.viewIndicator);
			TextView tvListFoodItem =  (TextView)convertView.findViewById(R.id.tvListFoodItems);
			TextView tvListFoodCal =  (TextView)convertView.findViewById(R.id.tvListFoodCal);
			TextView tvListFoodQty =  (TextView)convertView.findViewById(R.id.tvListFoodQty);
			final ImageButton ibListItemEdit = (ImageButton)convertView.findViewById(R.id.ibListItemEdit);
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.llListCell);
			
			// A typeface is created from the asset on every bind.
			Typeface face=Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
			tvListFoodItem.setTypeface(face);
			tvListFoodCal.setTypeface(face);
			tvListFoodQty.setTypeface(face);
			
			tvListFoodItem.setText(mVecActiItemDao.get(position).activity);
			tvListFoodCal.setText(mVecActiItemDao.get(position).score);
			tvListFoodQty.setText(mVecActiItemDao.get(position).quantity);
			
			// "a", "m" and "u" select the avoid, moderate and useful colours, ignoring case. Any
			// other value leaves the bar's background as it was.
			if(mVecActiItemDao.get(position).diet_indicator.toString().equalsIgnoreCase("a"))
				mViewIndicator.setBackgroundColor(getResources().getColor(R.color.avoid));
			else if(mVecActiItemDao.get(position).diet_indicator.toString().equalsIgnoreCase("m"))
				mViewIndicator.setBackgroundColor(getResources().getColor(R.color.moderate));
			else if(mVecActiItemDao.get(position).diet_indicator.toString().equalsIgnoreCase("u"))
				mViewIndicator.setBackgroundColor(getResources().getColor(R.color.useful));
			
			ibListItemEdit.setTag(mVecActiItemDao.get(position).activity_id);
			ibListItemEdit.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) 
				{
				
                    // Editing is refused for a committed day. The check runs at tap time, like the
                    // one in the grid.
                    if(mPreference.getbooleanFromPreference("commit_status", false)==true)
                    {
                        showCustomDialog(getActivity(), "", "You have already commited data", "OK", null, "", true);
                    }
                    else
                    {
						if(mConnectionDetector.isConnectingToInternet())
						{
							llNetworkAlert.setVisibility(View.GONE);
							llActivityTask.setVisibility(View.VISIBLE);				
							// getting item id and item name
							String activityId = mVecActiItemDao.get(position).activity_id;
							llProgress.setVisibility(View.VISIBLE);
							// The button stays disabled until GetSingleItemCalTask.onPostExecute
							// runs, after the lookup returns. That opens the edit dialog with the
							// looked-up value.
							ibListItemEdit.setEnabled(false);
							// The task keeps the button so onPostExecute can re-enable it.
							// mActivityDao is set before execute, so it is already in place when
							// onPostExecute runs.
							mGetSingleItemCalTask = new GetSingleItemCalTask(ibListItemEdit);
							mGetSingleItemCalTask.mActivityDao = mVecActiItemDao.get(position);
							mGetSingleItemCalTask.execute(activityId);
						}
						else
						{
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
	 * Wheel adapter that shows the quantity array, using the custom_food_dialog_items layout with
	 * its text in city_name.
	 */
	private class CityAdapter extends AbstractWheelTextAdapter 
	{

	    @SuppressWarnings("deprecation")
		protected CityAdapter(Context context) {
	        // NO_RESOURCE is passed for the text view here, and setItemTextResource then names the
	        // view inside the item layout that receives each value.
	        super(context, R.layout.custom_food_dialog_items, NO_RESOURCE);
	        setItemTextResource(R.id.city_name);
	    }

	    @Override
	    public View getItem(int index, View cachedView, ViewGroup parent) 
	    {
	        View view = super.getItem(index, cachedView, parent);
	        return view;
	    }
	        
	    @Override
	    public int getItemsCount() 
	    {
	        // 16 entries, the same count as the quantity array.
	        return quantity.length;
	    }
	    
	    @Override
	    protected CharSequence getItemText(int index) 
	    {
	        return quantity[index];
	    }
	}
	/*
	 * this class is to get the calorie value of a single activity item
	 */
	public class GetSingleItemCalTask extends AsyncTask<String, String, String>
	{
		ActivityItemsDao mActivityDao;
		ImageButton ibListItemEdit;
		public GetSingleItemCalTask(ImageButton ibListItemEdit) 
		{
			this.ibListItemEdit  = ibListItemEdit;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The overlay shown here is hidden in onPostExecute, together with re-enabling the
			// edit button, before the edit dialog for mActivityDao opens.
			llProgress.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) 
		{
			UserFunctions mFunc = new UserFunctions();
			String cal="NA";
			try {
				JSONObject mJsonObj = mFunc.getSingleCaloryTask(params[0]);
				if(mJsonObj!=null)
				{
					System.out.println("xxxx single calory response "+ mJsonObj);
					JSONObject jsonResult =  mJsonObj.getJSONObject("result");
					String status_msg;
					int status_code  = Integer.parseInt(jsonResult.getString("inner_status"));
					if(status_code==1)
					{
						cal = jsonResult.getString("inner_result");
					}
					else if (status_code == -1) 
					{
						status_msg = jsonResult.getString("inner_result");
						cal="NA";
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
					}
				}
			} catch (Exception e) 
			{
			}
			return cal;
		}
		@Override
		protected void onPostExecute(String cal) 
		{
			super.onPostExecute(cal);
			// Runs in this order whatever the result: re-enable the row's button, hide the
			// overlay, then open the edit dialog. A result of "NA" still opens it.
			ibListItemEdit.setEnabled(true);
			llProgress.setVisibility(View.GONE);
			showFoodEditDialog(mActivityDao, cal);
		}
	}
	/**
	 * Cancels the last started task of each kind. A cancelled AsyncTask runs onCancelled instead
	 * of onPostExecute, so its view updates are skipped after the views are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mEditActivityEntryTask!=null)
		mEditActivityEntryTask.cancel(true);
		if(mAddFoodTask!=null)
		mAddFoodTask.cancel(true);
		if(mGetFoodTask!=null)
		mGetFoodTask.cancel(true);
		if(mFrequentFoodTask!=null)
		mFrequentFoodTask.cancel(true);
		if(mGetSingleItemCalTask!=null)
		mGetSingleItemCalTask.cancel(true);
	}
	/**
	 * Registers the three receivers each time the fragment resumes. onPause removes them, so these
	 * broadcasts reach this fragment only while it is resumed.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageSearchControl,new IntentFilter("SearchControl"));
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("ShowDate"));
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshDataReceiver,new IntentFilter("RefreshData"));
	}
	/*
	 * broadcast to enable or disable the search box depending on the commit status
	 */
	private BroadcastReceiver mMessageSearchControl = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Get extra data included in the Intent
			String message = intent.getStringExtra("message");
			System.out.println("bbbbbbbbbbb activity search control : "+message);
			if(mPreference.getbooleanFromPreference("commit_status", false)==true)
			{
				etActivitySearch.setEnabled(false);
				etActivitySearch.setHint("Data for this date is already saved.");
			}
			else
			{
				etActivitySearch.setEnabled(true);
				etActivitySearch.setHint("Search Items");
			}
			
		}
	};
	/*
	 * broadcast to show selected date in the header text view of search box
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Get extra data included in the Intent
			String message = intent.getStringExtra("message");
			System.out.println("bbbbbbbbbbb activity show date : "+message);
			/*
			 * showing date in for current date
			 */
			tvActivityEntryDate.setText(convertDateFormat2(mPreference.getStringFromPreference("current_date", "")));
			
		}
	};
	/*
	 * broadcast to refresh values when date is changed
	 */
	private BroadcastReceiver mRefreshDataReceiver = new BroadcastReceiver()
	{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Get extra data included in the Intent
		String message = intent.getStringExtra("message");
		System.out.println("bbbbbbbbbbb activity refresh data : "+message);
		if(mConnectionDetector.isConnectingToInternet())
		{
			llNetworkAlert.setVisibility(View.GONE);
			llActivityTask.setVisibility(View.VISIBLE);
			mGetFoodTask = new GetFoodTask(1);
			mGetFoodTask.execute("");
		}
		else
		{
			llNetworkAlert.setVisibility(View.VISIBLE);
			llActivityTask.setVisibility(View.GONE);
		}
	}
	};
	/**
	 * Unregisters all three receivers, so broadcasts sent while this fragment is paused are not
	 * delivered to it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(mMessageReceiver!=null)
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		if(mRefreshDataReceiver!=null)
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshDataReceiver);
		if(mMessageSearchControl!=null)
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageSearchControl);
	}
}
