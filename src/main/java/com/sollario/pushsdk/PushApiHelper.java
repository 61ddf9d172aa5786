/*
 * Sends push-registration requests over HTTP and turns each response into a finished or cancelled
 * call on an Interfaces.FinishedListener. registerPushSuiteDevice PUTs credentials, token, udid
 * and a platform number to a URL read from string resources. registerDevice and unregisterDevice
 * POST bundle id, device id and OS to paths under API_URL. Each request is started with execute(),
 * and its outcome arrives through the putter or poster listener. If building the request throws,
 * the trace is printed and no callback is made.
 */
package com.sollario.pushsdk;

import android.content.Context;
import android.util.Log;

import com.sollario.httputils.PS_HttpPoster;
import com.sollario.httputils.PS_HttpPutter;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushApiHelper
{
	public static final String API_URL = "https://mobileapi.vendor.example/api";
	public static final String STAGE_API_URL = "http://stage.mobileapi.vendor.example/api";
	
	public static void registerPushSuiteDevice(final Context context, final String registrationId, final String OS, final String pushSuiteKey, final String pushSuiteSecret, final String applicationId, final String udid, final Interfaces.FinishedListener finishedListener)
	{
		try
		{
			String registerURL = context.getString(R.string.urls_pushSuiteToken);
						
			JSONObject putObject = new JSONObject();
			
			putObject.put("key", pushSuiteKey);
			putObject.put("secret", pushSuiteSecret);
			putObject.put("applicationid", applicationId);
			putObject.put("token", registrationId);
			putObject.put("udid", udid);
			// Only an OS of exactly "google" gives 2; any other value, including "amazon", gives
			// 3, and a null OS throws before any request is sent.
			putObject.put("platformID", ((OS.equals("google")) ? 2 : 3));
			
			new PS_HttpPutter(registerURL, putObject, new PS_HttpPutter.HttpPutterListener()
			{
				@Override
				public void finished(String result)
				{
					try
					{
						// The response must be a JSON array, and the first element holding
						// "Success" or "Error" decides the outcome. If no element holds either,
						// success stays false and resultString stays empty, which falls to
						// cancelled.
						JSONArray arr = new JSONArray(result);
						
						boolean success = false;
						
						String resultString = "";
						
						int length = arr.length();
						for(int i = 0; i < length; i ++)					
						{
							JSONObject obj = arr.getJSONObject(i);
							
							if(obj.has("Success"))
							{
								success = true;
								resultString = obj.optString("Success", "");
								break;
							}
							else if(obj.has("Error"))
							{
								resultString = obj.optString("Error");
								break;
							}
						}
						
						Log.d("Push", "Response: " + resultString + "[" + result + "]");
						
						if(finishedListener != null)
						{
							if(success)
								finishedListener.finished(result);
							else
							{
								String res = resultString;
								
								// An "already registered" error still counts as a successful registration
								if(!res.toLowerCase().contains("registered") || res.toLowerCase().contains("not registered") || res.toLowerCase().contains("unregistered"))
									finishedListener.cancelled();
								else
								{
									// Builds a body with an "id" key so callers that read "id" get
									// the token back just as on success. For example, Error
									// "Device already registered" contains "registered" but
									// neither negative phrase, so it lands here.
									String s = "{\"id\":\"" + registrationId + "\"}";
									finishedListener.finished(s);
								}
							}
						}					
					}
					catch(Exception e)
					{
						// Invalid JSON, or an array element that is not an object, ends here as
						// cancelled.
						e.printStackTrace();
						
						if(finishedListener != null)
							finishedListener.cancelled();
					}
				}
				
				@Override
				public void cancelled()
				{
					try
					{
						if (finishedListener != null)
							finishedListener.cancelled();
					}
					catch (Exception ex)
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
	
	public static void registerDevice(final Context context, final String registrationId, final String OS, final Interfaces.FinishedListener finishedListener)
	{
		final String bundleID = context.getPackageName();
		
		// Unlike registerPushSuiteDevice, the URL is fixed to API_URL rather than taken from
		// resources.
		final String registerURL = API_URL + "/push/register";
		
		try
		{
			JSONObject postObject = new JSONObject();
			postObject.put("bundle_id", bundleID);
			postObject.put("device_id", registrationId);
			postObject.put("operating_system", OS);
			
			Log.d("Push", postObject.toString() + "");
			
			new PS_HttpPoster(registerURL, postObject, new PS_HttpPoster.HttpPosterListener(){
				@Override
				public void finished(String result)
				{
					try
					{
						// The response must be a JSON object; getString below throws if "result"
						// is missing, which reports cancelled.
						JSONObject obj = new JSONObject(result);
						
						String resultString = obj.getString("result");
						
						Log.d("Push", "Response: " + resultString);
						
						// "Conflict" is accepted with "OK" in any letter case, and the whole raw
						// response is passed on for the caller to read its "id".
						if(resultString.equalsIgnoreCase("OK") || resultString.equalsIgnoreCase("Conflict"))
							finishedListener.finished(result);
						else
							finishedListener.cancelled();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						
						finishedListener.cancelled();
					}
				}

				@Override
				public void cancelled()
				{
					try
					{
						if (finishedListener != null)
							finishedListener.cancelled();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}).execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void unregisterDevice(final Context context, final String registrationId, final String OS, final Interfaces.FinishedListener listener)
	{
		String bundleID = context.getPackageName();
		
		final String registerURL = API_URL + "/push/unregister";
		
		try
		{
			JSONObject postObject = new JSONObject();
			postObject.put("bundle_id", bundleID);
			postObject.put("device_id", registrationId);
			postObject.put("operating_system", OS);
			
			Log.d("Push", postObject.toString() + "");
			
			new PS_HttpPoster(registerURL, postObject, new PS_HttpPoster.HttpPosterListener(){
				@Override
				public void finished(String result)
				{
					try
					{
						JSONObject obj = new JSONObject(result);
						
						// optString yields an empty string when "result" is absent, so a reply
						// without it goes to cancelled rather than throwing.
						String resultString = obj.optString("result");
						
						Log.d("Push", "Response: " + resultString);
						
						if(resultString.equalsIgnoreCase("ok"))
						{
							if (listener != null)
								listener.finished(obj.getString("result"));
						}
						else
							listener.cancelled();
					}
					catch(Exception e)
					{
						// A parse failure prints the trace and reports cancelled.
						e.printStackTrace();
						
						if (listener != null)
							listener.cancelled();
					}
				}
				
				@Override
				public void cancelled()
				{
					try
					{
						if (listener != null)
							listener.cancelled();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}).execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
