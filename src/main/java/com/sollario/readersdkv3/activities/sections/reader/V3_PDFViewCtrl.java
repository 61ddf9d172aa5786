/*
 * Extends the PDF view so that a listener hears confirmed single taps, double-tap zoom can be
 * switched off, zoom levels are capped, and multi-finger moves do not scroll.
 */
package com.sollario.readersdkv3.activities.sections.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollario.readersdkv3.components.V3_Listeners;
import com.soldebex.pdf.PDFViewCtrl;

public class V3_PDFViewCtrl extends PDFViewCtrl {

    protected V3_Listeners.OnReaderSingleTapListener mListener;
    /**
     * A value of -1 means no cap yet, in which case setZoom takes the first level it is asked for
     * as the cap.
     */
    protected double customZoom = -1;
    public boolean allowDoubleTapZoom=true;

    public V3_PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSingleTapListener(V3_Listeners.OnReaderSingleTapListener listener) {
        mListener = listener;
    }

    @Override
    protected boolean onSingleTapConfirmed (MotionEvent e) {
        // The listener runs before the default handling, and the default result is still returned.
        if (mListener != null)
            mListener.onReaderSingleTap(e);

        return super.onSingleTapConfirmed(e);
    }

    @Override
    protected boolean onDoubleTap(MotionEvent e) {
        // When disabled, the tap is reported as unhandled and the base zoom never runs.
        return allowDoubleTapZoom ? super.onDoubleTap(e) : false;
    }

    public void setMaximumDoubleTapZoomLevel(double zoom) {
        customZoom = zoom;
    }

    @Override
    public boolean setZoom(int x, int y, double zoom, boolean immediately) {
        // Once customZoom is set, every later setZoom is capped at it and lower levels are kept;
        // e.g. first call 2.0, then a call for 3.0 still zooms to 2.0.
        if (customZoom == -1)
            customZoom = zoom;

        return super.setZoom(x, y, Math.min(zoom, customZoom), immediately);
    }

    @Override
    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags with two or more pointers are reported as handled without reaching the base
        // scroll, so pinches do not pan the page.
        return e2.getPointerCount() == 1 ? super.onScroll(e1, e2, distanceX, distanceY) : true;
    }
}
