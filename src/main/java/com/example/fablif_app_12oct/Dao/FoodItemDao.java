/*
 * Plain holder of one food entry, with every field a public String, including quantity, score and
 * diet_indicator.
 */
package com.example.fablif_app_12oct.Dao;

public class FoodItemDao {

	public String _id;
	public String entry_id;
	public String activity_id;
	public String quantity;
	public String activity;
	public String score;
	public String remarks;
	public String diet_indicator;
}
