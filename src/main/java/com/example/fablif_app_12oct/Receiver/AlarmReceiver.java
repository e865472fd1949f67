/*
 * Handles a fired reminder alarm: loads the reminder named by the ALARM_ID extra, shows a
 * notification when it applies, and re-arms the same reminder for its stored hour and minute
 * tomorrow. Reminders whose seven repeat flags are all "false" notify on every firing; others
 * notify only when today's weekday flag is "true", yet are re-armed either way. onReceive computes
 * tomorrow with plusOneDay, reminderDate splits it into the text fields, and onReceive sets the
 * hour and minute fields that generateSchedule reads, so that order must hold.
 */
package com.example.fablif_app_12oct.Receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Dao.ReminderDao;
import com.example.fablif_app_12oct.Database.DatabaseHelper;
import com.example.fablif_app_12oct.HomeActivity;
import com.vlink.fablif.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AlarmReceiver extends BroadcastReceiver {

    Context mContext;
    String current_date;
    public int hour_of_day, minute_of_day;
    String dayText, yearText, monthText;
    /**
     * Static so the count survives across receiver instances in one process; each notification
     * takes the next value as its ID, starting from 0 when the process starts.
     */
    static int notificationId = 0;

    @Override
    public void onReceive(Context context, Intent in) {
        // The same ID keys the database lookup and, in generateSchedule, the request code of the
        // next alarm.
        int alarmId = in.getExtras().getInt("ALARM_ID");
        System.out.println("nnnnnnnnnn receiver " + alarmId);
        mContext = context;
        // Today as yyyy-MM-dd, then advanced one day, so the next alarm is scheduled for tomorrow.
        current_date = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date());
        current_date = plusOneDay(current_date);

        // The alarm may start a fresh process, so the database needs this context first.
        new DatabaseHelper(context);
        ReminderDao mReminderDao = new FabLifBL().getReminderById("" + alarmId);
        // Called for its side effect: it fills dayText, monthText and yearText, which
        // generateSchedule parses; without it those stay null and parsing fails.
        current_date = reminderDate(current_date);
        // Hour and minute are stored as strings, e.g. "7" and "30", and parsed here for the
        // calendar.
        hour_of_day = Integer.parseInt(mReminderDao.hourOfDay);
        minute_of_day = Integer.parseInt(mReminderDao.minute);
        // Flags are compared without case; a flag holding anything other than "false" sends the
        // reminder to the repeating branch.
        if (mReminderDao.repeate_mon.equalsIgnoreCase("false")
                && mReminderDao.repeate_tus.equalsIgnoreCase("false")
                && mReminderDao.repeate_wed.equalsIgnoreCase("false")
                && mReminderDao.repeate_thus.equalsIgnoreCase("false")
                && mReminderDao.repeate_fri.equalsIgnoreCase("false")
                && mReminderDao.repeate_sat.equalsIgnoreCase("false")
                && mReminderDao.repeate_sun.equalsIgnoreCase("false")) {
            fireNotification(mReminderDao, context);
            generateSchedule(mReminderDao);
        } else {
            // Repeating reminders are re-armed daily, but they notify only when today's flag is
            // "true". The weekday comes from "EEE" in English, whatever the device's language.
            String week_day = getWeekFromDate(new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date()));
            getWeekFromDate(mReminderDao.date);
            // Scheduling comes before the weekday check, so tomorrow's alarm is armed even when
            // today's flag is not "true".
            generateSchedule(mReminderDao);
            if (week_day.equalsIgnoreCase("Mon")) {
                if (mReminderDao.repeate_mon.equalsIgnoreCase("true")) {
                    fireNotification(mReminderDao, context);
                }
            } else if (week_day.equalsIgnoreCase("Tue")) {
                if (mReminderDao.repeate_tus.equalsIgnoreCase("true")) {
                    fireNotification(mReminderDao, context);
                }
            } else if (week_day.equalsIgnoreCase("Wed")) {
                if (mReminderDao.repeate_wed.equalsIgnoreCase("true")) {
                    fireNotification(mReminderDao, context);
                }
            } else if (week_day.equalsIgnoreCase("Thu")) {
                if (mReminderDao.repeate_thus.equalsIgnoreCase("true")) {
                    fireNotification(mReminderDao, context);
                }
            } else if (week_day.equalsIgnoreCase("Fri")) {
                if (mReminderDao.repeate_fri.equalsIgnoreCase("true")) {
                    fireNotification(mReminderDao, context);
                }
            } else if (week_day.equalsIgnoreCase("Sat")) {
                if (mReminderDao.repeate_sat.equalsIgnoreCase("true")) {
                    fireNotification(mReminderDao, context);
                }
            } else if (week_day.equalsIgnoreCase("Sun")) {
                if (mReminderDao.repeate_sun.equalsIgnoreCase("true")) {
                    fireNotification(mReminderDao, context);
                }
            }

        }
    }

    /**
     * Parses a yyyy-MM-dd string and rebuilds it with zero-padded month and day, e.g. month 3 and
     * day 5 become "03" and "05"; the parts are also stored in the text fields. On a parse error
     * it returns null and leaves those fields as they were.
     */
    public String reminderDate(String strDate) {
        String complete_date = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        try {
            dt1 = sdf1.parse(strDate);
            int year = getYearFromDate(dt1);
            int month = getMonthFromDate(dt1);
            int date = getDateFromDate(dt1);

            if (date < 10) {
                dayText = "0" + date;
            } else {
                dayText = date + "";
            }
            if (month < 10) {
                monthText = "0" + month;
            } else {
                monthText = month + "";
            }
            yearText = year + "";
            complete_date = year + "-" + monthText + "-" + dayText;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return complete_date;
    }

    private void generateSchedule(ReminderDao mReminderDao) {
        System.out.println("aaaaaaaaaaaaa Title :" + mReminderDao.title + " date:" + dayText + ",month:"
                + monthText + ",year:" + yearText + ",hour_of_day:"
                + hour_of_day + ",minute:" + minute_of_day);
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(),
                Locale.getDefault());
        // Calendar months are zero-based, hence the minus one below; seconds are zeroed but
        // milliseconds keep the current value.
        cal.set(Calendar.DATE, Integer.parseInt(dayText));
        cal.set(Calendar.MONTH, Integer.parseInt(monthText) - 1);
        cal.set(Calendar.YEAR, Integer.parseInt(yearText));
        cal.set(Calendar.HOUR_OF_DAY, hour_of_day);
        cal.set(Calendar.MINUTE, minute_of_day);
        cal.set(Calendar.SECOND, 0);

        int alarmId = Integer.parseInt(mReminderDao.rem_id);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra("ALARM_ID", alarmId);

        System.out.println("nnnnnnnnnnnn current time millis : " + cal.getTimeInMillis());

        // Using the reminder ID as request code with FLAG_UPDATE_CURRENT yields the same
        // PendingIntent for the same reminder, so setting it again replaces that reminder's
        // pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 100);
    }

    /**
     * Builds and posts a notification for the reminder that opens HomeActivity when tapped, with
     * the reminder's title as text and its time and weekday as subtext.
     */
    public void fireNotification(ReminderDao mReminderDao,
                                 Context context) {
        Intent notificationIntent = new Intent(context,
                HomeActivity.class);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.mipmap.ic_launcher, "test",
                System.currentTimeMillis());

        // These flags reuse a HomeActivity already in the task, clearing activities above it,
        // rather than starting another copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The time, truncated to int, gives each notification's PendingIntent a different request
        // code, so one tap target does not overwrite another's.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, 0);
        Notification.Builder builder = new Notification.Builder(context);
        String subtext = "";

        try {
            // Converts the stored 24-hour time to 12-hour text and appends the weekday of the
            // reminder's date: hour "14" and minute "5" give "02:05 PM, Tue" in an English locale.
            // Any failure leaves the subtext empty.
            String _24HourTime = mReminderDao.hourOfDay + ":" + mReminderDao.minute;
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            System.out.println(_24HourDt);
            System.out.println(_12HourSDF.format(_24HourDt));

            subtext = _12HourSDF.format(_24HourDt).toUpperCase() + ", " + getWeekFromDate(mReminderDao.date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setAutoCancel(false);
        builder.setTicker("FabLif");
        builder.setContentTitle("FabLif Notification");
        builder.setContentText(mReminderDao.title);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(contentIntent);
        builder.setSubText(subtext);
        builder.build();
        // Flags set after building apply to this object: tapping dismisses it, and default sound,
        // lights and vibration are added.
        notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // A new ID per call keeps earlier notifications on screen instead of replacing them.
        notificationManager.notify(notificationId++, notification);
    }

    /**
     * Returns the English weekday abbreviation of a yyyy-MM-dd string. Input that cannot be parsed
     * leaves date null, and format then throws.
     */
    public String getWeekFromDate(String strDate) {
        System.out.println("covert Date Format : " + strDate);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format2 = new SimpleDateFormat("EEE", Locale.ENGLISH);
        Date date = null;
        try {
            date = format1.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateString = format2.format(date).replace("-", " ");
        System.out.println(dateString);
        return dateString;
    }


    /**
     * Year of the date, or -1 for null; getDateFromDate below follows the same rule.
     */
    public static int getYearFromDate(Date date) {
        int result = -1;
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            result = cal.get(Calendar.YEAR);
        }
        return result;
    }

    /**
     * Returns 1 to 12, since Calendar months start at 0; a null date gives 0.
     */
    public static int getMonthFromDate(Date date) {
        int result = -1;
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            result = cal.get(Calendar.MONTH);
        }
        return result + 1;
    }

    public static int getDateFromDate(Date date) {
        int result = -1;
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            result = cal.get(Calendar.DATE);
        }
        return result;
    }

    /**
     * Adding one to the day relies on Calendar's lenient rollover: the last day of December
     * becomes the first of January of the next year.
     */
    public String plusOneDay(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1); //minus number would decrement the days
        cal.getTime();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

        return format1.format(cal.getTime());
    }

}
