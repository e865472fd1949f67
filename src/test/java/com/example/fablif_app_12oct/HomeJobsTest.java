/*
 * Checks HomeActivity's navigation drawer, toolbar picture, help pager, paid-status gate and back
 * handling under Robolectric. Because no frames are drawn, every click that starts a drawer or
 * pager slide goes through tap. tap calls settle, which advances the main looper and calls
 * computeScroll so the animation reaches its end. The row helper opens the drawer and taps a list
 * row by position. title and screen then read back the toolbar title and the fragment in
 * container_body, so each test can assert where navigation landed.
 */
package com.example.fablif_app_12oct;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.CustomViews.CustomDialog;
import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.Fragments.*;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.facebook.standin.FacebookSignIn;
import com.vlink.fablif.R;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends AppTest {

	/** Clicks the view, then lets the drawer (and any pager) run its animation to the end. */
	private static void tap(HomeActivity home, View view) {
		view.performClick();
		settle(home);
	}

	/** Robolectric draws no frames, so the slide animations are driven here: clock on, then computeScroll. */
	private static void settle(HomeActivity home) {
		// Twenty steps of 50 ms give one second of simulated time, long enough for the drawer and
		// pager scrollers to finish.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			home.findViewById(R.id.drawer_layout).computeScroll();
			home.findViewById(R.id.pager).computeScroll();
		}
	}

	private static boolean drawerOpen(HomeActivity home) {
		// isDrawerVisible is true while any part of the drawer shows, so after settle a false
		// value means fully closed.
		return ((FullDrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.LEFT);
	}

	private static String title(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.tvHomeTitle)).getText().toString();
	}

	private static Fragment screen(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.container_body);
	}

	/** Opens the drawer with the menu button and taps the row at the given position. */
	private static void row(HomeActivity home, int position) {
		tap(home, home.findViewById(R.id.ibHomeMenu));
		ListView list = (ListView) home.findViewById(R.id.lvNavList);
		// setSelection scrolls the row into view; a ListView has child views only for visible
		// rows, so the child index is the position minus the first visible position.
		list.setSelection(position);
		settle(home);
		tap(home, list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	@Test
	public void menuButtonTogglesTheDrawerAndEachRowOpensItsScreen() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		tap(home, home.findViewById(R.id.ibHomeMenu));
		assertTrue(drawerOpen(home));
		tap(home, home.findViewById(R.id.ibHomeMenu));
		assertFalse(drawerOpen(home));

		// titles and screens are indexed by drawer position; positions 5 and 9 both lead to Edit
		// Profile.
		String[] titles = { "TRACK DAY", "DASHBOARD", "JOIN GROUP", "GROUP ADMIN FUNCTIONS", "FBDT", "EDIT PROFILE",
				"ONE CHANGE", "LEADERBOARD", "FAQ", "EDIT PROFILE", "REMINDER" };
		Class<?>[] screens = { TrackDayFragment.class, DashboardHealthGraphFragment.class, JoinGroupFragment.class,
				GroupAdminFunFragment.class, FBDTFragment.class, EditProfileFragment.class, OneChangeFragment.class,
				LeaderBoardFragment.class, FAQFragment.class, EditProfileFragment.class, FragmentReminder.class };
		// Position 0 comes last so that Track Day is the screen shown when the same row is tapped
		// again below.
		for (int position : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 10, 9, 0 }) {
			row(home, position);
			assertEquals(titles[position], title(home));
			assertEquals(screens[position], screen(home).getClass());
			assertFalse(drawerOpen(home));
		}
		Fragment trackDay = screen(home);
		row(home, 0); // the screen already shown: the drawer only closes
		assertSame(trackDay, screen(home));
		assertFalse(drawerOpen(home));

		tap(home, home.findViewById(R.id.ibHomeMenu));
		// The drawer's cancel button closes it, just as the menu button does.
		tap(home, home.findViewById(R.id.btnCancel));
		assertFalse(drawerOpen(home));
	}

	@Test
	public void toolbarPictureOpensTheProfileAndTheDrawerThenShowsItsPicture() throws Exception {
		// A 3×2 PNG is uploaded as user 1's picture before login, and its result must report
		// inner_status "1".
		File picture = File.createTempFile("face", ".png");
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
		assertEquals("1", new UserFunctions().uploadImage(picture.getPath(), "1").getJSONObject("result").getString("inner_status"));

		HomeActivity home = logIn("asha@example.com", "asha123");
		tap(home, home.findViewById(R.id.ivProfilePic));
		assertEquals("EDIT PROFILE", title(home));
		assertEquals(EditProfileFragment.class, screen(home).getClass());
		// The picture's URL must be stored in preferences before a new HomeActivity can show it.
		waitUntil(() -> !prefs().getStringFromPreference("pic_url", "").isEmpty());

		// A fresh launch draws the stored picture in the drawer; width 3 and height 2 show that it
		// is the uploaded image.
		final ImageView art = (ImageView) launch(HomeActivity.class).findViewById(R.id.ivProfileArt);
		waitUntil(() -> ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth() == 3);
		assertEquals(2, ((BitmapDrawable) art.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void helpPagesPageThroughAndSkipHidesThemForGood() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		int[] pages = { R.mipmap.screen1, R.mipmap.screen2, R.mipmap.screen3 };
		assertEquals(pages.length, pager.getAdapter().getCount());
		// page keeps the last page matched, so after the loop it is the third page, whose skip
		// button is used below.
		View page = null;
		for (int i = 0; i < pages.length; i++) {
			pager.setCurrentItem(i);
			settle(home);
			for (int c = 0; c < pager.getChildCount(); c++) {
				// ViewPager keeps neighbouring pages as children too, so the page on screen is the
				// child whose left edge equals the pager's scroll position.
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
					page = pager.getChildAt(c);
				}
			}
			ImageView image = (ImageView) page.findViewById(R.id.daimajia_slider_image);
			// Equal constant states mean the image view shows the drawable from that mipmap
			// resource.
			assertSame(home.getResources().getDrawable(pages[i]).getConstantState(), image.getDrawable().getConstantState());
		}
		tap(home, page.findViewById(R.id.btnSkip));
		assertEquals(View.GONE, pager.getVisibility());

		// A new launch keeps the pager hidden, so skipping outlives the activity it happened in.
		assertEquals(View.GONE, launch(HomeActivity.class).findViewById(R.id.pager).getVisibility());
	}

	@Test
	public void helpPagesStayHiddenBehindEitherVerifyDialog() {
		// A Facebook sign-in for this account lands on HomeActivity with its social verify dialog
		// open, and the help pager stays hidden behind it.
		FacebookSignIn.setAccount("fb-john", "john@example.com", "John");
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.btnFacebook).performClick();
		HomeActivity home = next(login, HomeActivity.class);
		assertTrue(home.mSocialVerifyDialog.isShowing());
		assertEquals(View.GONE, home.findViewById(R.id.pager).getVisibility());

		// Cancelling verification asks for confirmation and yes returns to LoginActivity; an email
		// login for the same address still finds the pager hidden.
		home.mSocialVerifyDialog.findViewById(R.id.btnCancel).performClick();
		popup(home);
		home.customDialog.findViewById(R.id.btnYesPopup).performClick();
		next(home, LoginActivity.class);
		home = logIn("john@example.com", "john123");
		assertEquals(View.GONE, home.findViewById(R.id.pager).getVisibility());
	}

	private static CreateDietPlanFragment dietPlans(HomeActivity home) {
		return (CreateDietPlanFragment) screen(home).getChildFragmentManager().findFragmentById(R.id.flGroupAdminContainer);
	}

	private static String message(CustomDialog popup) {
		return ((TextView) popup.findViewById(R.id.tvMessagePopup)).getText().toString();
	}

	/**
	 * Compared exactly with the gate dialog's message, spacing and spelling included.
	 */
	private static final String NOT_PAID = "To avail this servive  please register for this feature in the One Change";

	@Test
	public void paidStatusIsAskedOnTheFirstStartAfterEachLoginAndGatesTheDietPlans() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// Login stores paid_status "0"; drawer row 3 then shows the gate popup over the diet
		// plans, and its yes button goes back to Track Day.
		assertEquals("0", prefs().getStringFromPreference("paid_status", ""));
		row(home, 3);
		CustomDialog gate = dietPlans(home).customDialog;
		assertEquals(NOT_PAID, message(gate));
		tap(home, gate.findViewById(R.id.btnYesPopup));
		assertEquals("TRACK DAY", title(home));

		// After the user is marked paid on the server, a plain relaunch still holds "0"; the
		// stored status changes only after logging out and in again below.
		pay("1");
		home = launch(HomeActivity.class);
		assertEquals("0", prefs().getStringFromPreference("paid_status", ""));

		// The profile picture opens the drawer, whose logout button asks for confirmation before
		// returning to LoginActivity.
		tap(home, home.findViewById(R.id.ivProfilePic));
		tap(home, home.findViewById(R.id.ibNavLogout));
		popup(home);
		home.customDialog.findViewById(R.id.btnYesPopup).performClick();
		next(home, LoginActivity.class);
		home = logIn("asha@example.com", "asha123");
		assertEquals("1", prefs().getStringFromPreference("paid_status", ""));
		row(home, 3);
		gate = dietPlans(home).customDialog;
		// Once paid, the diet plan fragment has either no dialog or one with a different message.
		assertTrue(gate == null || !NOT_PAID.equals(message(gate)));
	}

	@Test
	public void backClosesTheDrawerThenReturnsToTrackDayThenAsksToExit() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// Row 8 is FAQ. Back first closes the open drawer and leaves FAQ shown, then returns to
		// Track Day, and on Track Day it asks to exit; yes finishes the activity.
		row(home, 8);
		tap(home, home.findViewById(R.id.ibHomeMenu));
		home.onBackPressed();
		settle(home);
		assertFalse(drawerOpen(home));
		assertEquals("FAQ", title(home));

		home.onBackPressed();
		settle(home);
		assertEquals("TRACK DAY", title(home));
		assertEquals(TrackDayFragment.class, screen(home).getClass());

		home.onBackPressed();
		assertEquals("Do you want to exit ?", popup(home));
		home.customDialog.findViewById(R.id.btnYesPopup).performClick();
		assertTrue(home.isFinishing());
	}
}
