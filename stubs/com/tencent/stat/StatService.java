/*
 * Stand-in for Tencent's analytics SDK (MTA), which no registry serves here.
 * It only logs the custom event it is given; nothing is sent anywhere.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {

	public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
		Log.i("StatService", "event " + eventId + " " + properties);
	}
}
