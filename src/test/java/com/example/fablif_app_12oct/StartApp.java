package com.example.fablif_app_12oct;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.vlink.fablif.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the server replacement and the app from its launcher, follows each screen
 * it starts and saves a screenshot of each to target/screens/. The example logs in as a seeded user.
 * Not part of the test run (pom.xml excludes it); `mvn -B test -Dtest=StartApp` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
		save(splash, "1-splash");
		LoginActivity login = next(splash, LoginActivity.class);
		save(login, "2-login");
		type(login, R.id.etEmail, "asha@example.com");
		type(login, R.id.etPassword, "asha123");
		login.findViewById(R.id.btnLogin).performClick();
		HomeActivity home = next(login, HomeActivity.class);
		save(home, "3-home-help");
		home.findViewById(R.id.btnSkip).performClick();
		save(home, "4-track-day");
	}

	private static void save(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + name + ": " + activity.getClass().getSimpleName());
	}
}
