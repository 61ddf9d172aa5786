/*
 * Sends app events to the Facebook SDK, driven by a downloaded tracking config. loadConfig records
 * the feed URL and starts the inherited download, which is served by getDownloader and
 * getDownloadListener. When the download completes, the listener stores the config, initializes
 * the SDK, activates the app, creates the logger and then signals the tracking listener.
 * trackEvent and trackState both go through sendTrackingCall, which logs only names that the
 * config lists as enabled. While mConfig is null, every call is dropped.
 */
package com.sollario.mustachetest.component.tracking.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsEvents;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.infinitypro.thirdparty.googleanalytics.GAnalyticsPro;
import com.sollario.mustachetest.component.download.feed.Downloader_FacebookTracking;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FacebookTracking extends GAnalyticsPro {

    /**
     * In this class it is assigned only in downloadComplete, and only when a non-null config
     * arrives; before that it stays null.
     */
    protected AppEventsLogger mFacebookLogger;

    public FacebookTracking(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public void loadConfig(String feedUrl) {
        try {
            // Set before the download starts; getDownloader reads this field when it builds a
            // downloader.
            mFeedUrl = feedUrl;
            downloadTrackingConfig(mApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, String> values) {
        try {
            sendTrackingCall(eventName, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackState(String stateName, HashMap<String, String> values) {
        try {
            // States are handled like events: the state name is looked up in the same event list.
            sendTrackingCall(stateName, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up eventName in the config's event list. If the entry is enabled, logs it under the
     * same name with a bundle holding the configured action, category, event type and resolved
     * label. Exceptions, such as from a null label, are printed and not passed to the caller.
     */
    protected void sendTrackingCall(String eventName, HashMap<String, String> values) {
        try {
            if (mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0) {
                GAnalyticsEvents eventData = mConfig.mEventList.get(eventName);
                if (eventData != null && eventData.mEnabled) {
                    Bundle tracking = new Bundle();
                    tracking.putString("action", eventData.mAction);
                    tracking.putString("category", eventData.mCategory);
                    tracking.putString("eventType", eventData.mEventType);
                    String content = eventData.mLabel;
                    //Update content
                    if (content.contains("%")) {
                        // Each key of values found in the label is replaced everywhere by its
                        // value, e.g. "Open %TITLE%" with {"%TITLE%": "Home"} becomes "Open Home".
                        // Replacements follow the map's iteration order, so a value that contains
                        // another key may or may not be replaced in turn.
                        Set entrySet = values.entrySet();
                        Iterator it = entrySet.iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            String key = (String) entry.getKey();
                            if (content.contains(key)) {
                                String value = (String) entry.getValue();
                                content = content.replace(key, value);
                            }
                        }
                    }
                    tracking.putString("content", content);
                    // The plain event is logged before the purchase step, so it stays recorded
                    // even if the price below cannot be parsed.
                    mFacebookLogger.logEvent(eventName, tracking);
                    // The price comes from %PRODUCTPRICE% with the default locale's currency
                    // symbol removed, e.g. "$4.99" with symbol "$" gives 4.99. Without that key
                    // the empty string reaches BigDecimal, which throws, and no purchase is
                    // logged.
                    if (eventName.equalsIgnoreCase("Purchase")) {
                        String procuctPrice = "";
                        Currency userCurrency = Currency.getInstance(Locale.getDefault());
                        if (values.containsKey("%PRODUCTPRICE%")) {
                            procuctPrice = values.get("%PRODUCTPRICE%");
                            procuctPrice = procuctPrice.replace(userCurrency.getSymbol(), "");
                        }
                        mFacebookLogger.logPurchase(new BigDecimal(procuctPrice), userCurrency);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Downloader_Feed getDownloader() {
        // Returns a downloader carrying mFeedUrl when it is non-empty; otherwise the downloader's
        // own mFeedUrl is left as is. Returns null if construction throws.
        Downloader_FacebookTracking downloader = null;
        try {
            downloader = new Downloader_FacebookTracking();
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
        return new com.sollario.mustachetest.component.Listeners.Listener_FacebookTracking() {

            @Override
            public void downloadComplete(final GAnalyticsProConfig result) {
                try {
                    // Stored even when null, which keeps sendTrackingCall from sending anything.
                    mConfig = result;
                    if (result != null) {
                        // The SDK is initialized before activation and logger creation. A
                        // non-empty profile ID from the config is passed as the application ID;
                        // otherwise the SDK's default is used.
                        FacebookSdk.sdkInitialize(mApplication);
                        if (!TextUtils.isEmpty(mConfig.mProfileID)) {
                            AppEventsLogger.activateApp(mApplication, result.mProfileID);
                        } else {
                            AppEventsLogger.activateApp(mApplication);
                        }
                        // New logger
                        if (!TextUtils.isEmpty(mConfig.mProfileID)) {
                            mFacebookLogger = AppEventsLogger.newLogger(mApplication, result.mProfileID);
                        } else {
                            mFacebookLogger = AppEventsLogger.newLogger(mApplication);
                        }
                    }
                    // ready is signalled whether or not a config arrived, so waiters are released
                    // even by an empty result.
                    if (mTrackingListener != null) {
                        mTrackingListener.ready();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void downloadFailed() {
                // On failure mConfig keeps its previous value and ready is still signalled.
                try {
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
