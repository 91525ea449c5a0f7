/*
 * Cordova plugin with two actions that both read the first argument object. "savedata" copies each
 * JSON key into the app's preference file with a typed put and one commit. "Report" sends
 * StatService a custom event with the version and a market id read from manifest meta-data. It
 * returns true only for these two actions.
 */
package com.obrabex.apps.beautyAdviser.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.stat.StatService;
import com.obrabex.apps.beautyAdviser.constant.BeautyAdviserConstant;

import java.util.Iterator;
import java.util.Properties;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QC extends CordovaPlugin {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		JSONObject options = args.getJSONObject(0);
		Log.i("initialize data from javascript", args.toString());
		
		Log.i("initialize action", action);
		
		if("savedata".equals(action)){
			
			// Preferences and editor are created on first use and reused by later savedata calls.
			if(preferences == null){
				preferences = cordova.getActivity().getSharedPreferences(BeautyAdviserConstant.PREFERENCE_NAME, Context.MODE_PRIVATE);
			}
			if(editor == null){
				editor = preferences.edit();
			}
			
			Iterator<String> jsonKeys = options.keys();
			
			
			try {
				
				while(jsonKeys.hasNext()){
					
					String currentKey = jsonKeys.next();
					
					Object value = options.get(currentKey);
					
					// Example: {"name":"a","n":3,"big":5000000000,"r":1.5} stores a string, an
					// int, a long and the float 1.5f. Doubles lose precision, and nested objects,
					// arrays or nulls match no branch and are skipped, though their keys are still
					// logged.
					if(value instanceof String){
						
						editor.putString(currentKey, (String)value);
						
					}else if(value instanceof Boolean){
						
						editor.putBoolean(currentKey, (Boolean)value);
						
					}else if(value instanceof Integer){
						
						editor.putInt(currentKey, (Integer)value);
						
					}else if(value instanceof Long){
						
						editor.putLong(currentKey, (Long)value);
						
					}else if(value instanceof Float || value instanceof Double){
						
						editor.putFloat(currentKey, ((Number)value).floatValue());
						
					}
					
					Log.i("save Data", currentKey);
					
				}
				
				// One commit writes every key put by the loop.
				editor.commit();
				
				callbackContext.success();
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
				callbackContext.error("savedataError");
				
			}
		}else if(action.equals("Report")){
            
            // Both eventId and version must be present; getString throws JSONException otherwise.
            String eventID=options.getString("eventId");				
            Properties prop = new Properties();
            prop.put("version", options.getString("version"));							
            prop.put("installChannel", getMetaParams(cordova));							
            StatService.trackCustomKVEvent(cordova.getActivity() , eventID, prop);			
            Log.i("MtaSDK", eventID);
        }
        
		return "savedata".equals(action) || action.equals("Report");
	}
	
	
	public String getMetaParams(CordovaInterface currentCtx) {
		// Default returned when the package info or the meta-data bundle cannot be read.
		String marketId = "1001001";
		try {
			PackageManager packageManager = currentCtx.getActivity().getPackageManager();
			String pname = currentCtx.getActivity().getPackageName();
			ApplicationInfo info = packageManager.getApplicationInfo(pname, PackageManager.GET_META_DATA);
			// Bundle.getInt yields 0 when the bundle exists but lacks APPLICATION_MARKET, giving
			// "0" rather than the default.
			marketId = String.valueOf(info.metaData.getInt("APPLICATION_MARKET"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("marketId", marketId);
		return marketId;
	}

	
}
