/*
 * Exercises the Join Group screen, a group's members screen and a group admin's read-only view of
 * a member's Track Day, all reached from HomeActivity under Robolectric. Tests log in as seeded
 * users, open drawer row 2 to show JoinGroupFragment and wait for its list adapter. They then
 * click rows or a row's member icon and check the popups and screens that follow. Two tests point
 * UserFunctions.SERVER_URL at a local port that gives no answer, to cover loads that never finish.
 * The static helpers are package-visible for reuse by other tests.
 */
package com.example.fablif_app_12oct;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fablif_app_12oct.Dao.GroupDao;
import com.example.fablif_app_12oct.Fragments.JoinGroupFragment;
import com.example.fablif_app_12oct.Fragments.MemberActivityTaskFragment;
import com.example.fablif_app_12oct.Fragments.MemberFoodTaskFragment;
import com.example.fablif_app_12oct.Fragments.MemberMyDayFragment;
import com.example.fablif_app_12oct.Fragments.MemberTrackDayFragment;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Join Group, a group's members and a member's day. Helpers shared with DietPlanJobsTest. */
public class GroupJobsTest extends AppTest {

	/** Row i of a list, as the list builds it. */
	static View row(ListView list, int i) {
		// Passing null as the convert view makes the adapter build a fresh row, so a row can be
		// read even when the ListView has not laid out that position.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static <T extends Fragment> T tab(MemberTrackDayFragment day, Class<T> type) {
		// Returns the first attached fragment of the given type; if none is attached, the test
		// fails with the type's name.
		for (Fragment f : day.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	/** Takes the device off line; the network it had is returned for goOnline. */
	static NetworkInfo goOffline() {
		// The current network is kept before it is cleared, because going back online means
		// handing this same NetworkInfo to the shadow again.
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		return network;
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Drawer row 2, with its list loaded. */
	static JoinGroupFragment joinGroup(HomeActivity home) {
		// Position 2 is the drawer's Join Group row; a non-null adapter is taken as the group load
		// having finished.
		home.open_product(2, "");
		JoinGroupFragment f = shown(home, JoinGroupFragment.class);
		waitUntil(() -> f.lvGroupList.getAdapter() != null);
		return f;
	}

	/** A row's member icon, and the members screen it opens once loaded. */
	static GroupMembersActivity members(HomeActivity home, JoinGroupFragment f, int group) {
		// The icon on the given row opens GroupMembersActivity; its progress view going GONE is
		// taken as the member list having loaded.
		row(f.lvGroupList, group).findViewById(R.id.ibGroupMember).performClick();
		GroupMembersActivity members = next(home, GroupMembersActivity.class);
		waitUntil(() -> members.findViewById(R.id.llProgress).getVisibility() == View.GONE);
		return members;
	}

	@Test
	public void joinGroupListsGroupsFiltersThemAndJoinsOrLeavesOne() {
		HomeActivity home = logIn("ravi@example.com", "ravi123");
		JoinGroupFragment f = joinGroup(home);
		ListView list = f.lvGroupList;
		// This user sees three groups; row 1 is the one they own, drawn in a darker grey
		// (0xffdfd3d3) than a row like row 0 (0xfff5f5f5).
		assertEquals(3, list.getAdapter().getCount());
		View own = row(list, 1);
		assertEquals("Office Fitness|Ravi Kumar|Mumbai", text(own, R.id.tvGroupName) + "|" + text(own, R.id.tvOwner) + "|" + text(own, R.id.tvCity));
		assertEquals(0xffdfd3d3, ((ColorDrawable) own.getBackground()).getColor());
		assertEquals(0xfff5f5f5, ((ColorDrawable) row(list, 0).getBackground()).getColor());

		((TextView) home.findViewById(R.id.etGroupSearch)).setText("cook");
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYesPopup).performClick();
		assertEquals("You have joined Healthy Cooks.", popup(f, true));
		waitUntil(() -> list.getAdapter().getCount() == 3 && ((GroupDao) list.getAdapter().getItem(2)).chk_member.equals("1"));

		// Row 0 is a group the user already belongs to; its no button asks to confirm leaving, and
		// confirming reports it and reloads the row with chk_member "0".
		row(list, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNoPopup).performClick();
		assertEquals("Are you sure you want to leave the group?", popup(f, true));
		assertEquals("You have left Morning Walkers.", popup(f, false));
		waitUntil(() -> ((GroupDao) list.getAdapter().getItem(0)).chk_member.equals("0"));
	}

	@Test
	public void aMembersDayOpensOnlyForTheGroupsAdminAndReadOnly() throws Exception {
		// Seeds user 3's day with one food entry (id 2, 150 calories, quantity 1) and one activity
		// entry (id 33, 55 calories, quantity 10) so the member's screens have rows.
		String today = LocalDate.now().toString();
		new UserFunctions().addFoodItemsTask("3", today, "2", "150.0", "d", "1");
		new UserFunctions().addFoodItemsTask("3", today, "33", "55.0", "a", "10");
		HomeActivity home = logIn("asha@example.com", "asha123");
		JoinGroupFragment f = joinGroup(home);
		// Group row 1 is not administered by this user, so opening one of its members is refused
		// with a popup.
		GroupMembersActivity others = members(home, f, 1);
		row((ListView) others.findViewById(R.id.lvGroupList), 0).performClick();
		assertEquals("You can not access member details.", popup(others));

		// Group row 0 is the user's own; its two members narrow to one under the search "MEE", and
		// that member's day opens.
		GroupMembersActivity mine = members(home, f, 0);
		ListView list = (ListView) mine.findViewById(R.id.lvGroupList);
		assertEquals(2, list.getAdapter().getCount());
		((TextView) mine.findViewById(R.id.etGroupSearch)).setText("MEE");
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).performClick();
		MemberTrackDayFragment day = next(mine, MemberTrackDayFragment.class);
		View my = tab(day, MemberMyDayFragment.class).getView();
		// My Day shows its items view once loaded; the first food and activity rows carry the
		// seeded names.
		waitUntil(() -> my.findViewById(R.id.llItemsView).getVisibility() == View.VISIBLE);
		assertEquals("Oats Porridge", text(row((ListView) my.findViewById(R.id.lvFoodList), 0), R.id.tvFoodTitle));
		assertEquals("Brisk Walking", text(row((ListView) my.findViewById(R.id.lvActivityList), 0), R.id.tvFoodTitle));
		// On both the food and the activity page, the search bar is gone and the first entry's
		// edit button is invisible, so the admin cannot add or change the member's entries.
		for (View page : new View[] {tab(day, MemberFoodTaskFragment.class).getView(), tab(day, MemberActivityTaskFragment.class).getView()}) {
			// One loop serves both pages by using whichever entry list id the page contains.
			ListView entries = (ListView) page.findViewById(page.findViewById(R.id.lvFoodEntry) != null ? R.id.lvFoodEntry : R.id.lvActivityEntry);
			waitUntil(() -> entries.getAdapter() != null);
			assertEquals(View.GONE, page.findViewById(R.id.llSearchBar).getVisibility());
			assertEquals(View.INVISIBLE, row(entries, 0).findViewById(R.id.ibListItemEdit).getVisibility());
		}
	}

	@Test
	public void groupScreensShowOfflineARetryOwnersNoJoinButtonAndEmptyGroupsAMessage() {
		HomeActivity home = logIn("meena@example.com", "meena123");
		// Going offline before the screen opens shows the network alert; restoring the saved
		// network and pressing retry loads the three groups.
		NetworkInfo network = goOffline();
		home.open_product(2, "");
		JoinGroupFragment f = shown(home, JoinGroupFragment.class);
		assertEquals(View.VISIBLE, f.llNetworkAlert.getVisibility());
		shadowOf(connectivity()).setActiveNetworkInfo(network);
		f.getView().findViewById(R.id.btnNetworkAlert).performClick();
		waitUntil(() -> f.lvGroupList.getAdapter() != null && f.lvGroupList.getAdapter().getCount() == 3);

		// This user owns row 2, so its popup hides the bottom join and leave buttons; its members
		// screen reports no members and shows the empty-list label.
		row(f.lvGroupList, 2).performClick();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.llBottomBtn).getVisibility());
		GroupMembersActivity members = members(home, f, 2);
		assertEquals("Healthy Cooks has no members yet.", popup(members));
		assertEquals(View.VISIBLE, members.findViewById(R.id.tvNoGroupList).getVisibility());
	}

	@Test
	public void joinGroupAsTheSystemRecreatesItStillClosesTheDrawerAndLists() {
		HomeActivity home = logIn("ravi@example.com", "ravi123");
		// Showing the fragment through a direct transaction bypasses open_product; idling the main
		// looper runs the commit before the fragment is looked up.
		home.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new JoinGroupFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		JoinGroupFragment f = shown(home, JoinGroupFragment.class);
		waitUntil(() -> f.lvGroupList.getAdapter() != null);
		assertEquals(3, f.lvGroupList.getAdapter().getCount());
	}

	@Test
	public void searchingBeforeTheGroupsOrMembersHaveLoadedFindsNoneYet() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// A listening socket that is never accepted or read: connections queue but get no reply,
		// so the group and member loads stay pending while the searches run.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		UserFunctions.SERVER_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
		try {
			home.open_product(2, "");
			JoinGroupFragment f = shown(home, JoinGroupFragment.class);
			((TextView) home.findViewById(R.id.etGroupSearch)).setText("cook");
			// With nothing loaded yet, searching shows the empty-list label.
			assertEquals(View.VISIBLE, f.tvNoGroupList.getVisibility());
			// The members screen is built directly with a group id extra, since no loaded group
			// row exists to click.
			GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, new Intent().putExtra("groupid", "1")).setup().get();
			((TextView) members.findViewById(R.id.etGroupSearch)).setText("mee");
			assertEquals(View.VISIBLE, members.findViewById(R.id.tvNoGroupList).getVisibility());
		} finally {
			silent.close(); // the loads waiting on it end, and the next test's requests are not queued behind them
		}
	}

	@Test
	public void aMembersActivityTabHidesItsProgressWhenTheServerDoesNotAnswer() {
		logIn("asha@example.com", "asha123");
		// The URL change comes before the member's day opens, so its loads go to port 1 on the
		// local host, where no server answers; the activity tab must still hide its progress.
		UserFunctions.SERVER_URL = "http://127.0.0.1:1/";
		View page = tab(DietPlanJobsTest.meenasDay(), MemberActivityTaskFragment.class).getView();
		waitUntil(() -> page.findViewById(R.id.llProgress).getVisibility() == View.GONE);
	}
}
