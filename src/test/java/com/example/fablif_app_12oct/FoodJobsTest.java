/*
 * Drives the Track Day food tab end to end. Each test seeds server data through UserFunctions or
 * entry and opens the screen as a logged-in user. It then picks a food by search, by an entry's
 * edit button or by a diet-plan grid cell. Finally it reads the calories in the quantity wheel
 * dialog and the row that lands in the entry list. Two tests delete a row from the local
 * algo_table after login, so the food is missing locally while the server entry or plan item still
 * names it.
 */
package com.example.fablif_app_12oct;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.example.fablif_app_12oct.Dao.MainPlanDao;
import com.example.fablif_app_12oct.Database.DatabaseHelper;
import com.example.fablif_app_12oct.Fragments.FoodTaskFragment;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Track Day food tab. */
public class FoodJobsTest extends TrackDayScreen {

	@Test
	public void aSearchedFoodIsAddedInTheQuantityTheWheelShows() {
		open("asha@example.com", "asha123");
		View food = tab(FoodTaskFragment.class).getView();
		// The wheel opens at one unit: 225 calories for 1.5 units below gives 150 per unit, which
		// is the first reading.
		pick(R.id.etFoodSearch, food, "oat", "Oats Porridge");
		Dialog dialog = wheelDialog();
		assertEquals("150 Calories", text(dialog, R.id.tvCalCalories));
		// Four steps of the wheel reach quantity 1.5, so calories read 1.5 × 150 = 225; the row
		// then shows name, calories and that quantity.
		turn(dialog, 4);
		assertEquals("225 Calories", text(dialog, R.id.tvCalCalories));
		submit(dialog, food, R.id.lvFoodEntry);
		assertEquals("Oats Porridge 225 1.5", entry(row(food, R.id.lvFoodEntry, 1, 0)));
	}

	@Test
	public void addingToADaySubmittedMeanwhileShowsTheServersMessage() throws Exception {
		// Seeds a food entry for user 1 today (food 16, 95 calories, quantity 1) so the list has a
		// known row to check after the add is refused.
		entry("1", day(0), "16", "95.0", "d", "1");
		open("asha@example.com", "asha123");
		FoodTaskFragment food = tab(FoodTaskFragment.class);
		pick(R.id.etFoodSearch, food.getView(), "oat", "Oats Porridge");
		Dialog dialog = wheelDialog();
		// The day is submitted on the server after the dialog opened and before its submit button
		// is pressed, so the add reaches a day that is already closed.
		new UserFunctions().sbumitMyDayTask("1", day(0));
		dialog.findViewById(R.id.btnDialogSubmit).performClick();
		assertEquals("You have already submitted your day for " + day(0) + ".", popup(food, true));
		// The first row is still the seeded entry, so the refused food did not replace it.
		assertEquals("Apple 95 1", entry(row(food.getView(), R.id.lvFoodEntry, 1, 0)));
	}

	@Test
	public void anEntrysEditButtonChangesItsQuantity() throws Exception {
		entry("1", day(0), "17", "105.0", "d", "1");
		open("asha@example.com", "asha123");
		View food = tab(FoodTaskFragment.class).getView();
		row(food, R.id.lvFoodEntry, 1, 0).findViewById(R.id.ibListItemEdit).performClick();
		Dialog dialog = wheelDialog();
		assertEquals("Edit Food Quantity", text(dialog, R.id.tvDialogTitle));
		assertEquals("105 Calories", text(dialog, R.id.tvCalCalories));
		// Starting from the seeded 105 calories for quantity 1, five steps reach quantity 2: 2 ×
		// 105 = 210.
		turn(dialog, 5);
		assertEquals("210 Calories", text(dialog, R.id.tvCalCalories));
		submit(dialog, food, R.id.lvFoodEntry);
		assertEquals("Banana 210 2", entry(row(food, R.id.lvFoodEntry, 1, 0)));
	}

	@Test
	public void anEntrysEditButtonWorksAgainAfterItsDialogIsLeftWithBack() throws Exception {
		entry("1", day(0), "17", "105.0", "d", "1");
		open("asha@example.com", "asha123");
		View edit = row(tab(FoodTaskFragment.class).getView(), R.id.lvFoodEntry, 1, 0).findViewById(R.id.ibListItemEdit);
		edit.performClick();
		// The test passes once the edit button is enabled again after back closes the dialog;
		// waitUntil polls for that.
		wheelDialog().onBackPressed();
		waitUntil(() -> edit.isEnabled());
	}

	@Test
	public void editingTwoOfAFoodTheLocalCatalogueLacksScalesItsCaloriesPerUnit() throws Exception {
		entry("1", day(0), "17", "210.0", "d", "2");
		open("asha@example.com", "asha123");
		// With algo_id 17 gone from the local database, the wheel can only work from the seeded
		// entry of 210 calories for quantity 2, that is 210 / 2 = 105 per unit.
		DatabaseHelper.openDataBase().delete("algo_table", "algo_id = ?", new String[] {"17"});
		View food = tab(FoodTaskFragment.class).getView();
		row(food, R.id.lvFoodEntry, 1, 0).findViewById(R.id.ibListItemEdit).performClick();
		Dialog dialog = wheelDialog();
		// Seven steps reach quantity 3: 3 × 105 = 315.
		turn(dialog, 7);
		assertEquals("315 Calories", text(dialog, R.id.tvCalCalories));
	}

	@Test
	public void aDietPlanItemInTheGridIsAdded() throws Exception {
		assignDalForToday();
		open("ravi@example.com", "ravi123");
		View food = tab(FoodTaskFragment.class).getView();
		View cell = row(food, R.id.gridFrequentFood, 1, 0);
		// The grid cell shows the plan item's name, meal time and quantity as assigned.
		assertEquals("Dal Lunch 2", text(cell, R.id.tvFrequentTitle) + " " + text(cell, R.id.tvFrequntTime) + " " + text(cell, R.id.tvFrequentQty));
		cell.findViewById(R.id.llFrequent).performClick();
		Dialog dialog = wheelDialog();
		// The wheel opens at the plan's quantity 2, so 360 calories means 180 per bowl.
		assertEquals("360 Calories", text(dialog, R.id.tvCalCalories));
		submit(dialog, food, R.id.lvFoodEntry);
		assertEquals("Dal 360 2", entry(row(food, R.id.lvFoodEntry, 1, 0)));
	}

	@Test
	public void aDietPlanItemTheLocalCatalogueLacksLeadsToTheMailPrompt() throws Exception {
		assignDalForToday();
		open("ravi@example.com", "ravi123");
		// Food 8 is the plan item's food_item_id; without its local row, clicking the cell gives
		// the mail prompt instead of the wheel.
		DatabaseHelper.openDataBase().delete("algo_table", "algo_id = ?", new String[] {"8"});
		FoodTaskFragment food = tab(FoodTaskFragment.class);
		View cell = row(food.getView(), R.id.gridFrequentFood, 1, 0).findViewById(R.id.llFrequent);
		cell.performClick();
		assertEquals("Your food item is not in the database, please send an email to info@company.example so that we can include that food item.", popup(food, false));
		assertTrue(cell.isEnabled());
	}

	/** Ravi's group admin Asha assigns him a plan of two bowls of Dal at lunch for today. */
	private static void assignDalForToday() throws Exception {
		UserFunctions functions = new UserFunctions();
		// One plan item, food 8 at lunch with quantity 2, is wrapped in a single plan and created
		// for user 1.
		JSONObject item = new JSONObject().put("item_name", "Dal").put("time", "Lunch").put("qty", "2").put("food_item_id", "8");
		functions.getCreateDietPlan(new JSONObject().put("user_id", "1").put("plan", new JSONArray()
				.put(new JSONObject().put("plan_name", "Light Lunch").put("plan_item_arr", new JSONArray().put(item)))).toString());
		MainPlanDao plan = new MainPlanDao();
		// The new plan's id is read back as the first of user 1's diet plans, then it is assigned
		// by group 1 to member 2 with start and end both today.
		plan._id = functions.getAllDietPlan("1").getJSONObject("result").getJSONArray("Diet_plan_details").getJSONObject(0).getString("id");
		plan.group_id = "1";
		plan.member_id = "2";
		plan.startDate = day(0);
		plan.endDate = day(0);
		functions.insertAssignedDietPlan(plan);
	}

	@Test
	public void aFoodNotInTheCatalogueLeadsToTheMailPrompt() {
		open("asha@example.com", "asha123");
		FoodTaskFragment food = tab(FoodTaskFragment.class);
		// A search with no match offers a single suggestion reading "No matching food found.", and
		// picking it raises the mail prompt.
		pick(R.id.etFoodSearch, food.getView(), "xyz", "No matching food found.");
		assertEquals("Your food item is not in the database, please send an email to info@company.example so that we can include that food item.", popup(food, true));
		// After the popup, the next activity started from home is a chooser whose wrapped mailto
		// intent carries the catalogue address and the request subject.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@company.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Request for food item", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
