// Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap.model): the record of one purchase.
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {
    private final String mReceiptId;
    private final String mSku;
    private final ProductType mProductType;
    private final Date mCancelDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date cancelDate) {
        mReceiptId = receiptId;
        mSku = sku;
        mProductType = productType;
        mCancelDate = cancelDate;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public Date getCancelDate() {
        return mCancelDate;
    }

    public boolean isCanceled() {
        return mCancelDate != null;
    }

    @Override
    public String toString() {
        return "Receipt " + mReceiptId + " " + mSku + " " + mProductType;
    }
}
