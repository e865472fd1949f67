/*
 * Plain holder of an activity item row, with every field a public String, so quantity and score
 * are kept as text.
 */
package com.example.fablif_app_12oct.Dao;

public class ActivityItemsDao {

	public String _id;
	public String item_id; 
	public String activity_id; 
	public String entry_id; 
	public String quantity; 
	public String activity; 
	public String score; 
	public String remarks; 
	public String diet_indicator; 
}
