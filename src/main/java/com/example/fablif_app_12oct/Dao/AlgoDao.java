/*
 * Plain holder whose fields are all public Strings, so point, a1 to a3 and the carbohydrate, fat
 * and protein values are kept as text with no parsing or checks.
 */
package com.example.fablif_app_12oct.Dao;

public class AlgoDao {

	public String _id;
	public String algo_id; 
	public String type; 
	public String activity; 
	public String point; 
	public String a1; 
	public String a2; 
	public String a3; 
	public String carbohydrate; 
	public String fat; 
	public String protein; 
	public String remarks; 
	public String diet_indicator; 
}
