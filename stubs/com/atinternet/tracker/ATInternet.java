// Stand-in for the AT Internet tracker SDK (com.atinternet.tracker): hands out the one default tracker.
package com.atinternet.tracker;

public class ATInternet {
    private static ATInternet sInstance;
    private Tracker mDefaultTracker;

    public static synchronized ATInternet getInstance() {
        if (sInstance == null) {
            sInstance = new ATInternet();
        }
        return sInstance;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mDefaultTracker == null) {
            mDefaultTracker = new Tracker();
        }
        return mDefaultTracker;
    }
}
