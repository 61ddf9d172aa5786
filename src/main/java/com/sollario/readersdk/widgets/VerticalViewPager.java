package com.sollario.readersdk.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages up and down: touches are passed on with X and Y swapped, and every page is
 * moved from the horizontal slot the pager gives it into the vertical one. A page transformer set
 * by the caller runs after that.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // A null transformer still installs VerticalPageTransformer, so pages are moved vertically
        // even before a caller sets a transformer.
        setPageTransformer(true, null);
        // ViewPager's edge effects sit on its horizontal edges, which do not match vertical
        // paging.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, new VerticalPageTransformer(transformer));
    }

    /**
     * Maps the event's X onto Y and Y onto X, scaled to the view's size.
     */
    protected MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Worked example on a 1080x1920 view: a touch at (108, 1536) becomes (1536/1920*1080,
        // 108/1080*1920) = (864, 192). The view must be laid out, since a zero width or height
        // divides by zero.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        // Changes the event in place; the same object is returned.
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ViewPager reads a vertical drag as its horizontal one.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swap back so the children get the event as it was.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    protected static class VerticalPageTransformer implements PageTransformer {
        protected final PageTransformer mDelegate;

        public VerticalPageTransformer(PageTransformer delegate) {
            mDelegate = delegate;
        }

        @Override
        public void transformPage(View view, float position) {
            // Cancel the horizontal slide and slide by the page height instead.
            view.setTranslationX(view.getWidth() * -position);
            // At position 1 on a 1920-pixel-high page the page sits 1920 pixels down, while the X
            // translation cancels the pager's own horizontal offset.
            view.setTranslationY(position * view.getHeight());
            // The caller's transformer runs last, so any translation it sets replaces these.
            if (mDelegate != null) {
                mDelegate.transformPage(view, position);
            }
        }
    }
}
