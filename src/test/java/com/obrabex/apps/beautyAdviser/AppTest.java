package com.obrabex.apps.beautyAdviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import com.obrabex.apps.beautyAdviser.push.PushBroadcastReceiver;
import com.obrabex.apps.beautyAdviser.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launchLoadsThePageAndStartsThePushService() throws Exception {
		beautyAdviser activity = Page.launch();
		shadowOf(Looper.getMainLooper()).idle();

		WebView webView = (WebView) Page.webView(activity).getView();
		assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(PushBroadcastReceiver.ACTION_START, shadowOf(app).getBroadcastIntents().get(0).getAction());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		assertEquals(0, service.getIntExtra("flag", -1));
	}

	@Test
	public void savedataStoresEachValueUnderItsKey() throws Exception {
		Page.exec(Page.launch(), "QC", "savedata",
				"[{\"token\":\"t-1\",\"push\":true,\"count\":3,\"since\":12345678901}]");

		SharedPreferences preferences = app.getSharedPreferences("pref_beautyAdviser", 0);
		assertEquals("t-1", preferences.getString("token", null));
		assertTrue(preferences.getBoolean("push", false));
		assertEquals(3, preferences.getInt("count", 0));
		assertEquals(12345678901L, preferences.getLong("since", 0));
	}

	@Test
	public void reportSendsTheEventWithVersionAndInstallChannel() throws Exception {
		Page.exec(Page.launch(), "QC", "Report", "[{\"eventId\":\"open_page\",\"version\":\"2.1\"}]");

		String logged = ShadowLog.getLogsForTag("StatService").get(0).msg;
		assertTrue(logged, logged.startsWith("event open_page "));
		assertTrue(logged, logged.contains("version=2.1"));
		assertTrue(logged, logged.contains("installChannel=1001002"));
	}

	@Test
	public void toastShowsTheTextAndRejectsABadDuration() throws Exception {
		beautyAdviser activity = Page.launch();
		Page.exec(activity, "ToastPlugin", "Toast", "[\"saved\",\"soon\"]");
		assertNull(ShadowToast.getLatestToast());

		Page.exec(activity, "ToastPlugin", "Toast", "[\"saved\"," + Toast.LENGTH_LONG + "]");
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
