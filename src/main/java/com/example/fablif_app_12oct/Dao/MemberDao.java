/*
 * Plain pair of a user id and a user name, both public Strings.
 */
package com.example.fablif_app_12oct.Dao;

public class MemberDao {

	public String user_id;
	public String user_name;
}
