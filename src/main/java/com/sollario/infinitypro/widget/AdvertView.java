package com.sollario.infinitypro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.AdRequestManager;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.config.AppConfig_Advert;

/**
 * Advert slot: a DFP banner when the config names an ad unit, else a house advert (an image from
 * the config's url, opening its link when tapped). A house advert also stands in when the banner
 * fails. With collapse set, the slot stays hidden until something has loaded.
 */
public class AdvertView extends RelativeLayout {
    public AdSize mAdSize;
    /**
     * When true, the slot takes no space while a request runs or after a failure, and it shows no
     * spinner or failure text.
     */
    public boolean collapse = false;
    public AppConfig_Advert mAdvertConfig;
    protected InfinityProApplication mApplication;
    protected boolean isLoaded = false;
    /**
     * Set by makeAdvert and cleared on every final outcome: the banner or house advert loaded, or
     * the last fallback failed.
     */
    protected boolean requestInProgress = false;
    /**
     * 0 = portrait, 1 = landscape; loadingOrientation is the orientation a request was made in.
     */
    protected int orientation = 0;
    /**
     * -1 until the first banner request.
     */
    protected int loadingOrientation = -1;
    protected PublisherAdView mAdvert;
    protected Handler mHandler;
    protected View mInterstitialSpinner;
    protected TextView mInterstitialText;
    protected ImageView mHouseAdImage;
    protected ViewGroup mAdContainer;

    public AdvertView(Context context) {
        super(context);
        init(context);
    }

    public AdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    public AdvertView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        try {
            mHandler = new Handler();
            // Inflated before the edit-mode check so the layout editor shows the slot. The find
            // and setup calls need the inflated ids.
            inflate(context, getLayout(), this);
            if (!isInEditMode()) {
                // The orientation is read once, here; getHouseAdUrl picks the house advert's url
                // by it.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = 1;
                }
                setupViews();
                setupAdView(context);
                setupHouseAdClickListener();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected int getLayout() {
        return R.layout.widget_advert;
    }

    protected void setupViews() {
        try {
            mInterstitialSpinner = findViewById(R.id.advert_spinner);
            mInterstitialText = (TextView) findViewById(R.id.advert_text);
            mHouseAdImage = (ImageView) findViewById(R.id.advert_houseImage);
            mAdContainer = (ViewGroup) findViewById(R.id.advert_container);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupAdView(Context context) {
    }

    protected void setupHouseAdClickListener() {
        try {
            if (mHouseAdImage != null) {
                mHouseAdImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedHouseAd();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setApplication(InfinityProApplication application) {
        mApplication = application;
    }

    public void setAdConfig(AppConfig_Advert config) {
        mAdvertConfig = config;
    }

    /**
     * Requests the advert the config describes; one request at a time.
     */
    public void makeAdvert() {
        try {
            // A call while a request runs is ignored, not queued.
            if (mAdvertConfig == null || requestInProgress) {
                return;
            }
            requestInProgress = true;
            isLoaded = false;
            if (collapse) {
                setVisibility(View.GONE);
            }
            // An ad unit wins over the house advert, which then serves only as the banner's
            // fallback.
            if (!TextUtils.isEmpty(mAdvertConfig.mAdUnit)) {
                loadDfpAd();
            } else if (!TextUtils.isEmpty(getHouseAdUrl())) {
                loadHouseAd();
            } else {
                requestFailed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadDfpAd() {
        try {
            // The previous banner is released from AdRequestManager, destroyed and detached before
            // its replacement is made, so one slot never holds two.
            if (mAdvert != null) {
                AdRequestManager.removeAdRequest(mAdvert);
                mAdvert.destroy();
                if (mAdvert.getParent() != null) {
                    ((ViewGroup) mAdvert.getParent()).removeView(mAdvert);
                }
            }
            mAdvert = new PublisherAdView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Any non-zero subject switches a boolean rule on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            mAdvert.setLayoutParams(params);
            // Without a size of its own, the slot asks for a standard 320x50 dp banner.
            mAdvert.setAdSizes(mAdSize != null ? mAdSize : AdSize.BANNER);
            // Example: network 1234 and unit home give the ad unit id /1234/home.
            mAdvert.setAdUnitId("/" + mAdvertConfig.mNetwork + "/" + mAdvertConfig.mAdUnit);
            mAdvert.setAdListener(getAdListener());
            // Hidden until onAdvertLoaded shows it.
            mAdvert.setVisibility(View.GONE);
            if (mAdContainer != null) {
                mAdContainer.addView(mAdvert);
            } else {
                addView(mAdvert);
            }
            if (mHouseAdImage != null) {
                mHouseAdImage.setVisibility(View.GONE);
            }
            if (mInterstitialText != null) {
                mInterstitialText.setVisibility(View.GONE);
            }
            // A collapsed slot is hidden anyway, so it gets no spinner.
            if (!collapse && mInterstitialSpinner != null) {
                mInterstitialSpinner.setVisibility(View.VISIBLE);
            }
            loadingOrientation = orientation;
            // Every outcome reports back to AdRequestManager through requestCompleted, and
            // removeAdRequest is called when a banner is replaced or destroyed.
            AdRequestManager.requestAdvert(mAdvert);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each banner gets a listener of its own; both outcomes pass straight to onAdvertLoaded or
     * onAdvertFailed.
     */
    protected AdListener getAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    onAdvertLoaded();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    onAdvertFailed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    protected void onAdvertLoaded() {
        try {
            isLoaded = true;
            requestInProgress = false;
            // The banner has loaded: AdRequestManager is released before the slot is shown.
            AdRequestManager.requestCompleted(mAdvert);
            if (mInterstitialSpinner != null) {
                mInterstitialSpinner.setVisibility(View.GONE);
            }
            if (mAdvert != null) {
                mAdvert.setVisibility(View.VISIBLE);
            }
            if (collapse) {
                setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The banner failed: a house advert takes its place when the config has one.
     */
    protected void onAdvertFailed() {
        try {
            if (!TextUtils.isEmpty(getHouseAdUrl())) {
                // The banner's request is done, but requestInProgress stays true until the house
                // advert loads or fails.
                AdRequestManager.requestCompleted(mAdvert);
                loadHouseAd();
            } else {
                requestFailed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void requestFailed() {
        try {
            requestInProgress = false;
            isLoaded = false;
            // mAdvert is null when no banner was ever requested.
            if (mAdvert != null) {
                AdRequestManager.requestCompleted(mAdvert);
            }
            if (mInterstitialSpinner != null) {
                mInterstitialSpinner.setVisibility(View.GONE);
            }
            if (collapse) {
                setVisibility(View.GONE);
            } else if (mInterstitialText != null) {
                mInterstitialText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The landscape url when there is one and the screen is landscape, else the portrait url.
     */
    protected String getHouseAdUrl() {
        if (mAdvertConfig == null) {
            return null;
        }
        // Portrait is the fallback for both orientations: an empty mUrlLand in landscape gives
        // mUrlPort.
        if (orientation == 1 && !TextUtils.isEmpty(mAdvertConfig.mUrlLand)) {
            return mAdvertConfig.mUrlLand;
        }
        return mAdvertConfig.mUrlPort;
    }

    protected void loadHouseAd() {
        try {
            if (mAdvert != null) {
                // A failed banner gives way to the house advert.
                mAdvert.setVisibility(View.GONE);
            }
            // Without the image view or an image handler, the house advert counts as failed.
            if (mHouseAdImage == null || mApplication == null || mApplication.mImageHandler == null) {
                onImageAdvertFailed();
                return;
            }
            if (!collapse && mInterstitialSpinner != null) {
                mInterstitialSpinner.setVisibility(View.VISIBLE);
            }
            mHouseAdImage.setVisibility(View.VISIBLE);
            mApplication.mImageHandler.loadImage(mHouseAdImage, getHouseAdUrl(), true, new Listeners.Listener_ImageLoader() {
                @Override
                public void complete(String data) {
                    onImageAdvertLoaded();
                }

                @Override
                public void failed(String data) {
                    onImageAdvertFailed();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void onImageAdvertLoaded() {
        try {
            isLoaded = true;
            requestInProgress = false;
            if (mInterstitialSpinner != null) {
                mInterstitialSpinner.setVisibility(View.GONE);
            }
            // A collapsed slot opens now that there is something to show.
            if (collapse) {
                setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void onImageAdvertFailed() {
        try {
            if (mHouseAdImage != null) {
                mHouseAdImage.setVisibility(View.GONE);
            }
            requestInProgress = false;
            isLoaded = false;
            if (mInterstitialSpinner != null) {
                mInterstitialSpinner.setVisibility(View.GONE);
            }
            if (collapse) {
                setVisibility(View.GONE);
            } else if (mInterstitialText != null) {
                mInterstitialText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the house advert's link.
     */
    protected void clickedHouseAd() {
        try {
            if (mAdvertConfig != null && !TextUtils.isEmpty(mAdvertConfig.mLink)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdvertConfig.mLink));
                // The context need not be an activity, and starting an activity from any other
                // context needs NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lifecycle hooks of the screen showing the advert; the loaded advert stays as it is.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        try {
            if (mHandler != null) {
                // Drops anything posted through mHandler so nothing runs on the destroyed view.
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mAdvert != null) {
                AdRequestManager.removeAdRequest(mAdvert);
                mAdvert.destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
