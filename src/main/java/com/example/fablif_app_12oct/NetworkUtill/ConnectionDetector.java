/*
 * Answers whether the device is online by asking ConnectivityManager for the active network. A
 * missing service or no active network gives false.
 */
package com.example.fablif_app_12oct.NetworkUtill;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectionDetector {

	private Context mContext;

	public ConnectionDetector(Context context) {
		this.mContext = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// An active network that is still connecting counts as offline.
			return info != null && info.isConnected();
		}
		return false;
	}
}
