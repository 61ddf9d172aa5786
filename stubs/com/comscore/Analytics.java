// Stand-in for the comScore Analytics SDK (com.comscore): keeps the configured clients and records the
// start and each foreground change in the log.
package com.comscore;

import android.content.Context;
import android.util.Log;

public final class Analytics {
    static final String TAG = "comScore";
    private static final Configuration sConfiguration = new Configuration();
    private static boolean sStarted;

    private Analytics() {}

    public static Configuration getConfiguration() {
        return sConfiguration;
    }

    public static synchronized void start(Context context) {
        sStarted = true;
        Log.i(TAG, "start " + context.getPackageName() + " clients " + sConfiguration.mClients);
    }

    public static synchronized void notifyEnterForeground() {
        if (sStarted) {
            Log.i(TAG, "enter foreground " + sConfiguration.mClients);
        }
    }

    public static synchronized void notifyExitForeground() {
        if (sStarted) {
            Log.i(TAG, "exit foreground " + sConfiguration.mClients);
        }
    }
}
