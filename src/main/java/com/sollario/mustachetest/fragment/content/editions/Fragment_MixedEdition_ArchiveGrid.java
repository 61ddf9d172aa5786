/*
 * Shows the edition archive as a grid, customising a tablet archive fragment. Config loading,
 * header handling and edition opening match the list variant. When no header height is known yet,
 * it uses the theme's action bar size in pixels so the suggestions start below where the header
 * usually sits. Grid spacing is given in dp and scaled by display density. Each step catches and
 * prints its own exceptions.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_ArchiveRecycled;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.fragment.content.edition.tablet.archive.Fragment_Edition_ArchiveGrid;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Archive;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;

public class Fragment_MixedEdition_ArchiveGrid extends Fragment_Edition_ArchiveGrid implements Listeners.Listener_HeaderChanged {

    /**
     * Assigned only at the start of onActivityCreated.
     */
    protected MustacheApplication mMustacheApplication;
    /**
     * Zero means no header height yet; assignViews may fill it from the action bar size before
     * headerLoaded is called.
     */
    protected int mHeaderHeight = 0;

    @Override
    protected void assignViews() {
        super.assignViews();

        try {

            // Turns pull-to-refresh on whatever state the base class left it in.
            if (mSwipeRefresh != null) {
                mSwipeRefresh.setEnabled(true);
            }

            // Only used when no height has arrived; for example, an attribute of 56dp at density
            // 2.0 resolves to 112 px.
            if (mHeaderHeight == 0) {
                TypedValue tv = new TypedValue();
                //Calculate ActionBar height
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    mHeaderHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
            }

            //Set position of my suggestions to where the header usually is
            if (mHeaderHeight != 0 && mSuggestionContainer != null) {
                // Also assumes a RelativeLayout parent; a different params type is caught and
                // printed.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSuggestionContainer.getLayoutParams();
                params.topMargin = mHeaderHeight;
                // Five dp on each side, truncated by the cast: density 1.5 gives 7 px and density
                // 3.0 gives 15 px.
                int horizontal = (int) (5 * getActivity().getResources().getDisplayMetrics().density);
                mSuggestionContainer.setPadding(horizontal, 0, horizontal, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            mMustacheApplication = MustacheApplication.getInstance();
            // Stays false when the config or its reader section is missing; mArchiveLimit is then
            // left unchanged.
            downloadFirstEdition = false;
            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mReader != null) {
                downloadFirstEdition = mMustacheApplication.mAppConfigRoot.mReader.mAutoDownload;
                mArchiveLimit = mMustacheApplication.mAppConfigRoot.mReader.mArchiveLimit;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The config fields are set before the base setup runs.
        super.onActivityCreated(savedInstanceState);
        try {
            applyTheme();

            // Replays a height from the action bar lookup or from an earlier headerLoaded call.
            if (mHeaderHeight != 0) {
                headerLoaded(mHeaderHeight);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //region Theme
    @Override
    public void applyTheme() {
        super.applyTheme();
        try {
            mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Grid Spacing
    @Override
    protected void setGridViewSpacing() {

        try {
            // Horizontal gap is 16dp, or 32dp on extra-large tablets, and the vertical gap is
            // always 32dp; at density 2.0 that gives 32 or 64 px across and 64 px down.
            int hSpacingValue = 16;
            if (application.isXLargeTab) {
                hSpacingValue = 32;
            }

            int vspacing = (int) (32 * getActivity().getResources().getDisplayMetrics().density);
            int hspacing = (int) (hSpacingValue * getActivity().getResources().getDisplayMetrics().density);

            mRecyclerView.addItemDecoration(new ItemOffsetDecoration(hspacing, vspacing, false));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Adapter
    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter(){
        // Unlike the list variant, no background colour is set on the adapter.
        Adapter_EditionContent_ArchiveRecycled adapter = new Adapter_Mixed_Archive(application);
        return adapter;
    }
    //endregion

    //region Click Events
    @Override
    protected void onEditionClicked(EditionStub stub, int position) {
        try {
            // Tracking runs only if loading succeeds and mUsesTracking is set.
            mMustacheApplication.loadEdition(getActivity(), stub);
            if (mMustacheApplication.mUsesTracking) {
                mMustacheApplication.mTrackingHelper.trackEditionOpenClick(stub);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int height) {
        try {
            // Stored first, so onActivityCreated can reapply it when the container was not yet
            // available.
            mHeaderHeight = height;
            if (mSuggestionContainer != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSuggestionContainer.getLayoutParams();
                layoutParams.topMargin = height;
                mSuggestionContainer.setLayoutParams(layoutParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion
}
