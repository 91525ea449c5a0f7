package com.obrabex.apps.beautyAdviser;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The host's part for tests and the start: the launcher starts the app, the page's script calls its plugins. */
public class Page {

	public static beautyAdviser launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(beautyAdviser.class, launcher).setup().get();
	}

	public static CordovaWebView webView(beautyAdviser activity) throws Exception {
		Field appView = CordovaActivity.class.getDeclaredField("appView");
		appView.setAccessible(true);
		return (CordovaWebView) appView.get(activity);
	}

	/** What cordova.exec(success, error, service, action, args) reaches. */
	public static void exec(beautyAdviser activity, String service, String action, String argsJson) throws Exception {
		webView(activity).getPluginManager().exec(service, action, service + action, argsJson);
	}
}
