/*
 * Plain holder of a question with its yes, no and final_answer texts, all public Strings.
 */
package com.example.fablif_app_12oct.Dao;

public class FBDTDao {

	public String _id;
	public String question;
	public String yes;
	public String no;
	public String final_answer;
}
