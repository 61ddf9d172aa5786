// Stand-in for the Adobe Mobile SDK (com.adobe.mobile): records each tracked action and state in the log.
package com.adobe.mobile;

import android.util.Log;

import java.util.Map;

public final class Analytics {
    private static final String TAG = "AdobeAnalytics";

    private Analytics() {}

    /**
     * Only logs; Adobe's SDK sends a hit.
     */
    public static void trackAction(String action, Map<String, Object> contextData) {
        Log.i(TAG, "trackAction " + action + " " + contextData);
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        Log.i(TAG, "trackState " + state + " " + contextData);
    }
}
