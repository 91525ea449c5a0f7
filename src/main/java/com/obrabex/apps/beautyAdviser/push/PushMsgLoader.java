/*
 * Fetches pending push messages from the server and turns the JSON reply into PushMsg objects.
 * load first builds request parameters from the stored token and the app's version name, then
 * sends them through HttpHelper and parses the reply. It returns null when the parameters are
 * missing or the reply can't be parsed, and an empty list when the server reports nothing to show.
 */
package com.obrabex.apps.beautyAdviser.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obrabex.apps.beautyAdviser.constant.BeautyAdviserConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMsgLoader {

	private Context mContext = null;
	private HttpHelper httpHelper = null;
	/**
	 * Loaded on the first getPushParams call and reused after that.
	 */
	private SharedPreferences preferences;

	public PushMsgLoader(Context context) {
		mContext = context;
		httpHelper = new HttpHelper(context);
	}

	public List<PushMsg> load() {
		Map<String, String> params = getPushParams();
		if (params == null) {
			// A missing token or version means no request is sent at all.
			return null;
		}
		final String url = "https://beauty-advisor.example" + BeautyAdviserConstant.PUSH_URL;

		String pushStrData = httpHelper.load(url, params);
		Log.d("beautyAdviserPush", "push data " + pushStrData);
		return parsePushMsg(pushStrData);
	}

	public List<PushMsg> parsePushMsg(String strData) {
		List<PushMsg> pushMsgs = new ArrayList<PushMsg>();
		try {
			JSONObject jsonObject = new JSONObject(strData);

			// Only a "ret" of 0 counts as success; any other code gives an empty list. A reply
			// that is null, malformed or missing a field throws and ends in the catch.
			if (jsonObject != null) {
				if (jsonObject.getInt("ret") == 0) {
					JSONArray pushArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < pushArray.length(); i++) {
						PushMsg pushMsg = new PushMsg();

						pushMsg.setType(pushArray.getJSONObject(i).getInt(
								"type"));
						pushMsg.setTitle(pushArray.getJSONObject(i).getString(
								"title"));
						pushMsg.setDesc(pushArray.getJSONObject(i).getString(
								"desc"));

						pushMsgs.add(pushMsg);
					}

				}
			}
		} catch (Exception e) {
			// Null here, unlike an empty list, tells callers that the reply could not be read.
			pushMsgs = null;
			Log.w("beautyAdviserPush", "PushMsgLoader.parsePushMsg()", e);
			e.printStackTrace();
		}
		return pushMsgs;
	}

	private Map<String, String> getPushParams() {
		// get args needed to request pushmsg
		if (null == preferences) {
			preferences = mContext.getSharedPreferences(BeautyAdviserConstant.PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		String token = preferences.getString("token", "");
		String version = getVersionName(mContext);

		if (version == null || "".equals(version) || token == null
				|| "".equals(token)) {
			Log.e("beautyAdviserPush", "token/ver is null or empty!");
			return null;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("ver", version);
		params.put("of", "json");

		return params;
	}

	private String getVersionName(Context mContext) {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo = null;
		String packageName = mContext.getPackageName();
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package lookup fails, the version falls back to "1.0.0" so the request can
			// still go out.
			return "1.0.0";
		}
		return packageInfo.versionName;
	}

}
