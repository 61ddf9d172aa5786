/*
 * Sends Tealium analytics calls using a tracking config that is downloaded at run time. The
 * constructor registers one Tealium instance under the key "main". loadConfig resets the
 * remembered page data and, when online, starts the config download; its listener stores the
 * config and signals readiness. trackEvent and trackState both add previous-page placeholders to
 * the caller's params, fill them from the page data remembered on the last call, add device
 * defaults, then remember this call's page fields before sending. trackState also maps the params
 * through the variables the config defines for that state, and nothing is sent until a config with
 * at least one event has arrived.
 */
package com.sollario.mustachetest.component.tracking.tealium;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.component.tracking.TrackingSystem;
import com.sollario.mustachetest.component.download.feed.Downloader_Tealium;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.object.tealium.TealiumProConfig;
import com.sollario.mustachetest.object.tealium.TealiumState;
import com.sollario.readersdk.utils.StaticUtils;
import com.tealium.library.Tealium;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Tealium tracking system
 * @see TrackingSystem
 */
public class TealiumPro extends TrackingSystem {

    public static final String TEALIUM_MAIN = "main";
    protected TealiumProConfig mConfig;

    protected HashMap<String, Object> mPreviousData;

    //Previous page data, kept between tracking calls
    protected HashMap<String, Object> mPreviousPagesData;

    /**
     * The instance is created only when account, profile and environment are all non-empty;
     * otherwise nothing is registered, and the tracking methods check getInstance for null before
     * sending.
     */
    public TealiumPro(InfinityProApplication _application, String account, String profile, String environment) {
        super(_application);
        try {
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(profile) && !TextUtils.isEmpty(environment))
            {
                Tealium.Config config = Tealium.Config.create(_application,
                        account,
                        profile,
                        environment);
                Tealium.createInstance(TEALIUM_MAIN, config);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    public void loadConfig() {
        // Both maps are replaced on every call, so remembered page data is lost on reload.
        // savePreviousStateData writes into mPreviousPagesData without a null check, so this must
        // run before tracking. When offline no download starts and mConfig keeps its current
        // value.
        try{
            mPreviousData = new HashMap<>();
            mPreviousPagesData = new HashMap<>();

            if (StaticUtils.isConnected(mApplication)) {
                downloadTrackingConfig(mApplication);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * {@link com.sollario.infinitypro.component.tracking.TrackingSystem#getDownloader()}
     */
    @Override
    public Downloader_Feed getDownloader() {
        return new Downloader_Tealium();
    }

    /**
     * {@link com.sollario.infinitypro.component.tracking.TrackingSystem#getDownloadListener()}
     */
    @Override
    public Listeners.Listener_FeedDownloads getDownloadListener() {
        return new com.sollario.mustachetest.component.Listeners.Listener_Tealium(){

            // Readiness is signalled even on failure so the waiting listener is released; mConfig
            // stays as it was, which leaves both tracking methods inactive if no config was loaded
            // before.
            @Override
            public void downloadFailed() {
                try {
                    if (mTrackingListener != null)
                        mTrackingListener.ready();
                }
                catch (Exception ex){ex.printStackTrace();}
            }

            // The new config replaces any earlier one before ready() is called, so tracking
            // triggered from ready() already sees it.
            @Override
            public void downloadComplete(TealiumProConfig config) {
                try {
                    mConfig = config;
                    if (mTrackingListener != null)
                        mTrackingListener.ready();
                }
                catch (Exception ex){ex.printStackTrace();}
            }
        };
    }

    /**
     *
     * {@link com.sollario.infinitypro.component.tracking.TrackingSystem#trackEvent(String, HashMap)}
     *
     */
    @Override
    public void trackEvent(String eventName, HashMap<String, String> params) {
        try{
            // Events and states alike are gated on the config's event list being non-empty; until
            // downloadComplete delivers such a config, every call is dropped.
            if (mConfig != null && mConfig.mEvents != null && mConfig.mEvents.size() > 0)
            {
                //Placeholders, replaced with the previous page data
                params.put(TealiumProConsts.NamedProperties.PREV_PAGE_NAME,TealiumProConsts.NamedProperties.PREV_PAGE_NAME);
                params.put(TealiumProConsts.NamedProperties.PREV_PAGE_SECTION,TealiumProConsts.NamedProperties.PREV_PAGE_SECTION);
                params.put(TealiumProConsts.NamedProperties.PREV_PAGE_TYPE,TealiumProConsts.NamedProperties.PREV_PAGE_TYPE);

                // Order matters: placeholders are filled from the last call before this call's
                // page fields are saved, so previous_page_name gets the earlier page_name, not the
                // current one. If the last call had page_name "homepage", this call sends
                // previous_page_name "homepage"; on the first call it becomes null. The caller's
                // map is changed in place, because both helpers return the map they were given.
                HashMap<String, String> mergedParams = loadPreviousStateData(params);
                mergedParams = applyDefaults(mergedParams);
                savePreviousStateData(mergedParams);

                Tealium tealium = Tealium.getInstance(TEALIUM_MAIN);
                if (tealium != null)
                    tealium.trackEvent(eventName, mergedParams);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }


    /**
     *
     * {@link com.sollario.infinitypro.component.tracking.TrackingSystem#trackState(String, HashMap)}
     *
     */
    @Override
    public void trackState(String stateName, HashMap<String, String> params) {
        try{
            if (mConfig != null && mConfig.mEvents != null && mConfig.mEvents.size() > 0)
            {
                //Placeholders, replaced with the previous page data
                params.put(TealiumProConsts.NamedProperties.PREV_PAGE_NAME,TealiumProConsts.NamedProperties.PREV_PAGE_NAME);
                params.put(TealiumProConsts.NamedProperties.PREV_PAGE_SECTION,TealiumProConsts.NamedProperties.PREV_PAGE_SECTION);
                params.put(TealiumProConsts.NamedProperties.PREV_PAGE_TYPE,TealiumProConsts.NamedProperties.PREV_PAGE_TYPE);

                HashMap<String, String> mergedParams = loadPreviousStateData(params);
                mergedParams = applyDefaults(mergedParams);
                savePreviousStateData(mergedParams);

                // State variables are looked up by exact state name; an unknown state sends
                // nothing, although its page data was already saved above.
                TealiumState stateData = mConfig.mStates.get(stateName);
                if (stateData != null) {
                    HashMap<String, Object> eventParams = new HashMap<>();

                    // Extra variables are added after the base ones, so on a shared key the extra
                    // value wins.
                    if (stateData.mVariables != null && stateData.mVariables.size() > 0)
                        eventParams.putAll(stateData.mVariables);
                    if (stateData.mExtraVariables != null && stateData.mExtraVariables.size() > 0)
                        eventParams.putAll(stateData.mExtraVariables);

                    if (eventParams != null && eventParams.size() > 0)
                    {
                        //Expand out default variables
                        eventParams = populateDefaultParams(eventParams);

                        // Each configured variable whose value equals a param key takes that
                        // param's value; other values are sent as configured. For example, a
                        // variable site_page set to "page_name", with param page_name "homepage",
                        // is sent as site_page = "homepage". Only existing keys are overwritten,
                        // so changing values while iterating leaves the map's structure unchanged.
                        if (mergedParams != null && mergedParams.size() > 0)
                        {
                            Set<Map.Entry<String,Object>> entrySet = eventParams.entrySet();
                            Set<Map.Entry<String,String>> paramsEntrySet = mergedParams.entrySet();
                            for (Map.Entry<String, Object> entry : entrySet)
                                for (Map.Entry<String, String> param : paramsEntrySet)
                                    if (param.getKey().equals(entry.getValue()))
                                        eventParams.put(entry.getKey(), param.getValue());
                        }


                        // Null values, such as a previous-page field with no earlier page, are
                        // dropped. Keys are collected first and removed afterwards, because
                        // removing while iterating the entry set would throw
                        // ConcurrentModificationException.
                        ArrayList<String> nulledItems = new ArrayList<>();
                        Set<Map.Entry<String,Object>> entrySet = eventParams.entrySet();
                        for (Map.Entry<String, Object> entry : entrySet)
                            if (entry.getValue() == null)
                                nulledItems.add(entry.getKey());

                        if (nulledItems.size() > 0) {
                            for (String key : nulledItems)
                                eventParams.remove(key);
                        }

                        Tealium tealium = Tealium.getInstance(TEALIUM_MAIN);
                        if (tealium != null)
                            tealium.trackView(stateName, eventParams);
                    }
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Save any state params that should be kept between tracking, used to create previous
     */
    protected void savePreviousStateData(HashMap<String, String> params)
    {
        try{
            Set<Map.Entry<String,String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet){
                String key = entry.getKey();
                String value = null;
                if (entry.getValue() != null)
                    value = entry.getValue().toString();
                else
                    continue;

                // Only page_name, page_type and page_section are kept, under their own keys;
                // loadPreviousStateData reads these back as the previous_* values. Null values are
                // skipped, so an older non-null value survives a call that lacks the field.
                switch (key)
                {
                    case TealiumProConsts.NamedProperties.PAGE_NAME:
                    case TealiumProConsts.NamedProperties.PAGE_TYPE:
                    case TealiumProConsts.NamedProperties.PAGE_SECTION:
                        mPreviousPagesData.put(key,value);
                        break;
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }


    /**
     * Load any state 'previous' params that should be kept (e.g., PREV_PAGE_NAME)
     */
    protected HashMap<String, String> loadPreviousStateData(HashMap<String, String> params)
    {
        try{
            String key = null;
            String value = null;
            if (mPreviousPagesData != null)
            {
                Set<Map.Entry<String,String>> entrySet = params.entrySet();
                for (Map.Entry<String, String> entry : entrySet){
                    key = entry.getKey();
                    value = entry.getValue().toString();
                    // The match is on the value, not the key: any entry whose value is one of the
                    // three placeholder strings gets the remembered page field, or null when none
                    // was saved. A null value in params makes toString throw; the catch absorbs it
                    // and the map is returned as filled so far.
                    switch (value)
                    {
                        case TealiumProConsts.NamedProperties.PREV_PAGE_NAME:
                            key = TealiumProConsts.NamedProperties.PAGE_NAME;
                            if (mPreviousPagesData.containsKey(key) && mPreviousPagesData.get(key) != null)
                                params.put(entry.getKey(),mPreviousPagesData.get(key).toString());
                            else
                                params.put(entry.getKey(),null);
                            break;
                        case TealiumProConsts.NamedProperties.PREV_PAGE_TYPE:
                            key = TealiumProConsts.NamedProperties.PAGE_TYPE;
                            if (mPreviousPagesData.containsKey(key) && mPreviousPagesData.get(key) != null)
                                params.put(entry.getKey(),mPreviousPagesData.get(key).toString());
                            else
                                params.put(entry.getKey(),null);

                            break;
                        case TealiumProConsts.NamedProperties.PREV_PAGE_SECTION:
                            key = TealiumProConsts.NamedProperties.PAGE_SECTION;
                            if (mPreviousPagesData.containsKey(key) && mPreviousPagesData.get(key) != null)
                                params.put(entry.getKey(),mPreviousPagesData.get(key).toString());
                            else
                                params.put(entry.getKey(),null);

                            break;
                    }
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
        return params;
    }

    /**
     * Any component specific event param defaults
     * @param params Event parameters
     */
    protected HashMap<String, String> applyDefaults(HashMap<String, String> params) {
        try{
            //Get orientation default
            if (mApplication.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                params.put(TealiumProConsts.NamedProperties.ORIENTATION, TealiumProConsts.Values.ORIENTATION_PORTRAIT);
            else
                params.put(TealiumProConsts.NamedProperties.ORIENTATION,TealiumProConsts.Values.ORIENTATION_LANDSCAPE);
            //Get connection type default
            boolean isOnline = StaticUtils.isConnected(mApplication);
            // The connection type is "offline" when disconnected and "wifi" on Wi-Fi; otherwise it
            // is whatever getNetworkClass returns.
            if (isOnline) {
                boolean isWifi = StaticUtils.isConnectedWifi(mApplication);
                if (!isWifi)
                    params.put(TealiumProConsts.NamedProperties.CONNECTION_TYPE, UpdatedStaticUtils.getNetworkClass(mApplication));
                else
                    params.put(TealiumProConsts.NamedProperties.CONNECTION_TYPE,"wifi");
            }
            else
                params.put(TealiumProConsts.NamedProperties.CONNECTION_TYPE,"offline");

            //Get app version default
            params.put(TealiumProConsts.NamedProperties.APP_VERSION, "android " + StaticUtils.getAppVersion(mApplication));
        }
        catch (Exception ex){ex.printStackTrace();}

        // The same map comes back, so these defaults overwrite any caller values under the same
        // keys and stay in the caller's map.
        return params;
    }

}
