/*
 * Adapts the tablet multi-publication edition screen, which loads supplements and themes keylines
 * and adapters, to the pluto layout with an archive title, hidden download controls and no button
 * borders. Each override calls super first, so the parent's views and adapters exist before this
 * class changes them; failures are printed and ignored.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.view.View;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_MultiPublication;

public class Fragment_MixedEdition_Pluto_Tablet extends Fragment_MixedEdition_MultiPublicationTablet {

    protected TextView mArchiveTitle;

    @Override
    protected void assignViews() {
        super.assignViews();

        try {
            // The title is looked up after super.assignViews so it comes from the same rootView.
            mArchiveTitle = (TextView) rootView.findViewById(R.id.editionContent_archiveTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        try {
            if (mArchiveTitle instanceof TextView) {
                mArchiveTitle.setTextColor(application.mStyleHandler.getAppFontColour());
                mArchiveTitle.setTypeface(mMustacheApplication.mStyleHandler.mAppTypeface);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean getShouldApplyButtonBorder() {
        return false;
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        try {
            // notifyDataSetChanged rebinds rows already on screen so they pick up the GONE
            // download visibility.
            if (mEditionsAdapter instanceof Adapter_Mixed_MultiPublication) {
                ((Adapter_Mixed_MultiPublication) mEditionsAdapter).mDownloadVisibility = View.GONE;
                ((Adapter_Mixed_MultiPublication) mEditionsAdapter).notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_edition_pluto;
    }
}
