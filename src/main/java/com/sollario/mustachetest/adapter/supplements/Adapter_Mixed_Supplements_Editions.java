/*
 * Binds edition cards for one supplement row on top of the shared edition adapter. The card
 * layout, the background selector and the title and download-button styling are set when a holder
 * is created. Each bind tags the download button with the RecyclerView in mRecyclerView, which the
 * owning adapter assigns along with mTitleColour before it notifies.
 */
package com.sollario.mustachetest.adapter.supplements;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class Adapter_Mixed_Supplements_Editions extends Adapter_EditionContent_Basic {
    public RecyclerView mRecyclerView;
    /**
     * Transparent means the layout's own colour is kept, and only other colours are applied to
     * titles.
     */
    public int mTitleColour = Color.TRANSPARENT;

    public Adapter_Mixed_Supplements_Editions(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected int getLayout(int viewType) {
        // View type 1 picks the downloading card, and every other type gets the plain supplement
        // card.
        return viewType == 1 ? R.layout.card_edition_supplement_downloading : R.layout.card_edition_supplement;
    }

    @Override
    protected Drawable getBackgroundSelector() {
        StateListDrawable result = null;
        // Builds the selector from the base adapter's backgroundColour and tintColour. If that
        // throws, null is returned.
        try {
            result = application.mStyleHandler.selectorBackgroundColor(
                    backgroundColour, tintColour,
                    false, 3f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void modifyNewlyCreatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.modifyNewlyCreatedViewHolder(viewHolder);

        try {
            if(mTitleColour != Color.TRANSPARENT
                && viewHolder instanceof EditionViewHolder) {
                EditionViewHolder mainViewHolder = (EditionViewHolder)viewHolder;
                mainViewHolder.textView.setTextColor(mTitleColour);
            }

            if(viewHolder instanceof ButtonViewHolder){
                ButtonViewHolder bvh = (ButtonViewHolder)viewHolder;

                // Only a TextView download button is restyled; any other view keeps its layout
                // styling.
                if(bvh.downloadButton instanceof TextView) {
                    TextView downloadButton = (TextView)bvh.downloadButton;
                    MustacheApplication application = MustacheApplication.getInstance();
                    application.getMixedStyleHandler().modifyButtonStyleToDownload(downloadButton);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        super.onBindViewHolder(holder, i);

        try {

            if (holder instanceof ButtonViewHolder) {
                ButtonViewHolder vh = (ButtonViewHolder) holder;
                // Set on every bind, so the tag follows the current mRecyclerView. It holds null
                // if the owner never assigned one.
                vh.downloadButton.setTag(R.id.tag_recyclerView, mRecyclerView);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
