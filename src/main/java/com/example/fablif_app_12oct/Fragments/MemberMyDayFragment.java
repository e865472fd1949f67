/*
 * Shows one member's day for the date stored under the preference key current_date, and lets the
 * user assign a diet plan to that member. MyDayTask fetches the day and, based on the returned
 * inner_status, shows either a no-data view, food and exercise lists, or a score summary. The
 * arrow buttons move current_date by one day and broadcast ShowDate and RefreshData, which this
 * fragment also receives so it can redraw the date label and reload. The plan dialog is fed by
 * GetAllDietPlanAsyncTask through the shared vecMainPlanDao and spinnerArrayAdapter. Submitting
 * goes through InsertAssignedDietPlanTask, with a confirm-and-resend path through onButtonYesClick
 * and InsertAssignedDietPlanAnywayTask.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.ActivityItemsDao;
import com.example.fablif_app_12oct.Dao.FoodItemDao;
import com.example.fablif_app_12oct.Dao.MainPlanDao;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.vlink.fablif.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so the single shared date picker reports back to onDateSet for both
 * the start and the end field of the plan dialog.
 */
public class MemberMyDayFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener
{
	private TextView tvMyDayDate,tvFoodItems,tvActivityofDay,tvFoodHeaderFoodItems,tvFoodHeaderCalories,tvFoodHeaderQty,tvActivityExcer,tvActivityCalories,tvActivityQty,
	tvScorePoint,tvSuggestionMsg,tvYouEarned,tvOops,tvNoData,tvNoFoodData,tvNoActivityData,tvNetworkAlert,tvTotalCal1,tvTotalCal2,tvTotalCal3,
	tvColon1,tvColon2,tvColon3,tvTotalCalAmt,tvTotalBurntAmt,tvTotalDayAmt;
	/**
	 * llNetworkAlert, llNoData, llScoreView and llItesmView are shown one at a time as the
	 * screen's states; llProgress is shown while MyDayTask runs and hidden when a handled response
	 * arrives.
	 */
	private LinearLayout llItesmView,llScoreView,llProgress,llNoData,llNetworkAlert;

	private Button btnStartYourDay,btnSubmitMyDay,btnNetworkAlert;

	private ImageButton ibLeftDate, ibRightDate;
	
	private ListView lvActivityList, lvFoodList;
	private ViewPager mViewPager;
	private SmartTabLayout mSmartTabLayout;
	Typeface face;
	
	ConnectionDetector mConnectionDetector;
	/**
	 * Holds the latest day fetch. It is replaced on every reload, cancelled by the refresh
	 * receiver if still running, and cancelled in onDestroyView.
	 */
	MyDayTask mMyDayTask;
	GetAllDietPlanAsyncTask mGetAllDietPlanTask;
	Preference mPreference;
	InsertAssignedDietPlanTask mInsertAssignedDietTask;
	Dialog mDialog;
	/**
	 * Holds the plans fetched for the dialog, in spinner order minus the placeholder, so spinner
	 * position p holds element p-1. It is cleared before each fetch because the fetch only
	 * appends.
	 */
	Vector<MainPlanDao> vecMainPlanDao;
	ArrayList<String> spinnerArray;
	ArrayAdapter<String> spinnerArrayAdapter;
	public static final String DATEPICKER_TAG = "datepicker";
	DatePickerDialog datePickerDialog;
	EditText etStartedDate,etEndDate;
	/**
	 * Tells onDateSet which field the shared date picker is serving: 1 for the start date, 2 for
	 * the end date. Any other value, including the initial 0, makes onDateSet do nothing.
	 */
	int click_check = 0;
	/**
	 * Keeps the last plan sent by InsertAssignedDietPlanTask so the assign-anyway confirmation can
	 * resend exactly the same data.
	 */
	MainPlanDao xMainPlanDao;
	InsertAssignedDietPlanAnywayTask mInsertAssignedDietAnywayTask ;

	/**
	 * Android re-creates fragments through this public no-argument constructor; in that case
	 * mViewPager and mSmartTabLayout stay null.
	 */
	public MemberMyDayFragment() {}

	/**
	 * The lint rule against non-default fragment constructors is silenced here. Values passed
	 * through this constructor are lost if the system re-creates the fragment.
	 */
	@SuppressLint("ValidFragment")
	public MemberMyDayFragment(ViewPager viewPager, SmartTabLayout viewPagerTab)
	{
		this.mViewPager = viewPager;
		this.mSmartTabLayout = viewPagerTab;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_myday, container,false);
		initViews(rootView);
		// ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		btnStartYourDay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empties the spinner adapter and the plan list before a new fetch, because
				// GetAllDietPlanAsyncTask appends to both. Without this, each press would repeat
				// the placeholder and every plan.
				spinnerArrayAdapter.clear();
				spinnerArrayAdapter.notifyDataSetChanged();
				vecMainPlanDao.removeAllElements();
				// The dialog opens right after the fetch starts, not after it finishes; the
				// spinner fills in later when onPostExecute adds entries to the shared adapter.
				// When offline the dialog still opens, but with an empty spinner.
				if(isDietPlanDataComing())
				{
					planMemberDiet();
				}	
			}
		});

		// Initial load of the day for current_date. When offline, only the network alert view is
		// left visible.
		if(mConnectionDetector.isConnectingToInternet())
		{
			///////////// api call here............
			mMyDayTask = new MyDayTask();
			mMyDayTask.execute("");
		}
		else
		{
			llNetworkAlert.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			llScoreView.setVisibility(View.GONE);
			llItesmView.setVisibility(View.GONE);
		}

		// Subscribes to the three local actions this fragment also sends, so a date change or
		// reload request from any sender reaches the receivers below. onPause unsubscribes them
		// and onResume subscribes them again.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageSearchControl,new IntentFilter("SearchControl"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("ShowDate"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshDataReceiver,new IntentFilter("RefreshData"));

		ibLeftDate.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// checkPreviousDate decides whether current_date may move back one day. On
				// refusal, the dialog explains the limit and the date stays unchanged.
				if(checkPreviousDate(mPreference.getStringFromPreference("current_date", "")))
				{
					String strDate = mPreference.getStringFromPreference("current_date", "");
					strDate = minusOneDay(strDate);
					tvMyDayDate.setText(convertDateFormat2(strDate));
					// The new date is committed to the preference before the broadcasts, because
					// mMessageReceiver and MyDayTask both read current_date from the preference
					// rather than from the intent.
					mPreference.saveStringInPreference("current_date", strDate);
					mPreference.commitPreference();
					// ShowDate redraws the date label in every receiver; RefreshData makes
					// mRefreshDataReceiver reload the day for the new date.
					sendMessage();
					sendMessageRefresh();
				}
				else
				{
					showCustomDialog(getActivity(), "", "You cannot go back more than 5 days from today's date." , "OK", null, "",true);
				}
			}
		});

		ibRightDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mirrors the left arrow: checkNextDate gates the step forward, and the same
				// save-then-broadcast order applies.
				if(checkNextDate(mPreference.getStringFromPreference("current_date", "")))
				{
					String strDate = mPreference.getStringFromPreference("current_date", "");
					strDate = plusOneDay(strDate);
					tvMyDayDate.setText(convertDateFormat2(strDate));
					mPreference.saveStringInPreference("current_date", strDate);
					mPreference.commitPreference();
					sendMessage();
					sendMessageRefresh();
				}
				else
				{
					showCustomDialog(getActivity(), "", "Tomorrow is still a mystery! You cannot enter data for future date." , "OK", null, "",true);
				}
			}
		});

		// Runs the same flow as btnStartYourDay; initViews also gives both buttons the same label.
		btnSubmitMyDay.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				spinnerArrayAdapter.clear();
				spinnerArrayAdapter.notifyDataSetChanged();
				vecMainPlanDao.removeAllElements();
				if(isDietPlanDataComing())
				{
					planMemberDiet();
				}
			}
		});

		// Tapping anywhere on the alert area, or on its button below, retries the load. If still
		// offline, the alert stays the only visible state view.
		llNetworkAlert.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				if(mConnectionDetector.isConnectingToInternet())
				{
					///////////// api call here............
					mMyDayTask = new MyDayTask();
					mMyDayTask.execute("");
				}
				else
				{
					llNetworkAlert.setVisibility(View.VISIBLE);
					llNoData.setVisibility(View.GONE);
					llScoreView.setVisibility(View.GONE);
					llItesmView.setVisibility(View.GONE);
				}
			}
		});

		btnNetworkAlert.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				if(mConnectionDetector.isConnectingToInternet())
				{
					///////////// api call here............
					mMyDayTask = new MyDayTask();
					mMyDayTask.execute("");
				}
				else
				{
					llNetworkAlert.setVisibility(View.VISIBLE);
					llNoData.setVisibility(View.GONE);
					llScoreView.setVisibility(View.GONE);
					llItesmView.setVisibility(View.GONE);
				}
			}
		});

		return rootView;			
	}

	///////////////////////////////////////////// check diet plan data coming or not
	public boolean isDietPlanDataComing()
	{
		boolean is_coming = false;
		if(mPreference.getStringFromPreference("paid_status", "").toString().equalsIgnoreCase("0"))
		{
			showCustomDialog(getActivity(), "", "To avail this servive  please register for this feature in the One Change", "OK", null, "is_not_paid",false);
		}
		else
		{
			if(mConnectionDetector.isConnectingToInternet())
			{
				mGetAllDietPlanTask = new GetAllDietPlanAsyncTask();
				mGetAllDietPlanTask.execute("");
			}
			is_coming = true;
		}

		return is_coming;
	}


	/////////////// plan user diet
	public void planMemberDiet()
	{
		mDialog = new Dialog(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.custom_layout_member_diet_plan, null);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// requestFeature must be called before setContentView or the window throws, so the flags
		// and the no-title feature are set first.
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The width leaves a total margin of 40 pixels; for example, a 1080-pixel-wide display
		// gives a 1040-pixel dialog. The height follows the content.
		mDialog.setContentView(view, new ViewGroup.LayoutParams(displaymetrics.widthPixels-40,ViewGroup.LayoutParams.WRAP_CONTENT));
		// Uses a transparent window background so only the inflated layout's own drawing shows.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setCancelable(true);

		final Spinner spDietPlan = (Spinner) mDialog.findViewById(R.id.spDietPlan);
		etStartedDate = (EditText) mDialog.findViewById(R.id.etStartedDate);
		etEndDate = (EditText) mDialog.findViewById(R.id.etEndDate);
		Button btnSubmitDiet = (Button) mDialog.findViewById(R.id.btnSubmitDiet);
		Button btnCancelDiet = (Button) mDialog.findViewById(R.id.btnCancelDiet);

		etStartedDate.setTypeface(face);
		etEndDate.setTypeface(face);
		btnSubmitDiet.setTypeface(face);
		btnCancelDiet.setTypeface(face);
		spDietPlan.setAdapter(spinnerArrayAdapter);


		// Position 0 is the "Select Diet Plan" placeholder once fillSpinnerData or the
		// empty-result branch has run.
		spDietPlan.setSelection(0);	   
		spDietPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
			{
				int _id = spDietPlan.getSelectedItemPosition();
				System.out.println("xxx selected item position : "+_id);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		etStartedDate.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Marks the picker as serving the start field; onDateSet reads click_check to
				// decide which field receives the date.
				click_check = 1;
				datePickerDialog.setVibrate(true);
				datePickerDialog.setYearRange(1910, 2028);
				datePickerDialog.setCloseOnSingleTapDay(true);
				datePickerDialog.show(getChildFragmentManager(), DATEPICKER_TAG);
			}
		});

		etEndDate.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// The end date needs a start date first, because onDateSet compares the chosen end
				// date against the converted start date text.
				if(etStartedDate.getText().toString().equalsIgnoreCase(""))
				{
					Toast.makeText(getActivity(), "Please first select the start date", Toast.LENGTH_SHORT).show();
				}
				else 
				{
					click_check = 2;
					datePickerDialog.setVibrate(true);
					datePickerDialog.setYearRange(1910, 2028);
					datePickerDialog.setCloseOnSingleTapDay(true);
					datePickerDialog.show(getChildFragmentManager(), DATEPICKER_TAG);
				}
			}
		});

		btnSubmitDiet.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Submitting is blocked while the placeholder, or nothing (no plans fetched, as
				// offline or after a failed fetch), is selected. That guarantees the selected
				// position is at least 1 when the plan index is computed below.
				if(spDietPlan.getSelectedItem() == null || spDietPlan.getSelectedItem().toString().trim().equalsIgnoreCase("Select Diet Plan"))
				{
					Toast.makeText(getActivity(), "Please select diet plan", Toast.LENGTH_SHORT).show();
				}
				else  if(etStartedDate.getText().toString().trim().equalsIgnoreCase(""))
				{
					Toast.makeText(getActivity(), "Please select start date", Toast.LENGTH_SHORT).show();
				}
				else
				{
					MainPlanDao mainPlanDao = new MainPlanDao();

					// ArrayAdapter ids equal positions, and position p maps to vecMainPlanDao
					// element p-1 because fillSpinnerData puts the placeholder first. For example,
					// choosing the second plan gives position 2 and reads element 1.
					int _id = (int)spDietPlan.getSelectedItemId();
					mainPlanDao._id = vecMainPlanDao.get(_id-1).diet_plan_id; 
					mainPlanDao.plan_name = vecMainPlanDao.get(_id-1).plan_name;
					mainPlanDao.group_id = vecMainPlanDao.get(_id-1).group_id;
					// member_id comes from the preference, not from the plan list. group_id
					// carries the user_id that was stored when the plans were fetched.
					mainPlanDao.member_id = mPreference.getStringFromPreference("member_id", "");
					mainPlanDao.startDate = convertDateFormat5(etStartedDate.getText().toString().trim());

					// No end date means a one-day plan, so the end date is set to the start date.
					if(etEndDate.getText().toString().equalsIgnoreCase(""))
					{
						mainPlanDao.endDate = convertDateFormat5(etStartedDate.getText().toString().trim());
					}
					else
					{
						mainPlanDao.endDate = convertDateFormat5(etEndDate.getText().toString().trim());
					}

					// The built plan is passed both to the constructor, which saves it in
					// xMainPlanDao for a later resend, and to execute for the request itself.
					if(mConnectionDetector.isConnectingToInternet())
					{
						mInsertAssignedDietTask = new InsertAssignedDietPlanTask(mainPlanDao);
						mInsertAssignedDietTask.execute(mainPlanDao);
					}
					else
					{
						showCustomDialog(getActivity(), "", "Oops! Can't find the internet connection.", "OK", null, "",true);
					}

				}

			}
		});

		btnCancelDiet.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Cancel only closes the dialog; the spinner contents stay until the next opening
				// clears them.
				mDialog.dismiss();
			}
		});


		mDialog.show();

	}



	@Override 
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
	{ 
		String strDate="";
		month = month+1;  
		DatePickerDialog.newInstance(this, year, month, day, true);
		if(click_check == 1)
		{
			// convertDateFormat4 returns the literal "show_alert" instead of a date when the
			// choice is refused. That sentinel raises the alert; otherwise the formatted date
			// fills the start field.
			strDate = convertDateFormat4(year,month,day);

			if(strDate.toString().equalsIgnoreCase("show_alert"))
			{
				showCustomDialog(getActivity(), "", "You can choose only future date and current date." , "OK", null, "",true);
			}
			else
			{
				etStartedDate.setText(strDate);
			}
		}
		else if(click_check == 2)
		{
			// The start field holds display text, so it is converted back with convertDateFormat5
			// before convertDateFormat7 compares the end date against it. The same show_alert
			// sentinel marks a rejected end date.
			String startDate = convertDateFormat5(etStartedDate.getText().toString().trim());
			strDate = convertDateFormat7(year, month, day,startDate);

			if(strDate.toString().equalsIgnoreCase("show_alert"))
			{
				showCustomDialog(getActivity(), "", "You can choose only future date from start date.", "OK", null, "",true);
			}
			else
			{
				etEndDate.setText(strDate);
			}
		}		
	}

	/**
	 * Must run before any listener is attached in onCreateView. It creates mConnectionDetector,
	 * mPreference, the typeface, the plan list, the spinner adapter and the date picker that those
	 * listeners use.
	 */
	private void initViews(View rootView)
	{
		mConnectionDetector = new ConnectionDetector(getActivity());
		// The font is loaded once here and applied to every header and button; the list adapters
		// load it again for each row.
		face=Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");
		
		llNoData = (LinearLayout) rootView.findViewById(R.id.llNoData);
		llScoreView = (LinearLayout) rootView.findViewById(R.id.llScoreView);
		llItesmView = (LinearLayout) rootView.findViewById(R.id.llItemsView);
		llProgress = (LinearLayout) rootView.findViewById(R.id.llProgress);
		llNetworkAlert = (LinearLayout) rootView.findViewById(R.id.llNetworkAlert);

		tvOops = (TextView) rootView.findViewById(R.id.tvOops);
		tvNoData = (TextView) rootView.findViewById(R.id.tvNoData);
		tvYouEarned = (TextView) rootView.findViewById(R.id.tvYouEarned);
		tvScorePoint = (TextView) rootView.findViewById(R.id.tvScorePoint);
		tvSuggestionMsg = (TextView) rootView.findViewById(R.id.tvSuggestionMsg);
		tvMyDayDate =  (TextView) rootView.findViewById(R.id.tvMyDayDate);
		tvFoodItems = (TextView) rootView.findViewById(R.id.tvFoodItems);
		tvFoodHeaderFoodItems = (TextView) rootView.findViewById(R.id.tvFoodHeaderFoodItems);
		tvFoodHeaderCalories = (TextView) rootView.findViewById(R.id.tvFoodHeaderCalories);
		tvFoodHeaderQty = (TextView) rootView.findViewById(R.id.tvFoodHeaderQty);
		tvActivityofDay = (TextView) rootView.findViewById(R.id.tvActivityofDay);
		tvActivityExcer=(TextView) rootView.findViewById(R.id.tvActivityExcer);
		tvActivityCalories=(TextView) rootView.findViewById(R.id.tvActivityCalories);
		tvActivityQty=(TextView) rootView.findViewById(R.id.tvActivityQty);
		tvNoFoodData = (TextView) rootView.findViewById(R.id.tvNooFoodData);
		tvNoActivityData = (TextView) rootView.findViewById(R.id.tvActivityNooData);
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

		btnStartYourDay =  (Button) rootView.findViewById(R.id.btnStartYourDay);
		btnSubmitMyDay =  (Button) rootView.findViewById(R.id.btnSubmitMyDay);
		btnNetworkAlert =  (Button) rootView.findViewById(R.id.btnNetworkAlert);

		// Both buttons open the plan dialog, so they get one shared label regardless of the text
		// in the layout.
		btnStartYourDay.setText("Plan Member Diet");
		btnSubmitMyDay.setText("Plan Member Diet");

		ibLeftDate = (ImageButton) rootView.findViewById(R.id.ibLeftDate);
		ibRightDate = (ImageButton) rootView.findViewById(R.id.ibRightDate);

		lvFoodList =(ListView) rootView.findViewById(R.id.lvFoodList);
		lvActivityList =(ListView) rootView.findViewById(R.id.lvActivityList);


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

		// mPreference must exist before the date label can be set from current_date.
		mPreference = new Preference(getActivity());
		tvMyDayDate.setText(convertDateFormat2(mPreference.getStringFromPreference("current_date", "")));

		vecMainPlanDao = new Vector<MainPlanDao>();
		spinnerArray = new ArrayList<String>();
		// One adapter serves every opening of the plan dialog. It is cleared before each fetch and
		// filled by GetAllDietPlanAsyncTask.
		spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, spinnerArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


		/////////////////////// init date picker.........

		final Calendar calendar = Calendar.getInstance();
		// Created once with today's date and reused for both date fields; its callback is this
		// fragment's onDateSet.
		datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);

	}


	/**
	 * Loads the day for member_id and current_date as read from the preference when doInBackground
	 * runs, so a date saved just before execute is the one fetched.
	 */
	public class MyDayTask extends AsyncTask<String, String, JSONObject> 
	{
		@Override
		protected void onPreExecute() 
		{
			System.out.println("bbbbbbxxxxxxxxxxxx my day");
			// Hides every other state view so only the progress area shows until onPostExecute
			// picks a state.
			llProgress.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			llItesmView.setVisibility(View.GONE);
			llScoreView.setVisibility(View.GONE);
			llNetworkAlert.setVisibility(View.GONE);
			
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) 
		{
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try
			{
				// Only UnsupportedEncodingException is caught here. It leaves mJson null, which
				// onPostExecute reports with a get_fail dialog.
				mJson = mFunc.trackMyDay_MyDay(mPreference.getStringFromPreference("member_id", ""),mPreference.getStringFromPreference("current_date", ""));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			return mJson;

		}

		@Override
		protected void onPostExecute(JSONObject mJson) 
		{				
			super.onPostExecute(mJson);
			try
			{
				if(mJson != null)
				{

					JSONObject jsonResult = mJson.getJSONObject("result");	

					// inner_status arrives as a string and is parsed to an int; only 0, 1, 2 and
					// -1 are handled below.
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));

					if(status_code==0)
					{
						//------------------Status Code  0 = show no data view----------------------------
						llNoData.setVisibility(View.VISIBLE);
						llNetworkAlert.setVisibility(View.GONE);
						llItesmView.setVisibility(View.GONE);
						llScoreView.setVisibility(View.GONE);
						jsonResult.getString("inner_result");
						llProgress.setVisibility(View.GONE);
						
						// Setting commit_status to false, followed by the SearchControl broadcast,
						// marks the day as not committed; status 2 sets it to true instead.
						mPreference.saveBooleanInPreference("commit_status", false);
						mPreference.commitPreference();
						sendMessageCommit();
					}
					else if(status_code == 1)
					{
						//------------------Status Code  1 = success----------------------------
						llNoData.setVisibility(View.GONE);
						llItesmView.setVisibility(View.VISIBLE);
						btnSubmitMyDay.setVisibility(View.VISIBLE);
						llNetworkAlert.setVisibility(View.GONE);
						llScoreView.setVisibility(View.GONE);
						llProgress.setVisibility(View.GONE);
						
						mPreference.saveBooleanInPreference("commit_status", false);
						mPreference.commitPreference();
						sendMessageCommit();

						// inner_result holds two arrays, food and excercise (spelled as the code
						// reads it). Each is turned into a list of DAOs for its own ListView.
						JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");

						JSONArray mJsonFoodArr = jsonInnerResult.getJSONArray("food");
						Vector<FoodItemDao> mVecFoodItems = new Vector<FoodItemDao>();

						if(mJsonFoodArr != null && mJsonFoodArr.length()>0)
						{
							for(int i=0;i<mJsonFoodArr.length();i++)
							{
								JSONObject mJsonFood = mJsonFoodArr.getJSONObject(i);
								FoodItemDao mFoodItems = new FoodItemDao();
								// _id is just the row index as text, for example "0" for the first
								// entry.
								mFoodItems._id = ""+i;
								mFoodItems.entry_id = mJsonFood.getString("entry_no");
								mFoodItems.activity_id = mJsonFood.getString("activityId");
								mFoodItems.activity = mJsonFood.getString("activity");
								mFoodItems.remarks = mJsonFood.getString("remarks");
								mFoodItems.score = mJsonFood.getString("score");
								mFoodItems.quantity = mJsonFood.getString("quantity");
								mFoodItems.diet_indicator = mJsonFood.getString("diet_indicator");
								mVecFoodItems.add(mFoodItems);
							}
							// A new adapter is set on each load, so the list shows only the latest
							// response. An empty array shows the no-food message instead.
							lvFoodList.setAdapter(new FoodItemsAdapter(getActivity(), mVecFoodItems));
							lvFoodList.setVisibility(View.VISIBLE);
							tvNoFoodData.setVisibility(View.GONE);
						}
						else
						{
							lvFoodList.setVisibility(View.GONE);
							tvNoFoodData.setVisibility(View.VISIBLE);
						}

						JSONArray mJsonActivityArr = jsonInnerResult.getJSONArray("excercise");
						Vector<ActivityItemsDao> mVecActivityItems = new Vector<ActivityItemsDao>();
						if(mJsonFoodArr != null && mJsonActivityArr.length()>0)
						{
							for(int i=0;i<mJsonActivityArr.length();i++)
							{
								JSONObject mJsonActivity = mJsonActivityArr.getJSONObject(i);

								ActivityItemsDao mActivityItems = new ActivityItemsDao();
								mActivityItems._id = ""+i;
								mActivityItems.entry_id = mJsonActivity.getString("entry_no");
								mActivityItems.activity_id = mJsonActivity.getString("activityId");
								mActivityItems.activity = mJsonActivity.getString("activity");
								mActivityItems.remarks = mJsonActivity.getString("remarks");
								mActivityItems.score = mJsonActivity.getString("score");
								mActivityItems.quantity = mJsonActivity.getString("quantity");
								mActivityItems.diet_indicator = mJsonActivity.getString("diet_indicator");

								mVecActivityItems.add(mActivityItems);
							}
							lvActivityList.setAdapter(new ActivityItemsAdapter(getActivity(), mVecActivityItems));
							lvActivityList.setVisibility(View.VISIBLE);
							tvNoActivityData.setVisibility(View.GONE);
						}
						else
						{
							lvActivityList.setVisibility(View.GONE);
							tvNoActivityData.setVisibility(View.VISIBLE);
						}
					}
					else if(status_code == 2)
					{
						//------------------Status Code  2 = show score----------------------------
						llNoData.setVisibility(View.GONE);
						llItesmView.setVisibility(View.GONE);
						llScoreView.setVisibility(View.VISIBLE);
						llProgress.setVisibility(View.GONE);
						llNetworkAlert.setVisibility(View.GONE);
						
						mPreference.saveBooleanInPreference("commit_status", true);
						mPreference.commitPreference();
						sendMessageCommit();

						JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");

						// A missing or null score or message shows "Not Available". A missing
						// consumed or burnt value falls back to "0" so the arithmetic below has
						// numbers to parse.
						if(jsonInnerResult.isNull("score"))
						{
							tvScorePoint.setText("Not Available");
						}
						else
						{
							tvScorePoint.setText(jsonInnerResult.getString("score"));
						}

						if(jsonInnerResult.isNull("message"))
						{
							tvSuggestionMsg.setText("Not Available");
						}
						else
						{
							tvSuggestionMsg.setText(jsonInnerResult.getString("message"));
						}

						if(jsonInnerResult.isNull("consumed"))
						{
							tvTotalCalAmt.setText("0");
						}
						else
						{
							tvTotalCalAmt.setText(jsonInnerResult.getString("consumed"));
						}

						if(jsonInnerResult.isNull("burnt"))
						{
							tvTotalBurntAmt.setText("0");
						}
						else
						{
							tvTotalBurntAmt.setText(jsonInnerResult.getString("burnt"));
						}
						
						// Net calories for the day are read back from the two labels just set. For
						// example, consumed "1800" and burnt "300" give 1500; with burnt missing,
						// the total equals consumed.
						int dayTotal = Integer.parseInt(tvTotalCalAmt.getText().toString())-Integer.parseInt(tvTotalBurntAmt.getText().toString());
						tvTotalDayAmt.setText(""+dayTotal);
					}

					else if(status_code == -1)
					{
						// For -1, only the progress view is hidden, which leaves every state view
						// hidden.
						llProgress.setVisibility(View.GONE);
					}
				}
				else
				{
					// A null response offers a retry: the get_fail tag makes onButtonYesClick
					// start MyDayTask again when online.
					showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "get_fail",false);
				}
			} 
			catch (JSONException e) 
			{
				// A malformed response hides the progress view and offers the same retry as a null
				// response.
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);
				showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "get_fail",false);
			}
		}
	}

	/**
	 * Broadcasts ShowDate. The left_date extra is sent for both arrow directions, and the
	 * receivers here only log it.
	 */
	private void sendMessage()
	{
		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("ShowDate");
		// You can also include some extra data.
		intent.putExtra("message", "left_date");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Broadcasts RefreshData, which mRefreshDataReceiver turns into a fresh MyDayTask.
	 */
	private void sendMessageRefresh()
	{
		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("RefreshData");
		// You can also include some extra data.
		intent.putExtra("message", "left_date");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts SearchControl after commit_status is saved; this fragment's own receiver for it
	 * only logs the message.
	 */
	private void sendMessageCommit()
	{
		Intent intent = new Intent("SearchControl");
		// You can also include some extra data.
		intent.putExtra("message", "commit_check");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	private BroadcastReceiver mMessageSearchControl = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String message = intent.getStringExtra("message");
			System.out.println("bbbbbbbbbbb day search control : "+message);
		}
	};

	/**
	 * Redraws the date label from the preference, not from the intent, so it relies on
	 * current_date being committed before the broadcast.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String message = intent.getStringExtra("message");
			System.out.println("bbbbbbbbbbb day show date : "+message);
			tvMyDayDate.setText(convertDateFormat2(mPreference.getStringFromPreference("current_date", "")));
		}
	};

	/**
	 * Reloads the day when RefreshData arrives. A still-running earlier fetch is cancelled first;
	 * a cancelled AsyncTask skips onPostExecute, so its result for the previous date cannot
	 * overwrite the new one.
	 */
	private BroadcastReceiver mRefreshDataReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String message = intent.getStringExtra("message");
			System.out.println("bbbbbbbbbbb day refresh data : "+message);
			if(mConnectionDetector.isConnectingToInternet())
			{
				///////////// api call here............
				if(mMyDayTask != null && mMyDayTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					mMyDayTask.cancel(true);
				}
				mMyDayTask = new MyDayTask();
				mMyDayTask.execute("");
			}
			else
			{
				llNetworkAlert.setVisibility(View.VISIBLE);
				llNoData.setVisibility(View.GONE);
				llScoreView.setVisibility(View.GONE);
				llItesmView.setVisibility(View.GONE);
			}
		}
	};


	@Override
	public void onButtonYesClick(String from)
	{
		super.onButtonYesClick(from);
		if(from.equalsIgnoreCase("submit_fail"))
		{
			if(customDialog != null)
			{
				customDialog.dismiss();
			}
		}
		else if(from.equalsIgnoreCase("is_assign_anyway"))
		{
			// xMainPlanDao is the plan from the last InsertAssignedDietPlanTask, so the resend
			// uses the same plan, member and dates.
			mInsertAssignedDietAnywayTask = new InsertAssignedDietPlanAnywayTask();
			mInsertAssignedDietAnywayTask.execute(xMainPlanDao);
		}
		else if(from.toString().equalsIgnoreCase("is_not_paid"))
		{
			getActivity().onBackPressed();
		}
		else if(from.equalsIgnoreCase("get_fail"))
		{
			if(mConnectionDetector.isConnectingToInternet())
			{
				mMyDayTask = new MyDayTask();
				mMyDayTask.execute("");
			}
			else
			{
				llNetworkAlert.setVisibility(View.VISIBLE);
				llNoData.setVisibility(View.GONE);
				llScoreView.setVisibility(View.GONE);
				llItesmView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		if(mMyDayTask != null)
		{
			mMyDayTask.cancel(true);
		}

		if(mInsertAssignedDietTask != null)
		{
			mInsertAssignedDietTask.cancel(true);
		}

		if(mGetAllDietPlanTask != null)
		{
			mGetAllDietPlanTask.cancel(true);
		}
		
		if(mInsertAssignedDietAnywayTask != null)
		{
			mInsertAssignedDietAnywayTask.cancel(true);
		}
	}
	
	@Override
	public void onResume() 
	{		
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageSearchControl,new IntentFilter("SearchControl"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("ShowDate"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshDataReceiver,new IntentFilter("RefreshData"));
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();		
		if (mMessageReceiver != null)
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		}
		if (mRefreshDataReceiver != null)
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshDataReceiver);
		}
		if (mMessageSearchControl != null)
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageSearchControl);
		}
	}

	/**
	 * Binds exercise entries into the food row layout: activity goes to the title, score to the
	 * calories column, remarks to the suggestion line and quantity to the quantity column.
	 */
	public class ActivityItemsAdapter extends BaseAdapter
	{

		Vector<ActivityItemsDao> mVecActivityItems;

		public ActivityItemsAdapter(FragmentActivity activity,Vector<ActivityItemsDao> mVecActivityItems)
		{
			this.mVecActivityItems = mVecActivityItems;
		}

		@Override
		public int getCount()
		{
			return mVecActivityItems.size();
		}

		@Override
		public ActivityItemsDao getItem(int position)
		{
			return mVecActivityItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Item ids are plain positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ActivityItemsDao mActivityItemDao = mVecActivityItems.get(position);
			// Reuses the recycled row when one is given and inflates a new one only when
			// convertView is null.
			if(convertView == null)
			{
				LayoutInflater layoutInflater = getActivity().getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.fragment_add_food_list_item, null);
			}

			TextView tvFoodTitle = (TextView) convertView.findViewById(R.id.tvFoodTitle);
			TextView tvFoodCalories = (TextView) convertView.findViewById(R.id.tvFoodCalories);
			TextView tvFoodQty= (TextView) convertView.findViewById(R.id.tvFoodQty);
			TextView tvFoodSugg= (TextView) convertView.findViewById(R.id.tvFoodSugg);
			View view_indicator= convertView.findViewById(R.id.view_indicator);

			Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");
			tvFoodTitle.setTypeface(face);
			tvFoodCalories.setTypeface(face);
			tvFoodQty.setTypeface(face);
			tvFoodSugg.setTypeface(face);

			tvFoodTitle.setText(mActivityItemDao.activity);
			tvFoodCalories.setText(mActivityItemDao.score);
			tvFoodSugg.setText(mActivityItemDao.remarks);
			tvFoodQty.setText(mActivityItemDao.quantity);

			// diet_indicator "a", "m" or "u" (compared case-insensitively) picks the avoid,
			// moderate or useful colour; any other value sets no colour.
			if(mActivityItemDao.diet_indicator.toString().equalsIgnoreCase("a"))
			{
				view_indicator.setBackgroundColor(getResources().getColor(R.color.avoid));
			}
			else if(mActivityItemDao.diet_indicator.toString().equalsIgnoreCase("m"))
			{
				view_indicator.setBackgroundColor(getResources().getColor(R.color.moderate));
			}
			else if(mActivityItemDao.diet_indicator.toString().equalsIgnoreCase("u"))
			{
				view_indicator.setBackgroundColor(getResources().getColor(R.color.useful));
			}

			return convertView;
		}
	}


	/**
	 * Applies the same binding as ActivityItemsAdapter, using the fields of FoodItemDao.
	 */
	public class FoodItemsAdapter extends BaseAdapter
	{

		Vector<FoodItemDao> mVecFoodItems;

		public FoodItemsAdapter(FragmentActivity activity,Vector<FoodItemDao> mVecFoodItems)
		{
			this.mVecFoodItems = mVecFoodItems;
		}

		@Override
		public int getCount()
		{
			return mVecFoodItems.size();
		}

		@Override
		public FoodItemDao getItem(int position)
		{
			return mVecFoodItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			FoodItemDao mFoodItemDao = mVecFoodItems.get(position);
			if(convertView == null)
			{
				LayoutInflater layoutInflater = getActivity().getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.fragment_add_food_list_item, null);
			}

			TextView tvFoodTitle = (TextView) convertView.findViewById(R.id.tvFoodTitle);
			TextView tvFoodCalories = (TextView) convertView.findViewById(R.id.tvFoodCalories);
			TextView tvFoodQty= (TextView) convertView.findViewById(R.id.tvFoodQty);
			TextView tvFoodSugg= (TextView) convertView.findViewById(R.id.tvFoodSugg);
			View view_indicator= convertView.findViewById(R.id.view_indicator);

			Typeface face=Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");
			
			tvFoodTitle.setTypeface(face);
			tvFoodCalories.setTypeface(face);
			tvFoodQty.setTypeface(face);
			tvFoodSugg.setTypeface(face);

			tvFoodTitle.setText(mFoodItemDao.activity);
			tvFoodCalories.setText(mFoodItemDao.score);
			tvFoodSugg.setText(mFoodItemDao.remarks);
			tvFoodQty.setText(mFoodItemDao.quantity);

			if(mFoodItemDao.diet_indicator.toString().equalsIgnoreCase("a"))
			{
				view_indicator.setBackgroundColor(getResources().getColor(R.color.avoid));
			}
			else if(mFoodItemDao.diet_indicator.toString().equalsIgnoreCase("m"))
			{
				view_indicator.setBackgroundColor(getResources().getColor(R.color.moderate));
			}
			else if(mFoodItemDao.diet_indicator.toString().equalsIgnoreCase("u"))
			{
				view_indicator.setBackgroundColor(getResources().getColor(R.color.useful));
			}

			return convertView;
		}
	}
	
	
	/////////////////////////GetAllDietPlanAsyncTask
	public class GetAllDietPlanAsyncTask extends AsyncTask<String, Void, JSONObject>
	{
		/**
		 * Set in doInBackground and read in onPostExecute. It holds the server's status, or 99
		 * when any exception occurs while fetching or parsing.
		 */
		int inner_status;
		String inner_msg;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoader();			
		}

		@Override
		protected JSONObject doInBackground(String... params)
		{
			JSONObject jsonObject = null;
			try
			{
				UserFunctions mFunc = new UserFunctions();
				System.out.println("mmmmmmmmm  json 1");
				jsonObject = mFunc.getAllDietPlan(mPreference.getStringFromPreference("user_id", ""));
				System.out.println("mmmmmmmmm  json 2");

				if(jsonObject != null)
				{
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					inner_status = Integer.parseInt(jsonResult.getString("inner_status")); 

					if(inner_status == 1)
					{
						JSONArray jsonParentArr = jsonResult.getJSONArray("Diet_plan_details");
						if(jsonParentArr != null && jsonParentArr.length()>0)
						{
							for(int i=0;i<jsonParentArr.length();i++)
							{
								JSONObject jsonparentItems = jsonParentArr.getJSONObject(i);
								/////////fill parent items here................
								MainPlanDao mainPlanDao = new MainPlanDao();								
								// group_id is filled with the user_id from the preference, not
								// with a value from the response; plan_type and sync_status are
								// fixed values.
								mainPlanDao.plan_name = jsonparentItems.getString("diet_plan_name");
								mainPlanDao.diet_plan_id = jsonparentItems.getString("id");
								mainPlanDao.plan_type = "food";
								mainPlanDao.sync_status = "done";
								mainPlanDao.group_id = mPreference.getStringFromPreference("user_id", "");

								vecMainPlanDao.add(mainPlanDao);
							}

						}

					}
					else
					{
						inner_msg = jsonResult.getString("inner_result");
					}
				}
			}
			catch(Exception e)
			{
				System.out.println("mmmmmmmmm  json 3");
				// Any exception, including JSON and number-parse errors, is folded into status 99,
				// which onPostExecute treats as a result with no entries.
				inner_status = 99;
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject json)
		{
			super.onPostExecute(json);
			System.out.println("mmmmmmmmm  json : "+json +" inner_statu "+ inner_status);

			if(json != null)
			{
				if(inner_status == 1) 
				{
					
					// fillSpinnerData adds the placeholder and then every plan. A success with no
					// plans still gets the placeholder alone, so submitting stays blocked.
					if(vecMainPlanDao != null && vecMainPlanDao.size() > 0)
					{
						fillSpinnerData(vecMainPlanDao);
					}
					else
					{
						spinnerArrayAdapter.add("Select Diet Plan");
					}
					hideLoader();
				}
				else if(inner_status == 0) 
				{
					// Status 0 gives only the placeholder. Status 99 and any other status add
					// nothing, which leaves the spinner empty.
					spinnerArrayAdapter.add("Select Diet Plan");
					hideLoader();

				}
				else if(inner_status == 99)
				{
					hideLoader();

				}
				else
				{
					hideLoader();

				}
			}
			else
			{
				hideLoader();

			}
		}
	}
	/////////////////////////////////////

	/////////////// insert diet plane
	public class InsertAssignedDietPlanTask extends AsyncTask<MainPlanDao, String, JSONObject>
	{
		/**
		 * Saving the plan here, before execution, lets the is_assign_anyway confirmation resend it
		 * even though the task itself holds no reference.
		 */
		public InsertAssignedDietPlanTask(MainPlanDao mainPlanDao)
		{
			MemberMyDayFragment.this.xMainPlanDao = mainPlanDao;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();			
		}
		@Override
		protected JSONObject doInBackground(MainPlanDao... params)
		{
			UserFunctions mFun = new UserFunctions();
			// insertAssignedDietPlan receives the plan built from the dialog fields in
			// btnSubmitDiet's handler.
			JSONObject jsonObject = mFun.insertAssignedDietPlan(params[0]);
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject json)
		{
			super.onPostExecute(json);
			if(json != null)
			{
				try
				{
					JSONObject jsonResult = json.getJSONObject("result");

					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));

					// 1 closes the plan dialog and shows the server text; 0 shows the text but
					// keeps the dialog open for changes; -1 asks YES/NO under the is_assign_anyway
					// tag.
					if(status_code==1)
					{
						////////// status code = 1 close the plan dialog and show msg
						mDialog.dismiss();

						String status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "",true);
					}

					else if(status_code==0)
					{
						/////////// status code = 0 show failure msg
						String status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "",true);
					}
					else if(status_code==-1)
					{
						/////////// status code = -1 ask to assign anyway
						String status_msg = jsonResult.getString("inner_result");
						// Html.fromHtml turns the server's HTML into styled text, and
						// concatenating it with "" flattens that to a plain string for the dialog.
						showCustomDialog(getActivity(), "", ""+Html.fromHtml(status_msg), "YES", "NO", "is_assign_anyway",true);
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "",false);

				}
			}
			// The loader is hidden on every path, including a null response, which shows no
			// message.
			hideLoader();
		}
	}
	///////////////////////////
	
	
	/////////////// insert diet plane
	public class InsertAssignedDietPlanAnywayTask extends AsyncTask<MainPlanDao, String, JSONObject>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();			
		}
		@Override
		protected JSONObject doInBackground(MainPlanDao... params)
		{
			UserFunctions mFun = new UserFunctions();
			JSONObject jsonObject = mFun.insertAssignedDietPlanAnyway(params[0]);
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject json)
		{
			super.onPostExecute(json);
			if(json != null)
			{
				try
				{
					JSONObject jsonResult = json.getJSONObject("result");

					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));

					if(status_code==1)
					{
						////////// status code = 1 close the plan dialog and show msg
						mDialog.dismiss();

						String status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "",true);
					}

					else if(status_code==0)
					{
						/////////// status code = 0 show failure msg
						String status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK", null, "",true);
					}
					else if(status_code==-1)
					{
						/////////// status code = -1 ask to assign anyway
						String status_msg = jsonResult.getString("inner_result");
						// Status -1 here shows a single OK button but keeps the is_assign_anyway
						// tag.
						showCustomDialog(getActivity(), "", ""+Html.fromHtml(status_msg), "OK", null, "is_assign_anyway",true);
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "",false);

				}
			}
			hideLoader();
		}
	}
	///////////////////////////
	
	
	/////////////////////// fill spinner 
	public void fillSpinnerData(Vector<MainPlanDao> vecMainPlanDao)
	{
		spinnerArrayAdapter.add("Select Diet Plan");
		for(int i=0;i<vecMainPlanDao.size(); i++)
		{
			spinnerArrayAdapter.add(vecMainPlanDao.get(i).plan_name);
		}
	}
	
	/////////////////////// spinner end
}
