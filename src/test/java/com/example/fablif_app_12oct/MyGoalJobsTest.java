/*
 * Robolectric tests of the My Goal tab of Track Day, where four icons each open a dialog for one
 * health reading: weight, blood pressure, blood sugar and cholesterol. enter opens a dialog by
 * tapping an icon and fills its EditTexts from pairs of id and text; refused goes on to submit,
 * read the popup and cancel. An accepted reading turns its icon to the selected image, which icon
 * reads back from the resource the drawable was created from. The dashboard then plots the
 * readings, and plotted flattens a chart's data sets into labels and values so that one string
 * comparison checks a whole chart.
 */
package com.example.fablif_app_12oct;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.example.fablif_app_12oct.Fragments.DashboardHealthGraphFragment;
import com.example.fablif_app_12oct.Fragments.MyGoalFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.vlink.fablif.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Track Day My Goal tab. */
public class MyGoalJobsTest extends TrackDayScreen {

	@Test
	public void eachReadingIsSentItsGoalShowsAsSetAndTheDashboardDrawsIt() {
		open("asha@example.com", "asha123");
		final View goal = tab(MyGoalFragment.class).getView();
		// Each dialog is submitted at once; the icon checks below wait for all four replies
		// together.
		enter(goal, R.id.ibWeightMng, R.id.etWeight, "60.5").findViewById(R.id.btnDialogSubmit).performClick();
		enter(goal, R.id.ibBloodPressur, R.id.etHigh, "130", R.id.etLow, "85").findViewById(R.id.btnDialogSubmit).performClick();
		enter(goal, R.id.ibSugarLevel, R.id.etFasting, "95", R.id.etPP, "140").findViewById(R.id.btnDialogSubmit).performClick();
		enter(goal, R.id.ibCholestrol, R.id.etLDL, "100", R.id.etHDL, "50", R.id.etTriglycerides, "150")
				.findViewById(R.id.btnDialogSubmit).performClick();
		// The readings are sent asynchronously, so the test polls until every icon shows its
		// selected image.
		waitUntil(() -> icon(goal, R.id.ibWeightMng) == R.mipmap.ic_weight_select && icon(goal, R.id.ibBloodPressur) == R.mipmap.ic_bp_select
				&& icon(goal, R.id.ibSugarLevel) == R.mipmap.ic_sugar_select && icon(goal, R.id.ibCholestrol) == R.mipmap.ic_cholestrol_select);

		// Switches Home to the dashboard, then waits until that fragment fills the content
		// container.
		home.open_product(1, "");
		waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof DashboardHealthGraphFragment);
		final View dashboard = home.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
		// The cholesterol chart having data is the signal that loading is done; the other three
		// charts are read without waiting.
		waitUntil(() -> ((LineChart) dashboard.findViewById(R.id.chartCholestrol)).getData() != null);
		// The weight set has no label, so its label prints as null; values are floats, so 130
		// prints as 130.0.
		assertEquals("null 60.5", plotted(dashboard, R.id.chartWeight));
		assertEquals("HIGH BP 130.0 LOW BP 85.0", plotted(dashboard, R.id.chartBP));
		assertEquals("FASTING 95.0 PP 140.0", plotted(dashboard, R.id.chartSugarLevel));
		assertEquals("LDL 100.0 HDL 50.0 TRIGLYCERIDES 150.0", plotted(dashboard, R.id.chartCholestrol));
	}

	@Test
	public void readingsOutsideTheirRangesAreRefused() {
		open("asha@example.com", "asha123");
		MyGoalFragment goal = tab(MyGoalFragment.class);
		String weight = "Wrong values! Please enter the body weight (kgs) between 30-200.";
		// An empty weight gets its own message, not the range message.
		refused(goal, "Please enter weight (kgs).", R.id.ibWeightMng, R.id.etWeight, "");
		// 29.9 and 200.5 lie just outside 30–200 and are refused; text that is not a number gets
		// the same range message.
		refused(goal, weight, R.id.ibWeightMng, R.id.etWeight, "29.9");
		refused(goal, weight, R.id.ibWeightMng, R.id.etWeight, "200.5");
		refused(goal, weight, R.id.ibWeightMng, R.id.etWeight, "sixty");
		// A high value of 120.5, inside 40–300 but fractional, is still refused with the range
		// message.
		refused(goal, "Wrong values! Please enter the high bp between 40-300.", R.id.ibBloodPressur, R.id.etHigh, "120.5", R.id.etLow, "80");
		// 300 passes as the high value, so the low value of 151 is what trips the check.
		refused(goal, "Wrong values! Please enter the low bp between 30-150.", R.id.ibBloodPressur, R.id.etHigh, "300", R.id.etLow, "151");
		refused(goal, "Wrong values! Please enter the fasting blood glucose between 30-400.", R.id.ibSugarLevel, R.id.etFasting, "29", R.id.etPP, "140");
		// 400 passes as fasting, so the empty PP field draws the missing-value message.
		refused(goal, "Please enter the PP sugar level.", R.id.ibSugarLevel, R.id.etFasting, "400", R.id.etPP, "");
		// Each cholesterol case keeps two fields at passing values, including the edges 32, 200
		// and 600, so only one field fails.
		refused(goal, "Wrong values! Please enter the LDL between 32-600.", R.id.ibCholestrol, R.id.etLDL, "601", R.id.etHDL, "50", R.id.etTriglycerides, "150");
		refused(goal, "Wrong values! Please enter the HDL between 10-200.", R.id.ibCholestrol, R.id.etLDL, "32", R.id.etHDL, "9", R.id.etTriglycerides, "150");
		refused(goal, "Wrong values! Please enter the Triglycerides between 40-500.", R.id.ibCholestrol, R.id.etLDL, "600", R.id.etHDL, "200", R.id.etTriglycerides, "501");
		// After all the refusals the icons still show their unselected images.
		assertEquals(R.mipmap.ic_weight_unselect, icon(goal.getView(), R.id.ibWeightMng));
		assertEquals(R.mipmap.ic_cholestrol_unselect, icon(goal.getView(), R.id.ibCholestrol));
	}

	/** Opens the goal's dialog and types the values: field id, text, field id, text... */
	private static Dialog enter(View goal, int iconId, Object... fieldsAndValues) {
		goal.findViewById(iconId).performClick();
		// The dialog is taken as the latest one Robolectric recorded, so the click above must have
		// opened a new one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Arguments come in pairs of id and text; an odd count throws
		// ArrayIndexOutOfBoundsException on the missing text.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			((EditText) dialog.findViewById((Integer) fieldsAndValues[i])).setText((String) fieldsAndValues[i + 1]);
		}
		return dialog;
	}

	/**
	 * Submits the typed values, compares the popup text, then cancels the dialog so the next case
	 * opens a fresh one.
	 */
	private static void refused(MyGoalFragment goal, String expected, int iconId, Object... fieldsAndValues) {
		Dialog dialog = enter(goal.getView(), iconId, fieldsAndValues);
		dialog.findViewById(R.id.btnDialogSubmit).performClick();
		assertEquals(expected, popup(goal, true));
		dialog.findViewById(R.id.ibDialogCancel).performClick();
	}

	private static int icon(View goal, int id) {
		// Gives the resource id the button's drawable came from, so a test can compare it with
		// R.mipmap ids.
		return shadowOf(((ImageButton) goal.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String plotted(View dashboard, int chartId) {
		StringBuilder s = new StringBuilder();
		for (LineDataSet set : ((LineChart) dashboard.findViewById(chartId)).getData().getDataSets()) {
			// A space separates each label after the first: sets labelled HIGH BP and LOW BP with
			// one point each give "HIGH BP 130.0 LOW BP 85.0".
			s.append(s.length() == 0 ? "" : " ").append(set.getLabel());
			for (Entry e : set.getYVals()) {
				s.append(' ').append(e.getVal());
			}
		}
		return s.toString();
	}
}
