/*
 * Shows each supplement publication as a card with a cover image, a title and a nested horizontal
 * list of that publication's editions. On bind, the cover and title are filled from mSupplements.
 * The card's Adapter_Mixed_Supplements_Editions is then reused or created, given colours,
 * listeners and the edition list for the supplement's GUID, and refreshed. Colours, typeface and
 * listeners are public fields the caller sets. The ones read in onCreateViewHolder only reach
 * cards created after they are set.
 */
package com.sollario.mustachetest.adapter.supplements;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

public class Adapter_Mixed_Supplements_Recycled extends Adapter_Basic {
    /**
     * Caches the three views of card_supplement_content. A view missing from the layout leaves its
     * field null.
     */
    public class SupplementHolder extends RecyclerView.ViewHolder {
        public ImageView mLeaderImage;
        public TextView mLeaderTitle;
        public RecyclerView mRecyclerView;

        public SupplementHolder(View itemView) {
            super(itemView);

            try {
                mLeaderImage = (ImageView) itemView.findViewById(R.id.supplement_leaderImage);
                mLeaderTitle = (TextView) itemView.findViewById(R.id.supplement_leaderTitle);
                mRecyclerView = (RecyclerView)itemView.findViewById(R.id.supplement_recyclerView);
            } catch(Exception e) {
                e.printStackTrace();
            }

        }

    }

    public View.OnClickListener mLeaderTileClickListener, mTileClickListener, mButtonClickListener;
    public int mForegroundColour = Color.BLACK, mBackgroundColour = Color.WHITE;
    public int mTitleColour = Color.BLACK;
    public ArrayList<AppConfig_Publication> mSupplements;

    public Adapter_Mixed_Supplements_Recycled(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        SupplementHolder mainHolder = null;
        try {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_supplement_content, viewGroup, false);
            mainHolder = new SupplementHolder(itemView);
            mainHolder.mLeaderTitle.setTextColor(mTitleColour);

            if(mTypeface != null){
                mainHolder.mLeaderTitle.setTypeface(mTypeface);
            }

            // Attached once per holder, so replacing mLeaderTileClickListener later affects only
            // new cards. The listener can read the supplement from the image's tag_editionStub
            // tag, which onBindViewHolder sets.
            mainHolder.mLeaderImage.setOnClickListener(mLeaderTileClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mainHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            if (holder instanceof SupplementHolder) {
                SupplementHolder vh = (SupplementHolder) holder;

                AppConfig_Publication supplement = mSupplements.get(position);
                vh.mLeaderTitle.setText(supplement.mPublicationName);

                // Cover image of the supplement's publication at the configured size
                String url = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", "").replace("{HEIGHT}", ReaderManager.mEditionCoverSize)
                        + "&pbid=" + supplement.mPublicationGuid;
                vh.mLeaderImage.setTag(url);
                vh.mLeaderImage.setTag(R.id.tag_editionStub, supplement);
                InfinityProApplication.mImageHandler.loadImage(vh.mLeaderImage, url, false);

                RecyclerView.LayoutManager mLayoutManager = vh.mRecyclerView.getLayoutManager();
                // A recycled holder keeps its layout manager and nested adapter, so both are
                // created only the first time that holder is bound.
                if (mLayoutManager == null){
                    mLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
                    vh.mRecyclerView.setLayoutManager(mLayoutManager);
                }

                RecyclerView.Adapter adapter = vh.mRecyclerView.getAdapter();
                if (adapter == null){
                    adapter = new Adapter_Mixed_Supplements_Editions(this.application);
                    vh.mRecyclerView.setAdapter(adapter);
                }

                if (adapter instanceof Adapter_Mixed_Supplements_Editions) {
                    Adapter_Mixed_Supplements_Editions archiveAdapter = (Adapter_Mixed_Supplements_Editions)adapter;
                    // In this adapter the nested tint follows the title colour.
                    archiveAdapter.tintColour = (mTitleColour);
                    archiveAdapter.mTitleColour = mTitleColour;
                    archiveAdapter.mRecyclerView = vh.mRecyclerView;
                    // The outer tile listener becomes the nested button listener, and the outer
                    // button listener becomes the nested saved listener.
                    archiveAdapter.mButtonClickListener = mTileClickListener;
                    archiveAdapter.mSavedClickListener = mButtonClickListener;
                    archiveAdapter.mEditionList = ReaderManager.mEditionStubs.get(supplement.mPublicationGuid);
                    // Needed because a recycled nested adapter may still hold the previous
                    // supplement's editions.
                    archiveAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return (mSupplements != null
                ? mSupplements.size()
                : 0);
    }
}
