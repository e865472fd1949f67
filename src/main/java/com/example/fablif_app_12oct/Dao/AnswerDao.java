/*
 * Plain holder that links answer text to a question id; FAQFragment fills ans_id with the question
 * id.
 */
package com.example.fablif_app_12oct.Dao;

public class AnswerDao {

	public String _id;
	public String qus_id;
	public String ans_id;
	public String answer;
	
	
}
