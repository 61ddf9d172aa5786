package com.sollario.infinitypro.component.location.geofencing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.sollario.infinitypro.component.location.helpers.GeofenceUtils;

import java.util.ArrayList;

/**
 * Removes geofences by id through a Google API client, connecting first, and reports the result
 * by local broadcast as GeofenceRequester does for adding.
 */
public class GeofenceRemover implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

	private final Context mContext;
	private GoogleApiClient mGoogleApiClient;
	private ArrayList<String> mCurrentGeofenceIds;
	/**
	 * True from a request until its result, a failed removal call, a suspension or a failed
	 * connection. A second request is refused meanwhile.
	 */
	private boolean mInProgress;

	public GeofenceRemover(Context context) {
		mContext = context;
		mGoogleApiClient = null;
		mInProgress = false;
	}

	/**
	 * Removes the geofences with these ids once connected.
	 *
	 * @throws IllegalArgumentException for a null or empty list
	 * @throws UnsupportedOperationException while an earlier removal is still in progress
	 */
	public void removeGeofencesById(ArrayList<String> geofenceIds)
			throws IllegalArgumentException, UnsupportedOperationException {
		if (geofenceIds == null || geofenceIds.size() == 0) {
			throw new IllegalArgumentException();
		}
		if (mInProgress) {
			throw new UnsupportedOperationException();
		}
		// Kept as passed in and read again in onConnected and onResult, so the caller must leave
		// the list unchanged until the result.
		mCurrentGeofenceIds = geofenceIds;
		mInProgress = true;
		// Connecting is asynchronous; the removal itself starts in onConnected.
		getLocationClient().connect();
	}

	private GoogleApiClient getLocationClient() {
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
		return mGoogleApiClient;
	}

	@Override
	public void onConnected(Bundle bundle) {
		try {
			LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, mCurrentGeofenceIds)
					.setResultCallback(this);
		} catch (Exception ex) {
			ex.printStackTrace();
			// No broadcast is sent on this path, so listeners hear nothing.
			requestDisconnection();
		}
	}

	@Override
	public void onResult(Status status) {
		try {
			Intent broadcastIntent = new Intent();
			// The ids travel as one string, e.g. "a,b" for two geofences.
			String ids = TextUtils.join(GeofenceUtils.GEOFENCE_ID_DELIMITER, mCurrentGeofenceIds);
			if (status.isSuccess()) {
				broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_REMOVED");
			} else {
				broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR");
			}
			broadcastIntent.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
					.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", ids);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		requestDisconnection();
	}

	private void requestDisconnection() {
		try {
			mInProgress = false;
			getLocationClient().disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mInProgress = false;
		// The next request builds a new client.
		mGoogleApiClient = null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// No broadcast is sent here either.
		mInProgress = false;
	}
}
