// Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap.model): identifies one request to the store.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String mId = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return mId;
    }
}
