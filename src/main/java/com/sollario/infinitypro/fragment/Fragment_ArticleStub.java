/*
 * Shows one article's headline and image in a fragment, and keeps that article across fragment
 * recreation. On save, the article is parked in the DataHandler singleton under a key made from
 * its uniqueId plus Section, and only that key goes into the Bundle; onActivityCreated reads the
 * key back, fetches the article, removes the entry, then calls setupArticle. setupArticle fills
 * the headline through loadHeadline and starts an image load whose callbacks reach imageLoaded or
 * imageFailed, which do nothing here and are meant for subclasses. Each step catches and prints
 * its own exceptions, so a failure leaves views unfilled instead of ending the fragment.
 */
package com.sollario.infinitypro.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.object.Article;

public class Fragment_ArticleStub extends Fragment_Basic {

    /**
     * Set by the caller before onActivityCreated on a first creation; on recreation it is replaced
     * by the article fetched from DataHandler.
     */
    public Article mArticle;

    protected ImageView mImage;
    protected TextView mHeadline;
    protected View.OnClickListener mShareClickListener;
    protected View.OnClickListener mBookmarkClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // If the inflated view is null, the exception is caught and both fields stay null;
            // later uses of them sit inside their own try blocks.
            mImage = (ImageView) view.findViewById(R.id.article_image);
            mHeadline = (TextView) view.findViewById(R.id.article_headline);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // The key joins uniqueId and Section, e.g. "123" and "News" give "123News", so the
            // same article shown in two sections gets separate entries; if mArticle is null,
            // nothing is saved and no key goes into the Bundle.
            String uniqueId = mArticle.uniqueId + mArticle.Section;
            DataHandler.getInstance().save(uniqueId, mArticle);
            outState.putString("selectedArticle", uniqueId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The superclass still saves its state even when storing the article failed.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            //Fetch article from unique id if this fragment was reloaded
            if (savedInstanceState != null) {
                String articleId = savedInstanceState.getString("selectedArticle");
                // The restored article overrides whatever the caller set; the entry is removed
                // only when found, so each saved entry is used by one restore.
                mArticle = (Article) DataHandler.getInstance().retrieve(articleId);

                if (mArticle != null) {
                    DataHandler.getInstance().remove(articleId);
                }
            }

            // Runs on a first creation too, using the article the caller assigned.
            setupArticle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupArticle() {
        try {
            // Nothing is drawn without an article, once the fragment is detached, or while the
            // inherited application reference is null.
            if (mArticle != null && isAdded() && application != null) {

                loadHeadline();

                if (!TextUtils.isEmpty(mArticle.Image)) {
                    mImage.setTag(mArticle.Image);

                    InfinityProApplication.mImageHandler.loadImage(mImage, mArticle.Image, true, new Listeners.Listener_ImageLoader() {
                        @Override
                        public void complete(String url) {
                            try {
                                // The load finishes asynchronously, possibly after the fragment is
                                // detached, so the hooks run only while it is still attached to an
                                // activity.
                                if (isAdded() && getActivity() != null) {
                                    imageLoaded();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(String url) {
                            try {
                                if (isAdded() && getActivity() != null) {
                                    imageFailed();
                                }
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

    protected void loadHeadline() {
        try {
            // A null or empty headline leaves the TextView untouched, including its typeface and
            // colour.
            if (!TextUtils.isEmpty(mArticle.Headline)) {
                mHeadline.setText(mArticle.Headline);

                Typeface typeface = application.mStyleHandler.mHeadlineTypeface;
                if (typeface != null) {
                    mHeadline.setTypeface(typeface);
                }

                int headlineTextColour = application.mStyleHandler.getHeadlineFontColour();
                // The colour defaults to the style handler's headline colour and switches to its
                // tint colour only when a config exists and mAppPlatId equals 493.
                if (application.mAppConfig != null && application.mAppConfig.mAppPlatId == 493) {
                    headlineTextColour = application.mStyleHandler.getTintColour();
                }
                mHeadline.setTextColor(headlineTextColour);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty hooks for subclasses; the image callbacks call them only while the fragment is
     * attached.
     */
    protected void imageLoaded() {

    }

    protected void imageFailed() {

    }

}
