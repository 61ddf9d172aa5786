/*
 * Shows a full-screen advert that the user dismisses with a swipe, built on AdvertView. It picks a
 * DFP banner size that fits the screen, loads that banner into mDpsContainer, and slides the whole
 * view in and out with paired animations. init prepares the animations and the gesture detector,
 * and setAdConfig sorts the config into mAdvertType. loadDfpAd, with help from sortSpecialAdSize,
 * creates a new PublisherAdView and schedules its request. The load and failure callbacks then
 * either animate the view in or hide it, and the boolean stored under the R.id.metaItem tag picks
 * the animation direction. orientation is compared with loadingOrientation so that a result
 * arriving after a rotation triggers a new request instead of being shown.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.sollario.infinitypro.component.AdRequestManager;
import com.sollario.infinitypro.object.AdvertSizes;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.infinitypro.widget.SpecialWebView;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.SwipeGestureDetector;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;

public class InterstitialAdvert extends AdvertView {

    protected ViewFlipper mInterstitialViewFlipper;
    protected RelativeLayout mDpsContainer;
    protected PublisherInterstitialAd mInterstitialAdvert;
    protected GestureDetector mInterstitialGestureDetector;
    protected View.OnTouchListener mTouchListener;
    /**
     * The two in-animations share one listener, which reveals the view and reports shown(), and
     * the two out-animations share another, which hides the view and reports hidden().
     */
    protected Animation animateIn, animateIn2, animateOut, animateOut2;
    public Listeners.Listener_Interstitial mListener;
    protected int mAdvertType = 0; //0 = no ad unit; 1 = ad unit without sizes; 2 = ad unit with sizes
    protected AdListener mAdListener;
    protected TextView mSwipeToCloseTextV;
    /**
     * Retries left for mInterstitialAdvert when mAdvertType is 1; from 2, a third failure reaches
     * requestFailed, and nothing in this class resets it.
     */
    protected int reloadCount = 2;
    protected SpecialWebView mWebView;

    public InterstitialAdvert(Context context) {
        super(context);
    }

    public InterstitialAdvert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialAdvert(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public InterstitialAdvert(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        try {
            // In the layout editor nothing is set up, so the animations and the detector stay
            // null; touch handling checks the detector for null.
            if (!isInEditMode()) {
                setupAnimations(context);
                // mWebView must already be assigned when this runs, because setupGestureListener
                // only attaches its touch listener to a non-null web view.
                setupGestureListener(context);
                orientation = 0; //0 = portrait; 1 = landscape
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    orientation = 1;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        try {
            mInterstitialViewFlipper = (ViewFlipper) findViewById(R.id.interstitial_viewSwitcher);
            mWebView = (SpecialWebView) findViewById(R.id.interstitial_webView);
            mDpsContainer = (RelativeLayout) findViewById(R.id.advert_dpscontainer);
            mSwipeToCloseTextV = (TextView) findViewById(R.id.advert_swipetorefresh);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupAdView(Context context) {
        try {
            // mAdListener is the listener that loadDfpAd attaches to every new banner; the
            // interstitial gets its listener from a separate getAdListener call.
            mAdListener = getAdListener();
            mInterstitialAdvert = new PublisherInterstitialAd(context);
            mInterstitialAdvert.setAdListener(getAdListener());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Left empty, so no click listener is installed; house-ad clicks arrive through the tapped()
     * gesture instead.
     */
    @Override
    protected void setupHouseAdClickListener() {
    }

    @Override
    public void setAdConfig(AppConfig_Advert config) {
        super.setAdConfig(config);
        try {
            if (!TextUtils.isEmpty(config.mAdUnit)) {
                if (config.mAdvertSizes != null && config.mAdvertSizes.size() > 0)
                    mAdvertType = 2;
                else
                    mAdvertType = 1;
            } else
                mAdvertType = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupAnimations(Context context) {
        try {
            Animation.AnimationListener animateInList = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view stays INVISIBLE while sliding in and becomes VISIBLE only when the
                    // animation ends, which is also when shown() fires.
                    try {
                        setVisibility(View.VISIBLE);
                        if (mListener != null)
                            mListener.shown();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            Animation.AnimationListener animateOutList = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The direction reported to hidden() comes from the metaItem tag and is true
                    // when the tag is unset; the swipe hint is hidden here and shown again by
                    // onAdvertLoaded.
                    setVisibility(View.GONE);
                    if (mListener != null) {
                        boolean outToLeft = true;
                        if (getTag(R.id.metaItem) != null)
                            outToLeft = (boolean) getTag(R.id.metaItem);
                        mListener.hidden(outToLeft);
                    }
                    if (mWebView instanceof WebView)
                        mWebView.loadUrl("");
                    if (mSwipeToCloseTextV != null)
                        mSwipeToCloseTextV.setVisibility(View.INVISIBLE);
                }
            };
            animateIn = AnimationUtils.loadAnimation(context,
                    R.anim.in_from_right);
            // All four animations last 333 ms, the same delay loadDfpAd waits before requesting a
            // banner.
            animateIn.setDuration(333);
            animateIn.setAnimationListener(animateInList);
            animateIn2 = AnimationUtils.loadAnimation(context,
                    R.anim.in_from_left);
            animateIn2.setDuration(333);
            animateIn2.setAnimationListener(animateInList);
            animateOut = AnimationUtils.loadAnimation(context,
                    R.anim.out_to_left);
            animateOut.setDuration(333);
            animateOut.setAnimationListener(animateOutList);
            animateOut2 = AnimationUtils.loadAnimation(context,
                    R.anim.out_to_right);
            animateOut2.setDuration(333);
            animateOut2.setAnimationListener(animateOutList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupGestureListener(Context context) {
        try {
            mInterstitialGestureDetector = new GestureDetector(context, new SwipeGestureDetector(new Listeners.Listener_Swipe() {
                @Override
                public void swipeLeft() {
                    // A left swipe passes false, so animateOut2 (out_to_right) runs; a right swipe
                    // passes true, so animateOut runs.
                    hideInterstitial(false);
                }

                @Override
                public void swipeRight() {
                    hideInterstitial(true);
                }

                @Override
                public void tapped() {
                    // A tap counts as a house-ad click only while the flipper shows child 1, which
                    // loadHouseAd selects; loadDfpAd switches back to child 0.
                    if (mInterstitialViewFlipper != null && mInterstitialViewFlipper.getDisplayedChild() == 1)
                        clickedHouseAd();
                }
            }));
            mTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mInterstitialGestureDetector != null)
                        mInterstitialGestureDetector.onTouchEvent(motionEvent);
                    // Returning true consumes every touch, so the web view's own touch handling
                    // never receives it and only the gesture detector sees it.
                    return true;
                }
            };
            if (mWebView instanceof WebView)
                mWebView.setOnTouchListener(mTouchListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event so the detector receives the whole gesture sequence; only when the
        // detector throws does handling fall back to super.
        try {
            if (mInterstitialGestureDetector != null)
                mInterstitialGestureDetector.onTouchEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports a handled gesture, dispatch stops here and the child views
        // never see the event; any other event reaches the children normally.
        if (mInterstitialGestureDetector != null && mInterstitialGestureDetector.onTouchEvent(ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stores the direction under the metaItem tag. true selects animateIn and animateOut, false
     * selects the "2" variants, and an unset tag behaves like true.
     */
    public void setSwipeDirection(boolean mMoveLeft) {
        try {
            setTag(R.id.metaItem, mMoveLeft);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showInterstitial(boolean mMoveLeft) {
        try {
            // Without a config nothing can load, so the spinner is hidden instead of leaving it
            // spinning.
            if (mAdvertConfig != null)
                makeAdvert();
            else if (mInterstitialSpinner != null && mInterstitialSpinner.getVisibility() != View.INVISIBLE)
                mInterstitialSpinner.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideInterstitial(boolean _outToLeft) {
        try {
            // The out-animation runs only if the view is visible, but isLoaded is cleared in every
            // case.
            if (getVisibility() == View.VISIBLE) {
                if (_outToLeft)
                    startAnimation(animateOut);
                else
                    startAnimation(animateOut2);
            }
            isLoaded = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flips orientation between 0 and 1. Because loadDfpAd saved the old value in
     * loadingOrientation, a load still in flight no longer matches, and onAdvertLoaded requests
     * again instead of showing it; sortSpecialAdSize also swaps width and height for the new
     * value.
     */
    public void requestReload(boolean makeAdvert) {
        try {
            if (orientation == 0)
                orientation++;
            else
                orientation--;
            if (mAdvertConfig != null && makeAdvert)
                makeAdvert();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void loadDfpAd() {
        try {
            // The size is chosen before the view is rebuilt; with no sizes configured, mAdSize
            // keeps whatever value it already had.
            if (mAdvertConfig.mAdvertSizes != null && mAdvertConfig.mAdvertSizes.size() > 0)
                sortSpecialAdSize();
            if (mAdvert != null) {
                // The old banner and its container are emptied before a fresh PublisherAdView
                // replaces it, so only one banner is ever inside mDpsContainer.
                mAdvert.removeAllViews();
                mDpsContainer.removeAllViews();
            }
            mAdvert = new PublisherAdView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            mAdvert.setLayoutParams(params);
            mAdvert.setAdListener(mAdListener);
            mDpsContainer.addView(mAdvert);
            isLoaded = false;
            // With no usable size, nothing is requested and the failure path hides the
            // interstitial.
            if (mAdSize != null) {
                mAdvert.setAdSizes(mAdSize);
                // The ad unit takes the form "/<network>/<unit>" and is set only while the view
                // has none.
                if (TextUtils.isEmpty(mAdvert.getAdUnitId()))
                    mAdvert.setAdUnitId("/" + mAdvertConfig.mNetwork + "/" + mAdvertConfig.mAdUnit);
                mAdvert.setVisibility(View.GONE);
                if (!collapse)
                    mInterstitialSpinner.setVisibility(View.VISIBLE);
                mInterstitialText.setVisibility(View.GONE);
                // Saves the orientation this request is for; onAdvertLoaded compares it with
                // orientation to detect a rotation in the meantime.
                loadingOrientation = orientation;
                if (mHandler != null) {
                    // The request waits 333 ms, the animation length. If mHandler is null, no
                    // request is ever made. The runnable reads mAdvert when it runs, so if another
                    // loadDfpAd replaced the view first, the newer one is requested.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mAdvert != null)
                                    AdRequestManager.requestAdvert(mAdvert);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 333);
                }
                if (mInterstitialViewFlipper != null)
                    mInterstitialViewFlipper.setDisplayedChild(0);
            } else
                requestFailed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses mAdSize from the configured sizes, which are in dp, against the screen area left
     * after the status bar and soft buttons. In landscape each size's width and height are
     * swapped. A size must fit once multiplied by density. For example, at density 2 a portrait
     * 320x480 becomes 640x960 px, which fits in 1080x1700.
     */
    protected void sortSpecialAdSize() {
        try {
            int statusBarHeight = UpdatedStaticUtils.getStatusBarHeight((Activity) getContext());
            int softbuttonsHeight = UpdatedStaticUtils.getSoftButtonsBarHeight((Activity) getContext(), true);
            int softbuttonsWidth = UpdatedStaticUtils.getSoftButtonsBarHeight((Activity) getContext(), false);
            DisplayMetrics metrics = new DisplayMetrics();
            (((Activity) getContext()).getWindowManager().getDefaultDisplay()).getMetrics(metrics);
            int availableWidth = metrics.widthPixels - softbuttonsWidth;
            int availableHeight = metrics.heightPixels - (statusBarHeight + softbuttonsHeight);
            float densityMultiplier = getResources().getDisplayMetrics().density;
            int mWidth = 0;
            int mHeight = 0;
            boolean orientationChanged = false;
            // onAdvertLoaded resets loadingOrientation to -1, so after an ad has been shown this
            // is true as well, and the previous mAdSize does not limit the first entry.
            if (loadingOrientation != orientation)
                orientationChanged = true;
            for (AdvertSizes checkSize : mAdvertConfig.mAdvertSizes) {
                boolean fitsWidthAvailable = false;
                boolean fitsHeigthAvailable = false;
                boolean betterWidth = false;
                boolean betterHeight = false;
                if (orientation == 1) {//landscape
                    mWidth = Integer.parseInt(checkSize.height);
                    mHeight = Integer.parseInt(checkSize.width);
                } else {
                    mWidth = Integer.parseInt(checkSize.width);
                    mHeight = Integer.parseInt(checkSize.height);
                }
                int actualWidth = (int) (mWidth * densityMultiplier);
                int actualHeight = (int) (mHeight * densityMultiplier);
                if (actualWidth <= availableWidth)
                    fitsWidthAvailable = true;
                if (actualHeight <= availableHeight)
                    fitsHeigthAvailable = true;
                // A size replaces mAdSize only if it is at least as large in both dp dimensions.
                // With sizes [300x250, 320x480] that both fit and mAdSize null, 300x250 is taken
                // first, then 320x480 replaces it.
                if (mAdSize != null && !orientationChanged) {
                    // Both the new size and mAdSize are compared in dp.
                    if (mWidth >= mAdSize.getWidth())
                        betterWidth = true;
                    if (mHeight >= mAdSize.getHeight())
                        betterHeight = true;
                } else {
                    // The flag is cleared on the first entry, so only that entry skips the
                    // comparison; later entries are compared with whatever mAdSize then holds.
                    if (orientationChanged)
                        orientationChanged = false;//only change toggle on the first advert
                    betterWidth = true;
                    betterHeight = true;
                }
                if (fitsWidthAvailable && fitsHeigthAvailable && betterWidth && betterHeight)
                    mAdSize = new AdSize(mWidth, mHeight);
            }
            Log.e("kenta", "mAdSize: " + mAdSize);
        } catch (Exception ex) {
            // A non-numeric size string or a non-Activity context ends the loop here, leaving
            // mAdSize as set so far.
            ex.printStackTrace();
        }
    }

    @Override
    protected void loadHouseAd() {
        super.loadHouseAd();
        try {
            // Child 1 holds the house ad and enables the tapped() click path.
            if (mInterstitialViewFlipper != null)
                mInterstitialViewFlipper.setDisplayedChild(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onAdvertFailed() {
        try {
            // Type 2 hands the failure to AdvertView. Type 1 retries the interstitial request
            // while reloadCount lasts, lowering the active count before each retry. Type 0 does
            // nothing.
            if (mAdvertType == 2)
                super.onAdvertFailed();
            else if (mAdvertType == 1) {
                if (reloadCount > 0) {
                    reloadCount--;
                    AdRequestManager.reduceActiveCount();
                    AdRequestManager.requestAdvert(mInterstitialAdvert);
                } else
                    requestFailed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void requestFailed() {
        try {
            // Once setupAdView has created the interstitial, the request is marked complete on it
            // instead of through the parent's handling; either way the view then hides toward the
            // tagged direction.
            if (mInterstitialAdvert != null) {
                requestInProgress = false;
                AdRequestManager.requestCompleted(mInterstitialAdvert);
            } else
                super.requestFailed();
            boolean outToLeft = true;
            if (getTag(R.id.metaItem) != null)
                outToLeft = (boolean) getTag(R.id.metaItem);
            // hideInterstitial animates only if the view is visible, so a failure before it is
            // shown just clears isLoaded.
            hideInterstitial(outToLeft);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onAdvertLoaded() {
        try {
            isLoaded = true;
            // The banner's request is marked complete before any display decision, so a result
            // that arrives after a rotation is still counted as finished.
            AdRequestManager.requestCompleted(mAdvert);
            requestInProgress = false;
            // A mismatch means the orientation changed during the load, so makeAdvert asks again
            // for a size that suits the current orientation.
            if (orientation == loadingOrientation) {
                if (mAdvert != null) {
                    if (mInterstitialSpinner != null)
                        mInterstitialSpinner.setVisibility(View.GONE);
                    mAdvert.setVisibility(View.VISIBLE);
                    // Adds the banner back if it has been detached from the container.
                    if (mAdvert.getParent() == null)
                        mDpsContainer.addView(mAdvert);
                    if (mSwipeToCloseTextV != null)
                        mSwipeToCloseTextV.setVisibility(View.VISIBLE);
                }
                // -1 marks that no load is pending, and makes the next sortSpecialAdSize treat the
                // orientation as changed.
                loadingOrientation = -1;
                if (getVisibility() != View.VISIBLE) {
                    // INVISIBLE keeps the view in the layout but hidden until animateIn's listener
                    // sets it VISIBLE.
                    setVisibility(View.INVISIBLE);
                    boolean outToRight = true;
                    if (getTag(R.id.metaItem) != null)
                        outToRight = (boolean) getTag(R.id.metaItem);
                    if (outToRight)
                        startAnimation(animateIn);
                    else
                        startAnimation(animateIn2);
                }
            } else
                makeAdvert();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onImageAdvertFailed() {
        super.onImageAdvertFailed();
        // Image adverts use the same direction rules: the tag defaults to true.
        boolean outToLeft = true;
        try {
            if (getTag(R.id.metaItem) != null)
                outToLeft = (boolean) getTag(R.id.metaItem);
            hideInterstitial(outToLeft);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onImageAdvertLoaded() {
        super.onImageAdvertLoaded();
        try {
            // If the view is already visible, the slide-in is skipped and the image simply appears
            // in place.
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.INVISIBLE);
                boolean outToRight = true;
                if (getTag(R.id.metaItem) != null)
                    outToRight = (boolean) getTag(R.id.metaItem);
                if (outToRight)
                    startAnimation(animateIn);
                else
                    startAnimation(animateIn2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the interstitial, empties the container and sets it to null, and destroys
        // the banner.
        super.onDestroy();
        try {
            if (mInterstitialAdvert != null)
                AdRequestManager.removeAdRequest(mInterstitialAdvert);
            if (mDpsContainer != null) {
                mDpsContainer.removeAllViews();
                mDpsContainer = null;
            }
            if (mAdvert != null)
                mAdvert.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected int getLayout() {
        // This layout must supply the view IDs that setupViews looks up; a missing one leaves that
        // field null.
        return R.layout.widget_interstitial_advert;
    }
}
