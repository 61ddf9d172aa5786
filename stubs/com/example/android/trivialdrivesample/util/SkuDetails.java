// Stand-in for the Play billing helper of Google's TrivialDrive sample (com.example.android.trivialdrivesample.util): the store's details of a product.
package com.example.android.trivialdrivesample.util;

public class SkuDetails {
    private final String mType;
    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    public SkuDetails(String type, String sku, String title, String description, String price) {
        mType = type;
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getType() {
        return mType;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }
}
