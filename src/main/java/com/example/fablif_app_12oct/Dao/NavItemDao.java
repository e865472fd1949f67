/*
 * Holds a text label and an int icon; icon is public, yet it also has a getter and a setter.
 */
package com.example.fablif_app_12oct.Dao;

public class NavItemDao {
	
	public String strItem;
    public int icon;	
    
    public int getIcon()
    {
    	return icon;
    }
    
    public void setIcon(int icon)
    {
    	this.icon = icon;    	
    }
}
