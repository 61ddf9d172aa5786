/*
 * Shows multi-publication edition cards, reusing the single-highlight adapter but with different
 * layouts. Each new holder's cover container is resized from dimension resources, shrunk when the
 * device has soft keys, and the title is tinted on every bind.
 */
package com.sollario.infinitypro.adapter.edition;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

public class Adapter_EditionContent_MultiPublication extends Adapter_EditionContent_SingleHighlight {

    public Adapter_EditionContent_MultiPublication(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected int getLayout(int viewType) {
        // Type 1 is the downloading card; any other value selects the standard
        // multiple-publication card.
        return viewType == 1 ? R.layout.card_edition_multipledownloading : R.layout.card_edition_multiple;
    }

    @Override
    protected void modifyNewlyCreatedViewHolder(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof EditionViewHolder) {
                EditionViewHolder eddie = (EditionViewHolder) holder;

                // The cast assumes the cover's parent is a RelativeLayout; any other parent
                // throws, which is caught, and the size is left unchanged.
                RelativeLayout parentLayout = (RelativeLayout) eddie.imageView.getParent();
                if (parentLayout != null) {
                    ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
                    if (params != null) {
                        int layoutHeight = parentLayout.getContext().getResources().getDimensionPixelSize(R.dimen.edition_broadsheetsupplement_img_height);
                        int layoutWidth = parentLayout.getContext().getResources().getDimensionPixelSize(R.dimen.edition_broadsheetsupplement_img_width);

                        // With soft keys, height loses 10dp and width loses 6.4dp; for example, at
                        // density 2.0 that is 20px and 12px after truncation.
                        if (application.hasSoftKeys) {
                            layoutHeight = layoutHeight - (int) (10f * application.getResources().getDisplayMetrics().density);
                            layoutWidth = layoutWidth - (int) (6.4 * application.getResources().getDisplayMetrics().density);
                        }
                        //Apply edited dimensions if found
                        params.height = layoutHeight;
                        params.width = layoutWidth;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tint is applied after the base binding so that it overrides any colour set there.
        super.onBindViewHolder(holder, position);
        try {
            if (holder instanceof EditionViewHolder) {
                EditionViewHolder editionViewHolder = (EditionViewHolder)holder;
                editionViewHolder.textView.setTextColor(tintColour);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
