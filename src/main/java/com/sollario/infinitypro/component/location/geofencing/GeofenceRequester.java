package com.sollario.infinitypro.component.location.geofencing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.location.helpers.GeofenceUtils;
import com.sollario.infinitypro.component.location.models.SimpleGeofence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Requests geofences and one location fix through a single Google API client, reports the add
 * result by local broadcast, and starts the notification service for fence groups whose fences are
 * all outside the fix.
 */
public class GeofenceRequester implements  GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,ResultCallback<Status> {

	/**
	 * Maps a group key to its fences. It is read by sendAllOut, and a null map means no
	 * notification is started.
	 */
	public HashMap<String, ArrayList<SimpleGeofence>> allOutFences;
	private final Context mActivity;
	private boolean mInProgress;
	private PendingIntent mGeofencePendingIntent;
	private GoogleApiClient mGoogleApiClient;
	private List<Geofence> mCurrentGeofences;
	/**
	 * Index 0 holds latitude and index 1 holds longitude. Both stay 0.0 until the first fix
	 * arrives, which is why checkOutside is only reached once locationFound is set.
	 */
	final double[] locationStored = new double[2];

	public GeofenceRequester(Context activityContext) {
		// Save the context
		mActivity = activityContext;
		// Initialize the globals to null
		mGeofencePendingIntent = null;
		mGoogleApiClient = null;
		mInProgress = false;
	}
	/**
	 * Set the "in progress" flag from a caller.
	 * 
	 * @param flag
	 *            The new value of the in-progress flag.
	 */
	public void setInProgressFlag(boolean flag) {
		// Save the in-progress flag
		mInProgress = flag;
	}
	/**
	 * Get the current in-progress status.
	 */
	public boolean getInProgressFlag() {
		return mInProgress;
	}
	public PendingIntent getRequestPendingIntent() {
		return createRequestPendingIntent();
	}
	/**
	 * Start adding Geofences. Save the Geofence list, set the "in progress"
	 * flag and start a connection request to Location Services.
	 * <code>onConnected()<code/> will be called when the connection is available.
	 * If a request is already in progress, nothing new is started.
	 * 
	 * @param geofences
	 *            A List of one or more geofences to add
	 */
	public void addGeofences(List<Geofence> geofences)
	throws UnsupportedOperationException {
		// The saved list is replaced even when the request is aborted. A list that is not an
		// ArrayList fails the cast here. Both exceptions are caught and printed, so the declared
		// exception never reaches the caller.
		try{
			// Save the geofences so that they can be sent to Location Services
			mCurrentGeofences = (ArrayList<Geofence>) geofences;
			// If a request is already in progress
			if (mInProgress) {
				// Abort this request
				throw new UnsupportedOperationException();
			}
			// Set the request in progress flag, meaning that a request is in
			// progress
			mInProgress = true;
			// Request a connection to Location Services
			requestConnection();
		}catch(Exception ex){ex.printStackTrace();}
	}
	/**
	 * Start a connection request. On completion of the connection request,
	 * the waiting geofences are added in onConnected().
	 */
	private void requestConnection() {
		getLocationClient().connect();
	}
	/**
	 * Return the Google API client, creating it on first use.
	 */
	private GoogleApiClient getLocationClient() {
		// The client is built once and registers this object for connection callbacks.
		// onConnectionSuspended clears it so the next call builds a fresh one.
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(mActivity).addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
		return mGoogleApiClient;
	}

	/**
	 * Once the connection is available, send a request to add the Geofences.
	 */
	private void continueAddGeofences() {
		try{
			mGeofencePendingIntent = createRequestPendingIntent();
			// Nothing is sent for a null or empty list. This means onResult only runs after a
			// non-empty list was submitted.
			if(mCurrentGeofences!=null){
				if(mCurrentGeofences.size()>0){
					LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, mCurrentGeofences, mGeofencePendingIntent)
					.setResultCallback(this);
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	@Override
	public void onResult(Status status) {
		try{
			// Create a broadcast Intent that notifies other components of success or
			// failure
			Intent broadcastIntent = new Intent();
			// Temp string to hold message
			String msg;
			// If adding the geofences was successful
			if (status.isSuccess()) {
				StringBuilder myFences= new StringBuilder();
				// With several fences, every id is followed by ", ", including the last one. A
				// single fence gets its id alone.
				if(mCurrentGeofences.size()>1){
					for(Geofence s : mCurrentGeofences){
						myFences.append(s.getRequestId()+", ");
					}
				}else{
					myFences.append(mCurrentGeofences.get(0).getRequestId());
				}
				msg=mActivity.getString(R.string.add_geofences_result_success, myFences.toString());
				broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ADDED")
				.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
				.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", msg);
			// Otherwise, adding the geofences failed
			} else {
				int error=status.getStatusCode();
				msg=mActivity.getString(R.string.add_geofences_result_failure, error,status.describeContents());
				broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR")
				.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
				.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", msg);
			}
	
			// Broadcast whether adding the geofences was successful
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(broadcastIntent);
		}catch(Exception ex){ex.printStackTrace();}
	}
	private void requestDisconnection() {

		try{
			// Set the "in progress" flag to false
			mInProgress = false;

			// Disconnect the location client
			getLocationClient().disconnect();
		}catch(Exception ex){ex.printStackTrace();}
	}
	@Override
	/*
	 * Called by Location Services once the location client is connected.
	 */
	public void onConnected(Bundle arg0) {
		try{
			// The location request is started before the geofences are added, and both use the
			// same connected client.
			requestLocation();
			continueAddGeofences();
		}catch(Exception ex){ex.printStackTrace();}
	} 

	/**
	 * Get the current location
	 */
	public void requestLocation() {
		try{
			LocationRequest mLocation;
			mLocation=new LocationRequest();
			// The interval is 2000 ms and the fastest interval is 1000 ms. Only the first fix is
			// used, because the listener disconnects after it.
			mLocation.setInterval(2000);
			mLocation.setFastestInterval(1000);
			mLocation.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			LocationListener update=new LocationListener(){
				@Override
				public void onLocationChanged(Location location) {
					try{
						locationStored[0]=location.getLatitude();
						locationStored[1]=location.getLongitude();
						// This flag must be set before sendAllOut, which does nothing while it is
						// false.
						locationFound = true;
						sendAllOut();
						// Disconnecting also clears the in-progress flag, so addGeofences can
						// start again.
						requestDisconnection();
					}catch(Exception ex){ex.printStackTrace();}
				}
			};
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocation, update);
		}catch(Exception ex){ex.printStackTrace();}
	}

	private boolean locationFound = false;

	/**
	 * Create a PendingIntent that sends a broadcast when a geofence
	 * transition occurs.
	 */
	private PendingIntent createRequestPendingIntent() {

		try{
			// If the PendingIntent already exists
			if (null != mGeofencePendingIntent){
				// Return the existing intent
				return mGeofencePendingIntent;
	
				// If no PendingIntent exists
			} else{
				// Create an Intent with the geofence receive action
				Intent intent = new Intent(GeofenceUtils.ACTION_RECEIVE_GEOFENCE);
				// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent for this
				// action each time. Any extras are replaced rather than creating a second intent.
				return PendingIntent.getBroadcast(mActivity,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}catch(Exception ex){ex.printStackTrace();}
		// This is only reached when creating the intent threw an exception.
		return null;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		try{
			mInProgress = false;
	
			// Destroy the current location client
			mGoogleApiClient = null;
		}catch(Exception ex){ex.printStackTrace();}
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		try{
			// Turn off the request flag
			mInProgress = false;
	
			// If the error has a resolution, start a Google Play services activity to
			// resolve it
			if (connectionResult.hasResolution()) {
				try {
	
					// Start an Activity that tries to resolve the error
					connectionResult.startResolutionForResult((Activity) mActivity,9000);
					/*
					 * Thrown if Google Play services canceled the original
					 * PendingIntent
					 */
				} catch (IntentSender.SendIntentException e) {
					// Log the error
					e.printStackTrace();
				}
	
				// If no resolution is available, broadcast the error code
			} else {
	
				Intent errorBroadcastIntent = new Intent("com.example.android.geofence.ACTION_CONNECTION_ERROR");
	
				errorBroadcastIntent.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES").putExtra("com.example.android.geofence.EXTRA_CONNECTION_ERROR_CODE",connectionResult.getErrorCode());
	
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(errorBroadcastIntent);
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Start the notification service for every fence group whose fences all
	 * lie outside the current location.
	 */
	public void sendAllOut() {
		try{
			if(allOutFences!=null){
				Set<Map.Entry<String, ArrayList<SimpleGeofence>>> set = allOutFences.entrySet();
				Iterator<Map.Entry<String, ArrayList<SimpleGeofence>>> i = set.iterator();
				String output="";
				if(locationFound){
					while(i.hasNext()){
						Map.Entry<String, ArrayList<SimpleGeofence>> me = i.next();
						ArrayList<SimpleGeofence> list=me.getValue();
						// A group counts as all outside only if every fence in it is outside. An
						// empty group stays done and its key is included.
						boolean outSide[]=new boolean[list.size()];
						for(int j=0;j<list.size();j++){
							outSide[j]=checkOutside(list.get(j).mLatitude,list.get(j).mLongitude,list.get(j).mRadius);}
	
						boolean done=true;
						for(int j=0;j<list.size();j++){
							if(!outSide[j]){
								done=false;
							}
						}
						if(done){
							// Each qualifying key is followed by the delimiter. For example,
							// groups "a" and "b" give "a" + delimiter + "b" + delimiter.
							output=output+(String) me.getKey()+GeofenceUtils.GEOFENCE_ID_DELIMITER;
						}
					}
					int outsideTransition=10;
					// The service is only started when at least one group qualified.
					if(output.compareTo("")!=0){
						Intent sendIntent= new Intent(mActivity, GeofenceUtils.NOTIFICATION_SERVICE);
						sendIntent.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", output);
						sendIntent.putExtra("com.sollario.pushsuite.USEPUSHIDS", true);
						sendIntent.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_TRANSITION", outsideTransition);
						mActivity.startService(sendIntent);
					}
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	public boolean checkOutside(double lat, double lon, float radius) {
		try{
			String[] myLocations4=new String[4];
			myLocations4[0]=String.valueOf(lat);
			myLocations4[1]=String.valueOf(lon);
			myLocations4[2]=String.valueOf(locationStored[0]);
			myLocations4[3]=String.valueOf(locationStored[1]);
			// Both values are in metres before comparing. For example, a radius of 1609.344 gives a
			// maxDistance of 1609.344. A distance equal to the limit counts as inside.
			double distance=(haversine(myLocations4)*1000.0);
			double maxDistance=radius;
			if(distance>maxDistance){
				return true;
			}
		}catch(Exception ex){ex.printStackTrace();}
		// Any exception also ends here, so the fence is then treated as inside.
		return false;
	}
	/**
	 * The arguments are decimal-degree strings in the order lat1, lon1, lat2, lon2, and the result
	 * is in kilometres. 6371 is the mean Earth radius in km. For example, points 1 degree of
	 * latitude apart give a c of about 0.01745 and a d of about 111.2 km.
	 */
	public static double haversine(String[] args) {
		Double lat1 = Double.parseDouble(args[0]);
		Double lon1 = Double.parseDouble(args[1]);
		Double lat2 = Double.parseDouble(args[2]);
		Double lon2 = Double.parseDouble(args[3]);
		Double getLatitude = toRad(lat2 - lat1);
		Double getLongitude = toRad(lon2 - lon1);
		Double a = Math.sin(getLatitude / 2) * Math.sin(getLatitude / 2)
				+ Math.cos(toRad(lat1)) * Math.cos(toRad(lat2))
				* Math.sin(getLongitude / 2) * Math.sin(getLongitude / 2);
		Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		Double d = 6371 * c;
		return d;
	}

	private static Double toRad(Double value) {
		return value * Math.PI / 180;
	}
}
