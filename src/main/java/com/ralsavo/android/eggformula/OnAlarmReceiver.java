/*
 * Posts the reminder notification when its broadcast arrives. It registers a channel from API 26
 * on, builds a notification with the app name and the reminder text, and attaches a pending intent
 * that starts MainActivity and cancels the notification on tap.
 */
package com.ralsavo.android.eggformula;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The reminder that MainActivity.setupAlarm schedules: notification 1, which opens the game.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "reminder";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null)
			return;

		Notification.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			// Creating a channel with an existing id is allowed by Android, so this runs on every
			// alarm.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.appName), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent gameIntent = new Intent(context, MainActivity.class);
		// A receiver has no task of its own, so starting an activity from it needs a new task.
		gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_IMMUTABLE exists only from API 23, so older devices pass 0.
		int flag = (android.os.Build.VERSION.SDK_INT >= 23) ? PendingIntent.FLAG_IMMUTABLE : 0;

		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.appName))
				.setContentText(context.getString(R.string.notificationText))
				.setContentIntent(PendingIntent.getActivity(context, 0, gameIntent, flag))
				.setAutoCancel(true);
		// The fixed id 1 makes a later reminder replace an earlier one.
		notificationManager.notify(1, builder.build());
	}
}
