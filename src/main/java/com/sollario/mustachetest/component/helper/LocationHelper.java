/*
 * Wraps the system LocationManager for the app. init builds a fresh listener list and location
 * callback, then calls requestLocationUpdates. That method checks runtime permission, checks that
 * GPS or network location is on, picks a provider and registers for periodic updates. Every fix,
 * including the cached last known one, goes through notifyLocationChanged to the
 * Listener_LocationChanged objects in mListeners. When location is off or a provider is disabled,
 * a dialog offers to open the system location settings. destroy unregisters the callback and drops
 * the listener list, so init must run again before the helper is reused.
 */
package com.sollario.mustachetest.component.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LocationHelper - interfaces with the android system's location services for the current location sensors
 */
public class LocationHelper {

    protected static final String TAG = LocationHelper.class.getSimpleName();

    protected MustacheApplication mApplication;
    protected LocationManager locationManager;
    protected LocationListener locationListener;
    /**
     * Set from getLastKnownLocation in requestLocationUpdates; it stays null when the chosen
     * provider has no cached fix.
     */
    protected Location lastKnownLocation;

    /**
     * Copy-on-write, so listeners can be added or removed while notifyLocationChanged iterates; a
     * loop works on the snapshot taken when it started. init replaces the list and destroy sets it
     * to null, so listeners must be added after init.
     */
    public CopyOnWriteArrayList<Listeners.Listener_LocationChanged> mListeners;

    public LocationHelper(MustacheApplication mApplication) {
        this.mApplication = mApplication;
    }

    /**
     * Initialize the location services
     *
     * @param context
     */
    public void init(final Activity context) {
        try {
            // Any listeners added before this call are dropped with the old list.
            mListeners = new CopyOnWriteArrayList<>();
            //instantiate the location manager
            locationManager = (LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE);
            // On a repeated init the previous callback is unregistered first, so the old callback
            // stops delivering updates once it is replaced.
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            //setup listener for location
            locationListener = new LocationListener() {
                // Each update from the registered provider is passed straight to every listener.
                public void onLocationChanged(Location location) {
                    try {
                        notifyLocationChanged(location);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                // A disabled provider at once shows the enable-location dialog, built on the
                // application's mContext rather than the Activity passed to init.
                public void onProviderDisabled(String provider) {
                    try {
                        promptToEnableLocation(mApplication.mContext);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            //finally request location updates
            requestLocationUpdates(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * request new location data using the context passed in
     *
     * @param context
     */
    public void requestLocationUpdates(final Activity context) {
        boolean hasLocationPermission;
        // Five minutes in milliseconds (300000). The network provider multiplies it to 30 minutes
        // and the passive provider to 60 minutes. The distance argument below is 0, so only time
        // throttles updates.
        long minTime = 5 * 60 * 1000;
        String provider;
        try {
            hasLocationPermission = hasLocationPermissions(context);
            // Without permission on API 23 or later, only the system permission dialog is shown
            // and nothing is registered; updates start only when this method is called again after
            // a grant. Below API 23 hasLocationPermissions returns true, so this branch is not
            // taken there.
            if (!hasLocationPermission && Build.VERSION.SDK_INT >= 23) {
                context.requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 786);
            } else {
                if (!isLocationServicesEnabled()) {
                    // Location off means the dialog is shown instead of registering; the user must
                    // come back through another call here once settings are changed.
                    promptToEnableLocation(context);
                } else {
                    // GPS is preferred when enabled, then network, then passive.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        provider = LocationManager.GPS_PROVIDER;
                    } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        provider = LocationManager.NETWORK_PROVIDER;
                        minTime = minTime * 6;
                    } else {
                        provider = LocationManager.PASSIVE_PROVIDER;
                        minTime = minTime * 12;
                    }
                    lastKnownLocation = locationManager.getLastKnownLocation(provider);
                    if (lastKnownLocation != null) {
                        // Listeners get the cached fix right away instead of waiting up to minTime
                        // for the first update.
                        notifyLocationChanged(lastKnownLocation);
                    }
                    locationManager.requestLocationUpdates(provider, minTime, 0, locationListener);
                }
            }
        } catch (SecurityException sex) {
            sex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Check for all the permissions we need to gather information about location
     *
     * @param context
     * @return true if we have the right permissions, false otherwise.
     */
    public boolean hasLocationPermissions(final Activity context) {
        try {
            // Fine and coarse location must both be granted. Below API 23 permissions are granted
            // at install time, so the method falls through to true.
            if (Build.VERSION.SDK_INT >= 23) {
                return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mApplication.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Check if the gps or network location providers are enabled on the phone
     *
     * @return true if they are, false otherwise.
     */
    protected boolean isLocationServicesEnabled() {
        try {
            // Either GPS or network being on is enough. The passive provider is not considered,
            // and a failed check counts as disabled.
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gps_enabled || network_enabled) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Prompt the user to enable location
     *
     * @param context
     */
    public void promptToEnableLocation(final Activity context) {
        try {
            AlertDialog.Builder locationDia = new AlertDialog.Builder(context);
            locationDia.setMessage(context.getString(R.string.dialogs_enableLocationServices));
            locationDia.setPositiveButton(context.getString(R.string.dialogs_enableLocation_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings with request code 786, the
                                // same code used for the permission request in
                                // requestLocationUpdates.
                                context.startActivityForResult(intent, 786);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            locationDia.setNegativeButton(context.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Cancel only closes the dialog; nothing is registered and nothing
                                // is retried.
                                dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            locationDia.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Notify all external classes listening to changes in the location data
     *
     * @param location
     */
    protected void notifyLocationChanged(final Location location) {
        try {
            //notify all listeners of the new location data
            if(mListeners != null && mListeners.size() > 0) {
                for(Listeners.Listener_LocationChanged listener : mListeners) {
                    if(listener != null) {
                        listener.locationChanged(location);
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null the listeners and destroy the data
     */
    public void destroy() {
        try {
            // Unregistering first stops further callbacks from reaching notifyLocationChanged once
            // the list is cleared.
            if(locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            if(mListeners != null) {
                mListeners.clear();
                mListeners = null;
            }
        } catch(Exception ex) {
            ex.printStackTrace();;
        }
    }
}
