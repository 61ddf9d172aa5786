// Stand-in for Google Play services (com.google.android.gms.common): thrown when the services need a
// repair the user can make.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
    private final int mConnectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        mConnectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }
}
