/*
 * Robolectric tests for Track Day that build on TrackDayScreen's helpers. Those helpers log in,
 * open the screen, seed day entries, and reach each tab's fragment and rows. The tests show that
 * the tabs share one selected date. Submitting a day locks the food and activity tabs, and the
 * arrows keep the date between five days back and today. Expected dates are formatted from the
 * real clock in the default locale.
 */
package com.example.fablif_app_12oct;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.example.fablif_app_12oct.Fragments.ActivityTaskFragment;
import com.example.fablif_app_12oct.Fragments.FoodTaskFragment;
import com.example.fablif_app_12oct.Fragments.MyDayFragment;
import com.example.fablif_app_12oct.Fragments.TrackDayFragment;
import com.vlink.fablif.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Day and the date arrows of the Track Day tabs. */
public class TrackDayJobsTest extends TrackDayScreen {

	@Test
	public void anEmptyDayOffersStartYourDayWhichOpensTheFoodTab() {
		open("asha@example.com", "asha123");
		View day = tab(MyDayFragment.class).getView();
		waitShown(day, R.id.llNoData);
		day.findViewById(R.id.btnStartYourDay).performClick();
		// Page 1 of the Track Day pager is the food tab.
		assertEquals(1, pager().getCurrentItem());
	}

	@Test
	public void aTrackDayTheSystemRebuiltClosesTheDrawerAndItsStartYourDayOpensTheFoodTab() {
		open("asha@example.com", "asha123");
		waitShown(tab(MyDayFragment.class).getView(), R.id.llNoData);
		FragmentManager fm = home.getSupportFragmentManager();
		TrackDayFragment rebuilt = new TrackDayFragment();
		// The current fragment's state is saved and given to a new instance under the "track_day"
		// tag, as when the system rebuilds the screen.
		rebuilt.setInitialSavedState(fm.saveFragmentInstanceState(fm.findFragmentById(R.id.container_body)));
		fm.beginTransaction().replace(R.id.container_body, rebuilt, "track_day").commit();
		shadowOf(Looper.getMainLooper()).idle();
		View day = tab(MyDayFragment.class).getView();
		waitShown(day, R.id.llNoData);
		day.findViewById(R.id.btnStartYourDay).performClick();
		assertEquals(1, pager().getCurrentItem());
	}

	@Test
	public void aDayListsItsEntriesAndSubmittingItShowsTheScoreAndLocksTheOtherTabs() throws Exception {
		// Seeds three entries for today: two foods and one activity.
		entry("1", day(0), "2", "300.0", "d", "2");
		entry("1", day(0), "26", "262.0", "d", "1");
		entry("1", day(0), "32", "120.0", "a", "30");
		open("asha@example.com", "asha123");
		View day = tab(MyDayFragment.class).getView();
		View oats = row(day, R.id.lvFoodList, 2, 0), samosa = row(day, R.id.lvFoodList, 2, 1);
		View walk = row(day, R.id.lvActivityList, 1, 0);
		// Calories appear without decimals, e.g. "300.0" is shown as 300.
		assertEquals("Oats Porridge 300 2", entry(oats));
		assertEquals("Walking 120 30", entry(walk));
		// The two foods get different indicator colours, one from R.color.useful and one from
		// R.color.avoid.
		assertEquals(home.getResources().getColor(R.color.useful), indicator(oats));
		assertEquals(home.getResources().getColor(R.color.avoid), indicator(samosa));

		day.findViewById(R.id.btnSubmitMyDay).performClick();
		waitShown(day, R.id.llScoreView);
		assertTrue(text(day, R.id.tvScorePoint).matches("\\d+"));
		// The totals follow from the seeded entries: 300 + 262 = 562 eaten, 120 burnt, and 562 -
		// 120 = 442 for the day.
		assertEquals("562 120 442", text(day, R.id.tvTotalCalAmt) + " " + text(day, R.id.tvTotalBurntAmt) + " " + text(day, R.id.tvTotalDayAmt));

		FoodTaskFragment food = tab(FoodTaskFragment.class);
		TextView search = (TextView) food.getView().findViewById(R.id.etFoodSearch);
		// Once submitted, the food search is disabled, and its hint gives the reason.
		assertFalse(search.isEnabled());
		assertEquals("Data for this date is already saved.", search.getHint().toString());
		row(food.getView(), R.id.lvFoodEntry, 2, 0).findViewById(R.id.ibListItemEdit).performClick();
		assertEquals("You have already commited data", popup(food, true));
		ActivityTaskFragment activity = tab(ActivityTaskFragment.class);
		assertFalse(activity.getView().findViewById(R.id.etActivitySearch).isEnabled());
		row(activity.getView(), R.id.gridFrequentActivity, 1, 0).findViewById(R.id.llFrequent).performClick();
		assertEquals("You have already commited data", popup(activity, true));
	}

	@Test
	public void theDateArrowsGoBackAtMostFiveDaysNeverPastTodayAndEveryTabFollows() throws Exception {
		// Only yesterday has an entry, so today starts empty.
		entry("1", day(-1), "16", "95.0", "d", "1");
		open("asha@example.com", "asha123");
		MyDayFragment myDay = tab(MyDayFragment.class);
		waitShown(myDay.getView(), R.id.llNoData);
		myDay.getView().findViewById(R.id.ibRightDate).performClick();
		// The right arrow is refused while the date is today.
		assertEquals("Tomorrow is still a mystery! You cannot enter data for future date.", popup(myDay, true));

		FoodTaskFragment food = tab(FoodTaskFragment.class);
		// One step back on the food tab moves every tab to yesterday: its entry is listed there
		// and on My Day.
		food.getView().findViewById(R.id.ibLeftDate).performClick();
		assertEquals("Apple", text(row(food.getView(), R.id.lvFoodEntry, 1, 0), R.id.tvListFoodItems));
		assertEquals("Apple", text(row(myDay.getView(), R.id.lvFoodList, 1, 0), R.id.tvFoodTitle));
		assertShows(shown(-1), myDay.getView(), R.id.tvMyDayDate);

		ActivityTaskFragment activity = tab(ActivityTaskFragment.class);
		assertShows(shown(-1), activity.getView(), R.id.tvActivityEntryDate);
		// Four more steps from -1 reach -5, which the food tab also shows.
		for (int i = 0; i < 4; i++) {
			activity.getView().findViewById(R.id.ibLeftDate).performClick();
		}
		assertShows(shown(-5), food.getView(), R.id.tvFoodEntryDate);
		// A sixth step back is refused, and the date stays at -5.
		activity.getView().findViewById(R.id.ibLeftDate).performClick();
		assertEquals("You cannot go back more than 5 days from today's date.", popup(activity, true));
		assertShows(shown(-5), activity.getView(), R.id.tvActivityEntryDate);
	}

	private static int indicator(View row) {
		// The indicator's background is cast to ColorDrawable to read its colour.
		return ((ColorDrawable) row.findViewById(R.id.view_indicator).getBackground()).getColor();
	}

	private static String shown(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		// The format gives a two-digit day, the full month name in the default locale, and the
		// year.
		return new SimpleDateFormat("dd MMMM yyyy").format(c.getTime());
	}
}
