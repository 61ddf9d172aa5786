package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Saturn;
import com.sollario.mustachetest.adapter.SnappyGridLayoutManager;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.HashMap;

/**
 * Extends Fragment_MixedEdition_Archive with a snapping grid
 * whose first item spans all columns.
 */
public class Fragment_MixedEdition_Saturn extends Fragment_MixedEdition_Archive {

    /**
     * Set in onActivityCreated before super runs, so it is usable in the base setup.
     */
    protected MustacheApplication mApplication;

    protected SnappyGridLayoutManager mGridLayoutmanager;

    @Override
    protected void initializeFragment() {
        // Must be set before super.initializeFragment(), which may read it during setup.
        mIsMultiRefreshOption = true;
        super.initializeFragment();
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        try{
            //Check for a main placeholder, if not found - hide placeholder view:
            HashMap<String, AppConfig_Placeholder> placeHolders = mMustacheApplication.mAppConfigRoot.mPlaceholders.mImages;
            // The "Main" placeholder image is shown only if configured; otherwise the adapter
            // paints the body colour instead.
            if(placeHolders == null || placeHolders.isEmpty() || !placeHolders.containsKey("Main")){
                //Hide placeholder view:
                mBackgroundImage.setVisibility(View.GONE);
                //Apply required body colour to Adapter instead:
                mEditionsAdapter.mainBackgroundColor = application.mStyleHandler.getAppBodyColour();
            } else
                //A main placeholder was found, apply it as background image:
                mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void setupLayoutManager() {
        try {
            // Column count comes from a resource, so it can differ per device configuration rather
            // than per orientation call.
            int spanCount = application.getResources().getInteger(R.integer.cosmo_edition_columns);

            //Set up Grid View Layout - allows columns to span controlled by Header View cover:
            mGridLayoutmanager = new SnappyGridLayoutManager(getActivity(), spanCount);

            //Set Span Size to ensure header view spans all items.
            mGridLayoutmanager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Defaults to 1 so a failure in the lookup still yields a valid span.
                    int r = 1;

                    try {

                        // Position 0 is the header cover and spans every column; e.g. with 3
                        // columns item 0 takes 3 and all others 1.
                        r = position == 0
                                ? mGridLayoutmanager.getSpanCount()
                                : 1;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return r;
                }
            });

            //Finally assign layout manager:
            mRecyclerView.setLayoutManager(mGridLayoutmanager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setGridViewSpacing() {
        //Intentionally left blank - prevent this from being called.
    }

    /**
     * Fields are set before super.onActivityCreated so the base setup sees shouldLimitEditionCount
     * as false.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        try {
            mApplication = MustacheApplication.getInstance();

            //Apply design tweak that ensures all archive editions are able to be scrolled through.
            shouldLimitEditionCount = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadContent() {

        try {
            //Load in the content for the fragment:
            loadEditions();

            //Populate the UI:
            if (mEditionsAdapter != null && mEditionList != null) {
                //Check edition list has not been adapted elsewhere:
                if (mEditionsAdapter.mEditionList == null || (mEditionsAdapter.mEditionList != null && mEditionList != null && mEditionList.size() > 0 && mEditionsAdapter.mEditionList.size() > 0 && mEditionsAdapter.mEditionList.size() != mEditionList.size())) {
                    //Movement of editions between UI and storage - assign content now so that indexing is reflected in UI:
                    mEditionsAdapter.mEditionList = mEditionList;
                    mEditionsAdapter.notifyDataSetChanged();
                    // Cleared after either refresh so the next loadContent does not notify again.
                    application.mDownloadedEditionsModified = false;
                } else if (application.mDownloadedEditionsModified) {
                    mEditionsAdapter.notifyDataSetChanged();
                    application.mDownloadedEditionsModified = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_edition_saturn;
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter() {
        // Returns an instance of Adapter_Mixed_Saturn
        Adapter_Mixed_Saturn adapter = new Adapter_Mixed_Saturn(application);

        try {
            MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
            adapter.mTextColour = mMustacheApplication.getMixedStyleHandler().getLabelColour();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return adapter;
    }

    @Override
    public void onClick(View v){
        try{
            if(!isAdded() || getActivity() == null || v == null)
                return;

            EditionStub editionStub = (EditionStub) v.getTag(R.id.tag_editionStub);
            // A view without the position tag throws on unboxing, so the click is dropped by the
            // catch.
            int position = (Integer) v.getTag(R.id.tag_recyclerPosition);
            // The archive bar scrolls to position 1, the first item after the full-width header.
            if (v.getId() == R.id.archive_bar) {
                mRecyclerView.smoothScrollToPosition(1);
            } else if (editionStub != null)
                onEditionClicked(editionStub, position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void checkPublication() {
        //Not required for Saturn
    }

    @Override
    protected void trackPage() {
        //Intentionally left blank - no page tracking.
    }

    @Override
    public void onResume() {
        super.onResume();

        //Trigger the recycler view to refresh the items around the current position.

        //If not in the process of reloading editions:
        if (!mIsRefreshing) {
            // The cast assumes setupLayoutManager has installed the snappy manager.
            SnappyGridLayoutManager layoutManager = (SnappyGridLayoutManager) mRecyclerView.getLayoutManager();
            //Only redraw based on the proximity of user's scrolling position
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

            //Redraw +/- 5 items
            for (int i = firstVisiblePosition - 5; i <= firstVisiblePosition + 5; i++) {
                if (i >= 0)
                    mRecyclerView.getAdapter().notifyItemChanged(i);
            }
        }
    }
}
