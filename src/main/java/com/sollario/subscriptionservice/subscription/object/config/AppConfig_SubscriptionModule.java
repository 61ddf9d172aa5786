/*
 * Plain configuration holder. SubscriptionService.hasUnlocks tests mUnlocks by key presence only
 * and ignores the Boolean values.
 */
package com.sollario.subscriptionservice.subscription.object.config;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig_SubscriptionModule {
    public HashMap<String,Boolean> mUnlocks;
    public ArrayList<AppConfig_InAppPurchase> mInApps;
    public String mEnvironment;
    public String mMeta1, mMeta2, mMeta3, mMeta4;
    public String mType;
}
