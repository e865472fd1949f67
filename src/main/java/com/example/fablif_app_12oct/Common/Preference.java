/*
 * Wraps one private SharedPreferences file and the single editor created with it. The save methods
 * only stage values in that editor; they reach the file, and become visible to the getters, only
 * when commitPreference runs. The getters return defValue when a key is missing.
 */
package com.example.fablif_app_12oct.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store. Every instance works on the same preferences file; saves are
 * buffered in this instance's editor until commitPreference().
 */
public class Preference {

	public static final String PREFERENCE_NAME = "FabLifPreference";

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public Preference(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public void saveStringInPreference(String key, String value) {
		editor.putString(key, value);
	}

	public void saveIntInPreference(String key, int value) {
		editor.putInt(key, value);
	}

	public void saveBooleanInPreference(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	public void commitPreference() {
		// Blocks until the file is written. Each instance has its own editor, so values staged
		// through a different Preference instance are not written by this call.
		editor.commit();
	}

	public String getStringFromPreference(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getIntFromPreference(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean getbooleanFromPreference(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}
}
