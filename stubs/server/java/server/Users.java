// Part of the stand-in for the app's backend web server (see FabServer).
package server;

import static server.FabServer.field;
import static server.FabServer.obj;
import static server.FabServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Routes for accounts, OTPs, the profile, One Change and its payment, FAQ and FBDT. */
final class Users {

	/** Length of the One Change plan bought through payment_success. */
	static final int ONE_CHANGE_DAYS = 90;

	private final Store store;

	Users(Store store) {
		this.store = store;
	}

	void register(Map<String, FabServer.Route> routes) {
		routes.put("registerWithFablif", this::signUp);
		routes.put("login_fablif_user", this::login);
		routes.put("social_login", this::socialLogin);
		routes.put("resendOTPVerify", this::resendOtp);
		routes.put("accountOTPVerify", this::accountOtpVerify);
		routes.put("social_otp_verify", this::socialOtpVerify);
		routes.put("update_mobile", this::updateMobile);
		routes.put("updatePassword", this::updatePassword);
		routes.put("getUserProfile", this::profile);
		routes.put("editProfileDetial", this::editProfile);
		routes.put("uploadImage", this::uploadImage);
		routes.put("getPaidGroupMembers", this::paidStatus);
		routes.put("getOneChange", this::oneChange);
		routes.put("payment_success", this::paymentSuccess);
		routes.put("payment_failure", this::paymentFailure);
		routes.put("getFaqData", f -> faq());
		routes.put("fbdtSubmitTask", this::fbdt);
	}

	// --- accounts ---

	private JSONObject signUp(Map<String, String> f) throws Exception {
		String email = field(f, "email"), mobile = field(f, "mobile"), password = field(f, "password");
		if (field(f, "name").isEmpty() || !email.contains("@") || mobile.length() < 10 || password.length() < 6) {
			return reply(-1, "Please enter your name, a valid email, a 10-digit mobile number and a password of at least 6 characters.");
		}
		if (store.userByEmail(email) != null) {
			return reply(-1, "This email is already registered.");
		}
		if (store.userByMobile(mobile) != null) {
			return reply(-1, "This mobile number is already registered.");
		}
		Store.User u = new Store.User();
		u.id = store.newUserId();
		u.email = email;
		u.password = password;
		u.name = field(f, "name");
		u.mobile = mobile;
		u.gcmId = field(f, "gcm_id");
		store.users.put(u.id, u);
		store.sendOtp(mobile);
		return reply(1, obj("user_id", u.id, "user_name", field(f, "username"), "email", u.email, "mobile", u.mobile,
				"physic_flag", String.valueOf(u.physicKnown())));
	}

	private JSONObject login(Map<String, String> f) throws Exception {
		Store.User u = store.userByEmail(field(f, "email"));
		if (u == null || u.password == null || !u.password.equals(field(f, "password"))) {
			return reply(-1, "Invalid email or password.");
		}
		u.session = "NORMAL";
		u.gcmId = field(f, "gcm_id");
		return reply(1, obj("user_id", u.id, "email", u.email, "name", u.name, "mobile", u.mobile,
				"verification_status", u.verified ? "1" : "0", "physic_flag", String.valueOf(u.physicKnown())));
	}

	/** Finds the account by email, or creates it (no mobile, no height or weight). */
	private JSONObject socialLogin(Map<String, String> f) throws Exception {
		String type = field(f, "social_type"), email = field(f, "email");
		if (!(type.equals("FB") || type.equals("GPLUS")) || !email.contains("@")) {
			return reply(-1, "Sign-in failed: no email was received from your social account.");
		}
		Store.User u = store.userByEmail(email);
		if (u == null) {
			u = new Store.User();
			u.id = store.newUserId();
			u.email = email;
			u.name = field(f, "name").isEmpty() ? null : field(f, "name");
			store.users.put(u.id, u);
		}
		u.session = type;
		return reply(1, obj("user_id", u.id, "email", u.email, "name", u.name, "mobile", u.mobile,
				"verification_status", u.verified ? "1" : "0", "height", u.height(), "weight", u.weightText()));
	}

	private JSONObject resendOtp(Map<String, String> f) throws Exception {
		String mobile = field(f, "mobile");
		if (mobile.isEmpty() || store.userByMobile(mobile) == null) {
			return reply(-1, "This mobile number is not registered.");
		}
		store.sendOtp(mobile);
		return reply(1, "An OTP has been sent to " + mobile + ".");
	}

	/** Account verification and forgot-password both check the OTP sent to the mobile. */
	private JSONObject accountOtpVerify(Map<String, String> f) throws Exception {
		String mobile = field(f, "mobile");
		Store.User u = mobile.isEmpty() ? null : store.userByMobile(mobile);
		if (u == null) {
			return reply(-1, "This mobile number is not registered.");
		}
		if (!store.takeOtp(mobile, field(f, "otp"))) {
			return reply(0, "The OTP is not valid. Please try again.");
		}
		u.verified = true;
		return reply(1, "Your mobile number has been verified.");
	}

	private JSONObject socialOtpVerify(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		if (u == null) {
			return reply(-1, "Account not found.");
		}
		String mobile = field(f, "mobile").isEmpty() ? u.mobile : field(f, "mobile");
		if (mobile == null) {
			// nothing to verify yet: the app goes on to ask for a mobile number
			return reply(1, socialAccount(u, false));
		}
		if (!mobile.equals(u.mobile)) {
			return reply(-1, "This mobile number does not belong to your account.");
		}
		if (!store.takeOtp(mobile, field(f, "otp"))) {
			return reply(0, "The OTP is not valid. Please try again.");
		}
		u.verified = true;
		return reply(1, socialAccount(u, true));
	}

	private JSONObject socialAccount(Store.User u, boolean entered) throws Exception {
		return obj("entery_status", String.valueOf(entered), "user_id", u.id, "name", u.name, "email", u.email,
				"verification_status", u.verified ? "1" : "0", "mobile", u.mobile, "height", u.height(),
				"weight", u.weightText());
	}

	/** Sets the new number (unverified) and sends it an OTP; social_otp_verify confirms it. */
	private JSONObject updateMobile(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		String mobile = field(f, "mobile");
		if (u == null) {
			return reply(-1, "Account not found.");
		}
		if (mobile.length() < 10) {
			return reply(-1, "Please enter a valid mobile number.");
		}
		Store.User other = store.userByMobile(mobile);
		if (other != null && other != u) {
			return reply(-1, "This mobile number is already registered with another account.");
		}
		u.mobile = mobile;
		u.verified = false;
		store.sendOtp(mobile);
		return reply(1, "An OTP has been sent to " + mobile + ".");
	}

	private JSONObject updatePassword(Map<String, String> f) throws Exception {
		String mobile = field(f, "mobile"), password = field(f, "password");
		Store.User u = mobile.isEmpty() ? null : store.userByMobile(mobile);
		if (u == null) {
			return reply(-1, "This mobile number is not registered.");
		}
		if (password.length() < 6) {
			return reply(-1, "The password must have at least 6 characters.");
		}
		u.password = password;
		return reply(1, "Your password has been changed. Please sign in with your new password.");
	}

	// --- profile ---

	private JSONObject profile(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		if (u == null) {
			return reply(-1, "Account not found.");
		}
		// A social session's email goes with a one-letter prefix of its type, which the profile screen drops.
		String email = u.session.equals("NORMAL") ? u.email : u.session.charAt(0) + u.email;
		return reply(1, obj("user_id", u.id, "name", u.name, "email", email, "lifestyle", u.lifestyle,
				"pic_url", u.picUrl, "dob", u.dob == null ? "0000-00-00" : u.dob, "city", u.city,
				"height_feet", u.height(), "weight", u.weightText(), "gender", u.gender,
				"message", u.physicKnown() ? "Your profile is complete." : "Please add your height and weight."));
	}

	private JSONObject editProfile(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		if (u == null) {
			return reply(-1, "Account not found.");
		}
		String password = field(f, "password"), dob = field(f, "dob"), city = field(f, "city");
		String gender = field(f, "gender"), lifestyle = field(f, "lifestyle");
		int feet, inch;
		double weight;
		try {
			feet = Integer.parseInt(field(f, "height_feet"));
			inch = field(f, "height_inch").isEmpty() ? 0 : Integer.parseInt(field(f, "height_inch"));
			weight = Double.parseDouble(field(f, "weight"));
			if (!dob.isEmpty() && !dob.equals("0000-00-00")) {
				LocalDate.parse(dob);
			}
		} catch (RuntimeException e) {
			return reply(-1, "Please enter a valid date of birth, height and weight.");
		}
		if (field(f, "name").isEmpty() || feet < 1 || feet > 7 || inch < 0 || inch > 11 || weight < 30 || weight > 200) {
			return reply(-1, "Please enter your name, a height of 1 to 7 feet and a weight of 30 to 200 kg.");
		}
		if (u.session.equals("NORMAL")) { // a social session has no password field and sends a placeholder
			if (password.length() < 6) {
				return reply(-1, "The password must have at least 6 characters.");
			}
			u.password = password;
		}
		u.name = field(f, "name");
		u.dob = dob.isEmpty() || dob.equals("0000-00-00") ? null : dob;
		u.heightFeet = feet;
		u.heightInch = inch;
		u.weight = weight;
		u.city = city.isEmpty() || city.equalsIgnoreCase("null") ? null : city;
		u.gender = gender.isEmpty() || gender.equalsIgnoreCase("null") ? null : gender.toUpperCase();
		u.lifestyle = lifestyle.isEmpty() || lifestyle.startsWith("Select") ? null : lifestyle;
		return reply(1, obj("message", "Your profile has been updated.", "name", u.name, "height", u.height(),
				"weight", u.weightText()));
	}

	/** Stores the picture and answers the URL it is served at. */
	private JSONObject uploadImage(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		if (u == null) {
			return reply(-1, "Account not found.");
		}
		byte[] image;
		try {
			image = Base64.getDecoder().decode(field(f, "image"));
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			return reply(-1, "The picture could not be read.");
		}
		String name = "u" + u.id + "_" + store.newId() + ".jpg";
		store.images.put(name, image);
		u.picUrl = f.get("_base") + "images/" + name;
		return reply(1, obj("pic_url", u.picUrl));
	}

	// --- One Change ---

	/** inner_status "1" when the user owns a group and has an active One Change plan, else "0". */
	private JSONObject paidStatus(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		if (u != null && store.paid(u) && store.ownsGroup(u)) {
			return reply(1, "Group admin functions are active until " + u.paidUntil + ".");
		}
		return reply(0, "Subscribe to One Change to use the group admin functions.");
	}

	private JSONObject oneChange(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		if (u == null) {
			return reply(2, "Please sign in again to see your One Change.");
		}
		if (u.paidUntil == null) {
			return reply(3, obj("user_txn_id", u.txnId, "message", "Subscribe to One Change: one habit, 90 days, daily reminders."));
		}
		if (!store.paid(u)) {
			return reply(4, obj("user_txn_id", u.txnId, "message", "Your One Change plan expired on " + u.paidUntil + "."));
		}
		LocalDate today = LocalDate.now();
		long day = ONE_CHANGE_DAYS - ChronoUnit.DAYS.between(today, u.paidUntil) + 1;
		int consumed = 0, burnt = 0;
		for (Store.Entry e : store.entries(u.id, today.toString(), null)) {
			if (e.type.equals("d")) {
				consumed += (int) Math.round(e.calory);
			} else {
				burnt += (int) Math.round(e.calory);
			}
		}
		return reply(1, obj("user_txn_id", u.txnId, "expiration_date", u.paidUntil.toString(),
				"change_message", obj("one_change_description", "Your One Change: " + theChange(u),
						"main_notification", "Your One Change plan is active until "
								+ u.paidUntil.format(DateTimeFormatter.ofPattern("dd MMMM yyyy")) + ".",
						"day_notification", "Day " + Math.max(1, day) + " of " + ONE_CHANGE_DAYS + ": today you logged "
								+ consumed + " kcal of food and burnt " + burnt + " kcal.")));
	}

	/** The one habit to change: the first weak FBDT area, else the food to avoid the user logs most. */
	private String theChange(Store.User u) {
		if (u.fbdtStrong != null) {
			for (int i = 0; i < u.fbdtStrong.length; i++) {
				if (!u.fbdtStrong[i]) {
					return store.fbdtAreas.get(i).advice();
				}
			}
		}
		Map<String, Integer> counts = new HashMap<>();
		String most = null;
		for (Store.Entry e : store.entries) {
			if (e.userId.equals(u.id) && e.item.dietIndicator().equals("a")) {
				int n = counts.merge(e.item.activity(), 1, Integer::sum);
				if (most == null || n > counts.get(most)) {
					most = e.item.activity();
				}
			}
		}
		if (most != null) {
			return "Replace " + most + " with a food marked useful.";
		}
		return store.fbdtAreas.get(4).advice();
	}

	/** The payment gateway's success notification: udf1 is the user id. */
	private JSONObject paymentSuccess(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "udf1"));
		if (u == null || !field(f, "status").equalsIgnoreCase("success")) {
			return reply(-1, "Payment not accepted.");
		}
		u.txnId = field(f, "txnid");
		u.paidUntil = LocalDate.now().plusDays(ONE_CHANGE_DAYS);
		return reply(1, "Payment received. One Change is active until " + u.paidUntil + ".");
	}

	private JSONObject paymentFailure(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "udf1"));
		if (u != null) {
			u.txnId = field(f, "txnid");
		}
		return reply(0, "Payment failed. One Change is not active.");
	}

	// --- FAQ and FBDT ---

	private JSONObject faq() throws Exception {
		JSONArray sections = new JSONArray();
		JSONArray questions = null;
		for (String[] r : store.faq) {
			if (r[0].equals("S")) {
				questions = new JSONArray();
				sections.put(obj("idQP1", r[1], "QPart1", r[2], "listQA", questions));
			} else if (questions != null) {
				questions.put(obj("idQApart2", r[1], "questionpart2", r[2], "answer", r[3]));
			}
		}
		return reply(1, sections);
	}

	/** Status 0 is success here: an area is strong with 2 or 3 "yes" among its 3 answers. */
	private JSONObject fbdt(Map<String, String> f) throws Exception {
		int areas = store.fbdtAreas.size();
		boolean[] strong = new boolean[areas];
		for (int a = 0; a < areas; a++) {
			int yes = 0;
			for (int q = 1; q <= 3; q++) {
				String answer = field(f, "a" + (a + 1) + "_" + q);
				if (!answer.equalsIgnoreCase("yes") && !answer.equalsIgnoreCase("no")) {
					return reply(1, "All questions are mandatory.");
				}
				yes += answer.equalsIgnoreCase("yes") ? 1 : 0;
			}
			strong[a] = yes >= 2;
		}
		List<String> strengths = new ArrayList<>(), advice = new ArrayList<>();
		for (int a = 0; a < areas; a++) {
			Store.Area area = store.fbdtAreas.get(a);
			if (strong[a]) {
				strengths.add(area.name());
			} else {
				advice.add(area.name() + ": " + area.advice());
			}
		}
		Store.User u = field(f, "email").isEmpty() ? null : store.userByEmail(field(f, "email"));
		if (u != null) {
			u.fbdtStrong = strong;
		}
		String message = strengths.isEmpty() ? "None of the areas is a strength yet; small steps will get you there."
				: "Your strong areas: " + String.join(", ", strengths) + ".";
		String recommendation = advice.isEmpty() ? "Keep up your healthy habits in every area."
				: String.join("\n", advice);
		return reply(0, obj("message", message, "recommendtion", recommendation));
	}
}
