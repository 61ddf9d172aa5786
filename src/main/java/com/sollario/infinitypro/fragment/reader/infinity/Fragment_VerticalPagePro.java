/*
 * Customises the vertical single-page PDF reader. It paints a white backdrop behind the PDF view
 * for content editions, tints the loading spinner with the app style, and ignores page taps in
 * archive editions. It also runs the superclass popup data download only when the app config
 * allows it. setupReader registers a load listener that records the starting zoom and canvas size
 * once the document opens, then either loads the local PDF or downloads the page. printPage hands
 * the open document to the PDF library's print job on KitKat and later.
 */
package com.sollario.infinitypro.fragment.reader.infinity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;
import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Print;

public class Fragment_VerticalPagePro extends Fragment_InfinityVerticalPage{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view first, so mPDFView is only available after this call.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (mPDFView != null) {
                // The cast expects the PDF view to sit directly in a FrameLayout; any other parent
                // throws, the exception is logged below, and the background stays as it was.
                FrameLayout parent = (FrameLayout) mPDFView.getParent();
                if (parent != null) {
                    InfinityProApplication app = InfinityProApplication.getInstance();
                    if (app.mIsContentEdition) {
                        parent.setBackgroundColor(Color.WHITE);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Both the progress and the indeterminate drawables go through applyTint, so the
            // spinner is tinted whichever mode it shows.
            if (mLoadingSpinner != null) {
                InfinityProApplication app = InfinityProApplication.getInstance();
                Drawable spinnerDrawable = mLoadingSpinner.getProgressDrawable();
                app.mStyleHandler.applyTint(spinnerDrawable);
                spinnerDrawable = mLoadingSpinner.getIndeterminateDrawable();
                app.mStyleHandler.applyTint(spinnerDrawable);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPDFtapped(){
        try {
            InfinityProApplication app = InfinityProApplication.getInstance();
            // In archive editions taps are swallowed; otherwise the tap is forwarded with the PDF
            // view as the clicked view.
            if (pageClickListener != null && mPDFView != null && !app.mIsArchiveEdition){
                pageClickListener.onClick(mPDFView);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void setupReader(){
        try{
            if (mPDFView != null){
                // The listener is added before loadPagePdf or downloadPage runs below, so it is
                // already registered when the document finishes loading.
                mDocumentLoadListener = new PDFViewCtrl.DocumentLoadListener() {
                    @Override
                    public void onDocumentLoaded() {
                        try {
                            // Loading can finish after the fragment is detached, so the callback
                            // checks isAdded before touching resources or views.
                            if (isAdded() && mPDFView != null){
                                setReaderOrientation();
                                if (mLoadingSpinner != null) {
                                    if (mLoadingSpinner.getVisibility() != View.GONE){
                                        mLoadingSpinner.setVisibility(View.GONE);
                                    }
                                }
                                // Zoom and canvas size are captured right after load, giving the
                                // baseline zoom that toolManager's previousZoom starts from.
                                normalZoom = mPDFView.getZoom();
                                originalWidth = mPDFView.getCanvasWidth();
                                originalHeight = mPDFView.getCanvasHeight();

                                if (toolManager != null) {
                                    toolManager.previousZoom = normalZoom;
                                }

                                // When the build flag resource is set, the loader runnable is
                                // scheduled 350 ms after load; removing pending callbacks first
                                // means repeated loads leave only one queued run.
                                boolean isAtexLoading = getResources().getBoolean(R.bool.buildFlag_reader_loadAtex);
                                if (isAtexLoading) {
                                    doneAtexLeft = false;
                                    mHandler.removeCallbacks(atexLoaderRunnable);
                                    mHandler.postDelayed(atexLoaderRunnable, 350);
                                }
                            }
                        }catch(NoSuchFieldError e) {
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                mPDFView.addDocumentLoadListener(mDocumentLoadListener);

                setupPdfTools();

                if (Consts.isDebug){
                    Log.d("VerticalFragment", "PDF Version: " + PDFNet.getVersion());
                }
            }

            // The local PDF is used only when the edition is marked downloaded and this page's
            // file exists. For example, a downloaded edition with a missing page file still goes
            // to downloadPage.
            boolean downloaded = ReaderManager.isDownloadedEdition(mEdition.mEditionGuid);
            boolean pdfExists = pdfExists(page);
            if (Consts.isDebug){
                Log.w("VerticalFragment", "downloaded: " + downloaded + " pageExists: " + pdfExists + " for " + page);
            }

            if (downloaded && pdfExists){
                loadPagePdf();
            }else{
                downloadPage();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void downloadAtex(){
        try {
            InfinityProApplication app = InfinityProApplication.getInstance();
            // The superclass download runs when there is no app config, or when the config's
            // content section has popups enabled. A config whose content is null or has popups off
            // skips it.
            if (app.mAppConfig == null || (app.mAppConfig != null && app.mAppConfig.mContent != null && app.mAppConfig.mContent.mPopup)) {
                super.downloadAtex();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void printPage(){
        try {
            int sdk = Build.VERSION.SDK_INT;
            // Printing requires KitKat (API 19) or later; older devices get a translated toast
            // instead.
            if (sdk >= Build.VERSION_CODES.KITKAT) {
                // Prints mDoc as one job named after the edition.
                Print.startPrintJob(getActivity(), mEdition.mName, mDoc, 1, false);
            } else {
                InfinityProApplication app = InfinityProApplication.getInstance();
                ReaderManager.displayToast(getActivity(), app.getTranslatedString(R.string.error_printingNotSupported), false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


}
