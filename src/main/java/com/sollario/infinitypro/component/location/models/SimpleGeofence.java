package com.sollario.infinitypro.component.location.models;

import com.google.android.gms.location.Geofence;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A single Geofence object, defined by its center and radius.
 */
public class SimpleGeofence implements Serializable {

    // Instance variables
    public String mId;
    public double mLatitude;
    public double mLongitude;
    public float mRadius;
    public int mTransitionType;
    public Calendar endDate;
    public long mExpirationDuration;

    /**
     * Creates a Location Services Geofence object from a
     * SimpleGeofence.
     *
     * @return A Geofence object
     */
    public Geofence toGeofence() {
        Calendar cal = Calendar.getInstance();
        // Expiration is recomputed on every call as time left until endDate, e.g. endDate two
        // hours ahead gives 7200000 ms. A past endDate gives a negative value, and a null endDate
        // throws.
        mExpirationDuration = endDate.getTimeInMillis() - cal.getTimeInMillis();
        return new Geofence.Builder()
                .setRequestId(mId)
                .setCircularRegion(mLatitude, mLongitude, mRadius)
                .setExpirationDuration(mExpirationDuration)
                .setTransitionTypes(mTransitionType)
                .build();
    }
}
