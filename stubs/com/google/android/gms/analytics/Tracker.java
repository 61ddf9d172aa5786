// Stand-in for Google Analytics (com.google.android.gms.analytics): a tracker that records each hit it is
// sent, with its tracking id and screen name, in the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new LinkedHashMap<String, String>();
        sent.put("&tid", mTrackingId);
        if (mScreenName != null) {
            sent.put("&cd", mScreenName);
        }
        sent.putAll(hit);
        Log.i("GoogleAnalytics", "hit " + sent);
    }
}
