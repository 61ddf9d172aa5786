/*
 * Throttles Google Publisher advert loads across the app using static state: a count of requests
 * in flight and a stack of adverts waiting for a free slot. Each requestAdvert raises the count,
 * and once it passes nine it parks the advert instead of loading it. requestCompleted lowers the
 * count and loads the most recently parked advert into the freed slot. setListenerAndLoadAd wraps
 * a banner's existing listener so that a successful load or a final failure reaches
 * requestCompleted, while earlier failures retry the load.
 */
package com.sollario.infinitypro.component;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.sollario.infinitypro.R;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;
import java.util.Stack;

public class AdRequestManager {
    /**
     * Adverts parked while the count is above nine. They are popped last-in first-out, so the
     * newest parked advert loads first.
     */
    protected static Stack<Object> waitStack = new Stack<Object>();
    /**
     * Incremented once per request, including parked ones. It is decremented by requestCompleted,
     * by reduceActiveCount and by each retry in the failure handler.
     */
    protected static int activeCount = 0;
    protected static ArrayList<Integer> loadingList = new ArrayList<>();
    /**
     * A default request built once and used whenever a caller passes no request.
     */
    protected static PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

    public static void requestAdvert(PublisherAdView adView){
        requestAdvert(adView,null);
    }

    public static void requestAdvert(PublisherAdView adView, PublisherAdRequest request) {
        try {
            activeCount++;
            // A tag of false marks the banner as unfinished; requestCompleted and the load
            // listener set it to true.
            adView.setTag(false);
            // For example, with nine requests counted, the tenth call raises activeCount to 10 and
            // parks the view, which loads only after some completion pops it.
            if (activeCount > 9) {
                waitStack.add(adView);
            } else {
                if (request != null)
                    adView.loadAd(request);
                else
                    adView.loadAd(adRequest);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void requestAdvert(PublisherInterstitialAd adView) {
        try {
            requestAdvert(adView,null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void requestAdvert(PublisherInterstitialAd adView, PublisherAdRequest request) {
        try {
            activeCount++;
            if (activeCount > 9) {
                // Interstitials queue on the same stack and share the same count as banners.
                waitStack.add(adView);
            } else {
                if (request != null)
                    adView.loadAd(request);
                else
                    adView.loadAd(adRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void removeAdRequest(Object adView) {
        try {
            // Removing a parked advert leaves activeCount unchanged; reduceActiveCount adjusts the
            // count separately.
            if (waitStack != null && waitStack.size() > 0)
                waitStack.remove(adView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void reduceActiveCount(){
        try {

            // Frees a slot without starting a parked advert, unlike requestCompleted.
            activeCount--;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestCompleted(Object adView) {
        requestCompleted(adView, null);
    }

    public static void requestCompleted(Object currentAd, PublisherAdRequest request) {
        try {

            if (currentAd instanceof View) {
                View view = (View)currentAd;
                // Only Views carry the finished tag; interstitials are not Views, so they skip
                // this step.
                view.setTag(true);
            }

            activeCount--;

            // The popped advert takes the freed slot without incrementing activeCount, because it
            // was already counted when it was parked. It is loaded with the request passed for the
            // advert that just finished.
            if (waitStack.size() > 0) {
                Object view = waitStack.pop();
                if (view instanceof PublisherAdView) {
                    PublisherAdView adView = (PublisherAdView)view;
                    if (request != null)
                        adView.loadAd(request);
                    else
                        adView.loadAd(adRequest);
                } else if (view instanceof PublisherInterstitialAd) {
                    PublisherInterstitialAd adView = (PublisherInterstitialAd)view;
                    if (request != null)
                        adView.loadAd(request);
                    else
                        adView.loadAd(adRequest);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setListenerAndLoadAd(PublisherAdView mCubeAdView, Context context) {
        setListenerAndLoadAd(mCubeAdView, context,null, true);
    }

    public static void setListenerAndLoadAd(PublisherAdView adViewTemp, final Context context, final PublisherAdRequest request, boolean hideAdFromView) {
        try {
            final PublisherAdView adView = adViewTemp;

            // The listener already on the view is captured, and its onAdClosed,
            // onAdLeftApplication and onAdLoaded are forwarded; failures and onAdOpened are not
            // forwarded.
            final AdListener adListener = adViewTemp.getAdListener();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    super.onAdClosed();
                    try {
                        if (adListener != null)
                            adListener.onAdClosed();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Every error code falls into the default branch, so all failures are handled
                    // the same way.
                    switch (errorCode) {
                        default:
                            try {
                                // Retry the load a limited number of times before hiding the advert
                                if (adView.getTag(R.id.advertreloadcnt) == null) {
                                    // For example, the first failure sets the counter to 2 and
                                    // retries, the next two failures retry at 1 and 0, and the
                                    // fourth failure gives up, so a banner is loaded at most four
                                    // times.
                                    adView.setTag(R.id.advertreloadcnt, 2);
                                    // Each retry decrements before requesting the advert again,
                                    // which counts the request again, keeping one slot per advert.
                                    activeCount--;
                                    adView.setVisibility(View.GONE);
                                    // When offline, nothing is requested: the slot stays released,
                                    // and the view stays hidden with its retry counter kept.
                                    if (ReaderManager.isOnline())
                                        requestAdvert(adView);
                                } else {
                                    int cnt = (Integer)adView.getTag(R.id.advertreloadcnt);
                                    if (cnt > 0) {
                                        cnt--;
                                        adView.setTag(R.id.advertreloadcnt, cnt);
                                        activeCount--;
                                        adView.setVisibility(View.GONE);
                                        if (ReaderManager.isOnline())
                                            requestAdvert(adView);
                                    }
                                    else {
                                        // Giving up hides the banner but still marks it finished.
                                        if (adView != null && adView.getVisibility() != View.GONE)
                                            adView.setVisibility(View.GONE);

                                        adView.setTag(true);
                                        // Clearing the counter gives a later load of the same view
                                        // a fresh retry budget.
                                        adView.setTag(R.id.advertreloadcnt, null);
                                        // Releases this view's slot and lets a parked advert load.
                                        requestCompleted(adView,request);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    try {
                        if (adListener != null)
                            adListener.onAdLeftApplication();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        if (adView != null && adView.getVisibility() != View.VISIBLE)
                            adView.setVisibility(View.VISIBLE);
                        adView.setTag(true);
                        // The slot is released before the original listener hears of the load.
                        requestCompleted(adView,request);
                        adView.invalidate();

                        if (adListener != null)
                            adListener.onAdLoaded();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });

            // hideAdFromView chooses GONE, which frees the layout space, or INVISIBLE, which keeps
            // it; onAdLoaded makes the view visible in either case.
            if (hideAdFromView)
                adView.setVisibility(View.GONE);
            else
                adView.setVisibility(View.INVISIBLE);

            // When offline, the listener is still installed, but no load starts and no slot is
            // counted.
            if (ReaderManager.isOnline())
                requestAdvert(adView,request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
