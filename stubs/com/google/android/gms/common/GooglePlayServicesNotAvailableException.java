// Stand-in for Google Play services (com.google.android.gms.common): thrown when the services are missing.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
