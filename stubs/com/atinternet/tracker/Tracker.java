// Stand-in for the AT Internet tracker SDK (com.atinternet.tracker): keeps its configuration and sends
// each screen hit to the log; with storage "always" hits wait in Offline until dispatched.
package com.atinternet.tracker;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    static final String TAG = "ATInternet";

    public interface SetConfigCallback {
        void setConfigEnd();
    }

    final Map<String, String> mConfig = new HashMap<String, String>();
    private final Screens mScreens = new Screens(this);
    private final Offline mOffline = new Offline();

    Tracker() {}

    public Screens Screens() {
        return mScreens;
    }

    public Offline Offline() {
        return mOffline;
    }

    public Tracker setSiteId(int siteId, SetConfigCallback callback, boolean sync) {
        setConfig("site", String.valueOf(siteId), callback);
        return this;
    }

    public Tracker setLog(String log, SetConfigCallback callback, boolean sync) {
        setConfig("log", log, callback);
        return this;
    }

    public Tracker setSecuredLog(String log, SetConfigCallback callback, boolean sync) {
        setConfig("logSSL", log, callback);
        return this;
    }

    public Tracker setDomain(String domain, SetConfigCallback callback, boolean sync) {
        setConfig("domain", domain, callback);
        return this;
    }

    public Tracker setSecureModeEnabled(boolean enabled, SetConfigCallback callback) {
        setConfig("secure", String.valueOf(enabled), callback);
        return this;
    }

    public void setConfig(String key, String value, SetConfigCallback callback) {
        mConfig.put(key, value);
        if (callback != null) {
            callback.setConfigEnd();
        }
    }

    /** Sends a hit, or keeps it offline when the storage mode says always. */
    void send(String hit) {
        String line = "site=" + mConfig.get("site") + " " + hit;
        if ("always".equals(mConfig.get("storage"))) {
            mOffline.store(line);
        } else {
            Log.i(TAG, "hit " + line);
        }
    }
}
