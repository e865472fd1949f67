package com.example.fablif_app_12oct;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.CustomViews.CustomDialog;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Fragments.BaseFragment;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.facebook.standin.FacebookSignIn;
import com.google.plus.standin.GooglePlusSignIn;
import com.payu.standin.PaymentGateway;
import com.vlink.fablif.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.FabServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the server replacement runs in-process on a free port and the app is
 * pointed at it; background work is waited for by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected FabServer server;

	@Before
	public void startServer() {
		server = FabServer.start(0);
		UserFunctions.SERVER_URL = "http://127.0.0.1:" + server.port() + "/";
	}

	@After
	public void stopServer() {
		// a request that a screen left running answers here, not in the next test
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
		server.stop();
		// the support library's LocalBroadcastManager is a process-wide singleton: drop this test's one,
		// or the screens left from it would still answer the next test's broadcasts
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		PaymentGateway.setPaid(false);
		FacebookSignIn.setAccount(null, null, null);
		GooglePlusSignIn.setAccount(null, null, null);
	}

	protected static Preference prefs() {
		return new Preference(RuntimeEnvironment.getApplication());
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	protected static void waitUntil(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > deadline) {
					fail("timed out waiting");
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one, checks its class and starts it. */
	protected static <T extends Activity> T next(final Activity from, Class<T> expected) {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** The text of the shared popup once it shows. */
	protected static String popup(final BaseActivity activity) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.customDialog != null && activity.customDialog.isShowing();
			}
		});
		return ((TextView) activity.customDialog.findViewById(R.id.tvMessagePopup)).getText().toString();
	}

	/** Taps drawer row i as the drawer's list builds it and returns the screen Home then shows. */
	protected static Fragment openRow(HomeActivity home, int i) {
		ListView rows = (ListView) home.findViewById(R.id.lvNavList);
		rows.getAdapter().getView(i, null, rows).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.container_body);
	}

	/** The fragment in Home's container once it is of this class. */
	protected static <T extends Fragment> T shown(final HomeActivity home, final Class<T> type) {
		waitUntil(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.container_body)));
		return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.container_body));
	}

	/** The text of a fragment's popup once it shows; OK is pressed when ok is true. */
	protected static String popup(final BaseFragment f, boolean ok) {
		waitUntil(() -> f.customDialog != null && f.customDialog.isShowing());
		CustomDialog d = f.customDialog;
		String text = ((TextView) d.findViewById(R.id.tvMessagePopup)).getText().toString();
		if (ok) {
			d.findViewById(R.id.btnYesPopup).performClick();
		}
		return text;
	}

	/** The payment gateway's success notice for the user, as the payment stand-in sends it to the server. */
	protected static void pay(String uid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(UserFunctions.SERVER_URL + "payment_success").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("udf1=" + uid + "&status=success&txnid=fab" + uid + "07").getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}

	protected static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		assertNotNull(field);
		field.setText(text);
	}

	/** Starts the app at its launcher and waits for the screen it opens. */
	protected <T extends Activity> T launch(Class<T> expected) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return next(splash, expected);
	}

	/** Logs in through the login screen and returns the Home screen it opens. */
	protected HomeActivity logIn(String email, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.etEmail, email);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		return next(login, HomeActivity.class);
	}
}
