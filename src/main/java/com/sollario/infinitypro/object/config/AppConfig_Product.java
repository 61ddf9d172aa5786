/*
 * Holds one purchasable product's id, Android bundle id, type, name and list of purchase options.
 */
package com.sollario.infinitypro.object.config;

import com.sollario.infinitypro.object.PurchaseOptions;

import java.util.ArrayList;

public class AppConfig_Product {
    public String mProductID;
    public String mProductBundleAndroid;
    public String mType;
    public ArrayList<PurchaseOptions> mProductOptions;
    public String mName;

    public AppConfig_Product(){

    }
}
