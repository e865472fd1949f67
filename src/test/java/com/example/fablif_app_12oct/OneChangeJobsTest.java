/*
 * Robolectric tests of the One Change subscription screen: the subscribe-and-pay round trip, and
 * which panel and buttons show for an unpaid plan, an active one, one in its last fifteen days, an
 * expired one and an unknown user id. open reaches the screen and waits for its progress panel to
 * hide. subscribe drives the payment activity, then brings Home back through pause, stop, restart
 * and resume and waits for the screen to settle again. planEnds writes a plan's end date inside
 * the in-process server by reflection.
 */
package com.example.fablif_app_12oct;

import android.content.Intent;
import android.view.View;

import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Fragments.OneChangeFragment;
import com.example.fablif_app_12oct.Fragments.TrackDayFragment;
import com.payu.standin.PaymentGateway;
import com.vlink.fablif.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;

import server.FabServer;

import static com.example.fablif_app_12oct.ProfileJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OneChangeJobsTest extends AppTest {

	/** Opens One Change from the drawer (by way of Track Day) and waits for the server's state. */
	static OneChangeFragment open(HomeActivity home) {
		openRow(home, 0);
		shown(home, TrackDayFragment.class);
		openRow(home, 6);
		final OneChangeFragment screen = shown(home, OneChangeFragment.class);
		// llProgress going GONE is the test's signal that the screen has applied the server's
		// reply.
		waitUntil(() -> screen.getView().findViewById(R.id.llProgress).getVisibility() == View.GONE);
		return screen;
	}

	static boolean showing(OneChangeFragment screen, int id) {
		return screen.getView().findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Sets when user 1's plan ends; the server has no clock to move, so a test sets the date it keeps. */
	void planEnds(LocalDate date) throws Exception {
		// Reflection reaches the server's private store field, calls its private user(String)
		// lookup and writes the LocalDate paidUntil field of the returned record; renaming any of
		// these fails at run time, not at compile time.
		Field store = FabServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Method user = store.getType().getDeclaredMethod("user", String.class);
		user.setAccessible(true);
		Object asha = user.invoke(store.get(server), "1");
		Field paidUntil = asha.getClass().getDeclaredField("paidUntil");
		paidUntil.setAccessible(true);
		paidUntil.set(asha, date);
	}

	/** Taps Subscribe, pays on the payment screen and returns to Home; gives what the user was told. */
	static String subscribe(ActivityController<HomeActivity> home, final OneChangeFragment screen) {
		screen.getView().findViewById(R.id.btnSubscribe).performClick();
		// next returns the activity Home started, here the payment screen.
		OneChangePaymentActivity payment = next(home.get(), OneChangePaymentActivity.class);
		// Home is paused and stopped while the payment screen is in front, as in a real launch, so
		// that restart and resume can bring it back afterwards.
		home.pause().stop();
		payment.findViewById(R.id.btnPay).performClick();
		String told = popup(payment);
		// Confirming the popup finishes the payment activity, which the next line checks.
		payment.customDialog.findViewById(R.id.btnYesPopup).performClick();
		assertTrue(payment.isFinishing());
		home.restart().start().resume();
		waitUntil(() -> screen.getView().findViewById(R.id.llProgress).getVisibility() == View.GONE);
		return told;
	}

	@Test
	public void subscribeIsToldUnpaidUntilTheGatewayPaysThenThePlanIsActive() {
		// Logs in by hand instead of through logIn, so the test holds the ActivityController that
		// subscribe needs to drive Home's lifecycle.
		final LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.etEmail, "asha@example.com");
		type(login, R.id.etPassword, "asha123");
		login.findViewById(R.id.btnLogin).performClick();
		final Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it finds; polling ends when the
		// login reply starts Home.
		waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup();

		OneChangeFragment screen = open(home.get());
		assertEquals("Subscribe Now", text(screen, R.id.btnSubscribe));
		// While the gateway is unpaid, the flow reports the failure and the subscribe panel stays.
		assertEquals("Your payment was not completed. Please try again.", subscribe(home, screen));
		assertTrue(showing(screen, R.id.llSubsciption));
		assertEquals("Subscribe Now", text(screen, R.id.btnSubscribe));

		// Once the gateway reports paid, the same tap makes the plan active.
		PaymentGateway.setPaid(true);
		assertEquals("Your payment was successful. Your One Change plan is active.", subscribe(home, screen));
		assertTrue(showing(screen, R.id.llOneChange) && !showing(screen, R.id.llSubsciption));
		assertTrue(text(screen, R.id.tvFirstMsg).startsWith("Your One Change: "));
		assertTrue(text(screen, R.id.tvSecondMsg).startsWith("Your One Change plan is active until "));
		// A new plan starts at day 1 of 90, and the upgrade button stays hidden.
		assertTrue(text(screen, R.id.tvThirdMsg).startsWith("Day 1 of 90: "));
		assertEquals(View.GONE, screen.getView().findViewById(R.id.btnUpgrade).getVisibility());
	}

	@Test
	public void upgradeShowsInTheLastFifteenDaysAndAfterExpiryAnUnknownUserGetsTheConditionText() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// Fifteen days left is still outside the upgrade window; fourteen days left brings the
		// button.
		planEnds(LocalDate.now().plusDays(15));
		assertEquals(View.GONE, open(home).getView().findViewById(R.id.btnUpgrade).getVisibility());
		planEnds(LocalDate.now().plusDays(14));
		OneChangeFragment screen = open(home);
		assertTrue(showing(screen, R.id.llOneChange) && showing(screen, R.id.btnUpgrade));
		screen.getView().findViewById(R.id.btnUpgrade).performClick();
		// Upgrade leads to the same payment activity as Subscribe.
		next(home, OneChangePaymentActivity.class);

		// A plan that ended yesterday shows the subscribe panel again, with its button labelled
		// for upgrading.
		planEnds(LocalDate.now().minusDays(1));
		screen = open(home);
		assertTrue(showing(screen, R.id.llSubsciption) && !showing(screen, R.id.llOneChange));
		assertEquals("Upgrade Subscription", text(screen, R.id.btnSubscribe));

		// Saving a user_id the server does not know makes the screen show the condition text
		// instead of either panel.
		Preference account = prefs();
		account.saveStringInPreference("user_id", "99");
		account.commitPreference();
		screen = open(home);
		assertTrue(showing(screen, R.id.llCondition) && !showing(screen, R.id.llSubsciption));
		assertEquals("Please sign in again to see your One Change.", text(screen, R.id.tvCondition));
		// Click here takes the user back to Track Day.
		screen.getView().findViewById(R.id.btnClickHere).performClick();
		shown(home, TrackDayFragment.class);
	}
}
