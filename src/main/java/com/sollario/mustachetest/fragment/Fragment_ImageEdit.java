/*
 * Shows one Image full-screen in a zoomable TouchImageView, with a close button that goes back.
 * onActivityCreated takes the image from saved state, then from mImage if it is already set, then
 * from the ARGS_IMAGEEDIT_IMAGE argument. It then hands the image to initImageView, which starts
 * the load through ImageHandler. The spinner shown at start is hidden when the load completes or
 * fails, when the view reports a new image, or at once when there is no valid URL.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.Image;
import com.sollario.mustachetest.widget.TouchImageView;

public class Fragment_ImageEdit extends Fragment_MustacheBasic {
    public static final String TAG = "tester";
    //bundle keys
    public static final String ARGS_IMAGEEDIT_IMAGE = "imageEditUrl";
    public static final String SAVEDSTATE_IMAGEEDIT = "mImageEdit";

    //Widget Data
    protected TouchImageView mImageView;
    protected ImageView mCloseBtn;
    protected ProgressBar mImageProgressSpinner;

    //Variables
    protected Handler mHandler;
    /**
     * Public so it can be assigned before onActivityCreated, in which case the arguments are not
     * read.
     */
    public Image mImage;
    protected ImageHandler mImageHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView != null) {
            mImageView = rootView.findViewById(R.id.imageView);
            mCloseBtn = rootView.findViewById(R.id.closeButton);
            mImageProgressSpinner = rootView.findViewById(R.id.imageProgressSpinner);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Created first, so that showProgressBar, which posts through it, works from the next
        // lines on.
        mHandler = new Handler();
        super.onActivityCreated(savedInstanceState);

        showProgressBar(true);

        // The sources are tried in this order: saved state, then an mImage already set, then the
        // arguments. If none applies, initImageView is never called and the spinner stays visible.
        if (savedInstanceState != null) {
            //On Rotation or Reclaim
            mImage = savedInstanceState.getParcelable(SAVEDSTATE_IMAGEEDIT);
            initImageView();
        } else if(mImage != null) {
            initImageView();
        } else {
            Bundle extras = getArguments();
            if (extras != null) {
                if (extras.containsKey(ARGS_IMAGEEDIT_IMAGE)) {
                    // The value under this key is read as a parcelable Image, not as a URL string.
                    mImage = extras.getParcelable(ARGS_IMAGEEDIT_IMAGE);
                    initImageView();
                }
            }
        }

        if(mCloseBtn != null){
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getActivity() != null){
                        // Closing is left to the activity's back handling.
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Needs an image whose path URLUtil.isValidUrl accepts, and an image view that exists.
     * Otherwise the spinner is hidden and an error is logged.
     */
    private void initImageView() {

        if (mImage != null && URLUtil.isValidUrl(mImage.mImagePath) && mImageView != null) {

            // This is another way the spinner gets hidden. It fires when the view's image changes,
            // but only while the fragment still has a view.
            mImageView.setOnImageChangedListener(new TouchImageView.ImageSetListener() {
                @Override
                public void imageChanged() {

                    if (getView() != null) {
                        showProgressBar(false);
                    }
                }
            });

            mImageHandler = ImageHandler.getInstance();


            // The tag holds the URL being shown, and it is set to the same value again below.
            mImageView.setTag(mImage.mImagePath);
            if (!TextUtils.isEmpty(mImage.mImagePath)) {
                //set photo
                String photoUrl = mImage.mImagePath;
                mImageView.setTag(photoUrl);
                Listeners.Listener_ImageLoader imageListener = new Listeners.Listener_ImageLoader() {
                    @Override
                    public void complete(String url) {
                        showProgressBar(false);
                    }

                    @Override
                    public void failed(String url) {
                        showProgressBar(false);
                        Log.e(TAG, "bad image");
                    }
                };
                mImageHandler.loadImage(mImageView, photoUrl, false, imageListener);
            } else {
                showProgressBar(false);
                Log.e(TAG, "bad image");
            }
        }else{
            showProgressBar(false);
            Log.e(TAG, "bad image");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mImage is written after the superclass call. onActivityCreated reads it back under the
        // same key.
        outState.putParcelable(SAVEDSTATE_IMAGEEDIT, mImage);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_imageedit;
    }

    /**
     * Posts the spinner change to mHandler. It does nothing before mHandler exists or once the
     * fragment is detached, and the hidden state is INVISIBLE.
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
