/*
 * Shows the supplement editions as a grid, and swaps between the grid and a "no editions" label
 * depending on whether any editions were loaded. The base class inflates the view and loads the
 * data. `loadEditions` then reads the resulting `mEditionList` and posts visibility changes
 * through `mHandler`, so the label and the grid change together after the load. Theme, grid span
 * and adapter colours come from the shared `MustacheApplication`. Tapping an edition opens it.
 * Tapping its saved control cancels a running download or starts a new one.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.supplements.Adapter_Mixed_Supplements_Editions;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

public class Fragment_MixedEdition_Supplement extends Fragment_Edition_Basic {

    /**
     * Application singleton captured when the fragment is constructed; later steps use it for
     * styles, colour config, span counts and downloads.
     */
    protected MustacheApplication mApplication = MustacheApplication.getInstance();
    protected TextView mNoEditionsAvailable;

    /**
     * Filled in by `applyTheme`, not at construction, so they hold 0 until the theme has been
     * applied.
     */
    protected int mTextColour;
    protected int mTintColour;
    protected int mInvertedTint;

    @Override
    protected int getLayout() {
        return R.layout.fragment_edition_supplement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            // The label is optional: if the lookup or cast fails, the exception is swallowed and
            // later code skips it through its instanceof checks.
            mNoEditionsAvailable = (TextView) rootView.findViewById(R.id.editionContent_nocontent_text);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void checkPublication(){ /*Empty method to prevent this being called as normal*/ }

    @Override
    protected void initializeFragment(){
        // Set before the base call, so base initialization already sees the multi-refresh option
        // as true.
        mIsMultiRefreshOption = true;
        super.initializeFragment();
    }

    @Override
    protected void loadEditions(){
        // The base load runs first; the checks below read whatever `mEditionList` holds after it.
        super.loadEditions();

        try {
            // A null or empty list counts as "no editions". For example, 3 editions show the grid
            // and hide the label, while 0 editions hide the grid and show the label.
            if (mEditionList != null && mEditionList.size() > 0) {
                // The current visibility is checked before posting, so a runnable is only queued
                // when the view actually needs to change.
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    if (mHandler != null) {
                        mHandler.post(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            // The runnable runs later, by which time the fragment
                                            // may have been detached, so attachment and the view
                                            // are checked again before touching it.
                                            if (isAdded() && getActivity() != null && mRecyclerView != null) {
                                                mRecyclerView.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                    }
                }

                // instanceof also rejects null, so a layout without the label skips this step.
                if ((mNoEditionsAvailable instanceof TextView) && (mNoEditionsAvailable.getVisibility() != View.INVISIBLE)) {
                    if (mHandler != null) {
                        mHandler.post(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            if (isAdded() && getActivity() != null && mNoEditionsAvailable != null) {
                                                mNoEditionsAvailable.setVisibility(View.INVISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                    }
                }
            } else {
                // INVISIBLE, not GONE, keeps the grid's layout space while the label is shown over
                // the empty area.
                if (mRecyclerView.getVisibility() != View.INVISIBLE) {
                    if (mHandler != null) {
                        mHandler.post(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            if (isAdded() && getActivity() != null && mRecyclerView != null) {
                                                mRecyclerView.setVisibility(View.INVISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                    }
                }

                if ((mNoEditionsAvailable instanceof TextView) && (mNoEditionsAvailable.getVisibility() != View.VISIBLE)) {
                    if (mHandler != null) {
                        mHandler.post(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            if (isAdded() && getActivity() != null && mNoEditionsAvailable != null) {
                                                mNoEditionsAvailable.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTheme(){
        super.applyTheme();

        try {
            // The colours are fixed here rather than read from config: black text on the grey
            // resource colour.
            mTextColour = (Color.BLACK);
            mTintColour = (getResources().getColor(R.color.FeedAppDefaultGrey));
            mInvertedTint = Color.WHITE;

            // Tints the whole fragment background with the grey colour.
            rootView.setBackgroundColor(mTintColour);

            if(mNoEditionsAvailable instanceof TextView) {
                mNoEditionsAvailable.setTextColor(mTextColour);

                // The typeface is only applied when a style handler exists; otherwise the label
                // keeps its default font.
                if(mApplication.getMixedStyleHandler() != null) {
                    mNoEditionsAvailable.setTypeface(mApplication.getMixedStyleHandler().mAppTypeface);
                }
            }

            mApplication.applyPlaceHolder(mBackgroundImage, "Main");

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void setupLayoutManager() {
        try{
            // The span count depends on the current orientation, and each call replaces the layout
            // manager with a new grid.
            mLayoutManager = new GridLayoutManager(getActivity(), mApplication.getSpanCount(getResources().getConfiguration().orientation));
            mRecyclerView.setLayoutManager(mLayoutManager);
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter(){
        Adapter_Mixed_Supplements_Editions adapter = new Adapter_Mixed_Supplements_Editions(application);

        try {
            // The download background colour is taken only when the "App" colour scheme exists;
            // otherwise the adapter keeps its own default.
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mColourScheme != null) {
                AppConfig_ColourScheme colourScheme = mApplication.mAppConfigRoot.mColourScheme.get("App");

                if (colourScheme != null) {
                    adapter.mainBackgroundColor = colourScheme.mDownloadBackgroundColor;
                }
            }

            // No null check on the style handler here: if it is missing, the exception is caught
            // and the adapter is returned without a title colour.
            adapter.mTitleColour = mApplication.getMixedStyleHandler().getLabelColour();

        }catch(Exception ex){
            ex.printStackTrace();
        }

        return adapter;
    }

    @Override
    protected void onEditionClicked(EditionStub editionStub,int dis){
        try{
            // Any failure while opening the edition is printed and ignored, so a tap never crashes
            // the fragment.
            MustacheApplication.getInstance().loadEdition(getActivity(), editionStub);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        try{
            if(mEditionsAdapter != null){
                // Rebinds every row on resume, so download state changed while the fragment was
                // away is redrawn.
                mEditionsAdapter.notifyDataSetChanged();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSavedClicked(final View v, RecyclerView recyclerView){
        try {
            if (isAdded() && getActivity() != null) {
                // The row view carries its `EditionStub` and its adapter position as tags. A
                // missing position tag fails the Integer unboxing and is caught below.
                Object obj = v.getTag(R.id.tag_editionStub);

                if (obj instanceof EditionStub) {
                    EditionStub editionStub = (EditionStub) obj;

                    // If this edition is currently being downloaded, cancel it; otherwise start the download if not already downloaded.
                    if (ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid)) {
                        ReaderManager.cancelEditionDownload(editionStub.mEditionGuid, editionStub.mPubGuid);
                        int position = (Integer) v.getTag(R.id.tag_recyclerPosition);
                        // Only the tapped row is redrawn, to reflect the cancelled state.
                        recyclerView.getAdapter().notifyItemChanged(position);
                    }else{
                        // Editions that are already downloaded are left alone, so a tap on them
                        // does nothing here.
                        if (!ReaderManager.isDownloadedEdition(editionStub.mEditionGuid)) {
                            int position = (Integer) v.getTag(R.id.tag_recyclerPosition);
                            mApplication.downloadEdition(getActivity(), editionStub, null, false, false);
                            // The row is refreshed right after the download request, so its
                            // progress state appears at once.
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
