/*
 * Plain holder of profile fields, all public Strings; height is split into separate feet and inch
 * fields.
 */
package com.example.fablif_app_12oct.Dao;

/**
 * Data access object for Profile detail
 */
public class ProfileDetailDao {

	public String name;
	public String email;
	public String dob;
	public String gender;
	public String weight;
	public String height_feet;
	public String height_inch;
	public String city;
	public String country;
	public String lifestyle;
	public String password;
	

}
