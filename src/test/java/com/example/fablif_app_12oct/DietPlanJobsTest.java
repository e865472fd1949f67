/*
 * Tests how a group admin builds diet plans on the Create Diet Plan screen under Group Admin
 * Functions and assigns one to member 3 through the Plan Member Diet dialog on her day, with both
 * screens refusing an unpaid admin. Helpers seed plans on the server, open the member's day, pick
 * dates through the picker fragment and choose foods from the search's suggestion adapter the way
 * its drop-down would. Tab, row, text and offline helpers come from GroupJobsTest, and each test
 * that goes offline restores the saved network before it ends.
 */
package com.example.fablif_app_12oct;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.CustomViews.CustomEditText;
import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.FoodSearchDao;
import com.example.fablif_app_12oct.Fragments.CreateDietPlanFragment;
import com.example.fablif_app_12oct.Fragments.GroupAdminFunFragment;
import com.example.fablif_app_12oct.Fragments.MemberFoodTaskFragment;
import com.example.fablif_app_12oct.Fragments.MemberMyDayFragment;
import com.example.fablif_app_12oct.Fragments.MemberTrackDayFragment;
import com.example.fablif_app_12oct.Fragments.TrackDayFragment;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sun.net.httpserver.HttpServer;
import com.vlink.fablif.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import static com.example.fablif_app_12oct.GroupJobsTest.connectivity;
import static com.example.fablif_app_12oct.GroupJobsTest.goOffline;
import static com.example.fablif_app_12oct.GroupJobsTest.row;
import static com.example.fablif_app_12oct.GroupJobsTest.tab;
import static com.example.fablif_app_12oct.GroupJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group Admin Functions (Create Diet Plan) and Plan Member Diet, with the paid gate. */
public class DietPlanJobsTest extends AppTest {

	/**
	 * Read once when the class loads; the expected messages print it with LocalDate.toString.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	/** Plans of asha (user 1) on the server, one item each: name, food id, food, time span, qty. */
	static void ashasPlans(String... plans) {
		StringBuilder json = new StringBuilder("{\"user_id\":\"1\",\"plan\":[");
		// Each plan takes five arguments, read in steps of five; a comma goes before every plan
		// but the first.
		for (int i = 0; i < plans.length; i += 5) {
			json.append(i == 0 ? "" : ",").append("{\"plan_name\":\"").append(plans[i]).append("\",\"plan_item_arr\":[{\"food_item_id\":\"")
					.append(plans[i + 1]).append("\",\"item_name\":\"").append(plans[i + 2]).append("\",\"time\":\"")
					.append(plans[i + 3]).append("\",\"qty\":\"").append(plans[i + 4]).append("\"}]}");
		}
		// Closes the array and object and posts the whole set for user 1 straight through
		// UserFunctions.
		new UserFunctions().getCreateDietPlan(json + "]}");
	}

	/** Meena's (member 3) day, as GroupMembersActivity opens it for her group's admin. */
	static MemberTrackDayFragment meenasDay() {
		Preference prefs = prefs();
		// Committed before the activity is built, so it can read the member id on setup.
		prefs.saveStringInPreference("member_id", "3");
		prefs.commitPreference();
		return Robolectric.buildActivity(MemberTrackDayFragment.class).setup().get();
	}

	/** "Plan Member Diet" on the member's day tab, and its dialog once the plans are listed. */
	static Dialog planDialog(MemberMyDayFragment my) {
		my.getView().findViewById(R.id.btnStartYourDay).performClick();
		// A spinner with at least one entry means the plan list has loaded.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spDietPlan) != null
				&& ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spDietPlan)).getCount() > 0);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a date field and the day in the picker it opens. */
	static void pickDate(MemberMyDayFragment my, Dialog d, int field, LocalDate date) {
		d.findViewById(field).performClick();
		// The picker takes a zero-based month, hence getMonthValue() - 1; the wait after it lets
		// the picker close before the next tap.
		waitUntil(() -> my.getChildFragmentManager().findFragmentByTag("datepicker") != null);
		((DatePickerDialog) my.getChildFragmentManager().findFragmentByTag("datepicker"))
				.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		waitUntil(() -> my.getChildFragmentManager().findFragmentByTag("datepicker") == null);
	}

	/** Drawer row 3: Group Admin Functions and the Create Diet Plan screen it holds. */
	static CreateDietPlanFragment createDietPlan(HomeActivity home) {
		// Create Diet Plan is a child fragment of Group Admin Functions, so it is found in that
		// fragment's child manager once added.
		home.open_product(3, "");
		Fragment admin = shown(home, GroupAdminFunFragment.class);
		waitUntil(() -> admin.getChildFragmentManager().findFragmentById(R.id.flGroupAdminContainer) != null);
		return (CreateDietPlanFragment) admin.getChildFragmentManager().findFragmentById(R.id.flGroupAdminContainer);
	}

	/** Types in the food search and picks the first suggestion as its drop-down would. */
	static void pickFood(View root, String typed) {
		CustomEditText search = (CustomEditText) root.findViewById(R.id.etDietItemSearch);
		search.requestFocus();
		search.setText(typed);
		// Waiting for a first suggestion that contains the typed text, ignoring case, keeps
		// suggestions from an earlier search from being picked.
		waitUntil(() -> search.getAdapter().getCount() > 0
				&& ((FoodSearchDao) search.getAdapter().getItem(0)).search_title.toLowerCase().contains(typed.toLowerCase()));
		// Robolectric reports no focused view unless told which one has focus
		shadowOf((android.app.Activity) search.getContext()).setCurrentFocus(search);
		// The ListView only carries the adapter to the listener, which is then called as a tap on
		// position 0.
		ListView dropDown = new ListView(root.getContext());
		dropDown.setAdapter(search.getAdapter());
		search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
	}

	static void select(View root, int spinner, String item) {
		Spinner s = (Spinner) root.findViewById(spinner);
		// Every match is selected, so the last one wins; the assert checks the item was found at
		// all.
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).equals(item)) {
				s.setSelection(i);
			}
		}
		assertEquals(item, s.getSelectedItem());
	}

	static void addToPlan(View root, String time, String qty) {
		select(root, R.id.spTime, time);
		select(root, R.id.spQty, qty);
		root.findViewById(R.id.btnAddtoPlan).performClick();
	}

	@Test
	public void planMemberDietAssignsAPlanAndOnYesReplacesAnOverlappingOne() throws Exception {
		// Paying before logging in lets the login store paid_status 1 for asha.
		pay("1");
		logIn("asha@example.com", "asha123");
		ashasPlans("Light Day", "2", "Oats Porridge", "Breakfast", "1", "Green Day", "14", "Green Salad", "Lunch", "2");
		MemberTrackDayFragment day = meenasDay();
		MemberMyDayFragment my = tab(day, MemberMyDayFragment.class);

		Dialog d = planDialog(my);
		Spinner plans = (Spinner) d.findViewById(R.id.spDietPlan);
		// Two seeded plans show as three entries, so the list holds one entry besides the plans.
		assertEquals(3, plans.getCount());
		// select takes a root view, so the dialog's decor view is passed.
		select(d.getWindow().getDecorView(), R.id.spDietPlan, "Light Day");
		pickDate(my, d, R.id.etStartedDate, TODAY);
		pickDate(my, d, R.id.etEndDate, TODAY.plusDays(2));
		d.findViewById(R.id.btnSubmitDiet).performClick();
		assertEquals("Diet plan Light Day assigned to Meena Shah from " + TODAY + " to " + TODAY.plusDays(2) + ".", popup(my, true));
		// After the assignment the plan dialog is no longer showing.
		assertEquals(false, d.isShowing());

		d = planDialog(my);
		select(d.getWindow().getDecorView(), R.id.spDietPlan, "Green Day");
		pickDate(my, d, R.id.etStartedDate, TODAY);
		// No end date is picked, and the message shows the start date as the end.
		d.findViewById(R.id.btnSubmitDiet).performClick();
		assertEquals("Meena Shah already has the diet plan Light Day from " + TODAY + " to " + TODAY.plusDays(2)
				+ ".\nDo you want to replace it?", popup(my, true));
		// Yes on the overlap question replaces Light Day; the next message is read without
		// pressing OK.
		assertEquals("Diet plan Green Day assigned to Meena Shah from " + TODAY + " to " + TODAY + ".", popup(my, false));

		day.finish();
		// A fresh day screen reloads member 3's food tab, whose grid holds only Green Salad from
		// the replacing plan.
		View food = tab(meenasDay(), MemberFoodTaskFragment.class).getView();
		GridView grid = (GridView) food.findViewById(R.id.gridFrequentFood);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("Green Salad|2|Lunch", text(item, R.id.tvFrequentTitle) + "|" + text(item, R.id.tvFrequentQty) + "|" + text(item, R.id.tvFrequntTime));
	}

	@Test
	public void groupAdminImportsThePlansThenSavesANewOneForPlanMemberDiet() throws Exception {
		pay("1");
		ashasPlans("Light Day", "2", "Oats Porridge", "Breakfast", "1");
		HomeActivity home = logIn("asha@example.com", "asha123");
		CreateDietPlanFragment cdp = createDietPlan(home);
		// Opening the screen copies the server's plans into the local store; Light Day is the one
		// seeded.
		waitUntil(() -> new FabLifBL().getPlanData("food").size() == 1);
		assertEquals("Light Day", new FabLifBL().getPlanData("food").get(0).plan_name);

		View root = cdp.getView();
		((TextView) root.findViewById(R.id.etDietPlanName)).setText("Lean Week");
		pickFood(root, "Oats");
		addToPlan(root, "BF - Breakfast", "1");
		pickFood(root, "salad");
		addToPlan(root, "LN - Lunch", "2");
		ListView list = (ListView) root.findViewById(R.id.lvDietPlan);
		// A header row with the plan name, then the two items.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Lean Week", text(row(list, 0), R.id.tvHeader));
		View item = row(list, 2);
		// The time is kept as the code before the dash of the spinner's text.
		assertEquals("Green Salad|LN|2", text(item, R.id.tvItemName) + "|" + text(item, R.id.tvTime) + "|" + text(item, R.id.tvQty));
		root.findViewById(R.id.btnSaveMyPlan).performClick();
		assertEquals("Diet plan saved: Lean Week.", popup(cdp, false));

		Spinner plans = (Spinner) planDialog(tab(meenasDay(), MemberMyDayFragment.class)).findViewById(R.id.spDietPlan);
		// The saved plan reaches the member's plan dialog after Light Day.
		assertEquals("Lean Week", plans.getItemAtPosition(2));
	}

	@Test
	public void aPlanTheServerRefusesStaysPendingAndAHandTypedItemKeepsItsOwnFood() throws Exception {
		pay("1");
		ashasPlans("Light Day", "2", "Oats Porridge", "Breakfast", "1");
		CreateDietPlanFragment cdp = createDietPlan(logIn("asha@example.com", "asha123"));
		waitUntil(() -> new FabLifBL().getPlanData("food").size() == 1);
		View root = cdp.getView();
		((TextView) root.findViewById(R.id.etDietPlanName)).setText("Lean Week");
		pickFood(root, "Oats");
		addToPlan(root, "BF - Breakfast", "1");
		((TextView) root.findViewById(R.id.etDietItemSearch)).setText("Green Salad");
		addToPlan(root, "LN - Lunch", "2");

		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every request with inner_status 0 and a message, reading the body first.
		refusing.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] reply = "{\"result\":{\"inner_status\":\"0\",\"inner_result\":\"Please try later.\"}}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		refusing.start();
		String live = UserFunctions.SERVER_URL;
		UserFunctions.SERVER_URL = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
		root.findViewById(R.id.btnSaveMyPlan).performClick();
		// The server's refusal text is shown as is, and OK closes it.
		assertEquals("Please try later.", popup(cdp, true));
		UserFunctions.SERVER_URL = live;
		refusing.stop(0);
		// The same press against the test's server now saves, so the refused plan was kept on the
		// screen.
		root.findViewById(R.id.btnSaveMyPlan).performClick();
		assertEquals("Diet plan saved: Lean Week.", popup(cdp, false));
		// Index 1 is the plan saved here, after the seeded Light Day.
		JSONArray items = new UserFunctions().getAllDietPlan("1").getJSONObject("result").getJSONArray("Diet_plan_details")
				.getJSONObject(1).getJSONArray("plan_item_ary");
		assertEquals("Oats Porridge|Green Salad", items.getJSONObject(0).getString("food_item") + "|" + items.getJSONObject(1).getString("food_item"));
	}

	@Test
	public void anUnpaidAdminIsSentToOneChangeFromBothDietPlanScreens() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		assertEquals("0", prefs().getStringFromPreference("paid_status", ""));
		// Matched character for character, spacing and spelling included.
		String register = "To avail this servive  please register for this feature in the One Change";
		assertEquals(register, popup(createDietPlan(home), true));
		// After OK the admin is taken back to Track Day.
		assertTrue(shown(home, TrackDayFragment.class).isVisible());

		MemberTrackDayFragment day = meenasDay();
		tab(day, MemberMyDayFragment.class).getView().findViewById(R.id.btnSubmitMyDay).performClick();
		assertEquals(register, popup(tab(day, MemberMyDayFragment.class), true));
		// On the member's day the same message closes the screen.
		assertTrue(day.isFinishing());
	}

	@Test
	public void addToPlanChecksEachFieldAllowsFiveItemsATimeAndNoUsedNameAndSaveNeedsNewItemsAndANetwork() throws Exception {
		pay("1");
		ashasPlans("Light Day", "2", "Oats Porridge", "Breakfast", "1");
		HomeActivity home = logIn("asha@example.com", "asha123");
		CreateDietPlanFragment cdp = createDietPlan(home);
		View root = cdp.getView();
		waitUntil(() -> new FabLifBL().getPlanData("food").size() == 1);
		// The imported Light Day counts as saved, so there is nothing new to save yet.
		root.findViewById(R.id.btnSaveMyPlan).performClick();
		assertEquals("You Don't have new plan item", popup(cdp, true));
		root.findViewById(R.id.btnAddtoPlan).performClick();
		assertEquals("Please enter plan name", popup(cdp, true));
		((TextView) root.findViewById(R.id.etDietPlanName)).setText("light day");
		root.findViewById(R.id.btnAddtoPlan).performClick();
		assertEquals("Please select food item", popup(cdp, true));
		pickFood(root, "Idli");
		root.findViewById(R.id.btnAddtoPlan).performClick();
		assertEquals("Please select time", popup(cdp, true));
		select(root, R.id.spTime, "BF - Breakfast");
		root.findViewById(R.id.btnAddtoPlan).performClick();
		assertEquals("Please select quantity", popup(cdp, true));
		addToPlan(root, "BF - Breakfast", "2");
		assertEquals("Diet plan with same name is already exist.", popup(cdp, true));

		((TextView) root.findViewById(R.id.etDietPlanName)).setText("Big Breakfast");
		for (String food : new String[] {"Idli", "Dosa", "Poha", "Curd", "Apple", "Banana"}) {
			pickFood(root, food);
			addToPlan(root, "BF - Breakfast", "1");
		}
		// Six breakfast picks leave six rows, the header and five items, so five is the limit per
		// time; a dinner item still goes in as the seventh row.
		assertEquals("You have reached maximum count of same time", popup(cdp, true));
		assertEquals(6, ((ListView) root.findViewById(R.id.lvDietPlan)).getAdapter().getCount());
		addToPlan(root, "DN - Dinner", "1");
		assertEquals(7, ((ListView) root.findViewById(R.id.lvDietPlan)).getAdapter().getCount());

		// goOffline returns the active network it replaced, put back at the end.
		NetworkInfo network = goOffline();
		root.findViewById(R.id.btnSaveMyPlan).performClick();
		assertEquals("Oops! Can't find the internet connection.", popup(cdp, true));
		shadowOf(connectivity()).setActiveNetworkInfo(network);
	}

	@Test
	public void planMemberDietOfflineHasNoPlansToSubmit() throws Exception {
		pay("1");
		logIn("asha@example.com", "asha123");
		MemberMyDayFragment my = tab(meenasDay(), MemberMyDayFragment.class);
		NetworkInfo network = goOffline();
		my.getView().findViewById(R.id.btnStartYourDay).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Offline no plans load, so the spinner is empty and submit can only complain.
		assertEquals(0, ((Spinner) d.findViewById(R.id.spDietPlan)).getCount());
		d.findViewById(R.id.btnSubmitDiet).performClick();
		assertEquals("Please select diet plan", ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity()).setActiveNetworkInfo(network);
	}

	@Test
	public void planMemberDietWantsAPlanAStartFromTodayAndAnEndNotBeforeIt() throws Exception {
		pay("1");
		logIn("asha@example.com", "asha123");
		ashasPlans("Light Day", "2", "Oats Porridge", "Breakfast", "1");
		MemberMyDayFragment my = tab(meenasDay(), MemberMyDayFragment.class);
		Dialog d = planDialog(my);
		d.findViewById(R.id.btnSubmitDiet).performClick();
		assertEquals("Please select diet plan", ShadowToast.getTextOfLatestToast());
		select(d.getWindow().getDecorView(), R.id.spDietPlan, "Light Day");
		d.findViewById(R.id.btnSubmitDiet).performClick();
		assertEquals("Please select start date", ShadowToast.getTextOfLatestToast());
		// Tapping the end date before a start date only shows a toast.
		d.findViewById(R.id.etEndDate).performClick();
		assertEquals("Please first select the start date", ShadowToast.getTextOfLatestToast());

		// Yesterday is refused; tomorrow is then taken as the start.
		pickDate(my, d, R.id.etStartedDate, TODAY.minusDays(1));
		assertEquals("You can choose only future date and current date.", popup(my, true));
		pickDate(my, d, R.id.etStartedDate, TODAY.plusDays(1));
		pickDate(my, d, R.id.etEndDate, TODAY);
		assertEquals("You can choose only future date from start date.", popup(my, true));
		// A refused end date is cleared, so submit uses the start date for both ends.
		assertEquals("", ((TextView) d.findViewById(R.id.etEndDate)).getText().toString());
		d.findViewById(R.id.btnSubmitDiet).performClick();
		assertEquals("Diet plan Light Day assigned to Meena Shah from " + TODAY.plusDays(1) + " to " + TODAY.plusDays(1) + ".", popup(my, false));
	}
}
