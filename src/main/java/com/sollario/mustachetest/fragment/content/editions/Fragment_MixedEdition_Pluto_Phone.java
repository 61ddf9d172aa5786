/*
 * Adapts the phone multi-publication edition screen to the pluto layout: it finds an archive title
 * view, hides download controls in the editions adapter, turns off button borders and themes the
 * title. Each override runs the superclass step first, then its own change, inside a try/catch
 * that prints and swallows errors.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.view.View;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_MultiPublication;

public class Fragment_MixedEdition_Pluto_Phone extends Fragment_MixedEdition_MultiPublication {

    protected TextView mArchiveTitle;

    @Override
    protected void assignViews() {
        super.assignViews();

        try {
            // If the id is absent, the title stays null; if it names a non-TextView, the cast
            // throws and the catch leaves the title null.
            mArchiveTitle = (TextView) rootView.findViewById(R.id.editionContent_archiveTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        try {
            // Only this adapter type has mDownloadVisibility; any other adapter, or null, is left
            // alone.
            if (mEditionsAdapter instanceof Adapter_Mixed_MultiPublication) {
                ((Adapter_Mixed_MultiPublication) mEditionsAdapter).mDownloadVisibility = View.GONE;
                ((Adapter_Mixed_MultiPublication) mEditionsAdapter).notifyDataSetChanged();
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
    public void applyTheme() {
        super.applyTheme();

        try {
            // instanceof is false for null, so theming is skipped when assignViews found no title.
            if (mArchiveTitle instanceof TextView) {
                mArchiveTitle.setTextColor(application.mStyleHandler.getAppFontColour());
                mArchiveTitle.setTypeface(mMustacheApplication.mStyleHandler.mAppTypeface);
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
