// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.doubleclick): an ad request. The ad
// service is not rebuilt: a request fills nothing, and the ad reports that through its AdListener.
package com.google.android.gms.ads.doubleclick;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherAdRequest {
    /** The real SDK's error code for a request that the ad server answered with no ad. */
    static final int ERROR_CODE_NO_FILL = 3;

    private PublisherAdRequest() {}

    /** Answers the request for the given ad unit: no ad, reported to the listener on the main thread. */
    void answer(String adUnitId, final AdListener listener) {
        Log.i("Ads", "no ad for " + adUnitId);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public static final class Builder {
        public Builder() {}

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
