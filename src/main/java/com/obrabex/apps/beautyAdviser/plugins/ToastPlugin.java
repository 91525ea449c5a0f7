/*
 * Cordova "Toast" action that shows args[0] as text on the UI thread, for the duration code in
 * args[1].
 */
package com.obrabex.apps.beautyAdviser.plugins;

import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ToastPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		boolean actionSupport = false;  
		
		if(action.equals("Toast")) {
			
			actionSupport = true;
			
			// Declared final so the Runnable can capture them; each is assigned once inside its
			// try.
			final int Duration;
			final String Text;
			
			try {
				Text = args.getString(0);
			}catch (JSONException e) {
				callbackContext.error("Parsing Text Exception");
				// A parse failure reports the error and returns false instead of the usual true.
				return false;
			}
				
			try {
				// Passed straight to Toast.makeText, whose LENGTH_SHORT is 0 and LENGTH_LONG is 1.
				Duration = args.getInt(1);
			}catch (JSONException e) {
				callbackContext.error("Parsing Duration Exception");
				return false;
			} 
            
            Runnable run =new Runnable() {
                public void run() {
                    
                    Toast.makeText(cordova.getActivity(), Text, Duration).show();
                    
                }
            };
            
            cordova.getActivity().runOnUiThread(run);
            
            callbackContext.success("ok");
            
			
		}
		
		return actionSupport;
			   
		
	}
	
	
}
