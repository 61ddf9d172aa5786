// Stand-in for the Altetra Insight SDK (com.altetra.insight): a tracker that keeps its parameters and
// stores each tracked event, with those parameters, as a row of the TrackingDatabase events table.
package com.altetra.insight;

import android.content.ContentValues;
import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class Tracker {
    private final String mSiteId;
    private final TrackingDatabase mDatabase;
    private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

    Tracker(String siteId, TrackingDatabase database) {
        mSiteId = siteId;
        mDatabase = database;
    }

    public synchronized void setCustomParameter(String key, String value) {
        mParameters.put(key, value);
    }

    /** A parameter of this tracker, or null when it is not set. */
    public synchronized String get(String key) {
        return mParameters.get(key);
    }

    /** Replaces the external user ids: the n-th pair is kept as eit{n} (its type) and eid{n} (the id). */
    public synchronized void setExternalUserIds(Map<String, String> externalUserIds) {
        for (int x = 0; mParameters.containsKey("eit" + x) || mParameters.containsKey("eid" + x); x++) {
            mParameters.remove("eit" + x);
            mParameters.remove("eid" + x);
        }
        int x = 0;
        for (Map.Entry<String, String> entry : externalUserIds.entrySet()) {
            mParameters.put("eit" + x, entry.getKey());
            mParameters.put("eid" + x, entry.getValue());
            x++;
        }
    }

    public void trackActiveTime(String eventId) {
        store("activetime", eventId, null);
    }

    public void trackEvent(String eventId, Map<String, String> event) {
        store("event", eventId, event);
    }

    private synchronized void store(String type, String eventId, Map<String, String> event) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("site", mSiteId);
            json.put("eventId", eventId);
            for (Map.Entry<String, String> parameter : mParameters.entrySet()) {
                json.put(parameter.getKey(), parameter.getValue());
            }
            if (event != null) {
                for (Map.Entry<String, String> field : event.entrySet()) {
                    json.put(field.getKey(), field.getValue());
                }
            }
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(TrackingDatabase.Events.EVENT, json.toString());
            values.put(TrackingDatabase.Events.TIME, now);
            values.put(TrackingDatabase.Events.TIME_ZONE, TimeZone.getDefault().getOffset(now) / 60000);
            mDatabase.getWritableDatabase().insert(TrackingDatabase.Tables.EVENTS, null, values);
            Log.i("AltetraInsight", "tracked " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
