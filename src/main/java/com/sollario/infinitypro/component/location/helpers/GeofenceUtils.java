package com.sollario.infinitypro.component.location.helpers;

import android.app.Service;

import com.sollario.infinitypro.component.location.services.GeoReceiverService;
import com.sollario.infinitypro.component.location.services.NotificationIntentService;

/**
 * Constants shared by the geofence helper, requester, remover and receivers.
 */
public final class GeofenceUtils {
	/**
	 * The action geofence transitions are broadcast with. The app replaces it with one named
	 * after its own id, so it is not final.
	 */
	public static String ACTION_RECEIVE_GEOFENCE = "com.example.android.geofence.ACTION_RECEIVE_GEOFENCE";

	/**
	 * The services the geofence chain starts: the one that listens for transitions and the one that
	 * posts the notifications. The app hands in its own in their place.
	 */
	public static Class<? extends Service> RECEIVER_SERVICE = GeoReceiverService.class;
	/**
	 * Both are static and not final, so a replacement holds for the whole process.
	 */
	public static Class<? extends Service> NOTIFICATION_SERVICE = NotificationIntentService.class;

	/**
	 * Joins the ids of several geofences in one string; NotificationIntentService splits on it.
	 */
	public static final String GEOFENCE_ID_DELIMITER = ",";

	/**
	 * The kind of request being made to Location Services.
	 */
	public enum REQUEST_TYPE {
		ADD, REMOVE
	}

	/**
	 * How geofences are removed: all of those sent to one PendingIntent, or a list of ids.
	 */
	public enum REMOVE_TYPE {
		/**
		 * INTENT removes by PendingIntent; LIST removes by ids, as
		 * GeofenceRemover.removeGeofencesById does.
		 */
		INTENT, LIST
	}
}
