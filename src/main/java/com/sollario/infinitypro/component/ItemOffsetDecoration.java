package com.sollario.infinitypro.component;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a list or grid evenly: neighbours end up mHorizontal and mVertical pixels
 * apart. With mFullEdges the outer items keep a full offset at the list's edges too, otherwise
 * half of it.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
	protected int mHorizontal;
	protected int mVertical;
	protected boolean mFullEdges;

	public ItemOffsetDecoration(int horizontal, int vertical, boolean fullEdges) {
		mHorizontal = horizontal;
		mVertical = vertical;
		mFullEdges = fullEdges;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Each item takes half of the gap on every side, so two neighbours are one full gap apart.
		int h = mFullEdges ? mHorizontal : mHorizontal / 2;
		// Example: mVertical 16 gives 8 above and below each item, 16 between rows and 8 at the
		// list's edges. An odd 15 gives 7 per side, so 14 between rows.
		int v = mFullEdges ? mVertical : mVertical / 2;
		outRect.set(h, v, h, v);
	}
}
