/*
 * Downloads the Omniture config, using a URL made from two string resources with the application
 * id in place of {APP_ID}. The parsed OmnitureProConfig is handed to a Listener_Omniture.
 */
package com.sollario.infinitypro.component.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.omniture.OmnitureProConfig;
import com.sollario.infinitypro.thirdparty.omniture.parser.OmnitureProParser;

public class Downloader_Omniture extends Downloader_Feed
{
	
	public Downloader_Omniture()
	{
		super();
	}
	
	@Override
	protected void setFeedUrl()
	{
		//Url to download
		mFeedUrl =context.getString(R.string.urls_baseConfig) + context.getString(R.string.urls_omnitureConfig);
		mFeedUrl = mFeedUrl.replace("{APP_ID}", context.getString(R.string.config_applicationId));
	}
	
	@Override
	protected void parseResult(String result)
	{		
		
		try
		{   
			// A listener of any other type gets no callback, not even a failure.
			if(downloadListener instanceof Listeners.Listener_Omniture)
			{
				Listeners.Listener_Omniture listenerOmniture = (Listeners.Listener_Omniture) downloadListener;
				
				if(!TextUtils.isEmpty(result))
				{
					OmnitureProParser parser = new OmnitureProParser();
					OmnitureProConfig omnitureConfig = parser.parseConfig(result);
					
					// A null config from the parser is reported through downloadFailed, the same
					// way an empty reply is.
					if(omnitureConfig != null)
					{
						//Notify download complete
						listenerOmniture.downloadComplete(omnitureConfig);
					}
					else
					{
						listenerOmniture.downloadFailed();
					}
				}
				else
				{
					listenerOmniture.downloadFailed();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		} 
	}
}
