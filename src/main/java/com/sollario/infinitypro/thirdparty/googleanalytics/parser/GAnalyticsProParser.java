/*
 * Turns a JSON configuration string into a GAnalyticsProConfig. parseConfig reads the top-level
 * "appID" and passes the "setup" object, the "events" array and the "customDimensions" array to
 * three protected helpers. parseSetup writes its fields straight into the config. The two array
 * helpers return a collection, or null for an empty array or a failure; on null, parseConfig
 * leaves the matching config field as it was. An exception raised in parseConfig itself makes the
 * whole result null.
 */
package com.sollario.infinitypro.thirdparty.googleanalytics.parser;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sollario.infinitypro.object.googleanalytics.GAnalyticsEvents;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GAnalyticsProParser {

	public GAnalyticsProParser(){
	}
	
	/**
	 * Text that is not a JSON object makes the JSONObject constructor throw, so the catch turns
	 * the result into null. A missing "appID" becomes an empty string, because optString returns
	 * "" for absent keys.
	 */
	public GAnalyticsProConfig parseConfig(String jsonString){
		GAnalyticsProConfig config = null;
		try{
			JSONObject result = new JSONObject(jsonString);
			if(result != null){
				config = new GAnalyticsProConfig();
				config.mAppID = result.optString("appID");
				JSONObject tmpJson = result.optJSONObject("setup");
				if(tmpJson != null){
					parseSetup(config,tmpJson);
				}
				JSONArray arrayJSON = result.optJSONArray("events");
				HashMap<String, GAnalyticsEvents> tmpMap = null;
				if(arrayJSON != null){
					tmpMap = parseGAnalyticsEvents(arrayJSON);
					if(tmpMap != null){
						config.mEventList = tmpMap;
					}
				}
				
				arrayJSON = result.optJSONArray("customDimensions");
				SparseArray<String> tmpArray = null;
				if(arrayJSON != null){
					tmpArray = parseGAnalyticsCustomDimensions(arrayJSON);
					if(tmpArray != null){
						config.mCustomDimensions = tmpArray;
					}
				}
			}
		}catch(Exception error){
			error.printStackTrace();
			config = null;
		}
		
		return config;
	}
	
	protected void parseSetup(GAnalyticsProConfig config, JSONObject jsonSetup) {
		try{
			config.mTrackingID = jsonSetup.optString("trackingID");
			config.mProfileID = jsonSetup.optString("profileID");
		}catch(Exception error){
			error.printStackTrace();
		}
	}

	/**
	 * Skips entries that are not objects, that lack an integer "key" (-1 stands for "absent", so
	 * an explicit -1 is dropped too) or that have an empty "value". For example,
	 * [{"key":3,"value":"tier"},{"value":"x"}] gives {3:"tier"}. A later duplicate key overwrites
	 * an earlier one. An array holding only invalid entries returns an empty SparseArray, while an
	 * empty array returns null.
	 */
	protected SparseArray<String> parseGAnalyticsCustomDimensions(JSONArray gaDimensions){
		try{
			int length = gaDimensions.length();
			if(length > 0){
				SparseArray<String> tmp = new SparseArray<String>();
				JSONObject item = null;
				int key;
				String value;
				for (int i = 0; i < length; i++){
					item = gaDimensions.optJSONObject(i);
					if (item != null){
						key = item.optInt("key", -1);
						value = item.optString("value");
						if(key != -1 && !TextUtils.isEmpty(value))
							tmp.put(key, value);
					}
				}				
				return tmp;
			}
		}catch(Exception error){
			error.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Events are keyed by configKey: a later event with the same key replaces an earlier one, and
	 * a missing configKey files the event under "". getJSONObject throws on a non-object entry, so
	 * one bad entry discards every event and returns null.
	 */
	protected HashMap<String, GAnalyticsEvents> parseGAnalyticsEvents(JSONArray gaEvents){
		try{
			int length = gaEvents.length();
			if(length > 0){
				HashMap<String, GAnalyticsEvents> tmp = new HashMap<String, GAnalyticsEvents>();
				JSONObject item = null;
				GAnalyticsEvents tmpEvent = null;
				for (int i = 0; i < length; i++){
					item = gaEvents.getJSONObject(i);
					if (item != null){
						tmpEvent = new GAnalyticsEvents();
						tmpEvent.mAction = item.optString("action");
						tmpEvent.mCategory = item.optString("category");
						tmpEvent.mConfigKey = item.optString("configKey");
						tmpEvent.mFriendlyName = item.optString("friendlyName");
						tmpEvent.mLabel = item.optString("label");
						tmpEvent.mEnabled = item.optBoolean("enabled");
						tmpEvent.mEventType = item.optString("eventType");
						// Only an eventType equal to "PageView" (case ignored) counts as a page
						// view. A missing eventType reads as "", which counts as an event.
						tmpEvent.mIsEvent = (!tmpEvent.mEventType.equalsIgnoreCase("PageView"));
						tmp.put(tmpEvent.mConfigKey,tmpEvent);
					}
				}
				
				if(tmp.size() > 0)
					return tmp;
			}
			
		}catch(Exception error){
			error.printStackTrace();
		}
		return null;
	}
	
}
