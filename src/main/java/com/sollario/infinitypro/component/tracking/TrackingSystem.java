/*
 * Base class for analytics back ends: subclasses supply trackEvent and trackState, plus the
 * downloader and listener for a tracking-configuration feed. downloadTrackingConfig starts that
 * download when the downloader has a feed URL, and otherwise signals the tracking listener ready
 * at once. populateDefaultParams fills placeholder values from the configuration with device and
 * time values.
 */
package com.sollario.infinitypro.component.tracking;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class TrackingSystem {

    public Listeners.Listener_TrackingSystem mTrackingListener;
    protected InfinityProApplication mApplication;

    public TrackingSystem(InfinityProApplication _application){
        mApplication = _application;
    }

    public abstract void trackEvent(String eventName, HashMap<String, String> params);

    public abstract void trackState(String stateName, HashMap<String, String> params);

    public void downloadTrackingConfig(Context context){
        try{
            Downloader_Feed mFeedDownloader = getDownloader();
            // An empty or null feed URL means there is no configuration to fetch, so readiness is
            // reported immediately; with a URL, the subclass's download listener decides when
            // readiness is reported.
            if(!TextUtils.isEmpty(mFeedDownloader.mFeedUrl)){
                mFeedDownloader.download(context, getDownloadListener());
            }else{
                if(mTrackingListener!=null){
                    mTrackingListener.ready();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public abstract Downloader_Feed getDownloader();
    public abstract Listeners.Listener_FeedDownloads getDownloadListener();

    /**
     * Rewrites the given map in place and returns the same map. Each value's string form is
     * matched against fixed placeholder names and replaced. For example, a key "h" with the value
     * "hour" becomes "14" at 14:05. Values that match no placeholder are left as they are. A null
     * value throws on toString; the exception is caught, and the entries after it stay
     * unprocessed.
     */
    protected HashMap<String, Object> populateDefaultParams(HashMap<String, Object> pFeedParams){
        try{
            Set<Map.Entry<String, Object>> feedParams = pFeedParams.entrySet();

            for (Map.Entry<String, Object> feedParam : feedParams){
                String feedParamKey = feedParam.getKey();
                String feedParamVal = feedParam.getValue().toString();
                String currentParam = null;
                switch(feedParamVal){
                    case "User Agent":
                        currentParam = ProStaticUtils.getUserAgent(mApplication);
                        pFeedParams.put(feedParamKey, currentParam);
                        break;
                    case "orientation":
                        if(mApplication.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            pFeedParams.put(feedParamKey, "portrait");
                        }else{
                            pFeedParams.put(feedParamKey, "landscape");
                        }
                        break;
                    case "IdentifierForVendorID":
                        currentParam = ProStaticUtils.getUdid(mApplication);
                        pFeedParams.put(feedParamKey, currentParam);
                        break;
                    case "ip":
                        // Without a known external IP address, the "ip" placeholder text stays in
                        // the map.
                        if(!TextUtils.isEmpty(mApplication.mExternalIpAddress)){
                            pFeedParams.put(feedParamKey, mApplication.mExternalIpAddress);
                        }
                        break;
                    case "day":
                        currentParam = StaticUtils.getDayOfWeek(Calendar.getInstance());
                        pFeedParams.put(feedParamKey, currentParam);
                        break;
                    case "hour":
                        // HOUR_OF_DAY runs from 0 to 23 in the device's default time zone.
                        currentParam = Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                        pFeedParams.put(feedParamKey, currentParam);
                        break;
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return pFeedParams;
    }

    /**
     * A no-op hook that subclasses may override to react to connectivity changes.
     */
    public void onConnectionChanged(boolean isOnline){

    }
}
