package com.obrabex.apps.beautyAdviser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import com.obrabex.apps.beautyAdviser.constant.BeautyAdviserConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, doing the host's part only: run by
 * mvn -q test -Dtest=Start [-Dtoken=...] [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		beautyAdviser activity = Page.launch();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("page: " + shadowOf((WebView) Page.webView(activity).getView()).getLastLoadedUrl());

		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
			System.out.println("service started: " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
		}

		String token = System.getProperty("token");
		if (token != null) {
			Page.exec(activity, "QC", "savedata", new org.json.JSONArray().put(new org.json.JSONObject().put("token", token)).toString());
			System.out.println("token saved: " + app.getSharedPreferences(BeautyAdviserConstant.PREFERENCE_NAME, 0).getString("token", null));
		}
		int seconds = Integer.getInteger("seconds", 0);
		if (seconds > 0) {
			System.out.println("running " + seconds + " s");
			Thread.sleep(seconds * 1000L);
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			for (StatusBarNotification posted : notifications.getActiveNotifications()) {
				Notification notification = posted.getNotification();
				System.out.println("notification " + posted.getId() + ": " + notification.extras.getString(Notification.EXTRA_TITLE)
						+ " / " + notification.extras.getString(Notification.EXTRA_TEXT));
			}
		}
	}
}
