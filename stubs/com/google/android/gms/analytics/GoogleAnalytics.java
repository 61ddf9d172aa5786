// Stand-in for Google Analytics (com.google.android.gms.analytics): hands out trackers, which record each
// hit they are sent in the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private int mLocalDispatchPeriod = 1800;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** How often, in seconds, a device would send its queued hits; the stand-in logs each hit at once. */
    public void setLocalDispatchPeriod(int seconds) {
        mLocalDispatchPeriod = seconds;
    }
}
