/*
 * Fetches a weather feed for a post code, parses its XML with Parser_Weather and passes the
 * forecast list to a weather listener. setFeedUrl fills the post code into the URL template, using
 * a default from resources when none is set. parseResult marks the download as successful only
 * when at least one forecast was parsed, yet notifies the listener either way, even with a null or
 * empty list.
 */
package com.sollario.infinitypro.component.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.parser.Parser_Weather;
import com.sollario.infinitypro.object.WeatherForecast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class Downloader_Weather extends Downloader_Feed
{
	/**************************************
	 * ---------------Vars-----------------
	 **************************************/
	public String mPostCode;
	
	/**************************************
	 * -------Implementation Methods-------
	 **************************************/
	@Override
	protected void parseResult(String result)
	{
		try
		{
			if(!TextUtils.isEmpty(result))
			{
				// getBytes uses the platform default charset, which on Android is UTF-8.
				InputStream resultStream = new ByteArrayInputStream(result.getBytes());
				ArrayList<WeatherForecast> weatherForecasts = new Parser_Weather().parse(resultStream, "channel");
				if(weatherForecasts != null && weatherForecasts.size() > 0)
					downloadWasOk();
				
				if(downloadListener instanceof Listeners.Listener_Weather){
					((Listeners.Listener_Weather) downloadListener).downloadComplete(weatherForecasts);
				}
			}
			else{
				// An empty response falls back to the cache; a parse exception does the same,
				// unless the cached copy itself failed.
				giveCachedCopy();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			if(!isFromCache)
				giveCachedCopy();
		}
	}
	
	@Override
	protected void setFeedUrl()
	{
		mFeedUrl = context.getString(R.string.urls_weather);
		
		// The default is written back into mPostCode, so later calls reuse it.
		if(TextUtils.isEmpty(mPostCode))
			mPostCode = context.getString(R.string.weather_defaultPostCode);
		
		mFeedUrl = mFeedUrl.replace("{POST_CODE}", mPostCode);
	}
}
