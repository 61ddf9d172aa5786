/*
 * Reports screen views to AT Internet. loadConfig stores the feed URL and starts the inherited
 * config download. That download uses the downloader from getDownloader and the callback from
 * getDownloadListener. When the download completes, the callback stores the config and, for an
 * ATInternetConfig, sets up the shared default tracker; on either completion or failure it signals
 * ready. trackState sends screens only once mTracker exists, while trackEvent does nothing.
 * onConnectionChanged flushes hits that were stored offline.
 */
package com.sollario.mustachetest.component.tracking.atinternet;

import android.text.TextUtils;
import android.util.Log;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.component.tracking.TrackingSystem;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsEvents;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.mustachetest.component.download.feed.Downloader_ATInternet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The ATInternetTracking class
 */
public class ATInternetTracking extends TrackingSystem {

    /** String - feed URL */
    protected String mFeedUrl;

    /** Downloaded tracking config **/
    protected GAnalyticsProConfig mConfig;

    /** Tracker */
    public Tracker mTracker;

    /**
     * Constructor
     */
    public ATInternetTracking(InfinityProApplication _application){
        super(_application);
    }

    /**
     * Until this download completes with an ATInternetConfig, mTracker stays null and trackState
     * sends nothing.
     */
    public void loadConfig(String feedUrl){
        try{
            mFeedUrl = feedUrl;
            downloadTrackingConfig(mApplication);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, String> variables) {
    }

    @Override
    public void trackState(String stateName, HashMap<String, String> variables) {
        try{

            if(mTracker!=null){
                String label = null;
                String category = null;

                // Stays null when no enabled event matches stateName; the screen is still sent,
                // and null is passed to CustomObjects().add.
                HashMap<String, Object> atInternetVariables = null;

                if (mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0) {
                    GAnalyticsEvents event = mConfig.mEventList.get(stateName);

                    if (event != null && event.mEnabled) {

                        atInternetVariables = new HashMap<>();

                        label = event.mLabel;
                        category = event.mCategory;

                        // Each key is replaced everywhere it occurs. title and section are written
                        // only when at least one key matches, and each later match overwrites them
                        // with the more fully substituted string.
                        Set<Map.Entry<String, String>> entrySets = variables.entrySet();
                        for (Map.Entry<String, String> entry : entrySets) {

                            // The "%" test rechecks the partly replaced label. For example,
                            // "%SECTIONNAME%: %HEADLINE%" with both keys given ends as "Sport:
                            // Storm", and later keys are skipped once no "%" remains.
                            if (label.contains(entry.getKey()) && label.contains("%")) {
                                label = label.replace(entry.getKey(), entry.getValue());
                                atInternetVariables.put("title", label);

                            }

                            if (category.contains(entry.getKey()) && category.contains("%")) {
                                category = category.replace(entry.getKey(), entry.getValue());
                                atInternetVariables.put("section", category);
                            }
                        }
                    }
                }

                Screen screen = mTracker.Screens().add(stateName);
                screen.CustomObjects().add(atInternetVariables);
                screen.sendView();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs the state name and each variable under the "TrackingSystem" tag.
     */
    protected void testTrack(String stateName, HashMap<String, Object> variables){
        try{

            Log.w("TrackingSystem", "********" + getClass().getName() + "********");
            Log.e("TrackingSystem", "stateName: " + stateName);

            Set<Map.Entry<String, Object>> entrySets = variables.entrySet();
            for (Map.Entry<String,Object> entry : entrySets) {
                Log.e("TrackingSystem", entry.getKey() + ": " + entry.getValue());
            }
            Log.w("TrackingSystem", "****************");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Downloader_Feed getDownloader() {
        Downloader_ATInternet downloader = null;

        try{
            downloader = new Downloader_ATInternet();
            // Without a feed URL the downloader keeps its own default.
            if (!TextUtils.isEmpty(mFeedUrl)) {
                downloader.mFeedUrl = mFeedUrl;
            }
        }catch (Exception e){
            e.printStackTrace();
            downloader = null;
        }

        return downloader;
    }

    @Override
    public Listeners.Listener_FeedDownloads getDownloadListener() {
        return new com.sollario.mustachetest.component.Listeners.Listener_ATInternetTracking() {
            @Override
            public void downloadComplete(GAnalyticsProConfig config) {
                try{
                    // The config is stored even when it is null or of another type; only an
                    // ATInternetConfig creates the tracker.
                    mConfig = config;

                    if (config != null){
                        if (config instanceof ATInternetConfig) {
                            ATInternetConfig atInternetConfig = (ATInternetConfig)config;

                            mTracker = ATInternet.getInstance().getDefaultTracker();
                            // A non-numeric mSiteID makes parseInt throw, which skips the rest of
                            // the setup and the ready() call; the error is only printed.
                            mTracker.setSiteId(Integer.parseInt(atInternetConfig.mSiteID), null, true);
                            mTracker.setLog(atInternetConfig.mHitLog, null, true);
                            mTracker.setSecuredLog(atInternetConfig.mSecureHitLog, null, true);
                            mTracker.setDomain(atInternetConfig.mColDomain, null, true);

                            mTracker.setSecureModeEnabled(true, null);
                            mTracker.setConfig("storage", "required", null);

                        }
                    }

                    if(mTrackingListener!=null){
                        mTrackingListener.ready();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void downloadFailed() {
                try{
                    if(mTrackingListener!=null){
                        mTrackingListener.ready();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onConnectionChanged(boolean online) {
        try{
            if(mTracker!=null){
                if(mTracker.Offline().count()>0){
                    mTracker.Offline().dispatch();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
