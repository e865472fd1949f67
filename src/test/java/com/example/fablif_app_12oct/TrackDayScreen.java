package com.example.fablif_app_12oct;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fablif_app_12oct.Dao.FoodSearchDao;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import org.junit.After;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the Track Day job tests: the screen's tabs, suggestions, the wheel dialog, popups. */
abstract class TrackDayScreen extends AppTest {

	protected HomeActivity home;

	/**
	 * Lets the screen's background loads end while the server still answers, so none outlives the
	 * test, and hides the window again: a shown one left behind keeps redrawing in later tests.
	 */
	@After
	public void settle() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while ((((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
				|| !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < deadline);
		if (home != null) {
			show(false);
		}
	}

	/** Logs in (Track Day opens) with its window shown and focused, as a search dropdown needs. */
	protected HomeActivity open(String email, String password) {
		home = logIn(email, password);
		focus();
		return home;
	}

	/** Robolectric leaves an activity's window GONE and unfocused; a search dropdown needs both. */
	protected void focus() {
		show(true);
		waitUntil(() -> home.getWindow().getDecorView().hasWindowFocus());
	}

	private void show(boolean shown) {
		Object root = home.getWindow().getDecorView().getViewRootImpl();
		ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, shown));
		((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(shown);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ViewPager pager() {
		return (ViewPager) home.findViewById(R.id.viewpager);
	}

	/** The tab's fragment, its page selected as a tap on the tab does. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T tab(Class<T> type) {
		Fragment trackDay = home.getSupportFragmentManager().findFragmentById(R.id.container_body);
		for (Fragment f : trackDay.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				pager().setCurrentItem(trackDay.getChildFragmentManager().getFragments().indexOf(f));
				return (T) f;
			}
		}
		throw new AssertionError(type + " not shown");
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for the view to show the text (it follows broadcasts and background loads). */
	protected static void assertShows(String expected, final View root, final int id) {
		try {
			waitUntil(() -> text(root, id).equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, text(root, id));
		}
	}

	protected static void waitShown(final View root, final int id) {
		waitUntil(() -> root.findViewById(id).getVisibility() == View.VISIBLE);
	}

	/** Row i of a list or grid once it has n rows, as its adapter draws it. */
	protected static View row(View root, int listId, final int n, int i) {
		final AdapterView<?> list = (AdapterView<?>) root.findViewById(listId);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.isShown());
		return list.getAdapter().getView(i, null, list);
	}

	/** "name calories quantity" of an entry row (the Food and Activity tabs' or My Day's). */
	protected static String entry(View row) {
		if (row.findViewById(R.id.tvListFoodItems) == null) {
			return text(row, R.id.tvFoodTitle) + " " + text(row, R.id.tvFoodCalories) + " " + text(row, R.id.tvFoodQty);
		}
		return text(row, R.id.tvListFoodItems) + " " + text(row, R.id.tvListFoodCal) + " " + text(row, R.id.tvListFoodQty);
	}

	/** Types into a search box and taps the suggestion with this title (Robolectric's getCurrentFocus is set by hand). */
	protected void pick(int fieldId, View root, String typed, String title) {
		final AutoCompleteTextView field = (AutoCompleteTextView) root.findViewById(fieldId);
		focus();
		field.requestFocus();
		shadowOf(home).setCurrentFocus(field);
		field.setText(typed);
		waitUntil(() -> field.isPopupShowing());
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		ListView list = popup.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FoodSearchDao) list.getAdapter().getItem(i)).search_title.equals(title)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(title + " not suggested");
	}

	/** The quantity dialog once it shows. */
	protected static Dialog wheelDialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.city) != null);
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Taps Submit and waits for the tab's list to reload. */
	protected static void submit(Dialog dialog, View root, int listId) {
		final AdapterView<?> list = (AdapterView<?>) root.findViewById(listId);
		final Object before = list.getAdapter();
		dialog.findViewById(R.id.btnDialogSubmit).performClick();
		waitUntil(() -> list.getAdapter() != before);
	}

	protected static void turn(Dialog dialog, int index) {
		((WheelView) dialog.findViewById(R.id.city)).setCurrentItem(index);
	}

	protected static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** An entry made before the test's screen opens. */
	protected static void entry(String userId, String date, String itemId, String calory, String type, String qty) throws Exception {
		assertEquals("1", new UserFunctions().addFoodItemsTask(userId, date, itemId, calory, type, qty)
				.getJSONObject("result").getString("inner_status"));
	}
}
