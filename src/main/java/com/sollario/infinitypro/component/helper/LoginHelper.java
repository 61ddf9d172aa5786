/*
 * Validates an email and password, then asynchronously posts them to a login URL built from two
 * string resources, along with a fixed bundle identifier and the configured application id. The
 * poster's listener passes the server reply to parseLoginResponse. That method reads the "access"
 * and "expiryDate" fields from the JSON. When access is granted, it saves the credentials and a
 * timestamp to the "prefsFile" preferences and calls loginSuccess. Every other outcome calls
 * loginFailure with a message from resources. Set mLoginListener before calling performLogin,
 * because each notification is skipped while it is null.
 */
package com.sollario.infinitypro.component.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpPosterV2;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginHelper 
{
	public Listeners.Listener_Login mLoginListener;
	/**
	 * Holds the most recently started poster so that cancelPost can stop it; each performLogin
	 * call replaces it.
	 */
	protected PS_HttpPosterV2 poster;
	public void performLogin(final Context context, final String email, final String password)
	{
		try
		{
			//Validate email/password not empty/null
			final String error = validateLogin(context, email, password);
			// A validation failure is reported without any network call, with a null exception and
			// the validation message.
			if(error != null)
			{
				if(mLoginListener != null)
					mLoginListener.loginFailure(null, error);
			}
			//Perform Login
			else
			{
				//URL
				final String url = context.getResources().getString(R.string.root_url) + context.getResources().getString(R.string.urls_login);
				String bundle = "com.example.newsreader";
				final String appid = context.getResources().getString(R.string.config_applicationId);
				
				// Field names come from string resources; the values are the email, the password,
				// the fixed bundle string and the app id, in that order.
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(context.getResources().getString(R.string.login_node_username), email));
				params.add(new BasicNameValuePair(context.getResources().getString(R.string.login_node_password), password));
				params.add(new BasicNameValuePair(context.getResources().getString(R.string.login_node_bundle), bundle));
				params.add(new BasicNameValuePair(context.getResources().getString(R.string.login_node_appid), appid));
		        
				//Define Listener
				PS_HttpPosterV2.HttpPosterListener postListener = new PS_HttpPosterV2.HttpPosterListener()
				{				
					public void finished(String result)
					{
						try
						{
							// parseLoginResponse catches its own exceptions and reports failure,
							// so this catch only prints.
							parseLoginResponse(context, email, password, result);
						}
						catch (Exception ex) 
						{
							ex.printStackTrace();
						}
					}
					
					public void failed(DownloaderException dex)
					{
						try
						{
							// The DownloaderException is passed through with the generic
							// login_failed text.
							if(mLoginListener != null)
								mLoginListener.loginFailure(dex, context.getResources().getString(R.string.login_failed));
						}
						catch (Exception ex) 
						{
							ex.printStackTrace();
						}
					}

					public void cancelled() 
					{
						try
						{
							// Reached, for example, after cancelPost; it is reported as a failure
							// with a null exception.
							if(mLoginListener != null)
								mLoginListener.loginFailure(null, context.getResources().getString(R.string.login_canceled));
						}
						catch (Exception ex) 
						{
							ex.printStackTrace();
						}
					}
				};
				
				//Execute Post
				poster = new PS_HttpPosterV2(context, url, params, postListener);
				// The outcome is reported only through postListener.
				poster.execute();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	protected void parseLoginResponse(final Context context, final String email, final String password, final String result)
	{
		try
		{
			//Create the JSON Object which represents the JSON response from the server
			JSONObject obj = null;
			// A null result leaves obj null, which falls to the failure branch; a non-JSON result
			// throws and ends in the catch.
			if(result != null)
				obj = new JSONObject(result);
			
			boolean hasAccess = false;
			String expiryDateStringRaw = null;
			if(obj != null)
			{
				// A reply without "access" keeps hasAccess false, so it fails.
				if(obj.has("access"))
				{
					hasAccess = obj.optBoolean("access", false);
				}
				if(obj.has("expiryDate"))
				{
					expiryDateStringRaw = obj.optString("expiryDate", null);
				}
				
				//User has access
				if(hasAccess)
				{
					//An unparseable expiry date is treated as a failed login
					if(expiryDateStringRaw != null)
					{
						DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						// The parsed value is discarded. Parsing only checks the text: a
						// ParseException jumps to the catch, which reports failure.
						// DateFormat.parse(String) reads from the start and ignores trailing text.
						formatter.parse(expiryDateStringRaw); 
					}
					
					//Store login details
					SharedPreferences preferences = context.getSharedPreferences("prefsFile", 0);
					SharedPreferences.Editor edit = preferences.edit();
					// Stores the current time at success, not the server's expiry date.
					edit.putLong("loginExpiry", System.currentTimeMillis());
					edit.putString("loginEmail", email);
					edit.putString("loginPassword", password);
					// commit writes synchronously, so the values are saved before loginSuccess
					// runs.
					edit.commit();
					
					//Notify listener of success
					if(mLoginListener != null)
					{
						// The listener receives the raw JSON string.
						mLoginListener.loginSuccess(result);
					}
				}
				else
				{
					//Notify listener of failure
					if(mLoginListener != null)
						mLoginListener.loginFailure(null, context.getString(R.string.login_failed));
				}
			}
			else
			{
				//Notify listener of failure
				if(mLoginListener != null)
					mLoginListener.loginFailure(null, context.getString(R.string.login_failed));
			}
			
		}
		catch (Exception ge) 
		{	
			// An exception thrown by loginSuccess also lands here, so the listener then also gets
			// loginFailure.
			ge.printStackTrace();
			
			//Notify listener of failure
			if(mLoginListener != null)
				mLoginListener.loginFailure(null, context.getResources().getString(R.string.login_failed));
		}
	}
	
	public void cancelPost()
	{
		try
		{
			if(poster != null)
			{
				// Does nothing when no login has been started.
				poster.cancel(true);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns the message for the first failing check, or null when all pass. The checks run in
	 * order: empty email, empty password, then email shorter than 5 characters. For example, "a@b"
	 * (3 characters) gets login_tooshort_email. An exception also returns null.
	 */
	private String validateLogin(Context context, String email, String password)
	{
		String error = null;
		try
		{
			//Validate email/password not empty/null
			//Show error dialog accordingly
			if(TextUtils.isEmpty(email))
			{
				error = context.getString(R.string.login_missing_email);
			}
			else if(TextUtils.isEmpty(password))
			{
				error = context.getString(R.string.login_missing_password);			
			}
			else if(email.length() < 5)
			{
				error = context.getString(R.string.login_tooshort_email);
			}			
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return error;
	}
}
