// Part of the stand-in for the app's backend web server (see FabServer).
package server;

import static server.FabServer.field;
import static server.FabServer.obj;
import static server.FabServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Routes for the catalogue, tracked days and their scores, the dashboard, leaderboard and health readings. */
final class Days {

	private static final int LEADERBOARD_PAGE = 10;
	private static final int GRAPH_READINGS = 6;

	private final Store store;

	Days(Store store) {
		this.store = store;
	}

	void register(Map<String, FabServer.Route> routes) {
		routes.put("getAlgoData", this::catalogue);
		routes.put("trackMyDay_MyDay", this::myDay);
		routes.put("sbumitMyDayTask", this::submitDay);
		routes.put("getActivityDataTask", this::dayEntries);
		routes.put("addFoodItemsTask", this::addEntry);
		routes.put("editActivityEntryTask", this::editEntry);
		routes.put("getSingleCaloryTask", this::unitCalories);
		routes.put("getFrequentDataTask", this::frequent);
		routes.put("weekCaloryTask", this::week);
		routes.put("getScoreRankTask", this::scoreRank);
		routes.put("getLeaderboardData", this::leaderboard);
		routes.put("updateWeightTask", f -> addReading(f, "weight", "weight"));
		routes.put("updateBloodPressureTask", f -> addReading(f, "bp", "bp_low", "bp_high"));
		routes.put("updateSugarLevelTask", f -> addReading(f, "sugar", "fasting", "pp"));
		routes.put("updateCholestrolTask", f -> addReading(f, "cholesterol", "ldl", "hdl", "triglycerides"));
		routes.put("getWeightTask", f -> current(f, "weight", "current_wt"));
		routes.put("getBloodPressureTask", f -> current(f, "bp", "current_bp"));
		routes.put("getSugarLevelTask", f -> current(f, "sugar", "current_bg"));
		routes.put("getCholestrolTask", f -> current(f, "cholesterol", "current_bc"));
		routes.put("getHealthGraphTask", this::healthGraph);
	}

	// --- catalogue ---

	/**
	 * The catalogue rows with an id greater than record_id, the last id the app has stored. The app sends
	 * "1" when it has none yet, so catalogue ids start at 2 and a first launch gets every row.
	 */
	private JSONObject catalogue(Map<String, String> f) throws Exception {
		int last;
		try {
			last = Integer.parseInt(field(f, "record_id"));
		} catch (NumberFormatException e) {
			last = 1;
		}
		JSONArray rows = new JSONArray();
		for (Store.Item i : store.catalogue) {
			if (Integer.parseInt(i.id()) > last) {
				rows.put(obj("id", i.id(), "activity", i.activity(), "type", i.type(), "point", i.point(), "fat", i.fat(),
						"carbohydrate", i.carbohydrate(), "protein", i.protein(), "diet_indicator", i.dietIndicator(),
						"remarks", i.remarks(), "a1", i.a1(), "a2", i.a2(), "a3", i.a3()));
			}
		}
		return rows.length() == 0 ? reply(0, "No new records.") : reply(1, rows);
	}

	// --- tracked days ---

	private JSONObject myDay(Map<String, String> f) throws Exception {
		JSONObject bad = checkUserDate(f);
		if (bad != null) {
			return bad;
		}
		String userId = field(f, "user_id"), date = field(f, "date");
		Store.Day day = store.day(userId, date);
		if (day != null) {
			return reply(2, obj("score", String.valueOf(day.score()), "message", day.message(),
					"consumed", String.valueOf(day.consumed()), "burnt", String.valueOf(day.burnt())));
		}
		if (store.entries(userId, date, null).isEmpty()) {
			return reply(0, "Nothing tracked for this date yet.");
		}
		return reply(1, obj("food", entriesJson(userId, date, "d"), "excercise", entriesJson(userId, date, "a")));
	}

	private JSONObject dayEntries(Map<String, String> f) throws Exception {
		JSONObject bad = checkUserDate(f);
		if (bad != null) {
			return bad;
		}
		return reply(1, entriesJson(field(f, "user_id"), field(f, "date"), field(f, "type")));
	}

	private JSONArray entriesJson(String userId, String date, String type) throws Exception {
		JSONArray list = new JSONArray();
		int no = 1;
		for (Store.Entry e : store.entries(userId, date, type)) {
			list.put(obj("id", String.valueOf(e.id), "entry_no", String.valueOf(no++), "activityId", e.item.id(),
					"activity", e.item.activity(), "remarks", e.item.remarks(),
					"score", String.valueOf(Math.round(e.calory)), "diet_indicator", e.item.dietIndicator(),
					"quantity", e.qty));
		}
		return list;
	}

	private JSONObject addEntry(Map<String, String> f) throws Exception {
		JSONObject bad = checkOpenDay(f);
		if (bad != null) {
			return bad;
		}
		String userId = field(f, "user_id"), date = field(f, "date"), type = field(f, "type");
		Store.Item item = store.item(field(f, "item_id"));
		if (item == null || !item.type().equals(type)) {
			return reply(-1, "This item is not in the catalogue.");
		}
		Double calory = number(field(f, "calory"));
		if (calory == null || field(f, "qty").isEmpty()) {
			return reply(-1, "Please choose a quantity.");
		}
		Store.Entry e = new Store.Entry();
		e.id = Integer.parseInt(store.newId());
		e.userId = userId;
		e.date = date;
		e.type = type;
		e.item = item;
		e.calory = calory;
		e.qty = field(f, "qty");
		store.entries.add(e);
		return reply(1, item.activity() + " added.");
	}

	private JSONObject editEntry(Map<String, String> f) throws Exception {
		JSONObject bad = checkOpenDay(f);
		if (bad != null) {
			return bad;
		}
		String userId = field(f, "user_id"), date = field(f, "date");
		for (Store.Entry e : store.entries(userId, date, null)) {
			if (String.valueOf(e.id).equals(field(f, "entry_id"))) {
				Double calory = number(field(f, "calory"));
				if (calory == null || field(f, "qty").isEmpty()) {
					return reply(-1, "Please choose a quantity.");
				}
				e.calory = calory;
				e.qty = field(f, "qty");
				return reply(1, e.item.activity() + " updated.");
			}
		}
		return reply(-1, "This entry was not found.");
	}

	/** Commits the day with its score; later changes to that day are refused. */
	private JSONObject submitDay(Map<String, String> f) throws Exception {
		JSONObject bad = checkOpenDay(f);
		if (bad != null) {
			return bad;
		}
		String userId = field(f, "user_id"), date = field(f, "date");
		List<Store.Entry> entries = store.entries(userId, date, null);
		if (entries.isEmpty()) {
			return reply(0, "Add your food and activities before you submit your day.");
		}
		Store.Day day = score(entries);
		store.days.put(userId + "|" + date, day);
		return reply(1, "Your day has been submitted. You earned " + day.score() + " points.");
	}

	/**
	 * The day's score, 0 to 100, from its entries:
	 * food quality, up to 50: the calorie-weighted share of useful food (u counts 1, m 0.5, a 0);
	 * energy balance, up to 30: full while net calories (consumed - burnt) lie within 1500..2500, falling to 0
	 * at 1000 kcal outside that range; activity, up to 20: full at 30 active minutes.
	 * The message names the part that lost the most points.
	 */
	static Store.Day score(List<Store.Entry> entries) {
		double consumed = 0, burnt = 0, good = 0, minutes = 0;
		for (Store.Entry e : entries) {
			if (e.type.equals("d")) {
				consumed += e.calory;
				good += e.calory * (e.item.dietIndicator().equals("u") ? 1 : e.item.dietIndicator().equals("m") ? 0.5 : 0);
			} else {
				burnt += e.calory;
				Double m = number(e.qty);
				minutes += m == null ? 0 : m;
			}
		}
		double net = consumed - burnt;
		double quality = consumed > 0 ? good / consumed : 0;
		double off = net < 1500 ? 1500 - net : net > 2500 ? net - 2500 : 0;
		double balance = Math.max(0, 1 - off / 1000);
		double activity = Math.min(1, minutes / 30);
		int score = (int) Math.round(50 * quality + 30 * balance + 20 * activity);

		String tip;
		double lostQuality = 50 * (1 - quality), lostBalance = 30 * (1 - balance), lostActivity = 20 * (1 - activity);
		if (lostQuality == 0 && lostBalance == 0 && lostActivity == 0) {
			tip = "Keep it up!";
		} else if (lostQuality >= lostBalance && lostQuality >= lostActivity) {
			tip = "Choose more foods marked useful.";
		} else if (lostBalance >= lostActivity) {
			tip = net < 1500 ? "You ate less than your body needs." : "You ate more than you burnt off.";
		} else {
			tip = "Be active for " + (int) Math.ceil(30 - minutes) + " more minutes.";
		}
		String band = score >= 80 ? "Excellent day! " : score >= 50 ? "Good day. " : "Keep trying. ";
		return new Store.Day(score, band + tip, (int) Math.round(consumed), (int) Math.round(burnt));
	}

	private JSONObject unitCalories(Map<String, String> f) throws Exception {
		Store.Item item = store.item(field(f, "item_id"));
		return item == null ? reply(-1, "This item is not in the catalogue.") : reply(1, item.point());
	}

	/** The user's most used items of the type, most used first (ties: latest first), at most 8. */
	private JSONObject frequent(Map<String, String> f) throws Exception {
		String userId = field(f, "user_id"), type = field(f, "type");
		Map<Store.Item, Integer> counts = new LinkedHashMap<>();
		for (int i = store.entries.size() - 1; i >= 0; i--) {
			Store.Entry e = store.entries.get(i);
			if (e.userId.equals(userId) && e.type.equals(type)) {
				counts.merge(e.item, 1, Integer::sum);
			}
		}
		List<Store.Item> items = new ArrayList<>(counts.keySet());
		items.sort((a, b) -> counts.get(b) - counts.get(a));
		JSONArray list = new JSONArray();
		for (Store.Item i : items.subList(0, Math.min(8, items.size()))) {
			list.put(obj("id", i.id(), "activity", i.activity(), "point", i.point(), "remarks", i.remarks()));
		}
		return list.length() == 0 ? reply(0, "No frequent items yet.") : reply(1, list);
	}

	// --- dashboard and leaderboard ---

	/** Net calories (consumed - burnt) of each of the last 7 days, oldest first. */
	private JSONObject week(Map<String, String> f) throws Exception {
		if (store.user(field(f, "user_id")) == null) {
			return reply(-1, "Account not found.");
		}
		JSONArray calory = new JSONArray();
		LocalDate today = LocalDate.now();
		for (int back = 6; back >= 0; back--) {
			double net = 0;
			for (Store.Entry e : store.entries(field(f, "user_id"), today.minusDays(back).toString(), null)) {
				net += e.type.equals("d") ? e.calory : -e.calory;
			}
			calory.put(obj("calory_index", String.valueOf(Math.round(net))));
		}
		return reply(1, obj("calory", calory));
	}

	/** Every user by total score, highest first; equal scores share a rank. */
	private List<Object[]> ranking() {
		List<Object[]> rows = new ArrayList<>();
		for (Store.User u : store.users.values()) {
			rows.add(new Object[] { u, store.totalScore(u.id), 0 });
		}
		rows.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i)[2] = i > 0 && rows.get(i)[1].equals(rows.get(i - 1)[1]) ? rows.get(i - 1)[2] : i + 1;
		}
		return rows;
	}

	private JSONObject scoreRank(Map<String, String> f) throws Exception {
		for (Object[] row : ranking()) {
			if (((Store.User) row[0]).id.equals(field(f, "user_id"))) {
				return reply(1, obj("score", String.valueOf(row[1]), "rank", String.valueOf(row[2])));
			}
		}
		return reply(-1, "Account not found.");
	}

	private JSONObject leaderboard(Map<String, String> f) throws Exception {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(field(f, "page")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		List<Object[]> rows = ranking();
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * LEADERBOARD_PAGE; i < Math.min(rows.size(), page * LEADERBOARD_PAGE); i++) {
			Store.User u = (Store.User) rows.get(i)[0];
			list.put(obj("name", u.name == null ? u.email : u.name, "guid", u.id, "rank", String.valueOf(rows.get(i)[2]),
					"current_score", String.valueOf(rows.get(i)[1])));
		}
		return reply(1, obj("total_item", String.valueOf(rows.size()), "list", list));
	}

	// --- health readings ---

	/** Stores today's reading: the fields' numbers joined with "-" (weight with 2 decimals). */
	private JSONObject addReading(Map<String, String> f, String kind, String... names) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		if (u == null) {
			return reply(-1, "Account not found.");
		}
		List<String> parts = new ArrayList<>();
		for (String name : names) {
			Double v = number(field(f, name));
			if (v == null || v <= 0 || (!kind.equals("weight") && v != Math.rint(v))) {
				return reply(-1, "Please enter valid values.");
			}
			parts.add(kind.equals("weight") ? String.format("%.2f", v) : String.valueOf(v.intValue()));
		}
		store.readings(u.id, kind).add(new Store.Reading(LocalDate.now(), String.join("-", parts)));
		if (kind.equals("weight")) {
			u.weight = Double.valueOf(parts.get(0));
		}
		return reply(1, "Your " + (kind.equals("bp") ? "blood pressure" : kind) + " reading has been saved.");
	}

	/** The latest reading; blood pressure as "high-low" here, as the goal screen reads it. */
	private JSONObject current(Map<String, String> f, String kind, String key) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		if (u == null) {
			return reply(0, "Account not found.");
		}
		List<Store.Reading> list = store.readings(u.id, kind);
		String value = list.isEmpty() ? (kind.equals("weight") ? u.weightText() : null) : list.get(list.size() - 1).value();
		if (value != null && kind.equals("bp")) {
			String[] lowHigh = value.split("-");
			value = lowHigh[1] + "-" + lowHigh[0];
		}
		return reply(1, obj(key, value));
	}

	/** The last 6 readings of each kind, oldest first; blood pressure as "low-high". */
	private JSONObject healthGraph(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		if (u == null) {
			return reply(-1, "Account not found.");
		}
		JSONObject graph = new JSONObject();
		String[][] kinds = { { "weight", "weight_index" }, { "bp", "bp_index" }, { "sugar", "sugar_index" },
				{ "cholesterol", "cholestrol_index" } };
		for (String[] kind : kinds) {
			List<Store.Reading> list = store.readings(u.id, kind[0]);
			JSONArray values = new JSONArray();
			for (Store.Reading r : list.subList(Math.max(0, list.size() - GRAPH_READINGS), list.size())) {
				values.put(obj(kind[1], r.value()));
			}
			graph.put(kind[0], values);
		}
		return reply(1, graph);
	}

	// --- helpers ---

	private JSONObject checkUserDate(Map<String, String> f) throws Exception {
		if (store.user(field(f, "user_id")) == null) {
			return reply(-1, "Account not found.");
		}
		try {
			LocalDate.parse(field(f, "date"));
		} catch (DateTimeParseException e) {
			return reply(-1, "Invalid date.");
		}
		return null;
	}

	/** checkUserDate, then 2 when that day is already submitted: it takes no more changes. */
	private JSONObject checkOpenDay(Map<String, String> f) throws Exception {
		JSONObject bad = checkUserDate(f);
		if (bad == null && store.day(field(f, "user_id"), field(f, "date")) != null) {
			return reply(2, "You have already submitted your day for " + field(f, "date") + ".");
		}
		return bad;
	}

	static Double number(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}
}
