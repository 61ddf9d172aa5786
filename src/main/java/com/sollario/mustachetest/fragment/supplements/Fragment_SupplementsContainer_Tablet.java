/*
 * Shows the supplements as a vertical RecyclerView list and fetches edition data for any
 * supplement that has none yet. The setupSupplements override puts every publication without an
 * entry in ReaderManager.mEditionStubs onto a stack. It then creates the adapter with click
 * listeners for leader tiles, edition tiles and download buttons. Finally it requests the missing
 * publications one at a time through a static ReaderManager listener: each finished or failed
 * request triggers the next one, and each success refreshes the list. onDestroy clears that
 * listener only if it still belongs to this fragment.
 */
package com.sollario.mustachetest.fragment.supplements;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.supplements.Adapter_Mixed_Supplements_Recycled;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;
import java.util.Stack;

public class Fragment_SupplementsContainer_Tablet extends Fragment_SupplementsContainer {

    protected RecyclerView mRecyclerView;
    protected Adapter_Mixed_Supplements_Recycled mAdapter;

    /**
     * Publications that had no edition stubs at setup time. They are popped one at a time, so they
     * are requested in reverse list order: missing [B, D] requests D first, then B.
     */
    protected Stack<AppConfig_Publication> mMissingSupplements;

    /**
     * Kept so that onDestroy can tell whether the static ReaderManager listener still belongs to
     * this fragment.
     */
    private Listeners.EditionsDownloadListener mEditionsDownloadListener;

    @Override
    public void onDestroy() {
        // Another fragment may have installed its own listener since then; that listener is left
        // in place.
        if (ReaderManager.mEditionsDownloadlistener == mEditionsDownloadListener)
            ReaderManager.mEditionsDownloadlistener = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try{
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.supplements_recyclerView);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    protected void applyTheme(){
        super.applyTheme();
        try{
            if(mAdapter != null) {
                // Reached only when an adapter exists, which setupSupplements creates before the
                // base class calls applyTheme; notifyDataSetChanged redraws the rows in the new
                // colours.
                mAdapter.mForegroundColour = mMustacheApplication.mStyleHandler.getHeaderForegroundColour();
                mAdapter.mBackgroundColour = mMustacheApplication.mStyleHandler.getHeaderBackgroundColour();
                mAdapter.mTitleColour = mMustacheApplication.mStyleHandler.getAppFontColour();

                mAdapter.notifyDataSetChanged();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Initalise the Supplements Container
     */
    @Override
    protected void setupSupplements(){
        super.setupSupplements();
        try{
            // A null or empty list leaves mAdapter null, so applyTheme skips the adapter colours
            // and nothing is downloaded.
            if(mSupplements != null && mSupplements.size() > 0){

                //Get list of missing supplements
                mMissingSupplements = new Stack<>();
                for(AppConfig_Publication publication : mSupplements){
                    // Keyed by publication GUID; any publication without a key is queued for
                    // download.
                    if(!ReaderManager.mEditionStubs.containsKey(publication.mPublicationGuid)){
                        mMissingSupplements.add(publication);
                    }
                }

                //Initalise the new adapter
                mAdapter = new Adapter_Mixed_Supplements_Recycled(mMustacheApplication);

                mAdapter.mLeaderTileClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isAdded() && getActivity() != null) {
                                if (v != null) {
                                    Object tag = v.getTag(R.id.tag_editionStub);
                                    // Leader tiles carry the publication itself under
                                    // tag_editionStub, and the instanceof check tells it apart
                                    // from an edition stub.
                                    if (tag instanceof AppConfig_Publication) {
                                        AppConfig_Publication publication = (AppConfig_Publication) tag;
                                        mMustacheApplication.loadPublication(getActivity(), publication.mPublicationGuid);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                mAdapter.mTileClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if (isAdded() && getActivity() != null) {
                                if (v != null) {
                                    // Here the same tag id holds an EditionStub; a tag of any
                                    // other type makes the cast throw, and the catch prints it.
                                    EditionStub editionStub = (EditionStub) v.getTag(R.id.tag_editionStub);
                                    if (editionStub != null) {
                                        mMustacheApplication.loadEdition(getActivity(), editionStub);
                                    }
                                }
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                };

                mAdapter.mButtonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSavedClicked(v);
                    }
                };

                mAdapter.mSupplements = mSupplements;

                if(mRecyclerView != null){
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(mAdapter);
                }

                //Start downloading supplements if their data is missing
                if(!mMissingSupplements.empty()){
                    // A static listener: it is replaced by whichever fragment set it last, and
                    // cleared when this fragment is destroyed.
                    ReaderManager.mEditionsDownloadlistener = mEditionsDownloadListener = new Listeners.EditionsDownloadListener() {
                        @Override
                        public void editionsDownloaded(ArrayList<EditionStub> editionStubs) {
                            try{
                                // The list is refreshed before the next request, so editions that
                                // have arrived appear while the rest are still loading.
                                mAdapter.notifyDataSetChanged();
                                downloadMissingSupplement();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void editionsFailed() {
                            // A failure skips the refresh but still moves on, so one failed
                            // publication does not stop the rest.
                            downloadMissingSupplement();
                        }
                    };
                    // Starts the chain with the first pop; every later pop comes from the listener
                    // callbacks.
                    downloadMissingSupplement();
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * On saved or download button clicked
     * @param v - View
     */
    protected void onSavedClicked(View v){
        // The button carries three tags: the EditionStub, the RecyclerView it sits in, and its
        // adapter position. A download in progress is cancelled, and an edition not yet downloaded
        // is started. An edition already downloaded is left alone. Only the first two cases
        // refresh the row.
        try{
            if(isAdded() && getActivity() != null) {

                //Get Edition Stub from button tag
                Object tag = v.getTag(R.id.tag_editionStub);
                if(tag instanceof EditionStub){
                    EditionStub editionStub = (EditionStub) tag;

                    //Get RecyclerView tag
                    tag = v.getTag(R.id.tag_recyclerView);
                    if(tag instanceof RecyclerView) {
                        // The row is refreshed through this RecyclerView at the position read from
                        // the button's tag, so the button's new state shows without rebinding the
                        // whole list.
                        RecyclerView recyclerView = (RecyclerView) tag;

                        //Currently Downloading
                        if (ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid)) {
                            //Cancel Download
                            ReaderManager.cancelEditionDownload(editionStub.mEditionGuid, editionStub.mPubGuid);

                            //Get the item position from the button tag
                            int tag_position = (Integer) v.getTag(R.id.tag_recyclerPosition);

                            //Notify Adapter of Item
                            recyclerView.getAdapter().notifyItemChanged(tag_position);

                        } else if (!ReaderManager.isDownloadedEdition(editionStub.mEditionGuid)) {

                            //Get the item position from the button tag
                            int tag_position = (Integer) v.getTag(R.id.tag_recyclerPosition);

                            //Attempt to download
                            mMustacheApplication.downloadEdition(getActivity(), editionStub, null, false, false);

                            //Notify Adapter of Item
                            recyclerView.getAdapter().notifyItemChanged(tag_position);
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Download the editions of the next missing supplement
     */
    protected void downloadMissingSupplement(){
        try{
            // Pops at most one publication per call; an empty stack ends the chain, and the static
            // listener stays set until onDestroy.
            if(!mMissingSupplements.empty()){
                AppConfig_Publication publication = mMissingSupplements.pop();
                ReaderManager.downloadEditions(publication.mPublicationGuid);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
