package com.sollario.infinitypro.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout whose pull only starts when none of the listed children can still scroll
 * up, so it works with content that is not its direct child.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
	protected View[] mSwipeableChildren;

	public MultiSwipeRefreshLayout(Context context) {
		super(context);
	}

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The ids are looked up once among this layout's descendants, so call this after they are
	 * inflated. An id that is not found stays null and is skipped.
	 */
	public void setSwipeableChildren(final int... ids) {
		mSwipeableChildren = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			mSwipeableChildren[i] = findViewById(ids[i]);
		}
	}

	@Override
	public boolean canChildScrollUp() {
		if (mSwipeableChildren != null && mSwipeableChildren.length > 0) {
			// Any shown child that can still scroll up keeps the refresh from starting.
			for (View view : mSwipeableChildren) {
				if (view != null && view.isShown() && view.canScrollVertically(-1)) {
					return true;
				}
			}
			return false;
		}
		// With no children listed, SwipeRefreshLayout's own check decides.
		return super.canChildScrollUp();
	}
}
