// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): the PDF view. It is not a renderer: it shows
// the current page as a plain placeholder (a page-sized sheet with the page number), and does what
// the reader asks of the view: documents opened from files or downloaded from a URL, page changes
// (also by swiping), zoom (pinch, double tap, limits), panning, the conversion between page and
// screen points, and the load, page change, download and tool manager callbacks.
package com.soldebex.pdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PDFViewCtrl extends ViewGroup {

    public interface DocumentLoadListener {
        void onDocumentLoaded();
    }

    public interface PageChangeListener {
        void onPageChange(int old_page, int cur_page, int state);
    }

    public interface DocumentDownloadListener {
        void onDownloadEvent(int type, int page_num, int page_downloaded, int page_count, String message);
    }

    /** Receives the gestures of the view (see tools.ToolManager). */
    public interface ToolManager {
        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onLongPress(MotionEvent e);

        boolean onMove(MotionEvent e1, MotionEvent e2, float x_dist, float y_dist);

        boolean onScaleBegin(float x, float y);

        boolean onScale(float x, float y);

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onDoubleTapEnd(MotionEvent e);
    }

    private static final int PAGE_CHANGE_ONGOING = 0;
    private static final int PAGE_CHANGE_END = 1;
    private static final int DOWNLOAD_PAGE = 0;
    private static final int DOWNLOAD_FINISHED = 4;
    private static final int DOWNLOAD_FAILED = 5;
    private static final int ZOOM_LIMIT_ABSOLUTE = 1;
    private static final int ZOOM_LIMIT_RELATIVE = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaleGestures;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<DocumentLoadListener> mLoadListeners = new ArrayList<DocumentLoadListener>();
    private PageChangeListener mPageChangeListener;
    private DocumentDownloadListener mDownloadListener;
    private ToolManager mToolManager;
    private PDFDoc mDoc;
    private int mCurrentPage;
    /** The zoom relative to the page fitted in the view (1). */
    private double mRelativeZoom = 1;
    private int mZoomLimitMode;
    private double mZoomMin;
    private double mZoomMax;
    private int mBackgroundColor = Color.LTGRAY;
    private int mSlidingThreshSpeed = 200;

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return PDFViewCtrl.this.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return PDFViewCtrl.this.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return PDFViewCtrl.this.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Swiping an unzoomed page turns it.
                if (mRelativeZoom <= 1.01 && Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > mSlidingThreshSpeed) {
                    return setCurrentPage(mCurrentPage + (velocityX < 0 ? 1 : -1));
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mToolManager != null) {
                    mToolManager.onLongPress(e);
                }
            }
        });
        mScaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (mToolManager != null) {
                    mToolManager.onScaleBegin(detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mToolManager != null && mToolManager.onScale(detector.getFocusX(), detector.getFocusY())) {
                    return true;
                }
                zoomAt(detector.getFocusX(), detector.getFocusY(), mRelativeZoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollClamped(getScrollX(), getScrollY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestures.onTouchEvent(event);
        if (!mScaleGestures.isInProgress()) {
            mGestures.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        if (mDoc == null || mCurrentPage < 1) {
            return;
        }
        float left = (float) pageLeft();
        float top = (float) pageTop();
        float right = left + (float) (pageWidth() * zoom());
        float bottom = top + (float) (pageHeight() * zoom());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(left, top, right, bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawRect(left, top, right, bottom, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(Math.max(12, Math.min(right - left, bottom - top) / 5));
        canvas.drawText(String.valueOf(mCurrentPage), (left + right) / 2, (top + bottom) / 2 + mPaint.getTextSize() / 3, mPaint);
    }

    // Gestures, overridable by subclasses.

    protected boolean onSingleTapConfirmed(MotionEvent e) {
        return mToolManager != null && mToolManager.onSingleTapConfirmed(e);
    }

    /** Zooms in to twice the fitted page, or back to it. */
    protected boolean onDoubleTap(MotionEvent e) {
        double target = mRelativeZoom > 1.01 ? fitZoom() : fitZoom() * 2;
        setZoom((int) e.getX(), (int) e.getY(), target, true);
        if (mToolManager != null) {
            mToolManager.onDoubleTapEnd(e);
        }
        return true;
    }

    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mToolManager != null && mToolManager.onMove(e1, e2, distanceX, distanceY)) {
            return true;
        }
        scrollClamped(getScrollX() + (int) distanceX, getScrollY() + (int) distanceY);
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mToolManager != null) {
            mToolManager.onScrollChanged(l, t, oldl, oldt);
        }
    }

    // Document.

    public PDFDoc getDoc() {
        return mDoc;
    }

    public void setDoc(PDFDoc doc) throws PDFNetException {
        mDoc = doc;
        mCurrentPage = doc != null && doc.getPageCount() > 0 ? 1 : 0;
        mRelativeZoom = 1;
        scrollTo(0, 0);
        invalidate();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DocumentLoadListener listener : new ArrayList<DocumentLoadListener>(mLoadListeners)) {
                    listener.onDocumentLoaded();
                }
            }
        });
    }

    /**
     * Downloads the PDF at the URL to the cache file, then shows it and reports each page, and the
     * end, to the DocumentDownloadListener (or the failure).
     */
    public void openURL(final String url, final String cacheFile, String password, Object options) throws PDFNetException {
        closeDoc();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, cacheFile);
                    final PDFDoc doc = new PDFDoc(cacheFile);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setDoc(doc);
                                int count = doc.getPageCount();
                                for (int page = 1; page <= count; page++) {
                                    downloadEvent(DOWNLOAD_PAGE, page, page, count, "");
                                }
                                downloadEvent(DOWNLOAD_FINISHED, 0, count, count, "");
                            } catch (PDFNetException e) {
                                downloadEvent(DOWNLOAD_FAILED, 0, 0, 0, e.getMessage());
                            }
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadEvent(DOWNLOAD_FAILED, 0, 0, 0, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    public void openUrlAsync(String url, String cacheFile, String password, Object options) throws PDFNetException {
        openURL(url, cacheFile, password, options);
    }

    private static void download(String url, String file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void downloadEvent(int type, int page, int pagesDownloaded, int pageCount, String message) {
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadEvent(type, page, pagesDownloaded, pageCount, message);
        }
    }

    public void closeDoc() throws PDFNetException {
        mDoc = null;
        mCurrentPage = 0;
        invalidate();
    }

    public void closeTool() throws PDFNetException {
    }

    public void destroy() throws PDFNetException {
        closeDoc();
        mLoadListeners.clear();
        mPageChangeListener = null;
        mDownloadListener = null;
        mToolManager = null;
    }

    public void docLock(boolean cancelRendering) throws PDFNetException {
        if (mDoc != null) {
            mDoc.lock();
        }
    }

    public void docUnlock() {
        try {
            if (mDoc != null) {
                mDoc.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Runs a URI action by viewing its URI; the stand-in makes no other actions. */
    public void executeAction(Action action) throws PDFNetException {
        if (action != null && action.getType() == Action.e_URI) {
            Obj uri = action.getSDFObj().findObj("URI");
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getAsPDFText()));
                if (!(getContext() instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getContext().startActivity(intent);
            }
        }
    }

    // Pages.

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() throws PDFNetException {
        return mDoc != null ? mDoc.getPageCount() : 0;
    }

    public boolean setCurrentPage(int pageNumber) {
        try {
            if (mDoc == null || pageNumber < 1 || pageNumber > mDoc.getPageCount()) {
                return false;
            }
        } catch (PDFNetException e) {
            return false;
        }
        if (pageNumber != mCurrentPage) {
            int old = mCurrentPage;
            mCurrentPage = pageNumber;
            scrollClamped(getScrollX(), getScrollY());
            invalidate();
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageChange(old, pageNumber, PAGE_CHANGE_ONGOING);
                mPageChangeListener.onPageChange(old, pageNumber, PAGE_CHANGE_END);
            }
        }
        return true;
    }

    public boolean gotoFirstPage() throws PDFNetException {
        return setCurrentPage(1);
    }

    public boolean gotoLastPage() throws PDFNetException {
        return setCurrentPage(getPageCount());
    }

    // Zoom and geometry. Zoom is in pixels per page point; the page is centred on the canvas, which is
    // the view or, when zoomed in, the zoomed page.

    public double getZoom() throws PDFNetException {
        return zoom();
    }

    /** Sets the zoom (0 or less: the fitted page) about the view's centre. */
    public boolean setZoom(double zoom) {
        zoomAt(getWidth() / 2f, getHeight() / 2f, relative(zoom));
        return true;
    }

    /** Sets the zoom (0 or less: the fitted page), keeping the page point under (x, y) in place. */
    public boolean setZoom(int x, int y, double zoom, boolean immediately) {
        zoomAt(x, y, relative(zoom));
        return true;
    }

    private double relative(double zoom) {
        double fit = fitZoom();
        return zoom <= 0 || fit <= 0 ? 1 : zoom / fit;
    }

    public void setZoomLimits(int mode, double min, double max) throws PDFNetException {
        mZoomLimitMode = mode;
        mZoomMin = min;
        mZoomMax = max;
        zoomAt(getWidth() / 2f, getHeight() / 2f, mRelativeZoom);
    }

    private void zoomAt(float x, float y, double relativeZoom) {
        double fit = fitZoom();
        if (mZoomLimitMode == ZOOM_LIMIT_RELATIVE) {
            relativeZoom = Math.max(mZoomMin, Math.min(mZoomMax, relativeZoom));
        } else if (mZoomLimitMode == ZOOM_LIMIT_ABSOLUTE && fit > 0) {
            relativeZoom = Math.max(mZoomMin / fit, Math.min(mZoomMax / fit, relativeZoom));
        }
        double[] point = convScreenPtToPagePt(x, y, mCurrentPage);
        mRelativeZoom = relativeZoom;
        double newX = pageLeft() + point[0] * zoom();
        double newY = pageTop() + (pageHeight() - point[1]) * zoom();
        scrollClamped((int) (newX - x), (int) (newY - y));
        invalidate();
    }

    public double getCanvasWidth() throws PDFNetException {
        return canvasWidth();
    }

    public double getCanvasHeight() throws PDFNetException {
        return canvasHeight();
    }

    public int getViewCanvasWidth() throws PDFNetException {
        return (int) canvasWidth();
    }

    public double[] convPagePtToScreenPt(double x, double y, int pageNumber) throws PDFNetException {
        return new double[]{pageLeft() + x * zoom() - getScrollX(), pageTop() + (pageHeight() - y) * zoom() - getScrollY()};
    }

    public double[] convScreenPtToPagePt(double x, double y, int pageNumber) {
        double z = zoom() > 0 ? zoom() : 1;
        return new double[]{(x + getScrollX() - pageLeft()) / z, pageHeight() - (y + getScrollY() - pageTop()) / z};
    }

    public double[] convCanvasPtToScreenPt(double x, double y) throws PDFNetException {
        return new double[]{x - getScrollX(), y - getScrollY()};
    }

    private double pageWidth() {
        Page page = currentPage();
        return page != null ? page.mWidth : PDFDoc.LETTER_WIDTH;
    }

    private double pageHeight() {
        Page page = currentPage();
        return page != null ? page.mHeight : PDFDoc.LETTER_HEIGHT;
    }

    private Page currentPage() {
        try {
            return mDoc != null ? mDoc.getPage(mCurrentPage) : null;
        } catch (PDFNetException e) {
            return null;
        }
    }

    private double fitZoom() {
        return Math.min(getWidth() / pageWidth(), getHeight() / pageHeight());
    }

    private double zoom() {
        return fitZoom() * mRelativeZoom;
    }

    private double canvasWidth() {
        return Math.max(getWidth(), pageWidth() * zoom());
    }

    private double canvasHeight() {
        return Math.max(getHeight(), pageHeight() * zoom());
    }

    private double pageLeft() {
        return (canvasWidth() - pageWidth() * zoom()) / 2;
    }

    private double pageTop() {
        return (canvasHeight() - pageHeight() * zoom()) / 2;
    }

    private void scrollClamped(int x, int y) {
        int maxX = (int) (canvasWidth() - getWidth());
        int maxY = (int) (canvasHeight() - getHeight());
        scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
    }

    // Listeners and tools.

    public void addDocumentLoadListener(DocumentLoadListener listener) throws PDFNetException {
        mLoadListeners.add(listener);
    }

    public void removeDocumentLoadListener(DocumentLoadListener listener) throws PDFNetException {
        mLoadListeners.remove(listener);
    }

    public void setPageChangeListener(PageChangeListener listener) throws PDFNetException {
        mPageChangeListener = listener;
    }

    public void setDocumentDownloadListener(DocumentDownloadListener listener) throws PDFNetException {
        mDownloadListener = listener;
    }

    public void setToolManager(ToolManager toolManager) {
        mToolManager = toolManager;
    }

    // Display settings.

    public void setClientBackgroundColor(int red, int green, int blue, boolean transparent) throws PDFNetException {
        mBackgroundColor = transparent ? Color.TRANSPARENT : Color.rgb(red, green, blue);
        invalidate();
    }

    /** The speed (pixels per second) a swipe needs to turn the page. */
    public void setBuiltInPageSlidingThreshSpeed(int speed) throws PDFNetException {
        mSlidingThreshSpeed = speed;
    }

    /** The stand-in turns pages without animation. */
    public void setBuiltInPageSlidingAnimationDuration(int duration) throws PDFNetException {
    }

    /** The stand-in shows one page at a time, fitted, in every presentation mode. */
    public void setPagePresentationMode(int mode) {
    }

    /** The stand-in fits the page in every view mode. */
    public void setPageViewMode(int mode) {
    }

    public void setPageSpacing(int horizontal, int vertical, int horizontalPadding, int verticalPadding) throws PDFNetException {
    }

    public void setAntiAliasing(boolean enabled) throws PDFNetException {
        mPaint.setAntiAlias(enabled);
    }

    public void setImageSmoothing(boolean enabled) throws PDFNetException {
    }

    public void setCaching(boolean enabled) throws PDFNetException {
    }

    public void setRenderedContentCacheSize(long maxBytes) throws PDFNetException {
    }

    public void setupThumbnails(boolean useEmbedded, boolean generateAtRuntime, boolean useDiskCache, int maxAbsoluteZoom,
                                long maxDiskCacheSize, double diskCacheFraction) throws PDFNetException {
    }

    // Rendering: the placeholder is drawn at once, so rendering is always finished.

    public void update() throws PDFNetException {
        invalidate();
    }

    public void update(boolean all) throws PDFNetException {
        invalidate();
    }

    public boolean isFinishedRendering(boolean visibleRegionOnly) {
        return true;
    }

    public void waitForRendering() throws PDFNetException {
    }

    public void cancelRendering() throws PDFNetException {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void purgeMemory() {
    }
}
