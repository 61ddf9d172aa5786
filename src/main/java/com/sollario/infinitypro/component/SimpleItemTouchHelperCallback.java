package com.sollario.infinitypro.component;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Moves and dismisses the items of a Listeners.ItemTouchHelperAdapter. Long-press drags and
 * swipes are each switched on or off; with both off, drags are started by the caller.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
	private final Listeners.ItemTouchHelperAdapter mAdapter;
	private final boolean mLongPressDrag;
	private final boolean mSwipe;

	public SimpleItemTouchHelperCallback(Listeners.ItemTouchHelperAdapter adapter, boolean longPressDrag, boolean swipe) {
		mAdapter = adapter;
		mLongPressDrag = longPressDrag;
		mSwipe = swipe;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return mLongPressDrag;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return mSwipe;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Drags run up and down only, swipes to either side. Whether either can start is up to
		// isLongPressDragEnabled and isItemViewSwipeEnabled.
		int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// The adapter's answer is passed on: true tells ItemTouchHelper the item has moved to the
		// target's position.
		return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// The held item is told when it is picked up.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof Listeners.ItemTouchHelperViewHolder) {
			((Listeners.ItemTouchHelperViewHolder) viewHolder).onItemSelected();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// Pairs with onItemSelected. It is called once the drag or swipe is over, so the item can
		// undo what it did when it was picked up.
		if (viewHolder instanceof Listeners.ItemTouchHelperViewHolder) {
			((Listeners.ItemTouchHelperViewHolder) viewHolder).onItemClear();
		}
	}
}
