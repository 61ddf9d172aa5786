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
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

/**
 * Supplement list variant with its own holder type and its own copies of the public fields. Those
 * fields hide the parent's fields of the same names, so callers must set them through this type
 * for this class's methods to see them.
 */
public class Adapter_Mixed_Supplements_Recycled_Vulcan extends Adapter_Mixed_Supplements_Recycled {
    public class SupplementHolder_Vulcan extends RecyclerView.ViewHolder{
        public ImageView mLeaderImage;
        public TextView mLeaderTitle;
        public RecyclerView mRecyclerView;

        public SupplementHolder_Vulcan(View itemView) {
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

    public Adapter_Mixed_Supplements_Recycled_Vulcan(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Only SupplementHolder_Vulcan is created here, so the parent's bind branch never runs for
        // these rows.
        SupplementHolder_Vulcan mainHolder = null;
        try {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_supplement_content, viewGroup, false);
            mainHolder = new SupplementHolder_Vulcan(itemView);
            // Reads this class's mTitleColour, not the hidden parent field.
            mainHolder.mLeaderTitle.setTextColor(mTitleColour);

            if(mTypeface != null){
                mainHolder.mLeaderTitle.setTypeface(mTypeface);
            }

            mainHolder.mLeaderImage.setOnClickListener(mLeaderTileClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mainHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            // A holder of another type is left unbound without any error.
            if (holder instanceof SupplementHolder_Vulcan) {
                SupplementHolder_Vulcan vh = (SupplementHolder_Vulcan) holder;

                // Reads this class's own mSupplements, while getItemCount is inherited and counts
                // the parent's list. Both lists must be set together, or binding throws and the
                // exception is only printed.
                AppConfig_Publication supplement = mSupplements.get(position);
                vh.mLeaderTitle.setText(supplement.mPublicationName);

                // Cover image of the supplement's publication at the configured size
                String url = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", "").replace("{HEIGHT}", ReaderManager.mEditionCoverSize)
                        + "&pbid=" + supplement.mPublicationGuid;
                vh.mLeaderImage.setTag(url);
                vh.mLeaderImage.setTag(R.id.tag_editionStub, supplement);
                InfinityProApplication.mImageHandler.loadImage(vh.mLeaderImage, url, false);

                RecyclerView.LayoutManager mLayoutManager = vh.mRecyclerView.getLayoutManager();
                if (mLayoutManager == null){
                    // Built once per holder and kept on recycle so the scroll state of the nested
                    // list stays with its view.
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
                    // Here the tint comes from the foreground colour, while the titles still use
                    // mTitleColour.
                    archiveAdapter.tintColour  = (mForegroundColour);
                    archiveAdapter.mTitleColour = mTitleColour;
                    archiveAdapter.mRecyclerView = vh.mRecyclerView;
                    // Same crossed wiring as the parent: tile clicks go to the button listener and
                    // button clicks go to the saved listener.
                    archiveAdapter.mButtonClickListener = mTileClickListener;
                    archiveAdapter.mSavedClickListener = mButtonClickListener;
                    // A null list comes back when no stubs are loaded for this GUID.
                    archiveAdapter.mEditionList = ReaderManager.mEditionStubs.get(supplement.mPublicationGuid);
                    archiveAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
