/*
 * Plain holder of a plan, with its dates and sync status as public Strings, that also implements
 * Section.
 */
package com.example.fablif_app_12oct.Dao;

import com.example.CustomViews.Section;

public class MainPlanDao implements Section{

	public String _id;
	public String diet_plan_id; 
	public String plan_name;
	public String group_id;
	public String member_id;
	public String startDate;
	public String endDate;
	public String plan_type;
	public String sync_status;
	
	/**
	 * Always true, the opposite of ItemPlanDao, so Section checks can separate plans from their
	 * items.
	 */
	@Override
	public boolean isSection() 
	{
		return true;
	}
}
