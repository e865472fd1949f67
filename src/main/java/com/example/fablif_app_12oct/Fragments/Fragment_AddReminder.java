/*
 * Drives a one-screen reminder form from the first tap to the saved alarm. onCreateView builds the
 * views, resets every weekday and snooze toggle to tag "0" and routes their clicks, plus the save
 * button, to onClick. The time picker reports through onTimeSet, which stores hour_of_day and
 * minute_of_day and shows a 12-hour label. On save, performSetReminder validates the form and
 * copies the tags into a ReminderDao. reminderDate then fills the padded date parts, and
 * generateSchedule turns those fields into a trigger time. The view tags, the picked hour and
 * minute, and the date strings are the state these steps share.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.ReminderDao;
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
 * Form for creating one reminder. It collects a title, a time, the repeat weekdays and at most one
 * snooze length, stores them through FabLifBL, and schedules a single RTC_WAKEUP alarm for the next
 * occurrence of the chosen time.
 */
public class Fragment_AddReminder extends BaseFragment implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    /**
     * The text of etChooseTime is only a label and an emptiness check. The values actually
     * scheduled are hour_of_day and minute_of_day.
     */
    private EditText etReminderTitle, etChooseTime;
    /**
     * Within this class these three fields only get the shared typeface. Their text is never read
     * when a reminder is saved.
     */
    private EditText etRepeat,etSnooze,etRingtone;
    private Button btnSetReminder;
    /**
     * Each weekday layout carries its own selection state as its tag, "0" or "1".
     * performSetReminder reads that tag back to fill the repeat flags.
     */
    private LinearLayout llMonday,llTuesday,llWednusday,llThusday,llFriday,llSaturday,llSunday;
    private TextView tvMonday,tvTuesday,tvWednusday,tvThusday,tvFriday,tvSaturday,tvSunday,tvFive,tvTen,tvFifteen,tvTwenty;
    /**
     * The same tag is used to show the picker and to find it again in the child fragment manager
     * after recreation.
     */
    public static final String TIMEPICKER_TAG = "timepicker";
    /**
     * Built once in initViews, seeded with the current hour and minute, and reused for every tap
     * on the time field.
     */
    TimePickerDialog timePickerDialog;
    /**
     * Read only for its hour and minute, which seed the picker. The reminder's time comes from the
     * picker, not from this field.
     */
    Calendar calendar;
    Preference mPreference;
    FullDrawerLayout mDrawerLayout;
    /**
     * onClick keeps at most one of these four tagged "1". Tapping a size clears the other three;
     * tapping the selected one again clears all four.
     */
    private LinearLayout llFive,llTen,llFifteen,llTwenty;
    /**
     * The hour runs 0–23 and the minute 0–59, as the picker delivers them. Both stay 0 until a
     * time is picked or restored from the saved state.
     */
    public int hour_of_day,minute_of_day;
    /**
     * dayText, monthText and yearText are written only by reminderDate and read by
     * generateSchedule. current_date holds "yyyy-MM-dd".
     */
    public String dayText,monthText,yearText,current_date;


    /**
     * Only this constructor sets mDrawerLayout. A fragment the system recreates goes through the
     * no-arg constructor, and onResume then takes the drawer from the host activity.
     */
    @SuppressLint("ValidFragment")
    public Fragment_AddReminder(FullDrawerLayout mDrawerLayout) {
        this.mDrawerLayout=mDrawerLayout;
    }
    public Fragment_AddReminder() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_add_reminder,container,false);
        calendar = Calendar.getInstance();
        // The date is fixed when the view is created, not when the reminder is saved.
        current_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // initViews assigns every view field and creates timePickerDialog. It must run before the
        // listeners and tags below, which use those fields.
        initViews(rootView);

        etChooseTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                // The picker goes into the child fragment manager under TIMEPICKER_TAG, so a
                // restore finds it with that same manager and tag.
                timePickerDialog.show(getChildFragmentManager(), TIMEPICKER_TAG);

            }
        });

        // Weekday and snooze choices are kept only in view tags and are not saved, so a recreated
        // view starts with all of them cleared by the tag resets below.
        if(savedInstanceState != null){
            // The picked time is restored with the time text that the field keeps.
            hour_of_day = savedInstanceState.getInt("hour_of_day");
            minute_of_day = savedInstanceState.getInt("minute_of_day");
            TimePickerDialog tpd = (TimePickerDialog) getChildFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
            if(tpd != null){
                // Reconnecting the listener lets a picker that outlived recreation deliver its
                // time to this new fragment instance.
                tpd.setOnTimeSetListener(this);

            }

        }

        // Every weekday starts unselected. onClick flips these tags, and the == checks in this
        // class depend on them being the literals "0" or "1".
        llMonday.setTag("0");
        llTuesday.setTag("0");
        llWednusday.setTag("0");
        llThusday.setTag("0");
        llFriday.setTag("0");
        llSaturday.setTag("0");
        llSunday.setTag("0");

        // One listener serves every toggle; onClick tells them apart by view id.
        llMonday.setOnClickListener(this);
        llTuesday.setOnClickListener(this);
        llWednusday.setOnClickListener(this);
        llThusday.setOnClickListener(this);
        llFriday.setOnClickListener(this);
        llSaturday.setOnClickListener(this);
        llSunday.setOnClickListener(this);

        // No snooze is selected at first, which performSetReminder stores as snooze_time "0".
        llFive.setTag("0");
        llTen.setTag("0");
        llFifteen.setTag("0");
        llTwenty.setTag("0");

        llFive.setOnClickListener(this);
        llTen.setOnClickListener(this);
        llFifteen.setOnClickListener(this);
        llTwenty.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the picked hour and minute are saved here. The time label survives through the
        // EditText's own state, as the restore path notes.
        outState.putInt("hour_of_day", hour_of_day);
        outState.putInt("minute_of_day", minute_of_day);
    }

    /**
     * Looks up every view, applies one font and builds the picker. It needs an attached activity,
     * both for Preference and for the asset manager that loads the font.
     */
    private void initViews(View rootView) {

        mPreference = new Preference(getActivity());

        llMonday = (LinearLayout) rootView.findViewById(R.id.llMonday);
        llTuesday = (LinearLayout) rootView.findViewById(R.id.llTuesday);
        llWednusday = (LinearLayout) rootView.findViewById(R.id.llWednusday);
        llThusday = (LinearLayout) rootView.findViewById(R.id.llThusday);
        llFriday = (LinearLayout) rootView.findViewById(R.id.llFriday);
        llSaturday = (LinearLayout) rootView.findViewById(R.id.llSaturday);
        llSunday = (LinearLayout) rootView.findViewById(R.id.llSunday);

        tvMonday = (TextView) rootView.findViewById(R.id.tvMonday);
        tvTuesday = (TextView) rootView.findViewById(R.id.tvTuesday);
        tvWednusday = (TextView) rootView.findViewById(R.id.tvWednusday);
        tvThusday = (TextView) rootView.findViewById(R.id.tvThusday);
        tvFriday = (TextView) rootView.findViewById(R.id.tvFriday);
        tvSaturday = (TextView) rootView.findViewById(R.id.tvSaturday);
        tvSunday = (TextView) rootView.findViewById(R.id.tvSunday);

        llFive = (LinearLayout) rootView.findViewById(R.id.llFive);
        llTen = (LinearLayout) rootView.findViewById(R.id.llTen);
        llFifteen = (LinearLayout) rootView.findViewById(R.id.llFifteen);
        llTwenty = (LinearLayout) rootView.findViewById(R.id.llTwenty);

        tvFive = (TextView) rootView.findViewById(R.id.tvFive);
        tvTen = (TextView) rootView.findViewById(R.id.tvTen);
        tvFifteen = (TextView) rootView.findViewById(R.id.tvFifteen);
        tvTwenty = (TextView) rootView.findViewById(R.id.tvTwenty);

        etReminderTitle = (EditText) rootView.findViewById(R.id.etReminderTitle);
        etRepeat = (EditText) rootView.findViewById(R.id.etRepeat);
        etSnooze = (EditText) rootView.findViewById(R.id.etSnooze);
        etRingtone = (EditText) rootView.findViewById(R.id.etRingtone);
        etChooseTime = (EditText) rootView.findViewById(R.id.etChooseTime);

        btnSetReminder = (Button) rootView.findViewById(R.id.btnSetReminder);
        btnSetReminder.setOnClickListener(this);

        // The font is loaded from assets once and shared by every text view, field and the button.
        Typeface face= Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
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

        // The picker opens at calendar's hour and minute, that is, the time the view was created,
        // and reports to this fragment's onTimeSet.
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
    }

    /**
     * Stores the picked time, then rebuilds it as a 12-hour label. hour_of_day and minute_of_day
     * are set before the try block, so a formatting failure leaves the old label but still
     * schedules the new time.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

        hour_of_day=hourOfDay;
        minute_of_day=minute;

        try {
            // The string is not zero-padded, and HH:mm parsing accepts that. For example, 14 and 5
            // give "14:5", which parses and then formats as "02:05 PM".
            String _24HourTime = hourOfDay+":"+minute;
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            System.out.println(_24HourDt);
            System.out.println(_12HourSDF.format(_24HourDt));

            // toUpperCase keeps the AM/PM marker in capitals, whatever case the default locale's
            // format gives it.
            etChooseTime.setText(_12HourSDF.format(_24HourDt).toUpperCase());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // A fragment made through the no-arg constructor has no drawer yet, so it is looked up in
        // the host activity's layout by R.id.drawer_layout.
        if (mDrawerLayout == null) {
            mDrawerLayout = (FullDrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        }
        // A zero delay still posts the close to the next message-loop pass, after the current
        // resume work.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                mDrawerLayout.closeDrawer(Gravity.LEFT);

            }
        }, 0);
    }
    /**
     * Dispatches by view id. The save button starts performSetReminder, each weekday toggles on
     * its own, and the snooze sizes act as a single choice.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnSetReminder){
            performSetReminder();
        }
        else if(v.getId()==R.id.llMonday){
            // The == check compares references. It works because each tag is set only from the
            // interned literals "0" and "1", so any new tag value must also be one of those
            // literals.
            if(llMonday.getTag()=="0"){
                llMonday.setTag("1");

                llMonday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvMonday.setTextColor(getResources().getColor(R.color.white));
            }
            else{
                llMonday.setTag("0");

                llMonday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvMonday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        else if(v.getId()==R.id.llTuesday){
            if(llTuesday.getTag()=="0"){
                llTuesday.setTag("1");

                llTuesday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvTuesday.setTextColor(getResources().getColor(R.color.white));
            }
            else{
                llTuesday.setTag("0");

                llTuesday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTuesday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId()==R.id.llWednusday){
            if(llWednusday.getTag()=="0"){
                llWednusday.setTag("1");

                llWednusday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvWednusday.setTextColor(getResources().getColor(R.color.white));
            }
            else{
                llWednusday.setTag("0");

                llWednusday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvWednusday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId()==R.id.llThusday){
            if(llThusday.getTag()=="0"){
                llThusday.setTag("1");

                llThusday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvThusday.setTextColor(getResources().getColor(R.color.white));
            }
            else{
                llThusday.setTag("0");

                llThusday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvThusday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId()==R.id.llFriday){
            if(llFriday.getTag()=="0"){
                llFriday.setTag("1");

                llFriday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvFriday.setTextColor(getResources().getColor(R.color.white));
            }
            else{
                llFriday.setTag("0");

                llFriday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFriday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId()==R.id.llSaturday){
            if(llSaturday.getTag()=="0"){
                llSaturday.setTag("1");

                llSaturday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvSaturday.setTextColor(getResources().getColor(R.color.white));
            }
            else{
                llSaturday.setTag("0");

                llSaturday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvSaturday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if(v.getId()==R.id.llSunday){
            if(llSunday.getTag()=="0"){
                llSunday.setTag("1");

                llSunday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_fill));
                tvSunday.setTextColor(getResources().getColor(R.color.white));
            }
            else{
                llSunday.setTag("0");

                llSunday.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvSunday.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        else if(v.getId()==R.id.llFive){
            // Selecting five minutes clears ten, fifteen and twenty in both look and tag. This
            // keeps the rule that at most one snooze layout is tagged "1".
            if(llFive.getTag()=="0"){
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
            else{
                // Deselecting leaves no snooze chosen, which saves as snooze_time "0".
                llFive.setTag("0");

                llFive.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFive.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        else if(v.getId()==R.id.llTen){
            // Same single-choice pattern as five minutes: this size turns on and the other three
            // turn off.
            if(llTen.getTag()=="0"){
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
            else{
                llTen.setTag("0");

                llTen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTen.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        else if(v.getId()==R.id.llFifteen){
            // Same single-choice pattern: fifteen turns on and five, ten and twenty are cleared.
            if(llFifteen.getTag()=="0"){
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
            else{
                llFifteen.setTag("0");

                llFifteen.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvFifteen.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        else if(v.getId()==R.id.llTwenty){
            // Same single-choice pattern: twenty turns on and the other three sizes are cleared.
            if(llTwenty.getTag()=="0"){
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
            else{
                llTwenty.setTag("0");

                llTwenty.setBackgroundDrawable(getResources().getDrawable(R.drawable.reminder_circle_blank));
                tvTwenty.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * The title is checked first, then the time, and only the first failure is shown. The checks
     * test only for empty text, so a title made of spaces passes.
     */
    private void performSetReminder() {
        if (etReminderTitle.getText().toString().equalsIgnoreCase("")) {
            showCustomDialog(getActivity(), "", "Enter Reminder Title", "OK", null, "", false);

        } else if (etChooseTime.getText().toString().equalsIgnoreCase("")) {
            showCustomDialog(getActivity(), "", "Select Reminder Time", "OK", null, "", false);

        }
        else {
            ReminderDao mReminderDao=new ReminderDao();

            // The title is stored exactly as typed, with no trimming.
            mReminderDao.title = etReminderTitle.getText().toString();

            // Hour and minute are stored as unpadded decimal strings. For example, 9 and 5 become
            // "9" and "5".
            mReminderDao.hourOfDay = ""+hour_of_day;

            mReminderDao.minute = ""+minute_of_day;

            // This is the date taken at view creation, still unpadded by reminderDate at this
            // point, because reminderDate runs only after the DAO is filled.
            mReminderDao.date = current_date;
            // No trigger time in milliseconds is stored here. The actual trigger is computed later
            // in generateSchedule.
            mReminderDao.timeMillisedond = "";

            // Each weekday flag is stored as the string "true" or "false", taken from the matching
            // layout's tag.
            if(llMonday.getTag()=="1"){
                mReminderDao.repeate_mon = "true";
            }
            else{
                mReminderDao.repeate_mon = "false";
            }
            if(llTuesday.getTag()=="1"){
                mReminderDao.repeate_tus = "true";
            }
            else{
                mReminderDao.repeate_tus = "false";
            }
            if(llWednusday.getTag()=="1"){
                mReminderDao.repeate_wed = "true";
            }
            else{
                mReminderDao.repeate_wed = "false";
            }
            if(llThusday.getTag()=="1"){
                mReminderDao.repeate_thus = "true";
            }
            else{
                mReminderDao.repeate_thus = "false";
            }
            if(llFriday.getTag()=="1"){
                mReminderDao.repeate_fri = "true";
            }
            else{
                mReminderDao.repeate_fri = "false";
            }
            if(llSaturday.getTag()=="1"){
                mReminderDao.repeate_sat = "true";
            }
            else{
                mReminderDao.repeate_sat = "false";
            }
            if(llSunday.getTag()=="1"){
                mReminderDao.repeate_sun = "true";
            }
            else{
                mReminderDao.repeate_sun = "false";
            }

            // The chain stops at the first size tagged "1". Because onClick allows only one, the
            // order matters only if that rule is broken.
            if(llFive.getTag()=="1"){
                mReminderDao.snooze_time = "5";
            }
            else if(llTen.getTag()=="1"){
                mReminderDao.snooze_time = "10";
            }
            else if(llFifteen.getTag()=="1"){
                mReminderDao.snooze_time = "15";
            }
            else if(llTwenty.getTag()=="1"){
                mReminderDao.snooze_time = "20";
            }
            else{
                mReminderDao.snooze_time = "0";
            }

            // This must run before generateSchedule. It fills dayText, monthText and yearText,
            // which generateSchedule parses. If the date fails to parse, they stay unset and
            // Integer.parseInt throws.
            current_date = reminderDate(current_date);
            generateSchedule(mReminderDao);
        }
    }

    /**
     * Parses a yyyy-MM-dd string and rebuilds it with a zero-padded month and day, filling
     * dayText, monthText and yearText as a side effect. On a parse failure it returns null and
     * leaves those three fields unchanged.
     */
    public String reminderDate(String currentDate)
    {
        String complete_date = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

        Date dt1;
        try {
            dt1 = sdf1.parse(currentDate);
            // The year, month and day come from BaseFragment helpers. The padding below assumes
            // the month is at least 1.
            int year = getYearFromDate(dt1);
            int date, month;
            month = getMonthFromDate(dt1);
            date = getDateFromDate(dt1);

            // zero-pad day and month to two digits
            if (date < 10) {
                // For example, day 7 gives "07" and day 21 gives "21".
                dayText = "0" + date;
            } else {
                dayText = "" + date;
            }
            if (month < 10) {
                monthText = "0" + month;
            } else {
                monthText = "" + month;
            }
            yearText = "" + year;
            // The result has the same yyyy-MM-dd shape as the input, with padded parts.
            complete_date = year + "-" + monthText + "-" + dayText;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null here means the parse failed. The caller still assigns this result to current_date.
        return complete_date;
    }

    /**
     * Builds the next trigger time from the stored date parts and the picked time. It then inserts
     * the reminder to get its ID and sets a one-shot alarm that delivers the ID to AlarmReceiver.
     */
    private void generateSchedule(ReminderDao mReminderDao) {
        System.out.println("aaaaaaaaaa "+"date:"+dayText+","+"month:"+monthText+","+"year:"+yearText+","
                +"hour_of_day:"+hour_of_day+","+"minute:"+minute_of_day);

        // The calendar starts at the current instant in the default zone, and each date and time
        // field is then overwritten.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(),
                Locale.getDefault());
        cal.set(Calendar.DATE, Integer.parseInt(dayText));
        // monthText is taken as a 1-based month and Calendar months are 0-based, so 1 is
        // subtracted. For example, "11" sets index 10.
        cal.set(Calendar.MONTH, Integer.parseInt(monthText) - 1);
        cal.set(Calendar.YEAR, Integer.parseInt(yearText));
        // hour_of_day uses the 0–23 field, so the picked 24-hour value goes straight in with no
        // AM/PM step.
        cal.set(Calendar.HOUR_OF_DAY, hour_of_day);
        cal.set(Calendar.MINUTE, minute_of_day);
        cal.set(Calendar.SECOND, 0);

        // The reminder is inserted before the intent is built, because the returned id is both the
        // extra that AlarmReceiver reads and the PendingIntent request code.
        int alarmId = new FabLifBL().insertNewReminder(mReminderDao);

        // An explicit intent aimed at AlarmReceiver, with the reminder id under the key
        // "ALARM_ID".
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("ALARM_ID", alarmId);
        System.out.println("nnnnnnnnnnnn" + " current time millis : "
                + cal.getTimeInMillis());

        // The request code is the reminder's id, so each stored reminder keeps its own alarm,
        // and deleting the reminder cancels that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getActivity(), alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | Intent.FILL_IN_DATA);
        // The alarm service is fetched from the host activity, so this step needs the fragment to
        // still be attached.
        AlarmManager alarmManager = (AlarmManager) getActivity()
                .getSystemService(Context.ALARM_SERVICE);
        // AlarmManager delivers a past trigger right away, so a time that has already passed
        // today is set for tomorrow.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            // Only one day is added. For example, a 07:00 pick made at 09:30 fires at 07:00 the
            // next day. The stored weekday flags play no part in this first trigger.
            cal.add(Calendar.DATE, 1);
        }
        // A single one-shot alarm is set, and RTC_WAKEUP wakes the device at that wall-clock time.
        // From API 19, set() lets the system deliver the alarm inexactly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                pendingIntent);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 500);
    }

}
