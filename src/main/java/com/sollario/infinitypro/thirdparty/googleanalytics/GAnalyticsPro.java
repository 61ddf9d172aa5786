/*
 * Sends Google Analytics hits driven by a downloaded configuration. loadConfig starts the
 * download, and getDownloader and getDownloadListener supply the downloader and its callback. A
 * successful download stores the config and signals the tracking listener. Each trackEvent or
 * trackState call looks its name up in the config's event list, fills %...% placeholders from the
 * caller's params, and sends an event hit or a screen view, with custom dimensions rebuilt from
 * their templates. Until a config arrives, tracking calls send nothing.
 */
package com.sollario.infinitypro.thirdparty.googleanalytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.component.feed.Downloader_GoogleAnalytics;
import com.sollario.infinitypro.component.tracking.TrackingSystem;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsEvents;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unused")
public class GAnalyticsPro extends TrackingSystem {
    /**
     * This is null until downloadComplete runs, and both track and replaceCustomDimensions do
     * nothing while it is null.
     */
    protected GAnalyticsProConfig mConfig;
    /**
     * This optionally overrides the config feed address; while it is null or empty, the
     * downloader's own mFeedUrl is left untouched.
     */
    protected String mFeedUrl;
    /**
     * Custom dimension values keyed by dimension index, with the app version, device type and
     * customer ID already filled in; replaceCustomDimensions rebuilds them before every hit.
     */
    protected SparseArray<String> mCustomDimensions;

    public GAnalyticsPro(InfinityProApplication _application) {
        super(_application);
    }

    /**
     * Downloads using whatever mFeedUrl already holds; failures are only printed, so the caller
     * never sees an exception.
     */
    public void loadConfig() {
        try {
            downloadTrackingConfig(mApplication);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadConfig(String url) {
        try {
            // The URL is stored before the download starts so that getDownloader, which copies it
            // into the downloader, picks up the new address.
            this.mFeedUrl = url;
            downloadTrackingConfig(mApplication);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Downloader_Feed getDownloader() {
        Downloader_Feed downloader = new Downloader_GoogleAnalytics();

        if (!TextUtils.isEmpty(mFeedUrl)) {
            downloader.mFeedUrl = mFeedUrl;
        }

        return downloader;
    }

    @Override
    public Listeners.Listener_FeedDownloads getDownloadListener() {
        return new Listeners.Listener_GoogleAnalytics() {
            @Override
            public void downloadComplete(GAnalyticsProConfig config) {
                try {
                    // A new config replaces any earlier one; the tracker is requested right away
                    // only when a tracking ID is present.
                    mConfig = config;
                    if (!TextUtils.isEmpty(mConfig.mTrackingID)) {
                        mApplication.getDefaultTrack(mConfig.mTrackingID);
                    }
                    // The listener is told ready after success and after failure alike, so waiting
                    // code is released either way.
                    if (mTrackingListener != null) {
                        mTrackingListener.ready();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void downloadFailed() {
                // A failed download leaves mConfig as it was, so if no config arrived earlier,
                // every later track call does nothing.
                try {
                    if (mTrackingListener != null) {
                        mTrackingListener.ready();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    protected void replaceCustomDimensions() {
        try {
            //Replace any custom dimension placeholders needed
            if (mConfig != null && mConfig.mCustomDimensions != null) {
                SharedPreferences sharedPrefs = mApplication.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE);
                String version = StaticUtils.getAppVersion(mApplication);
                String deviceType;
                // The device type text comes from one of two string resources, chosen by the
                // application's isPhone flag.
                if (mApplication.isPhone)
                    deviceType = mApplication.getString(R.string.ga_deviceType_phone);
                else
                    deviceType = mApplication.getString(R.string.ga_deviceType_tablet);

                // The saved user ID fills the customer ID placeholder; when none is saved the
                // default "-1" is used, and handleCustomDimensions later drops a dimension that is
                // exactly "-1".
                String state = sharedPrefs.getString("userID", "-1");

                int customDimensionsCount = mConfig.mCustomDimensions.size();

                if (customDimensionsCount > 0) {
                    // A fresh array is built on each call, so the user ID is re-read for every
                    // hit; empty templates are not copied, so their dimensions are never sent.
                    mCustomDimensions = new SparseArray<>();

                    for (int i = 0; i < customDimensionsCount; i++) {
                        int key = mConfig.mCustomDimensions.keyAt(i);
                        String item = mConfig.mCustomDimensions.get(key);

                        if (!TextUtils.isEmpty(item)) {
                            // For example, "%APP_VERSION%-%DEVICE_TYPE%" on a phone becomes the
                            // app version, a dash and the phone resource string; placeholders not
                            // handled here are left for applyParams to fill from the hit params.
                            if (item.contains(GAnalyticsProConsts.Labels.LABELS_APP_VERSION)) {
                                item = item.replace(GAnalyticsProConsts.Labels.LABELS_APP_VERSION, version);
                            }
                            if (item.contains(GAnalyticsProConsts.Labels.LABELS_DEVICE_TYPE)) {
                                item = item.replace(GAnalyticsProConsts.Labels.LABELS_DEVICE_TYPE, deviceType);
                            }
                            if (item.contains(GAnalyticsProConsts.Labels.LABELS_CUSTOMER_ID)) {
                                item = item.replace(GAnalyticsProConsts.Labels.LABELS_CUSTOMER_ID, state);
                            }
                            mCustomDimensions.put(key, item);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, String> params) {
        track(eventName, params);
    }

    @Override
    public void trackState(String stateName, HashMap<String, String> params) {
        track(stateName, params);
    }

    /**
     * Events and states share this path, because both look the name up in the same event list; the
     * entry's mIsEvent flag, not the public method that was called, decides between an event hit
     * and a screen view.
     */
    protected void track(String eventName, HashMap<String, String> params) {
        try {
            if (mConfig != null) {
                // The tracker is fetched from the application by tracking ID on every hit; if no
                // tracker comes back, nothing is sent.
                Tracker tracker = mApplication.getDefaultTrack(mConfig.mTrackingID);

                if (tracker != null) {
                    if (mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0) {
                        GAnalyticsEvents event = mConfig.mEventList.get(eventName);

                        // Unknown names and disabled entries are skipped without any notice.
                        if (event != null && event.mEnabled) {

                            // The orientation is written into the caller's own params map, so
                            // templates and custom dimensions can use it as a placeholder; the
                            // caller's map is changed as a side effect.
                            params.put(GAnalyticsProConsts.Labels.LABELS_DEVICE_ORIENTATION,
                                    (mApplication.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ?
                                            "portrait" : "landscape");

                            if (event.mIsEvent) {
                                String Category = event.mCategory;
                                String Action = event.mAction;
                                String Label = event.mLabel;

                                if (params != null && params.size() > 0) {
                                    Set<Map.Entry<String, String>> entrys = params.entrySet();

                                    for (Map.Entry<String, String> entry : entrys) {
                                        // Each param key is replaced wherever it appears as plain
                                        // text. For example, the action "Open %HEADLINE%" with the
                                        // params {"%HEADLINE%": "Storm"} becomes "Open Storm";
                                        // placeholders without a matching param stay in the sent
                                        // text.
                                        if (!TextUtils.isEmpty(Category) && Category.contains(entry.getKey())) {
                                            Category = Category.replace(entry.getKey(), entry.getValue());
                                        }
                                        if (!TextUtils.isEmpty(Action) && Action.contains(entry.getKey())) {
                                            Action = Action.replace(entry.getKey(), entry.getValue());
                                        }
                                        if (!TextUtils.isEmpty(Label) && Label.contains(entry.getKey())) {
                                            Label = Label.replace(entry.getKey(), entry.getValue());
                                        }
                                    }
                                }

                                // Category and action must both be non-empty after substitution or
                                // no event is sent; the label is optional and left off when it is
                                // empty.
                                if (Action != null && !TextUtils.isEmpty(Action) && Category != null && !TextUtils.isEmpty(Category)) {
                                    // Build and send an Event.
                                    HitBuilders.EventBuilder builder;
                                    if (Label != null && !TextUtils.isEmpty(Label)) {
                                        builder = new HitBuilders.EventBuilder().setCategory(Category).setAction(Action).setLabel(Label);
                                    } else {
                                        builder = new HitBuilders.EventBuilder().setCategory(Category).setAction(Action);
                                    }

                                    // Dimensions are set on the builder before build, so they
                                    // belong to this hit only.
                                    handleCustomDimensions(params, builder);

                                    tracker.send(builder.build());
                                }
                            } else {
                                // For a screen view, the entry's label template serves as the
                                // screen name.
                                String screenName = event.mLabel;

                                if (params != null && params.size() > 0) {

                                    Set<Map.Entry<String, String>> entrys = params.entrySet();

                                    for (Map.Entry<String, String> entry : entrys) {
                                        String key = entry.getKey();
                                        String value = entry.getValue();

                                        screenName = screenName.replace(key, value);
                                    }
                                }

                                // The name is set on the tracker itself, so later hits sent
                                // through the same tracker also carry it until it is changed.
                                tracker.setScreenName(screenName);
                                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

                                handleCustomDimensions(params, builder);

                                // Send a screen view.
                                tracker.send(builder.build());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills a dimension template from the params, then returns null if two or more '%' remain,
     * which marks an unfilled placeholder. For example, "%HEADLINE% | %PAGENUM%" with only a
     * headline param gives "Storm | %PAGENUM%"; that has two '%', so the result is null. "50%" has
     * a single '%' and is kept. If an exception occurs, the partly replaced text is returned.
     */
    protected String applyParams(String item, HashMap<String, String> params) {
        try {
            Set<Map.Entry<String, String>> entrys = params.entrySet();

            for (Map.Entry<String, String> entry : entrys) {
                item = item.replace(entry.getKey(), entry.getValue());
            }

            //Shouldn't have % in there. If more than one is left, a placeholder wasn't replaced
            if (item.contains("%")) {
                char delimit = '%';
                int charCount = 0;

                int len = item.length();
                char c;
                for (int i = 0; i < len; i++) {
                    c = item.charAt(i);
                    if (c == delimit) {
                        charCount++;
                    }
                }

                if (charCount > 1) {
                    item = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return item;
    }

    /**
     * Rebuilds the dimensions and applies the hit params to each one. Only a dimension with a
     * non-negative index and a value that is neither empty nor "-1" is set on the builder.
     */
    protected void handleCustomDimensions(HashMap<String, String> params, HitBuilders.HitBuilder builder) {
        replaceCustomDimensions();

        if (mCustomDimensions != null) {
            // Any customer ID placeholder still left becomes "-1", which the check below drops, so
            // a raw placeholder is never sent; this also writes into the caller's params.
            params.put(GAnalyticsProConsts.Labels.LABELS_CUSTOMER_ID, "-1");

            int customDimensionsCount = mCustomDimensions.size();

            if (customDimensionsCount > 0) {
                for (int i = 0; i < customDimensionsCount; i++) {
                    int key = mCustomDimensions.keyAt(i);
                    String item = applyParams(mCustomDimensions.get(key), params);

                    if (!TextUtils.isEmpty(item) && key > -1) {
                        // This case-insensitive match catches the default user ID, so a dimension
                        // that is exactly "-1" is never sent.
                        if (!item.equalsIgnoreCase("-1")) {
                            builder.setCustomDimension(key, item);
                        }
                    }
                }
            }
        }
    }
}
