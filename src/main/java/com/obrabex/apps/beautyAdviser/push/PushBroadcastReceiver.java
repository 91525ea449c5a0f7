/*
 * Starts PushService with flag 0 when the user unlocks the device or when the app's own START
 * action is broadcast.
 */
package com.obrabex.apps.beautyAdviser.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushBroadcastReceiver extends BroadcastReceiver {
	
	public static final String ACTION_START = "obrabex.beautyAdviser.action.START";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		Log.d("beautyAdviserPush", "push on receive " + action);
		if (Intent.ACTION_USER_PRESENT.equals(action) || ACTION_START.equals(action)) {
			startService(context);
		}
	}
	
	private void startService(final Context context) {
		Intent intent = new Intent(Intent.ACTION_RUN);
		intent.setClass(context, PushService.class);
		// PushService treats flag 0 as the request to start polling, and it ignores repeated
		// starts while a task exists.
		intent.putExtra("flag", 0);
		context.startService(intent);
	}

}
