// Stand-in for Google Play services (com.google.android.gms.location): the fused location provider,
// reporting the device's locations as Android's LocationManager gives them, until the client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class FusedLocationProviderApi {
    FusedLocationProviderApi() {}

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        final android.location.LocationListener updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };
        // The client is not checked here, where the library throws IllegalStateException if it is
        // not connected.
        final LocationManager manager = start(client.getContext(), request, updates);
        client.onDisconnect(new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(updates);
            }
        });
        return new PendingResult<Status>(new Status(Status.SUCCESS));
    }

    /**
     * Starts updates from the best enabled provider for the request's priority (throws
     * SecurityException without a location permission), and returns the manager to stop them with.
     */
    static LocationManager start(Context context, LocationRequest request, android.location.LocationListener updates) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        if (request.mPriority <= LocationRequest.PRIORITY_HIGH_ACCURACY) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        } else {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
        }
        String provider = manager.getBestProvider(criteria, true);
        if (provider == null) {
            provider = LocationManager.PASSIVE_PROVIDER;
        }
        Log.d("FusedLocationApi", "location updates from " + provider + " every " + request.mInterval + " ms");
        // Unlike the library, the fastest interval is never applied.
        manager.requestLocationUpdates(provider, request.mInterval, 0, updates, Looper.getMainLooper());
        return manager;
    }
}
