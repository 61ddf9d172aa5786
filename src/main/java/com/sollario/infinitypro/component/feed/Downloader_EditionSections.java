/*
 * Fetches the sections of one edition and turns the JSON array reply into EditionSection objects,
 * each holding a title and a page number. The base download() calls setFeedUrl to build the URL,
 * then passes the reply to parseResult. After a good parse, downloadWasOk runs before the listener
 * receives the list together with the isFromCache flag.
 */
package com.sollario.infinitypro.component.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.EditionSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Downloader_EditionSections extends Downloader_Feed
{
	public String pubGuid;
	public String editionGuid;
	
	public Downloader_EditionSections()
	{
		super();
	}
	
	@Override
	protected void setFeedUrl()
	{
		//Url to download
		mFeedUrl = context.getResources().getString(R.string.urls_editionsections);
		
		// The {EGUID} placeholder in the resource URL is filled with editionGuid, so editionGuid
		// must be set before download() calls this method.
		mFeedUrl = mFeedUrl.replace("{EGUID}", editionGuid);
	}
	
	@Override
	protected void parseResult(String result)
	{		
		
		try
		{   
			// A null or empty reply is reported through downloadFailed and never reaches the JSON
			// parser.
			if(!TextUtils.isEmpty(result))
			{
				JSONArray	jsonArray		= new JSONArray(result);
				ArrayList<EditionSection> 	readerEditionSections		= new ArrayList<EditionSection>();
				
				// An empty JSON array is an edition without sections: the listener gets an empty list.
				if(jsonArray != null)
				{
					EditionSection readerEditionSection;
					JSONObject arrayElem;
					
					int length = jsonArray.length();
					
					for (int i = 0; i < length; i++) 
			 		{
						// optJSONObject gives null for entries that are not objects, and those
						// entries are skipped. For example, [{"Title":"News"},5] yields one
						// section.
						arrayElem = jsonArray.optJSONObject(i);
						
						if(arrayElem != null)
						{
							readerEditionSection = new EditionSection();
							// optString gives an empty string when a key is missing, so a section
							// without Title or PageNumber is still added.
							readerEditionSection.title      	= arrayElem.optString("Title");
							readerEditionSection.pageNumber     	= arrayElem.optString("PageNumber");
							
							
							//Add the section to the list
							readerEditionSections.add(readerEditionSection);
						}
					}
					
					
					//Notify the controller that the download is complete
					downloadWasOk();
					// A listener of any other type is told nothing, although downloadWasOk has
					// already recorded the download.
					if(downloadListener != null && downloadListener instanceof Listeners.Listener_EditionSections)
					{
						Listeners.Listener_EditionSections listener = (Listeners.Listener_EditionSections) downloadListener;
						listener.downloadComplete(readerEditionSections, isFromCache);
					}
				}
				
			}
			else if(downloadListener != null)
			{
				downloadListener.downloadFailed();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		} 
	}
}
