// Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap.model): the store's user.
package com.amazon.device.iap.model;

public final class UserData {
    private final String mUserId;

    public UserData(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
