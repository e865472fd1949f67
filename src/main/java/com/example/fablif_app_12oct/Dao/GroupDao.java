/*
 * Plain holder of a group and its owner; chk_owner and chk_member are Strings, not booleans, so
 * callers compare them as text.
 */
package com.example.fablif_app_12oct.Dao;

public class GroupDao {

	public String group_id;
	public String group_name;
	public String description;
	public String owner_id;
	public String owner_name;
	public String city;
	public String chk_owner;
	public String chk_member;
}
