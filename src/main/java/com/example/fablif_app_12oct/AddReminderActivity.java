/*
 * Lets the user build a reminder and schedule it. onCreate registers a local "ReminderShow"
 * receiver, sets up the views, and fills the calendar that gives the time picker its starting
 * time. The picker's callback, onTimeSet, stores hour_of_day and minute_of_day and writes a
 * 12-hour label into etChooseTime. The day and snooze circles keep their selection as view tags
 * "0" and "1", which onClick flips. Pressing the set button runs performSetReminder, which checks
 * the inputs and copies the tags into a ReminderDao. reminderDate then fills dayText, monthText
 * and yearText, and generateSchedule saves the reminder, broadcasts "ReminderShow", arms an
 * AlarmReceiver alarm keyed by the saved id, and closes the screen.
 */
package com.example.fablif_app_12oct;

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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.CustomViews.MyCircleImageView;
import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.ReminderDao;
import com.example.fablif_app_12oct.NetworkUtill.AsyncImages;
import com.example.fablif_app_12oct.NetworkUtill.UtillImageLoad;
import com.example.fablif_app_12oct.Receiver.AlarmReceiver;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.vlink.fablif.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen for creating a reminder. It collects a title, a time, repeat days and one snooze length,
 * saves them through FabLifBL, and schedules an alarm for the next occurrence of the chosen time.
 */
public class AddReminderActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, View.OnClickListener
{
    private Toolbar mToolbar;
    private ImageButton ibAccountBack;
    private TextView tvAccountHeader ;
    private EditText etReminderTitle, etRepeat, etSnooze, etRingtone, etChooseTime;
    private Button btnSetReminder;
    /**
     * Each of these layouts carries a String tag, "0" when unselected and "1" when selected;
     * onClick flips the tags and performSetReminder reads them, so the tag is the only selection
     * state.
     */
    private LinearLayout llMonday,llTuesday,llWednusday,llThusday,llFriday,llSaturday,llSunday,llFive,llTen,llFifteen,llTwenty;
    private TextView tvMonday,tvTuesday,tvWednusday,tvThusday,tvFriday,tvSaturday,tvSunday,tvFive,tvTen,tvFifteen,tvTwenty;
    Preference mPreference;
    /**
     * Holds today's date as yyyy-MM-dd from onCreate; performSetReminder replaces it with
     * reminderDate's result right before scheduling.
     */
    public String current_date;
    /**
     * Written only by reminderDate, as zero-padded day and month plus the year, and read only by
     * generateSchedule.
     */
    public String dayText,monthText,yearText;

    /**
     * Used both to show the picker and to find it again in the fragment manager after the activity
     * is recreated.
     */
    public static final String TIMEPICKER_TAG = "timepicker";
    TimePickerDialog timePickerDialog;
    /**
     * Filled once in onCreate; it only supplies the hour and minute the picker starts on.
     */
    Calendar calendar;
    private MyCircleImageView ivProfilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_reminder);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReminderShowReceiver,new IntentFilter("ReminderShow"));

        // Must be set before initView, because initView reads its hour and minute when it builds
        // timePickerDialog.
        calendar = Calendar.getInstance();
        // The date is captured once, when the screen is created, not when the reminder is saved.
        current_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        initView();

        // Registered after initView, which is where etChooseTime and timePickerDialog are
        // assigned.
        etChooseTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                // The same dialog instance from initView is shown on every tap, so its starting
                // time stays the one read from calendar in onCreate.
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
            }
        });

        // A picker that was still open when the activity was recreated is found by its tag and
        // pointed at this new instance, so a time picked afterwards reaches onTimeSet here.
        if (savedInstanceState != null)
        {
            // The picked time is restored with the time text that the field keeps.
            hour_of_day = savedInstanceState.getInt("hour_of_day");
            minute_of_day = savedInstanceState.getInt("minute_of_day");
            TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
            if (tpd != null)
            {
                tpd.setOnTimeSetListener(this);
            }
        }

        // Every day starts unselected; the tags must be set before any click arrives, because
        // onClick compares against them.
        llMonday.setTag("0");llTuesday.setTag("0");llWednusday.setTag("0");llThusday.setTag("0");llFriday.setTag("0");llSaturday.setTag("0");llSunday.setTag("0");
        llMonday.setOnClickListener(this);llTuesday.setOnClickListener(this);llWednusday.setOnClickListener(this);llThusday.setOnClickListener(this);llFriday.setOnClickListener(this);llSaturday.setOnClickListener(this);llSunday.setOnClickListener(this);
        // All four snooze circles start unselected, which performSetReminder saves as a snooze of
        // "0".
        llFive.setTag("0");llTen.setTag("0");llFifteen.setTag("0");llTwenty.setTag("0");
        llFive.setOnClickListener(this);llTen.setOnClickListener(this);llFifteen.setOnClickListener(this); llTwenty.setOnClickListener(this);


        ibAccountBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    /**
     * Posts a local "ReminderShow" broadcast carrying message "left_date". Every receiver
     * registered for that action gets it, including this activity's own, which only logs it.
     */
    private void sendMessage()
    {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("ReminderShow");
        // You can also include some extra data.
        intent.putExtra("message", "left_date");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives while this
     * activity exists; it logs the "message" extra and changes nothing.
     */
    private BroadcastReceiver mReminderShowReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
        }
    };

    /**
     * Looks up all views, applies one font, creates the time picker and starts loading the profile
     * picture. onCreate relies on it running before any listener is attached to these fields.
     */
    private void initView()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // The back button and header are looked up inside the toolbar, not in the whole layout.
        ibAccountBack = (ImageButton) mToolbar.findViewById(R.id.ibRegBack);
        tvAccountHeader = (TextView) mToolbar.findViewById(R.id.tvRegHeader);
        tvAccountHeader.setText("ADD REMINDER");

        // Needs the application context, and is read below for the stored profile picture URL.
        mPreference = new Preference(getApplicationContext());

        llMonday = (LinearLayout) findViewById(R.id.llMonday);
        llTuesday = (LinearLayout) findViewById(R.id.llTuesday);
        llWednusday = (LinearLayout) findViewById(R.id.llWednusday);
        llThusday = (LinearLayout) findViewById(R.id.llThusday);
        llFriday = (LinearLayout) findViewById(R.id.llFriday);
        llSaturday = (LinearLayout) findViewById(R.id.llSaturday);
        llSunday = (LinearLayout) findViewById(R.id.llSunday);
        tvMonday = (TextView) findViewById(R.id.tvMonday);
        tvTuesday = (TextView) findViewById(R.id.tvTuesday);
        tvWednusday = (TextView) findViewById(R.id.tvWednusday);
        tvThusday = (TextView) findViewById(R.id.tvThusday);
        tvFriday = (TextView) findViewById(R.id.tvFriday);
        tvSaturday = (TextView) findViewById(R.id.tvSaturday);
        tvSunday = (TextView) findViewById(R.id.tvSunday);

        llFive = (LinearLayout) findViewById(R.id.llFive);
        llTen = (LinearLayout) findViewById(R.id.llTen);
        llFifteen = (LinearLayout) findViewById(R.id.llFifteen);
        llTwenty = (LinearLayout) findViewById(R.id.llTwenty);
        tvFive = (TextView) findViewById(R.id.tvFive);
        tvTen = (TextView) findViewById(R.id.tvTen);
        tvFifteen = (TextView) findViewById(R.id.tvFifteen);
        tvTwenty = (TextView) findViewById(R.id.tvTwenty);

        etReminderTitle = (EditText) findViewById(R.id.etReminderTitle);
        etRepeat = (EditText) findViewById(R.id.etRepeat);
        etSnooze = (EditText) findViewById(R.id.etSnooze);
        etRingtone = (EditText) findViewById(R.id.etRingtone);
        etChooseTime = (EditText) findViewById(R.id.etChooseTime);

        btnSetReminder = (Button) findViewById(R.id.btnSetReminder);
        btnSetReminder.setOnClickListener(this);

        // One typeface is loaded from the assets once and shared by every label, field and the
        // button.
        Typeface face = Typeface.createFromAsset(AddReminderActivity.this.getAssets(), "fonts/avenir_book.ttf");
        tvMonday.setTypeface(face);
        tvTuesday.setTypeface(face);
        tvWednusday.setTypeface(face);
        tvThusday.setTypeface(face);
        tvFriday.setTypeface(face);
        tvSaturday.setTypeface(face);
        tvSunday.setTypeface(face);

        tvFive.setTypeface(face);
        tvTen.setTypeface(face);
        tvFifteen.setTypeface(face);
        tvTwenty.setTypeface(face);

        etReminderTitle.setTypeface(face);
        etRepeat.setTypeface(face);
        etSnooze.setTypeface(face);
        etRingtone.setTypeface(face);
        etChooseTime.setTypeface(face);

        btnSetReminder.setTypeface(face);
        // This activity is the picker's listener, so a chosen time comes back through onTimeSet.
        timePickerDialog = TimePickerDialog.newInstance(AddReminderActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);

        ivProfilePic = (MyCircleImageView) findViewById(R.id.ivProfilePic);

        // With the default "" for a missing key, the picture is loaded only when a URL was stored.
        if (!mPreference.getStringFromPreference("pic_url","").equalsIgnoreCase(""))
        {
            UtillImageLoad.LoadNotifyImage asyncTask = new UtillImageLoad.LoadNotifyImage(new AsyncImages()
            {
                @Override
                public void processFinish(Bitmap bitmap)
                {
                    // A null bitmap from the loader leaves the image view as it was.
                    if(bitmap != null)
                    {
                        System.out.println("yyyyyy iamge bitmap : "+bitmap);
                        ivProfilePic.setImageBitmap(bitmap);
                    }
                }


            });
            asyncTask.execute(mPreference.getStringFromPreference("pic_url",""));
        }
    }

    /**
     * Both stay 0 until a time is picked, and are kept across recreation. performSetReminder only
     * reads them after checking that etChooseTime is non-empty, which onTimeSet fills.
     */
    public int hour_of_day,minute_of_day;

    /**
     * Saves the picked hour and minute under the same keys that onCreate reads back after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("hour_of_day", hour_of_day);
        outState.putInt("minute_of_day", minute_of_day);
    }

    /**
     * Stores the raw 24-hour values for scheduling, then formats them for display only. For
     * example, hourOfDay 14 and minute 5 give the text "14:5", which the HH:mm pattern parses as
     * 14:05 and the hh:mm a pattern prints as "02:05 pm", shown as "02:05 PM". The AM/PM text
     * follows the default locale.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

        hour_of_day = hourOfDay;
        minute_of_day = minute;
        try
        {
            String _24HourTime = hourOfDay + ":" + minute;
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            System.out.println(_24HourDt);
            System.out.println(_12HourSDF.format(_24HourDt));
            etChooseTime.setText(_12HourSDF.format(_24HourDt).toUpperCase());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Unregisters the receiver that onCreate registered with the same LocalBroadcastManager.
     */
    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReminderShowReceiver);
        super.onDestroy();
    }

    /**
     * One handler serves the set button and all eleven circles. Day circles toggle on their own.
     * The snooze circles act as a group in which at most one is selected: choosing one clears the
     * other three, and tapping the selected one clears it, leaving none.
     */
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.btnSetReminder)
        {
            performSetReminder();
        }
        else if(v.getId() == R.id.llMonday)
        {
            // The tag is compared with ==, so it matches only because every tag here is set from
            // the same string literals "0" and "1"; a tag built any other way would not compare
            // equal.
            if(llMonday.getTag() == "0")
            {
                llMonday.setTag("1");
                // The filled circle with white text marks a selected item; the blank circle with
                // primary-colour text marks an unselected one.
                llMonday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvMonday.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                llMonday.setTag("0");
                llMonday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvMonday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId() == R.id.llTuesday)
        {
            if(llTuesday.getTag() == "0")
            {
                llTuesday.setTag("1");
                llTuesday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvTuesday.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                llTuesday.setTag("0");
                llTuesday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTuesday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId() == R.id.llWednusday)
        {
            if(llWednusday.getTag() == "0")
            {
                llWednusday.setTag("1");
                llWednusday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvWednusday.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                llWednusday.setTag("0");
                llWednusday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvWednusday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId() == R.id.llThusday)
        {
            if(llThusday.getTag() == "0")
            {
                llThusday.setTag("1");
                llThusday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvThusday.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                llThusday.setTag("0");
                llThusday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvThusday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId() == R.id.llFriday)
        {
            if(llFriday.getTag() == "0")
            {
                llFriday.setTag("1");
                llFriday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvFriday.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                llFriday.setTag("0");
                llFriday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFriday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId() == R.id.llSaturday)
        {
            if(llSaturday.getTag() == "0")
            {
                llSaturday.setTag("1");
                llSaturday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvSaturday.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                llSaturday.setTag("0");
                llSaturday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvSaturday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId() == R.id.llSunday)
        {
            if(llSunday.getTag() == "0")
            {
                llSunday.setTag("1");
                llSunday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvSunday.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                llSunday.setTag("0");
                llSunday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvSunday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId() == R.id.llFive)
        {
            // Selecting five clears ten, fifteen and twenty, keeping at most one snooze tag at
            // "1".
            if(llFive.getTag() == "0")
            {
                llFive.setTag("1");
                llFive.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvFive.setTextColor(getResources().getColor(R.color.white));

                llTen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTen.setTextColor(getResources().getColor(R.color.colorPrimary));
                llTen.setTag("0");

                llFifteen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFifteen.setTextColor(getResources().getColor(R.color.colorPrimary));
                llFifteen.setTag("0");

                llTwenty.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTwenty.setTextColor(getResources().getColor(R.color.colorPrimary));
                llTwenty.setTag("0");
            }
            else
            {
                // Tapping the selected snooze again deselects it without selecting another.
                llFive.setTag("0");
                llFive.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFive.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId() == R.id.llTen)
        {
            if(llTen.getTag() == "0")
            {
                llTen.setTag("1");
                llTen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvTen.setTextColor(getResources().getColor(R.color.white));

                llFive.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFive.setTextColor(getResources().getColor(R.color.colorPrimary));
                llFive.setTag("0");

                llFifteen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFifteen.setTextColor(getResources().getColor(R.color.colorPrimary));
                llFifteen.setTag("0");

                llTwenty.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTwenty.setTextColor(getResources().getColor(R.color.colorPrimary));
                llTwenty.setTag("0");
            }
            else
            {
                llTen.setTag("0");
                llTen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTen.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId() == R.id.llFifteen)
        {
            if(llFifteen.getTag() == "0")
            {
                llFifteen.setTag("1");
                llFifteen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvFifteen.setTextColor(getResources().getColor(R.color.white));

                llTen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTen.setTextColor(getResources().getColor(R.color.colorPrimary));
                llTen.setTag("0");

                llFive.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFive.setTextColor(getResources().getColor(R.color.colorPrimary));
                llFive.setTag("0");

                llTwenty.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTwenty.setTextColor(getResources().getColor(R.color.colorPrimary));
                llTwenty.setTag("0");
            }
            else
            {
                llFifteen.setTag("0");
                llFifteen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFifteen.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId() == R.id.llTwenty)
        {
            if(llTwenty.getTag() == "0")
            {
                llTwenty.setTag("1");
                llTwenty.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvTwenty.setTextColor(getResources().getColor(R.color.white));

                llTen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTen.setTextColor(getResources().getColor(R.color.colorPrimary));
                llTen.setTag("0");

                llFifteen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFifteen.setTextColor(getResources().getColor(R.color.colorPrimary));
                llFifteen.setTag("0");

                llFive.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFive.setTextColor(getResources().getColor(R.color.colorPrimary));
                llFive.setTag("0");
            }
            else
            {
                llTwenty.setTag("0");
                llTwenty.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTwenty.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * Checks, in order, an empty title, a title that fails isValidString, and an empty time field,
     * and shows one dialog for the first failure. Only when all pass does it build the
     * ReminderDao, fix the date fields and hand over to generateSchedule.
     */
    private void performSetReminder()
    {
        if(etReminderTitle.getText().toString().equalsIgnoreCase(""))
        {
            showCustomDialog(getApplicationContext(), "", "Please enter reminder message.", "OK", null, "", false);
        }
        else if(!isValidString(etReminderTitle.getText().toString()))
        {
            showCustomDialog(getApplicationContext(), "", "Reminder message should be alphabets (a-z) only.", "OK", null, "", true);
            // Moves focus back to the title after its content is rejected.
            etReminderTitle.requestFocus();
        }
        else if(etChooseTime.getText().toString().equalsIgnoreCase(""))
        {
            showCustomDialog(getApplicationContext(), "", "Please select reminder time", "OK", null, "", false);
        }
        else
        {
            ReminderDao mReminderDao = new ReminderDao();
            mReminderDao.title = etReminderTitle.getText().toString();
            // The DAO holds every value as a String; the hour is written unpadded, so 9 becomes
            // "9", and the minute is written the same way.
            mReminderDao.hourOfDay = "" + hour_of_day;
            mReminderDao.minute = "" + minute_of_day;
            mReminderDao.date = current_date;
            // Saved empty; the trigger time computed in generateSchedule is not written back into
            // this DAO.
            mReminderDao.timeMillisedond = "";

            // Each day's tag becomes the string "true" or "false" in the matching repeate_ field.
            if(llMonday.getTag() == "1")
            {
                mReminderDao.repeate_mon = "true";
            }
            else
            {
                mReminderDao.repeate_mon = "false";
            };

            if(llTuesday.getTag() == "1")
            {
                mReminderDao.repeate_tus = "true";
            }
            else
            {
                mReminderDao.repeate_tus = "false";
            };

            if(llWednusday.getTag() == "1")
            {
                mReminderDao.repeate_wed = "true";
            }
            else
            {
                mReminderDao.repeate_wed = "false";
            };

            if(llThusday.getTag() == "1")
            {
                mReminderDao.repeate_thus = "true";
            }
            else
            {
                mReminderDao.repeate_thus = "false";
            };

            if(llFriday.getTag() == "1")
            {
                mReminderDao.repeate_fri = "true";
            }
            else
            {
                mReminderDao.repeate_fri = "false";
            };

            if(llSaturday.getTag() == "1")
            {
                mReminderDao.repeate_sat = "true";
            }
            else
            {
                mReminderDao.repeate_sat = "false";
            };

            if(llSunday.getTag() == "1")
            {
                mReminderDao.repeate_sun = "true";
            }
            else
            {
                mReminderDao.repeate_sun = "false";
            };

            // The checks run from five to twenty and the first selected one wins, but onClick
            // keeps at most one selected. With none selected the snooze is saved as "0".
            if(llFive.getTag() == "1")
            {
                mReminderDao.snooze_time = "5";
            }
            else if(llTen.getTag() == "1")
            {
                mReminderDao.snooze_time = "10";
            }
            else if(llFifteen.getTag() == "1")
            {
                mReminderDao.snooze_time = "15";
            }
            else if(llTwenty.getTag() == "1")
            {
                mReminderDao.snooze_time = "20";
            }
            else
            {
                mReminderDao.snooze_time = "0";
            };

            // reminderDate fills dayText, monthText and yearText as a side effect, and
            // generateSchedule parses those fields. It must run first. If parsing fails, the
            // fields stay unset and Integer.parseInt throws in generateSchedule.
            current_date = reminderDate(current_date);
            generateSchedule(mReminderDao);
        }
    }

    /**
     * Parses a yyyy-MM-dd string, then rebuilds it with a zero-padded month and day while storing
     * the parts in dayText, monthText and yearText. It returns null if parsing fails, and in that
     * case the three fields keep whatever they held before.
     */
    public String reminderDate(String currentDate)
    {
        String complete_date = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            Date dt1 = sdf1.parse(currentDate);
            // dt1 is current date

            int year = getYearFromDate(dt1);
            int month = getMonthFromDate(dt1);
            int date = getDateFromDate(dt1);

            // Day and month are padded to two digits, so 7 becomes "07" and 12 stays "12".
            if(date < 10)
            {
                dayText = "0"+date;
            }
            else
            {
                dayText = ""+date;
            }

            if(month < 10)
            {
                monthText = "0"+month;
            }
            else
            {
                monthText = ""+month;
            }

            // The year is kept unpadded.
            yearText = ""+year;
            complete_date = year + "-" + monthText + "-" + dayText;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return complete_date;
    }

    /**
     * Builds the trigger time, saves the reminder, then arms a one-shot alarm and closes the
     * screen. The id returned by the insert becomes both the ALARM_ID extra and the PendingIntent
     * request code, so each saved reminder gets its own pending intent.
     */
    private void generateSchedule(ReminderDao mReminderDao)
    {
        System.out.println("nnnnnnnnnnnn " + "date:" + dayText + ",month:" + monthText + ",year:" + yearText + ",hour_of_day:" + hour_of_day + ",minute:" + minute_of_day);
        // get a Calendar object with current time
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        // The trigger is built from the date captured when the screen was created plus the picked
        // hour and minute. AlarmManager delivers a past trigger time at once, so a time that has
        // already passed is moved to the next day. Milliseconds are not cleared, so the trigger
        // keeps the current millisecond.
        cal.set(Calendar.DATE, Integer.parseInt(dayText));
        // Calendar months are zero-based while monthText is one-based: "03" becomes 2, which is
        // March.
        cal.set(Calendar.MONTH, Integer.parseInt(monthText) - 1);
        cal.set(Calendar.YEAR, Integer.parseInt(yearText));
        // The picked hour and minute come from onTimeSet (or from the saved state); the seconds
        // are cleared on the next line.
        cal.set(Calendar.HOUR_OF_DAY, hour_of_day);
        cal.set(Calendar.MINUTE, minute_of_day);
        cal.set(Calendar.SECOND, 0);
        // Example: a reminder picked for 07:30 on a screen opened at 09:00 the same day would be
        // in the past, so it moves to 07:30 the next day. A time still ahead today is kept.
        if (cal.getTimeInMillis() <= System.currentTimeMillis())
        {
            cal.add(Calendar.DATE, 1);
        }

        // The reminder is saved before the alarm is armed, because the returned id keys the alarm.
        int alarmId = new FabLifBL().insertNewReminder(mReminderDao);

        // Sent after the insert, so a receiver reacting to "ReminderShow" can already find the new
        // reminder.
        sendMessage();

        // Request to start the alarm
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("ALARM_ID", alarmId);

        System.out.println("nnnnnnnnnnnn current time millis : "+cal.getTimeInMillis());

        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, so an id that is reused points at the newest ALARM_ID.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

        // get the AlarmManager instance
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock milliseconds and can wake the device. set arms a single alarm
        // for the next occurrence only; the repeat days stored in the DAO play no part in it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        // The screen closes 100 ms after the alarm is armed; the Runnable runs on the looper of
        // the thread that created this Handler.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        },100);
    }

    /**
     * Runs the default back handling and then calls finish explicitly.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();

    }
}
