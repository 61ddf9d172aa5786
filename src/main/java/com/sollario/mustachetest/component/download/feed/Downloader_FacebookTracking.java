package com.sollario.mustachetest.component.download.feed;

import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.infinitypro.thirdparty.googleanalytics.parser.GAnalyticsProParser;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.download.feed.parser.Parser_FacebookTracking;

/**
 * Loads the Facebook tracking config from the feed URL its tracker sets (the config's Analytics
 * entry) and gives it to a Listener_FacebookTracking.
 */
public class Downloader_FacebookTracking extends Downloader_NetMetrixTracking {

    /**
     * Only a Listener_FacebookTracking gets a parser. For any other listener this returns null.
     */
    @Override
    protected GAnalyticsProParser newParser() {
        return downloadListener instanceof Listeners.Listener_FacebookTracking ? new Parser_FacebookTracking() : null;
    }

    /**
     * The cast assumes the listener type newParser accepted; any other type throws
     * ClassCastException here.
     */
    @Override
    protected void downloadComplete(GAnalyticsProConfig config) {
        ((Listeners.Listener_FacebookTracking) downloadListener).downloadComplete(config);
    }
}
