/*
 * Applies two optional display overrides to the edition rows built by the base adapter: a title
 * text colour and a download-button visibility. Each is applied once when a holder is created and
 * again after every base bind, so the override wins over what the base binding sets.
 */
package com.sollario.mustachetest.adapter;

import android.support.v7.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_MultiPublication;

public class Adapter_Mixed_MultiPublication extends Adapter_EditionContent_MultiPublication {

    /**
     * Zero means no override. Any other colour value replaces the title colour.
     */
    public int mTitleColour = 0;
    /**
     * Zero is View.VISIBLE, which means no change. Set INVISIBLE or GONE to hide the download
     * button.
     */
    public int mDownloadVisibility = 0;

    public Adapter_Mixed_MultiPublication(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected void modifyNewlyCreatedViewHolder(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof Adapter_EditionContent_Basic.EditionViewHolder) {
                Adapter_EditionContent_Basic.EditionViewHolder viewHolder = (Adapter_EditionContent_Basic.EditionViewHolder) holder;
                if (mTitleColour != 0)
                    viewHolder.textView.setTextColor(mTitleColour);

                //Should downloading be disabled?
                if (holder instanceof Adapter_EditionContent_Basic.ButtonViewHolder) {
                    // Reached only when the holder is also an EditionViewHolder.
                    Adapter_EditionContent_Basic.ButtonViewHolder buttonViewHolder = (Adapter_EditionContent_Basic.ButtonViewHolder) holder;
                    if (mDownloadVisibility != 0)
                        buttonViewHolder.downloadButton.setVisibility(mDownloadVisibility);
                }
            }
        }
        catch(Exception ex)
        {
            // The exception is printed and swallowed, so the holder keeps whatever the base
            // adapter set.
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first, so these overrides are applied on top of its values.
        super.onBindViewHolder(holder, position);
        try {
            if (holder instanceof Adapter_EditionContent_Basic.EditionViewHolder) {
                Adapter_EditionContent_Basic.EditionViewHolder editionViewHolder = (Adapter_EditionContent_Basic.EditionViewHolder) holder;
                if (mTitleColour != 0)
                    editionViewHolder.textView.setTextColor(mTitleColour);

                //Should downloading be disabled?
                if (holder instanceof Adapter_EditionContent_Basic.ButtonViewHolder) {
                    Adapter_EditionContent_Basic.ButtonViewHolder buttonViewHolder = (Adapter_EditionContent_Basic.ButtonViewHolder) holder;
                    if (mDownloadVisibility != 0)
                        buttonViewHolder.downloadButton.setVisibility(mDownloadVisibility);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
