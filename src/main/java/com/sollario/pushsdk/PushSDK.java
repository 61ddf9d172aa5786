package com.sollario.pushsdk;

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
import com.sollario.pushsdk.gcm.RegisterGCM;

import org.json.JSONObject;

/**
 * Entry point for push registration. It keeps the registration id and app versionCode in the
 * GCMPrefs preferences, and uses GCM or ADM depending on the operating system string.
 */
public class PushSDK
{
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String USER_PREFERENCE = "user_preference";
	/**
	 * These optional overrides replace the bundled string resources in toasts whenever they are
	 * non-empty.
	 */
	public static String mUnsupported, mRegisterSuccessful, mRegisterFailed, mUnregisterSuccessful, mUnregisterFailed;
	public static final String PROPERTY_REG_ID = "registration_id";
	private static String TAG = "Push";
	
	public static String AMAZON = "amazon";
	
	private static final String PREFS_NAME = "GCMPrefs";
	
	/**
	 * Only the most recent listener is kept. A later register or unregister call replaces it
	 * before an earlier request finishes.
	 */
	public static Interfaces.SuccessListener successListener;
	
	//Registers Android device for push notifications via the sender id stored in strings.xml
    public static void registerDevice(final Context context, final String operatingSystem, final Interfaces.SuccessListener listener)
    {
    	registerDevice(context, operatingSystem, context.getString(R.string.sender_id), listener);
    }

	//Registers Android device for push notifications
    public static void registerDevice(final Context context, final String operatingSystem, String senderIDnew, final Interfaces.SuccessListener listener)
    {
    	try
    	{
			// This is stored before any async work starts so that setRegistrationId and
			// clearRegistration can notify the caller later.
			successListener = listener;

			//Creates a registrationID variable that is set to the registration id that is located in shared preferences (empty if not present)
			String regid = getRegistrationId(context);

			// AMAZON must equal the operatingSystem argument exactly. Any other value takes the
			// Google Play services path.
			if (operatingSystem.equals(AMAZON))
			{
				if (ADMAvailable())
				{
					// If an id is already stored for this app version, no new registration is
					// started and the listener is never called.
					if (regid.isEmpty())
					{
						ADM adm = new ADM(context);
						adm.startRegister();
					}
				}
				else
					Toast.makeText(context, (!TextUtils.isEmpty(mUnsupported)) ? mUnsupported : context.getString(R.string.unsupported), Toast.LENGTH_LONG).show();
			}
			//Registers normal Android
			else
			{
				//If the device supports google play services
				if (checkPlayServices(context))
				{
					Log.d(TAG, regid + "");
					//Registers the user if registrationID was not found in shared preferences
					if (regid.isEmpty())
						registerBackground(context, operatingSystem, senderIDnew);
				}
				//Can't register, google play services are not available
				else
					Toast.makeText(context, (!TextUtils.isEmpty(mRegisterFailed)) ? mRegisterFailed : context.getString(R.string.could_not_register), Toast.LENGTH_LONG).show();
			}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
//	Unregisters Android device for push notifications (tells the server and then erases the registration ID from preferences)
	public static void unregisterDevice(final Context context, final String operatingSystem, final Interfaces.SuccessListener listener)
    {
    	try
    	{
			successListener = listener;

			//Creates a registrationID variable that is set to the registration id that is located in shared preferences (empty if not present)
			String regid = getRegistrationId(context);

			if (operatingSystem.equals(AMAZON))
			{
				if (ADMAvailable())
				{
					// Unregistering is skipped when no valid id is stored, and the listener is not
					// called in that case either.
					if (!regid.isEmpty())
					{
						ADM adm = new ADM(context);
						adm.startUnregister();
					}
				}
				else
					Toast.makeText(context, (!TextUtils.isEmpty(mUnregisterFailed)) ? mUnregisterFailed : context.getString(R.string.could_not_unregister), Toast.LENGTH_LONG).show();
			}
			else
			{
				if (checkPlayServices(context))
				{
					if (!regid.isEmpty())
						unregisterFromServer(context, regid, operatingSystem);
				}
				else
					Toast.makeText(context, (!TextUtils.isEmpty(mUnregisterFailed)) ? mUnregisterFailed : context.getString(R.string.could_not_unregister), Toast.LENGTH_LONG).show();
			}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
	
	//Gets the existing registration ID from shared preferences
    public static String getRegistrationId(Context context)
    {
		// This returns "" when nothing is stored or the version is stale. It returns null only if
		// an exception occurred, and the callers would then fail on isEmpty inside their own try
		// block.
		String string = null;

    	try
    	{
			final SharedPreferences prefs = getGCMPreferences(context);
			string = prefs.getString(PROPERTY_REG_ID, "");
			if (string.isEmpty())
			{
				Log.v(TAG, "Registration not found.");
				string = "";
			}
			else
			{
				// Check if app was updated; if so, it must clear the registration ID
				// since the existing regID is not guaranteed to work with the new app version.
				int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
				// MIN_VALUE is the default when no version was saved. It never matches a real
				// versionCode, so an id stored without a version is treated as stale.
				int currentVersion = getAppVersion(context);
				if (registeredVersion != currentVersion)
				{
					Log.i(TAG, "App version changed.");
					string = "";
				}
			}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		string = null;
    	}
		
		return string;
    }
    
    /**
     * Unlike getRegistrationId, this ignores the stored app version, so it can return true for an
     * id that getRegistrationId considers stale.
     */
    public static boolean isDeviceRegistered(Context context)
    {
    	try
    	{    	
	    	final SharedPreferences prefs = getGCMPreferences(context);
	    	String string = prefs.getString(PROPERTY_REG_ID, "");
	    	if (!string.isEmpty())
	    		return true;
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
		
		return false;
    }
    
    /**
     * This only checks whether a choice was ever saved, not which value was saved.
     */
    public static boolean checkUserPreference(Context context)
    {
    	boolean bool = false;
    	
    	try
    	{
    		final SharedPreferences prefs = getGCMPreferences(context);
    		if(prefs.contains(USER_PREFERENCE))
    			bool = true;
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return bool;
    }
    
    public static void setUserPreference(Context context, boolean pref)
    {
    	try
    	{
    		final SharedPreferences prefs = getGCMPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(USER_PREFERENCE, pref);
			editor.commit();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    
    }
    
    //Obtains a GCM registration ID in the background and sends it to the push server
  private static void registerBackground(final Context context, final String operatingSystem, final String senderIDnew)
    {
    	try
    	{
			new RegisterGCM(context, senderIDnew, new Interfaces.FinishedListener()
			{
				@Override
				public void finished(String result)
				{
					try
					{
						// The GCM result is passed on as the registration id for the server.
						registerWithServer(context, result, operatingSystem);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}

				@Override
				public void cancelled()
				{
					try
					{
						Toast.makeText(context, (!TextUtils.isEmpty(mRegisterFailed)) ? mRegisterFailed : context.getString(R.string.could_not_register), Toast.LENGTH_LONG).show();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}).execute();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    //Sends the device registration ID to the server
    public static void registerWithServer(final Context context, String regId, final String OS)
    {
    	try
    	{
			PushApiHelper.registerDevice(context, regId, OS, new Interfaces.FinishedListener()
			{
				@Override
				public void finished(String result)
				{
					try
					{
						Log.d(TAG, "Device Registered");
						// The id saved locally comes from the server reply, not from the GCM
						// token. A reply without "id" throws here, and nothing is stored.
						String id = new JSONObject(result).getString("id");
						setRegistrationId(context, id);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void cancelled()
				{
					try
					{
						Toast.makeText(context, (!TextUtils.isEmpty(mRegisterFailed)) ? mRegisterFailed : context.getString(R.string.could_not_register), Toast.LENGTH_LONG).show();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
  //Sends unregister notice to the push server when a device is no longer registered
    public static void unregisterFromServer(final Context context, String regid, final String OS)
    {
    	try
    	{
			PushApiHelper.unregisterDevice(context, regid, OS, new Interfaces.FinishedListener(){
				@Override
				public void finished(String result)
				{
					try
					{
						clearRegistration(context);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}

				@Override
				public void cancelled()
				{
					try
					{
						Toast.makeText(context, (!TextUtils.isEmpty(mUnregisterFailed)) ? mUnregisterFailed : context.getString(R.string.could_not_unregister), Toast.LENGTH_LONG).show();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
	
	//Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
    public static void setRegistrationId(Context context, String regId)
    {
    	try
    	{
			Log.d(TAG, "Device registered");
			final SharedPreferences prefs = getGCMPreferences(context);
			int appVersion = getAppVersion(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PROPERTY_REG_ID, regId);
			editor.putInt(PROPERTY_APP_VERSION, appVersion);
			editor.commit();
			
			Toast.makeText(context, (!TextUtils.isEmpty(mRegisterSuccessful)) ? mRegisterSuccessful : context.getString(R.string.successful_register), Toast.LENGTH_LONG).show();
			
			if(successListener != null)
				successListener.success();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * This does the same as the two-argument version, but the caller controls the toast text and
     * whether it is shown.
     */
    public static void setRegistrationId(Context context, String regId, String message, boolean showMessage)
    {
    	try
    	{
			Log.d(TAG, "Device registered");
			final SharedPreferences prefs = getGCMPreferences(context);
			int appVersion = getAppVersion(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PROPERTY_REG_ID, regId);
			editor.putInt(PROPERTY_APP_VERSION, appVersion);
			editor.commit();
			
			if(showMessage)
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			
			if(successListener != null)
				successListener.success();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Both keys are removed together, so getRegistrationId returns "" afterwards.
     */
    public static void clearRegistration(Context context)
    {
    	try
    	{
			Log.d(TAG, "Device unregistered");
			final SharedPreferences prefs = getGCMPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(PROPERTY_REG_ID);
			editor.remove(PROPERTY_APP_VERSION);
			editor.commit();
			
			Toast.makeText(context, (!TextUtils.isEmpty(mUnregisterSuccessful)) ? mUnregisterSuccessful : context.getString(R.string.successful_unregister), Toast.LENGTH_LONG).show();
			
			if(successListener != null)
				successListener.success();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
	
    //Gets the GCM preferences within the application
	private static SharedPreferences getGCMPreferences(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	//Gets the current versionCode of the application (used to verify if registrationID is saved to an updated or stale application)
	private static int getAppVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// This versionCode is what getRegistrationId compares against to detect an app update.
			return packageInfo.versionCode;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	//Checks to see if the android device supports google play services
	private static boolean checkPlayServices(Context context)
	{
		try
		{
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if (resultCode != ConnectionResult.SUCCESS)
			{
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				{
					// Casting to Activity throws for a non-Activity context. The catch below then
					// falls through and returns true, so the check counts as passed.
					GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
				else
				{
					Log.i(TAG, "This device is not supported.");
				}
				return false;

			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
	
	//Checks to see if the android device supports amazon adm
	private static boolean ADMAvailable()
	{
		boolean available = false;
		try
		{
			// This only tests whether the ADM class is on the classpath. It does not check the
			// device or the service itself.
			Class.forName("com.amazon.device.messaging.ADM");
		    available = true;
		}
		catch (ClassNotFoundException e)
		{
					
		}
		return available;
	}
}
