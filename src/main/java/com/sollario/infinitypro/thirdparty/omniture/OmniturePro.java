/*
 * Sends tracked actions and states to Adobe Mobile Analytics, driven by a downloaded
 * OmnitureProConfig. The constructor loads the phone or tablet ADBMobile JSON asset and hands it
 * to Config as an override stream. loadConfig starts downloadTrackingConfig when the device is
 * connected. The listener's downloadComplete stores the result in mConfig and sets mUsesOmniture
 * on the application. Until mConfig holds entries, trackEvent and trackState do nothing. Once it
 * does, they look up the named entry, merge its variables, replace placeholders with the caller's
 * values and forward the map to Analytics.
 */
package com.sollario.infinitypro.thirdparty.omniture;

import android.content.Context;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.component.feed.Downloader_Omniture;
import com.sollario.infinitypro.component.tracking.TrackingSystem;
import com.sollario.infinitypro.object.omniture.OmnitureEvent;
import com.sollario.infinitypro.object.omniture.OmnitureProConfig;
import com.sollario.infinitypro.object.omniture.OmnitureState;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OmniturePro extends TrackingSystem{
	
	/**
	 * Null until downloadComplete delivers a config; both tracking methods check it before any
	 * lookup.
	 */
	protected OmnitureProConfig mConfig;
	
	public OmniturePro(InfinityProApplication _application) {
		super(_application);
		
		try{
			String omnitureConfig = "";
			if(mApplication.isPhone){
				omnitureConfig = StaticUtils.loadAssetTextAsString(_application, "ADBMobilephone.json");
			}else{
				omnitureConfig = StaticUtils.loadAssetTextAsString(_application, "ADBMobile.json");
			}
			
			// The context is set before the stream is overridden, and both steps are skipped when
			// the asset text is empty or loading it throws.
			if(!TextUtils.isEmpty(omnitureConfig)){
				Config.setContext(this.mApplication);
				ByteArrayInputStream is =  new ByteArrayInputStream(omnitureConfig.getBytes());
				if(is != null)
					Config.overrideConfigStream(is);
			}
		}catch(Exception error){
			error.printStackTrace();
		}
	}
	
	public void loadConfig(Context context){
		try{
			// With no connection nothing is requested, so mConfig keeps its earlier value (null at
			// first) and tracking stays silent.
			if(StaticUtils.isConnected(context)){
				downloadTrackingConfig(context);
			}
		}catch(Exception error){
			error.printStackTrace();
		}
	}
	
	@Override
	public Downloader_Feed getDownloader() {
		return new Downloader_Omniture();
	}

	@Override
	public Listeners.Listener_FeedDownloads getDownloadListener() {
		return new Listeners.Listener_Omniture(){
			// A failed download is ignored, so any config stored earlier stays in use.
			@Override
			public void downloadFailed(){
				
			}

			@Override
			public void downloadComplete(OmnitureProConfig result) {
				try{
					mConfig = result;
					mApplication.mUsesOmniture = true;
				}catch(Exception error){
					error.printStackTrace();
				}
			}
		};
	}

	@Override
	public void trackEvent(String eventName, HashMap<String, String> _props) {
		try{
			// A missing or empty config, or an eventName with no entry, sends nothing.
			if(mConfig != null && mConfig.mEvents != null && mConfig.mEvents.size() > 0){
				OmnitureEvent event = mConfig.mEvents.get(eventName);
				if(event != null){
					// mExtraVariables is merged after mVariables, so on a shared key the extra
					// value wins.
					HashMap<String, Object> props = new HashMap<String, Object>();
					if(event.mVariables != null && event.mVariables.size() > 0)
						props.putAll(event.mVariables);
					if(event.mExtraVariables != null && event.mExtraVariables.size() > 0)
						props.putAll(event.mExtraVariables);
					
					if(props != null && props.size() > 0){
						props = populateDefaultParams(props);
						
						//User supplied params. will overwrite if necessary
						if(_props != null && _props.size() > 0){
							Set<Map.Entry<String, Object>> propsSet = props.entrySet();
							Set<Map.Entry<String, String>> altPropsSet = _props.entrySet();
							// Substitution works by value. Each config entry whose value equals a
							// key of _props takes that key's value. For example, config
							// {"prop5":"contentTitle"} with _props {"contentTitle":"Budget vote"}
							// becomes {"prop5":"Budget vote"}, while unmatched placeholders are
							// sent as written. put only replaces values of existing keys, so
							// iterating entrySet stays valid.
							for(Map.Entry<String, Object> entry : propsSet){
								for(Map.Entry<String, String> altEntry : altPropsSet){
									if(altEntry.getKey().equals(entry.getValue())){
										props.put(entry.getKey(), altEntry.getValue());
									}
								}
							}
						}
					}

					// The action is reported under the config entry's mName, not the eventName
					// used for the lookup. It is sent even when the merged map is empty, in which
					// case populateDefaultParams is skipped.
					Analytics.trackAction(event.mName, props);
				}
			}
		}catch(Exception error){
			error.printStackTrace();
		}
	}

	@Override
	public void trackState(String stateName, HashMap<String, String> _props) {
		try{
			if(mConfig != null && mConfig.mStates != null && mConfig.mStates.size() > 0){
				OmnitureState event = mConfig.mStates.get(stateName);
				if(event != null){
					HashMap<String, Object> props = new HashMap<String, Object>();
					if(event.mVariables != null && event.mVariables.size() > 0)
						props.putAll(event.mVariables);
					if(event.mExtraVariables != null && event.mExtraVariables.size() > 0)
						props.putAll(event.mExtraVariables);
					
					// Unlike trackEvent, a state whose merged variables are empty is never sent.
					if(props != null && props.size() > 0){
						props = populateDefaultParams(props);
						//User supplied params. will overwrite if necessary
						if(_props != null && _props.size() > 0){
							Set<Map.Entry<String, Object>> propsSet = props.entrySet();
							Set<Map.Entry<String, String>> altPropsSet = _props.entrySet();
							for(Map.Entry<String, Object> entry : propsSet){
								for(Map.Entry<String, String> altEntry : altPropsSet){
									if(altEntry.getKey().equals(entry.getValue())){
										props.put(entry.getKey(), altEntry.getValue());
									}
								}
							}
						}
						
						// Null values and the "pageName" entry are removed. A non-null pageName
						// replaces stateName, so
						// {"pageName":"news:front","prop1":null,"prop2":"x"} becomes
						// trackState("news:front", {"prop2":"x"}). Keys are collected first and
						// removed after the loop, because removing during entrySet iteration would
						// throw ConcurrentModificationException.
						ArrayList<String> itemsToRemove = new ArrayList<String>();
						Set<Map.Entry<String, Object>> propsSet = props.entrySet();
						for(Map.Entry<String, Object> entry : propsSet){
							if(entry.getValue() == null){
								itemsToRemove.add(entry.getKey());
							}
							
							if(entry.getKey().equals("pageName")){
								if(entry.getValue() != null)
									stateName = entry.getValue().toString();
								itemsToRemove.add(entry.getKey());
							}
						}
						
						if(itemsToRemove.size() > 0){
							for(String item: itemsToRemove){
								props.remove(item);
							}
						}
						
						Analytics.trackState(stateName, props);
					}
				}
			}
		}catch(Exception error){
			error.printStackTrace();
		}
		
	}
}
