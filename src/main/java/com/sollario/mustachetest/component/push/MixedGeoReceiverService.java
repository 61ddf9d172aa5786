/*
 * Runs a sticky background service that, on each start, registers a geofence broadcast receiver
 * under an action read from private preferences, registers an alarm receiver, schedules a
 * repeating alarm aimed at it and opens a Google Play services client. When that client connects,
 * the service asks the fused location provider for periodic updates if the fine-location
 * permission is held. The receivers, alarm and client live in fields shared by onStartCommand,
 * onDestroy and the connection callbacks. A repeated start reuses the receiver objects but
 * replaces the client.
 */
package com.sollario.mustachetest.component.push;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.sollario.infinitypro.component.location.helpers.GeofenceUtils;
import com.sollario.infinitypro.component.location.services.AlarmReceiver;
import com.sollario.infinitypro.component.location.services.GeoFenceReceiver;

public class MixedGeoReceiverService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    /**
     * Rebuilt on every start and disconnected in onDestroy; its successful connection is what
     * triggers requestLocation.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected AlarmReceiver alarmReceiver;

    /**
     * Created once and reused by every later start of the same service instance.
     */
    private GeoFenceReceiver receiver;
    private PendingIntent alarmIntent;
    private AlarmManager downShed;

    /**
     * When non-empty, this value overwrites the static GeofenceUtils.ACTION_RECEIVE_GEOFENCE,
     * which changes that action for all code reading the field.
     */
    private String filter;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is refused by returning null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The inner catch prints ordinary exceptions. The outer one silently absorbs any other
        // Throwable, so onStartCommand always reaches the return.
        try {
            try {

                // An empty stored key leaves the shared geofence action unchanged, and the receiver
                // below is registered for that action.
                filter = getSharedPreferences("geoFencePreferences", Context.MODE_PRIVATE).getString("receiverKey", "");

                if (!TextUtils.isEmpty(filter))
                {
                    GeofenceUtils.ACTION_RECEIVE_GEOFENCE = filter;
                }

                //Called in background when the service is called
                IntentFilter filterI = new IntentFilter();
                filterI.addAction(GeofenceUtils.ACTION_RECEIVE_GEOFENCE);

                if (receiver == null) {
                    receiver = new GeoFenceReceiver();
                }

                // The filter is built from the action as it stands at this moment, so it follows
                // the preference value read just above.
                registerReceiver(receiver, filterI);

                if (alarmReceiver == null) {
                    alarmReceiver = new AlarmReceiver();
                }

                IntentFilter alarmFilter = new IntentFilter();
                alarmFilter.addAction("com.sollario.infinity.location.services.AlarmReceiver");
                registerReceiver(alarmReceiver, alarmFilter);

                startAlarm();

                // The client of an earlier start stops its location updates before it is replaced.
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.disconnect();
                }
                buildGoogleApiClient();
                mGoogleApiClient.connect();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        catch (Throwable e) {

        }
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent, which this method never reads.
        return (Service.START_STICKY);

    }

    @Override
    public void onDestroy() {
        try {
            // These steps share one try, so an exception while unregistering skips the disconnect
            // and super.onDestroy.
            unregisterReceiver(receiver);
            mGoogleApiClient.disconnect();
            super.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startAlarm() {
        try {

            downShed = (AlarmManager) getSystemService(
                    MixedGeoReceiverService.ALARM_SERVICE);

            Intent intent = new Intent();
            intent.setAction("com.sollario.infinity.location.services.AlarmReceiver");
            // Same action, request code 0 and no flags give an equal PendingIntent on each start.
            // setRepeating therefore replaces the earlier alarm instead of adding another.
            alarmIntent = PendingIntent.getBroadcast(MixedGeoReceiverService.this, 0, intent, 0);
            // INTERVAL_HOUR * 3 is 10,800,000 ms, so the first broadcast comes three hours after
            // now and then every three hours. ELAPSED_REALTIME does not wake the device, so an
            // alarm due during sleep is delivered at the next wake.
            downShed.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR * 3, AlarmManager.INTERVAL_HOUR * 3, alarmIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only builds the client, with this service as connection and failure listener. The caller
     * must call connect() afterwards.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            requestLocation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void requestLocation() {
        try {
            final LocationRequest mLocation = new LocationRequest();
            // Both intervals are 20,000 ms, so updates arrive about every 20 seconds and never
            // faster.
            mLocation.setInterval(20000);
            mLocation.setFastestInterval(20000);
            mLocation.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            // A final array lets the anonymous listener store the latest latitude in slot 0 and
            // longitude in slot 1.
            final double[] locationStored = new double[2];

            LocationListener update = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    try {
                        locationStored[0] = location.getLatitude();
                        locationStored[1] = location.getLongitude();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // Runtime permissions start at API 23, so below that the permission counts as granted.
            // From 23 on, it holds only if ACCESS_FINE_LOCATION is granted. Without it, no updates
            // are requested and the method returns quietly.
            boolean hasLocationPermission = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //If the build is 23 or above we need to perform additional permission checks
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    hasLocationPermission = true;
                } else {
                    hasLocationPermission = false;
                }
            }

            if (hasLocationPermission) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocation, update);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
