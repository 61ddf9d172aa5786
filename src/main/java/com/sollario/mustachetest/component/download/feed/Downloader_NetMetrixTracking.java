package com.sollario.mustachetest.component.download.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.infinitypro.thirdparty.googleanalytics.parser.GAnalyticsProParser;
import com.sollario.mustachetest.component.Listeners;

/**
 * Loads the NetMetrix tracking config from the feed URL its tracker sets (the config's Analytics
 * entry) and gives it to a Listener_NetMetrixTracking. The AT Internet and Facebook tracking
 * feeds load the same way with their own parser and listener.
 */
public class Downloader_NetMetrixTracking extends Downloader_Feed {

    @Override
    protected void setFeedUrl() {
        // The tracker sets mFeedUrl before the download; there is no default feed.
    }

    /** The parser for this feed, or null when the listener is not this feed's kind. */
    protected GAnalyticsProParser newParser() {
        // When this returns null, parseResult ignores the result entirely.
        return downloadListener instanceof Listeners.Listener_NetMetrixTracking ? new GAnalyticsProParser() : null;
    }

    /**
     * The cast only holds because parseResult calls this after newParser returned a parser, and it
     * does that only for this listener type.
     */
    protected void downloadComplete(GAnalyticsProConfig config) {
        ((Listeners.Listener_NetMetrixTracking) downloadListener).downloadComplete(config);
    }

    @Override
    protected void parseResult(String result) {
        try {
            // Any other listener type gets no callback, not even a failure.
            GAnalyticsProParser parser = newParser();
            if (parser != null) {
                if (!TextUtils.isEmpty(result)) {
                    GAnalyticsProConfig config = parser.parseConfig(result);
                    // The parser returns null on malformed JSON, so bad JSON reports a failure.
                    if (config != null) {
                        // The download is marked ok only when a config came back.
                        downloadWasOk();
                        downloadComplete(config);
                    } else {
                        // A null config reports failure and does not fall back to the cache.
                        downloadListener.downloadFailed();
                    }
                } else {
                    downloadListener.downloadFailed();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A parse exception falls back to the cached copy, which then comes back through
            // parseResult again; its own failure does not fall back again.
            if (!isFromCache)
                giveCachedCopy();
        }
    }
}
