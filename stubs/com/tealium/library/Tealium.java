// Stand-in for the Tealium Android library (com.tealium.library): keeps the named instances with their
// account, profile and environment, and records each one made and each event and view tracked in the log.
package com.tealium.library;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tealium {
    private static final Map<String, Tealium> sInstances = new HashMap<String, Tealium>();

    private final Config mConfig;

    private Tealium(Config config) {
        mConfig = config;
    }

    public static synchronized Tealium createInstance(String name, Config config) {
        Tealium instance = new Tealium(config);
        sInstances.put(name, instance);
        Log.i("Tealium", "instance " + name + " for " + config.mAccount + "/" + config.mProfile + "/" + config.mEnvironment);
        return instance;
    }

    public static synchronized Tealium getInstance(String name) {
        return sInstances.get(name);
    }

    /**
     * Only logs the event here; the Tealium library itself sends each tracked event or view on
     * over the network.
     */
    public void trackEvent(String eventName, Map<String, ?> data) {
        Log.i("Tealium", "event " + eventName + " " + data + " to " + mConfig.mAccount);
    }

    public void trackView(String viewName, Map<String, ?> data) {
        Log.i("Tealium", "view " + viewName + " " + data + " to " + mConfig.mAccount);
    }

    public static final class Config {
        final Application mApplication;
        final String mAccount;
        final String mProfile;
        final String mEnvironment;

        private Config(Application application, String account, String profile, String environment) {
            mApplication = application;
            mAccount = account;
            mProfile = profile;
            mEnvironment = environment;
        }

        public static Config create(Application application, String account, String profile, String environment) {
            return new Config(application, account, profile, environment);
        }
    }
}
