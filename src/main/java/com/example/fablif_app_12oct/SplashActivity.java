/*
 * Shows the splash screen, prepares local storage and then routes the user to the next screen.
 * onCreate runs the steps in order: initViews loads fonts, stores display size in Preference and
 * starts push registration; createDataBase opens the bundled database and adds three tables; the
 * current date and a date five days earlier are saved; then RunSplashTask is started.
 * RunSplashTask fetches algo rows in the background, stores each row through FabLifBL and records
 * the last stored id in Preference. When it finishes, it opens LoginActivity or HomeActivity
 * depending on the saved login state and profile values.
 */
package com.example.fablif_app_12oct;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Common.GCMClientManager;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.AlgoDao;
import com.example.fablif_app_12oct.Database.DatabaseHelper;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity{

	private TextView tvSplashFooter,tvPleasewait;
	Preference preference;
	RunSplashTask mRunSplashTask;
	/**
	 * Sender id passed to GCMClientManager in initViews to request a push registration id.
	 */
	String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	String current_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		initViews();
		createDataBase();
		current_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		preference.saveStringInPreference("current_date", current_date);

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		// Calendar is lenient by default, so a negative or zero day rolls back into the previous
		// month. For example, on the 3rd this sets day -2, which resolves to five days earlier in
		// the prior month.
		int minus_date = cal.get(Calendar.DAY_OF_MONTH)-5;
		cal.set(Calendar.DAY_OF_MONTH, minus_date);
		Date minus_five_date = cal.getTime();

		//date five days back in yyyy-MM-dd format
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		String strDate1 = format1.format((cal.getTime()));

		preference.saveStringInPreference("current_date", current_date);
		// Stores the date five days back, formatted yyyy-MM-dd like current_date.
		preference.saveStringInPreference("last_access_date", strDate1);
		preference.commitPreference();


		// Started only after createDataBase, because the task inserts into algo_table, which must
		// already exist.
		mRunSplashTask = new RunSplashTask();
		mRunSplashTask.execute("");

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,     WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	private void initViews()
	{
		tvSplashFooter = (TextView) findViewById(R.id.tvSplashFooter);
		tvPleasewait = (TextView) findViewById(R.id.tvPleasewait);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/avenir_book.ttf");

		tvSplashFooter.setTypeface(font);
		tvPleasewait.setTypeface(font);
		// Created here rather than in onCreate, so anything in onCreate that uses preference must
		// run after initViews.
		preference = new Preference(getApplicationContext());

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;

		preference.saveIntInPreference("DEVICE_DISPLAY_WIDTH", width);
		preference.saveIntInPreference("DEVICE_DISPLAY_HEIGHT", height);
		preference.commitPreference();

		GCMClientManager pushClientManager = new GCMClientManager(this, PROJECT_NUMBER);
		// The callback runs later and writes gcm_deviceid on its own. A failure stores an empty
		// string, so readers of this key must treat "" as "not registered".
		pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler()
		{
			@Override
			public void onSuccess(String registrationId, boolean isNewRegistration)
			{
				Log.d("Registration id", registrationId);

				preference.saveStringInPreference("gcm_deviceid", registrationId);
				preference.commitPreference();
			}
			@Override
			public void onFailure(String ex)
			{
				super.onFailure(ex);
				preference.saveStringInPreference("gcm_deviceid","");
				preference.commitPreference();
			}
		});

	}

	/**
	 * Holds only the table name and column list. createDataBase prefixes "CREATE TABLE IF NOT
	 * EXISTS" to form the statement, and the constants for the other two tables follow the same
	 * pattern.
	 */
	private static final String CREATE_TABLE_ALGO ="algo_table"
			+ "("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
			+ "algo_id VARCHAR,"
			+ "activity VARCHAR,"
			+ "type VARCHAR,"
			+ "point VARCHAR,"
			+ "fat VARCHAR,"
			+ "carbohydrate VARCHAR,"
			+ "protein VARCHAR,"
			+ "diet_indicator VARCHAR,"
			+ "remarks VARCHAR,"
			+ "a1 VARCHAR,"
			+ "a2 VARCHAR,"
			+ "a3 VARCHAR"
			+ ")";

	private static final String CREATE_TABLE_PLAN ="create_plan"
			+ "("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "group_id VARCHAR,"
			+ "plan_name VARCHAR,"
			+ "plan_type VARCHAR,"
			+ "sync_status VARCHAR,"
			+ "diet_plan_id VARCHAR"
			+ ")";

	private static final String CREATE_TABLE_PLAN_ITEMS ="create_plan_items"
			+ "("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NULL, "
			+ "plan_id VARCHAR,"
			+ "group_id VARCHAR,"
			+ "item_name VARCHAR,"
			+ "time_span VARCHAR,"
			+ "time_span_code VARCHAR,"
			+ "quantity VARCHAR,"
			+ "sync_status VARCHAR,"
			+ "food_item_id VARCHAR,"
			+ "item_id VARCHAR" + ");";

	public void createDataBase()
	{
		// Copies or opens the database through DatabaseHelper and then adds the three app tables.
		// Each statement uses IF NOT EXISTS, so running on every launch leaves existing tables and
		// rows untouched.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase _db;
		try
		{
			Log.e("mmm Database Start MSG","");
			dbHelper.createDataBase();
			_db = DatabaseHelper.openDataBase();
			_db.execSQL("CREATE TABLE IF NOT EXISTS " + CREATE_TABLE_ALGO);
			_db.execSQL("CREATE TABLE IF NOT EXISTS " + CREATE_TABLE_PLAN);
			_db.execSQL("CREATE TABLE IF NOT EXISTS " + CREATE_TABLE_PLAN_ITEMS);

			Log.e("mmm Database END MSG","");

		}
		catch (Exception e)
		{
			Log.e("Database Error MSG",""+e);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRunSplashTask!=null)
		{
			// Passing true interrupts the background thread. A cancelled AsyncTask calls
			// onCancelled instead of onPostExecute, so no navigation happens after the activity is
			// destroyed.
			mRunSplashTask.cancel(true);
		}
	}

	/**
	 * Downloads algo rows and then navigates. The String result is always null and is not used by
	 * onPostExecute.
	 */
	public class RunSplashTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args)
		{
			UserFunctions mFunc = new UserFunctions();
			// Sends the id of the last stored algo row, or "1" if none was saved yet, which lets
			// each launch continue from where the previous one stopped.
			JSONObject mJson = mFunc.getAlgoData(preference.getStringFromPreference("record_id", "1"));

			if(mJson!=null)
			{
				try
				{
					JSONObject jsonResult = mJson.getJSONObject("result");

					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));

					// Only status 1 stores rows. Status 0 reads the message but takes no action,
					// and a null response or any JSON error falls through to return null.
					if(status_code==1)
					{
						JSONArray jsonArray = jsonResult.getJSONArray("inner_result");

						if(jsonArray!=null)
						{
							if(jsonArray.length()>0)
							{
								for (int i = 0; i < jsonArray.length(); i++)
								{
									// Every key is read with getString, so a row missing any field
									// throws. That ends the loop, and rows inserted before it
									// remain stored.
									JSONObject jsonObject = jsonArray.getJSONObject(i);

									AlgoDao mDao = new AlgoDao();

									mDao.algo_id = jsonObject.getString("id");
									mDao.activity = jsonObject.getString("activity");
									mDao.type = jsonObject.getString("type");
									mDao.point = jsonObject.getString("point");
									mDao.fat = jsonObject.getString("fat");
									mDao.carbohydrate = jsonObject.getString("carbohydrate");
									mDao.protein = jsonObject.getString("protein");
									mDao.diet_indicator = jsonObject.getString("diet_indicator");
									mDao.remarks = jsonObject.getString("remarks");
									mDao.a1 = jsonObject.getString("a1");
									mDao.a2 = jsonObject.getString("a2");
									mDao.a3 = jsonObject.getString("a3");

									new FabLifBL().insertAlgoData(mDao);

									// Committed after each insert, so record_id always matches the
									// last row actually written, even if a later row fails.
									preference.saveStringInPreference("record_id", mDao.algo_id);
									preference.commitPreference();
								}
							}

						}
					}
					else if(status_code==0)
					{
						String status_msg = jsonResult.getString("inner_result");

					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if(preference.getbooleanFromPreference("is_login", false))
			{
				if(preference.getStringFromPreference("weight", "").toString().equalsIgnoreCase("NA"))
				{
					Intent in = new Intent(SplashActivity.this,HomeActivity.class);
					in.putExtra("social_mobile",preference.getStringFromPreference("mobile_number", ""));
					in.putExtra("open_fragment",5);
					startActivity(in);
					finish();
				}
				else if(preference.getStringFromPreference("height", "").toString().equalsIgnoreCase("NA"))
				{
					Intent in = new Intent(SplashActivity.this,HomeActivity.class);
					in.putExtra("social_mobile",preference.getStringFromPreference("mobile_number", ""));
					in.putExtra("open_fragment",5);
					startActivity(in);
					finish();
				}
				else
				{
					Intent in = new Intent(SplashActivity.this,HomeActivity.class);
					in.putExtra("social_mobile",preference.getStringFromPreference("mobile_number", ""));
					in.putExtra("open_fragment",0);
					startActivity(in);
					finish();
				}
			}
			else
			{
				Intent in = new Intent(SplashActivity.this,LoginActivity.class);
				startActivity(in);
				finish();
			}
		}
	}

	public class GetAlgoDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
		}

		@Override
		protected JSONObject doInBackground(String... params)
		{


			return null;
		}
		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);
		}
	}


	/**
	 * Looks up the system dimension status_bar_height by name. It returns 0 when the resource id
	 * is not found, and the pixel size otherwise.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
