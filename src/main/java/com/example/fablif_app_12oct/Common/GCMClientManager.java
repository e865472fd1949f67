/*
 * Gets a push registration id for a project number and hands it to a callback. registerIfNeeded
 * first reads a private preferences file; a stored id is reported at once on the caller's thread.
 * If no id is stored, RegisterTask registers off the UI thread, saves the id and reports it from
 * onPostExecute on the UI thread. An IOException becomes an onFailure call that carries the
 * exception message.
 */
package com.example.fablif_app_12oct.Common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets this device's push registration id. The id is kept in the app's own storage, so later
 * runs report it without registering again. Results arrive on the UI thread.
 */
public class GCMClientManager {

	public static final String TAG = "GCMClientManager";
	private static final String PREFERENCE_NAME = "GCMClientManager";
	private static final String PROPERTY_REG_ID = "registration_id";

	private Context mContext;
	private String projectNumber;

	public static abstract class RegistrationCompletedHandler {
		public abstract void onSuccess(String registrationId, boolean isNewRegistration);

		/**
		 * The default only logs; subclasses override it to react to the failure.
		 */
		public void onFailure(String ex) {
			Log.e(TAG, "Push registration failed: " + ex);
		}
	}

	public GCMClientManager(Activity activity, String projectNumber) {
		// The application context outlives the activity, so the background task can still use it
		// after the activity has finished.
		this.mContext = activity.getApplicationContext();
		this.projectNumber = projectNumber;
	}

	/**
	 * Reports the stored id (isNewRegistration false), or registers in the background first.
	 */
	public void registerIfNeeded(final RegistrationCompletedHandler handler) {
		String regId = getPreferences().getString(PROPERTY_REG_ID, "");
		// The empty-string default means that no id has been stored yet.
		if (regId.length() > 0) {
			handler.onSuccess(regId, false);
		} else {
			new RegisterTask(handler).execute();
		}
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private class RegisterTask extends AsyncTask<Void, Void, String> {

		private RegistrationCompletedHandler handler;
		private String error;

		RegisterTask(RegistrationCompletedHandler handler) {
			this.handler = handler;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String regId = GoogleCloudMessaging.getInstance(mContext).register(projectNumber);
				// commit writes synchronously, which is acceptable here because this runs on the
				// background thread.
				getPreferences().edit().putString(PROPERTY_REG_ID, regId).commit();
				return regId;
			} catch (IOException ex) {
				// doInBackground can return only the id, so the message is kept in a field, and
				// the null return tells onPostExecute to take the failure path.
				error = ex.getMessage();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String regId) {
			if (regId != null) {
				handler.onSuccess(regId, true);
			} else {
				handler.onFailure(error);
			}
		}
	}
}
