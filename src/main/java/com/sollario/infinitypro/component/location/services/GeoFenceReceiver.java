/*
 * Turns a Play Services geofencing broadcast into work for the app. An error becomes a local
 * broadcast carrying a readable message. An enter or exit event becomes a service start carrying
 * the triggering geofence ids and the transition. GeoReceiverService registers this receiver for
 * the action in GeofenceUtils.ACTION_RECEIVE_GEOFENCE. The extras it sets are the keys that
 * NotificationIntentService.onHandleIntent reads, and because no push-id flag is set, that service
 * filters pushes by fence id and transition.
 */
package com.sollario.infinitypro.component.location.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.sollario.infinitypro.component.location.helpers.GeofenceUtils;
import com.sollario.infinitypro.component.location.helpers.LocationServiceErrorMessages;

import java.util.List;

public class GeoFenceReceiver extends BroadcastReceiver {

    public GeoFenceReceiver() {}

    @Override
    public void onReceive (Context context, Intent intent) {

        // Any exception is printed and the event is lost, since nothing retries it.
        try{
            // First check for errors
            if (GeofencingEvent.fromIntent(intent).hasError()) {

                // LocalBroadcastManager delivers this only to receivers registered in this process
                // for the same category and action, so the message never leaves the app.
                Intent broadcastIntent = new Intent();
                broadcastIntent.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES");

                // Get the error code and broadcast its message
                int errorCode = GeofencingEvent.fromIntent(intent).getErrorCode();
                String errorMessage = LocationServiceErrorMessages.getErrorString(context, errorCode);
                broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR")
                        .putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", errorMessage);
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            } else {

                // Get the type of transition (entry or exit)
                int transition = GeofencingEvent.fromIntent(intent).getGeofenceTransition();

                // Dwell and any other transition fall through and are dropped without notice.
                if ((transition == Geofence.GEOFENCE_TRANSITION_ENTER) ||

                        (transition == Geofence.GEOFENCE_TRANSITION_EXIT)) {

                    // Post a notification
                    List<Geofence> geofences = GeofencingEvent.fromIntent(intent).getTriggeringGeofences();

                    // Collects the request id of each fence that fired; the notification service
                    // then uses each id as a key into a push's mFences map.
                    String[] geofenceIds = new String[geofences.size()];
                    int s=geofences.size();
                    for (int index = 0; index < s; index++) {
                        geofenceIds[index] = geofences.get(index).getRequestId();
                    }

                    // For example, fences "a" and "b" firing together become one string with the
                    // delimiter between them, and the receiving service splits that string on
                    // commas.
                    String ids = TextUtils.join(GeofenceUtils.GEOFENCE_ID_DELIMITER, geofenceIds);
                    Intent notificationIntent = new Intent(context, GeofenceUtils.NOTIFICATION_SERVICE);
                    notificationIntent.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", ids);
                    notificationIntent.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_TRANSITION", transition);
                    // The service is started once per event, carrying every fence that fired in
                    // it.
                    context.startService(notificationIntent);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
