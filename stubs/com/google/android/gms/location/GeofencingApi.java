// Stand-in for Google Play services (com.google.android.gms.location): keeps the geofences added, watches
// the device's locations (from Android's LocationManager) while any are kept, and for each fence entered
// or left sends its PendingIntent with the GeofencingEvent data (transition, triggering geofences).
// As with the real API, a fence whose first location lies inside reports an enter. The fences belong to the
// app (its Application context): those of another app (an earlier test's) end with it.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private static final String TAG = "GeofencingApi";
    /** Status code of the real API when geofencing is not available (no location access). */
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;
    /**
     * Fences are checked only when a location arrives, and locations are asked for every 60000 ms,
     * so a transition can be reported late.
     */
    private static final long CHECK_INTERVAL = 60000;

    private final Map<String, Fence> mFences = new LinkedHashMap<String, Fence>();
    private Context mContext;
    private LocationManager mManager;

    private final android.location.LocationListener mUpdates = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    GeofencingApi() {}

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
                                                           PendingIntent pendingIntent) {
        Context app = client.getContext().getApplicationContext();
        if (mContext != app) {
            mFences.clear();
            stopWhenEmpty();
        }
        mContext = app;
        // There is no limit here. The library fails with status 1001 past 100 geofences per app.
        for (Geofence geofence : geofences) {
            mFences.put(geofence.getRequestId(), new Fence(geofence, pendingIntent));
        }
        if (mManager == null) {
            try {
                LocationRequest request = new LocationRequest().setInterval(CHECK_INTERVAL);
                mManager = FusedLocationProviderApi.start(mContext, request, mUpdates);
            } catch (SecurityException e) {
                Log.w(TAG, "no location access", e);
                for (Geofence geofence : geofences) {
                    mFences.remove(geofence.getRequestId());
                }
                return new PendingResult<Status>(new Status(GEOFENCE_NOT_AVAILABLE));
            }
        }
        return new PendingResult<Status>(new Status(Status.SUCCESS));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        for (String id : geofenceRequestIds) {
            mFences.remove(id);
        }
        stopWhenEmpty();
        return new PendingResult<Status>(new Status(Status.SUCCESS));
    }

    private void stopWhenEmpty() {
        if (mFences.isEmpty() && mManager != null) {
            mManager.removeUpdates(mUpdates);
            mManager = null;
        }
    }

    synchronized void check(Location location) {
        // Triggering fences by PendingIntent, for each transition.
        Map<PendingIntent, ArrayList<Geofence>> entered = new LinkedHashMap<PendingIntent, ArrayList<Geofence>>();
        Map<PendingIntent, ArrayList<Geofence>> exited = new LinkedHashMap<PendingIntent, ArrayList<Geofence>>();
        long now = SystemClock.elapsedRealtime();
        Iterator<Fence> fences = mFences.values().iterator();
        while (fences.hasNext()) {
            Fence fence = fences.next();
            if (fence.mExpiresAt >= 0 && now >= fence.mExpiresAt) {
                fences.remove();
                continue;
            }
            boolean inside = fence.mGeofence.contains(location);
            if (fence.mInside != null && fence.mInside == inside) {
                continue;
            }
            Boolean before = fence.mInside;
            fence.mInside = inside;
            if (inside && (fence.mGeofence.mTransitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                add(entered, fence);
            } else if (!inside && before != null && (fence.mGeofence.mTransitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                add(exited, fence);
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT);
        stopWhenEmpty();
    }

    private static void add(Map<PendingIntent, ArrayList<Geofence>> byIntent, Fence fence) {
        ArrayList<Geofence> list = byIntent.get(fence.mPendingIntent);
        if (list == null) {
            list = new ArrayList<Geofence>();
            byIntent.put(fence.mPendingIntent, list);
        }
        list.add(fence.mGeofence);
    }

    private void send(Map<PendingIntent, ArrayList<Geofence>> byIntent, int transition) {
        for (Map.Entry<PendingIntent, ArrayList<Geofence>> entry : byIntent.entrySet()) {
            Intent data = new Intent();
            data.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            data.putExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, entry.getValue());
            try {
                entry.getKey().send(mContext, 0, data);
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "geofence intent canceled", e);
            }
        }
    }

    private static final class Fence {
        final Geofence mGeofence;
        final PendingIntent mPendingIntent;
        final long mExpiresAt;
        Boolean mInside;

        Fence(Geofence geofence, PendingIntent pendingIntent) {
            mGeofence = geofence;
            mPendingIntent = pendingIntent;
            mExpiresAt = geofence.expiryFromNow();
        }
    }
}
