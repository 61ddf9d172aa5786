/*
 * Serializable holder of ProductUnlock lists: two flat lists, a map from a string key to a list,
 * and a list of string identifiers. It also carries an update flag that starts as false.
 */
package com.sollario.subscriptionservice.subscription.object.config;

import com.sollario.subscriptionservice.subscription.object.ProductUnlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig_ProductsUnlock implements Serializable {
    public boolean hasUpdated = false;

    public ArrayList<ProductUnlock> mApp;
    public ArrayList<ProductUnlock> mReader;
    public HashMap<String, ArrayList<ProductUnlock>> mEditionProductList;
    public ArrayList<String> mFreeEditions;
}
