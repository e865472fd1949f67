/*
 * Exercises the activity tab of Track Day with helpers inherited from TrackDayScreen: each test
 * opens the tab for asha, adds or edits an activity through the minutes wheel dialog and checks
 * the calories it shows and the first row of the entries list. Some tests point
 * UserFunctions.SERVER_URL at a port with no server of the test behind it, to see how the tab
 * behaves when a request fails; AppTest sets it back before the next test.
 */
package com.example.fablif_app_12oct;

import android.app.Dialog;
import android.view.View;

import com.example.fablif_app_12oct.Fragments.ActivityTaskFragment;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The Track Day activity tab. */
public class ActivityJobsTest extends TrackDayScreen {

	@Test
	public void aSearchedActivityIsAddedWithTheCaloriesOfTheMinutesShown() {
		open("asha@example.com", "asha123");
		View activity = tab(ActivityTaskFragment.class).getView();
		pick(R.id.etActivitySearch, activity, "jog", "Jogging");
		Dialog dialog = wheelDialog();
		assertEquals("Add Activity Time", text(dialog, R.id.tvDialogTitle));
		assertEquals("45 Calories", text(dialog, R.id.tvCalCalories));
		submit(dialog, activity, R.id.lvActivityEntry);
		// The row reads name, calories and minutes; with the wheel untouched the minutes stay at
		// the 5 the dialog opened with.
		assertEquals("Jogging 45 5", entry(row(activity, R.id.lvActivityEntry, 1, 0)));
	}

	@Test
	public void anEntrysEditKeepsItsMinutesUntilTheWheelMoves() throws Exception {
		entry("1", day(0), "32", "120.0", "a", "30");
		open("asha@example.com", "asha123");
		View activity = tab(ActivityTaskFragment.class).getView();
		row(activity, R.id.lvActivityEntry, 1, 0).findViewById(R.id.ibListItemEdit).performClick();
		Dialog dialog = wheelDialog();
		// Editing shows the stored 120 calories, and submitting without turning keeps 30 minutes.
		assertEquals("120 Calories", text(dialog, R.id.tvCalCalories));
		submit(dialog, activity, R.id.lvActivityEntry);
		assertEquals("Walking 120 30", entry(row(activity, R.id.lvActivityEntry, 1, 0)));

		row(activity, R.id.lvActivityEntry, 1, 0).findViewById(R.id.ibListItemEdit).performClick();
		dialog = wheelDialog();
		turn(dialog, 8);
		// Eight steps take 30 minutes to 45, and 120 calories over 30 minutes scaled to 45 gives
		// 180.
		assertEquals("180 Calories", text(dialog, R.id.tvCalCalories));
		submit(dialog, activity, R.id.lvActivityEntry);
		assertEquals("Walking 180 45", entry(row(activity, R.id.lvActivityEntry, 1, 0)));
	}

	@Test
	public void anEntrysEditOpensWhenItsLookupEndsAndWithoutARateScalesTheStoredScorePerMinute() throws Exception {
		entry("1", day(0), "32", "120.0", "a", "30");
		open("asha@example.com", "asha123");
		View activity = tab(ActivityTaskFragment.class).getView();
		View row = row(activity, R.id.lvActivityEntry, 1, 0);
		UserFunctions.SERVER_URL = "http://127.0.0.1:1/";
		Dialog before = ShadowDialog.getLatestDialog();
		row.findViewById(R.id.ibListItemEdit).performClick();
		// No dialog appears at the tap; wheelDialog below waits for the one opened once the failed
		// lookup ends.
		assertSame(before, ShadowDialog.getLatestDialog());
		Dialog dialog = wheelDialog();
		turn(dialog, 8);
		assertEquals("180 Calories", text(dialog, R.id.tvCalCalories));
	}

	@Test
	public void aLoadWithoutAnAnswerHidesItsProgressOverlay() {
		open("asha@example.com", "asha123");
		View activity = tab(ActivityTaskFragment.class).getView();
		final View progress = activity.findViewById(R.id.llProgress);
		// Waits out the first load so the GONE seen later comes from the retry, not from it.
		waitUntil(() -> progress.getVisibility() == View.GONE);
		UserFunctions.SERVER_URL = "http://127.0.0.1:1/";
		activity.findViewById(R.id.btnNetworkAlert).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitUntil(() -> progress.getVisibility() == View.GONE);
	}

	@Test
	public void aFrequentActivityInTheGridIsAdded() throws Exception {
		entry("1", day(-1), "36", "240.0", "a", "30");
		open("asha@example.com", "asha123");
		View activity = tab(ActivityTaskFragment.class).getView();
		View cell = row(activity, R.id.gridFrequentActivity, 1, 0);
		assertEquals("Cycling", text(cell, R.id.tvFrequentTitle));
		cell.findViewById(R.id.llFrequent).performClick();
		Dialog dialog = wheelDialog();
		// 40 equals the stored 240 over 30 minutes scaled to the 5 minutes shown.
		assertEquals("40 Calories", text(dialog, R.id.tvCalCalories));
		submit(dialog, activity, R.id.lvActivityEntry);
		assertEquals("Cycling 40 5", entry(row(activity, R.id.lvActivityEntry, 1, 0)));
	}

	@Test
	public void aFrequentCellWorksAgainAfterItsDialogIsLeftWithBack() throws Exception {
		entry("1", day(-1), "36", "240.0", "a", "30");
		open("asha@example.com", "asha123");
		View cell = row(tab(ActivityTaskFragment.class).getView(), R.id.gridFrequentActivity, 1, 0).findViewById(R.id.llFrequent);
		cell.performClick();
		wheelDialog().onBackPressed();
		// waitUntil fails the test if the cell is not enabled again within 10 s.
		waitUntil(() -> cell.isEnabled());
	}
}
