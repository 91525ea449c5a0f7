/*
 * Caches the download preference file in a static field so that load and the receiver share one
 * instance.
 */
package com.obrabex.apps.beautyAdviser.download;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static SharedPreferences preferences = null;
	private static SharedPreferences.Editor editor = null;
	
	public static SharedPreferences getPreference(Context context) {
		if(preferences != null) {
			return preferences;
		}
		// Cached on first call; later calls ignore their context argument.
		preferences = context.getSharedPreferences(FileDownloadConfig.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		return preferences;
	}
	
	public static SharedPreferences.Editor getEditor(Context context) {
		if(editor != null) {
			return editor;
		}
		return getPreference(context).edit();
	}
}
