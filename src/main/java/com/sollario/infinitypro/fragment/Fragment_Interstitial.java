/*
 * Shows one configured advert inside a fragment and keeps its size matched to the screen
 * orientation. onCreateView finds the AdvertView; onActivityCreated, when both the ad config and
 * that view exist, calls loadAdvert, which sets a size chosen by getAdSize, hands over the
 * application and config, then builds the ad 300 ms later through the view's message queue. A
 * configuration change repeats loadAdvert with the new orientation, and pause, resume and destroy
 * are forwarded to the advert view.
 */
package com.sollario.infinitypro.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_Interstitial extends Fragment_Basic {

    /**
     * Must be assigned before onActivityCreated for an advert to load on creation.
     */
    public AppConfig_Advert mInterstitialAd;

    protected AdvertView mAdvert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            mAdvert = (AdvertView) view.findViewById(R.id.advert);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (mInterstitialAd != null && mAdvert != null) {
                loadAdvert(getResources().getConfiguration());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Reloads so the advert size follows the new orientation; if mAdvert is null, the
            // exception is caught inside loadAdvert.
            loadAdvert(newConfig);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadAdvert(Configuration configuration) {
        try {

            // The size is set before the config and before makeAdvert, so the build uses the size
            // for the current orientation.
            mAdvert.mAdSize = getAdSize(configuration);

            mAdvert.setApplication(application);
            mAdvert.setAdConfig(mInterstitialAd);

            // makeAdvert runs 300 ms later on the view's message queue; the check inside skips it
            // if the fragment was detached or the view cleared in that time.
            mAdvert.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isAdded() && mAdvert != null) {
                            mAdvert.makeAdvert();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 300);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On an extra-large tablet, portrait gives 550x700 and any other orientation 450x450;
     * otherwise portrait gives 320x480 and any other orientation 480x320. If an exception is
     * thrown, MEDIUM_RECTANGLE is returned instead.
     */
    protected AdSize getAdSize(Configuration configuration) {
        AdSize adSize = null;
        try {
            if (StaticUtils.isXLargeTablet(getActivity())) {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    adSize = new AdSize(550, 700);
                } else {
                    adSize = new AdSize(450, 450);
                }
            } else {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    adSize = new AdSize(320, 480);
                } else {
                    adSize = new AdSize(480, 320);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            adSize = AdSize.MEDIUM_RECTANGLE;
        }
        return adSize;
    }

    @Override
    protected int getLayout() {
        // Layout id given to the base class; onCreateView looks up R.id.advert in the view it
        // returns.
        return R.layout.fragment_interstitial;
    }

    @Override
    public void onPause() {
        // The advert is paused before the superclass pauses, mirroring onResume, which resumes it
        // after.
        try {
            if (mAdvert != null) {
                mAdvert.onPause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mAdvert != null) {
                mAdvert.onResume();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The advert is destroyed before the superclass tears the fragment down.
        try {
            if (mAdvert != null) {
                mAdvert.onDestroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

}
