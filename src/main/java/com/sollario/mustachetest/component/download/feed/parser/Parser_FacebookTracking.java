/*
 * Parses tracking configuration with the inherited GAnalyticsProParser logic and adds the Facebook
 * app id as the profile id.
 */
package com.sollario.mustachetest.component.download.feed.parser;

import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.infinitypro.thirdparty.googleanalytics.parser.GAnalyticsProParser;

import org.json.JSONObject;

public class Parser_FacebookTracking extends GAnalyticsProParser{

    public Parser_FacebookTracking(){

    }

    @Override
    protected void parseSetup(GAnalyticsProConfig config, JSONObject setupJson) {
        // The base setup runs first. mProfileID is then overwritten with "facebookAppID", or with
        // an empty string if that key is absent.
        super.parseSetup(config, setupJson);
        try {
            config.mProfileID = setupJson.optString("facebookAppID");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
