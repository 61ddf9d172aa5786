/*
 * Base for RecyclerView adapters that load images and HTML text into row views. The constructor
 * picks one typeface for all text, preferring the headline face, then the body face, then the app
 * face. loadImage tags each ImageView with its URL so that late loader callbacks only change a
 * view still showing that URL. loadText defers its work to the view's message queue and can attach
 * one layout listener per TextView that limits max lines to what fits in the view's height. Views
 * are tracked in a weak-keyed map, so entries vanish once a TextView is garbage-collected.
 */
package com.sollario.infinitypro.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.Listeners;

import java.util.WeakHashMap;

public abstract class Adapter_Basic<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * Maps each TextView to the one layout listener it was given; the containsKey check in
     * loadText stops a recycled view from collecting a second listener.
     */
    protected WeakHashMap<TextView, ViewTreeObserver.OnGlobalLayoutListener> mTextLayoutListeners;
	protected Handler mHandler;
    protected Typeface mTypeface;
    /**
     * Shown instead of a network image when the URL is empty.
     */
    public Drawable mBlankImage;
    /**
     * When true, a view whose image fails to load is hidden with GONE; when false it stays as it
     * was.
     */
    public boolean mHideImageOnFailedLoad = true;
    public InfinityProApplication application;

    public Adapter_Basic(InfinityProApplication _application) {
        application = _application;

        // Each non-null assignment overrides the one before it, so the headline typeface wins,
        // then the body typeface, and the app typeface only applies when neither is set.
        mTypeface = application.mStyleHandler.mAppTypeface;
        if(application.mStyleHandler.mBodyTypeface != null) {
            mTypeface = application.mStyleHandler.mBodyTypeface;
        }
        if(application.mStyleHandler.mHeadlineTypeface != null) {
            mTypeface = application.mStyleHandler.mHeadlineTypeface;
        }

        mTextLayoutListeners = new WeakHashMap<TextView, ViewTreeObserver.OnGlobalLayoutListener>();
        mHandler = new Handler();
    }

    protected void loadImage(final ImageView imageView, String url) {
        try {
            if(imageView != null) {
                if(!TextUtils.isEmpty(url)) {
                    // The tag records which URL this view should show; the callbacks compare
                    // against it.
                    imageView.setTag(url);
                    InfinityProApplication.mImageHandler.loadImage(imageView, url, false, new Listeners.Listener_ImageLoader() {
                        @Override
                        public void complete(String _url) {
                            try {
                                // A recycled view may already have been re-tagged with another
                                // URL, in which case this stale completion is ignored.
                                if (imageView != null && imageView.getTag().equals(_url)) {
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(String _url) {
                            try {
                                if (imageView != null && imageView.getTag().equals(_url) && mHideImageOnFailedLoad) {
                                    imageView.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Showing the blank image as VISIBLE also undoes a GONE left by an earlier
                    // failed load on a recycled view.
                    imageView.setImageDrawable(mBlankImage);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the adapter's chosen typeface and fits max lines to the view's height.
     */
    protected void loadText(final TextView textView, final String text) {
        try {
            loadText(textView, text, mTypeface, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadText(final TextView textView, final String text, final boolean applyMaxLines) {
        try {
            loadText(textView, text, mTypeface, applyMaxLines);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadText(final TextView textView, final String text, final Typeface typeface, final boolean applyMaxLines) {
        try {
            // With a null view or empty text nothing is posted, so the view keeps whatever text it
            // already had.
            if (textView != null && !TextUtils.isEmpty(text)) {
                // The work runs later on the main thread through the view's queue, after any
                // pending layout for the view.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (applyMaxLines) {
                                // The map is shared by every row, so checking and inserting happen
                                // under one lock.
                                synchronized (mTextLayoutListeners) {
                                    if (!mTextLayoutListeners.containsKey(textView)) {
                                        // Fit the max line count to the height available to the view
                                        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                try {
                                                    // Height is zero before the first layout pass; the
                                                    // listener simply waits for a later pass.
                                                    int measuredHeight = textView.getHeight();
                                                    if (measuredHeight > 0) {
                                                        measuredHeight = measuredHeight - (textView.getPaddingBottom() + textView.getPaddingTop());
                                                        // Example: height 130 with 5 padding at top and
                                                        // bottom leaves 120; at a line height of 40 that is
                                                        // 3.0, so 3 lines. Height 100 leaves 90, which is
                                                        // 2.25, floored to 2.
                                                        double numLines = measuredHeight / (double) textView.getLineHeight();
                                                        // Keeps at least one line even when the view is
                                                        // shorter than a single line.
                                                        if (numLines < 1) {
                                                            numLines = 1;
                                                        }
                                                        final int currentMaxLines = TextViewCompat.getMaxLines(textView);
                                                        final int newMaxLines = (int) Math.floor(numLines);
                                                        // Changing max lines triggers another layout and
                                                        // another call to this listener; setting it only
                                                        // when the value differs lets that cycle settle.
                                                        if (currentMaxLines != newMaxLines) {
                                                            // Applied in a later message rather than inside the
                                                            // layout callback itself.
                                                            textView.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        textView.setMaxLines(newMaxLines);
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        };
                                        mTextLayoutListeners.put(textView, listener);
                                        textView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                                    }
                                }
                            }
                            if (typeface != null) {
                                // The style is always NORMAL, whatever style the typeface carries.
                                textView.setTypeface(typeface, Typeface.NORMAL);
                            }
                            // The text is parsed as HTML, so markup in titles is rendered rather
                            // than shown literally.
                            textView.setText(Html.fromHtml(text));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
