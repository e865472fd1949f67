/*
 * Plain holder of one plan item, with all fields as public Strings, that also implements Section.
 */
package com.example.fablif_app_12oct.Dao;

import com.example.CustomViews.Section;

public class ItemPlanDao implements Section{

	public String _id;
	public String food_item_id; 
	public String group_id;
	public String item_name;
	public String plan_id;
	public String item_id;
	public String time_span;
	public String time_span_code;
	public String quantity;
	public String sync_status;
	
	/**
	 * Always false, unlike MainPlanDao, which returns true, so code that checks Section can tell
	 * the two kinds apart.
	 */
	@Override
	public boolean isSection() 
	{
		return false;
	}
}
