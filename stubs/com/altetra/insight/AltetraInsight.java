// Stand-in for the Altetra Insight SDK (com.altetra.insight): a small working replacement that opens the
// event store (TrackingDatabase, from the app's sources) and hands out trackers writing to it.
package com.altetra.insight;

import android.app.Application;

public class AltetraInsight {
    private static TrackingDatabase sDatabase;

    public static synchronized void init(Application application) {
        if (sDatabase == null) {
            sDatabase = new TrackingDatabase(application);
        }
    }

    /** A tracker for the given site; init must have been called first. */
    public static synchronized Tracker newTracker(String siteId) {
        return new Tracker(siteId, sDatabase);
    }
}
