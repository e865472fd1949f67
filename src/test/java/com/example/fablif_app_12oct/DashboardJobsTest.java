/*
 * Checks the dashboard that drawer row 1 of Home opens, against data put on the server directly
 * through UserFunctions: weight, blood pressure, sugar and cholesterol readings and one tracked
 * day. Charts are read back through lines, which flattens each LineChart into its labels and
 * index=value pairs, while score and rank are read from their text views. One test counts the
 * dashboard's requests and fails one by swapping the AsyncTask executor, and another feeds a
 * crafted reply straight to the weekly calorie task.
 */
package com.example.fablif_app_12oct;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.example.fablif_app_12oct.Fragments.DashboardHealthGraphFragment;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.vlink.fablif.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DashboardJobsTest extends AppTest {

	/** Tracks and submits today for the user as Track Day sends it: 2 bowls of oats (300 kcal) and a walk. */
	static String trackToday(String userId, String burnt, String minutes) throws Exception {
		String today = LocalDate.now().toString();
		UserFunctions f = new UserFunctions();
		f.addFoodItemsTask(userId, today, "2", "300", "d", "2");
		f.addFoodItemsTask(userId, today, "32", burnt, "a", minutes);
		// The submit reply's inner_status is returned; the dashboard test expects "1".
		return f.sbumitMyDayTask(userId, today).getJSONObject("result").getString("inner_status");
	}

	private static String text(Fragment screen, int id) {
		return ((TextView) screen.getView().findViewById(id)).getText().toString();
	}

	/** Each line of the chart: its label and its values. */
	private static String lines(Fragment screen, int id) {
		LineChart chart = (LineChart) screen.getView().findViewById(id);
		// Null data marks a chart not yet filled, which the waits below poll for.
		if (chart.getData() == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (LineDataSet set : chart.getData().getDataSets()) {
			out.append(set.getLabel()).append(':');
			for (Entry e : set.getYVals()) {
				// A set labelled HIGH BP with one point at index 1 prints as "HIGH BP: 1=120.0;",
				// and an unlabelled set prints its label as null.
				out.append(' ').append(e.getXIndex()).append('=').append(e.getVal());
			}
			out.append(';');
		}
		return out.toString();
	}

	private void enterReadings() {
		UserFunctions f = new UserFunctions();
		// Two weights in this order become the points 59.0 and 58.5 at indexes 1 and 2.
		f.updateWeightTask("1", "59");
		f.updateWeightTask("1", "58.5");
		f.updateBloodPressureTask("1", "80", "120");
		f.updateSugarLevelTask("1", "90", "140");
		f.updateCholestrolTask("1", "130", "50", "150");
	}

	@Test
	public void dashboardShowsScoreRankAndTheLinesOfWhatTheUserEntered() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		enterReadings();
		// 300 kcal of oats, 30 minutes' walk burning 120: net 180, a score of 70 (50 food, 0 balance, 20 activity)
		assertEquals("1", trackToday("1", "120", "30"));

		final Fragment dash = openRow(home, 1);
		assertTrue(dash instanceof DashboardHealthGraphFragment);
		// The cholesterol chart is waited on; the checks after it take the score, rank and other
		// charts as filled by then.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lines(dash, R.id.chartCholestrol) != null;
			}
		});
		assertEquals("70", text(dash, R.id.tvYourScoreVal));
		assertEquals("1", text(dash, R.id.tvYourRankValue));
		// Net calories 300 − 120 = 180, plotted at index 1.
		assertEquals("null: 1=180.0;", lines(dash, R.id.cal_chart));
		assertEquals("null: 1=59.0 2=58.5;", lines(dash, R.id.chartWeight));
		assertEquals("HIGH BP: 1=120.0;LOW BP: 1=80.0;", lines(dash, R.id.chartBP));
		assertEquals("FASTING: 1=90.0;PP: 1=140.0;", lines(dash, R.id.chartSugarLevel));
		assertEquals("LDL: 1=130.0;HDL: 1=50.0;TRIGLYCERIDES: 1=150.0;", lines(dash, R.id.chartCholestrol));
	}

	@Test
	public void aFailedStepOffersTryAgainWhichResumesFromThatStep() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		enterReadings();
		// the dashboard's requests run in turn; the second (the week's calories) finds no server.
		// Only the dashboard's own are counted: Track Day's loads may still be starting.
		final String live = UserFunctions.SERVER_URL;
		final List<Integer> requests = new ArrayList<>();
		// Each task runs inline on the calling thread, so the URL swapped in before r.run() covers
		// only that request and is put back after it.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				boolean dashboards = false;
				for (StackTraceElement caller : new Throwable().getStackTrace()) {
					// startsWith also matches the fragment's nested classes, whose names add $ and
					// a suffix.
					dashboards |= caller.getClassName().startsWith(DashboardHealthGraphFragment.class.getName());
				}
				if (dashboards) {
					requests.add(requests.size() + 1);
				}
				// Only the dashboard's second request is sent to port 1, where the test runs no
				// server.
				UserFunctions.SERVER_URL = dashboards && requests.size() == 2 ? "http://127.0.0.1:1/" : live;
				r.run();
				UserFunctions.SERVER_URL = live;
			}
		});
		final DashboardHealthGraphFragment dash = (DashboardHealthGraphFragment) openRow(home, 1);
		assertEquals("Server not responding due to slow internet connection \nTry Again", popup(dash, true));
		assertNull(lines(dash, R.id.chartWeight));

		// OK: the week and then the readings are asked for again, the score not
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lines(dash, R.id.chartBP) != null;
			}
		});
		assertEquals("HIGH BP: 1=120.0;LOW BP: 1=80.0;", lines(dash, R.id.chartBP));
		// Four requests: score, the failed week, the week again, then the readings.
		assertEquals(4, requests.size());
	}

	@Test
	public void aDecimalCalorieValueIsPlotted() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		final DashboardHealthGraphFragment dash = (DashboardHealthGraphFragment) openRow(home, 1);
		// Waits out the screen's own load so it cannot overwrite the reply injected below.
		waitUntil(() -> dash.getView().findViewById(R.id.llProgress).getVisibility() == View.GONE);
		// Reflection reaches the protected onPostExecute; the inner task needs the fragment as its
		// outer instance, hence dash.new.
		Method reply = DashboardHealthGraphFragment.GetWeeklyCaloryTask.class.getDeclaredMethod("onPostExecute", JSONObject.class);
		reply.setAccessible(true);
		reply.invoke(dash.new GetWeeklyCaloryTask(),
				new JSONObject("{\"result\":{\"inner_status\":\"1\",\"inner_result\":{\"calory\":[{\"calory_index\":\"180.5\"}]}}}"));
		// 180.5 is plotted as is, not cut to a whole number.
		assertEquals("null: 1=180.5;", lines(dash, R.id.cal_chart));
	}
}
