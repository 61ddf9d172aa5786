/*
 * ViewPager that treats an IllegalArgumentException from its touch handling as a handled event. It
 * also hands positive-dx drags on a V3_PDFViewCtrl to the pager when that view's canvas point
 * (0,0) maps to a screen x near zero. Returning false from canScroll tells the pager the child
 * cannot take the drag, so the pager moves pages itself.
 */
package com.sollario.readersdk.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollario.readersdkv3.activities.sections.reader.V3_PDFViewCtrl;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouched = true;

        // On IllegalArgumentException the event counts as handled, since isTouched keeps its true
        // default.
        try {
            isTouched = super.onTouchEvent(event);
        } catch (IllegalArgumentException iex) {
            // do nothing
        }
        return isTouched;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isTouched = true;

        try {
            isTouched = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException iex) {
            // do nothing
        }
        return isTouched;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        try{
            if (v instanceof V3_PDFViewCtrl) {
                int val_right = v.getRight();
                int val_width = ((V3_PDFViewCtrl) v).getViewCanvasWidth();
                double val_leftPX = ((V3_PDFViewCtrl) v).convCanvasPtToScreenPt(0.0, 0.0)[0];
                double scrollAttenuation = 0.03;
                // The band is 3% of the canvas width either side of zero: with width 1000, a
                // screen x of 10 lies inside (-30, 30). The -dx < 0 test below just means dx is
                // positive.
                boolean val_isInLeftPadding = (val_leftPX > -(val_width * scrollAttenuation) && val_leftPX < (val_width * scrollAttenuation));
                boolean val_isSwipeingRight = (-dx < 0);
                if (val_isInLeftPadding && val_isSwipeingRight) {
                    return false;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Other views, errors and canvases outside the band fall through here, and super recurses
        // into children through this override.
        return super.canScroll(v, checkV, dx, x, y);
    }
}
