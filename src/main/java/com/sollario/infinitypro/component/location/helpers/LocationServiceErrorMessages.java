package com.sollario.infinitypro.component.location.helpers;

import android.content.Context;
import android.content.res.Resources;

import com.sollario.infinitypro.R;

/**
 * This class holds only static helpers, and the private constructor blocks instances.
 */
public class LocationServiceErrorMessages 
{
	
	private LocationServiceErrorMessages(){}
	
	/**
	 * Returns the error message for a Location Error Code, or null if it
	 * cannot be read.
	 */
	public static String getErrorString(Context context, int errorCode) 
	{
		// Any exception here, such as one from a null context, returns null instead of a message.
		try
		{
			// Get a handle to resources, to allow the method to retrieve messages.
			final Resources mResources = context.getResources();
	
	        // Define a string to contain the error message
	        String errorString = null;
	
	        // Decide which error message to get, based on the error code.
	        switch (errorCode) {
	
	            case 1:
	
	                // Get the "missing" string from resources
	                errorString = mResources.getString(R.string.connection_error_missing);
	                break;
	            case 2:
	
	                // Get the "outdated" string from resources
	                errorString = mResources.getString(R.string.connection_error_outdated);
	                break;
	            case 3:
	
	                // Get the "disabled" string from resources
	                errorString = mResources.getString(R.string.connection_error_disabled);
	                break;
	            case 4:
	
	                // Get the "sign-in required" string from resources
	                errorString = mResources.getString(R.string.connection_error_sign_in_required);
	                break;
	            case 5:
	
	                // Get the "invalid account" string from resources
	                errorString = mResources.getString(R.string.connection_error_invalid_account);
	                break;
	            case 6:
	
	                // Get the "Resolution required" string from resources
	                errorString = mResources.getString(R.string.connection_error_needs_resolution);
	                break;
	            case 7:
	                // Get the "Network error" string from resources
	                errorString = mResources.getString(R.string.connection_error_network);
	                break;
	            case 8:
	                // Get the "Internal error" string from resources
	                errorString = mResources.getString(R.string.connection_error_internal);
	                break;
	            case 9:
	                // Get the "invalid" string from resources
	                errorString = mResources.getString(R.string.connection_error_invalid);
	                break;
	            case 10:
	                // Get the "misconfigured" string from resources
	                errorString = mResources.getString(R.string.connection_error_misconfigured);
	                break;
	            case 11:
	                // Get the "license check failed" string from resources
	                errorString = mResources.getString(R.string.connection_error_license_check_failed);
	                break;
	            // Code 1000 is outside the numbered run and has its own message.
	            case 1000:
	            	// Location is UnAvailable
                    errorString = context.getString(R.string.location_unavailable);
                    break;

	            // Any code not listed, such as 0, a negative value or 12, gets the unknown-error
	            // message rather than null.
	            default:
	                // Get the "Unknown error" string from resources
	                errorString = mResources.getString(R.string.connection_error_unknown);
	                break;
	        }
	        return errorString;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
    }

}
