package com.example.fablif_app_12oct.Dao;

public class NavItemDao {
	
	public String strItem;
    public int icon;	
    
    /**
     * Returns the icon and pairs with setIcon.
     */
    public int get()
    {
    	return icon;
    }
    
    public void setIcon(int icon)
    {
    	this.icon = icon;    	
    }
}
