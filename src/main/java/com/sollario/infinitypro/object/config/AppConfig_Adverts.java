/*
 * Groups five AppConfig_Advert entries, one per named ad placement.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_Adverts {
    public AppConfig_Advert mLeaderboard, mInterstitial, mMpu, mSectionInterstitial, mCoverWrap;
}
