/*
 * Reads and writes the app's SQLite tables for FAQ questions and answers, reminders, the fbdt
 * yes/no question table, the algo table of scored foods and activities, and user plans with their
 * items. Each method gets a database from DatabaseHelper.openDataBase, runs one SQL statement or
 * query, and copies cursor columns by name onto the public fields of a Dao object. Query methods
 * return a Vector of these objects or a single object, and close only their cursor. Insert methods
 * first compute the next id as max+1 through DatabaseHelper.get, then bind every value as a string
 * into a compiled INSERT, and return that id whether or not the insert succeeded. Plans and plan
 * items are linked through plan_id, and their sync_status column is set at insert, changed by the
 * status update methods and filtered on by the WithSync readers.
 */
package com.example.fablif_app_12oct.BL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.example.fablif_app_12oct.Dao.AlgoDao;
import com.example.fablif_app_12oct.Dao.AnswerDao;
import com.example.fablif_app_12oct.Dao.FBDTDao;
import com.example.fablif_app_12oct.Dao.FoodSearchDao;
import com.example.fablif_app_12oct.Dao.ItemPlanDao;
import com.example.fablif_app_12oct.Dao.MainPlanDao;
import com.example.fablif_app_12oct.Dao.QuestionDao;
import com.example.fablif_app_12oct.Dao.ReminderDao;
import com.example.fablif_app_12oct.Database.DatabaseHelper;
import com.example.fablif_app_12oct.Database.DictionaryEntry;

import java.util.Vector;

public class FabLifBL {

	/**
	 * Returns every faq_table row as a QuestionDao with its answers already attached, in the order
	 * the query yields the rows; an empty table gives an empty Vector.
	 */
	public Vector<QuestionDao> getQuestion() {

		Cursor cursor;
		Vector<QuestionDao> vecQuestionDao;

		// OPen the Database
		cursor = (DatabaseHelper.openDataBase()).rawQuery("select * from faq_table", null);

		vecQuestionDao = new Vector<QuestionDao>();

		while(cursor.moveToNext()) {
			QuestionDao mQuestionDao = new QuestionDao();
			mQuestionDao._id = cursor.getString(cursor.getColumnIndex("_id"));
			mQuestionDao.qus_id = cursor.getString(cursor.getColumnIndex("qus_id"));
			mQuestionDao.question = cursor.getString(cursor.getColumnIndex("question"));

			// One extra query runs per question while this cursor is still open, so ten questions
			// cost eleven queries. A question with no rows in faq_answer_table gets an empty
			// Vector, not null.
			mQuestionDao.vecAnswerDao = getAnswerByQusId(mQuestionDao.qus_id);

			vecQuestionDao.add(mQuestionDao);
		}
		cursor.close();
		return vecQuestionDao;
	}

	/**
	 * Collects the faq_answer_table rows whose qus_id equals the argument. It is used by
	 * getQuestion and also works standalone; no match gives an empty Vector.
	 */
	public Vector<AnswerDao> getAnswerByQusId(String qus_id) {

		SQLiteDatabase database;
		Cursor cursor;
		Vector<AnswerDao> vecAnswerDao;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		// String.valueOf turns a null qus_id into the text "null", so a null argument matches no
		// real question instead of failing.
		cursor = database.rawQuery("select * from faq_answer_table where qus_id = ?", new String[]{String.valueOf(qus_id)});

		vecAnswerDao = new Vector<AnswerDao>();

		while(cursor.moveToNext()) {
			AnswerDao mAnswerDao = new AnswerDao();
			mAnswerDao._id = cursor.getString(cursor.getColumnIndex("_id"));
			mAnswerDao.qus_id = cursor.getString(cursor.getColumnIndex("qus_id"));
			mAnswerDao.ans_id = cursor.getString(cursor.getColumnIndex("ans_id"));
			mAnswerDao.answer = cursor.getString(cursor.getColumnIndex("answer"));

			vecAnswerDao.add(mAnswerDao);
		}
		cursor.close();
		return vecAnswerDao;
	}

	/**
	 * Stores one answer under the question given by mAnswerDao.qus_id, which getAnswerByQusId
	 * later uses to find it.
	 */
	public int insertFaqAnswer(AnswerDao mAnswerDao) {
		int rowId = 0;
		// The next _id is max(_id)+1, so a maximum of 7 gives the new row 8. A null or empty max,
		// as an empty table gives, starts at 1. If the helper returns no rows at all, rowId stays
		// 0.
		DictionaryEntry[][] mdata = DatabaseHelper.get("SELECT max(_id) from faq_answer_table");
		if(mdata!=null && mdata.length>0)
		{
			if(mdata[0][0].value!=null && !mdata[0][0].value.toString().equalsIgnoreCase(""))
			{
				// The parse runs outside the try block, so a max value that is not integer text
				// throws NumberFormatException to the caller before the INSERT is compiled.
				rowId = (Integer.parseInt(mdata[0][0].value.toString()))+1;
			}
			else
			{
				rowId=1;
			}
		}

		SQLiteDatabase database = DatabaseHelper.openDataBase() ;
		// bindString rejects null, so every field of mAnswerDao must be non-null. The resulting
		// exception is caught and printed, no row is inserted, and rowId is returned either way.
		SQLiteStatement stmtInsert = database.compileStatement("INSERT INTO faq_answer_table(_id , qus_id, ans_id, answer)" +
				" VALUES (?,?,?,?)");

		try {
			stmtInsert.bindString(1, ""+rowId);
			stmtInsert.bindString(2, mAnswerDao.qus_id);
			stmtInsert.bindString(3, mAnswerDao.ans_id);
			stmtInsert.bindString(4, mAnswerDao.answer);
			stmtInsert.executeInsert();
			Log.e("insert", "insert answer id: "+rowId);
			stmtInsert.close();

		} catch(Exception e) {
			e.printStackTrace();
			stmtInsert.close();
		}
		return rowId;
	}

	/**
	 * Removes every row of faq_answer_table. It returns true when execSQL completes and false when
	 * it throws; the cursor is never assigned, so its check in finally does nothing.
	 */
	public boolean deleteFaqAnswer(){

		SQLiteDatabase database = null;
		Cursor cursor = null;
		boolean bReturn = false;

		try {
			String query = "delete from faq_answer_table";
			database = DatabaseHelper.openDataBase();
			database.execSQL(query);
			bReturn = true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				// The finally block closes the database handle on both the success and the failure
				// path.
				database.close();
			}
		}

		return bReturn;
	}

	/**
	 * Adds a reminder row, giving rem_id the next value after the current maximum. A maximum of 3
	 * gives 4, and an empty table gives 1.
	 */
	public int insertNewReminder(ReminderDao mReminderDao) {
		int rowId = 0;
		// The id comes from rem_id, not _id, because rem_id is the key that getReminderById and
		// deleteReminderById look up.
		DictionaryEntry[][] mdata = DatabaseHelper.get("SELECT max(rem_id) from fablif_reminder");
		if(mdata!=null && mdata.length>0)
		{
			if(mdata[0][0].value!=null && !mdata[0][0].value.toString().equalsIgnoreCase(""))
			{
				rowId = (Integer.parseInt(mdata[0][0].value.toString()))+1;
			}
			else
			{
				rowId=1;
			}
		}

		SQLiteDatabase database = DatabaseHelper.openDataBase() ;
		SQLiteStatement stmtInsert = database.compileStatement("INSERT INTO fablif_reminder(rem_id , title, repeat_mon, repeat_tue, " +
				"repeat_wed, repeat_thus,repeat_fri,repeat_sat, repeat_sun, snooze_time, hour_of_day,minute, time_millisecond, date)" +
				" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		try {
			// The binding order must match the column list above: repeate_tus goes to repeat_tue
			// and timeMillisedond goes to time_millisecond. getAllReminder reads the same column
			// names back, so a renamed column must change in both places. Any null field makes
			// bindString throw, which skips the insert.
			stmtInsert.bindString(1, ""+rowId);
			stmtInsert.bindString(2, mReminderDao.title);
			stmtInsert.bindString(3, mReminderDao.repeate_mon);
			stmtInsert.bindString(4, mReminderDao.repeate_tus);
			stmtInsert.bindString(5, mReminderDao.repeate_wed);
			stmtInsert.bindString(6, mReminderDao.repeate_thus);
			stmtInsert.bindString(7, mReminderDao.repeate_fri);
			stmtInsert.bindString(8, mReminderDao.repeate_sat);
			stmtInsert.bindString(9, mReminderDao.repeate_sun);
			stmtInsert.bindString(10, mReminderDao.snooze_time);
			stmtInsert.bindString(11, mReminderDao.hourOfDay);
			stmtInsert.bindString(12, mReminderDao.minute);
			stmtInsert.bindString(13, mReminderDao.timeMillisedond);
			stmtInsert.bindString(14, mReminderDao.date);
			stmtInsert.executeInsert();
			Log.e("insert", "insert reminder id : "+rowId);
			stmtInsert.close();

		} catch(Exception e) {
			e.printStackTrace();
			stmtInsert.close();
		}
		return rowId;
	}

	/**
	 * Returns every fablif_reminder row as a ReminderDao with all fourteen columns filled, or an
	 * empty Vector when the table has no rows.
	 */
	public Vector<ReminderDao> getAllReminder() {

		Cursor cursor;
		Vector<ReminderDao> vecReminderDao;
		System.out.println("xxxx getting reminder");

		// OPen the Database
		cursor = (DatabaseHelper.openDataBase()).rawQuery("select * from fablif_reminder", null);

		vecReminderDao = new Vector<ReminderDao>();

		while(cursor.moveToNext()) {
			ReminderDao mReminderDao = new ReminderDao();
			mReminderDao.rem_id = cursor.getString(cursor.getColumnIndex("rem_id"));
			mReminderDao.title = cursor.getString(cursor.getColumnIndex("title"));
			mReminderDao.repeate_mon = cursor.getString(cursor.getColumnIndex("repeat_mon"));
			mReminderDao.repeate_tus = cursor.getString(cursor.getColumnIndex("repeat_tue"));
			mReminderDao.repeate_wed = cursor.getString(cursor.getColumnIndex("repeat_wed"));
			mReminderDao.repeate_thus = cursor.getString(cursor.getColumnIndex("repeat_thus"));
			mReminderDao.repeate_fri = cursor.getString(cursor.getColumnIndex("repeat_fri"));
			mReminderDao.repeate_sat = cursor.getString(cursor.getColumnIndex("repeat_sat"));
			mReminderDao.repeate_sun = cursor.getString(cursor.getColumnIndex("repeat_sun"));
			mReminderDao.snooze_time = cursor.getString(cursor.getColumnIndex("snooze_time"));
			mReminderDao.hourOfDay = cursor.getString(cursor.getColumnIndex("hour_of_day"));
			mReminderDao.minute = cursor.getString(cursor.getColumnIndex("minute"));
			mReminderDao.timeMillisedond = cursor.getString(cursor.getColumnIndex("time_millisecond"));
			mReminderDao.date = cursor.getString(cursor.getColumnIndex("date"));

			vecReminderDao.add(mReminderDao);
		}
		cursor.close();
		return vecReminderDao;
	}

	/**
	 * Looks up one reminder by rem_id. When nothing matches, the result is a fresh ReminderDao
	 * with no fields set, not null.
	 */
	public ReminderDao getReminderById(String rem_id) {

		SQLiteDatabase database;
		Cursor cursor;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		cursor = database.rawQuery("select * from fablif_reminder where rem_id = ?", new String[]{String.valueOf(rem_id)});

		ReminderDao mReminderDao = new ReminderDao();

		// Fields are overwritten on each row, so if several rows share the rem_id, the last one
		// read wins.
		while(cursor.moveToNext()) {
			mReminderDao.rem_id = cursor.getString(cursor.getColumnIndex("rem_id"));
			mReminderDao.title = cursor.getString(cursor.getColumnIndex("title"));
			mReminderDao.repeate_mon = cursor.getString(cursor.getColumnIndex("repeat_mon"));
			mReminderDao.repeate_tus = cursor.getString(cursor.getColumnIndex("repeat_tue"));
			mReminderDao.repeate_wed = cursor.getString(cursor.getColumnIndex("repeat_wed"));
			mReminderDao.repeate_thus = cursor.getString(cursor.getColumnIndex("repeat_thus"));
			mReminderDao.repeate_fri = cursor.getString(cursor.getColumnIndex("repeat_fri"));
			mReminderDao.repeate_sat = cursor.getString(cursor.getColumnIndex("repeat_sat"));
			mReminderDao.repeate_sun = cursor.getString(cursor.getColumnIndex("repeat_sun"));
			mReminderDao.snooze_time = cursor.getString(cursor.getColumnIndex("snooze_time"));
			mReminderDao.hourOfDay = cursor.getString(cursor.getColumnIndex("hour_of_day"));
			mReminderDao.minute = cursor.getString(cursor.getColumnIndex("minute"));
			mReminderDao.timeMillisedond = cursor.getString(cursor.getColumnIndex("time_millisecond"));
			mReminderDao.date = cursor.getString(cursor.getColumnIndex("date"));
		}
		cursor.close();
		return mReminderDao;
	}

	/**
	 * Deletes the reminder with the given rem_id and then closes the database handle.
	 */
	public boolean deleteReminderById(String rem_id){

		SQLiteDatabase database = null;
		Cursor cursor = null;
		boolean bReturn = false;

		try {
			String query = "delete from fablif_reminder where rem_id = ?";
			database = DatabaseHelper.openDataBase();
			database.execSQL(query, new Object[]{String.valueOf(rem_id)});
			// execSQL reports no row count, so true also comes back when no row had this rem_id;
			// false means only that the statement threw.
			bReturn = true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}

		return bReturn;
	}

	/**
	 * Returns every fbdt_table row with its question text, its yes and no values and its
	 * final_answer.
	 */
	public Vector<FBDTDao> getFBDTQuestion() {

		Cursor cursor;
		Vector<FBDTDao> vecFBDTDao;
		System.out.println("xxxx getting reminder");

		// OPen the Database
		cursor = (DatabaseHelper.openDataBase()).rawQuery("select * from fbdt_table", null);

		vecFBDTDao = new Vector<FBDTDao>();

		while(cursor.moveToNext()) {
			FBDTDao mFBDTDao = new FBDTDao();
			mFBDTDao._id = cursor.getString(cursor.getColumnIndex("_id"));
			mFBDTDao.question = cursor.getString(cursor.getColumnIndex("question"));
			mFBDTDao.yes = cursor.getString(cursor.getColumnIndex("yes"));
			mFBDTDao.no = cursor.getString(cursor.getColumnIndex("no"));
			mFBDTDao.final_answer = cursor.getString(cursor.getColumnIndex("final_answer"));

			vecFBDTDao.add(mFBDTDao);
		}
		cursor.close();
		return vecFBDTDao;
	}

	/**
	 * Reports whether every fbdt question has a final answer. It returns true only when no row has
	 * an empty final_answer, so an empty table also gives true. With 18 rows, 2 of them
	 * unanswered, count reaches 2 and the result is false.
	 */
	public boolean checkFBDTQuestion() {

		Cursor cursor;
		int count = 0;
		System.out.println("xxxx getting reminder");

		// OPen the Database
		cursor = (DatabaseHelper.openDataBase()).rawQuery("select * from fbdt_table", null);

		while(cursor.moveToNext()) {
			FBDTDao mFBDTDao = new FBDTDao();
			mFBDTDao._id = cursor.getString(cursor.getColumnIndex("_id"));
			mFBDTDao.question = cursor.getString(cursor.getColumnIndex("question"));
			mFBDTDao.yes = cursor.getString(cursor.getColumnIndex("yes"));
			mFBDTDao.no = cursor.getString(cursor.getColumnIndex("no"));
			mFBDTDao.final_answer = cursor.getString(cursor.getColumnIndex("final_answer"));

			// equalsIgnoreCase is called on the column value, so final_answer must not be NULL in
			// the table. resetFBDTTable writes '' for unanswered rows, which counts here.
			if (mFBDTDao.final_answer.equalsIgnoreCase("")) {
				count++;
			}
		}
		cursor.close();
		if (count>0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets the yes, no and final_answer values of the fbdt row whose _id matches. It returns true
	 * once execSQL completes.
	 */
	public boolean updateFBDTAnswer(String _id, String yes, String no, String final_answer){
		SQLiteDatabase database = null;
		try {
			String query = "update fbdt_table set yes=?, no=?, final_answer=? where _id = ?";
			// OPen the Database
			database = DatabaseHelper.openDataBase();
			// String.valueOf stores a null argument as the four-character text "null", which
			// checkFBDTQuestion treats as answered because it is not empty.
			database.execSQL(query, new Object[]{String.valueOf(yes), String.valueOf(no), String.valueOf(final_answer), String.valueOf(_id)});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (database != null) {
				database.close();
			}
			// This runs after the return value is decided, on success and on failure, so both the
			// local handle and the helper's database are closed whatever the outcome.
			DatabaseHelper.closedatabase();
		}
	}

	/**
	 * Clears the answers of fbdt rows 1 through 18 by setting yes and no to 'false' and
	 * final_answer to ''. Rows with other ids are left as they are.
	 */
	public boolean resetFBDTTable(){
		SQLiteDatabase database = null;

		// Each id gets its own try block, so a failure on one row is printed and the loop goes on
		// to the next.
		for (int i=1; i<=18;i++) {
			try {
				String query = "update fbdt_table set yes='false', no='false', final_answer='' where _id = '" + i + "'";
				// OPen the Database
				database = DatabaseHelper.openDataBase();
				// The id is written into the SQL as quoted text, for example where _id = '7', so
				// it matches rows whose _id compares equal to that text.
				database.execSQL(query);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if (database != null) {
				database.close();
			}
			DatabaseHelper.closedatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result is always true, even when some or all updates failed.
		return true;
	}

	/**
	 * Adds one food or activity row to algo_table with thirteen bound columns. The next _id is
	 * found in the same way as in the other insert methods.
	 */
	public int insertAlgoData(AlgoDao mAlgoDao) {
		int rowId = 0;
		DictionaryEntry[][] mdata = DatabaseHelper.get("SELECT max(_id) from algo_table");
		if(mdata!=null && mdata.length>0)
		{
			if(mdata[0][0].value!=null && !mdata[0][0].value.toString().equalsIgnoreCase(""))
			{
				rowId = (Integer.parseInt(mdata[0][0].value.toString()))+1;
			}
			else
			{
				rowId=1;
			}
		}

		SQLiteDatabase database = DatabaseHelper.openDataBase() ;
		SQLiteStatement stmtInsert = database.compileStatement("INSERT INTO algo_table(_id , algo_id, activity, type, point, fat," +
				" carbohydrate, protein, diet_indicator, remarks, a1, a2, a3) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");

		try {
			stmtInsert.bindString(1, ""+rowId);
			stmtInsert.bindString(2, mAlgoDao.algo_id);
			stmtInsert.bindString(3, mAlgoDao.activity);
			stmtInsert.bindString(4, mAlgoDao.type);
			stmtInsert.bindString(5, mAlgoDao.point);
			stmtInsert.bindString(6, mAlgoDao.fat);
			stmtInsert.bindString(7, mAlgoDao.carbohydrate);
			stmtInsert.bindString(8, mAlgoDao.protein);
			stmtInsert.bindString(9, mAlgoDao.diet_indicator);
			stmtInsert.bindString(10, mAlgoDao.remarks);
			stmtInsert.bindString(11, mAlgoDao.a1);
			stmtInsert.bindString(12, mAlgoDao.a2);
			stmtInsert.bindString(13, mAlgoDao.a3);

			stmtInsert.executeInsert();
			Log.e("insert", "insert algo id: "+rowId);
			stmtInsert.close();

		} catch(Exception e) {
			e.printStackTrace();
			stmtInsert.close();
		}
		return rowId;
	}

	/**
	 * Searches algo_table for rows of the given type whose activity contains search_term. It
	 * returns algo_id, activity, point and remarks mapped to the search fields, and never returns
	 * an empty Vector.
	 */
	public Vector<FoodSearchDao> getAlgoData(String search_term, String type) {

		SQLiteDatabase database;
		Cursor cursor;
		Vector<FoodSearchDao> vecSearchDao;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		// The % signs on both sides make a substring match: "rice" finds "Brown rice". A % or _
		// inside search_term also acts as a wildcard, and SQLite's LIKE ignores ASCII case by
		// default.
		cursor = database.rawQuery("select algo_id, activity, point, remarks from algo_table where activity LIKE ? and type=?", new String[]{"%"+search_term+"%", String.valueOf(type)});

		vecSearchDao = new Vector<FoodSearchDao>();

		while(cursor.moveToNext()) {
			FoodSearchDao mSearchDao = new FoodSearchDao();
			mSearchDao.search_id = cursor.getString(cursor.getColumnIndex("algo_id"));
			mSearchDao.search_title = cursor.getString(cursor.getColumnIndex("activity"));
			mSearchDao.search_point = cursor.getString(cursor.getColumnIndex("point"));
			mSearchDao.remarks = cursor.getString(cursor.getColumnIndex("remarks"));

			vecSearchDao.add(mSearchDao);
		}
		// With no match, a single placeholder is added whose only field is search_title. Type "d"
		// gets the food message, and any other type gets the activity message; search_id and
		// search_point stay unset.
		if (vecSearchDao==null || vecSearchDao.size()<=0) {
			FoodSearchDao mSearchDao = new FoodSearchDao();
			if (type.equalsIgnoreCase("d"))
				mSearchDao.search_title = "No matching food found.";
			else
				mSearchDao.search_title = "No matching activity found.";
			vecSearchDao.add(0, mSearchDao);
		}
		cursor.close();
		return vecSearchDao;
	}

	/**
	 * Unlike getAlgoData, this needs activity to equal search_term exactly. No match returns an
	 * empty FoodSearchDao, and with several matches the last row's values remain.
	 */
	public FoodSearchDao getAlgoDataSingle(String search_term, String type) {

		SQLiteDatabase database;
		Cursor cursor;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		cursor = database.rawQuery("select algo_id, activity, point, remarks from algo_table where activity =? and type=?", new String[]{String.valueOf(search_term), String.valueOf(type)});

		FoodSearchDao mSearchDao = new FoodSearchDao();
		while(cursor.moveToNext()) {
			mSearchDao.search_id = cursor.getString(cursor.getColumnIndex("algo_id"));
			mSearchDao.search_title = cursor.getString(cursor.getColumnIndex("activity"));
			mSearchDao.search_point = cursor.getString(cursor.getColumnIndex("point"));
			mSearchDao.remarks = cursor.getString(cursor.getColumnIndex("remarks"));

		}
		cursor.close();
		return mSearchDao;
	}

	/**
	 * Looks up the point value by algo_id rather than by activity name, so callers pass the
	 * search_id that getAlgoData returned.
	 */
	public String getAlgoDataSingleCalory(String activity_id, String type) {

		SQLiteDatabase database;
		Cursor cursor;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		// Returns "NA" when no row has this algo_id and type; with several rows, it returns the
		// last row's point.
		cursor = database.rawQuery("select point from algo_table where algo_id =? and type=?", new String[]{String.valueOf(activity_id), String.valueOf(type)});

		String calory = "NA";
		while(cursor.moveToNext()) {
			calory = cursor.getString(cursor.getColumnIndex("point"));
		}
		cursor.close();
		System.out.println("hhhhh calory : "+calory);
		return calory;
	}

	/**
	 * Adds one plan row with its group_id, name, type, sync_status and diet_plan_id. It returns
	 * the new _id, which plan items then carry in their plan_id.
	 */
	public int insertCreatePlan(MainPlanDao mMainPlanDao) {
		int rowId = 0;
		DictionaryEntry[][] mdata = DatabaseHelper.get("SELECT max(_id) from create_plan");
		if(mdata!=null && mdata.length>0)
		{
			if(mdata[0][0].value!=null && !mdata[0][0].value.toString().equalsIgnoreCase(""))
			{
				rowId = (Integer.parseInt(mdata[0][0].value.toString()))+1;
			}
			else
			{
				rowId=1;
			}
		}

		SQLiteDatabase database = DatabaseHelper.openDataBase() ;
		SQLiteStatement stmtInsert = database.compileStatement("INSERT INTO create_plan(_id , group_id, plan_name, plan_type, sync_status, diet_plan_id)" +
				" VALUES (?,?,?,?,?,?)");

		try {
			stmtInsert.bindString(1, ""+rowId);
			stmtInsert.bindString(2, mMainPlanDao.group_id);
			stmtInsert.bindString(3, mMainPlanDao.plan_name);
			stmtInsert.bindString(4, mMainPlanDao.plan_type);
			stmtInsert.bindString(5, mMainPlanDao.sync_status);
			stmtInsert.bindString(6, mMainPlanDao.diet_plan_id);
			stmtInsert.executeInsert();
			Log.e("insert", "insert create_plan: "+rowId);
			stmtInsert.close();

		} catch(Exception e) {
			e.printStackTrace();
			stmtInsert.close();
		}
		return rowId;
	}

	/**
	 * Returns the _id of a plan with this name whose sync_status is pending, or "na" when there is
	 * none. If several rows match, the last one read is returned.
	 */
	public String checkPlanNameForSync(String plan_name) {

		SQLiteDatabase database;
		Cursor cursor;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		// COLLATE NOCASE binds to the 'pending' literal, so only the sync_status comparison
		// ignores case, and "Pending" also matches. The plan_name comparison is not affected by
		// it.
		cursor = database.rawQuery("select * from create_plan where plan_name =? And sync_status = 'pending' COLLATE NOCASE", new String[]{String.valueOf(plan_name)});
		String _id = "na";
		while(cursor.moveToNext()) {
			_id = cursor.getString(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return _id;
	}

	/**
	 * Returns the _id of any plan with this name, whatever its sync_status, or "na" when none
	 * exists. With duplicates, the last row read wins.
	 */
	public String checkPlanName(String plan_name) {

		SQLiteDatabase database;
		Cursor cursor;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		// Here COLLATE NOCASE binds to the parameter, so the name comparison ignores case: "Diet
		// A" finds a plan stored as "diet a".
		cursor = database.rawQuery("select * from create_plan where plan_name =? COLLATE NOCASE", new String[]{String.valueOf(plan_name)});
		String _id = "na";
		while(cursor.moveToNext()) {
			_id = cursor.getString(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return _id;
	}

	/**
	 * Counts the items of one plan at one time_span_code by walking the whole cursor. It allows
	 * adding more while the count is at most 4: four existing items give true, and five give
	 * false.
	 */
	public boolean checkTimeCountForPlan(String plan_id, String time_span_code){
		SQLiteDatabase database;
		Cursor cursor;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		cursor = database.rawQuery("select * from create_plan_items where plan_id = ? AND time_span_code = ?", new String[]{String.valueOf(plan_id), String.valueOf(time_span_code)});
		int count = 0;
		while(cursor.moveToNext()) {
			count++;
		}
		cursor.close();
		if (count>4) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Adds one plan item row with ten bound columns. plan_id should hold the _id returned by
	 * insertCreatePlan for checkTimeCountForPlan and getPlanItemData to find it.
	 */
	public int insertCreatePlanItems(ItemPlanDao mItemPlanDao) {
		int rowId = 0;
		DictionaryEntry[][] mdata = DatabaseHelper.get("SELECT max(_id) from create_plan_items");
		if(mdata!=null && mdata.length>0)
		{
			if(mdata[0][0].value!=null && !mdata[0][0].value.toString().equalsIgnoreCase(""))
			{
				rowId = (Integer.parseInt(mdata[0][0].value.toString()))+1;
			}
			else
			{
				rowId=1;
			}
		}

		SQLiteDatabase database = DatabaseHelper.openDataBase() ;
		// The values are bound in the order of this column list, so adding a column means changing
		// the list, the placeholder count and the bind indexes together.
		SQLiteStatement stmtInsert = database.compileStatement("INSERT INTO create_plan_items(_id , plan_id, group_id, item_name, time_span, time_span_code, quantity, sync_status, food_item_id, item_id)" +
				" VALUES (?,?,?,?,?,?,?,?,?,?)");

		try {
			stmtInsert.bindString(1, ""+rowId);
			stmtInsert.bindString(2, mItemPlanDao.plan_id);
			stmtInsert.bindString(3, mItemPlanDao.group_id);
			stmtInsert.bindString(4, mItemPlanDao.item_name);
			stmtInsert.bindString(5, mItemPlanDao.time_span);
			stmtInsert.bindString(6, mItemPlanDao.time_span_code);
			stmtInsert.bindString(7, mItemPlanDao.quantity);
			stmtInsert.bindString(8, mItemPlanDao.sync_status);
			stmtInsert.bindString(9, mItemPlanDao.food_item_id);
			stmtInsert.bindString(10, mItemPlanDao.item_id);
			stmtInsert.executeInsert();
			Log.e("insert", "insert create_plan items: "+rowId);
			stmtInsert.close();

		} catch(Exception e) {
			e.printStackTrace();
			stmtInsert.close();
		}
		return rowId;
	}

	/**
	 * Returns the plans of one plan_type. sync_status is not read here, so that field stays unset
	 * on the returned objects; getPlanDatawithSync reads it.
	 */
	public Vector<MainPlanDao> getPlanData(String plan_type) {

		SQLiteDatabase database;
		Cursor cursor;
		Vector<MainPlanDao> vecMainPlanDao;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		cursor = database.rawQuery("select * from create_plan where plan_type = ?", new String[]{String.valueOf(plan_type)});

		vecMainPlanDao = new Vector<MainPlanDao>();

		while(cursor.moveToNext()) {
			MainPlanDao mMainPlanDao = new MainPlanDao();
			mMainPlanDao._id = cursor.getString(cursor.getColumnIndex("_id"));
			mMainPlanDao.plan_name = cursor.getString(cursor.getColumnIndex("plan_name"));
			mMainPlanDao.plan_type = cursor.getString(cursor.getColumnIndex("plan_type"));
			mMainPlanDao.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
			mMainPlanDao.diet_plan_id = cursor.getString(cursor.getColumnIndex("diet_plan_id"));

			vecMainPlanDao.add(mMainPlanDao);
		}
		cursor.close();
		return vecMainPlanDao;
	}

	/**
	 * Same as getPlanData but also filters on sync_status and fills it. It is the reader for plans
	 * in a given sync state, such as pending.
	 */
	public Vector<MainPlanDao> getPlanDatawithSync(String plan_type, String status) {

		SQLiteDatabase database;
		Cursor cursor;
		Vector<MainPlanDao> vecMainPlanDao;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		cursor = database.rawQuery("select * from create_plan where plan_type = ? and sync_status = ?", new String[]{String.valueOf(plan_type), String.valueOf(status)});

		vecMainPlanDao = new Vector<MainPlanDao>();

		while(cursor.moveToNext()) {
			MainPlanDao mMainPlanDao = new MainPlanDao();
			mMainPlanDao._id = cursor.getString(cursor.getColumnIndex("_id"));
			mMainPlanDao.plan_name = cursor.getString(cursor.getColumnIndex("plan_name"));
			mMainPlanDao.plan_type = cursor.getString(cursor.getColumnIndex("plan_type"));
			mMainPlanDao.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
			mMainPlanDao.sync_status = cursor.getString(cursor.getColumnIndex("sync_status"));
			mMainPlanDao.diet_plan_id = cursor.getString(cursor.getColumnIndex("diet_plan_id"));

			vecMainPlanDao.add(mMainPlanDao);
		}
		cursor.close();
		return vecMainPlanDao;
	}

	/**
	 * Returns every item of one plan. sync_status is not copied, unlike in
	 * getPlanItemDataWithSync.
	 */
	public Vector<ItemPlanDao> getPlanItemData(String plan_id) {

		SQLiteDatabase database;
		Cursor cursor;
		Vector<ItemPlanDao> vecItemPlanDao;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		cursor = database.rawQuery("select * from create_plan_items where plan_id = ?", new String[]{String.valueOf(plan_id)});

		vecItemPlanDao = new Vector<ItemPlanDao>();

		while(cursor.moveToNext()) {
			ItemPlanDao mItemPlanDao = new ItemPlanDao();
			mItemPlanDao._id = cursor.getString(cursor.getColumnIndex("_id"));
			mItemPlanDao.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
			mItemPlanDao.plan_id = cursor.getString(cursor.getColumnIndex("plan_id"));
			mItemPlanDao.item_name = cursor.getString(cursor.getColumnIndex("item_name"));
			mItemPlanDao.time_span = cursor.getString(cursor.getColumnIndex("time_span"));
			mItemPlanDao.time_span_code = cursor.getString(cursor.getColumnIndex("time_span_code"));
			mItemPlanDao.quantity = cursor.getString(cursor.getColumnIndex("quantity"));
			mItemPlanDao.food_item_id = cursor.getString(cursor.getColumnIndex("food_item_id"));
			mItemPlanDao.item_id = cursor.getString(cursor.getColumnIndex("item_id"));

			vecItemPlanDao.add(mItemPlanDao);
		}
		cursor.close();
		return vecItemPlanDao;
	}

	/**
	 * Returns a plan's items that are in the given sync_status, with that status filled in on each
	 * object.
	 */
	public Vector<ItemPlanDao> getPlanItemDataWithSync(String plan_id, String status) {

		SQLiteDatabase database;
		Cursor cursor;
		Vector<ItemPlanDao> vecItemPlanDao;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		cursor = database.rawQuery("select * from create_plan_items where plan_id = ? and sync_status = ?", new String[]{String.valueOf(plan_id), String.valueOf(status)});

		vecItemPlanDao = new Vector<ItemPlanDao>();

		while(cursor.moveToNext()) {
			ItemPlanDao mItemPlanDao = new ItemPlanDao();
			mItemPlanDao._id = cursor.getString(cursor.getColumnIndex("_id"));
			mItemPlanDao.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
			mItemPlanDao.plan_id = cursor.getString(cursor.getColumnIndex("plan_id"));
			mItemPlanDao.item_name = cursor.getString(cursor.getColumnIndex("item_name"));
			mItemPlanDao.time_span = cursor.getString(cursor.getColumnIndex("time_span"));
			mItemPlanDao.time_span_code = cursor.getString(cursor.getColumnIndex("time_span_code"));
			mItemPlanDao.quantity = cursor.getString(cursor.getColumnIndex("quantity"));
			mItemPlanDao.sync_status = cursor.getString(cursor.getColumnIndex("sync_status"));
			mItemPlanDao.food_item_id = cursor.getString(cursor.getColumnIndex("food_item_id"));
			mItemPlanDao.item_id = cursor.getString(cursor.getColumnIndex("item_id"));

			vecItemPlanDao.add(mItemPlanDao);
		}
		cursor.close();
		return vecItemPlanDao;
	}

	/**
	 * Changes the sync_status of the plan whose _id equals plan_id. It returns true once execSQL
	 * completes, even when no row matched, and closes both the local handle and the helper's
	 * database afterward.
	 */
	public boolean updateMainPlanStatus(String plan_id, String status){
		SQLiteDatabase database = null;
		try {
			String query = "update create_plan set sync_status=? where _id = ?";
			// OPen the Database
			database = DatabaseHelper.openDataBase();
			database.execSQL(query, new Object[]{String.valueOf(status), String.valueOf(plan_id)});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (database != null) {
				database.close();
			}
			DatabaseHelper.closedatabase();
		}
	}

	/**
	 * Changes the sync_status of one plan item, found by its own _id rather than by plan_id. Its
	 * return value and closing steps are the same as in updateMainPlanStatus.
	 */
	public boolean updateSubPlanItemStatus(String sub_item_id, String status){
		SQLiteDatabase database = null;
		try {
			String query = "update create_plan_items set sync_status=? where _id = ?";
			// OPen the Database
			database = DatabaseHelper.openDataBase();
			database.execSQL(query, new Object[]{String.valueOf(status), String.valueOf(sub_item_id)});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (database != null) {
				database.close();
			}
			DatabaseHelper.closedatabase();
		}
	}

	public void checkPendingPlan(String plan_type) {

		SQLiteDatabase database;
		Cursor cursor;

		// OPen the Database
		database = DatabaseHelper.openDataBase();

		cursor = database.rawQuery("select * from create_plan where plan_type = ?", new String[]{String.valueOf(plan_type)});

		Vector<MainPlanDao> vecMainPlanDao = new Vector<MainPlanDao>();

		while(cursor.moveToNext()) {
			String m_id = cursor.getString(cursor.getColumnIndex("_id"));
			MainPlanDao mMainPlanDao = new MainPlanDao();
			mMainPlanDao._id = cursor.getString(cursor.getColumnIndex("_id"));
			mMainPlanDao.plan_name = cursor.getString(cursor.getColumnIndex("plan_name"));
			mMainPlanDao.plan_type = cursor.getString(cursor.getColumnIndex("plan_type"));
			mMainPlanDao.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
			mMainPlanDao.sync_status = cursor.getString(cursor.getColumnIndex("sync_status"));
			mMainPlanDao.diet_plan_id = cursor.getString(cursor.getColumnIndex("diet_plan_id"));

			vecMainPlanDao.add(mMainPlanDao);
		}
		cursor.close();
	}

	/**
	 * Empties create_plan and then create_plan_items. The result reflects only the second delete,
	 * so true means the items were cleared.
	 */
	public boolean deletePlanTable(){

		SQLiteDatabase database = null;
		Cursor cursor = null;
		boolean bReturn = false;

		try {
			String query = "delete from create_plan";
			database = DatabaseHelper.openDataBase();
			database.execSQL(query);

		} catch (Exception e) {
			// A failure here is only printed, and the method still goes on to clear the item
			// table.
			e.printStackTrace();
		}

		try {
			String query = "delete from create_plan_items";
			database = DatabaseHelper.openDataBase();
			database.execSQL(query);
			bReturn = true;
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs after this return, so the database handle is closed on
			// this path too.
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}

		return bReturn;
	}
}
