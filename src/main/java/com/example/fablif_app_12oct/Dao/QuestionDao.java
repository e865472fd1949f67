/*
 * Plain question record that keeps its answer text in ques_Answer and also has a Vector of
 * AnswerDao for attached answers.
 */
package com.example.fablif_app_12oct.Dao;

import java.util.Vector;

public class QuestionDao {

	public String _id;
	public String qus_id;
	public String question;
	public String ques_Answer;
	public Vector<AnswerDao> vecAnswerDao;
}
