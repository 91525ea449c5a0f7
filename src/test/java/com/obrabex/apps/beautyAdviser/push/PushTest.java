package com.obrabex.apps.beautyAdviser.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obrabex.apps.beautyAdviser.beautyAdviser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications =
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private Intent nextStartedService(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void userPresentAndStartActionStartThePushService() {
		for (String action : new String[] {Intent.ACTION_USER_PRESENT, PushBroadcastReceiver.ACTION_START}) {
			Intent service = nextStartedService(action);
			assertEquals(PushService.class.getName(), service.getComponent().getClassName());
			assertEquals(0, service.getIntExtra("flag", -1));
		}
		new PushBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pollingPostsOneNotificationPerMessage() throws Exception {
		Path messages = Files.createTempFile("push", ".txt");
		Files.write(messages, "t-1\t1\tNew look\tSpring tips\nt-1\t2\tSale\tHalf price\nt-2\t3\tOther\tx\n".getBytes("UTF-8"));
		Path keyStore = Files.createTempDirectory("push").resolve("push.p12");
		push.PushServer server = push.PushServer.start(0, messages, keyStore);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.port()));
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(KeyStore.getInstance(keyStore.toFile(), push.PushServer.PASSWORD.toCharArray()));
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		ServiceController<PushService> controller = Robolectric.buildService(PushService.class,
				new Intent(Intent.ACTION_RUN).putExtra("flag", 0)).create().startCommand(0, 1);
		try {
			app.getSharedPreferences("pref_beautyAdviser", 0).edit().putString("token", "t-1").commit();
			Field task = PushService.class.getDeclaredField("task");
			task.setAccessible(true);
			((TimerTask) task.get(controller.get())).run();

			assertEquals(2, notifications.getActiveNotifications().length);
			Notification sale = shadowOf(notifications).getNotification(2130837504 + 2);
			assertEquals("Sale", sale.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("Half price", sale.extras.getString(Notification.EXTRA_TEXT));
		} finally {
			controller.destroy();
			server.stop();
			HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	@Test
	public void noTokenFailedOrBadAnswersShowNothing() {
		PushMsgLoader loader = new PushMsgLoader(app);
		assertNull(loader.load());
		assertTrue(loader.parsePushMsg("{\"ret\":1,\"data\":[{\"type\":1,\"title\":\"a\",\"desc\":\"b\"}]}").isEmpty());
		assertNull(loader.parsePushMsg("<html>busy</html>"));
	}

	@Test
	public void notificationClickStartsTheAppWhenItIsNotRunning() {
		Robolectric.buildService(PushService.class,
				new Intent(Intent.ACTION_RUN).putExtra("flag", 1).putExtra("type", 2)).create().startCommand(0, 1);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(beautyAdviser.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
	}

	@Test
	public void clearNotificationRemovesOneAndClearAllTheRest() {
		NotificationUtil util = new NotificationUtil(app);
		for (int id = 1; id <= 3; id++) {
			util.showNotification(android.R.drawable.ic_dialog_info, "title " + id, "text", new Intent(app, PushService.class), id, 0);
		}
		util.clearNotification(2);
		assertNull(shadowOf(notifications).getNotification(2));
		assertEquals(2, notifications.getActiveNotifications().length);
		util.clearAllNotification();
		assertEquals(0, notifications.getActiveNotifications().length);
	}
}
