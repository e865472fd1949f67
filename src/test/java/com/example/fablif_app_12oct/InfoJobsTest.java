/*
 * Robolectric tests of the info screens reached from the home drawer: the eighteen-question FBDT
 * quiz and its result page, the leaderboard, the FAQ list with its offline state, and screens
 * committed straight into the content container. Each test logs in through the base class, opens a
 * drawer row or commits a fragment, clicks views, then waits for the asynchronous reply before
 * reading any TextView. The static helpers read text from a view by id, from a freshly built
 * adapter row, or from whatever fragment fills container_body. answerPage encodes the quiz layout
 * of three questions per page and a progress of 17 per page, capped at 100.
 */
package com.example.fablif_app_12oct;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.fablif_app_12oct.Fragments.DashboardHealthGraphFragment;
import com.example.fablif_app_12oct.Fragments.FAQFragment;
import com.example.fablif_app_12oct.Fragments.FBDTFragment;
import com.example.fablif_app_12oct.Fragments.FBDTResultFragment;
import com.example.fablif_app_12oct.Fragments.LeaderBoardFragment;
import com.example.fablif_app_12oct.Fragments.OneChangeTestFrgment;
import com.vlink.fablif.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.example.fablif_app_12oct.DashboardJobsTest.trackToday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoJobsTest extends AppTest {

	/**
	 * Casts the found view to TextView, so EditText and Button ids work too; any other view type
	 * throws ClassCastException.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Builds row i fresh, with no recycled view, and reads it as a TextView, so it fits only
	 * adapters whose row view is itself a TextView.
	 */
	private static String shown(ListAdapter rows, int i, ViewGroup list) {
		return ((TextView) rows.getView(i, null, list)).getText().toString();
	}

	/**
	 * Throws NullPointerException if container_body holds no fragment or the fragment's view is
	 * not yet created.
	 */
	private static View content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
	}

	/** Taps Yes ("y") or No ("n") on each question of the page, in turn; checks the page's numbers. */
	private static void answerPage(FBDTFragment fbdt, int page, String answers) {
		ViewGroup questions = (ViewGroup) fbdt.getView().findViewById(R.id.llQuestionView);
		// Progress is 17 per page, capped at 100: page 3 expects 51, and page 6 expects min(100,
		// 102) = 100.
		assertEquals(Math.min(100, 17 * page), ((ProgressBar) fbdt.getView().findViewById(R.id.fbdtProgress)).getProgress());
		// Every page holds exactly three question rows, even when answers covers fewer of them.
		assertEquals(3, questions.getChildCount());
		// An empty answers string only checks progress, row count and numbering, and taps nothing.
		for (int i = 0; i < answers.length(); i++) {
			View row = questions.getChildAt(i);
			// Question numbers run on across pages: on page 2 the rows read 4, 5, 6, from 3 × (2 −
			// 1) + i + 1.
			assertEquals(String.valueOf(3 * (page - 1) + i + 1), text(row, R.id.tvFBDTCount1));
			// The row's second child holds the buttons, with Yes at 0 and No at 1; any letter
			// other than 'y' taps No.
			ViewGroup buttons = (ViewGroup) ((ViewGroup) row).getChildAt(1);
			buttons.getChildAt(answers.charAt(i) == 'y' ? 0 : 1).performClick();
		}
	}

	@Test
	public void fbdtTakesEighteenAnswersOverSixPagesAndShowsTheServersResult() {
		final HomeActivity home = logIn("asha@example.com", "asha123");
		FBDTFragment fbdt = (FBDTFragment) openRow(home, 4);
		View v = fbdt.getView();
		assertEquals("Do you eat breakfast every day?", text(((ViewGroup) v.findViewById(R.id.llQuestionView)).getChildAt(0), R.id.tvQuestion1));
		// Four No answers fall on pages 2, 3 and 5, and the expected result lists five strong
		// areas and one recommendation.
		String[] pages = { "yyy", "nny", "yny", "yyy", "yyn", "yyy" };
		for (int page = 1; page <= 6; page++) {
			// The back arrow is INVISIBLE, not GONE, on page 1, so it keeps its space; Submit
			// stays GONE until page 6.
			assertEquals(page == 1 ? View.INVISIBLE : View.VISIBLE, v.findViewById(R.id.ibLeft).getVisibility());
			assertEquals(page == 6 ? View.VISIBLE : View.GONE, v.findViewById(R.id.btnFBDTSubmit).getVisibility());
			answerPage(fbdt, page, pages[page - 1]);
			// The right arrow moves through pages 1 to 5; on page 6 Submit is pressed instead.
			v.findViewById(page < 6 ? R.id.ibRight : R.id.btnFBDTSubmit).performClick();
		}
		// The result comes back asynchronously, so the test polls for the result fragment rather
		// than asserting at once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FBDTResultFragment;
			}
		});
		View result = content(home);
		assertEquals("You Rock! Asha Rao", text(result, R.id.tvHeadTitle));
		assertEquals("Your strong areas: Meal routine, Fats, sugar and salt, Drinks and water, Physical activity, Sleep and stress.",
				text(result, R.id.tvMessage));
		assertEquals("Fruit and vegetables: Have a fruit or a bowl of vegetables with every meal.", text(result, R.id.tvRecommendation));
	}

	@Test
	public void fbdtSubmitNeedsEveryAnswerAndTheArrowsKeepThem() {
		final HomeActivity home = logIn("asha@example.com", "asha123");
		FBDTFragment fbdt = (FBDTFragment) openRow(home, 4);
		View v = fbdt.getView();
		// Taps Yes on question 1 only; questions 2 and 3 stay unanswered.
		answerPage(fbdt, 1, "y");
		answerPage(fbdt, 1, "yyy"); // a second Yes on question 1 takes its answer back
		// Pages 2 to 6 are answered all No, which leaves question 1 as the only gap when Submit is
		// tried.
		for (int page = 2; page <= 6; page++) {
			v.findViewById(R.id.ibRight).performClick();
			answerPage(fbdt, page, "nnn");
		}
		v.findViewById(R.id.btnFBDTSubmit).performClick();
		// Submit is refused while any of the eighteen answers is missing.
		assertEquals("All questions are mandatory.", popup(fbdt, true));

		// Walking back with an empty answers string re-checks progress, row count and numbering on
		// every page down to 1.
		for (int page = 5; page >= 1; page--) {
			v.findViewById(R.id.ibLeft).performClick();
			answerPage(fbdt, page, "");
		}
		// Answering question 1 completes the set; walking right again without tapping shows the
		// earlier answers survived the page changes.
		answerPage(fbdt, 1, "y");
		for (int page = 2; page <= 6; page++) {
			v.findViewById(R.id.ibRight).performClick();
		}
		v.findViewById(R.id.btnFBDTSubmit).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FBDTResultFragment;
			}
		});
		// With page 1 all Yes and every later answer No, the result names a single strong area.
		assertEquals("Your strong areas: Meal routine.", text(content(home), R.id.tvMessage));
	}

	@Test
	public void leaderboardRanksUsersByScore() throws Exception {
		HomeActivity home = logIn("ravi@example.com", "ravi123");
		// Asha: 70 points; Ravi: 57 (10 minutes' walk); Meena and John: none
		trackToday("1", "120", "30");
		trackToday("2", "40", "10");
		// Drawer row 7 opens the leaderboard screen.
		openRow(home, 7);
		final ListView list = (ListView) content(home).findViewById(R.id.lvLeaderBoard);
		// The ranking arrives asynchronously, so the test waits for the list to get an adapter
		// before reading rows.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		ListAdapter rows = list.getAdapter();
		assertEquals(4, rows.getCount());
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			View row = rows.getView(i, null, list);
			out.append(text(row, R.id.tvUserNamee)).append(' ')
					.append(text(row, R.id.tvYourScoreVal)).append(' ').append(text(row, R.id.tvYourRankValue)).append(';');
		}
		// Equal scores share a rank: both users with 0 points are ranked 3, and no rank 4 appears.
		assertEquals("Asha Rao 70 1;Ravi Kumar 57 2;Meena Shah 0 3;John Mathew 0 3;", out.toString());
	}

	@Test
	public void faqOpensOneAnswerAtATimeAndOfflineOffersRetry() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so that it can be restored later in the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		HomeActivity home = logIn("asha@example.com", "asha123");
		// The network is cleared only after login, so only the FAQ screen opens offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Fragment faq = openRow(home, 8);
		assertTrue(faq instanceof FAQFragment);
		View v = faq.getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.llNetworkAlert).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.llFaq).getVisibility());
		assertEquals("No Internet Connection", text(v, R.id.tvNetworkAlert));

		// Restoring the network before Retry lets the retry load the questions.
		shadowOf(cm).setActiveNetworkInfo(network);
		v.findViewById(R.id.btnNetworkAlert).performClick();
		final ExpandableListView list = (ExpandableListView) v.findViewById(R.id.lvFaq);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null;
			}
		});
		assertEquals(View.VISIBLE, v.findViewById(R.id.llFaq).getVisibility());
		// Ten question groups arrive; the flat adapter lists only visible rows, so before any
		// expansion it holds ten, one per question.
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		ListAdapter rows = list.getAdapter();
		assertEquals("How do I track my day?", shown(rows, 0, list));

		// Clicking flat position 0 opens the first question and adds its answer as row 1: 10
		// groups + 1 child = 11 rows.
		list.performItemClick(null, 0, 0);
		assertEquals(11, rows.getCount());
		assertTrue(shown(rows, 1, list).startsWith("Open Track Day, add what you ate"));
		list.performItemClick(null, 2, 0); // the second question, below the first one's answer
		// Still 11 rows, so opening the second question closed the first: the second question now
		// sits at 1 and its answer at 2.
		assertEquals(11, rows.getCount());
		assertEquals("How is my day's score worked out?", shown(rows, 1, list));
		assertTrue(shown(rows, 2, list).startsWith("From the day's entries"));
	}

	@Test
	public void screensTheSystemRecreatesWithoutTheDrawerStillCloseIt() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// Each screen comes from its no-argument constructor and is committed directly, the way
		// the system re-creates a fragment, not through the drawer.
		Fragment[] screens = { new DashboardHealthGraphFragment(), new FAQFragment(), new FBDTFragment(),
				new FBDTResultFragment(), new LeaderBoardFragment(), new OneChangeTestFrgment() };
		for (Fragment screen : screens) {
			home.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, screen).commit();
			// Idling the main looper runs the pending commit and carries the fragment's lifecycle
			// up to resumed.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.isResumed());
		}
	}
}
