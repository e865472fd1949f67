/*
 * Plain holder of a search row; every field, including search_point, qty and time, is a public
 * String.
 */
package com.example.fablif_app_12oct.Dao;

public class FoodSearchDao {

	public String _id;
	public String search_id;
	public String search_title;
	public String search_point;
	public String remarks;
	public String qty;
	public String time;
	
}
