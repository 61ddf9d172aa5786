/*
 * Shows one Image in a fragment: the picture, loaded from mImage.mImagePath through the shared
 * ImageHandler, and a details panel with title and caption. onActivityCreated creates the Handler,
 * shows the spinner, restores mImage from saved state if present and calls updateContent.
 * onConfigurationChanged re-inflates the layout and calls updateContent again. updateContent posts
 * the text updates to the Handler and starts the image load, whose result reaches
 * onDownloadComplete; that method reveals the image and hides the spinner. The image view's tag
 * records the URL being loaded and stops a second load into the same view.
 */
package com.sollario.mustachetest.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.Image;

public class Fragment_Image extends Fragment_MustacheBasic {
    public static final String TAG = "tester";
    //bundle keys
    public static final String SAVEDSTATE_IMAGE = "mImage";

    //Widget Data
    protected ImageView mImageView;
    /**
     * Panel holding the title and caption. It is only made visible while isSelected is true and at
     * least one of them has text.
     */
    protected ViewGroup mImageDetails;
    protected TextView mTitle, mDescription;
    protected ProgressBar mImageProgressSpinner;

    //Variables
    public boolean isSelected=false;//helper for image taps - use to see if selected and should show infomation
    /**
     * Created in onActivityCreated. Until then, updateContent's text update, showProgressBar and
     * onDownloadComplete post nothing.
     */
    protected Handler mHandler;

    /**
     * Public so it can be assigned before onActivityCreated. When state is restored, the saved
     * copy replaces it.
     */
    public Image mImage;
    protected ImageHandler mImageHandler;
    /**
     * This is applied in onActivityCreated and again after a configuration change, so it must be
     * set before onActivityCreated runs.
     */
    public View.OnClickListener mImageClick; //if activtiy wants to override click


    public Fragment_Image() {
        //Default Constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = super.onCreateView(inflater, container, savedInstanceState);
        setupViews(mRootView);
        return mRootView;
    }

    /**
     * Looks up the widgets in a freshly inflated root, both at creation and after re-inflation.
     * Title and description are searched inside the details panel. If that panel is missing, the
     * lookup throws and the spinner field keeps its previous value.
     */
    protected void setupViews(View rootView){
        if(rootView != null) {
            try {
                mImageView = rootView.findViewById(R.id.imageView);

                mImageDetails = rootView.findViewById(R.id.imageDetails);
                mTitle = mImageDetails.findViewById(R.id.imageTitle);
                mDescription = mImageDetails.findViewById(R.id.imageDescription);

                mImageProgressSpinner = rootView.findViewById(R.id.imageProgressSpinner);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_image;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        try {

            // Created before the superclass call and before showProgressBar, because every UI
            // update here is posted through it and skipped while it is null.
            mHandler = new Handler();

            super.onActivityCreated(savedInstanceState);

            showProgressBar(true);

            if (mImageView != null && mImageClick != null) {
                mImageView.setOnClickListener(mImageClick);
            }

            // A saved copy overrides any mImage assigned before creation.
            if (savedInstanceState != null) {
                mImage = savedInstanceState.getParcelable(SAVEDSTATE_IMAGE);
            }

            //set data on activation
            updateContent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public void updateContent(){
        try {

            if (isAdded() && getActivity() != null) {

                if (mHandler != null) {
                    // Set the text
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The checks are repeated inside the Runnable because the fragment
                                // may be detached by the time it runs.
                                if (isAdded() && getActivity() != null && mImage != null) {
                                    if (!TextUtils.isEmpty(mImage.mTitle)) {
                                        // Text is only applied, and the panel only shown, while
                                        // isSelected is true. When it is not selected, a non-empty
                                        // title leaves the views as they were.
                                        if (isSelected) {
                                            if (mTitle != null) {
                                                mTitle.setText(mImage.mTitle);
                                            }
                                            if (mImageDetails != null) {
                                                mImageDetails.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        if (mTitle != null) {
                                            mTitle.setVisibility(View.GONE);
                                        }
                                    }

                                    if (!TextUtils.isEmpty(mImage.mCaption)) {
                                        if (isSelected) {
                                            if (mDescription != null) {
                                                mDescription.setText(Html.fromHtml(mImage.mCaption));
                                            }
                                            if (mImageDetails != null) {
                                                mImageDetails.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        if (mDescription != null) {
                                            mDescription.setVisibility(View.GONE);
                                        }
                                    }

                                    // With neither title nor caption, the panel is hidden whatever
                                    // isSelected is, and the caption text is cleared.
                                    if (TextUtils.isEmpty(mImage.mTitle) && TextUtils.isEmpty(mImage.mCaption)) {
                                        if (mDescription != null) {
                                            mDescription.setText("");
                                        }
                                        if (mImageDetails != null) {
                                            mImageDetails.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                //load total image
                if (mImage != null && mImageView != null) {
                    // The load only starts when both an image and an image view exist. Otherwise
                    // the else branch below just hides the spinner.
                    mImageHandler = ImageHandler.getInstance();
                    if (!TextUtils.isEmpty(mImage.mImagePath)) {
                        //set photo
                        if (mImageView.getTag() == null) {
                            String photoUrl = mImage.mImagePath;
                            mImageView.setTag(photoUrl);
                            Listeners.Listener_ImageLoader imageListener = new Listeners.Listener_ImageLoader() {
                                @Override
                                public void complete(String url) {
                                    onDownloadComplete(url);
                                }

                                @Override
                                public void failed(String url) {
                                    // Failure takes the same path as success: the spinner is
                                    // hidden and, because the tag still matches the URL, the view
                                    // is made visible.
                                    onDownloadComplete(url);
                                    Log.e(TAG, "bad image");
                                }
                            };
                            mImageHandler.loadImage(mImageView, photoUrl, false, imageListener);
                        }
                    } else {
                        // An empty path only hides the spinner. Passing null leaves the image
                        // view's visibility unchanged.
                        onDownloadComplete(null);
                        Log.e(TAG, "bad image");
                    }
                }else{
                    onDownloadComplete(null);
                    Log.e(TAG, "bad image");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save our own state now
        outState.putParcelable(SAVEDSTATE_IMAGE, this.mImage);
        super.onSaveInstanceState(outState);
    }

    public void resetImageZoom(){
        //stub
    }

    /**
     * Reveals the image only when url is non-empty and equals the view's tag, so a result for a
     * URL no longer assigned to the current view is ignored. The spinner is hidden whenever the
     * image view exists, whether or not the URL matched.
     */
    protected void onDownloadComplete(final String url){
        try {

            if (isAdded() && getActivity() != null) {
                if(mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (isAdded() && getActivity() != null) {

                                if (mImageView != null) {
                                    //show the image once it belongs to this url
                                    if (mImageView != null && !TextUtils.isEmpty(url) && mImageView.getTag().equals(url)) {
                                        mImageView.setVisibility(View.VISIBLE);
                                    }

                                    showProgressBar(false);
                                }
                            }
                        }
                    });
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // The layout is rebuilt in place inside the fragment's existing root view, not by
            // replacing the fragment.
            ViewGroup vg = (ViewGroup) getView();
            if (vg != null) {
                if(mImageView != null){
                    mImageView.setTag(null);
                }
                vg.removeAllViewsInLayout();
                // Inflating with vg as the parent attaches the new views and returns vg itself, so
                // setupViews searches the whole root.
                View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_image, vg);
                setupViews(rootView);
                if (mImageView != null && mImageClick != null) {
                    mImageView.setOnClickListener(mImageClick);
                }
                // The freshly inflated image view has no tag, so this call loads the image into it
                // again.
                updateContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The update is posted to mHandler and does nothing if the fragment is detached when it runs.
     * The hidden state is INVISIBLE, so the spinner keeps its layout space.
     */
    public void showProgressBar(final boolean show){
        try{
            if (isAdded() && getActivity() != null) {
                if(mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isAdded() && getActivity() != null && mImageProgressSpinner != null) {
                                    if (show) {
                                        mImageProgressSpinner.setVisibility(View.VISIBLE);
                                    } else {
                                        mImageProgressSpinner.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }



}
