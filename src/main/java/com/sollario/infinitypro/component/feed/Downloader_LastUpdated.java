/*
 * Asks the server whether the app must update. The URL is built from the last update time saved in
 * prefsFile and from mAppPlatId. If the JSON reply's MustUpdate flag is true, the listener's
 * updateRequired is called; otherwise noUpdate is called.
 */
package com.sollario.infinitypro.component.feed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;

import org.json.JSONObject;

public class Downloader_LastUpdated extends Downloader_Feed
{
	public String mAppPlatId;
	
	public Downloader_LastUpdated()
	{
		super();
	}
	
	@Override
	protected void setFeedUrl()
	{
		try
		{
			SharedPreferences prefs = context.getSharedPreferences("prefsFile", context.MODE_PRIVATE);
			// With no saved time or an empty mAppPlatId, mFeedUrl is left unchanged. On a fresh
			// instance it stays null, and download() then starts no request.
			String lastUpdatedTime = prefs.getString("lastUpdateTime", "");
			
			//Only build the URL when we have both the last update time
			//and an app platform id
			if(!TextUtils.isEmpty(lastUpdatedTime) && !TextUtils.isEmpty(mAppPlatId))
			{
				//Url to download
				mFeedUrl = context.getString(R.string.root_url) + context.getString(R.string.urls_lastUpdated);
				mFeedUrl = mFeedUrl.replace("{DATETIME}", lastUpdatedTime);
				mFeedUrl  = mFeedUrl.replace("{APP_PLATFORM_ID}", mAppPlatId);
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		} 
	}
	
	@Override
	protected void parseResult(String result)
	{		
		
		try
		{   
			// A reply that is not a JSON object throws here. The catch only logs it, and no
			// listener method runs.
			JSONObject responseObj = new JSONObject(result);
			if(responseObj != null)
			{
				// A missing MustUpdate key counts as false, which leads to noUpdate.
				boolean mustUpdate = responseObj.optBoolean("MustUpdate",false);
					
				// The download is recorded before the listener is told, so the timestamp is saved
				// even when the listener is of another type.
				downloadWasOk();
				
				if(downloadListener instanceof Listeners.Listener_LastUpdated)
				{
					Listeners.Listener_LastUpdated updateListener = (Listeners.Listener_LastUpdated)downloadListener;
					if(mustUpdate)
					{
						updateListener.updateRequired();
					}
					else
					{
						updateListener.noUpdate();
					}
				}
				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		} 
	}
}
