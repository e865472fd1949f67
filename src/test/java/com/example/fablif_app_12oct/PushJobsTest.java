/*
 * Robolectric tests for push registration and for what a push message posts and opens. recordCalls
 * starts a local HTTP server that logs each request as "method?body" and forwards it unchanged to
 * the previous SERVER_URL, returning that server's reply. It then points UserFunctions.SERVER_URL
 * at itself, so it must run before the app makes any call the test wants to see. sent looks up one
 * logged call by method name. push hands a message straight to PushNotificationService and returns
 * the notification it posted. The tests check that the stored GCM id ends the sign-up and login
 * bodies, and where a tap on a push leads when logged in or out.
 */
package com.example.fablif_app_12oct;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.example.fablif_app_12oct.Fragments.EditProfileFragment;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.example.fablif_app_12oct.Services.PushNotificationService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vlink.fablif.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushJobsTest extends AppTest {

	/**
	 * The server keeps the gcm id on the account but shows it nowhere, so what the app sends is
	 * recorded on its way: "method?form body" for each call, passed on to the server unchanged.
	 */
	private HttpServer recorder;

	/**
	 * A test that never called recordCalls leaves the field null. A delay of 0 stops the server
	 * without waiting for exchanges in progress.
	 */
	@After
	public void stopRecorder() {
		if (recorder != null) {
			recorder.stop(0);
		}
	}

	private List<String> recordCalls() throws IOException {
		// The handler runs on the server's thread while the test reads the list, so access is
		// synchronized.
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		final String target = UserFunctions.SERVER_URL;
		recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The path without its leading slash is the method name, e.g. "/login_fablif_user"
				// becomes "login_fablif_user". It is appended to the target as it stands.
				String method = ex.getRequestURI().getPath().substring(1);
				byte[] body = ex.getRequestBody().readAllBytes();
				calls.add(method + "?" + new String(body, StandardCharsets.UTF_8));
				// setDoOutput(true) followed by writing the body makes HttpURLConnection send a
				// POST with the same form bytes.
				HttpURLConnection server = (HttpURLConnection) new URL(target + method).openConnection();
				server.setDoOutput(true);
				server.getOutputStream().write(body);
				byte[] reply = server.getInputStream().readAllBytes();
				// The real server's status and exact reply length are passed back, so the app sees
				// the same response it would get directly.
				ex.sendResponseHeaders(server.getResponseCode(), reply.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(reply);
				}
			}
		});
		recorder.start();
		UserFunctions.SERVER_URL = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/";
		return calls;
	}

	/**
	 * Iterating over a copy keeps a request that arrives meanwhile from breaking the loop. The "?"
	 * suffix keeps one method name from matching a longer name that starts with it. When the
	 * method is absent, the AssertionError lists every logged call.
	 */
	private static String sent(List<String> calls, String method) {
		for (String call : new ArrayList<String>(calls)) {
			if (call.startsWith(method + "?")) {
				return call;
			}
		}
		throw new AssertionError("no " + method + " in " + calls);
	}

	/** A push message as Android hands it to the service; returns the notification it posts. */
	private static Notification push(String message) {
		Bundle data = new Bundle();
		data.putString("message", message);
		// A freshly created service gets the message directly, with "sender" as the sender, as
		// Android would deliver it.
		Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived("sender", data);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// The newest notification is the one this push just posted. If none was posted, get(-1)
		// throws.
		Notification last = all.get(all.size() - 1);
		assertEquals(message, last.extras.getString(Notification.EXTRA_TEXT));
		return last;
	}

	@Test
	public void theStartRegistersForPushAndSignUpAndLoginSendTheId() throws IOException {
		// Recording starts before LoginActivity launches, so every later call goes through the
		// recorder.
		List<String> calls = recordCalls();
		LoginActivity login = launch(LoginActivity.class);
		String id = prefs().getStringFromPreference("gcm_deviceid", "");
		// The id saved under gcm_deviceid must equal what registering with SplashActivity's class
		// name returns. That value is what both bodies below must carry.
		assertEquals(GoogleCloudMessaging.getInstance(login).register(SplashActivity.class.getName()), id);

		login.findViewById(R.id.tvSignUp).performClick();
		RegistrationActivity signUp = next(login, RegistrationActivity.class);
		type(signUp, R.id.etName, "Kiran Rao");
		type(signUp, R.id.etEmail, "kiran@example.com");
		type(signUp, R.id.etMobileNumber, "9876500011");
		type(signUp, R.id.etPassword, "kiran123");
		type(signUp, R.id.etConfirmPass, "kiran123");
		signUp.findViewById(R.id.btnCreate).performClick();
		assertEquals("You have successfully registered.", popup(signUp));
		// endsWith requires gcm_id to be the last field of the sign-up body.
		assertTrue(sent(calls, "registerWithFablif").endsWith("&gcm_id=" + id));

		// A new LoginActivity is built for the second half, which logs in as a different, already
		// existing user.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etEmail, "asha@example.com");
		type(login, R.id.etPassword, "asha123");
		login.findViewById(R.id.btnLogin).performClick();
		next(login, HomeActivity.class);
		assertTrue(sent(calls, "login_fablif_user").endsWith("&gcm_id=" + id));
	}

	@Test
	public void aPushOpensEditProfileWhenLoggedIn() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// The content intent's saved intent is what a tap on the notification would start.
		Intent tap = shadowOf(push("Your plan is ready").contentIntent).getSavedIntent();
		// with Home open, the tap hands it the intent
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, tap);
		// Idling runs the fragment transaction that the new intent posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof EditProfileFragment);
		// Covers a cold start: Home is created with the tap intent instead of receiving it while
		// open.
		home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof EditProfileFragment);
	}

	@Test
	public void aPushOpensTheLoginScreenWhenLoggedOut() {
		// With nobody logged in, the same push must target LoginActivity instead.
		Intent tap = shadowOf(push("Your plan is ready").contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
	}
}
