/*
 * Scroll listener that calls onHide once the list has moved down by more than 100 pixels scaled by
 * screen density while the controls are shown. It calls onShow once the list has moved back up by
 * the same distance while they are hidden. Subclasses supply the two callbacks, and each instance
 * keeps its own visibility flag and running distance.
 */
package com.sollario.infinitypro.component;

import android.support.v7.widget.RecyclerView;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 100;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    private double mScreenDensity = 1;

    public HidingScrollListener(double screenDensity) {
        mScreenDensity = screenDensity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        try {
            // For example, with density 2 the threshold is 200. Scrolls of dy 60 reach 240 after
            // the fourth call, because the check runs before dy is added, so the hide fires on the
            // fifth call and the distance resets.
            if (scrolledDistance > (mScreenDensity * HIDE_THRESHOLD) && controlsVisible) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -(mScreenDensity * HIDE_THRESHOLD) && !controlsVisible) {
                onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }

            // Only movement toward the pending change is added up; scrolling the other way is
            // ignored, not subtracted.
            if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public abstract void onHide();
    public abstract void onShow();
}
