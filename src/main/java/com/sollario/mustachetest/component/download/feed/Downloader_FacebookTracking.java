package com.sollario.mustachetest.component.download.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.mustachetest.component.download.feed.parser.Parser_FacebookTracking;
import com.sollario.mustachetest.component.Listeners;

/**
 * Loads the Facebook tracking config from the feed URL its tracker sets (the config's Analytics
 * entry) and gives it to a Listener_FacebookTracking.
 */
public class Downloader_FacebookTracking extends Downloader_Feed {

    public Downloader_FacebookTracking() {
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
            if (downloadListener instanceof Listeners.Listener_FacebookTracking) {
                Listeners.Listener_FacebookTracking listener = (Listeners.Listener_FacebookTracking) downloadListener;
                if (!TextUtils.isEmpty(result)) {
                    Parser_FacebookTracking parser = new Parser_FacebookTracking();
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
