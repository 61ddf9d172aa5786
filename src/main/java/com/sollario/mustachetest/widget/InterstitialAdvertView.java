/*
 * Wraps a single PublisherInterstitialAd and keeps its requests in step with AdRequestManager.
 * setConfig sets the ad unit, and makeAdvert requests an ad when the device is online and no
 * request is pending. showAdvert shows an ad that is ready, or sets forceShow so the next load
 * shows it. The listener from getAdListener handles the rest: a load clears the pending flag and
 * shows the ad if forced, a failure retries up to reloadCount times except for error code 3, and
 * closing an ad starts the next request.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.sollario.infinitypro.component.AdRequestManager;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.statics.ReaderManager;

public class InterstitialAdvertView {
    protected AppConfig_Advert mAd;
    protected PublisherInterstitialAd mAdvert;
    public boolean isLoaded = false;
    public boolean mIsPubAdView = false;
    public int orientation = 0; //0 = portrait; 1 = landscape
    protected int loadingOrientation = -1;
    protected int reloadCount = 2;
    public Listeners.Listener_AdChanger mAdChangerListener;
    /**
     * True from the moment makeAdvert sends a request until the ad loads, fails or is closed;
     * makeAdvert sends nothing while it is true.
     */
    protected Boolean requestInProgress = false;
    /**
     * Set when showAdvert finds no ad ready; the next matching load shows the ad at once, and
     * requestFailed clears the flag.
     */
    protected boolean forceShow = false;

    public InterstitialAdvertView(Context context) {
        init(context);
    }

    protected void init(Context context) {
        try {
            mAdvert = new PublisherInterstitialAd(context);
            mAdvert.setAdListener(getAdListener());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected com.google.android.gms.ads.AdListener getAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                try {
                    super.onAdLoaded();
                    isLoaded = true;
                    requestInProgress = false;
                    AdRequestManager.requestCompleted(mAdvert);
                    // If the orientation changed during the load, an attached mAdChangerListener
                    // rebuilds the ad; without one, a new request is made.
                    if (orientation == loadingOrientation) {
                        if (mAdvert != null && forceShow) {
                            forceShow = false;
                            mAdvert.show();
                        }
                        loadingOrientation = -1;
                    } else if (mAdChangerListener != null) {//rebuild ad
                        mAdChangerListener.advertChangeRequired();
                    } else {
                        makeAdvert();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                try {
                    super.onAdFailedToLoad(errorcode);
                    // Error code 3 goes straight to requestFailed without a retry. Other codes
                    // retry while reloadCount lasts: starting from 2, that gives two retries, then
                    // failure.
                    switch (errorcode) {
                        case 3://No Fill
                            requestFailed();
                            break;
                        default:
                            if (reloadCount > 0) {
                                reloadCount--;
                                AdRequestManager.reduceActiveCount();
                                AdRequestManager.requestAdvert(mAdvert);
                            } else {
                                requestFailed();
                            }
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    // Clearing the flag lets makeAdvert load the next interstitial right after
                    // this one closes.
                    requestInProgress = false;
                    makeAdvert();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        };
    }

    public void makeAdvert() {
        try {
            if (mAdvert != null) {
                if (mAd != null) {
                    synchronized (requestInProgress) {
                        // This skips the call while an earlier request is unfinished. When offline
                        // or with an empty ad unit, the flag is left unset so a later call can
                        // still make a request.
                        if (!requestInProgress) {
                            // onResume runs before every request; it does nothing here but can be
                            // overridden.
                            onResume();
                            if (ReaderManager.isOnline() && !TextUtils.isEmpty(mAd.mAdUnit)) {
                                requestInProgress = true;
                                isLoaded = false;
                                if (TextUtils.isEmpty(mAdvert.getAdUnitId()))
                                    mAdvert.setAdUnitId("/" + mAd.mNetwork + "/" + mAd.mAdUnit);
                                Log.e("Morgan", "AdUnitId: " + mAdvert.getAdUnitId());
                                loadingOrientation = orientation;
                                AdRequestManager.requestAdvert(mAdvert);
                            }
                        }
                    }
                } else
                    hideAds(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void requestFailed() {
        try {
            if (mAdvert != null) {
            }
            // Clearing forceShow keeps a later, unrelated load from showing an ad on its own.
            forceShow = false;
            requestInProgress = false;
            AdRequestManager.requestCompleted(mAdvert);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing by default; makeAdvert calls it when no config is set.
     */
    protected void hideAds(boolean viaErrorCallback) {
        //To be overridden to hide Ad, as this is Customizable
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        try {
            if (mAdvert != null) {
                AdRequestManager.removeAdRequest(mAdvert);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null config is ignored. Unlike makeAdvert, this overwrites any ad unit already set.
     */
    public void setConfig(AppConfig_Advert ad) {
        if (ad != null) {
            try {
                this.mAd = ad;
                if (mAdvert != null)
                    mAdvert.setAdUnitId("/" + ad.mNetwork + "/" + ad.mAdUnit);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void showAdvert() {
        try {
            // If the ad is not ready and a request is already in flight, makeAdvert skips, but
            // forceShow stays set, so the pending load shows the ad when it arrives.
            if (mAdvert.isLoaded())
                mAdvert.show();
            else {
                Log.e("Morgan", "Interstitial requested, but advert not loaded");
                forceShow = true;
                makeAdvert();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Touches are ignored, because this wrapper has no view to attach a listener to.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
    }
}
