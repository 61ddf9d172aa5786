package com.sollario.readersdk.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sollario.readersdk.components.Listeners;

/**
 * NetworkImageView that can also show a local bitmap, and that, with a response observer set,
 * loads its url for the observer: the observer is told of the loaded bitmap or the error and
 * decides what to show (usually through setLocalImageBitmap).
 */
public class VolleyImageView extends NetworkImageView {

    protected Listeners.ResponseObserver mResponseObserver;
    /**
     * Set only while a load for the response observer is pending, so it can be cancelled.
     */
    protected ImageLoader.ImageContainer mObservedContainer;
    /**
     * True while the view shows an image it set itself, which NetworkImageView's layout pass
     * would otherwise replace with the default image.
     */
    protected boolean mShowsOwnImage = false;

    public VolleyImageView(Context context) {
        super(context);
    }

    public VolleyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolleyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setResponseObserver(Listeners.ResponseObserver observer) {
        mResponseObserver = observer;
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Without the cancel, a late response for the previous url could reach the observer after
        // the url changed.
        cancelObservedRequest();
        // Captured here, so a later setResponseObserver does not change who hears this load.
        final Listeners.ResponseObserver observer = mResponseObserver;
        if (observer != null && imageLoader != null && !TextUtils.isEmpty(url)) {
            // Show the default image until the observer sets the result.
            mShowsOwnImage = false;
            super.setImageUrl(null, null);
            // Set after the reset, so NetworkImageView's layout pass does not replace what the
            // observer shows.
            mShowsOwnImage = true;
            mObservedContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // An immediate response without a bitmap only means the load has started.
                    if (response.getBitmap() != null) {
                        observer.onSuccess(VolleyImageView.this, response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the default image stays unless the observer sets another.
                    observer.onError(VolleyImageView.this, error);
                }
            });
        } else {
            // Without an observer, a loader or a url, NetworkImageView does its own loading and
            // layout handling.
            mShowsOwnImage = false;
            super.setImageUrl(url, imageLoader);
        }
    }

    /**
     * Shows the bitmap instead of any url, dropping a pending load.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        // NetworkImageView is reset only once, which drops its own pending request so it cannot
        // overwrite this bitmap.
        if (!mShowsOwnImage) {
            super.setImageUrl(null, null);
            mShowsOwnImage = true;
        }
        setImageBitmap(bitmap);
    }

    protected void cancelObservedRequest() {
        if (mObservedContainer != null) {
            mObservedContainer.cancelRequest();
            mObservedContainer = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Skipped so NetworkImageView's reload on layout does not replace an image this view set.
        if (!mShowsOwnImage) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // So the observer is not called for a view that has left the window.
        cancelObservedRequest();
        super.onDetachedFromWindow();
    }
}
