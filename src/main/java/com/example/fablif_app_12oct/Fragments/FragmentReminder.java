/*
 * Lists stored reminders, opens AddReminderActivity to add one, deletes one after a yes/no dialog,
 * and shows a profile picture loaded from a stored URL. The list is rebuilt from
 * FabLifBL.getAllReminder() when the view is created, when a local "ReminderShow" broadcast
 * arrives, and after a confirmed delete. Each time, a null or empty result hides the list and
 * shows the empty-state text instead. A row's delete button stores that reminder's id in
 * reminderIdToDelete and opens the dialog. onButtonYesClick then removes it from storage, cancels
 * its alarm and refreshes the list.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.CustomViews.MyCircleImageView;
import com.example.fablif_app_12oct.AddReminderActivity;
import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.ReminderDao;
import com.example.fablif_app_12oct.NetworkUtill.AsyncImages;
import com.example.fablif_app_12oct.NetworkUtill.UtillImageLoad;
import com.example.fablif_app_12oct.Receiver.AlarmReceiver;
import com.vlink.fablif.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class FragmentReminder extends BaseFragment {
	FullDrawerLayout mDrawerLayout;
	MyCircleImageView ivProfilePic;
	Preference mPreference;
	ListView lvReminder;
	TextView tvNoReminder;
	ImageButton fabAddReminder;
	/**
	 * Id of the row whose delete button was pressed last, kept as a string; while it is "NA", a
	 * confirmed delete does nothing.
	 */
	String reminderIdToDelete = "NA";

	public FragmentReminder() {

	}

	/**
	 * The no-argument constructor is what the system uses on recreation; then mDrawerLayout starts
	 * null and onResume fills it from the activity.
	 */
	@SuppressLint("ValidFragment")
	public FragmentReminder(FullDrawerLayout mDrawerLayout) {
		this.mDrawerLayout = mDrawerLayout;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reminder, container,
				false);
		// Registered before the list is built, so any "ReminderShow" broadcast from then on
		// rebuilds the list from storage, until onDestroyView unregisters it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReminderShowReceiver, new IntentFilter("ReminderShow"));
		fabAddReminder = (ImageButton) rootView
				.findViewById(R.id.fab_AddReminder);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/avenir_book.ttf");

		mPreference = new Preference(getActivity());
		ivProfilePic = (MyCircleImageView) rootView
				.findViewById(R.id.ivProfilePic);
		lvReminder = (ListView) rootView.findViewById(R.id.lvReminder);
		tvNoReminder = (TextView) rootView.findViewById(R.id.tvNoReminder);
		tvNoReminder.setTypeface(tf);

		// A null vector and an empty one are both treated as having no reminders.
		Vector<ReminderDao> mVecReminderDao = new FabLifBL().getAllReminder();
		if (mVecReminderDao != null && mVecReminderDao.size() > 0) {
			lvReminder.setAdapter(new ReminderListAdapter(mVecReminderDao));
			lvReminder.setVisibility(View.VISIBLE);
			tvNoReminder.setVisibility(View.GONE);
		} else {
			lvReminder.setVisibility(View.GONE);
			tvNoReminder.setVisibility(View.VISIBLE);
		}

		// Only opens the add screen; this fragment shows a new reminder once it re-reads storage,
		// on a "ReminderShow" broadcast or when the view is created again.
		fabAddReminder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), AddReminderActivity.class);
				getActivity().startActivity(in);
			}
		});

		// The picture is fetched only when a URL is stored, and the callback keeps the current
		// image when the load yields a null bitmap.
		if (!mPreference.getStringFromPreference("pic_url", "")
				.equalsIgnoreCase("")) {
			UtillImageLoad.LoadNotifyImage asyncTask = new UtillImageLoad.LoadNotifyImage(
					new AsyncImages() {
						@Override
						public void processFinish(Bitmap bitmap) {
							if (bitmap != null) {
								System.out
										.println("yyyyyy iamge bitmap : " + bitmap);
								ivProfilePic.setImageBitmap(bitmap);
							}
						}
					});

			asyncTask.execute(mPreference.getStringFromPreference("pic_url", ""));
		}
		return rootView;
	}

	/**
	 * Uses the "message" extra only for logging; any broadcast with this action reloads all
	 * reminders from storage and replaces the adapter.
	 */
	private BroadcastReceiver mReminderShowReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			String message = intent.getStringExtra("message");
			Log.d("receiver", "Got message: " + message);

			Vector<ReminderDao> mVecReminderDao = new FabLifBL()
					.getAllReminder();
			if (mVecReminderDao != null && mVecReminderDao.size() > 0) {
				lvReminder.setAdapter(new ReminderListAdapter(mVecReminderDao));
				lvReminder.setVisibility(View.VISIBLE);
				tvNoReminder.setVisibility(View.GONE);
			} else {
				lvReminder.setVisibility(View.GONE);
				tvNoReminder.setVisibility(View.VISIBLE);
			}

		}

	};

	/**
	 * Sends the same action this fragment listens for, so a call while the receiver is registered
	 * triggers a full reload of the list.
	 */
	private void sendMessage() {
		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("ReminderShow");
		intent.putExtra("message", "left_date");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * The drawer is found by id only when none was passed in, and closing is posted to run after
	 * this callback returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mDrawerLayout == null) {
			mDrawerLayout = (FullDrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		}

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		}, 0);
	}

	/**
	 * Unregistering here pairs with the registration in onCreateView, so broadcasts stop reaching
	 * lvReminder and tvNoReminder once the view is destroyed.
	 */
	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReminderShowReceiver);
		super.onDestroyView();
	}

	@Override
	public void onButtonNoClick(String from) {
		super.onButtonNoClick(from);
	}

	/**
	 * Acts only for the "is_delete" tag and only after a row's delete button has replaced the "NA"
	 * value with a reminder id.
	 */
	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);
		if (from.equalsIgnoreCase("is_delete")) {
			if (!reminderIdToDelete.equalsIgnoreCase("NA")) {
				// After deleting from storage, cancels the alarm whose PendingIntent matches this
				// one: same request code, the id parsed as an int, and an equal intent for
				// AlarmReceiver, extras not compared. A non-numeric id makes parseInt throw
				// NumberFormatException.
				new FabLifBL().deleteReminderById(reminderIdToDelete);
				((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(getActivity().getApplicationContext(),
						Integer.parseInt(reminderIdToDelete), new Intent(getActivity().getApplicationContext(), AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA));
				
				// Re-reads storage so the list, or the empty-state text when nothing is left,
				// reflects the deletion.
				Vector<ReminderDao> mVecReminderDao = new FabLifBL()
						.getAllReminder();
				if (mVecReminderDao != null && mVecReminderDao.size() > 0) {
					lvReminder
							.setAdapter(new ReminderListAdapter(mVecReminderDao));
					lvReminder.setVisibility(View.VISIBLE);
					tvNoReminder.setVisibility(View.GONE);
				} else {
					lvReminder.setVisibility(View.GONE);
					tvNoReminder.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Keeps the vector it is given as its data; getItemId returns the position, so item ids follow
	 * row order rather than reminder ids.
	 */
	public class ReminderListAdapter extends BaseAdapter {
		Vector<ReminderDao> mVecReminderDao;

		public ReminderListAdapter(Vector<ReminderDao> mVector) {
			this.mVecReminderDao = mVector;
		}

		@Override
		public int getCount() {
			return mVecReminderDao.size();
		}

		@Override
		public ReminderDao getItem(int position) {
			return mVecReminderDao.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row when one is offered, but still looks up the child views on
			// every call. The delete listener is replaced on each bind so it holds this call's
			// position.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.reminder_list_data, null);
			}
			TextView tvReminderTitle = (TextView) convertView
					.findViewById(R.id.tvReminderTitle);
			TextView tvReminderTime = (TextView) convertView
					.findViewById(R.id.tvReminderTime);
			TextView tvRepeat = (TextView) convertView
					.findViewById(R.id.tvRepeat);
			ImageButton ibDelete = (ImageButton) convertView
					.findViewById(R.id.ibDelete);

			SimpleDateFormat _12HourSDF = null;
			String repeat = "Repeat : ";
			Date _24HourDt = null;
			// A new typeface is loaded from assets on every row bind.
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/avenir_book.ttf");
			tvReminderTime.setTypeface(tf);
			tvReminderTitle.setTypeface(tf);
			tvRepeat.setTypeface(tf);

			tvReminderTitle.setText(mVecReminderDao.get(position).title);

			// hourOfDay 9 and minute 5 build "9:5", which "HH:mm" parses as 09:05 and "hh:mm a"
			// formats as "09:05" plus the default locale's am/pm marker; upper-cased later, this
			// gives "09:05 AM", and 21:30 gives "09:30 PM".
			try {
				String _24HourTime = mVecReminderDao.get(position).hourOfDay
						+ ":" + mVecReminderDao.get(position).minute;
				SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
				_12HourSDF = new SimpleDateFormat("hh:mm a");
				_24HourDt = _24HourSDF.parse(_24HourTime);
				System.out.println(_24HourDt);
				System.out.println(_12HourSDF.format(_24HourDt));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A reminder counts as one-off only when all seven day flags equal "false", ignoring
			// case; then the repeat line is hidden and the time is followed by getWeekFromDate's
			// result for its stored date.
			if (mVecReminderDao.get(position).repeate_mon
					.equalsIgnoreCase("false")
					&& mVecReminderDao.get(position).repeate_tus
							.equalsIgnoreCase("false")
					&& mVecReminderDao.get(position).repeate_wed
							.equalsIgnoreCase("false")
					&& mVecReminderDao.get(position).repeate_thus
							.equalsIgnoreCase("false")
					&& mVecReminderDao.get(position).repeate_fri
							.equalsIgnoreCase("false")
					&& mVecReminderDao.get(position).repeate_sat
							.equalsIgnoreCase("false")
					&& mVecReminderDao.get(position).repeate_sun
							.equalsIgnoreCase("false")) {

				tvRepeat.setVisibility(View.INVISIBLE);
				tvReminderTime
						.setText(_12HourSDF.format(_24HourDt).toUpperCase()
								+ ", "
								+ getWeekFromDate(mVecReminderDao.get(position).date));
			} else {
				// For a repeating reminder, each flag equal to "true" appends its short day name
				// in Monday-to-Sunday order, so Mon and Fri build "Repeat : Mon, Fri, ", later cut
				// to "Repeat : Mon, Fri".
				tvRepeat.setVisibility(View.VISIBLE);
				tvReminderTime.setText(_12HourSDF.format(_24HourDt)
						.toUpperCase());

				if (mVecReminderDao.get(position).repeate_mon
						.equalsIgnoreCase("true")) {
					repeat = repeat + "Mon, ";
				}
				if (mVecReminderDao.get(position).repeate_tus
						.equalsIgnoreCase("true")) {
					repeat = repeat + "Tue, ";
				}
				if (mVecReminderDao.get(position).repeate_wed
						.equalsIgnoreCase("true")) {
					repeat = repeat + "Wed, ";
				}
				if (mVecReminderDao.get(position).repeate_thus
						.equalsIgnoreCase("true")) {
					repeat = repeat + "Thu, ";
				}
				if (mVecReminderDao.get(position).repeate_fri
						.equalsIgnoreCase("true")) {
					repeat = repeat + "Fri, ";
				}
				if (mVecReminderDao.get(position).repeate_sat
						.equalsIgnoreCase("true")) {
					repeat = repeat + "Sat, ";
				}
				if (mVecReminderDao.get(position).repeate_sun
						.equalsIgnoreCase("true")) {
					repeat = repeat + "Sun, ";
				}

			}

			// drop the trailing ", " separator
			tvRepeat.setText(repeat.substring(0, repeat.length() - 2));

			// The id is taken from this row's position when the button is pressed. "is_delete" is
			// passed as the dialog's tag, the same tag onButtonYesClick checks.
			ibDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reminderIdToDelete = mVecReminderDao.get(position).rem_id + "";
					showCustomDialog(getActivity(),
							"",
							"You really want to delete reminder "
									+ mVecReminderDao.get(position).title + "?",
							"YES", "NO", "is_delete", true);
				}
			});

			return convertView;
		}

	}

}
