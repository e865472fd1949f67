// Part of the stand-in for the app's backend web server (see FabServer).
package server;

import static server.FabServer.field;
import static server.FabServer.obj;
import static server.FabServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Routes for groups and membership, diet plans and their assignment to members. */
final class Groups {

	private final Store store;

	Groups(Store store) {
		this.store = store;
	}

	void register(Map<String, FabServer.Route> routes) {
		routes.put("getGroups", this::groups);
		routes.put("putActionOnGroup", this::joinOrLeave);
		routes.put("getGroupMembers", this::members);
		routes.put("getCreateDietPlan", this::savePlans);
		routes.put("getAllDietPlan", this::plans);
		routes.put("insertAssignedDietPlan", f -> assign(f, false));
		routes.put("insertAssignedDietPlanAnyway", f -> assign(f, true));
		routes.put("getPrescribedFoodTask", this::prescribed);
	}

	// --- groups ---

	private JSONObject groups(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		if (u == null) {
			return reply(-1, "Account not found.");
		}
		JSONArray list = new JSONArray();
		for (Store.Group g : store.groups.values()) {
			Store.User owner = store.user(g.ownerId);
			list.put(obj("group_id", g.id, "group_name", g.name, "description", g.description, "owner_id", g.ownerId,
					"owner_name", owner == null ? null : owner.name, "city", g.city,
					"chk_owner", g.ownerId.equals(u.id) ? "1" : "0", "chk_member", g.members.contains(u.id) ? "1" : "0"));
		}
		return list.length() == 0 ? reply(0, "No groups yet.") : reply(1, list);
	}

	/** relation_status "0" joins the group, "1" leaves it. */
	private JSONObject joinOrLeave(Map<String, String> f) throws Exception {
		Store.User u = store.user(field(f, "user_id"));
		Store.Group g = store.groups.get(field(f, "group_id"));
		if (u == null || g == null) {
			return reply(-1, "Group not found.");
		}
		if (g.ownerId.equals(u.id)) {
			return reply(0, "You own " + g.name + ".");
		}
		if (field(f, "relation_status").equals("0")) {
			return g.members.add(u.id) ? reply(1, "You have joined " + g.name + ".")
					: reply(0, "You are already a member of " + g.name + ".");
		}
		return g.members.remove(u.id) ? reply(1, "You have left " + g.name + ".")
				: reply(0, "You are not a member of " + g.name + ".");
	}

	/** The group's members; is_admin is 1 when the requester owns the group. */
	private JSONObject members(Map<String, String> f) throws Exception {
		Store.Group g = store.groups.get(field(f, "group_id"));
		if (g == null) {
			return reply(-1, "Group not found.");
		}
		if (g.members.isEmpty()) {
			return reply(0, g.name + " has no members yet.");
		}
		JSONArray members = new JSONArray();
		for (String id : g.members) {
			Store.User m = store.user(id);
			members.put(obj("user_id", id, "user_name", m.name == null ? m.email : m.name));
		}
		return reply(1, obj("is_admin", g.ownerId.equals(field(f, "user_id")) ? "1" : "0", "members", members));
	}

	// --- diet plans ---

	/**
	 * Saves the plans of the JSON the app builds ({"user_id","plan":[{plan_name,plan_item_arr:[{item_name,time,
	 * qty,food_item_id}]}]}). A plan whose name the user already has (any case) gets the items added.
	 */
	private JSONObject savePlans(Map<String, String> f) throws Exception {
		JSONObject json;
		Store.User u;
		try {
			json = new JSONObject(field(f, "json"));
			u = store.user(json.getString("user_id"));
		} catch (JSONException e) {
			return reply(0, "The diet plan could not be read.");
		}
		if (u == null) {
			return reply(0, "Account not found.");
		}
		JSONArray sent = json.optJSONArray("plan");
		if (sent == null || sent.length() == 0) {
			return reply(0, "There is no new plan item to save.");
		}
		List<String> names = new ArrayList<>();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject p = sent.getJSONObject(i);
			String name = p.optString("plan_name").trim();
			if (name.isEmpty()) {
				continue;
			}
			Store.Plan plan = null;
			for (Store.Plan existing : store.plans) {
				if (existing.ownerId.equals(u.id) && existing.name.equalsIgnoreCase(name)) {
					plan = existing;
				}
			}
			if (plan == null) {
				plan = new Store.Plan();
				plan.id = store.newId();
				plan.ownerId = u.id;
				plan.name = name;
				store.plans.add(plan);
			}
			JSONArray items = p.optJSONArray("plan_item_arr");
			for (int j = 0; items != null && j < items.length(); j++) {
				JSONObject it = items.getJSONObject(j);
				Store.Item food = store.item(it.optString("food_item_id"));
				if (food == null || !food.type().equals("d")) {
					food = store.itemByName(it.optString("item_name"), "d");
				}
				if (food != null) {
					plan.items.add(new Store.PlanItem(store.newId(), food, it.optString("qty"), it.optString("time")));
				}
			}
			names.add(plan.name);
		}
		return names.isEmpty() ? reply(0, "There is no new plan item to save.")
				: reply(1, "Diet plan saved: " + String.join(", ", names) + ".");
	}

	private JSONObject plans(Map<String, String> f) throws Exception {
		JSONArray list = new JSONArray();
		for (Store.Plan p : store.plans) {
			if (p.ownerId.equals(field(f, "user_id"))) {
				JSONArray items = new JSONArray();
				for (Store.PlanItem it : p.items) {
					items.put(obj("id", it.id(), "food_item", it.food().activity(), "food_item_qty", it.qty(),
							"time_food", it.time()));
				}
				list.put(obj("id", p.id, "diet_plan_name", p.name, "plan_item_ary", items));
			}
		}
		if (list.length() == 0) {
			return reply(0, "You have not created a diet plan yet.");
		}
		return reply(1, "You have " + list.length() + " diet plan(s).").put("Diet_plan_details", list);
	}

	/**
	 * Assigns the admin's (group_id) plan (_id) to a member of one of the admin's groups from startDate to
	 * endDate (empty: startDate). Another plan of the member overlapping those dates gives -1, unless
	 * anyway, which replaces it.
	 */
	private JSONObject assign(Map<String, String> f, boolean anyway) throws Exception {
		String adminId = field(f, "group_id"), memberId = field(f, "member_id");
		Store.Plan plan = store.plan(field(f, "_id"));
		Store.User member = store.user(memberId);
		if (plan == null || !plan.ownerId.equals(adminId)) {
			return reply(0, "Please select one of your diet plans.");
		}
		boolean inAdminsGroup = false;
		for (Store.Group g : store.groups.values()) {
			inAdminsGroup |= g.ownerId.equals(adminId) && g.members.contains(memberId);
		}
		if (member == null || !inAdminsGroup) {
			return reply(0, "This user is not a member of your groups.");
		}
		LocalDate start, end;
		try {
			start = LocalDate.parse(field(f, "startDate"));
			end = field(f, "endDate").isEmpty() ? start : LocalDate.parse(field(f, "endDate"));
		} catch (DateTimeParseException e) {
			return reply(0, "Please choose the start and end dates.");
		}
		if (end.isBefore(start)) {
			return reply(0, "The end date must not be before the start date.");
		}
		List<Store.Assignment> overlapping = new ArrayList<>();
		for (Store.Assignment a : store.assignments) {
			if (a.memberId().equals(memberId) && !a.start().isAfter(end) && !a.end().isBefore(start)) {
				overlapping.add(a);
			}
		}
		String who = member.name == null ? member.email : member.name;
		if (!overlapping.isEmpty() && !anyway) {
			Store.Assignment a = overlapping.get(0);
			Store.Plan other = store.plan(a.planId());
			return reply(-1, "<b>" + who + "</b> already has the diet plan <b>" + (other == null ? "" : other.name)
					+ "</b> from " + a.start() + " to " + a.end() + ".<br/>Do you want to replace it?");
		}
		store.assignments.removeAll(overlapping);
		store.assignments.add(new Store.Assignment(plan.id, adminId, memberId, start, end));
		return reply(1, "Diet plan " + plan.name + " assigned to " + who + " from " + start + " to " + end + ".");
	}

	/** The plans assigned to the user for the date, with their items. */
	private JSONObject prescribed(Map<String, String> f) throws Exception {
		LocalDate date;
		try {
			date = LocalDate.parse(field(f, "date"));
		} catch (DateTimeParseException e) {
			return reply(-1, "Invalid date.");
		}
		JSONArray list = new JSONArray();
		for (Store.Assignment a : store.assignments) {
			Store.Plan p = store.plan(a.planId());
			if (p != null && a.memberId().equals(field(f, "user_id")) && !date.isBefore(a.start()) && !date.isAfter(a.end())) {
				JSONArray items = new JSONArray();
				for (Store.PlanItem it : p.items) {
					items.put(obj("id", it.id(), "food_item_id", it.food().id(), "food_item", it.food().activity(),
							"food_item_qty", it.qty(), "time_food", it.time()));
				}
				list.put(obj("id", p.id, "diet_plan_name", p.name, "start_date", a.start().toString(),
						"end_date", a.end().toString(), "diet_plans", items));
			}
		}
		if (list.length() == 0) {
			return reply(0, "No diet plan is assigned for this date.");
		}
		return reply(1, list.length() + " diet plan(s) assigned for this date.").put("Assigned_Diet_plan_details", list);
	}
}
