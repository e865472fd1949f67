// Stand-in for Google Play services GCM (com.google.android.gms.gcm), which no registry reached here serves.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/** Receives push messages: subclasses override onMessageReceived. Nothing binds to it. */
public abstract class GcmListenerService extends Service {
	/** Called with the sender and the message's data for each push message. */
	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
