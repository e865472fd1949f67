/*
 * Plain holder of target health readings such as weight, blood pressure and sugar, all kept as
 * Strings.
 */
package com.example.fablif_app_12oct.Dao;

public class MyGoalDao {

	public String body_weight;
	public String bp_high;
	public String bp_low;
	public String sugar_fasting;
	public String sugar_pp;
	public String hdl;
	public String ldl;
	public String triglycerides;
}
