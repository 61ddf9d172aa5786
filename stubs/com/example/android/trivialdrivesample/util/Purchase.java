// Stand-in for the Play billing helper of Google's TrivialDrive sample (com.example.android.trivialdrivesample.util): one purchase and its JSON, as the store reports it.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mItemType;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;
    private final String mOriginalJson;

    public Purchase(String itemType, String orderId, String packageName, String sku, String token, String developerPayload) {
        mItemType = itemType;
        mOrderId = orderId;
        mPackageName = packageName;
        mSku = sku;
        mToken = token;
        mDeveloperPayload = developerPayload == null ? "" : developerPayload;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId).put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", mDeveloperPayload).put("purchaseToken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mOriginalJson = json.toString();
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
