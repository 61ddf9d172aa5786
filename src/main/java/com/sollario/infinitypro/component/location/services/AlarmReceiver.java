/*
 * Rebuilds the geofences each time the repeating alarm set by GeoReceiverService fires, by passing
 * the context to GeofenceHelper.setupGeofences.
 */
package com.sollario.infinitypro.component.location.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollario.infinitypro.component.helper.GeofenceHelper;

public class AlarmReceiver extends BroadcastReceiver {
    protected static final String TAG = AlarmReceiver.class.getSimpleName();

    public AlarmReceiver() {}

    @Override
    public void onReceive (Context context, Intent intent) {
        // Failures are printed and dropped, so a failed rebuild waits for the next alarm three
        // hours later.
        try {
            GeofenceHelper schedHelp = new GeofenceHelper();
            schedHelp.setupGeofences(context);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
