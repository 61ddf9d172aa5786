/*
 * Feeds a RecyclerView of thumbnail groups, where each group is a list of columns and each column
 * is a list of ReaderPage objects shown in its own ListView. Each row holds one or two ListViews,
 * each driven by an InfinityThumbnailAdapter that onCreateViewHolder creates and seeds with this
 * adapter's colour, click listener, directory, guid and cover size. onBindViewHolder then hands
 * each child adapter one column of the group, the group index and whether the group is selected.
 * isDoublePaged picks the single or double layout for every row at once. In double mode the right
 * column is hidden and the left widened when a group has only one column.
 */
package com.sollario.readersdk.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.ReaderPage;

import java.util.ArrayList;

public class InfinityThumbnailGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The outer index is the group, which is one RecyclerView row. The middle list holds columns:
     * index 0 feeds the left (or only) ListView and index 1 the right one in double mode. The
     * inner list is the pages shown in that column.
     */
    public ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups;
    /**
     * Decides the layout, holder class and binding path for every row. Binding casts holders by
     * this flag, so a holder created under one value cannot be bound under the other.
     */
    public boolean isDoublePaged;
    public boolean isReversePaged;
    /**
     * This field and the next four are copied into each child adapter when a holder is created, so
     * reassigning them later does not reach rows that already exist.
     */
    public String mEditionGuid;
    public String rootDir;
    public String mEditionCoverSize;
    public Listeners.ThumbClickListener pageClickListener;
    public String highlightColour;
    /**
     * Position of the highlighted group, or -1 for none. The matching row's child adapters get
     * selectedItem 0 and every other row gets -1.
     */
    public int selectedGroup = -1;

    /**
     * Single-mode row: one ListView and the adapter that fills it, kept together so binding only
     * swaps the adapter's data.
     */
    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        ListView listView;
        InfinityThumbnailAdapter adapter;
        public ThumbnailHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Double-mode row: adds the right-hand ListView and its own adapter, while the inherited pair
     * serves as the left column.
     */
    static class DoubleThumbnailHolder extends ThumbnailHolder {
        ListView listView2;
        InfinityThumbnailAdapter adapter2;
        public DoubleThumbnailHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the group at position, or null when pageGroups is null or the index is out of range,
     * since that exception is caught and printed.
     */
    public ArrayList<ArrayList<ReaderPage>> getItem(int position) {
        try {
            if (pageGroups != null) {
                return pageGroups.get(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        try {
            if (pageGroups != null) {
                size = pageGroups.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is 1 for every row in double mode and 0 otherwise, so holders made under
        // one mode are kept apart from those of the other.
        return (isDoublePaged) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThumbnailHolder thumbnailHolder = null;
        try {
            View view;
            // The layout is chosen from isDoublePaged rather than from viewType. The two agree
            // because getItemViewType derives from the same flag.
            if (!isDoublePaged) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_thumbnailgroup, parent, false);
                thumbnailHolder = new ThumbnailHolder(view);
                thumbnailHolder.listView = (ListView) view.findViewById(R.id.thumbnails_listView);
                // The child adapter is created once per holder and reused across binds; only its
                // data and selection change in onBindViewHolder.
                thumbnailHolder.adapter = getThumbnailAdapter();
                thumbnailHolder.adapter.highlightColour = highlightColour;
                thumbnailHolder.adapter.pageClickListener = pageClickListener;
                thumbnailHolder.adapter.rootDir = rootDir;
                thumbnailHolder.adapter.mEditionGuid = mEditionGuid;
                thumbnailHolder.adapter.mEditionCoverSize = mEditionCoverSize;
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_doublethumbnailgroup, parent, false);
                thumbnailHolder = new DoubleThumbnailHolder(view);
                ((DoubleThumbnailHolder) thumbnailHolder).listView = (ListView) view.findViewById(R.id.thumbnails_listView_left);
                ((DoubleThumbnailHolder) thumbnailHolder).listView2 = (ListView) view.findViewById(R.id.thumbnails_listView_right);
                thumbnailHolder.adapter = this.getThumbnailAdapter();
                thumbnailHolder.adapter.highlightColour = highlightColour;
                thumbnailHolder.adapter.pageClickListener = pageClickListener;
                thumbnailHolder.adapter.rootDir = rootDir;
                thumbnailHolder.adapter.mEditionGuid = mEditionGuid;
                thumbnailHolder.adapter.mEditionCoverSize = mEditionCoverSize;
                ((DoubleThumbnailHolder) thumbnailHolder).adapter2 = this.getThumbnailAdapter();
                ((DoubleThumbnailHolder) thumbnailHolder).adapter2.highlightColour = highlightColour;
                ((DoubleThumbnailHolder) thumbnailHolder).adapter2.pageClickListener = pageClickListener;
                ((DoubleThumbnailHolder) thumbnailHolder).adapter2.rootDir = rootDir;
                ((DoubleThumbnailHolder) thumbnailHolder).adapter2.mEditionGuid = mEditionGuid;
                ((DoubleThumbnailHolder) thumbnailHolder).adapter2.mEditionCoverSize = mEditionCoverSize;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            thumbnailHolder = null;
        }
        return thumbnailHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            if (!isDoublePaged) {
                // A null group makes pages.get throw after pageGroup is already set. The catch
                // below prints it and leaves the row partly updated.
                ArrayList<ArrayList<ReaderPage>> pages = this.getItem(position);
                ((ThumbnailHolder) viewHolder).adapter.pageGroup = position;
                ((ThumbnailHolder) viewHolder).adapter.thumbnails = pages.get(0);
                // Only the selected group marks a thumbnail. For example, with selectedGroup 3,
                // row 3 gets selectedItem 0 and every other row gets -1.
                if (selectedGroup == position) {
                    ((ThumbnailHolder) viewHolder).adapter.selectedItem = 0;
                } else {
                    ((ThumbnailHolder) viewHolder).adapter.selectedItem = -1;
                }
                ((ThumbnailHolder) viewHolder).listView.setAdapter(((ThumbnailHolder) viewHolder).adapter);
            } else {
                // The left column always takes pages.get(0), the same column a single-mode row
                // shows.
                ArrayList<ArrayList<ReaderPage>> pages = this.getItem(position);
                ((DoubleThumbnailHolder) viewHolder).adapter.thumbnails = pages.get(0);
                ((DoubleThumbnailHolder) viewHolder).adapter.pageGroup = position;
                if (selectedGroup == position) {
                    ((DoubleThumbnailHolder) viewHolder).adapter.selectedItem = 0;
                } else {
                    ((DoubleThumbnailHolder) viewHolder).adapter.selectedItem = -1;
                }
                ((DoubleThumbnailHolder) viewHolder).adapter.notifyDataSetChanged();
                ((DoubleThumbnailHolder) viewHolder).listView.setAdapter(((DoubleThumbnailHolder) viewHolder).adapter);
                // An empty left column is set to GONE rather than INVISIBLE so it takes no space
                // in the row.
                if(((DoubleThumbnailHolder) viewHolder).adapter.thumbnails.size() > 0){
                    if(((DoubleThumbnailHolder) viewHolder).listView.getVisibility() != View.VISIBLE){
                        ((DoubleThumbnailHolder) viewHolder).listView.setVisibility(View.VISIBLE);
                    }
                }else {
                    if(((DoubleThumbnailHolder) viewHolder).listView.getVisibility() != View.GONE){
                        ((DoubleThumbnailHolder) viewHolder).listView.setVisibility(View.GONE);
                    }
                }
                // A group with one column leaves the right adapter with null thumbnails, so it
                // does not keep pages from the row this recycled holder showed before.
                if (pages.size() > 1) {
                    ((DoubleThumbnailHolder) viewHolder).adapter2.thumbnails = pages.get(1);
                    ((DoubleThumbnailHolder) viewHolder).adapter2.pageGroup = position;
                } else {
                    ((DoubleThumbnailHolder) viewHolder).adapter2.thumbnails = null;
                }
                // The right column follows the same selection rule as the left, so both columns of
                // the selected group get selectedItem 0.
                if (selectedGroup == position) {
                    ((DoubleThumbnailHolder) viewHolder).adapter2.selectedItem = 0;
                } else {
                    ((DoubleThumbnailHolder) viewHolder).adapter2.selectedItem = -1;
                }
                ((DoubleThumbnailHolder) viewHolder).adapter2.notifyDataSetChanged();
                ((DoubleThumbnailHolder) viewHolder).listView2.setAdapter(((DoubleThumbnailHolder) viewHolder).adapter2);
                // With two columns both ListViews get weight 1 and split the row evenly. With only
                // one, the right is GONE with weight 0 and the left gets weight 2, so it alone
                // fills the width. Weights are set on every bind because a recycled holder may
                // carry the other case's values.
                if(((DoubleThumbnailHolder) viewHolder).adapter2.thumbnails != null && ((DoubleThumbnailHolder) viewHolder).adapter2.thumbnails.size() > 0){
                    if(((DoubleThumbnailHolder) viewHolder).listView2.getVisibility() != View.VISIBLE){
                        ((DoubleThumbnailHolder) viewHolder).listView2.setVisibility(View.VISIBLE);
                    }
                    ((LinearLayout.LayoutParams)((DoubleThumbnailHolder) viewHolder).listView2.getLayoutParams()).weight = 1;
                    ((LinearLayout.LayoutParams)((DoubleThumbnailHolder) viewHolder).listView.getLayoutParams()).weight = 1;
                }else {
                    if(((DoubleThumbnailHolder) viewHolder).listView2.getVisibility() != View.GONE){
                        ((DoubleThumbnailHolder) viewHolder).listView2.setVisibility(View.GONE);
                    }
                    ((LinearLayout.LayoutParams)((DoubleThumbnailHolder) viewHolder).listView2.getLayoutParams()).weight = 0;
                    ((LinearLayout.LayoutParams)((DoubleThumbnailHolder) viewHolder).listView.getLayoutParams()).weight = 2;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Factory for child adapters. A subclass can override it to supply a different
     * InfinityThumbnailAdapter, which still receives the same setup in onCreateViewHolder.
     */
    protected InfinityThumbnailAdapter getThumbnailAdapter(){
        return new InfinityThumbnailAdapter();
    }
}
