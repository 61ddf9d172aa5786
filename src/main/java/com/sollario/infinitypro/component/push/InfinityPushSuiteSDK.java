/*
 * Registers a device with a push-suite server that also needs a key, secret, application id and
 * udid, and reuses the stored-ID and toast helpers it inherits. On Amazon it starts ADM
 * registration only when no valid ID is stored. Otherwise it gets a GCM token through RegisterGCM
 * and posts it with the credentials. When the server accepts the device, setRegistrationId saves
 * the ID and app version, calls successListener and reports the token to the remote database.
 */
package com.sollario.infinitypro.component.push;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.sollario.infinitypro.R;
import com.sollario.pushsdk.Interfaces;
import com.sollario.pushsdk.PushApiHelper;
import com.sollario.pushsdk.PushSDK;
import com.sollario.pushsdk.gcm.RegisterGCM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfinityPushSuiteSDK extends InfinityPushSDK {
	
	public static void registerDevice(Context context, final String operatingSystem, String pushSuiteKey, String pushSuiteSecret, String applicationId, String udid, Interfaces.SuccessListener listener){
		registerDevice(context, operatingSystem, pushSuiteKey, pushSuiteSecret, applicationId, udid, context.getString(R.string.sender_id), listener);
	}
	
	/**
	 * The listener goes into the shared static successListener, so a later call replaces an
	 * earlier caller's listener.
	 */
	public static void registerDevice(Context context, final String operatingSystem, final String pushSuiteKey, final String pushSuiteSecret, final String applicationId, final String udid, String senderID, Interfaces.SuccessListener listener){
		successListener = listener;
		String regid = getRegistrationId(context);
      
		if(operatingSystem.equals(InfinityPushSDK.AMAZON))
		{
			if (ADMAvailable()) {
				if(regid.isEmpty())
				{
					ADM adm = new ADM(context);
	             	adm.startRegister();
				}
			}else{
				Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mUnsupported) ? PushSDK.mUnsupported : context.getString(R.string.unsupported), 1).show();
			}
		}else{
			if (checkPlayServices(context)) {
	    		// Unlike the Amazon branch, this path does not check the stored ID, so every call
	    		// registers again.
	    		registerBackground(context, operatingSystem, pushSuiteKey, pushSuiteSecret, applicationId, udid, senderID);
	        } else {
	        	Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mRegisterFailed) ? PushSDK.mRegisterFailed : context.getString(R.string.could_not_register), 1).show();
	        }
		}
	}
	
	/**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    protected static void registerBackground(final Context context, final String operatingSystem, final String pushSuiteKey, final String pushSuiteSecret, final String applicationId, final String udid, String senderID) {
    	new RegisterGCM(context, senderID, new Interfaces.FinishedListener() {
    		
    		@Override
    		public void finished(String regID) {
    			registerWithServer(context, regID, pushSuiteKey, pushSuiteSecret, applicationId, udid, operatingSystem);
    		}
    		
    		@Override
    		public void cancelled() {
    			Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mRegisterFailed) ? PushSDK.mRegisterFailed : context.getString(R.string.could_not_register), 1).show();
    		}
    	}).execute();
    }
	
	/**
     * Register with the PushSuite Server.
     */
    public static void registerWithServer(final Context context, final String regId, final String pushSuiteKey, final String pushSuiteSecret, final String applicationId, final String udid, String operatingSystem) {
    	// The server reply comes as either a JSON array or a JSON object, and the two are handled
    	// differently.
    	PushApiHelper.registerPushSuiteDevice(context, regId, operatingSystem, pushSuiteKey, pushSuiteSecret, applicationId, udid, new Interfaces.FinishedListener() {
    		
    		@Override
    		public void finished(String micromagDeviceId) {
    			try {
    				boolean success = false;
    				
    				String id = null;
    				// The array form carries no id, so the GCM token itself is stored. Success
    				// needs any element with a non-empty "Success" or "success" value, where
    				// optString yields "" for a missing key. For example, [{"success":"ok"}]
    				// stores regId, while [] or [{"error":"x"}] stores nothing.
    				if(micromagDeviceId.startsWith("["))
    				{
    					JSONArray regResult = new JSONArray(micromagDeviceId);
    					if (regResult != null) {
    						int len = regResult.length();
    						id = regId;
    						for (int i=0;i<len;i++){
    							 JSONObject obj = regResult.optJSONObject(i);
    						    if (obj != null) {
    						        if (!TextUtils.isEmpty(obj.optString("Success")) || !TextUtils.isEmpty(obj.optString("success"))) {
    						        	success = true;
    						        	break;
    						        }
    						    }
    						}
    					}
    				}else if(micromagDeviceId.startsWith("{"))
    				{
    					// The object form counts as success outright. For example, {"id":"17"}
    					// stores "17", and a missing "id" throws JSONException.
    					success = true;
    					JSONObject jsonObj = new JSONObject(micromagDeviceId);
        				id = jsonObj.getString("id");
    				}
    				
    				
    				// A reply starting with neither bracket leaves success false, so nothing is
    				// stored and no toast appears.
    				if(success && !TextUtils.isEmpty(id))
    					setRegistrationId(context, id);
    			} catch (JSONException e) {
    				// A parse failure is only printed, and the user sees no failure message.
    				e.printStackTrace();
    			}
    		}
    		
    		@Override
    		public void cancelled() {
    			Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mRegisterFailed) ? PushSDK.mRegisterFailed : context.getString(R.string.could_not_register), 1).show();
    		}
    	});
    }
}
