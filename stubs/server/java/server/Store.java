// Part of the stand-in for the app's backend web server (see FabServer).
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** In-memory state of the server replacement, seeded from the data files on the class path. */
final class Store {

	static final class User {
		String id, email, password, name, mobile, gcmId, dob, city, gender, lifestyle, picUrl;
		String session = "NORMAL"; // how the account last signed in: NORMAL, FB or GPLUS
		boolean verified;
		Integer heightFeet, heightInch;
		Double weight;
		LocalDate paidUntil; // One Change plan expiry, null when never paid
		String txnId = "";
		boolean[] fbdtStrong; // per FBDT area, null until the test is taken

		boolean physicKnown() {
			return heightFeet != null && weight != null;
		}

		String height() {
			return heightFeet == null ? null : heightFeet + "." + (heightInch == null ? 0 : heightInch);
		}

		String weightText() {
			return weight == null ? null : String.format("%.2f", weight);
		}
	}

	/** A catalogue row: a food (type d) or an activity (type a). */
	record Item(String id, String type, String activity, String point, String fat, String carbohydrate,
			String protein, String dietIndicator, String remarks, String a1, String a2, String a3) {
	}

	static final class Entry {
		int id;
		String userId, date, type, qty;
		Item item;
		double calory;
	}

	/** A submitted day. */
	record Day(int score, String message, int consumed, int burnt) {
	}

	record Reading(LocalDate date, String value) {
	}

	static final class Group {
		String id, name, description, ownerId, city;
		final Set<String> members = new LinkedHashSet<>();
	}

	static final class Plan {
		String id, ownerId, name;
		final List<PlanItem> items = new ArrayList<>();
	}

	record PlanItem(String id, Item food, String qty, String time) {
	}

	record Assignment(String planId, String adminId, String memberId, LocalDate start, LocalDate end) {
	}

	record Area(String name, String advice) {
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final List<Item> catalogue = new ArrayList<>();
	final List<Entry> entries = new ArrayList<>();
	final Map<String, Day> days = new HashMap<>(); // key userId|date
	final Map<String, List<Reading>> readings = new HashMap<>(); // key userId|kind
	final Map<String, Group> groups = new LinkedHashMap<>();
	final List<Plan> plans = new ArrayList<>();
	final List<Assignment> assignments = new ArrayList<>();
	final List<String[]> faq = new ArrayList<>(); // rows of faq.txt
	final List<Area> fbdtAreas = new ArrayList<>();
	final Map<String, String> otps = new HashMap<>(); // SMS gateway stand-in: last OTP per mobile
	final Map<String, byte[]> images = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;

	Store() {
		for (String[] r : rows("catalogue.txt")) {
			catalogue.add(new Item(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11]));
		}
		for (String[] r : rows("accounts.txt")) {
			User u = new User();
			u.id = r[0];
			u.email = r[1];
			u.password = r[2];
			u.name = r[3];
			u.mobile = r[4];
			u.verified = r[5].equals("1");
			if (!r[6].isEmpty()) {
				String[] fi = r[6].split("\\.");
				u.heightFeet = Integer.valueOf(fi[0]);
				u.heightInch = Integer.valueOf(fi[1]);
			}
			u.weight = r[7].isEmpty() ? null : Double.valueOf(r[7]);
			u.dob = blank(r[8]);
			u.gender = blank(r[9]);
			u.city = blank(r[10]);
			u.lifestyle = blank(r[11]);
			users.put(u.id, u);
		}
		for (String[] r : rows("groups.txt")) {
			Group g = new Group();
			g.id = r[0];
			g.name = r[1];
			g.description = r[2];
			g.ownerId = r[3];
			g.city = r[4];
			for (String m : r[5].split(",")) {
				if (!m.isEmpty()) {
					g.members.add(m);
				}
			}
			groups.put(g.id, g);
		}
		faq.addAll(rows("faq.txt"));
		for (String[] r : rows("fbdt.txt")) {
			fbdtAreas.add(new Area(r[1], r[2]));
		}
	}

	/** The non-comment lines of a data file, split on "|" (trailing empty fields kept). */
	private static List<String[]> rows(String file) {
		List<String[]> rows = new ArrayList<>();
		try (InputStream in = Store.class.getResourceAsStream("/" + file)) {
			if (in == null) {
				throw new IllegalStateException("seed file not on the class path: " + file);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = reader.readLine()) != null;) {
				if (!line.isBlank() && !line.startsWith("#")) {
					rows.add(line.split("\\|", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	private static String blank(String s) {
		return s.isEmpty() ? null : s;
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	String newUserId() {
		int max = 0;
		for (String id : users.keySet()) {
			max = Math.max(max, Integer.parseInt(id));
		}
		return String.valueOf(max + 1);
	}

	User user(String id) {
		return id == null ? null : users.get(id);
	}

	User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile != null && u.mobile.equals(mobile.trim())) {
				return u;
			}
		}
		return null;
	}

	Item item(String id) {
		for (Item i : catalogue) {
			if (i.id().equals(id)) {
				return i;
			}
		}
		return null;
	}

	Item itemByName(String name, String type) {
		for (Item i : catalogue) {
			if (i.activity().equalsIgnoreCase(name.trim()) && i.type().equals(type)) {
				return i;
			}
		}
		return null;
	}

	/** Sends a new 5-digit OTP to the mobile through the SMS gateway stand-in. */
	String sendOtp(String mobile) {
		String otp = String.valueOf(10000 + random.nextInt(90000));
		otps.put(mobile, otp);
		System.out.println("SMS to " + mobile + ": Your verification code is " + otp);
		return otp;
	}

	/** True when otp is the last one sent to mobile; it is then used up. */
	boolean takeOtp(String mobile, String otp) {
		if (mobile == null || otp == null || !otp.trim().equals(otps.get(mobile))) {
			return false;
		}
		otps.remove(mobile);
		return true;
	}

	List<Entry> entries(String userId, String date, String type) {
		List<Entry> list = new ArrayList<>();
		for (Entry e : entries) {
			if (e.userId.equals(userId) && e.date.equals(date) && (type == null || e.type.equals(type))) {
				list.add(e);
			}
		}
		return list;
	}

	Day day(String userId, String date) {
		return days.get(userId + "|" + date);
	}

	List<Reading> readings(String userId, String kind) {
		return readings.computeIfAbsent(userId + "|" + kind, k -> new ArrayList<>());
	}

	/** Total of the user's submitted day scores: the leaderboard score. */
	int totalScore(String userId) {
		int total = 0;
		for (Map.Entry<String, Day> d : days.entrySet()) {
			if (d.getKey().startsWith(userId + "|")) {
				total += d.getValue().score();
			}
		}
		return total;
	}

	boolean paid(User u) {
		return u.paidUntil != null && !u.paidUntil.isBefore(LocalDate.now());
	}

	boolean ownsGroup(User u) {
		for (Group g : groups.values()) {
			if (g.ownerId.equals(u.id)) {
				return true;
			}
		}
		return false;
	}

	Plan plan(String id) {
		for (Plan p : plans) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}
}
