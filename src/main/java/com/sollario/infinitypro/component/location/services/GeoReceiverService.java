/*
 * Long-running service that keeps geofencing alive. Each start registers a GeoFenceReceiver for
 * the geofence action, registers an AlarmReceiver and schedules a repeating three-hour alarm that
 * triggers it, then connects a fresh Google API client. Once that client connects, it asks the
 * fused location provider for balanced-power updates every 20 seconds. The action string comes
 * from shared preferences and is written into the static GeofenceUtils.ACTION_RECEIVE_GEOFENCE, so
 * every reader of that field sees the override.
 */
package com.sollario.infinitypro.component.location.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.sollario.infinitypro.component.location.helpers.GeofenceUtils;

public class GeoReceiverService extends Service implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    /**
     * Holds the action string last read from preferences; it is empty when the key is unset.
     */
    private String filter;
    /**
     * Created on the first start and reused by later starts.
     */
    private GeoFenceReceiver receiver;

    /**
     * Replaced on every start; onDestroy disconnects whichever client is current at that point.
     */
    protected GoogleApiClient mGoogleApiClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Receives the alarm broadcast and rebuilds the geofences; it is created on the first start.
     */
    protected AlarmReceiver alarmReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            //Read receiver filter from the app shared preference, so it is the same across all GeoFence Classes
            filter = getSharedPreferences("geoFencePreferences", MODE_PRIVATE).getString("receiverKey", "");

            //Check if the KEY exists, if it does update the action string
            if (!TextUtils.isEmpty(filter)) {GeofenceUtils.ACTION_RECEIVE_GEOFENCE = filter;}

            // The filter is built after the override above, so the receiver listens on the action
            // taken from preferences rather than the previous one.
            IntentFilter filterI = new IntentFilter();
            filterI.addAction(GeofenceUtils.ACTION_RECEIVE_GEOFENCE);

            if (receiver == null) {receiver = new GeoFenceReceiver();}
            registerReceiver(receiver, filterI);

            //start alarm to remember Fences
            if (alarmReceiver == null) {alarmReceiver = new AlarmReceiver();}
            IntentFilter alarmFilter = new IntentFilter();
            // This action must match the one set in startAlarm, or the alarm fires with no
            // receiver listening.
            alarmFilter.addAction("com.sollario.infinity.location.services.AlarmReceiver");
            registerReceiver(alarmReceiver, alarmFilter);
            startAlarm();

            // A new client is built on every start; the previous one is disconnected first, which
            // stops its location updates.
            if (mGoogleApiClient != null) {mGoogleApiClient.disconnect();}
            buildGoogleApiClient();
            // Connecting is asynchronous, so location updates begin only in onConnected.
            mGoogleApiClient.connect();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Because this return sits in finally, START_STICKY is returned even when setup threw,
            // so the system recreates the service after killing it.
            return START_STICKY;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Stops geofence broadcasts to this service and ends the current client's location
            // updates.
            unregisterReceiver(receiver);
            mGoogleApiClient.disconnect();
            super.onDestroy();
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Start the alarm monitor service
     */
    public void startAlarm() {
        try {
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction("com.sollario.infinity.location.services.AlarmReceiver");
            // Request code 0 with an intent that carries only the action yields the same
            // PendingIntent on every call, so setRepeating replaces the earlier alarm instead of
            // adding another one.
            alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
            // INTERVAL_HOUR*3 is 3 × 3,600,000 = 10,800,000 ms, so the first firing comes three
            // hours from now and each start pushes it back again. ELAPSED_REALTIME_WAKEUP counts
            // time since boot, including sleep, and wakes the device.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+ AlarmManager.INTERVAL_HOUR*3,AlarmManager.INTERVAL_HOUR*3, alarmIntent);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Build the Google API client for location services
     */
    protected synchronized void buildGoogleApiClient()
    {
        try{
            // Callbacks return to this service: onConnected starts the location requests, while
            // connection failure and suspension are ignored.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        requestLocation();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {}

    @Override
    public void onConnectionSuspended(int cause)
    {}

    /**
     * Register Location callback
     */
    public void requestLocation()
    {
        try
        {
            //Register for location callback
            LocationRequest mLocation = new LocationRequest();
            // 20,000 ms between updates, and the fastest interval is the same, so fixes obtained
            // for other apps do not arrive more often than that.
            mLocation.setInterval(20000);
            mLocation.setFastestInterval(20000);
            mLocation.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Two slots captured by the listener, latitude then longitude, which each update
            // overwrites.
            final double[] locationStored = new double[2];
            LocationListener update = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        locationStored[0] = location.getLatitude();
                        locationStored[1] = location.getLongitude();
                    }
                    catch (Exception ex){ex.printStackTrace();}
                }
            };
            // This call needs a connected client, which is why it runs from onConnected.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocation, update);
        }
        catch (Exception ex){ex.printStackTrace();}
    }
}
