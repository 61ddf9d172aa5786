package com.sollario.infinitypro.component;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
		int h = mHorizontal / 2;
		int v = mVertical / 2;
		outRect.set(h, v, h, v);
		if (mFullEdges) {
			// The outer items add the other half on their sides at the list's edges.
			RecyclerView.LayoutManager manager = parent.getLayoutManager();
			int spans = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
			boolean horizontal = manager instanceof LinearLayoutManager
					&& ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
			int position = parent.getChildAdapterPosition(view);
			int column = position % spans, line = position / spans, lastLine = (state.getItemCount() - 1) / spans;
			int extraH = mHorizontal - h, extraV = mVertical - v;
			if (horizontal) {
				outRect.set(h + (line == 0 ? extraH : 0), v + (column == 0 ? extraV : 0),
						h + (line == lastLine ? extraH : 0), v + (column == spans - 1 ? extraV : 0));
			} else {
				outRect.set(h + (column == 0 ? extraH : 0), v + (line == 0 ? extraV : 0),
						h + (column == spans - 1 ? extraH : 0), v + (line == lastLine ? extraV : 0));
			}
		}
	}
}
