// Stand-in for Google Play services (com.google.android.gms.location): how often and how precisely
// locations are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long mInterval = 3600000;
    long mFastestInterval = 600000;
    int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest() {}

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
