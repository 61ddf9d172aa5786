/*
 * Holds the product list plus two flags saying whether subscriptions or single payments exist.
 */
package com.sollario.infinitypro.object.config;

import java.util.ArrayList;

public class AppConfig_Payments {
    public ArrayList<AppConfig_Product> mProductList;
    public boolean hasAppSubscriptions = false;
    public boolean hasAppSinglePayments = false;
}
