/*
 * Shows editions from several publications on one screen, customising a base multi-publication
 * fragment. The application singleton is taken when the fragment is constructed, and no config
 * values are read. Theming recolours the keyline, divider title, more button, primary title and
 * adapter titles with the app font colour, and hides the divider's bars once the base fragment has
 * initialised. Editions and per-publication archives open through the application. Header height
 * moves the swipe-refresh container down.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.fragment.content.edition.phone.multipublication.Fragment_Edition_MultiPublication;
import com.sollario.infinitypro.widget.HorizontalDivider;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.adapter.Adapter_Mixed_MultiPublication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;

public class Fragment_MixedEdition_MultiPublication extends Fragment_Edition_MultiPublication implements Listeners.Listener_HeaderChanged {

    /**
     * Set at construction, so it is available before any lifecycle callback, unlike in the archive
     * fragments.
     */
    protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
    protected int mHeaderHeight = 0;

    //region Create
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base setup runs first, with no config fields set beforehand.
        super.onActivityCreated(savedInstanceState);
        try {
            applyTheme();
            if (mHeaderHeight != 0) {
                headerLoaded(mHeaderHeight);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initializeFragment() {
        // The base initialisation runs first, so the divider can exist before its bars are hidden.
        super.initializeFragment();
        try {
            if (mHorizontalDivider != null) {
                mHorizontalDivider.hideBars();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Theme
    @Override
    public void applyTheme() {
        super.applyTheme();
        try {

            // Each instanceof check doubles as a null check, so views the base layout did not
            // provide are skipped.
            if (mPrimaryArchiveKeylineTop instanceof View) {
                mPrimaryArchiveKeylineTop.setBackgroundColor(application.mStyleHandler.getAppFontColour());
            }

            if ((mHorizontalDivider instanceof HorizontalDivider) && (mHorizontalDivider.mTitle instanceof TextView)) {
                mHorizontalDivider.mTitle.setTextColor(application.mStyleHandler.getAppFontColour());
            }

            if (mMoreButton instanceof TextView) {
                ((TextView) mMoreButton).setTextColor(application.mStyleHandler.selectorText(application.mStyleHandler.getAppFontColour(), application.mStyleHandler.getAppBodyColour()));
            }

            if (mPrimaryEditionTitle instanceof TextView) {
                mPrimaryEditionTitle.setTextColor(application.mStyleHandler.getAppFontColour());
            }

            // The title colour is pushed into the adapter and all rows are rebound so the rows
            // already shown pick it up.
            if (mEditionsAdapter instanceof Adapter_Mixed_MultiPublication) {
                ((Adapter_Mixed_MultiPublication) mEditionsAdapter).mTitleColour = application.mStyleHandler.getAppFontColour();
                ((Adapter_Mixed_MultiPublication) mEditionsAdapter).notifyDataSetChanged();
            }

            mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Adapter
    @Override
    protected void onEditionClicked(EditionStub stub, int position) {
        try {
            // Opens the edition without any tracking call, unlike the archive fragments.
            mMustacheApplication.loadEdition(getActivity(), stub);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter() {
        return new Adapter_Mixed_MultiPublication(application);
    }
    //endregion

    //region Click Events
    @Override
    protected void openArchive(String publicationGuid) {
        try {
            // Opens the archive filtered to the given publication GUID.
            mMustacheApplication.showArchive(getActivity(), false, publicationGuid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int height) {
        try {
            mHeaderHeight = height;
            // Offsets the swipe-refresh container rather than a suggestion container; the height
            // is stored even when the container is null so onActivityCreated can replay it.
            if (mSwipeRefresh != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSwipeRefresh.getLayoutParams();
                layoutParams.topMargin = height;
                mSwipeRefresh.setLayoutParams(layoutParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion
}
