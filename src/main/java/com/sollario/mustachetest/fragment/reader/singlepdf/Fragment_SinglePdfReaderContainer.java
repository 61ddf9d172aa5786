/*
 * Hosts a PDF reader for one edition inside a fragment. onActivityCreated builds the download
 * listener, the thumbnail and reader-helper callbacks and a V3_PDFViewCtrl. Loading goes through
 * Mixed_ReaderHelper: it loads content and sections, then opens the PDF from a saved file, from a
 * cache file, or by streaming it from a URL. Callbacks share state through fields: edition,
 * isReady, mDoublePaged, startingPage and pageChange decide what the load and page-change handlers
 * do. View pages are 1-based, while thumbnail positions are 0-based groups that are halved in
 * landscape double-page mode. Edition switches asked for through setEdition are deferred to the
 * next onResume through mLoadEdition.
 */
package com.sollario.mustachetest.fragment.reader.singlepdf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.reader.thumbnail.Adapter_Mixed_ThumbnailGroup;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.component.helper.Mixed_ReaderHelper;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.helpers.AtexHelper;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.widgets.ThumbnailsView;
import com.sollario.readersdkv3.activities.sections.reader.V3_PDFViewCtrl;
import com.sollario.readersdkv3.components.V3_Listeners;
import com.sollario.readersdkv3.core.PS_URLs;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Print;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class Fragment_SinglePdfReaderContainer extends Fragment_Basic implements Listeners.Listener_Reader {

    /**
     * Created in setupReader and set to null by closeDoc(true); most methods check it for null,
     * and check that it holds a document, before use.
     */
    protected V3_PDFViewCtrl mPDFView;
    /**
     * Shown and advanced by mEditionDownloadListener callbacks, and hidden again when a download
     * finishes or fails.
     */
    protected ProgressBar mDownloadProgress;
    /**
     * Posted visible at the start of loadEdition and hidden from onDocumentLoaded; if no document
     * ever loads, it stays visible.
     */
    protected ProgressBar mLoadingSpinner;
    protected String mDefaultImageUrl;

    /**
     * Installed on mPDFView by setReaderListeners; the scale callback built in getToolManager
     * keeps its previousZoom and calculatedZoom fields current.
     */
    protected SinglePdfToolManager mManager;

    /**
     * Null if the inflated layout has no thumbnails_container; every use checks for null first.
     */
    protected ThumbnailsView mThumbnailsContainer;
    /**
     * Looked up only when the buildFlag_reader_blockPageForThumbnails resource is true, otherwise
     * it stays null; clicking it toggles the pages browser.
     */
    protected View mThumbnailsShadow;

    /**
     * Created lazily by createAtexLoader, and only when the ps_use_atex resource is true; closeDoc
     * destroys it and sets it to null, so each loaded document gets a new helper.
     */
    protected AtexHelper mAtexHelper;

    protected MustacheApplication application;

    /**
     * Registered on mPDFView in setReaderListeners; it is the single place where isReady becomes
     * true.
     */
    protected PDFViewCtrl.DocumentLoadListener mDocumentLoadListener;

    /**
     * The edition being shown or queued to show; most loaders dereference it without a null check
     * and rely on the surrounding catch.
     */
    public EditionStub edition;
    /**
     * False from the start of loadEdition until onDocumentLoaded; getPageCount and
     * getPageNumber(int) report 0 or "0" while it is false.
     */
    public boolean isReady;
    /**
     * When true, loadEditionContent opens a single page file instead of the whole edition, and
     * setReaderOrientation keeps presentation mode 1 in landscape.
     */
    public boolean pageMode;
    public boolean singlePageMode;

    private Handler handler;

    /**
     * True while the current document comes from loadDynamic; onResume combines it with
     * asyncCancelled and isReady to decide whether to retry a streamed load.
     */
    public boolean mLoadedDynamically;
    // The edition last streamed into the shared cache.pdf.
    protected static String mSharedCacheEditionGuid;

    /**
     * Defaults to true in landscape in setupReader; the stored reader setting, or a later
     * setDoublePaged call, can override it.
     */
    protected boolean mDoublePaged;
    protected double initialZoom;
    /**
     * Canvas width captured at document load; scaleChange divides the current single-page width by
     * it to get a relative zoom.
     */
    protected double originalWidth;

    public Mixed_ReaderHelper mReaderHelper;

    /**
     * Handed to Mixed_ReaderHelper and ReaderManager; its callbacks update mDownloadProgress and
     * show toasts.
     */
    protected Listeners.EditionDownloadListener mEditionDownloadListener;

    public boolean hideChange = false;

    /**
     * Notified of every page change reported by the view, and told page 0 when new content starts
     * loading.
     */
    protected Listeners.PageChangeListener mExternalPageChangeListener;
    /**
     * Notified only on settled page changes (state 1 or pageChange set), on document load, and on
     * orientation changes.
     */
    public Listeners.PageChangeListener mExtraExternalPageChangeListener;
    public Listeners.Listener_ReaderMenuUpdateMonitor mReaderMenuUpdateMonitor;

    protected Listeners.EditionLoadedListener mEditionLoadedListener;

    /**
     * The last page handled by the page-change path; it is also the page whose file loadSinglePage
     * opens in pageMode.
     */
    public int pageNumber;

    /**
     * Page to show once the next document loads; onDocumentLoaded uses it only when it is
     * positive, then resets it to 0.
     */
    public int startingPage=0;

    protected boolean firstScale = false;

    /**
     * Set when the view reports a failed download event; onResume retries a streamed load that
     * failed before it became ready.
     */
    protected boolean asyncCancelled = false;

    /**
     * When true, the next onPageChange runs the full page-change path whatever its state is, then
     * clears the flag.
     */
    public boolean pageChange = false;

    /**
     * Set by setEdition and consumed by onResume, so an edition switch loads only when the
     * fragment resumes.
     */
    public boolean mLoadEdition = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = MustacheApplication.getInstance();
        handler = new Handler();
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lookups below may fail and leave their fields null; the error is printed and the view is
        // still returned, so later code must tolerate missing widgets.
        View mView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            try {
                mThumbnailsContainer = (ThumbnailsView) mView.findViewById(R.id.thumbnails_container);
                // The shadow view is fetched only when this build flag is set; otherwise
                // mThumbnailsShadow stays null, and openPagesBrowser and the click wiring skip it.
                if(mView.getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails)) {
                    mThumbnailsShadow = mView.findViewById(R.id.readerFragment_thumbnailsShadow);
                }
                mDownloadProgress = (ProgressBar) mView.findViewById( R.id.reader_downloadProgressBar );
                mLoadingSpinner = (ProgressBar)mView.findViewById(R.id.reader_progressBar);
            } catch( Exception ex ) {
                ex.printStackTrace();
            }
        } catch (Throwable e) {}


        return mView;
    }

    @Override
    protected int getLayout() {
        return R.layout.v3_reader_fragv3_reader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Builds the listeners, styles the progress bars and creates mReaderHelper before
        // setupReader runs; setReaderListeners reads mReaderHelper.getUriClickHandler, so this
        // order is required.
        super.onActivityCreated(savedInstanceState);
        try {
            // Each callback hands its UI work to handler and checks isAdded again inside the
            // runnable, because the fragment may detach between posting and running.
            mEditionDownloadListener = new Listeners.EditionDownloadListener() {
                @Override
                public void updateEditionProgress(final Integer progress) {
                    try {
                        if (isAdded() && getActivity() != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A progress update makes the bar visible if an earlier
                                        // finish or failure had hidden it.
                                        if (isAdded() && getActivity() != null && mDownloadProgress != null) {
                                            if (mDownloadProgress.getVisibility() != View.VISIBLE)
                                                mDownloadProgress.setVisibility(View.VISIBLE);
                                            mDownloadProgress.setProgress(progress);
                                        }
                                    } catch( Exception ex ) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch( Exception ex ) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFinished() {
                    try {
                        if (isAdded() && getActivity() != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (isAdded() && getActivity() != null) {
                                            // The toast and the hiding of the bar run only while
                                            // the fragment is still attached when the runnable
                                            // executes.
                                            ReaderManager.displayToast(getActivity(), application.getTranslatedString(R.string.reader_complete), false);
                                            if (mDownloadProgress != null && mDownloadProgress.getVisibility() != View.GONE)
                                                mDownloadProgress.setVisibility(View.GONE);
                                        }
                                    } catch( Exception ex ) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch( Exception ex ) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFailed(DownloaderException exception) {
                    try {
                        if (isAdded() && getActivity() != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (isAdded() && getActivity() != null) {
                                            ReaderManager.displayToast(getActivity(), application.getTranslatedString(R.string.error_downloadFailed), false);
                                            if (mDownloadProgress != null && mDownloadProgress.getVisibility() != View.GONE)
                                                mDownloadProgress.setVisibility(View.GONE);
                                        }
                                    } catch( Exception ex ) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch( Exception ex ) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionInQueue() {
                    try {
                        if (isAdded() && getActivity() != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (isAdded() && getActivity() != null) {
                                            if (mDownloadProgress != null && mDownloadProgress.getVisibility() != View.VISIBLE)
                                                mDownloadProgress.setVisibility(View.VISIBLE);
                                        }
                                    } catch( Exception ex ) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch( Exception ex ) {
                        ex.printStackTrace();
                    }
                }
            };

            // Both drawables of the loading spinner get the app's tint, so it matches whichever
            // mode the bar is drawn in.
            if(mLoadingSpinner != null) {
                application.getMixedStyleHandler().applyTint(mLoadingSpinner.getProgressDrawable());
                application.getMixedStyleHandler().applyTint(mLoadingSpinner.getIndeterminateDrawable());
            }

            mDefaultImageUrl = getString(R.string.urls_getImage);

            if( mThumbnailsContainer != null ) {
                // Turns a thumbnail group index into a 1-based page. In landscape double-page mode
                // group 3 maps to page 6 and group 0 gives 0, which is raised to page 1; otherwise
                // group 3 maps to page 4. The page argument is passed on as the vertical position.
                mThumbnailsContainer.thumbClickListener = new Listeners.ThumbClickListener() {
                    @Override
                    public void pageClicked(int page, int pageGroup) {
                        try {
                            if (isAdded() && getActivity() != null) {
                                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                                int pageN;
                                if (isDoublePaged() && !isPortrait) {
                                    pageN = pageGroup * 2;
                                } else {
                                    pageN = (pageGroup + 1);
                                }

                                if (pageN == 0) {
                                    pageN = 1;
                                }

                                jumpToPage(edition.mEditionGuid, pageN, page);

                                if (application.mUsesTracking) {
                                    // Tracks only the first page of a spread label: "5 & 6" loses
                                    // its spaces to become "5&6" and splits to "5".
                                    String pn = getPageNumber().replace(" ", "").split("&")[0];
                                    application.mTrackingHelper.trackReaderThumbnailClicked(edition, pn);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
            }

            if(mThumbnailsShadow!=null) {
                mThumbnailsShadow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            openPagesBrowser();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            if( mDownloadProgress != null ) {
                MixedStyleHandler styleHandler = MustacheApplication.getInstance().getMixedStyleHandler();

                // The progress drawable is replaced before tinting, so the tint applies to the new
                // drawable and not the one from the layout.
                mDownloadProgress.setProgressDrawable(styleHandler.createDrawable(getActivity()));
                styleHandler.applyTint(mDownloadProgress.getIndeterminateDrawable());
                styleHandler.applyTint(mDownloadProgress.getProgressDrawable());

                mDownloadProgress.setBackgroundColor(styleHandler.getInvertedTintColour());
            }

            // The helper gets the fragment's root view; it must exist here, since the helper is
            // used in the listener wiring that follows.
            mReaderHelper = new Mixed_ReaderHelper(getActivity(), this, (ViewGroup) getView());
            mReaderHelper.mReaderToolsListener = new com.sollario.mustachetest.component.Listeners.Listener_ReaderTools() {
                @Override
                public void pageJump(String pageNumber) {
                    try {
                        if (isAdded() && getActivity() != null && mPDFView != null && mPDFView.getDoc() != null) {
                            if (edition != null && TextUtils.isDigitsOnly(pageNumber)) {
                                jumpToPage(edition.mEditionGuid, Integer.parseInt(pageNumber), 0);
                            }
                        }
                    } catch( Exception ex ) {
                        ex.printStackTrace();
                    }
                }
            };
            mReaderHelper.mEditionDownloadPromptListener = new com.sollario.infinitypro.component.Listeners.Listener_EditionDownloadPrompt() {
                @Override
                public void downloadEditionPrompt() {
                    try {
                        if (isAdded() && getActivity() != null) {
                            downloadEdition(edition);
                        }
                    } catch( Exception ex ) {
                        ex.printStackTrace();
                    }
                }
            };

            // Copies the current references; assigning these fragment fields later does not reach
            // the helper.
            mReaderHelper.mReaderMenuUpdateMonitor = mReaderMenuUpdateMonitor;
            mReaderHelper.mEditionDownloadListener = mEditionDownloadListener;

            // Must come after mReaderHelper is assigned, because the tool manager set up inside
            // takes the helper's URI click handler.
            setupReader();
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * PDFNet is initialized before the view control is created; a failure there is printed and
     * setup continues. The view is added to pdf_container last, after its listeners and tool
     * manager are in place.
     */
    private void setupReader() {
        try {
            String key = "YOUR_PDFNET_LICENSE_KEY";
            PDFNet.initialize(getActivity(), R.raw.pdfnet, key);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }

        try {
            mPDFView = new V3_PDFViewCtrl(getActivity(), null);
            mPDFView.setupThumbnails(true, false, false, 0, 50 * 1024 * 1024, .1);
            mPDFView.setPageSpacing(0, 3, 0, 0);
            mPDFView.setZoomLimits(2, 1.0, 6.0);
            mPDFView.setAntiAliasing(true);
            mPDFView.setImageSmoothing(false);
            mPDFView.setCaching(false);
            mPDFView.setRenderedContentCacheSize(0l);
            mPDFView.setClientBackgroundColor(255, 255, 255, false);

            // Landscape starts double-paged. If the helper reports a stored setting through
            // setDoublePaged, that value replaces this default; setShouldDoublePage is ignored.
            mDoublePaged = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            if (mReaderHelper != null) {
                mReaderHelper.loadDpsSetting(new com.sollario.mustachetest.component.Listeners.Listener_ReaderSettings() {
                    @Override
                    public void setShouldDoublePage(boolean isDoublePaged) {
                    }

                    @Override
                    public void setDoublePaged(boolean isDoublePaged) {
                        mDoublePaged = isDoublePaged;
                    }
                });
            }

            // No document is open yet, so the listener notifications inside setReaderOrientation
            // are skipped by its getDoc checks.
            setReaderOrientation(true);

            setReaderListeners();
            // getView must already exist and contain pdf_container; otherwise the exception is
            // printed and the view control is never attached.
            FrameLayout pdfContainer = (FrameLayout) getView().findViewById(R.id.pdf_container);
            pdfContainer.addView(mPDFView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tool manager and its change listener. The listener writes to the field mManager,
     * not to the local variable, so its zoom tracking only takes effect once setReaderListeners
     * assigns the result.
     */
    protected SinglePdfToolManager getToolManager() {
        SinglePdfToolManager manager = null;
        try {
            manager = new SinglePdfToolManager(mPDFView);
            manager.changeListener = new Listeners.PDFChangeListener() {
                @Override
                public void scaleChange(boolean isFromDoubleTap) {
                    try {
                        if (mPDFView != null) {

                            // Example: a 2000 px canvas in double-page mode gives sngW 1000; with
                            // originalWidth 1000 the zoom is 1.0. Before any document load
                            // originalWidth is 0, and the double division gives infinity or NaN
                            // instead of throwing.
                            int sngW = (int) (mPDFView.getCanvasWidth() / (isDoublePaged() ? 2 : 1));
                            double zoom = sngW / originalWidth;

                            if (mManager!=null) {
                                // The old calculated zoom becomes previousZoom before the new one
                                // is stored, so the two fields always hold the last two scale
                                // results.
                                mManager.previousZoom = mManager.calculatedZoom;
                                mManager.calculatedZoom = zoom;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public boolean onMove() {
                    return false;
                }

                @Override
                public void moved() {

                }

                @Override
                public void tapped() {

                }

                @Override
                public void scaleBegin() {

                }
            };
        } catch ( Exception ex ) {
            ex.printStackTrace();
            // If the listener setup throws, a bare manager with no change listener is returned, so
            // this method returns a new manager whenever its constructor succeeds.
            manager = new SinglePdfToolManager(mPDFView);
        }
        return manager;
    }

    /**
     * Registers the load, page-change and download listeners and installs the tool manager. It
     * does nothing when the fragment is detached or the view control was not created.
     */
    private void setReaderListeners() {
        try {
            if (isAdded() && getActivity() != null && mPDFView != null) {

                mDocumentLoadListener = new PDFViewCtrl.DocumentLoadListener() {
                    @Override
                    public void onDocumentLoaded() {
                        // Steps run in order: mark ready, hide the spinner, record zoom and width,
                        // prepare Atex, build thumbnails, go to the starting page, notify, then
                        // request Atex data for every page.
                        try {
                            if (isAdded() && getActivity() != null) {
                                isReady = true;
                                hideLoadingSpinner();
                                // These two values are the baseline for later scale changes in
                                // getToolManager's callback and onConfigurationChanged.
                                initialZoom = mPDFView.getZoom();

                                originalWidth = mPDFView.getCanvasWidth();

                                createAtexLoader();

                                if (mManager != null) {
                                    mManager.previousZoom = initialZoom;
                                }

                                setupThumbnails();

                                // A pending starting page is applied once and cleared. Otherwise
                                // page 1 is announced directly to both listeners and the thumbnail
                                // highlight.
                                if (startingPage > 0) {
                                    mPDFView.setCurrentPage(startingPage);
                                    startingPage = 0;
                                } else {
                                    if (mExternalPageChangeListener != null)
                                        mExternalPageChangeListener.pageChangedTo(1, null);
                                    if (mExtraExternalPageChangeListener != null)
                                        mExtraExternalPageChangeListener.pageChangedTo(1, null);
                                    pageChanged(1, 1, 1);
                                }

                                // Called with the current edition field, which loadEdition has
                                // already switched to the new edition.
                                if (mEditionLoadedListener != null)
                                    mEditionLoadedListener.editionLoaded(edition);

                                if (mAtexHelper != null) {
                                    int max = mPDFView.getPageCount();
                                    // Atex data is requested for pages 1 through the page count,
                                    // one call per page.
                                    for (int i = 1; i <= max; i++) {
                                        mAtexHelper.downloadAtex(i);
                                    }
                                }
                            }
                        } catch( Exception ex ) {
                            ex.printStackTrace();
                        }
                    }
                };

                mPDFView.addDocumentLoadListener(mDocumentLoadListener);

                mPDFView.setPageChangeListener(new PDFViewCtrl.PageChangeListener() {
                    @Override
                    public void onPageChange(int old_page, int cur_page, int state) {
                        try {
                            if (isAdded() && getActivity() != null) {

                                // The external listener hears every change reported by the view;
                                // the rest of the handling runs only for state 1 or when
                                // pageChange was set by a caller.
                                if (mExternalPageChangeListener != null)
                                    mExternalPageChangeListener.pageChangedTo(cur_page, null);
                                if (state != -1 && pageChange) {
                                }
                                if (state != 0 && pageChange) {
                                }

                                if (state == 1 || pageChange) {
                                    // pageChanged gets the previously stored pageNumber as the old
                                    // page, and pageNumber is updated only afterwards.
                                    pageChanged(pageNumber, cur_page, state);
                                    pageNumber = cur_page;

                                    if (mAtexHelper != null) {
                                        mAtexHelper.pageChange(cur_page);
                                        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

                                        // In landscape double-page mode the left page of the
                                        // spread is also reported; for cur_page 5, Atex gets pages
                                        // 5 and 4. Page 1 has no left partner.
                                        if (isDoublePaged() && !isPortrait && cur_page > 1)
                                            mAtexHelper.pageChange(cur_page - 1);
                                    }

                                    if (mExtraExternalPageChangeListener != null)
                                        mExtraExternalPageChangeListener.pageChangedTo(cur_page, null);

                                    pageChange = false;
                                }
                            }
                        } catch( Exception ex ) {
                            ex.printStackTrace();
                        }
                    }
                });

                // Assigned to the field before it is installed, so the scale callback built in
                // getToolManager can update it; mReaderHelper must be non-null here.
                mManager = getToolManager();
                mManager.uriClickHandler = mReaderHelper.getUriClickHandler();

                mPDFView.setToolManager(mManager);

                mPDFView.setDocumentDownloadListener(new PDFViewCtrl.DocumentDownloadListener() {
                    @Override
                    public void onDownloadEvent(int type, int pnum, int pages_downloaded, int page_count, String message) {
                        try {
                            // type 5 signals a failed download
                            if (isAdded() && getActivity() != null && type == 5) {
                                asyncCancelled = true;
                                Log.e("readerLog", "onDownloadEvent-DOWNLOAD_FAILED - " + message);
                            }
                        } catch( Exception ex ) {
                            ex.printStackTrace();
                        }
                    }
                });

                mPDFView.setSingleTapListener(new V3_Listeners.OnReaderSingleTapListener() {
                    @Override
                    public void onReaderSingleTap(MotionEvent e) {
                    }
                });

            }

        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the thumbnail highlight to the group that holds cur_page. In landscape double-page
     * mode page 5 maps to group 2 and page 1 to group 0; otherwise page 5 maps to group 4.
     */
    protected void pageChanged(int old_page, int cur_page, int state) {
        try {
            if( isAdded() && getActivity() != null ) {
                if ( mThumbnailsContainer != null ) {
                    int page;
                    boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                    page = cur_page;
                    if( isDoublePaged() && !isPortrait ) {
                        page = page / 2;
                    } else {
                        page = page - 1;
                    }
                    mThumbnailsContainer.updateThumbnails(page);
                }
            }
        } catch (Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * View mode 0 is chosen when double-paging matches landscape, or single paging matches
     * portrait, and mode 1 otherwise. Landscape outside pageMode uses presentation mode 5 when
     * double-paged and 1 when not, and resets zoom to 0; every other case uses 1.
     */
    protected void setReaderOrientation(boolean changeMode) {
        try {
            if( mPDFView != null ) {
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

                if( (!isDoublePaged() && isPortrait) || (isDoublePaged() && !isPortrait)) {
                    mPDFView.setPageViewMode(0);
                } else {
                    mPDFView.setPageViewMode(1);
                }

                if((!isPortrait && !pageMode)) {
                    if(isDoublePaged()) {
                        mPDFView.setPagePresentationMode(5);
                    }else{
                        mPDFView.setPagePresentationMode(1);
                    }
                    mPDFView.setZoom(0);
                } else {
                    mPDFView.setPagePresentationMode(1);
                }

                // With changeMode set and a document open, both listeners are told the current
                // page again, so they pick up the new layout.
                if(changeMode) {
                    if(mPDFView.getDoc()!=null && mExternalPageChangeListener!=null)
                        mExternalPageChangeListener.pageChangedTo(mPDFView.getCurrentPage(), null);
                    if(mPDFView.getDoc()!=null && mExtraExternalPageChangeListener!=null)
                        mExtraExternalPageChangeListener.pageChangedTo(mPDFView.getCurrentPage(), null);
                }
            }
        } catch (Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Reuses an existing helper and only switches its edition; edition must be non-null, otherwise
     * the exception is printed and Atex stays without an edition.
     */
    protected void createAtexLoader() {
        try {
            if (getResources().getBoolean(R.bool.ps_use_atex)) {
                if (mAtexHelper == null)
                    mAtexHelper = new AtexHelper(application, mPDFView);

                mAtexHelper.setEdition(edition.mPubGuid, edition.mEditionGuid);
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // The view and Atex are paused before the superclass handles the pause.
        try {
            if( mPDFView != null ) {
                mPDFView.pause();
            }
            if( mAtexHelper != null ) {
                mAtexHelper.onPause();
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumes the helper's download check only when an edition is set and page groups are
            // loaded.
            if (edition != null && mEditionDownloadListener != null && mReaderHelper.mPageGroups != null) {
                mReaderHelper.checkIsDownloading(false);
            }

            if( mPDFView != null ) {
                mPDFView.resume();
            }
            if( mAtexHelper != null ) {
                mAtexHelper.onResume();
            }

            // A deferred edition switch takes priority. Otherwise a streamed load that failed
            // before becoming ready is retried once, with asyncCancelled cleared first.
            if (mLoadEdition) {
                mLoadEdition = false;
                loadEdition(edition);
            }
            else if (mLoadedDynamically && asyncCancelled && !isReady) {
                asyncCancelled = false;
                loadEdition(edition);
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * The Atex helper is always released. The view control is torn down only when destroy is true;
     * loadEdition passes false so the same view can open the next document.
     */
    public void closeDoc(boolean destroy ) {
        try {
            if( mAtexHelper != null ) {
                mAtexHelper.destroy();
                mAtexHelper = null;
            }

            if( mPDFView != null && destroy) {
                mPDFView.closeDoc();
                mPDFView.closeTool();
                mPDFView.destroy();
                mPDFView = null;
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The handler's pending callbacks are removed and the field set to null; later posting
            // methods check for null and skip their UI updates.
            closeDoc(true);

            if( handler != null ) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Frees memory held by the view control; it is a no-op when the view is already
            // destroyed.
            purgePDFViewMemory();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    public void purgePDFViewMemory() {
        try {
            if( mPDFView != null ) {
                mPDFView.purgeMemory();
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Records the zoom after the configuration change; it throws, and the error is
            // printed, if the view control has been destroyed.
            initialZoom = mPDFView.getZoom();
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUseInternalProgressSpinners(boolean showSpinners) {

    }

    /**
     * Switches to a new edition. The thumbnails are hidden, the old document is closed while the
     * view is kept, ready and async flags are reset, and the spinner is shown. The helper then
     * loads content and sections before the PDF is opened.
     */
    @Override
    public void loadEdition(EditionStub _edition) {
        try {
            if (isAdded() && getActivity() != null) {
                if (mThumbnailsContainer instanceof ThumbnailsView) {
                    mThumbnailsContainer.hideThumbnails();
                }

                edition = _edition;

                closeDoc(false);

                isReady = false;

                asyncCancelled = false;

                mLoadedDynamically = false;

                showLoadingSpinner();

                if (mReaderHelper != null) {
                    mReaderHelper.loadContent(edition, new Listeners.CompleteFailedListener() {
                        @Override
                        public void complete() {
                            try {
                                mReaderHelper.checkIsDownloading(true);
                                // The PDF is opened whether the section download completes or
                                // fails, so missing sections never block reading.
                                mReaderHelper.downloadSections(new Listeners.CompleteFailedListener() {
                                    @Override
                                    public void complete() {
                                        loadEditionContent();
                                    }

                                    @Override
                                    public void failed() {
                                        loadEditionContent();
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failed() {

                            Log.e("editionLog", "Failed!");
                        }
                    });
                }
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * The external listener is told page 0 and the extra listener the pending startingPage before
     * opening. mManager must exist whenever mPDFView does, because setReaderListeners creates
     * both.
     */
    protected void loadEditionContent() {
        try {
            if (mExternalPageChangeListener != null)
                mExternalPageChangeListener.pageChangedTo(0, null);
            if (mExtraExternalPageChangeListener != null)
                mExtraExternalPageChangeListener.pageChangedTo(startingPage, null);

            if (mPDFView != null) {
                mManager.mEdition = edition;

                if (pageMode) {
                    loadSinglePage();
                } else {
                    if (isAdded() && getActivity() != null) {
                        loadPDF();
                    }
                }
            }
        }catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens only the page file for edition and pageNumber that the application resolves; errors
     * are printed and the view is left without a document.
     */
    private void loadSinglePage() {
        try {
            PDFDoc doc = new PDFDoc(new FileInputStream(application.getPagePath(application, edition.mEditionGuid, pageNumber)));
            mPDFView.setDoc(doc);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (PDFNetException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the edition with the application, then opens the saved edition if it is
     * downloaded, falling back to loadDynamic when it is not.
     */
    protected void loadPDF() {
        try {
            if (isAdded() && getActivity() != null) {
                application.trackEdition(edition.mPubGuid, edition.mEditionGuid);

                boolean isSavedEdition = ReaderManager.isDownloadedEdition(edition.mEditionGuid);

                if (isSavedEdition) {
                    PDFDoc doc = null;

                    try {
                        String editionUrl = PS_URLs.EDITION_URL + edition.mEditionGuid + "/edition.pdf";
                        String hash = ReaderManager.hash(editionUrl);
                        // The saved file lives at filesDir/pdfs/<pubGuid>/<editionGuid>/<hash>,
                        // where hash is ReaderManager.hash of the edition URL built just above.
                        String editionPath = application.getFilesDir().toString() + "/pdfs/" + edition.mPubGuid + "/" + edition.mEditionGuid + "/" + hash;

                        File editionFile = new File(editionPath);

                        if (editionFile.exists()) {
                            doc = new PDFDoc(new FileInputStream(editionPath));
                        }

                        // A missing file falls back to streaming. An exception while opening an
                        // existing file is only printed, and nothing loads.
                        if (doc != null) {
                            mLoadedDynamically = false;
                            mPDFView.setDoc(doc);

                            // Only local files are polled for rendering here; streamed documents
                            // are not polled from loadDynamic.
                            waitForRendering();
                        } else {
                            loadDynamic();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (PDFNetException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    loadDynamic();
                }
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the edition from the network, or from a cache file when offline. ps_use_cache set to
     * "true" selects a per-edition file in the application cache dir; any other value uses a
     * shared cache.pdf in the activity cache dir.
     */
    protected void loadDynamic() {
        try {
            if (isAdded() && getActivity() != null) {
                mLoadedDynamically = true;

                String url = application.getFullPDFLocation(edition.mEditionGuid);

                String use_cache = getString(R.string.ps_use_cache);
                String cacheFileName = getActivity().getCacheDir() + "/cache.pdf";

                if ("true".equalsIgnoreCase(use_cache)) {
                    cacheFileName = application.getCacheDir() + "/" + edition.mEditionGuid + ".pdf";
                }

                if (application.isNetworkAvailable()) {
                    try {
                        // The view streams the URL into cacheFileName. The guid is recorded only
                        // after openUrlAsync returns without throwing, so the offline path can
                        // tell which edition cache.pdf holds.
                        mPDFView.openUrlAsync(url, cacheFileName, "", null);
                        mSharedCacheEditionGuid = edition.mEditionGuid;
                    } catch (PDFNetException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // When offline, the file is opened only if it exists and holds this edition:
                    // its own cached copy, or the shared cache.pdf streamed last for it. Otherwise
                    // nothing is loaded and the spinner stays visible.
                    File f = new File(cacheFileName);
                    if (f.exists() && ("true".equalsIgnoreCase(use_cache) || edition.mEditionGuid.equals(mSharedCacheEditionGuid))) {
                        try {
                            mPDFView.setDoc(new PDFDoc(cacheFileName));
                            waitForRendering();
                        } catch (PDFNetException e) {
                            e.printStackTrace();
                            // A cache file that fails to open is closed again and its error is
                            // shown as a toast.
                            mPDFView.closeDoc();

                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }catch( Exception ex ) {
                ex.printStackTrace();
        }
    }

    /**
     * Polls every 333 ms until the view reports rendering finished, then calls renderingFinished.
     * Polling repeats with no count limit and stops only when the activity is finishing or a call
     * throws.
     */
    protected void waitForRendering() {
        try {
            if (!getActivity().isFinishing()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!getActivity().isFinishing()) {
                                if (mPDFView.isFinishedRendering(true)) {
                                    renderingFinished();
                                } else {
                                    waitForRendering();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 333);
            }
        }catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Notifies Atex for each index from 0 up to and including the page count; nothing happens when
     * Atex is disabled.
     */
    private void renderingFinished() {
        try {
            if (isAdded() && getActivity() != null && mAtexHelper != null) {
                int max = mPDFView.getPageCount();
                for (int i = 0; i <= max; i++) {
                    mAtexHelper.pageReady(i);
                }
            }
        }catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores hideChange and moves the view; a detached fragment or a destroyed view makes this a
     * no-op.
     */
    public void jumpToPage(int pageNumber, boolean hideChange) {
        try {
            if( isAdded() && getActivity() != null ) {
                this.hideChange = hideChange;
                if( mPDFView != null ) {
                    mPDFView.setCurrentPage(pageNumber);
                }
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setEditionLoadedListener(Listeners.EditionLoadedListener loadedListener) {
        mEditionLoadedListener = loadedListener;
    }

    /**
     * Re-lays out an open document: orientation, thumbnails and highlight are refreshed. The
     * choice is saved through the helper even when no document is open.
     */
    @Override
    public void setDoublePaged(boolean isDoublePaged, int orientation) {
        try {
            mDoublePaged = isDoublePaged;

            if( mPDFView != null ) {
                if (mPDFView.getDoc() != null) {
                    setReaderOrientation(true);

                    setupThumbnails();

                    // The current page is passed as both old and new page, so only the thumbnail
                    // highlight is recomputed.
                    pageChanged(getPageIndex(), getPageIndex(), 1);
                }
            }

            if (mReaderHelper != null)
                mReaderHelper.saveDpsSetting(isDoublePaged);
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isDoublePaged() {
        return mDoublePaged;
    }

    @Override
    public int getPageCount() {
        try {
            // Reports 0 until onDocumentLoaded has set isReady, even when a document object is
            // already attached.
            if (isReady && mPDFView != null && mPDFView.getDoc() != null) {
                return mPDFView.getPageCount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void moveDirection(int delta) {
        try {
            if( mPDFView != null && mPDFView.getDoc() != null ) {
                int cPage = mPDFView.getCurrentPage();
                int d;
                // In landscape double-page mode each step covers a spread, so current page 4 with
                // delta 1 asks for page 6; range limits are left to the view control.
                if(mDoublePaged && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    d = delta * 2;
                }else{
                    d = delta;
                }
                mPDFView.setCurrentPage(cPage +  d);
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void moveStart() {
        try {
            if( mPDFView != null && mPDFView.getDoc() != null ) {
                mPDFView.gotoFirstPage();
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void moveEnd() {
        try {
            if( mPDFView != null && mPDFView.getDoc() != null ) {
                mPDFView.gotoLastPage();
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setPageChangeListener(Listeners.PageChangeListener listener) {
        mExternalPageChangeListener = listener;
    }

    @Override
    public String getPageNumber() {
        try {
            if (mPDFView != null && mPDFView.getDoc() != null) {
                // Returns "0" when no document is open, and otherwise the label for the current
                // page.
                return getPageNumber(mPDFView.getCurrentPage());
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return "0";
    }

    /**
     * Builds the page label. It returns "0" when not ready, when there are no pages, or after an
     * error.
     */
    @Override
    public String getPageNumber(int pageIndex) {
        try {
            if (isReady && mPDFView != null && mPDFView.getDoc() != null) {

                // In landscape double-page mode a single page becomes its spread label. With 10
                // pages, index 1 gives "1" and index 10 gives "10"; index 4 is moved to 5 and
                // gives "4 & 5", as does index 5. A 2-page document always gives "1 & 2".
                if (mDoublePaged && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int maxPage = mPDFView.getPageCount();

                    if (maxPage > 0) {
                        if (maxPage == 2)
                            return "1 & 2";

                        if (pageIndex == 1)
                            return "1";

                        if (pageIndex == maxPage)
                            return Integer.toString(maxPage);

                        if (pageIndex % 2 == 0)
                            pageIndex++;

                        String text = pageIndex - 1 + " & " + pageIndex;

                        return text;
                    }

                    return "0";

                } else {
                    // Single-page layouts show the 1-based index unchanged.
                    return Integer.toString(pageIndex);
                }

            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return "0";
    }

    @Override
    public void loadTodaysPaper() {
        try {
            EditionStub editionStub;

            // The default edition is looked up relative to the current one when an edition is set,
            // and globally otherwise.
            if (edition != null)
                editionStub = ReaderManager.getDefaultEdition(edition.mEditionGuid);
            else
                editionStub = ReaderManager.getDefaultEdition();

            if(editionStub!=null) {
                // Passing -1 keeps any pending startingPage; the edition only loads on the next
                // onResume through mLoadEdition.
                setEdition(editionStub, -1);
            }

        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void downloadEdition(EditionStub editionStub) {
        try {
            // Resets the bar to 0 and toasts "queued" or "downloading", depending on whether
            // ReaderManager already has a download running, then hands the stub to ReaderManager.
            if (mDownloadProgress != null) {
                mDownloadProgress.setProgress(0);
            }

            if (ReaderManager.isDownloadingEdition()) {
                ReaderManager.displayToast(getActivity(), application.getTranslatedString(R.string.reader_downloadingEditionQueued), false);
            } else {
                ReaderManager.displayToast(getActivity(), application.getTranslatedString(R.string.reader_downloadingEdition), false);
            }

            ReaderManager.downloadEdition(editionStub, mEditionDownloadListener);
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void printPage() {
        try {
            // Printing needs API level 19 or higher; older devices get an error toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                if (mPDFView != null && mPDFView.getDoc() != null) {
                    final ArrayList<SavedReaderPage> array = mReaderHelper.getSavedReaderPages(edition);

                    // A spread in landscape double-page mode asks the user which page to print:
                    // left is the current index minus one, right is the current index. It asks
                    // only when the helper has more than one saved page for the edition.
                    if (isDoublePaged() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && array.size() > 1) {
                        mReaderHelper.showSelectPageDialog(R.string.reader_dialog_selectPagePrint_Message, new Listeners.PageSelectedListener() {
                            @Override
                            public void leftPageSelected() {
                                try {
                                    doPrint(getPageIndex() - 1);
                                } catch( Exception ex ) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void rightPageSelected() {
                                try {
                                    doPrint(getPageIndex());
                                } catch( Exception ex ) {
                                    ex.printStackTrace();
                                }
                            }
                        }, null, null, (ViewGroup) getView());

                    } else {
                        doPrint(getPageIndex());
                    }

                }
            } else {
                ReaderManager.displayToast(getActivity(), application.getTranslatedString(R.string.error_printingNotSupported), false);
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the range that starts and ends at selectedPage from the open document into a new
     * PDFDoc, and prints it under the edition name.
     */
    protected void doPrint(int selectedPage) {
        try {
            PDFDoc printDoc = new PDFDoc();
            printDoc.initSecurityHandler();
            printDoc.insertPages(0, mPDFView.getDoc(), selectedPage, selectedPage, 0, null);

            Print.startPrintJob(getActivity(), edition.mName, printDoc, 1, false);
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the thumbnails and the shadow on their own, each flipping between VISIBLE and GONE
     * from its own current state.
     */
    @Override
    public void openPagesBrowser() {
        try {
            if (mThumbnailsContainer != null) {
                if (mThumbnailsContainer.getVisibility() != View.VISIBLE)
                    mThumbnailsContainer.setVisibility(View.VISIBLE);
                else
                    mThumbnailsContainer.setVisibility(View.GONE);
            }

            if(mThumbnailsShadow!=null) {
                if(mThumbnailsShadow.getVisibility()!=View.VISIBLE)
                    mThumbnailsShadow.setVisibility(View.VISIBLE);
                else
                    mThumbnailsShadow.setVisibility(View.GONE);
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the helper's page for a 1-based horizontal position and a vertical position. hPos
     * becomes 0-based. With double-paging on, a first page past index 1 steps back one more, so
     * hPos 5 becomes 3. The first list of that group is then indexed by vPos.
     */
    @Override
    public ReaderPage getReaderPage(int hPos, int vPos, boolean isSecondPage) {
        try {
            hPos--;

            if (!isSecondPage && isDoublePaged() && hPos > 1 && hPos < getPageCount()) {
                hPos--;
            }
            // Out-of-range positions, an empty or missing group, a page count of 0 before ready,
            // or an invalid vPos all end in null.
            if (hPos >= 0 && hPos < getPageCount() && mReaderHelper.mPageGroups != null && mReaderHelper.mPageGroups.size() > 0) {
                ArrayList<ArrayList<ReaderPage>> group = mReaderHelper.mPageGroups.get(hPos);

                if (group != null && group.size() > 0) {

                    ArrayList<ReaderPage> selectedPage = group.get(0);

                    if (selectedPage != null && selectedPage.size() > 0) {
                        return selectedPage.get(vPos);
                    }
                }
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the view's current 1-based page, or 0 when no document is open.
     */
    @Override
    public int getPageIndex() {
        try {
            if (mPDFView != null && mPDFView.getDoc() != null) {
                return mPDFView.getCurrentPage();
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getVerticalPageIndex() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwarded to the helper after the superclass; a null helper causes an exception,
            // which is printed.
            mReaderHelper.onActivityResult(requestCode, resultCode, data);
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty guid is ignored. Another edition is resolved and deferred through setEdition, to
     * load on the next onResume. The same edition jumps at once if open, or stores hPos as the
     * starting page for onDocumentLoaded.
     */
    @Override
    public void jumpToPage(String editionGuid, int hPos, int vPos) {
        try {
            if (!TextUtils.isEmpty(editionGuid)) {
                if (edition == null || !editionGuid.equalsIgnoreCase(edition.mEditionGuid)) {
                    EditionStub editionStub = ReaderManager.findEdition(editionGuid);

                    setEdition(editionStub, hPos);
                } else {
                    if (mPDFView != null && mPDFView.getDoc() != null) {
                        mPDFView.setCurrentPage(hPos);
                        // Orientation is reapplied with changeMode false, so the jump does not
                        // notify the page listeners a second time from here.
                        setReaderOrientation(false);
                    } else {
                        startingPage = hPos;
                    }
                }
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the thumbnail strip from the helper's page groups. The three-level mPageGroups is
     * flattened into one list of page lists, which is then regrouped for the current layout.
     */
    protected void setupThumbnails() {
        try {
            if (mThumbnailsContainer != null && mPDFView != null && mPDFView.getDoc() != null) {
                int pageCount = mPDFView.getPageCount();
                if (pageCount > 0) {
                    mThumbnailsContainer.setAdapter(getThumbnailGroupAdapter());

                    // Thumbnail images are looked up under filesDir/pdfs/<pubGuid>/<editionGuid>/.
                    String parentPath = application.getFilesDir() + "/pdfs/" + edition.mPubGuid + "/" + edition.mEditionGuid + "/";
                    ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups = mReaderHelper.mPageGroups;
                    final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                    ArrayList<ArrayList<ArrayList<ReaderPage>>> updatedArray = new ArrayList<ArrayList<ArrayList<ReaderPage>>>();

                    ArrayList<ArrayList<ReaderPage>> copiedPageGroups = new ArrayList<ArrayList<ReaderPage>>();

                    for (ArrayList<ArrayList<ReaderPage>> pageGroupCopy : pageGroups) {
                        for (ArrayList<ReaderPage> pagesCopy : pageGroupCopy) {
                            copiedPageGroups.add(pagesCopy);
                        }
                    }

                    copiedPageGroups.trimToSize();

                    // Portrait and single-page landscape put each entry alone. Double-page
                    // landscape flushes on even i and at the last entry, so five entries give
                    // [0],[1,2],[3,4] and four give [0],[1,2],[3].
                    int i = 0;
                    int pageGroupCount = copiedPageGroups.size();
                    ArrayList<ArrayList<ReaderPage>> copiedPageGroup = new ArrayList<ArrayList<ReaderPage>>();
                    for (ArrayList<ReaderPage> pageGroupCopy : copiedPageGroups) {
                        copiedPageGroup.add(pageGroupCopy);
                        if (isPortrait) {
                            copiedPageGroup.trimToSize();
                            updatedArray.add(copiedPageGroup);
                            copiedPageGroup = new ArrayList<ArrayList<ReaderPage>>();
                        } else if (isDoublePaged() && i < pageGroupCount - 1) {
                            if (i % 2 == 0) {
                                copiedPageGroup.trimToSize();
                                updatedArray.add(copiedPageGroup);
                                copiedPageGroup = new ArrayList<ArrayList<ReaderPage>>();
                            }
                        } else {
                            copiedPageGroup.trimToSize();
                            updatedArray.add(copiedPageGroup);
                            copiedPageGroup = new ArrayList<ArrayList<ReaderPage>>();
                        }
                        i++;
                    }

                    updatedArray.trimToSize();

                    // The strip draws spreads only in landscape with double-paging on, matching
                    // the regrouping above.
                    boolean isDoublePage = isDoublePaged() && !isPortrait;

                    mThumbnailsContainer.setThumbnails(parentPath, updatedArray, edition.mEditionGuid, isDoublePage, false);
                    mThumbnailsContainer.showThumbnails();
                }
            }
        }catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    protected InfinityThumbnailGroupAdapter getThumbnailGroupAdapter() {
        InfinityThumbnailGroupAdapter adapter = null;
        try {
            adapter = new Adapter_Mixed_ThumbnailGroup();
            // Masking Color.WHITE to its RGB bits and formatting it gives the highlight string
            // "#FFFFFF".
            adapter.highlightColour = String.format("#%06X", (0xFFFFFF & Color.WHITE ));
        } catch ( Exception e) {
            e.printStackTrace();
        }

        return adapter;
    }

    protected void showLoadingSpinner() {
        try {
            // Visibility is checked now but changed later on the handler, and isAdded is checked
            // again when the runnable runs. Without a handler nothing is shown.
            if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.VISIBLE && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isAdded() && mLoadingSpinner != null) {
                                mLoadingSpinner.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    protected void hideLoadingSpinner() {
        // Has no outer try, unlike its show counterpart; the posted runnable still checks isAdded
        // before hiding.
        if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isAdded() && mLoadingSpinner != null) {
                            mLoadingSpinner.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public ReaderHelper getReaderHelper() {
        return mReaderHelper;
    }

    @Override
    public EditionStub getEdition() {
        return edition;
    }

    @Override
    public void setEdition(EditionStub edition, int postLoadPageJump) {
        // -1 keeps the current startingPage. The edition is only recorded here; onResume performs
        // the load because mLoadEdition is set.
        if (postLoadPageJump != -1)
            startingPage = postLoadPageJump;

        this.edition = edition;

        mLoadEdition = true;
    }

    @Override
    public void loadEdition(EditionStub edition, int postLoadPageJump) {
        // The page is stored unconditionally; zero or a negative value falls back to announcing
        // page 1 in onDocumentLoaded.
        startingPage = postLoadPageJump;
        loadEdition(edition);
    }
}
