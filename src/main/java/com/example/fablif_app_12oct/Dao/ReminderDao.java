/*
 * Plain holder of a reminder with one String repeat flag per weekday; snooze, hour and minute are
 * also kept as text and are not checked here.
 */
package com.example.fablif_app_12oct.Dao;

public class ReminderDao {

	public String rem_id;
	public String title;
	public String date;
	public String timeMillisedond;
	public String repeate_sun;
	public String repeate_mon;
	public String repeate_tus;
	public String repeate_wed;
	public String repeate_thus;
	public String repeate_fri;
	public String repeate_sat;
	public String snooze_time;
	public String hourOfDay;
	public String minute;
	
}
