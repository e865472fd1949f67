/*
 * Plain holder of one leaderboard row; current_score and rank are kept as Strings.
 */
package com.example.fablif_app_12oct.Dao;

public class LeaderboardDao {

	public String user_id;
	public String firstname;
	public String lastname;
	public String current_score;
	public String rank;
}
