/*
 * Drives the account screens end to end under Robolectric, starting each flow at the launcher
 * through AppTest's launch or logIn and following each started screen with next. Helpers read the
 * shared popup of a BaseActivity, find Home's verify dialog and build a real GSM SMS-DELIVER PDU,
 * so an OTP reaches the verify screen's field through the app's SMS receiver as on a phone. OTPs
 * are taken from the server's lastOtp once the screen that asks for them has opened, and outcomes
 * are checked through popups, the fragment in Home's container and stored preferences.
 */
package com.example.fablif_app_12oct;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fablif_app_12oct.Fragments.EditProfileFragment;
import com.example.fablif_app_12oct.Fragments.TrackDayFragment;
import com.vlink.fablif.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in, sign up with its OTP, verify later, forgot password, log out. */
public class AccountJobsTest extends AppTest {

	/** The fragment Home shows in its container. */
	static Fragment shown(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.container_body);
	}

	/** Home's verify dialog (normal or social) when it shows, else null. */
	static Dialog verifyDialog() {
		// Only a dialog still showing and holding tvVerifyMsg counts, so the shared popup and
		// dismissed dialogs from earlier steps are skipped; the first match in ShadowDialog's list
		// wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.tvVerifyMsg) != null) {
				return d;
			}
		}
		return null;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Delivers text as an incoming SMS, as the phone does: SMS_RECEIVED with one GSM SMS-DELIVER PDU. */
	static void sms(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String sender = "919876500000";
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: 12 here, for the 6 bytes written below.
		pdu.write(sender.length());
		pdu.write(0x91);
		// Two digits go into each byte with the second in the high nibble, and an odd last digit
		// is paired with 0xF: "12" gives 0x21, a lone "5" gives 0xF5.
		for (int i = 0; i < sender.length(); i += 2) {
			int hi = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
			pdu.write(hi << 4 | (sender.charAt(i) - '0'));
		}
		pdu.write(0); // PID
		pdu.write(0); // DCS: 7-bit default alphabet
		pdu.write(new byte[] {0x52, 0x10, 0x51, 0x21, 0x43, 0x65, 0x00}, 0, 7);
		// The user-data length is the number of characters (septets), not of packed bytes.
		pdu.write(text.length());
		// Seven bits per character rounded up to whole bytes: the 38-character texts the tests
		// send take 266 bits, so 34 bytes.
		byte[] packed = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0; i < text.length(); i++) {
			// Character values go in unchanged, which the 7-bit default alphabet reads back as the
			// same letters, digits and spaces the tests send.
			int c = text.charAt(i), bit = i * 7;
			// Character i starts at bit i*7; its low bits are ORed into that byte, and the byte
			// cast drops the bits that overflow it.
			packed[bit / 8] |= (byte) (c << (bit % 8));
			// At offset 0 or 1 all seven bits fit; from offset 2 on the top bits spill into the
			// next byte: for i = 1 (bit 7), byte 0 gets only the lowest bit and byte 1 gets c >>
			// 1.
			if (bit % 8 > 1) {
				packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
			}
		}
		pdu.write(packed, 0, packed.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The receiver reads pdus as an array of byte arrays and hands format to the PDU parser on
		// API 23 and up.
		sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Idling the main looper runs the broadcast's receivers before sms returns, so the OTP
		// field can be checked at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String field(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The shared popup's text, once it shows; the popup is then closed. */
	static String said(BaseActivity activity) {
		// Dismissing lets the next popup call wait for the dialog to show again instead of reading
		// this text at once.
		String text = popup(activity);
		activity.customDialog.dismiss();
		return text;
	}

	/** Taps the shared popup's OK / Yes button. */
	static void ok(BaseActivity activity) {
		// popup waits until the dialog shows, so the tap never lands on a hidden button.
		popup(activity);
		activity.customDialog.findViewById(R.id.btnYesPopup).performClick();
	}

	static void assertNoNextActivity(Activity activity) {
		// Idling first records any start the last click queued, so a late start is not missed.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void logInOpensTrackDayForAVerifiedUserWithHeightAndWeight() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		assertTrue(shown(home) instanceof TrackDayFragment);
		assertNull(verifyDialog());
		assertTrue(prefs().getbooleanFromPreference("is_login", false));
	}

	@Test
	public void logInWithHeightOrWeightUnknownOpensEditProfile() {
		HomeActivity home = logIn("meena@example.com", "meena123");
		assertTrue(shown(home) instanceof EditProfileFragment);
	}

	@Test
	public void logInShowsTheMessageForAWrongPasswordOrAnEmptyField() {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.etEmail, "asha@example.com");
		type(login, R.id.etPassword, "wrong1");
		click(login, R.id.btnLogin);
		assertEquals("Invalid email or password.", said(login));
		type(login, R.id.etPassword, "");
		click(login, R.id.btnLogin);
		assertEquals("Please enter password.", said(login));
		// The password is still empty here, so this expects the email check to come before the
		// password check.
		type(login, R.id.etEmail, "");
		click(login, R.id.btnLogin);
		assertEquals("Please enter email.", popup(login));
		assertNoNextActivity(login);
	}

	@Test
	public void signUpCreatesTheAccountAndTheSmsOtpVerifiesIt() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tvSignUp);
		RegistrationActivity reg = next(login, RegistrationActivity.class);
		type(reg, R.id.etName, "Nina Paul");
		type(reg, R.id.etEmail, "nina@example.com");
		type(reg, R.id.etMobileNumber, "9123456789");
		type(reg, R.id.etPassword, "nina123");
		type(reg, R.id.etConfirmPass, "nina123");
		click(reg, R.id.btnCreate);
		assertEquals("You have successfully registered.", popup(reg));
		ok(reg);
		AccountVerifyActivity verify = next(reg, AccountVerifyActivity.class);
		// The server's last OTP for the registered mobile; null would mean none was sent.
		String otp = server.lastOtp("9123456789");
		assertNotNull(otp);
		sms("Your FabLif verification code is " + otp);
		// Filled by the SMS alone; nothing is typed into etOTP in this test.
		assertEquals(otp, field(verify, R.id.etOTP));
		click(verify, R.id.btnVerifyOTP);
		ok(verify);
		HomeActivity home = next(verify, HomeActivity.class);
		assertNull(verifyDialog());
		assertEquals(1, prefs().getIntFromPreference("verification_status", 0));
	}

	@Test
	public void signUpChecksItsFieldsAndShowsTheServersMessage() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tvSignUp);
		RegistrationActivity reg = next(login, RegistrationActivity.class);
		// Columns: name, email, mobile, password, confirmation, expected message; each row breaks
		// one rule, and the last differs from a valid sign-up only by an email already on the
		// server.
		String[][] cases = {
				{"", "", "", "", "", "Hey! We need this information to keep you health and well. Please provide all information"},
				{"Nina 2", "nina@example.com", "9123456789", "nina123", "nina123", "Name should be alphabets (a-z) only."},
				{"Nina", "nina@example", "9123456789", "nina123", "nina123", "Please enter valid email."},
				{"Nina", "nina@example.com", "912345", "nina123", "nina123", "Enter valid 10-digit mobile number."},
				{"Nina", "nina@example.com", "9123456789", "nina", "nina", "Password should be minimum 6-digit."},
				{"Nina", "nina@example.com", "9123456789", "nina123", "nina124", "Confirmation password should be same as password."},
				{"Nina", "ravi@example.com", "9123456789", "nina123", "nina123", "This email is already registered."}};
		int[] ids = {R.id.etName, R.id.etEmail, R.id.etMobileNumber, R.id.etPassword, R.id.etConfirmPass};
		for (String[] c : cases) {
			// All five fields are retyped for each case so no value carries over from the row
			// before.
			for (int i = 0; i < ids.length; i++) {
				type(reg, ids[i], c[i]);
			}
			click(reg, R.id.btnCreate);
			assertEquals(c[5], said(reg));
		}
		assertNoNextActivity(reg);
	}

	@Test
	public void anUnverifiedUserVerifiesLaterFromHomesDialog() {
		HomeActivity home = logIn("john@example.com", "john123");
		Dialog dialog = verifyDialog();
		assertNotNull(dialog);
		assertEquals("Logged in with FabLif. Please verify your mobile number to proceed", text(dialog, R.id.tvVerifyMsg));
		assertTrue(dialog.findViewById(R.id.btnVerifyNumber).isShown());
		dialog.findViewById(R.id.btnVerifyNumber).performClick();
		AccountVerifyActivity verify = next(home, AccountVerifyActivity.class);
		// Opening the verify screen has already sent an OTP to the user's number.
		assertNotNull(server.lastOtp("9000000004"));

		// Four digits fail the length check; "00000" below has the right length but is refused as
		// wrong.
		type(verify, R.id.etOTP, "1234");
		click(verify, R.id.btnVerifyOTP);
		assertEquals("Please enter 5-digit OTP.", said(verify));
		type(verify, R.id.etOTP, "00000");
		click(verify, R.id.btnVerifyOTP);
		assertEquals("The OTP is not valid. Please try again.", said(verify));
		click(verify, R.id.tvResendOtp);
		assertEquals("OTP resend successfully.", popup(verify));
		ok(verify);
		// lastOtp is read after the resend, so the SMS carries the newest code.
		sms("Your FabLif verification code is " + server.lastOtp("9000000004"));
		click(verify, R.id.btnVerifyOTP);
		ok(verify);
		next(verify, HomeActivity.class);
		assertNull(verifyDialog());
	}

	@Test
	public void socialLoginWithoutAMobileUpdatesAndVerifiesIt() {
		// The account the Facebook sign-in returns for this test; AppTest's @After clears it.
		com.facebook.standin.FacebookSignIn.setAccount("fb-77", "tara@example.com", "Tara Das");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btnFacebook);
		HomeActivity home = next(login, HomeActivity.class);
		Dialog dialog = verifyDialog();
		assertNotNull(dialog);
		assertEquals("Logged in with Facebook. Please update your mobile number to proceed.", text(dialog, R.id.tvVerifyMsg));
		// A social user with no mobile gets only the update button, not the verify one.
		assertEquals(View.GONE, dialog.findViewById(R.id.btnVerifyNumber).getVisibility());
		assertTrue(dialog.findViewById(R.id.btnUpdateNumber).isShown());
		dialog.findViewById(R.id.btnUpdateNumber).performClick();
		UpdateMobileActivity update = next(home, UpdateMobileActivity.class);
		// A number held by another account is refused and the screen stays open for a second try.
		type(update, R.id.etMobilenumber, "9000000001");
		click(update, R.id.btnSend);
		assertEquals("This mobile number is already registered with another account.", said(update));
		type(update, R.id.etMobilenumber, "9555512345");
		click(update, R.id.btnSend);
		SocialVerifyAccount verify = next(update, SocialVerifyAccount.class);
		sms("Your FabLif verification code is " + server.lastOtp("9555512345"));
		click(verify, R.id.btnVerifyOTP);
		home = next(verify, HomeActivity.class);
		assertNull(verifyDialog());
		assertTrue(shown(home) instanceof EditProfileFragment);
	}

	@Test
	public void socialLoginCancelledStaysOnTheLoginScreen() {
		LoginActivity login = launch(LoginActivity.class);
		// No Google+ account is set here, and the screen reports a cancelled login.
		click(login, R.id.btnGooglePlus);
		assertEquals("Google+ login cancelled.", popup(login));
		assertNoNextActivity(login);
	}

	@Test
	public void forgotPasswordSetsANewPasswordByOtp() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tvForgotPass);
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		type(forgot, R.id.etMobilenumber, "9000000002");
		click(forgot, R.id.btnSend);
		ForgotVerifyActivity verify = next(forgot, ForgotVerifyActivity.class);
		sms("Your FabLif verification code is " + server.lastOtp("9000000002"));
		click(verify, R.id.btnVerifyOTP);
		ok(verify);
		ChangePassActivity change = next(verify, ChangePassActivity.class);
		type(change, R.id.etNewPass, "ravi456");
		type(change, R.id.etConfirmPass, "ravi456");
		click(change, R.id.btnChangeSubmit);
		ok(change);
		// After the change the app returns to the login screen, where the old password is refused
		// and the new one opens Home.
		login = next(change, LoginActivity.class);
		type(login, R.id.etEmail, "ravi@example.com");
		type(login, R.id.etPassword, "ravi123");
		click(login, R.id.btnLogin);
		assertEquals("Invalid email or password.", said(login));
		logIn("ravi@example.com", "ravi456");
	}

	@Test
	public void forgotPasswordShowsTheServersMessageForAnUnregisteredNumber() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tvForgotPass);
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		type(forgot, R.id.etMobilenumber, "9111111111");
		click(forgot, R.id.btnSend);
		// The message comes from the server, and no screen is started.
		assertEquals("This mobile number is not registered.", popup(forgot));
		assertNoNextActivity(forgot);
	}

	@Test
	public void logOutFromEditProfileOpensTheLoginScreenAndSoDoesTheNextStart() {
		HomeActivity home = logIn("asha@example.com", "asha123");
		// The profile picture opens Edit Profile, which shows the logout button.
		click(home, R.id.ivProfilePic);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(home) instanceof EditProfileFragment);
		assertTrue(home.findViewById(R.id.ibNavLogout).isShown());
		click(home, R.id.ibNavLogout);
		assertEquals("Do you want to logout?", popup(home));
		ok(home);
		next(home, LoginActivity.class);
		// Home finishes, and launching again lands on the login screen, so the logged-out state
		// outlives it.
		assertTrue(home.isFinishing());
		launch(LoginActivity.class);
	}

	@Test
	public void logOutFromUpdateMobilesCancelOpensTheLoginScreen() throws Exception {
		com.google.plus.standin.GooglePlusSignIn.setAccount("g-5", "uma@example.com", "Uma");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btnGooglePlus);
		HomeActivity home = next(login, HomeActivity.class);
		// A new Google+ user gets the update dialog, as the Facebook case above checks.
		verifyDialog().findViewById(R.id.btnUpdateNumber).performClick();
		UpdateMobileActivity update = next(home, UpdateMobileActivity.class);
		click(update, R.id.btnCancel);
		assertEquals("Do you want to logout?", popup(update));
		ok(update);
		next(update, LoginActivity.class);
		// the next user on the phone gets their own paid status
		pay("1");
		logIn("asha@example.com", "asha123");
		// Expects the value from asha's own payment, made after the Google+ user logged out.
		assertEquals("1", prefs().getStringFromPreference("paid_status", ""));
	}
}
