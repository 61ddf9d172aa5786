package com.sollario.mustachetest.component.download.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.infinitypro.thirdparty.googleanalytics.parser.GAnalyticsProParser;
import com.sollario.mustachetest.component.Listeners;

/**
 * Loads the NetMetrix tracking config from the feed URL its tracker sets (the config's Analytics
 * entry) and gives it to a Listener_NetMetrixTracking.
 */
public class Downloader_NetMetrixTracking extends Downloader_Feed {

    public Downloader_NetMetrixTracking() {
        super();
    }

    @Override
    protected void setFeedUrl() {
        // The tracker sets mFeedUrl before the download; there is no default feed.
    }

    @Override
    protected void parseResult(String result) {
        try {
            // Any other listener type gets no callback, not even a failure.
            if (downloadListener instanceof Listeners.Listener_NetMetrixTracking) {
                Listeners.Listener_NetMetrixTracking listener = (Listeners.Listener_NetMetrixTracking) downloadListener;
                if (!TextUtils.isEmpty(result)) {
                    GAnalyticsProParser parser = new GAnalyticsProParser();
                    GAnalyticsProConfig config = parser.parseConfig(result);
                    // The parser returns null on malformed JSON, so bad JSON reports a failure.
                    if (config != null) {
                        downloadWasOk();
                        listener.downloadComplete(config);
                    } else {
                        listener.downloadFailed();
                    }
                } else {
                    listener.downloadFailed();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A parse exception falls back to the cached copy, which then comes back through
            // parseResult again.
            giveCachedCopy();
        }
    }
}
