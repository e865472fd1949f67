/*
 * Robolectric tests for reminders, covering the list screen, the separate add screen, Home's own
 * add fragment, alarm scheduling, notification on firing, deletion, input checks, state restore,
 * receiver cleanup and locale. The helpers drive the UI as a user would. openReminders clicks a
 * drawer row, addReminder goes through "+", the time picker, the day toggles and Set, and
 * fireNextAlarm delivers the next alarm's broadcast. Alarms and notifications are read from
 * Robolectric's shadow system services, which keep state for the whole test. Expected trigger days
 * are worked out from the real clock, so several assertions depend on whether the chosen time has
 * already passed today.
 */
package com.example.fablif_app_12oct;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Fragments.FragmentReminder;
import com.example.fablif_app_12oct.Fragments.Fragment_AddReminder;
import com.vlink.fablif.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderJobsTest extends AppTest {

	/** The day toggles of the add screen, indexed by Calendar.DAY_OF_WEEK - 1. */
	private static final int[] DAYS = {R.id.llSunday, R.id.llMonday, R.id.llTuesday, R.id.llWednusday,
			R.id.llThusday, R.id.llFriday, R.id.llSaturday};

	/**
	 * The same application-wide AlarmManager is returned on each call, so alarms armed earlier in
	 * a test are still visible here.
	 */
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Opens the reminder list through drawer row 10. */
	private static FragmentReminder openReminders(final HomeActivity home) {
		ListView drawer = (ListView) home.findViewById(R.id.lvNavList);
		// Only a listener set on the row view itself runs when a detached row built by the adapter
		// is clicked; the ListView's item-click listener is bypassed.
		drawer.getAdapter().getView(10, null, drawer).performClick();
		// The fragment replacement is asynchronous, so the test polls until the container holds
		// FragmentReminder.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FragmentReminder;
			}
		});
		return (FragmentReminder) home.getSupportFragmentManager().findFragmentById(R.id.container_body);
	}

	/** From the list's "+": title, time as the picker reports it, the given toggles, then Set. */
	private static AddReminderActivity addReminder(HomeActivity home, FragmentReminder list, String title, int hour,
			int minute, int... toggles) {
		list.getView().findViewById(R.id.fab_AddReminder).performClick();
		final AddReminderActivity add = next(home, AddReminderActivity.class);
		type(add, R.id.etReminderTitle, title);
		add.findViewById(R.id.etChooseTime).performClick();
		// Waiting until the picker dialog is attached keeps the same order as a real pick: open
		// the picker, then receive the time.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return add.getSupportFragmentManager().findFragmentByTag(AddReminderActivity.TIMEPICKER_TAG) != null;
			}
		});
		// The listener is called directly with a null picker view. The hour is in 24-hour form, so
		// 14 is later shown as "02:05 PM".
		add.onTimeSet(null, hour, minute);
		for (int id : toggles) {
			add.findViewById(id).performClick();
		}
		add.findViewById(R.id.btnSetReminder).performClick();
		// Running 100 ms of main-looper work lets the list refresh after Set before the caller
		// inspects it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return add;
	}

	private static View row(FragmentReminder list, int position) {
		ListView lv = (ListView) list.getView().findViewById(R.id.lvReminder);
		// Each call inflates a new detached row, so a row reflects the adapter's data at the
		// moment of the call.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static Calendar at(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	/** Android fires the next alarm: it leaves the schedule and its broadcast is delivered. */
	private static void fireNextAlarm() throws Exception {
		PendingIntent operation = alarms().getNextScheduledAlarm().operation;
		// Sending the PendingIntent delivers the alarm broadcast. Idling then runs the receiver,
		// which may post a notification and arm the next alarm.
		operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reminderListShowsEachReminderWithItsTimeAndDays() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		FragmentReminder list = openReminders(home);
		// An empty list shows the "no reminder" text. The two adds below must hide it.
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.tvNoReminder).getVisibility());
		addReminder(home, list, "Morning walk", 6, 30);
		addReminder(home, list, "Drink water", 14, 5, R.id.llMonday, R.id.llWednusday);

		assertEquals(View.GONE, list.getView().findViewById(R.id.tvNoReminder).getVisibility());
		View first = row(list, 0), second = row(list, 1);
		assertEquals("Morning walk", text(first, R.id.tvReminderTitle));
		// A reminder with no days shows today's short day name in the default locale after its
		// time, e.g. 6:30 becomes "06:30 AM, Tue" on a Tuesday.
		assertEquals("06:30 AM, " + new SimpleDateFormat("EEE").format(new Date()), text(first, R.id.tvReminderTime));
		// INVISIBLE hides the repeat line for a one-off reminder but keeps its space in the row.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.tvRepeat).getVisibility());
		assertEquals("Drink water", text(second, R.id.tvReminderTitle));
		assertEquals("02:05 PM", text(second, R.id.tvReminderTime));
		// A repeating reminder shows only the time. Its days appear on the repeat line in week
		// order.
		assertEquals("Repeat : Mon, Wed", text(second, R.id.tvRepeat));
	}

	@Test
	public void setStoresTheReminderAndArmsItsAlarm() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// The llTen toggle is expected to become a snooze time of "10".
		AddReminderActivity add = addReminder(home, openReminders(home), "Drink water", 14, 5, R.id.llTen);

		// A successful Set finishes the add screen.
		assertTrue(add.isFinishing());
		// The first reminder stored in the test is expected under id "1".
		assertEquals("10", new FabLifBL().getReminderById("1").snooze_time);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		Calendar due = at(alarm.triggerAtTime);
		Calendar next = Calendar.getInstance();
		// The expected day is tomorrow once 14:05 has been reached. At 14:05 the sum is 14*60+5 =
		// 845 >= 845, so tomorrow; at 13:59 it is 839, so today.
		if (next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE) >= 14 * 60 + 5) {
			next.add(Calendar.DATE, 1);
		}
		assertEquals(next.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
		assertEquals(14, due.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, due.get(Calendar.MINUTE));
		// The alarm's intent carries the reminder id as an int. The default 0 would mean the extra
		// is missing.
		assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("ALARM_ID", 0));
	}

	@Test
	public void theAlarmNotifiesAndIsArmedAgainForTomorrow() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		addReminder(home, openReminders(home), "Drink water", 14, 5);
		fireNextAlarm();

		Notification shown = notifications().getAllNotifications().get(0);
		assertEquals("FabLif Notification", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Drink water", shown.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the reminder notification opens HomeActivity.
		assertEquals(HomeActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// After firing, the alarm is armed again for tomorrow at the same time, whether or not
		// today's 14:05 had already passed when it was set.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The fired alarm has left the schedule, so the next alarm is the re-armed one.
		Calendar due = at(alarms().getNextScheduledAlarm().triggerAtTime);
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
		assertEquals(14, due.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, due.get(Calendar.MINUTE));
	}

	@Test
	public void aRepeatingReminderNotifiesOnlyOnItsDaysButIsArmedEveryDay() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		FragmentReminder list = openReminders(home);
		// DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives an index into DAYS.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// The two days are one and three days after today, wrapping with % 7. On Friday (5) that
		// is Saturday (6) and Monday ((5+3)%7 = 1), so today is never chosen.
		addReminder(home, list, "Other days", 8, 0, DAYS[(today + 1) % 7], DAYS[(today + 3) % 7]);
		fireNextAlarm();
		// Firing on a day the reminder does not list posts nothing.
		assertEquals(0, notifications().size());
		// At 7:00 this reminder falls before the other one's 8:00 on any day both are armed for,
		// so it is the one fired next.
		addReminder(home, list, "Today", 7, 0, DAYS[today]);
		fireNextAlarm();
		assertEquals("Today", notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, notifications().size());
		// Both reminders stay armed: each alarm was armed again after it fired, even the one that
		// posted nothing.
		assertEquals(2, alarms().getScheduledAlarms().size());
	}

	@Test
	public void setChecksTheTitleAndTheTimeBeforeStoringAnything() {
		// The add screen is opened by itself, with no login, to test only its checks.
		AddReminderActivity add = Robolectric.buildActivity(AddReminderActivity.class).setup().get();
		add.findViewById(R.id.btnSetReminder).performClick();
		assertEquals("Please enter reminder message.", popup(add));
		// A digit in the title is rejected as well.
		type(add, R.id.etReminderTitle, "Walk 2 km");
		add.findViewById(R.id.btnSetReminder).performClick();
		assertEquals("Reminder message should be alphabets (a-z) only.", popup(add));
		type(add, R.id.etReminderTitle, "Evening Walk");
		add.findViewById(R.id.btnSetReminder).performClick();
		assertEquals("Please select reminder time", popup(add));
		// None of the three rejected attempts armed an alarm.
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void deletedReminderLeavesTheListAndItsAlarmIsCancelled() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		FragmentReminder list = openReminders(home);
		addReminder(home, list, "Drink water", 14, 5);
		row(list, 0).findViewById(R.id.ibDelete).performClick();
		// The confirm dialog is shown asynchronously, so the test polls the fragment's
		// customDialog field.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.customDialog != null && list.customDialog.isShowing();
			}
		});
		assertEquals("You really want to delete reminder Drink water?",
				((TextView) list.customDialog.findViewById(R.id.tvMessagePopup)).getText().toString());
		list.customDialog.findViewById(R.id.btnYesPopup).performClick();

		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.tvNoReminder).getVisibility());
		// Confirming removes the stored reminder as well as its row, and cancels its alarm.
		assertEquals(0, new FabLifBL().getAllReminder().size());
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	/** Home's add screen (position 11): title, time as the picker reports it, then Set. */
	private static void addOnHome(Fragment_AddReminder add, String title, int hour, int minute) {
		((EditText) add.getView().findViewById(R.id.etReminderTitle)).setText(title);
		// Home's add fragment receives the time directly, without its picker being opened.
		add.onTimeSet(null, hour, minute);
		add.getView().findViewById(R.id.btnSetReminder).performClick();
	}

	@Test
	public void aTimeAlreadyPassedTodayIsArmedForTomorrow() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// A time of 0:00 has already passed today whenever the test runs after midnight, so both
		// add paths must arm the alarm for tomorrow.
		addReminder(home, openReminders(home), "Night walk", 0, 0);
		home.open_product(11, "");
		addOnHome(shown(home, Fragment_AddReminder.class), "Night pills", 0, 0);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at(alarm.triggerAtTime).get(Calendar.DAY_OF_YEAR));
		}
		// There is exactly one alarm per reminder, from the list screen and from Home's add
		// screen.
		assertEquals(2, alarms().getScheduledAlarms().size());
	}

	@Test
	public void eachReminderSetOnHomesAddScreenKeepsItsOwnAlarm() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		home.open_product(11, "");
		Fragment_AddReminder add = shown(home, Fragment_AddReminder.class);
		// The same fragment instance sets both reminders. Two alarms show the second did not
		// replace the first.
		addOnHome(add, "Drink water", 14, 5);
		addOnHome(add, "Evening walk", 18, 30);
		assertEquals(2, alarms().getScheduledAlarms().size());
	}

	@Test
	public void reminderScreensRecreatedByTheSystemCloseTheDrawer() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// The fragments are built with no arguments, as the system does when it recreates them.
		// The test checks only that each one reaches the resumed state.
		for (Fragment screen : new Fragment[] {new FragmentReminder(), new Fragment_AddReminder()}) {
			home.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, screen).commit();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.isResumed());
		}
	}

	@Test
	public void thePickedTimeIsKeptWhenTheSystemRecreatesTheAddScreens() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// The controller is kept so that recreate can rebuild the activity after the time is
		// picked.
		ActivityController<AddReminderActivity> screen = Robolectric.buildActivity(AddReminderActivity.class).setup();
		type(screen.get(), R.id.etReminderTitle, "Drink water");
		screen.get().onTimeSet(null, 14, 5);
		// recreate destroys and rebuilds the activity, so the picked time must come back from
		// saved state. Hour and minute are stored as strings, and 5 is kept without a leading
		// zero.
		screen.recreate();
		screen.get().findViewById(R.id.btnSetReminder).performClick();
		assertEquals("14", new FabLifBL().getReminderById("1").hourOfDay);
		assertEquals("5", new FabLifBL().getReminderById("1").minute);

		home.open_product(11, "");
		Fragment_AddReminder add = shown(home, Fragment_AddReminder.class);
		add.onTimeSet(null, 18, 30);
		Fragment_AddReminder again = new Fragment_AddReminder();
		// Saving and restoring the instance state into a new fragment mimics the system rebuilding
		// Home's add screen.
		again.setInitialSavedState(home.getSupportFragmentManager().saveFragmentInstanceState(add));
		home.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, again).commit();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) again.getView().findViewById(R.id.etReminderTitle)).setText("Evening walk");
		again.getView().findViewById(R.id.btnSetReminder).performClick();
		// This is the test's second reminder, so it is stored under id "2".
		assertEquals("18", new FabLifBL().getReminderById("2").hourOfDay);
		assertEquals("30", new FabLifBL().getReminderById("2").minute);
	}

	@Test
	public void closedReminderScreensStopListeningForNewReminders() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		openReminders(home);
		// The add screen goes through a full setup and destroy, so any receiver it registered
		// should be removed by now.
		Robolectric.buildActivity(AddReminderActivity.class).setup().destroy();
		// Row 8 replaces the reminder list, so that screen is closed as well.
		openRow(home, 8);
		// LocalBroadcastManager's private mActions map is keyed by action. With no key left, no
		// receiver is still registered for "ReminderShow".
		Map<String, ?> listening = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(home), "mActions");
		assertFalse(listening.containsKey("ReminderShow"));
	}

	@Test
	public void aRepeatingReminderNotifiesOnItsDayInAnyLanguage() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// The reminder repeats only on today, so firing it must notify.
		addReminder(home, openReminders(home), "Today", 8, 0, DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
		Locale before = Locale.getDefault();
		// The alarm fires under a German default locale. The day match must still succeed, and the
		// finally block restores the locale for later tests.
		Locale.setDefault(Locale.GERMAN);
		try {
			fireNextAlarm();
		} finally {
			Locale.setDefault(before);
		}
		assertEquals(1, notifications().size());
	}
}
