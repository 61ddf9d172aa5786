/*
 * Reads the AT Internet tracking configuration JSON into an ATInternetConfig. It reuses the event
 * and custom-dimension parsing inherited from GAnalyticsProParser. It overrides parseSetup to pull
 * site and logging fields from the "android" section of the setup object.
 */
package com.sollario.mustachetest.component.download.feed.parser;

import android.util.SparseArray;

import com.sollario.infinitypro.object.googleanalytics.GAnalyticsEvents;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.infinitypro.thirdparty.googleanalytics.parser.GAnalyticsProParser;
import com.sollario.mustachetest.component.tracking.atinternet.ATInternetConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser_ATInternet extends GAnalyticsProParser{

    public Parser_ATInternet(){}

    @Override
    public ATInternetConfig parseConfig(String rawJson) {
        // Returns null for malformed JSON. Otherwise it returns a config whose sections are filled
        // only where the matching key holds the expected JSON type.
        ATInternetConfig config = null;
        try {
            JSONObject rootObject = new JSONObject(rawJson);
            if (rootObject != null) {
                config = new ATInternetConfig();
                // A missing "appID" gives an empty string, not null.
                config.mAppID = rootObject.optString("appID");
                /* Setup */
                JSONObject setupJson = rootObject.optJSONObject("setup");
                if (setupJson != null) {
                    parseSetup(config, setupJson);
                }
                /* Events */
                JSONArray jsonArray = rootObject.optJSONArray("events");
                if (jsonArray != null) {
                    HashMap<String, GAnalyticsEvents> events = parseGAnalyticsEvents(jsonArray);
                    // A null result from the inherited parsers keeps the config's existing fields
                    // instead of overwriting them.
                    if (events != null) {
                        config.mEventList = events;
                    }
                }
                /* Dimensions */
                jsonArray = rootObject.optJSONArray("customDimensions");
                if (jsonArray != null) {
                    SparseArray<String> customDimensions = parseGAnalyticsCustomDimensions(jsonArray);
                    if (customDimensions != null) {
                        config.mCustomDimensions = customDimensions;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while filling the sections discards the partly built config.
            config = null;
            e.printStackTrace();
        }
        return config;
    }

    @Override
    protected void parseSetup(GAnalyticsProConfig config, JSONObject setupJson) {
        try {
            // The setup fields exist only on ATInternetConfig, so any other GAnalyticsProConfig
            // passes through unchanged.
            if(config instanceof ATInternetConfig) {
                JSONObject androidJSON = setupJson.optJSONObject("android");
                if (androidJSON != null) {
                    ATInternetConfig atInternetConfig = (ATInternetConfig)config;
                    // Each field read here is an empty string when its key is absent. A setup
                    // without an "android" object leaves all four fields untouched.
                    atInternetConfig.mSiteID = androidJSON.optString("siteID");
                    atInternetConfig.mHitLog = androidJSON.optString("hitLog");
                    atInternetConfig.mSecureHitLog = androidJSON.optString("secureHitLog");
                    atInternetConfig.mColDomain = androidJSON.optString("collectionDomain");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
