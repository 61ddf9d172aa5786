/*
 * Shows one advert page image and opens the advert's click-through URI when the image is tapped.
 * onCreateView finds the spinner and image view and attaches the click listener. onActivityCreated
 * then restores any saved page and calls loadAdvert. loadAdvert picks the landscape or portrait
 * image for the current orientation. A path starting with "/" is decoded from local storage;
 * anything else goes to the Volley image loader. Each step catches and prints its own exceptions,
 * so a failure leaves the page without an image instead of stopping the fragment.
 */
package com.sollario.readersdk.fragments.subsections;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.objects.AdvertReaderPage;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.VolleyImageView;

import java.io.File;

public class Fragment_Advert extends Fragment_Basic {

    //Args
    protected static final String ARGS_ADVERT = "advert";

    /**
     * Page to display, held in a public field. It is written to the instance state on save and
     * read back in onActivityCreated. When it is null, loadAdvert only logs in debug builds.
     */
    public AdvertReaderPage advertReaderPage;

    protected ProgressBar mLoadingSpinner;
    /**
     * Accepts either a remote image through setImageUrl or an already decoded bitmap through
     * setLocalImageBitmap, depending on the branch taken in loadAdvert.
     */
    protected VolleyImageView mImageView;

    protected View.OnClickListener mImageClickListener;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onActivityCreated checks, so a recreated fragment gets
        // the page back without its arguments.
        outState.putSerializable(ARGS_ADVERT, advertReaderPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Both views are looked up on the root view returned by the base class; the cast to
            // VolleyImageView fails inside the try if the layout holds another type.
            mLoadingSpinner = (ProgressBar) rootView.findViewById(R.id.readerAdvert_loadingSpinner);
            mImageView = (VolleyImageView) rootView.findViewById(R.id.readerAdvert_imageView);
            mImageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        userClickedAdvert();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            mImageView.setOnClickListener(mImageClickListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // With no saved state, the field keeps whatever value it already had; a saved value
            // overrides it.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(ARGS_ADVERT)) {
                    advertReaderPage = (AdvertReaderPage) savedInstanceState.getSerializable(ARGS_ADVERT);
                }
            }
            // Runs after onCreateView, so mImageView is already assigned when loadAdvert uses it.
            loadAdvert();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reader_advert;
    }

    protected void loadAdvert() {
        try {
            // getResources needs the fragment to be attached, so nothing loads while it is
            // detached.
            if (isAdded()) {
                // The spinner is hidden before any image request starts, so it does not stay up
                // while Volley fetches a remote image.
                hideLoadingSpinner();
                if (advertReaderPage != null) {
                    // 2 is Configuration.ORIENTATION_LANDSCAPE; every other value, including
                    // undefined and square, takes the portrait branch.
                    if (getResources().getConfiguration().orientation == 2) { //Landscape
                        // A leading "/" marks an absolute local file path, which is decoded here;
                        // values such as a web URL are passed to the shared image loader instead.
                        if (advertReaderPage.readerAdvert.imageLandscape.startsWith("/")) {
                            loadAdvertFromFile(advertReaderPage.readerAdvert.imageLandscape);
                        } else {
                            mImageView.setImageUrl(advertReaderPage.readerAdvert.imageLandscape, RequestQueueSingleton.getInstance().getImageLoader());
                        }
                    } else { //Portrait
                        if (advertReaderPage.readerAdvert.imagePortrait.startsWith("/")) {
                            loadAdvertFromFile(advertReaderPage.readerAdvert.imagePortrait);
                        } else {
                            mImageView.setImageUrl(advertReaderPage.readerAdvert.imagePortrait, RequestQueueSingleton.getInstance().getImageLoader());
                        }
                    }
                } else {
                    if (Consts.isDebug) {
                        Log.e("DevLog", "Advert is null");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the file in two passes. The first pass reads only the dimensions; the second decodes
     * the bitmap at the computed sample size.
     */
    protected void loadAdvertFromFile(String filePath) {
        try {
            File image = new File(filePath);

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decodeFile only fills outWidth and outHeight
            // and allocates no pixels.
            bmOptions.inJustDecodeBounds = true;

            if (Consts.isDebug) {
                Log.w("DevLog", "attempting to decode file: " + image.getAbsolutePath());
            }
            BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
            // getWidth and getHeight report 0 until the view has been laid out, so the sample size
            // then depends on how calculateInSampleSize treats a zero target.
            int sampleSize = StaticUtils.calculateInSampleSize(bmOptions, mImageView.getWidth(), mImageView.getHeight());
            if (Consts.isDebug) {
                Log.w("DevLog", "SampleSize: " + sampleSize);
            }
            // The computed sampleSize is applied so this decode is scaled down to fit the view.
            bmOptions.inSampleSize = sampleSize;
            // Must be cleared, or the second decode would again return only bounds and a null
            // bitmap.
            bmOptions.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
            // decodeFile returns null when the file is missing or cannot be decoded; the view is
            // then left unchanged.
            if (bitmap != null) {
                if (Consts.isDebug) {
                    Log.w("DevLog", "Bitmap not null, setting");
                }
                mImageView.setLocalImageBitmap(bitmap);
            } else {
                if (Consts.isDebug) {
                    Log.e("DevLog", "Bitmap was null, d'oh");
                }
            }
        } catch (OutOfMemoryError ooMex) {
            ooMex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when the page, its advert or the click URI is null or empty; otherwise it hands
     * the URI to whichever app handles ACTION_VIEW.
     */
    protected void userClickedAdvert() {
        try {
            if(advertReaderPage != null) {
                ReaderAdvert advert = advertReaderPage.readerAdvert;
                if (advert != null) {
                    if (advert != null && !TextUtils.isEmpty(advert.userClickUri)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(advert.userClickUri));
                        // If no app can handle the URI, startActivity throws
                        // ActivityNotFoundException, which the catch below absorbs.
                        startActivity(i);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * View changes must run on the main thread. When called on another thread, the change is
     * posted to the spinner's message queue instead of being applied directly.
     */
    protected void hideLoadingSpinner() {
        try {
            // Skips the work when the spinner is missing or already GONE.
            if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
                if (Looper.getMainLooper().equals(Looper.myLooper())) {
                    mLoadingSpinner.setVisibility(View.GONE);
                } else {
                    mLoadingSpinner.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mLoadingSpinner.setVisibility(View.GONE);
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
}
