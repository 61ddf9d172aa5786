/*
 * Shows one highlighted primary edition (its cover, a download button and download progress) above
 * a grid of the other editions, and a placeholder when there are none. assignViews finds the
 * primary views and initializeFragment wires their clicks. loadEditions then picks the primary
 * edition, may drop it from mEditionList, and calls loadPrimaryEdition to load the cover and set
 * the download button. A download click either cancels a running download or starts one with an
 * EditionDownloadListener. That listener is cached by edition guid in mDownloadListeners and
 * mapped in mDownloadListenersMap to the views its callbacks update. Every callback posts its view
 * changes through View.post, so they run on the UI thread. onResume calls loadPrimaryEdition again
 * so the button matches the current download state.
 */
package com.sollario.infinitypro.fragment.content.edition.phone.singlepublicationhighlight;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_SingleHighlight;
import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.infinitypro.widget.HorizontalDivider;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.HashMap;

public class Fragment_Edition_SinglePublicationHighlight extends Fragment_Edition_Basic {
    /**
     * Divider found inside mArchiveContent and themed in applyTheme; it stays null when
     * mArchiveContent is null or has no such child.
     */
    protected HorizontalDivider mHorizontalDivider;
    /**
     * Keyed by edition guid, and the value is an EditionDownloadListener stored as Object and cast
     * when read. Further download clicks for the same edition reuse one listener until
     * editionDownloadFinished removes it.
     */
    protected HashMap<String, Object> mDownloadListeners = new HashMap<>();
    /**
     * Keyed by listener instance. The value is a four-slot array: [0] the EditionStub, [1] the
     * CircularProgressBar, [2] the Integer 0, [3] the progress TextView. Callbacks look up their
     * own entry with this, so a callback whose entry is gone changes nothing.
     */
    protected HashMap<Object, Object[]> mDownloadListenersMap = new HashMap<>();

    /**
     * Set once from the first list entry in loadEditions and kept across later reloads. Until then
     * it is null, so a click on the primary image passes null to openEdition, which ignores it.
     */
    protected EditionStub mPrimaryEditionStub;
    protected View mPrimaryEditionContainer, mPrimaryEditionCover, mPrimaryEditionImage;
    protected TextView mPrimaryEditionTitle, mPrimaryEditionProgressText;
    protected CircularProgressBar mPrimaryProgressBar;
    protected Button mPrimaryEditionDownloadButton, mPrimaryEditionPurchaseButton;
    protected ImageView mPrimaryEditionImageView;
    protected ProgressBar mPrimaryIndeterminateProgressBar;
    protected View mNoContentContainer;
    protected TextView mNoContentTextView;

    @Override
    protected void assignViews() {
        // The base step runs first; rootView, mSwipeRefresh and mArchiveContent are only read
        // after it.
        super.assignViews();

        // This block has its own try, so a failure here does not stop the view lookups below.
        try {
            application = InfinityProApplication.getInstance();
            // Pull-to-refresh is switched off on devices that are not phones.
            if (!application.isPhone) {
                if (mSwipeRefresh != null) mSwipeRefresh.setEnabled(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // One try covers every lookup, so a failed cast stops the remaining assignments and leaves
        // those fields null; most later uses check for null.
        try {
            // The primary image is a sub-layout, and its inner views are found inside it. Ids such
            // as edition_imageView therefore resolve to the copy in this container.
            mPrimaryEditionImage = rootView.findViewById(R.id.editionContent_primaryEdition_image);
            if (mPrimaryEditionImage != null) {
                mPrimaryEditionImageView = (ImageView) mPrimaryEditionImage.findViewById(R.id.edition_imageView);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPrimaryEditionImageView.getLayoutParams();

                mPrimaryProgressBar = (CircularProgressBar) mPrimaryEditionImage.findViewById(R.id.edition_progressBar);
                mPrimaryIndeterminateProgressBar = (ProgressBar) mPrimaryEditionImage.findViewById(R.id.edition_indeterminateprogressBar);
                mPrimaryEditionProgressText = (TextView) mPrimaryEditionImage.findViewById(R.id.edition_downloadingtext);
                mPrimaryEditionCover = mPrimaryEditionImage.findViewById(R.id.edition_imageViewCover);
            }

            if (mArchiveContent != null) {
                mHorizontalDivider = (HorizontalDivider) mArchiveContent.findViewById(R.id.editionContent_horizontalDivider);
            }

            mPrimaryEditionContainer = rootView.findViewById(R.id.editionContent_primaryEdition_container);
            mPrimaryEditionTitle = (TextView) rootView.findViewById(R.id.editionContent_primaryEdition_title);
            if (mPrimaryEditionTitle != null) {
                // TextView.setTextSize(float) takes scaled pixels, so this is 23sp.
                mPrimaryEditionTitle.setTextSize(23);
            }
            mPrimaryEditionDownloadButton = (Button) rootView.findViewById(R.id.editionContent_primaryEdition_download);
            mPrimaryEditionPurchaseButton = (Button) rootView.findViewById(R.id.editionContent_primaryEdition_purchase);

            mNoContentContainer = rootView.findViewById(R.id.editionContent_nocontent);
            mNoContentTextView = (TextView) rootView.findViewById(R.id.editionContent_nocontent_text);

            // The title is hidden whether or not its size was set above.
            if (mPrimaryEditionTitle != null) mPrimaryEditionTitle.setVisibility(View.GONE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initializeFragment() {
        super.initializeFragment();

        try {
            if (mPrimaryEditionDownloadButton != null) {
                // A click either starts or cancels the primary download, depending on the current
                // state (see downloadPrimaryEdition).
                mPrimaryEditionDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            //Download the primary edition
                            downloadPrimaryEdition();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            if (mPrimaryEditionImage != null) {
                mPrimaryEditionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            //open the primary edition
                            openEdition(mPrimaryEditionStub, -1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            if (mPrimaryProgressBar != null) {
                // The progress colour starts at the colour for a progress value of 0.
                application.mStyleHandler.setProgressColor(mPrimaryProgressBar, 0);

                float density = getResources().getDisplayMetrics().density;
                // The stroke is 8dp converted to pixels. For example, density 2.0 gives (int) 16.0
                // = 16 px, and density 1.5 gives 12 px.
                mPrimaryProgressBar.setStrokeWidth((int) (8.0f * density));
                mPrimaryProgressBar.setShowRemaining(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void loadEditions() {
        // mEditionList is only read after the base step.
        super.loadEditions();

        try {
            if (mEditionList != null && mEditionList.size() > 0) {
                // This build flag decides whether the primary edition is removed from the grid or
                // shown there as well.
                boolean removeZero = getResources().getBoolean(R.bool.buildFlag_archive_removeZero);

                NoContentAvailable(false);

                // First load: index 0 becomes the primary edition. With the list [A, B, C] and
                // removeZero true, the primary is A and the grid keeps [B, C]. With removeZero
                // false, the grid keeps all three.
                if (mPrimaryEditionStub == null) {
                    mPrimaryEditionStub = mEditionList.get(0);

                    //Remove the primary edition from the list
                    if (removeZero) {
                        mEditionList.remove(0);
                    }
                } else if (removeZero) {
                    int listL = mEditionList.size();
                    int toDelete = -1;

                    for (int i = 0; i < listL; i++) {
                        if (mEditionList.get(i).mEditionGuid.equals(mPrimaryEditionStub.mEditionGuid)) {
                            toDelete = i;
                            break;
                        }
                    }

                    if (toDelete != -1) {
                        mEditionList.remove(toDelete);
                    }
                }

                //Finally load the primary edition
                if (mPrimaryEditionStub != null) {
                    loadPrimaryEdition();
                }
            }
            else if (mPrimaryEditionStub != null) {
                loadPrimaryEdition();
            }
            else {
                // No list and no primary: the primary container and the grid are hidden and the
                // placeholder is shown.
                NoContentAvailable(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches three containers together: true shows only the placeholder, and false shows the
     * primary container and grid but hides the placeholder. Each view is null-checked.
     */
    protected void NoContentAvailable(boolean isNoContent) {
        try {
            if (isNoContent) {
                if (mPrimaryEditionContainer != null) mPrimaryEditionContainer.setVisibility(View.GONE);
                if (mArchiveContent != null) mArchiveContent.setVisibility(View.GONE);
                if (mNoContentContainer != null) mNoContentContainer.setVisibility(View.VISIBLE);
            }
            else {
                if (mPrimaryEditionContainer != null) mPrimaryEditionContainer.setVisibility(View.VISIBLE);
                if (mArchiveContent != null) mArchiveContent.setVisibility(View.VISIBLE);
                if (mNoContentContainer != null) mNoContentContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadPrimaryEdition() {
        try {
            // Builds the cover URL from a string template by replacing the {EID} and {HEIGHT}
            // placeholders. It then appends page number 1 and the publication guid as query
            // parameters.
            String imagePath = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", mPrimaryEditionStub.mEditionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize) + "&pnum=" + Integer.toString(1) + "&pguid=" + mPrimaryEditionStub.mPubGuid;

            // The image view's tag holds the last URL requested, and the load is skipped when the
            // same URL is already set (case is ignored). This lets onResume and reloads refresh
            // the button without fetching the cover again. A tag that is not a String and not null
            // also skips the load.
            Object imageViewTag = mPrimaryEditionImageView.getTag();
            if (imageViewTag == null || ((imageViewTag instanceof String) && !((String) imageViewTag).equalsIgnoreCase(imagePath))) {
                mPrimaryEditionImageView.setTag(imagePath);
                InfinityProApplication.mImageHandler.loadImage(mPrimaryEditionImageView, imagePath, true);
            }

            if (mPrimaryEditionDownloadButton != null) {
                // Visibility is only set when it differs from the current value.
                int currentVisibility = mPrimaryEditionDownloadButton.getVisibility();
                //Hide the download button once the edition is downloaded
                if (ReaderManager.isDownloadedEdition(mPrimaryEditionStub.mEditionGuid)) {
                    if (currentVisibility != View.GONE) mPrimaryEditionDownloadButton.setVisibility(View.GONE);
                }
                else {
                    if (currentVisibility != View.VISIBLE) mPrimaryEditionDownloadButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void downloadPrimaryEdition() {
        try {
            //If user is already downloading the edition then cancel
            if (ReaderManager.isDownloadingEdition(mPrimaryEditionStub.mEditionGuid, mPrimaryEditionStub.mPubGuid)) {
                ReaderManager.cancelEditionDownload(mPrimaryEditionStub.mEditionGuid, mPrimaryEditionStub.mPubGuid);

                //Update button text
                mPrimaryEditionDownloadButton.setText(application.getTranslatedString(R.string.str_download));

                //Remove the cover image
                if (mPrimaryEditionCover.getVisibility() != View.INVISIBLE) {
                    mPrimaryEditionCover.setVisibility(View.INVISIBLE);
                }

                //Reset the progress indicator
                mPrimaryProgressBar.setProgress(0);
                mPrimaryEditionProgressText.setText("0%");
                // The ring colour is reset to the colour for 0 along with its value.
                application.mStyleHandler.setProgressColor(mPrimaryProgressBar, 0);
            } else {
                //Warn the user if the edition is already downloading
                if (ReaderManager.isDownloadingEdition(mPrimaryEditionStub.mEditionGuid, mPrimaryEditionStub.mPubGuid)) {
                    Looper myLooper = Looper.myLooper();
                    // Toasts are shown on the main looper. From any other thread the toast goes
                    // through runOnUiThread, and the fragment must still be attached when it runs.
                    if (myLooper == Looper.getMainLooper()) {
                        Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isAdded() && getActivity() != null) {
                                        Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    return;
                }

                // Reuses the listener cached for this guid, so only one listener exists per
                // edition until editionDownloadFinished clears it.
                Listeners.EditionDownloadListener dListener = (Listeners.EditionDownloadListener) mDownloadListeners.get(mPrimaryEditionStub.mEditionGuid);
                if (dListener == null) {
                    dListener = new Listeners.EditionDownloadListener() {
                        @Override
                        public void editionInQueue() {
                            Log.w("Robin", "SinglePublicationHighlight: edition queued");
                        }

                        @Override
                        public void updateEditionProgress(final Integer progress) {
                            try {
                                // Each callback finds its views through its own map entry, not the
                                // fields. Once the entry is removed, later callbacks are ignored.
                                Object[] dListenerObjects = mDownloadListenersMap.get(this);
                                if (dListenerObjects != null) {
                                    final CircularProgressBar progressBar = (CircularProgressBar) dListenerObjects[1];
                                    final TextView progressText = (TextView) dListenerObjects[3];

                                    //Negative progress switches to the indeterminate indicator
                                    if (progress < 0) {
                                        if (mPrimaryIndeterminateProgressBar != null) {
                                            mPrimaryIndeterminateProgressBar.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (mPrimaryIndeterminateProgressBar != null) {
                                                            mPrimaryIndeterminateProgressBar.setVisibility(View.VISIBLE);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                        // The ring and text come from the map array, while the
                                        // spinner comes from the field. Each change is posted to
                                        // its own view.
                                        if (progressBar != null) {
                                            progressBar.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (progressBar != null) {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                        if (progressText != null) {
                                            progressText.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (progressText != null) {
                                                            progressText.setVisibility(View.GONE);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        //Update the text of the mPrimaryEditionDownloadButton
                                        if (mPrimaryEditionDownloadButton != null) {
                                            mPrimaryEditionDownloadButton.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        mPrimaryEditionDownloadButton.setText(application.getTranslatedString(R.string.str_cancel));
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                        //Show the cover
                                        if (mPrimaryEditionCover != null && mPrimaryEditionCover.getVisibility() != View.VISIBLE) {
                                            mPrimaryEditionCover.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (mPrimaryEditionCover.getVisibility() != View.VISIBLE) {
                                                            mPrimaryEditionCover.setVisibility(View.VISIBLE);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                        //Hide any indeterminate bar
                                        if (mPrimaryIndeterminateProgressBar != null) {
                                            mPrimaryIndeterminateProgressBar.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (mPrimaryIndeterminateProgressBar != null) {
                                                            mPrimaryIndeterminateProgressBar.setVisibility(View.GONE);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                        if (progressBar != null) {
                                            progressBar.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (progressBar != null) {
                                                            // The ring colour depends on the progress value and
                                                            // is set before the value itself.
                                                            application.mStyleHandler.setProgressColor(progressBar, progress);

                                                            progressBar.setProgress(progress);
                                                            progressBar.setVisibility(View.VISIBLE);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                        if (progressText != null) {
                                            progressText.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (progressText != null) {
                                                            // For example, progress 42 shows as "42%".
                                                            progressText.setText(String.valueOf(progress) + "%");
                                                            progressText.setVisibility(View.VISIBLE);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void editionDownloadFinished() {
                            try {
                                // When the download finishes, both the map entry and the cached
                                // listener are removed, so the next click builds a fresh listener.
                                Object[] dListenerObjects = mDownloadListenersMap.get(this);
                                if (dListenerObjects != null) {
                                    final EditionStub stub = (EditionStub) dListenerObjects[0];
                                    final TextView progressText = (TextView) dListenerObjects[3];

                                    //Remove from container
                                    mDownloadListenersMap.remove(this);
                                    mDownloadListeners.remove(stub.mEditionGuid);

                                    if (progressText != null) {
                                        progressText.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The cover overlay and download button are made
                                                    // INVISIBLE, which keeps their layout space, and the
                                                    // label is reset. loadPrimaryEdition later changes
                                                    // the button to GONE once the edition counts as
                                                    // downloaded.
                                                    if (mPrimaryEditionCover.getVisibility() != View.INVISIBLE) {
                                                        mPrimaryEditionCover.setVisibility(View.INVISIBLE);
                                                    }

                                                    if (mPrimaryEditionDownloadButton.getVisibility() != View.INVISIBLE) {
                                                        mPrimaryEditionDownloadButton.setVisibility(View.INVISIBLE);
                                                    }

                                                    mPrimaryEditionDownloadButton.setText(application.getTranslatedString(R.string.str_download));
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

                        @Override
                        public void editionDownloadFailed(final DownloaderException exception) {
                            try {
                                // The error name is only logged when Consts.isDebug is set.
                                if (Consts.isDebug)
                                    Log.w("Robin", "Exception: " + exception.error().name());

                                Object[] dListenerObjects = mDownloadListenersMap.get(this);
                                if (dListenerObjects != null) {
                                    final TextView progressText = (TextView) dListenerObjects[3];

                                    if (progressText != null) {
                                        progressText.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // No failure toast is shown for a cancelled request,
                                                    // such as one stopped by the cancel path above. Any
                                                    // other error shows one.
                                                    if (exception != null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
                                                        Toast.makeText(progressText.getContext(), application.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                                    }

                                                    //Remove the cover
                                                    if (mPrimaryEditionCover.getVisibility() != View.INVISIBLE) {
                                                        mPrimaryEditionCover.setVisibility(View.INVISIBLE);
                                                    }

                                                    // The download button is shown again with the
                                                    // download label so the user can retry.
                                                    if (mPrimaryEditionDownloadButton.getVisibility() != View.VISIBLE) {
                                                        mPrimaryEditionDownloadButton.setVisibility(View.VISIBLE);
                                                    }

                                                    //Reset
                                                    mPrimaryEditionDownloadButton.setText(application.getTranslatedString(R.string.str_download));
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                    //Remove from container
                                    mDownloadListenersMap.remove(this);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                    mDownloadListeners.put(mPrimaryEditionStub.mEditionGuid, dListener);
                }

                //Map the listener to the edition stub and its progress views
                Object[] dListenerObjects = mDownloadListenersMap.get(dListener);
                if (dListenerObjects == null) {
                    dListenerObjects = new Object[4];
                }
                dListenerObjects[0] = mPrimaryEditionStub;
                dListenerObjects[1] = mPrimaryProgressBar;
                dListenerObjects[2] = 0;
                dListenerObjects[3] = mPrimaryEditionProgressText;
                // The entry is stored before the download starts, so a callback that arrives
                // straight away still finds its views.
                mDownloadListenersMap.put(dListener, dListenerObjects);

                //Download the edition
                application.downloadEdition(getActivity(), mPrimaryEditionStub, dListener, false, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void openEdition(EditionStub stub, int position) {
        // A null stub, for example before the first load, is ignored.
        if (stub != null) {
            try {
                //Call on edition click
                onEditionClicked(stub, position);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void setupLayoutManager() {
        try {
            // The number of grid columns comes from the current screen orientation, and items are
            // laid out vertically.
            mLayoutManager = new GridLayoutManager(getActivity(), application.getEditionSpanCount(getResources().getConfiguration().orientation));
            ((GridLayoutManager) mLayoutManager).setOrientation(GridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter() {
        // Replaces the base adapter with the single-highlight adapter for the grid.
        return new Adapter_EditionContent_SingleHighlight(application);
    }

    @Override
    public void applyTheme() {
        // Themes the base views first, then the divider, both buttons and the placeholder text
        // owned by this class.
        super.applyTheme();

        try {
            //Apply theme to divider
            if (mHorizontalDivider != null) {
                mHorizontalDivider.applyTheme();
            }

            //Apply theme to download and purchase buttons
            if (mPrimaryEditionDownloadButton != null) {
                applyThemeToButton(mPrimaryEditionDownloadButton);
            }

            if (mPrimaryEditionPurchaseButton != null) {
                applyThemeToButton(mPrimaryEditionPurchaseButton);
            }

            if (mNoContentTextView != null) {
                mNoContentTextView.setTypeface(mTypeface);
                mNoContentTextView.setTextColor(application.mStyleHandler.getAppFontColour());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives a button a state selector background from the header and tint colours, and a text
     * selector with the same two colours in the other order. Nothing is changed when application
     * or its mStyleHandler is null.
     */
    protected void applyThemeToButton(Button button) {
        try {
            if (application != null && application.mStyleHandler != null) {
                int primaryColour = application.mStyleHandler.getHeaderBackgroundColour();
                int tintColour = application.mStyleHandler.getTintColour();
                Drawable drawable = application.mStyleHandler.selectorBackgroundColor(primaryColour, tintColour, true);

                if (drawable != null) {
                    // View.setBackground exists from API 16 (Jelly Bean); older versions use
                    // setBackgroundDrawable instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        button.setBackground(drawable);
                    } else {
                        button.setBackgroundDrawable(drawable);
                    }
                }

                button.setTypeface(mTypeface);
                button.setTextColor(application.mStyleHandler.selectorText(tintColour, primaryColour));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        // This layout must contain the editionContent_primaryEdition_* and
        // editionContent_nocontent ids looked up in assignViews.
        return R.layout.fragment_edition_singlepublication_highlight;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // On return to the fragment, the primary view is refreshed so the download button
            // shows downloads finished while it was away. The cover is not fetched again when its
            // URL has not changed.
            if (mPrimaryEditionStub != null) {
                loadPrimaryEdition();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
