// Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap.model): the answer to getPurchaseUpdates.
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus mRequestStatus;
    private final UserData mUserData;
    private final List<Receipt> mReceipts;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, UserData userData, List<Receipt> receipts) {
        mRequestStatus = requestStatus;
        mUserData = userData;
        mReceipts = receipts;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public List<Receipt> getReceipts() {
        return mReceipts;
    }

    /**
     * Always false, unlike Amazon's, which flags further receipts.
     */
    public boolean hasMore() {
        return false;
    }
}
