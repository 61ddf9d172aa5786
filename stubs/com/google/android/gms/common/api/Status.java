// Stand-in for Google Play services (com.google.android.gms.common.api): the status code of a call.
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= SUCCESS;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public int describeContents() {
        return 0;
    }
}
