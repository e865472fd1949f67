package com.example.fablif_app_12oct.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite database. The first helper built in a process is kept (a new application
 * context replaces it), so the static members work for every later caller; components that can
 * start the process (SplashActivity, AlarmReceiver) build one before using FabLifBL.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "fablif.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper sHelper;
	private static Context sContext;

	/**
	 * The 18 FBDT questions in display order (_id 1..18), three per page and one area a page: meal
	 * routine, fruit and vegetables, fats, sugar and salt, drinks and water, physical activity, sleep
	 * and stress. "Yes" is always the healthy answer.
	 */
	private static final String[] FBDT_QUESTIONS = {
			"Do you eat breakfast every day?",
			"Do you eat your meals at about the same times each day?",
			"Do you finish dinner at least two hours before going to bed?",
			"Do you eat at least two portions of fruit a day?",
			"Do you eat vegetables or salad with most of your meals?",
			"Do you choose whole grain bread, rice or cereals over refined ones?",
			"Do you eat fried food or fast food less than twice a week?",
			"Do you avoid snacking on chips, biscuits or sweets between meals?",
			"Do you avoid adding extra salt to your food at the table?",
			"Do you drink at least eight glasses of water a day?",
			"Do you avoid sweetened soft drinks and packaged juices?",
			"Do you keep to two cups of tea or coffee a day or fewer?",
			"Do you walk or exercise for at least 30 minutes on most days?",
			"Do you get up and move at least once every hour when you sit for long?",
			"Do you take the stairs instead of the lift when you can?",
			"Do you sleep for seven to eight hours most nights?",
			"Do you take a few minutes each day to relax?",
			"Do you stay away from smoking and regular drinking?"
	};

	public DatabaseHelper(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		synchronized (DatabaseHelper.class) {
			Context appContext = context.getApplicationContext();
			if (sHelper == null || sContext != appContext) {
				sHelper = this;
				sContext = appContext;
			}
		}
	}

	/**
	 * Creates the tables the app reads and seeds the FBDT questions. Safe to call on every start.
	 */
	public void createDataBase() {
		createTables(openDataBase());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS fbdt_table(_id INTEGER PRIMARY KEY, question VARCHAR, "
				+ "yes VARCHAR, no VARCHAR, final_answer VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS faq_table(_id INTEGER PRIMARY KEY, qus_id VARCHAR, question VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS faq_answer_table(_id INTEGER PRIMARY KEY, qus_id VARCHAR, "
				+ "ans_id VARCHAR, answer VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS fablif_reminder(rem_id INTEGER PRIMARY KEY, title VARCHAR, "
				+ "repeat_mon VARCHAR, repeat_tue VARCHAR, repeat_wed VARCHAR, repeat_thus VARCHAR, "
				+ "repeat_fri VARCHAR, repeat_sat VARCHAR, repeat_sun VARCHAR, snooze_time VARCHAR, "
				+ "hour_of_day VARCHAR, minute VARCHAR, time_millisecond VARCHAR, date VARCHAR)");

		if (DatabaseUtils.queryNumEntries(db, "fbdt_table") == 0) {
			db.beginTransaction();
			try {
				for (int i = 0; i < FBDT_QUESTIONS.length; i++) {
					ContentValues values = new ContentValues();
					values.put("_id", i + 1);
					values.put("question", FBDT_QUESTIONS[i]);
					values.put("yes", "false");
					values.put("no", "false");
					values.put("final_answer", "");
					db.insert("fbdt_table", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * The shared writable handle; it is opened again after a caller has closed it.
	 */
	public static synchronized SQLiteDatabase openDataBase() {
		if (sHelper == null) {
			throw new IllegalStateException("DatabaseHelper: no context yet; create a DatabaseHelper first");
		}
		return sHelper.getWritableDatabase();
	}

	/**
	 * Runs a query and returns its rows x columns, each value as text (null for SQL NULL).
	 */
	public static DictionaryEntry[][] get(String sql) {
		Cursor cursor = openDataBase().rawQuery(sql, null);
		try {
			DictionaryEntry[][] rows = new DictionaryEntry[cursor.getCount()][cursor.getColumnCount()];
			int row = 0;
			while (cursor.moveToNext()) {
				for (int col = 0; col < cursor.getColumnCount(); col++) {
					DictionaryEntry entry = new DictionaryEntry();
					entry.key = cursor.getColumnName(col);
					entry.value = cursor.getString(col);
					rows[row][col] = entry;
				}
				row++;
			}
			return rows;
		} finally {
			cursor.close();
		}
	}

	public static synchronized void closedatabase() {
		if (sHelper != null) {
			sHelper.close();
		}
	}
}
