package com.sollario.mustachetest.component.tracking.atinternet;

import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;

/**
 * Adds the AT Internet site ID, log names and collection domain to the shared analytics config.
 */
public class ATInternetConfig extends GAnalyticsProConfig {

    public String mSiteID;
    public String mHitLog;
    public String mSecureHitLog;
    public String mColDomain;

}
