// Stand-in for the spring mobile tracking library (de.spring.mobile): records each commit of the site and
// application in the log while tracking is on.
package de.spring.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SpringMobile {
    private final String mSite;
    private final String mApplication;
    private boolean mDebug;
    private int mTimeout;
    private boolean mTracking;

    public SpringMobile(String site, String application, Context context) {
        mSite = site;
        mApplication = application;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setTimeout(int seconds) {
        mTimeout = seconds;
    }

    public void setTracking(boolean tracking) {
        mTracking = tracking;
    }

    /**
     * Only logs where the library sends; debug and timeout go unused.
     */
    public void commit(Map<String, Object> data) {
        if (mTracking) {
            Log.i("SpringMobile", "commit " + mSite + "/" + mApplication + " " + data);
        }
    }
}
