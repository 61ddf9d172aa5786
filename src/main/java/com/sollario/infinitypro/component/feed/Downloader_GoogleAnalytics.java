package com.sollario.infinitypro.component.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.infinitypro.thirdparty.googleanalytics.parser.GAnalyticsProParser;

/**
 * Fetches the Google Analytics config for this application id and gives it to a
 * Listener_GoogleAnalytics.
 */
public class Downloader_GoogleAnalytics extends Downloader_Feed
{
	
	public Downloader_GoogleAnalytics()
	{
		super();
	}
	
	@Override
	protected void setFeedUrl()
	{
		//Url to download, unless the config gave one (GAnalyticsPro.getDownloader)
		if(TextUtils.isEmpty(mFeedUrl))
		{
			mFeedUrl = context.getString(R.string.urls_baseConfig) + context.getString(R.string.urls_ganalyticsConfig);
			mFeedUrl = mFeedUrl.replace("{APP_ID}", context.getString(R.string.config_applicationId));
		}
	}
	
	@Override
	protected void parseResult(String result)
	{		
		
		try
		{   
			// If the listener has another type nothing is parsed, and nothing is reported or
			// cached.
			if(downloadListener instanceof Listeners.Listener_GoogleAnalytics)
			{
				Listeners.Listener_GoogleAnalytics listener_googleAnalytics = (Listeners.Listener_GoogleAnalytics)downloadListener;
				if(!TextUtils.isEmpty(result))
				{
					//Parse results and notify the completed download
					GAnalyticsProParser parser = new GAnalyticsProParser();
					GAnalyticsProConfig config = parser.parseConfig(result);
					if(config != null)
					{
						downloadWasOk();
						listener_googleAnalytics.downloadComplete(config);
					}
					else
					{
						listener_googleAnalytics.downloadFailed();
					}
				}
				else
				{
					listener_googleAnalytics.downloadFailed();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// A parse exception falls back to the cached copy, which then comes back through
			// parseResult again; its own failure does not fall back again.
			if(!isFromCache)
				giveCachedCopy();
		} 
	}
}
