// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.doubleclick): a full-screen ad. The
// ad service is not rebuilt: a load reports no fill to the AdListener, so there is never an ad to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private AdListener mAdListener;
    private String mAdUnitId;

    public PublisherInterstitialAd(Context context) {}

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        request.answer(mAdUnitId, mAdListener);
    }

    /**
     * Always false here, where the SDK returns true once a load has succeeded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("Ads", "interstitial " + mAdUnitId + " not loaded");
    }
}
