package com.sollario.subscriptionservice.subscription.object.config;

import java.util.HashMap;

public class AppConfig_InAppPurchase {
    public String mName, mBundle;
    /**
     * Starts null; the values are boxed, so looking up an absent key gives null, not false.
     */
    public HashMap<String,Boolean> mUnlocks;
}
