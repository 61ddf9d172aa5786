package com.sollario.infinitypro.component.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.pushsdk.Interfaces;
import com.sollario.pushsdk.PushApiHelper;
import com.sollario.pushsdk.PushSDK;
import com.sollario.pushsdk.gcm.RegisterGCM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that register or unregister the device for push through GCM or ADM and keep the
 * resulting ID in the GCMPrefs preferences.
 */
public class InfinityPushSDK {

    protected static String TAG = "Push";
    public static String AMAZON = "amazon";

    public final static String USER_PREFERENCE = "user_preference";
    
    public static final String PROPERTY_REG_ID = "registration_id";
    
    public static final String PROPERTY_HAS_REGISTERED = "has_registered";
    
    /**
     * Shared by every call, so a later register or unregister call replaces the listener of one
     * still in flight.
     */
    public static Interfaces.SuccessListener successListener;
	
    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    protected static final String PREFS_NAME = "GCMPrefs";
    
    protected static final String PROPERTY_APP_VERSION = "appVersion";
    
    /***
     * Handles the registration of the device (GCM or ADM)
     * 
     * @param context
     */
	public static void registerDevice(Context context, String operatingSystem, Interfaces.SuccessListener listener){
		registerDevice(context, operatingSystem, context.getString(R.string.sender_id), listener);
	}
	
	/***
     * Handles the registration of the device (GCM or ADM)
     * 
     * @param context
     */
	public static void registerDevice(final Context context, final String operatingSystem, String senderID, Interfaces.SuccessListener listener){
		// Set before any early exit, so the listener is replaced even when nothing is started.
		successListener = listener;
		String regid = getRegistrationId(context);
      
		// Any value other than AMAZON, null excepted, takes the GCM path; a null operatingSystem
		// throws.
		if(operatingSystem.equals(AMAZON))
		{
			if (ADMAvailable()) {
				// Registration starts only without a current ID; an ID stored under another app
				// version counts as absent, so an app update triggers re-registration.
				if(regid.isEmpty())
				{
					ADM adm = new ADM(context);
	             	adm.startRegister();
				}
			}else{
				// The Toast length 1 equals Toast.LENGTH_LONG. SDK-supplied text wins over the
				// app's string resource when it is non-empty.
				Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mUnsupported) ? PushSDK.mUnsupported : context.getString(R.string.unsupported), 1).show();
			}
		}else{
			// checkPlayServices may show an error dialog and needs an Activity context here.
			if (checkPlayServices(context)) {
            	if(regid.isEmpty())
	            	registerBackground(context, operatingSystem, senderID);
	        } else {
	        	Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mRegisterFailed) ? PushSDK.mRegisterFailed : context.getString(R.string.could_not_register), 1).show();
	        }
		}
	}
	
	/***
     * Handles the unregistration of the device (GCM or ADM)
     * 
     * @param context
     */
	public static void unregisterDevice(final Context context, final String operatingSystem, Interfaces.SuccessListener listener){
		successListener = listener;
		final String regid = getGCMPreferences(context).getString(PROPERTY_REG_ID, "");
		
		if(operatingSystem.equals(AMAZON))
		{
			if (ADMAvailable()) {
				// Unregistering only happens with a stored ID, including one saved under an
				// older app version.
				if(!regid.isEmpty())
				{
					ADM adm = new ADM(context);
	             	adm.startUnregister();
				}
			}else{
				Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mUnregisterFailed) ? PushSDK.mUnregisterFailed : context.getString(R.string.could_not_unregister), 1).show();
			}
		}else{
			if (checkPlayServices(context)) {
            	if(!regid.isEmpty())
            		unregisterFromServer(context, regid, operatingSystem);
	        } else {
	        	Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mUnregisterFailed) ? PushSDK.mUnregisterFailed : context.getString(R.string.could_not_unregister), 1).show();
	        }
		}
	}
	
	/**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public static String getRegistrationId(Context context) 
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.v(TAG, "Registration not found.");
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
       
                // Only the returned value is cleared; the stored ID is left in place, which is why
                // isDeviceRegistered still reports true.
                registrationId = "";
            }
        }
        return registrationId;
	}
    
    /**
     * Checks whether a registration ID is stored, regardless of app version.
     *
     * @return true if a registration ID is stored.
     */
    public static boolean isDeviceRegistered(Context context) 
    {
        final SharedPreferences prefs = getGCMPreferences(context);
    	String registrationId = prefs.getString(PROPERTY_REG_ID, "");

    	if (registrationId.isEmpty()) 
    		return false;
    	else
    		return true;
	}
    
    /**
     * Check if the user has set a preference to remain unregistered from push notifications.
     * If not, the value returned is false. If the user has actively set the option to remain unregistered,
     * the value returned is true. 
     * 
     * @param context
     * @return
     */
    public static boolean checkUserPreference(Context context) {
    	final SharedPreferences prefs = getGCMPreferences(context);
    	// Reports only whether the key exists; read its value with checkContentsOfUserPreference.
    	return prefs.contains(USER_PREFERENCE);
    }
    
    /**
     * Check the contents of the saved user preference from the checkUserPreference method
     * 
     * @param context
     * @return
     */
    public static boolean checkContentsOfUserPreference(Context context) {
    	final SharedPreferences prefs = getGCMPreferences(context);
    	// False when the preference was never set.
    	return prefs.getBoolean(USER_PREFERENCE, false);
    }
    
    public static void setUserPreference(Context context, boolean pref) 
    {
    	final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(USER_PREFERENCE, pref);
        // commit writes synchronously, so callers can read the preference straight away.
        editor.commit();          
    }
	
	/**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    protected static void registerBackground(final Context context, final String operatingSystem, String senderID) {
    	new RegisterGCM(context, senderID, new Interfaces.FinishedListener() {
    		
    		@Override
    		public void finished(String regID) {
    			// The GCM token is passed to the push server; nothing is stored until that server
    			// replies.
    			registerWithServer(context, regID, operatingSystem);
    		}
    		
    		@Override
    		public void cancelled() {
    			Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mRegisterFailed) ? PushSDK.mRegisterFailed : context.getString(R.string.could_not_register), 1).show();
    		}
    	}).execute();
    }
    
    /**
     * Register with the push server.
     */
    public static void registerWithServer(final Context context, final String regID, String operatingSystem) {
    	PushApiHelper.registerDevice(context, regID, operatingSystem, new Interfaces.FinishedListener() {
    		
    		@Override
    		public void finished(String micromagDeviceId) {
    			try {
    				// The server reply must be a JSON object with an "id" field; that ID, not the
    				// GCM token, becomes the stored registration ID. A malformed reply is logged
    				// and nothing is stored.
    				JSONObject jsonObj = new JSONObject(micromagDeviceId);
    				micromagDeviceId = jsonObj.getString("id");
    				
    				setRegistrationId(context, micromagDeviceId);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    		
    		@Override
    		public void cancelled() {
    			Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mRegisterFailed) ? PushSDK.mRegisterFailed : context.getString(R.string.could_not_register), 1).show();
    		}
    	});
    }
    
    /**
     * Unregister with the push server.
     */
    public static void unregisterFromServer(final Context context, final String regID, String operatingSystem) {
    	PushApiHelper.unregisterDevice(context, regID, operatingSystem, new Interfaces.FinishedListener() {
    		
    		@Override
    		public void finished(String micromagDeviceId) {
    			// The reply body is ignored; any finished callback clears the local registration.
    			clearRegistration(context);
    		}
    		
    		@Override
    		public void cancelled() {
    			Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mUnregisterFailed) ? PushSDK.mUnregisterFailed : context.getString(R.string.could_not_unregister), 1).show();
    		}
    	});
    }
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public static void setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
       
        // The success toast appears only on the first registration since install or the last
        // clearRegistration.
        if(!prefs.getBoolean(PROPERTY_HAS_REGISTERED, false)){
        	Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mRegisterSuccessful) ? PushSDK.mRegisterSuccessful : context.getString(R.string.successful_register), 1).show();
        }
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putBoolean(PROPERTY_HAS_REGISTERED, true);
        // Stored before notifying the listener, so its callback sees the new ID.
        editor.commit();
        if(successListener != null)
        	successListener.success();
        // Runs on every call, so the token is reported again on each re-registration.
        sendToRemoteDatabase(context, regId);
    }
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public static void setRegistrationId(Context context, String regId, String message, boolean showMessage) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
       
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
        
        if(showMessage)
        	Toast.makeText(context, message, 1).show();
        if(successListener != null)
        	successListener.success();
        sendToRemoteDatabase(context, regId);
    }
    
    public static void clearRegistration(Context context)
    {
    	final SharedPreferences prefs = getGCMPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.remove(PROPERTY_REG_ID);
	    editor.remove(PROPERTY_APP_VERSION);
	    editor.remove(PROPERTY_HAS_REGISTERED);
	    // Removing the has-registered flag makes the next registration show the success toast
	    // again.
	    editor.commit();
	    Toast.makeText(context, !TextUtils.isEmpty(PushSDK.mUnregisterSuccessful) ? PushSDK.mUnregisterSuccessful : context.getString(R.string.successful_unregister), 1).show();
	    if(successListener != null)
        	successListener.success();
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    public static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    protected static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
	
	/**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    protected static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        boolean hasPlay = false;
        
        // Non-recoverable errors return false with no dialog; the caller then shows its own toast.
        if (resultCode != ConnectionResult.SUCCESS) 
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
            {
                // Throws ClassCastException if the context is not an Activity.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } 
        } 
        else 
        	hasPlay = true;
       
        return hasPlay;
    }
    
    /**
     * Detects the ADM library at runtime, so a build that lacks the Amazon classes returns false
     * and does not crash.
     */
    protected static boolean ADMAvailable()
    {
    	boolean hasADM = false;
    	try
    	{
    		Class.forName("com.amazon.device.messaging.ADM");
    		hasADM = true;
    	}catch(ClassNotFoundException ex)
    	{
    		hasADM = false;
    	}
    	return hasADM;
    }
    
    protected static void sendToRemoteDatabase(Context ctx, String token) {
    	String tempUrl = ctx.getString(R.string.dns_root) + ctx.getString(R.string.urls_pushRegistration);
    	// Fills the {TOKEN}, {BUNDLE_ID}, {DEVICE_TYPE} and {UDID} placeholders of the configured
    	// URL. A placeholder missing from the template is simply skipped.
    	tempUrl = tempUrl.replace("{TOKEN}", token);
    	
    	String bundleID = ctx.getPackageName();
    	String deviceType = "androidphone";
    	// Non-Google builds always report "kindle" and are never checked for tablet size.
    	if(!InfinityProApplication.getInstance().isGoogle)
    		deviceType = "kindle";
    	else
    	{
			InfinityProApplication ipa = (InfinityProApplication)ctx.getApplicationContext();
			if(ipa.isTablet())
				deviceType = "androidtablet";
    	}
    	// The same constant is always sent as the device identifier.
    	String udid = "unknown";
    	
    	tempUrl = tempUrl.replace("{BUNDLE_ID}", bundleID);
    	tempUrl = tempUrl.replace("{DEVICE_TYPE}", deviceType);
    	tempUrl = tempUrl.replace("{UDID}", udid);
    	
    	// Fire-and-forget: success, cancellation and failure are all ignored, so nothing is
    	// retried.
    	PS_HttpRetrieverV25.HttpRetrieverListenerV25 hrl = new PS_HttpRetrieverV25.HttpRetrieverListenerV25()
		{

			@Override
			public void finished(String result, boolean loadedFromCache) {
				
			}

			@Override
			public void cancelled() {
				
			}

			@Override
			public void failed(DownloaderException ex) {
				
			}
			
		};
		PS_HttpRetrieverV25 htr = new PS_HttpRetrieverV25(ctx, tempUrl, "feeds", true, hrl);
		htr.execute();
	}
}
