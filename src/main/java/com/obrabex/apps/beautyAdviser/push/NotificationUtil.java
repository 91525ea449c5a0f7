/*
 * Wraps the system NotificationManager so callers can post, cancel or clear notifications by
 * integer id. The constructor looks up the manager once; showNotification builds a notification
 * that dismisses itself when tapped and starts a service through the caller's intent. Posting
 * again with the same id replaces the earlier notification.
 */
package com.obrabex.apps.beautyAdviser.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtil {

	private NotificationManager notificationManager = null;
	private Context context = null;

	public NotificationUtil(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showNotification(int icon, String contentTitle,
			String contentText, Intent intent, int id, int defaults) {
		// setting the notification
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = contentText;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Define the notification's message and PendingIntent
		PendingIntent pIntent = PendingIntent.getService(context, id, intent,
				0);
		// The pending intent above uses id as its request code, so notifications with different
		// ids keep separate intents with their own extras.
		notification.setLatestEventInfo(context, contentTitle, contentText,
				pIntent);
		notification.defaults = defaults;

		// Pass the Notification to Notification Manager
		notificationManager.notify(id, notification);
	}

	public void clearNotification(int id) {
		notificationManager.cancel(id);
	}

	public void clearAllNotification() {
		notificationManager.cancelAll();
	}
}
