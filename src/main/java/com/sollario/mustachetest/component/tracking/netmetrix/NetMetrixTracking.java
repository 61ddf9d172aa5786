/*
 * Reports page views by firing HTTP requests at a counting URL built from string resources. The
 * constructor fills the URL template and loads the list of page names. A tracking config is
 * downloaded through loadConfig, getDownloader and the download listener, which stores it in
 * mConfig. trackEvent and trackState both call sendTrack with the event or state name and ignore
 * the values map. A request goes out only when the device is connected, a base URL exists and the
 * config lists the name as enabled; responses are ignored.
 */
package com.sollario.mustachetest.component.tracking.netmetrix;

import android.text.TextUtils;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsEvents;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.infinitypro.thirdparty.googleanalytics.GAnalyticsPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.download.feed.Downloader_NetMetrixTracking;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;

import java.util.HashMap;
import java.util.Locale;

public class NetMetrixTracking extends GAnalyticsPro {

    /**
     * Page names that get a path in the URL; any name not listed here contributes an empty page
     * name.
     */
    protected String[] mBlankList;

    /**
     * URL template with {pageName} and {rnd} still open; null when getBaseUrl failed.
     */
    protected String mBaseUrl;
    /**
     * Shared by every request; both callbacks are empty, so results and cancellations are ignored.
     */
    protected SubscriptionHttp.HttpResponseListener mResponseListener;
    /**
     * Sent as the User-Agent header of every tracking request.
     */
    protected String mUserAgent;

    public NetMetrixTracking(MustacheApplication _application) {
        super(_application);
        try {
            // The whole body shares one try, so an exception at any step leaves that field and
            // every later one unset.
            mBaseUrl = getBaseUrl();
            mBlankList = _application.getResources().getStringArray(R.array.netmetrix_blankList);
            mUserAgent = _application.getString(R.string.netmetrix_userAgent);
            mResponseListener = new SubscriptionHttp.HttpResponseListener() {
                @Override
                public void finished(SubscriptionResponse result) {
                }

                @Override
                public void cancelled() {
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadConfig(String feedUrl) {
        try {
            // Set before the download starts; getDownloader copies this field into the downloader
            // it builds.
            mFeedUrl = feedUrl;
            downloadTrackingConfig(mApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, String> values) {
        try {
            sendTrack(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackState(String stateName, HashMap<String, String> values) {
        try {
            sendTrack(stateName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendTrack(String pageName) {
        try {
            if (StaticUtils.isConnected(mApplication) && !TextUtils.isEmpty(mBaseUrl) && !TextUtils.isEmpty(pageName)
                    && mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0) {
                GAnalyticsEvents eventData = mConfig.mEventList.get(pageName);
                if (eventData != null && eventData.mEnabled) {
                    // Yields a value from 0 to 1,000,000 inclusive: Math.random() stays below 1,
                    // so the product stays below 1,000,000, but rounding can reach it.
                    String rnd = Long.toString(Math.round((Math.random() * 1000000)));
                    //Create URL
                    String trackingUrl = mBaseUrl.replace("{pageName}", getPageName(pageName)).replace("{rnd}", rnd);
                    // Fire the tracking request
                    if (!TextUtils.isEmpty(trackingUrl)) {
                        // Each call builds a new getter carrying the shared listener and the
                        // User-Agent header.
                        SubscriptionGetter mGet = new SubscriptionGetter();
                        mGet.mListener = mResponseListener;
                        mGet.mCustomHeader = "User-Agent";
                        mGet.mCustomHeaderValue = mUserAgent;
                        mGet.mUrl = trackingUrl;
                        mGet.execute();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares originalName case-insensitively against mBlankList; the first match gives "/" plus
     * the name lowercased in the default locale plus "/all", e.g. "Home" gives "/home/all". No
     * list or no match gives "", and an exception gives null.
     */
    protected String getPageName(String originalName) {
        String pageName = "";
        try {
            if (mBlankList != null && mBlankList.length > 0) {
                for (String item : mBlankList) {
                    if (item.equalsIgnoreCase(originalName)) {
                        pageName = "/" + originalName.toLowerCase(Locale.getDefault()) + "/all";
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pageName = null;
        }
        return pageName;
    }

    /**
     * Fills the {appName}, {device}, {offerKey} and {platform} placeholders of the base URL
     * resource, but only when all four values are non-empty. Otherwise the template is returned
     * with them unfilled. Returns null on an exception.
     */
    public String getBaseUrl() {
        String trackingUrl = null;
        try {
            trackingUrl = mApplication.getString(R.string.urls_netmetrix_base);
            if (!TextUtils.isEmpty(trackingUrl)) {
                //Populate
                String offerCode = mApplication.getString(R.string.netmetrix_offerKey);
                String appID = mApplication.getString(R.string.netmetrix_appName);
                String platform = mApplication.getString(R.string.netmetrix_platform);
                String device = mApplication.getString(R.string.netmetrix_device);
                if (!TextUtils.isEmpty(offerCode) && !TextUtils.isEmpty(appID) && !TextUtils.isEmpty(platform) && !TextUtils.isEmpty(device)) {
                    trackingUrl = trackingUrl.replace("{appName}", appID).replace("{device}", device).replace("{offerKey}", offerCode).replace("{platform}", platform);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            trackingUrl = null;
        }
        return trackingUrl;
    }

    @Override
    public Downloader_Feed getDownloader() {
        // Returns a downloader carrying mFeedUrl when it is non-empty, or null if construction
        // throws.
        Downloader_NetMetrixTracking downloader = null;
        try {
            downloader = new Downloader_NetMetrixTracking();
            if (!TextUtils.isEmpty(mFeedUrl)) {
                downloader.mFeedUrl = mFeedUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloader = null;
        }
        return downloader;
    }

    @Override
    public Listeners.Listener_FeedDownloads getDownloadListener() {
        return new com.sollario.mustachetest.component.Listeners.Listener_NetMetrixTracking() {

            @Override
            public void downloadComplete(GAnalyticsProConfig result) {
                try {
                    // Stored even when null, which stops sendTrack until a later download supplies
                    // a config. No SDK setup is needed, unlike the Facebook tracker.
                    mConfig = result;
                    if (mTrackingListener != null) {
                        mTrackingListener.ready();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void downloadFailed() {
                try {
                    // On failure the previous config stays in place and ready is still signalled.
                    if (mTrackingListener != null) {
                        mTrackingListener.ready();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
