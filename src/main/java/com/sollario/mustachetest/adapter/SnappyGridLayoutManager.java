package com.sollario.mustachetest.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;

/**
 * A grid that comes to rest on whole rows: a fling ends with the nearest row snapped into place,
 * and a smooth scroll to a position brings that row to the top.
 */
public class SnappyGridLayoutManager extends GridLayoutManager {

    public SnappyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        try {
            // A RecyclerView takes one fling handler; one set elsewhere is kept.
            if (view.getOnFlingListener() == null) {
                // attachToRecyclerView throws if a fling listener is already set, which this check
                // avoids when the view is attached again.
                new LinearSnapHelper().attachToRecyclerView(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller for each call, as one scroller runs one scroll. SNAP_TO_START brings the
        // target row's top to the top of the list, rather than scrolling only until it shows.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
