/*
 * Plain holder of display strings, a button tint that defaults to zero, and a list of module
 * configurations.
 */
package com.sollario.subscriptionservice.subscription.object.config;

import java.util.ArrayList;

public class AppConfig_Subscriptions {
    public String mHeroImage, mHeaderImage, mPolicyCopy, mPurchaseURL;
    public int mButtonTint = 0;
    public ArrayList<AppConfig_SubscriptionModule> mModules;
}
