/*
 * Robolectric tests of the edit-profile form: when it opens by itself, the three ways to reach it,
 * each field check and the date-of-birth age limit, picture upload from gallery or camera, social
 * sign-in, and replies that come back odd or not at all. text and set read and write fields in a
 * fragment's view; form opens the form from drawer row 5 and waits for the server's profile to
 * fill it, which later assertions rely on. jpeg writes a real image file to answer the picker and
 * camera, and width reads back the bitmap width a view shows, which is how the tests see how far a
 * picture was scaled.
 */
package com.example.fablif_app_12oct;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.fablif_app_12oct.Fragments.EditProfileFragment;
import com.example.fablif_app_12oct.Fragments.TrackDayFragment;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.facebook.standin.FacebookSignIn;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.vlink.fablif.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends AppTest {

	/**
	 * Also used by OneChangeJobsTest; EditText and Button ids work too, as both extend TextView.
	 */
	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	static void set(Fragment f, int id, String s) {
		((EditText) f.getView().findViewById(id)).setText(s);
	}

	@Test
	public void aStartWithoutHeightAndWeightOpensTheFormUntilSubmitted() {
		// This user has no height or weight, so the login lands on the form.
		shown(logIn("meena@example.com", "meena123"), EditProfileFragment.class);
		// A new launch of Home opens the form again while it has not been submitted.
		HomeActivity home = launch(HomeActivity.class);
		final EditProfileFragment form = shown(home, EditProfileFragment.class);
		waitUntil(() -> text(form, R.id.etName).equals("Meena Shah"));
		assertEquals("Delhi", text(form, R.id.etCity));
		assertEquals("", text(form, R.id.etHeightFeet));
		set(form, R.id.etHeightFeet, "5");
		set(form, R.id.etHeightInch, "3");
		set(form, R.id.etWeight, "55.5");
		((Spinner) form.getView().findViewById(R.id.spLifeStyle)).setSelection(3);
		form.getView().findViewById(R.id.btnSubmit).performClick();
		assertEquals("Your profile has been updated.", popup(form, true));
		// A successful submit moves Home on to Track Day.
		shown(home, TrackDayFragment.class);

		// A later launch goes straight to Track Day, so the submitted values were kept.
		shown(launch(HomeActivity.class), TrackDayFragment.class);
	}

	@Test
	public void row5Row9AndTheToolbarPictureOpenTheFormFilledFromTheServer() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// Round 0 uses drawer row 5, round 1 row 9, and round 2 the toolbar's profile picture.
		for (int way = 0; way < 3; way++) {
			// Each round first goes back to Track Day, so the form is built anew each time rather
			// than left in place.
			openRow(home, 0);
			shown(home, TrackDayFragment.class);
			if (way == 2) {
				home.findViewById(R.id.toolbar).findViewById(R.id.ivProfilePic).performClick();
			} else {
				openRow(home, way == 0 ? 5 : 9);
			}
			final EditProfileFragment form = shown(home, EditProfileFragment.class);
			waitUntil(() -> text(form, R.id.etName).equals("Asha Rao"));
			assertEquals("asha@example.com", text(form, R.id.etEmail));
			// The stored date of birth shows as day, full month name and year.
			assertEquals("17 May 1990", text(form, R.id.etDOB));
			// Feet, inches, weight and city are joined with spaces into one check.
			assertEquals("5 4 58 Pune", text(form, R.id.etHeightFeet) + " " + text(form, R.id.etHeightInch) + " "
					+ text(form, R.id.etWeight) + " " + text(form, R.id.etCity));
			assertEquals("Moderate", ((Spinner) form.getView().findViewById(R.id.spLifeStyle)).getSelectedItem());
			assertTrue(((RadioButton) form.getView().findViewById(R.id.rbFemale)).isChecked());
		}
	}

	@Test
	public void eachCheckStopsSubmitWithItsMessage() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		final EditProfileFragment form = form(home);
		// Each case holds the field id, the bad text, the good text to restore, and the expected
		// message.
		Object[][] cases = {
				{R.id.etName, "Asha 2", "Asha Rao", "Name should be alphabets (a-z) only."},
				{R.id.etHeightFeet, "8", "5", "Wrong values! Please enter the height (ft) between 1-7."},
				{R.id.etHeightFeet, "0", "5", "Wrong values! Please enter the height (ft) between 1-7."},
				{R.id.etWeight, "29.9", "58", "Wrong values! Please enter the body weight (kgs) between 30-200."},
				{R.id.etWeight, "200.1", "58", "Wrong values! Please enter the body weight (kgs) between 30-200."},
				{R.id.etHeightInch, "12", "4", "Wrong values! Please enter the height (in) between 0-11."},
				{R.id.etCity, "Pune 4", "Pune", "Please enter city name in alphabet (a-z)."}};
		for (Object[] c : cases) {
			set(form, (Integer) c[0], (String) c[1]);
			form.getView().findViewById(R.id.btnSubmit).performClick();
			// The bad text is the assertion message, so a failure names its case; restoring the
			// good text afterwards keeps one case from masking the next.
			assertEquals((String) c[1], c[3], popup(form, true));
			set(form, (Integer) c[0], (String) c[2]);
		}
		// Tapping the date field shows the picker as a child fragment; idling the looper runs that
		// transaction before the lookup.
		form.getView().findViewById(R.id.etDOB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) form.getChildFragmentManager().findFragmentByTag(EditProfileFragment.DATEPICKER_TAG);
		assertTrue(picker.isAdded());
		// Today minus 13 years plus 1 day is one day short of the minimum age; onDateSet is called
		// directly, as if that date had been picked.
		Calendar limit = Calendar.getInstance();
		limit.add(Calendar.YEAR, -13);
		limit.add(Calendar.DATE, 1);
		form.onDateSet(picker, limit.get(Calendar.YEAR), limit.get(Calendar.MONTH), limit.get(Calendar.DATE));
		assertEquals("User should be minimum 13 year old.", popup(form, true));
		// A refused date leaves the earlier value in the field.
		assertEquals("17 May 1990", text(form, R.id.etDOB));
		// One day earlier gives exactly 13 years, which is accepted.
		limit.add(Calendar.DATE, -1);
		form.onDateSet(picker, limit.get(Calendar.YEAR), limit.get(Calendar.MONTH), limit.get(Calendar.DATE));
		String dob = new SimpleDateFormat("dd MMMM yyyy").format(limit.getTime());
		assertEquals(dob, text(form, R.id.etDOB));
		set(form, R.id.etWeight, "200");
		form.getView().findViewById(R.id.btnSubmit).performClick();
		assertEquals("Your profile has been updated.", popup(form, true));
		shown(home, TrackDayFragment.class);
		// Reopening from row 9 reloads the profile, showing both the new date and the weight were
		// stored.
		openRow(home, 9);
		final EditProfileFragment again = shown(home, EditProfileFragment.class);
		waitUntil(() -> text(again, R.id.etDOB).equals(dob));
		assertEquals("200", text(again, R.id.etWeight));
	}

	/** A real 2000 x 1600 JPEG at this path. */
	static File jpeg(File file) throws Exception {
		// mkdirs lets the path point into folders that do not exist yet, such as the camera's
		// output folder.
		file.getParentFile().mkdirs();
		// A fresh RGB buffer is all black; only its 2000 × 1600 size matters to the tests.
		ImageIO.write(new BufferedImage(2000, 1600, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The width of the bitmap the view shows, 0 for another drawable. */
	static int width(View view) {
		Object shown = ((ImageView) view).getDrawable();
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
	}

	@Test
	public void aPictureFromTheGalleryOrTheCameraIsResizedUploadedAndShownHereAndInTheDrawer() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		final EditProfileFragment form = form(home);
		final View here = form.getView().findViewById(R.id.ivProfilePic);
		final View drawer = home.findViewById(R.id.ivProfileArt);

		here.performClick();
		// The picture dialog offers gallery or camera; the gallery choice starts an ACTION_PICK
		// for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.rbGallary).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = jpeg(new File(home.getCacheDir(), "gallery.jpg"));
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// A gallery pick shows 1000 pixels wide in both places, half the file's 2000.
		waitUntil(() -> width(here) == 1000 && width(drawer) == 1000);
		String first = prefs().getStringFromPreference("pic_url", "");
		// The saved pic_url lies under the server's images/ path; the URL itself is the assertion
		// message.
		assertTrue(first, first.startsWith(UserFunctions.SERVER_URL + "images/"));

		// Registering an activity for ACTION_IMAGE_CAPTURE gives the package manager a camera that
		// can take the intent.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		here.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbCamera).performClick();
		Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
		// The camera is to write to the EXTRA_OUTPUT file the app supplied, so the test writes its
		// JPEG there first.
		jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The camera result carries no data intent; the app has to read the file it named.
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
		// A camera picture shows 250 pixels wide, one eighth of 2000.
		waitUntil(() -> width(here) == 250 && width(drawer) == 250);
		assertNotEquals(first, prefs().getStringFromPreference("pic_url", ""));

		// Empties the queue of started intents before Home is launched again.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the gallery's and the camera's intents, answered above
		}
		// A fresh Home shows the uploaded picture at 250 pixels in both the drawer and the form.
		HomeActivity next = launch(HomeActivity.class);
		openRow(next, 5);
		final View pic = shown(next, EditProfileFragment.class).getView().findViewById(R.id.ivProfilePic);
		final View art = next.findViewById(R.id.ivProfileArt);
		waitUntil(() -> width(art) == 250 && width(pic) == 250);
	}

	@Test
	public void aSocialSessionHasNoPasswordRowAndSeesItsEmailWithoutTheTypeLetter() {
		// The account given here is the one the social sign-in returns, and the form later shows
		// its name and email.
		FacebookSignIn.setAccount("fb-3", "meena@example.com", "Meena Shah");
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.btnFacebook).performClick();
		HomeActivity home = next(login, HomeActivity.class);
		final EditProfileFragment form = shown(home, EditProfileFragment.class);
		waitUntil(() -> text(form, R.id.etName).equals("Meena Shah"));
		assertEquals("meena@example.com", text(form, R.id.etEmail));
		// A social session has no password row.
		assertEquals(View.GONE, form.getView().findViewById(R.id.llPassword).getVisibility());
		set(form, R.id.etHeightFeet, "5");
		set(form, R.id.etWeight, "55");
		((Spinner) form.getView().findViewById(R.id.spLifeStyle)).setSelection(1);
		form.getView().findViewById(R.id.btnSubmit).performClick();
		assertEquals("Your profile has been updated.", popup(form, true));
	}

	/** Opens the form from drawer row 5 and waits until the server's profile fills it. */
	static EditProfileFragment form(HomeActivity home) {
		openRow(home, 5);
		final EditProfileFragment form = shown(home, EditProfileFragment.class);
		waitUntil(() -> text(form, R.id.etName).equals("Asha Rao"));
		return form;
	}

	@Test
	public void aWholeNumberWeightIsShownWhole() throws Exception {
		EditProfileFragment form = form(logIn("asha@example.com", "asha123"));
		// Calls the profile task's private onPostExecute by reflection with a hand-made reply
		// whose weight is "70".
		Method reply = EditProfileFragment.GetUserProfileTask.class.getDeclaredMethod("onPostExecute", JSONObject.class);
		reply.setAccessible(true);
		reply.invoke(form.new GetUserProfileTask(form), new JSONObject(
				"{\"result\":{\"inner_status\":\"1\",\"inner_result\":{\"user_id\":\"1\",\"weight\":\"70\",\"message\":\"\"}}}"));
		// A whole-number weight shows without a decimal part.
		assertEquals("70", text(form, R.id.etWeight));
	}

	@Test
	public void aSubmitWithNoReplyHidesTheSpinnerBehindItsMessage() {
		EditProfileFragment form = form(logIn("asha@example.com", "asha123"));
		// Nothing listens on port 1 of the loopback address, so the submit gets no reply.
		UserFunctions.SERVER_URL = "http://127.0.0.1:1/";
		form.getView().findViewById(R.id.btnSubmit).performClick();
		assertEquals("Server not responding due to slow internet connection \nTry Again", popup(form, true));
		// The progress panel is hidden once the failure message shows.
		assertEquals(View.GONE, form.getView().findViewById(R.id.llProgress).getVisibility());
	}

	@Test
	public void theCameraWithNoFolderForThePictureIsNotStarted() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		EditProfileFragment form = form(home);
		// External storage is pointed under /dev/null, where no folder can be made, so the camera
		// has nowhere to put its picture.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/dev/null/storage"));
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		// A camera activity is registered, so the failure comes from the missing folder and not
		// from the lack of a camera.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		form.getView().findViewById(R.id.ivProfilePic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbCamera).performClick();
		assertEquals("Camera Not Working", popup(form, true));
	}

	@Test
	public void aFormTheSystemRecreatedStillShowsAnUploadedPictureInTheDrawer() throws Exception {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// The form is built with its constructor and committed directly, as the system does when
		// it re-creates a fragment, not through the drawer.
		final EditProfileFragment form = new EditProfileFragment();
		home.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, form).commit();
		waitUntil(() -> text(form, R.id.etName).equals("Asha Rao"));
		final View drawer = home.findViewById(R.id.ivProfileArt);
		form.getView().findViewById(R.id.ivProfilePic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbGallary).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		File photo = jpeg(new File(home.getCacheDir(), "gallery.jpg"));
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The drawer's picture must still change to 1000 pixels, even though this form was not
		// opened through the drawer.
		waitUntil(() -> width(form.getView().findViewById(R.id.ivProfilePic)) == 1000 && width(drawer) == 1000);
	}
}
