package com.example.fablif_app_12oct.Parser;

import android.util.Base64;

import com.example.fablif_app_12oct.Dao.MainPlanDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's calls to its backend. Each method POSTs its arguments as form fields (named as in the
 * comment above it) to SERVER_URL + the method's name, and returns the reply parsed as JSON, or null
 * when there is no usable reply.
 */
public class UserFunctions {

	/** Base address of the backend; the server replacement on this machine by default. */
	public static String SERVER_URL = "http://127.0.0.1:8642/";

	public UserFunctions() {
	}

	// --- accounts ---

	// fields: email, password, gcm_id
	public JSONObject login_fablif_user(String email, String password, String gcm_id) {
		return post("login_fablif_user", "email", email, "password", password, "gcm_id", gcm_id);
	}

	// fields: social_type ("FB"/"GPLUS"), social_id, email, name
	public JSONObject social_login(String social_type, String social_id, String email, String name) {
		return post("social_login", "social_type", social_type, "social_id", social_id, "email", email, "name", name);
	}

	// fields: username, password, name, email, mobile, gcm_id
	public JSONObject registerWithFablif(String username, String password, String name, String email,
			String mobile, String gcm_id) {
		return post("registerWithFablif", "username", username, "password", password, "name", name,
				"email", email, "mobile", mobile, "gcm_id", gcm_id);
	}

	// fields: mobile, otp
	public JSONObject accountOTPVerify(String mobile, String otp) {
		return post("accountOTPVerify", "mobile", mobile, "otp", otp);
	}

	// fields: mobile
	public JSONObject resendOTPVerify(String mobile) {
		return post("resendOTPVerify", "mobile", mobile);
	}

	// fields: user_id, mobile, otp
	public JSONObject social_otp_verify(String user_id, String mobile, String otp) throws UnsupportedEncodingException {
		return post("social_otp_verify", "user_id", user_id, "mobile", mobile, "otp", otp);
	}

	// fields: user_id, mobile
	public JSONObject update_mobile(String user_id, String mobile) throws UnsupportedEncodingException {
		return post("update_mobile", "user_id", user_id, "mobile", mobile);
	}

	// fields: mobile, password
	public JSONObject updatePassword(String mobile, String password) throws UnsupportedEncodingException {
		return post("updatePassword", "mobile", mobile, "password", password);
	}

	// fields: user_id
	public JSONObject getUserProfile(String user_id) throws UnsupportedEncodingException {
		return post("getUserProfile", "user_id", user_id);
	}

	// fields: user_id, name, password, dob, height_feet, height_inch, weight, city, gender, lifestyle
	public JSONObject editProfileDetial(String user_id, String name, String password, String dob,
			String height_feet, String height_inch, String weight, String city, String gender,
			String lifestyle) throws UnsupportedEncodingException {
		return post("editProfileDetial", "user_id", user_id, "name", name, "password", password, "dob", dob,
				"height_feet", height_feet, "height_inch", height_inch, "weight", weight, "city", city,
				"gender", gender, "lifestyle", lifestyle);
	}

	// fields: image (the file's bytes, base64), user_id
	public JSONObject uploadImage(String imagePath, String user_id) {
		String image;
		try {
			InputStream in = new FileInputStream(imagePath);
			try {
				image = Base64.encodeToString(readAll(in), Base64.NO_WRAP);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return post("uploadImage", "image", image, "user_id", user_id);
	}

	// fields: user_id
	public JSONObject getPaidGroupMembers(String user_id) {
		return post("getPaidGroupMembers", "user_id", user_id);
	}

	// fields: user_id
	public JSONObject getOneChange(String user_id) {
		return post("getOneChange", "user_id", user_id);
	}

	// --- catalogue and tracked days ---

	// fields: record_id (the last catalogue id the app has stored)
	public JSONObject getAlgoData(String record_id) {
		return post("getAlgoData", "record_id", record_id);
	}

	// fields: user_id, date
	public JSONObject trackMyDay_MyDay(String user_id, String date) throws UnsupportedEncodingException {
		return post("trackMyDay_MyDay", "user_id", user_id, "date", date);
	}

	// fields: user_id, date
	public JSONObject sbumitMyDayTask(String user_id, String date) throws UnsupportedEncodingException {
		return post("sbumitMyDayTask", "user_id", user_id, "date", date);
	}

	// fields: user_id, date, type ("d" food, "a" activity)
	public JSONObject getActivityDataTask(String user_id, String date, String type) throws UnsupportedEncodingException {
		return post("getActivityDataTask", "user_id", user_id, "date", date, "type", type);
	}

	// fields: user_id, date, item_id, calory, type, qty
	public JSONObject addFoodItemsTask(String user_id, String date, String item_id, String calory, String type,
			String qty) throws UnsupportedEncodingException {
		return post("addFoodItemsTask", "user_id", user_id, "date", date, "item_id", item_id, "calory", calory,
				"type", type, "qty", qty);
	}

	// fields: user_id, date, entry_id, calory, qty
	public JSONObject editActivityEntryTask(String user_id, String date, String entry_id, String calory, String qty) {
		return post("editActivityEntryTask", "user_id", user_id, "date", date, "entry_id", entry_id,
				"calory", calory, "qty", qty);
	}

	// fields: item_id
	public JSONObject getSingleCaloryTask(String item_id) {
		return post("getSingleCaloryTask", "item_id", item_id);
	}

	// fields: user_id, type
	public JSONObject getFrequentDataTask(String user_id, String type) {
		return post("getFrequentDataTask", "user_id", user_id, "type", type);
	}

	// fields: user_id
	public JSONObject weekCaloryTask(String user_id) {
		return post("weekCaloryTask", "user_id", user_id);
	}

	// fields: user_id
	public JSONObject getScoreRankTask(String user_id) {
		return post("getScoreRankTask", "user_id", user_id);
	}

	// fields: page
	public JSONObject getLeaderboardData(String page) {
		return post("getLeaderboardData", "page", page);
	}

	// --- health readings ---

	// fields: user_id, weight
	public JSONObject updateWeightTask(String user_id, String weight) {
		return post("updateWeightTask", "user_id", user_id, "weight", weight);
	}

	// fields: user_id, bp_low, bp_high
	public JSONObject updateBloodPressureTask(String user_id, String bp_low, String bp_high) {
		return post("updateBloodPressureTask", "user_id", user_id, "bp_low", bp_low, "bp_high", bp_high);
	}

	// fields: user_id, fasting, pp
	public JSONObject updateSugarLevelTask(String user_id, String fasting, String pp) {
		return post("updateSugarLevelTask", "user_id", user_id, "fasting", fasting, "pp", pp);
	}

	// fields: user_id, ldl, hdl, triglycerides
	public JSONObject updateCholestrolTask(String user_id, String ldl, String hdl, String triglycerides) {
		return post("updateCholestrolTask", "user_id", user_id, "ldl", ldl, "hdl", hdl,
				"triglycerides", triglycerides);
	}

	// fields: user_id
	public JSONObject getWeightTask(String user_id) {
		return post("getWeightTask", "user_id", user_id);
	}

	// fields: user_id
	public JSONObject getBloodPressureTask(String user_id) {
		return post("getBloodPressureTask", "user_id", user_id);
	}

	// fields: user_id
	public JSONObject getSugarLevelTask(String user_id) {
		return post("getSugarLevelTask", "user_id", user_id);
	}

	// fields: user_id
	public JSONObject getCholestrolTask(String user_id) {
		return post("getCholestrolTask", "user_id", user_id);
	}

	// fields: user_id
	public JSONObject getHealthGraphTask(String user_id) {
		return post("getHealthGraphTask", "user_id", user_id);
	}

	// --- groups and diet plans ---

	// fields: user_id
	public JSONObject getGroups(String user_id) {
		return post("getGroups", "user_id", user_id);
	}

	// fields: user_id, group_id, relation_status ("0" join, "1" leave)
	public JSONObject putActionOnGroup(String user_id, String group_id, String relation_status) {
		return post("putActionOnGroup", "user_id", user_id, "group_id", group_id, "relation_status", relation_status);
	}

	// fields: user_id, group_id
	public JSONObject getGroupMembers(String user_id, String group_id) {
		return post("getGroupMembers", "user_id", user_id, "group_id", group_id);
	}

	// fields: json
	public JSONObject getCreateDietPlan(String json) {
		return post("getCreateDietPlan", "json", json);
	}

	// fields: user_id
	public JSONObject getAllDietPlan(String user_id) {
		return post("getAllDietPlan", "user_id", user_id);
	}

	// fields: _id, plan_name, group_id, member_id, startDate, endDate
	public JSONObject insertAssignedDietPlan(MainPlanDao plan) {
		return post("insertAssignedDietPlan", planFields(plan));
	}

	// fields: _id, plan_name, group_id, member_id, startDate, endDate
	public JSONObject insertAssignedDietPlanAnyway(MainPlanDao plan) {
		return post("insertAssignedDietPlanAnyway", planFields(plan));
	}

	// fields: user_id, date
	public JSONObject getPrescribedFoodTask(String user_id, String date) {
		return post("getPrescribedFoodTask", "user_id", user_id, "date", date);
	}

	// --- FAQ and FBDT ---

	// no fields
	public JSONObject getFaqData() {
		return post("getFaqData");
	}

	// fields: email, name, a1_1, a1_2, a1_3, a2_1, ... a6_3 ("yes"/"no")
	public JSONObject fbdtSubmitTask(String email, String name, String a1_1, String a1_2, String a1_3,
			String a2_1, String a2_2, String a2_3, String a3_1, String a3_2, String a3_3,
			String a4_1, String a4_2, String a4_3, String a5_1, String a5_2, String a5_3,
			String a6_1, String a6_2, String a6_3) {
		return post("fbdtSubmitTask", "email", email, "name", name,
				"a1_1", a1_1, "a1_2", a1_2, "a1_3", a1_3, "a2_1", a2_1, "a2_2", a2_2, "a2_3", a2_3,
				"a3_1", a3_1, "a3_2", a3_2, "a3_3", a3_3, "a4_1", a4_1, "a4_2", a4_2, "a4_3", a4_3,
				"a5_1", a5_1, "a5_2", a5_2, "a5_3", a5_3, "a6_1", a6_1, "a6_2", a6_2, "a6_3", a6_3);
	}

	private static String[] planFields(MainPlanDao plan) {
		return new String[] { "_id", plan._id, "plan_name", plan.plan_name, "group_id", plan.group_id,
				"member_id", plan.member_id, "startDate", plan.startDate, "endDate", plan.endDate };
	}

	/** POSTs the name/value pairs form-encoded; null values go as "". */
	private JSONObject post(String method, String... namesAndValues) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
				body.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(SERVER_URL + method).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return new JSONObject(new String(readAll(in), "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}
}
