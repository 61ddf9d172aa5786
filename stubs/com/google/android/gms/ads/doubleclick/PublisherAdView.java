// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.doubleclick): a banner ad view. The
// ad service is not rebuilt: the view stays empty, and each load reports no fill to its AdListener.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends ViewGroup {
    private AdListener mAdListener;
    private AdSize[] mAdSizes;
    private String mAdUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
        requestLayout();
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

    public void destroy() {
        mAdListener = null;
        removeAllViews();
    }
}
