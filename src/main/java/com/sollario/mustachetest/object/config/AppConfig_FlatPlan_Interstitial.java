/*
 * Flat plan entry that also carries an advert; it inherits the design ID and the frequency.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.infinitypro.object.config.AppConfig_Advert;

public class AppConfig_FlatPlan_Interstitial extends AppConfig_FlatPlan {
    public AppConfig_Advert mAdvert;
}
