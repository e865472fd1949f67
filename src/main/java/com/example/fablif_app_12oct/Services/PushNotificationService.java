/*
 * Turns incoming GCM messages into system notifications. onMessageReceived reads the "message"
 * extra and checks the "is_login" preference, which defaults to false. When it is set,
 * fireNotification posts a notification that opens HomeActivity with an "open_fragment" extra of
 * 5. Otherwise fireNotificationLogout posts the same notification but opens LoginActivity. Both
 * methods draw on the shared notification_id counter for their notification ids.
 */
package com.example.fablif_app_12oct.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.HomeActivity;
import com.example.fablif_app_12oct.LoginActivity;
import com.google.android.gms.gcm.GcmListenerService;
import com.vlink.fablif.R;

public class PushNotificationService extends GcmListenerService {
    Preference mPreference;
    /**
     * The counter goes up after each post, so notifications stack instead of replacing each other.
     * Because it is an instance field, it starts again at 0 when a new service instance is
     * created, and a notification posted under a reused id replaces the one shown under that id.
     */
    int notification_id = 0;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        System.out.println("xxxxx notification message : " + message + " : from : " + from);
        mPreference = new Preference(getApplicationContext());
        if (mPreference.getbooleanFromPreference("is_login", false)) {
            fireNotification(from, message, getApplicationContext());
        } else {
            fireNotificationLogout(from, message, getApplicationContext());
        }

    }

    public void fireNotification(String from, String msg, Context context) {

        Intent notificationIntent = new Intent(context, HomeActivity.class);
        notificationIntent.putExtra("open_fragment", 5);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification stat = new Notification(R.mipmap.ic_launcher, "test", System.currentTimeMillis());
        int requestcount = 1;
        PendingIntent intent = null;
        String subtext = "";
        // With CLEAR_TOP and SINGLE_TOP, if HomeActivity is already in the task, the activities
        // above it are closed and the existing instance gets the intent instead of a new one being
        // created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code comes from the clock, cut down to an int, so each PendingIntent
        // differs. With flags 0, an existing matching PendingIntent would be reused, and extras do
        // not count toward that match.
        requestcount = (int) System.currentTimeMillis();
        intent = PendingIntent.getActivity(context, requestcount, notificationIntent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(false);
        builder.setTicker("FabLif");
        builder.setContentTitle("FabLif Notification");
        builder.setContentText(msg);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(intent);
        builder.setSubText(subtext);
        builder.build();
        // The notification that gets posted is the one getNotification returns, built from the
        // builder settings above.
        Notification notification = builder.getNotification();
        // Setting FLAG_AUTO_CANCEL here overrides setAutoCancel(false), so tapping the
        // notification dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND; // 1
        notification.defaults |= Notification.DEFAULT_LIGHTS; // 4
        notification.defaults |= Notification.DEFAULT_VIBRATE; // 2
        // The notification is posted under the counter's current value, and the counter is then
        // increased, so the first post uses id 0 and the next uses 1.
        notificationManager.notify(notification_id++, notification);
    }

    public void fireNotificationLogout(String from, String msg, Context context) {

        // The login screen is opened with no extras added to the intent.
        Intent notificationIntent = new Intent(context, LoginActivity.class);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification stat = new Notification(R.mipmap.ic_launcher, "test", System.currentTimeMillis());
        int requestcount = 1;
        PendingIntent intent = null;
        String subtext = "";
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        requestcount = (int) System.currentTimeMillis();
        // A clock-based request code makes each PendingIntent distinct here too.
        intent = PendingIntent.getActivity(context, requestcount, notificationIntent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(false);
        builder.setTicker("FabLif");
        builder.setContentTitle("FabLif Notification");
        builder.setContentText(msg);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(intent);
        builder.setSubText(subtext);
        builder.build();
        Notification notification = builder.getNotification();
        // The same auto-cancel override applies as in fireNotification, so a tap dismisses the
        // notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND; // 1
        notification.defaults |= Notification.DEFAULT_LIGHTS; // 4
        notification.defaults |= Notification.DEFAULT_VIBRATE; // 2
        notificationManager.notify(notification_id++, notification);
    }

}
