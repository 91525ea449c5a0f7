/*
 * Exposes a Cordova "Download" action that starts an APK download through FileDownLoader.load. It
 * takes url, pkgName and desc from the first argument object, and pkgName serves as the file name.
 */
package com.obrabex.apps.beautyAdviser.plugins;

import com.obrabex.apps.beautyAdviser.download.FileDownLoader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader extends CordovaPlugin{
    
	static String TAG = "Downloader";
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		
		// These values are read before the action check, so a missing key throws JSONException for
		// any action.
		JSONObject options = args.getJSONObject(0);
		
		final String url = options.getString("url");
		final String pkgName = options.getString("pkgName");
		final String desc = options.getString("desc");
		
		boolean actionSupport = false; 
        
		if(action.equals("Download")) {
            
            actionSupport=true;  
            
            Runnable run =new Runnable() {
            	
                public void run() {
                	
            		FileDownLoader.load(cordova.getActivity(), url, pkgName,desc);
                }
            };
			
            cordova.getActivity().runOnUiThread(run);
            // Sent right after posting, so "ok" means scheduled, not finished.
            callbackContext.success("ok");
            
        }
		
		return actionSupport;
		
	}
	
}
