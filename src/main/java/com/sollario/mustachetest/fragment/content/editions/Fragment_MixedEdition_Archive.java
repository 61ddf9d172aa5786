/*
 * Shows the edition archive as a list, customising a base archive fragment with app config, theme
 * colours, header offsets and click handling. On activity creation it reads the auto-download flag
 * and archive limit from the app config before the base setup runs. It then themes the views and
 * replays any header height already received. headerLoaded stores the height and pushes the
 * suggestion container down by it. Clicking an edition opens it through the application and may
 * record a tracking event, while the save control either cancels a running download or starts one.
 * Each step catches and prints its own exceptions instead of propagating them.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_ArchiveRecycled;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.fragment.content.edition.phone.archive.Fragment_Edition_Archive;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Archive;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

/**
 * @Description: Fragment that displays all the available editions to the
 * user in a more traditional list. Extends {@link Fragment_Edition_Archive}
 */
public class Fragment_MixedEdition_Archive extends Fragment_Edition_Archive implements Listeners.Listener_HeaderChanged {

    /**
     * Application singleton, assigned only at the start of onActivityCreated; the members that use
     * it depend on that having run first.
     */
    protected MustacheApplication mMustacheApplication;
    /**
     * Last header height in pixels; zero means none received yet, so onActivityCreated has nothing
     * to replay.
     */
    protected int mHeaderHeight = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            mMustacheApplication = MustacheApplication.getInstance();
            // Reset first so that a missing config, a missing reader section or an exception while
            // reading leaves auto-download off; mArchiveLimit keeps its earlier value in those
            // cases.
            downloadFirstEdition = false;
            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mReader != null) {
                downloadFirstEdition = mMustacheApplication.mAppConfigRoot.mReader.mAutoDownload;
                mArchiveLimit = mMustacheApplication.mAppConfigRoot.mReader.mArchiveLimit;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The config-derived fields are assigned before this call, so they are already in place
        // while the base class sets up.
        super.onActivityCreated(savedInstanceState);
        try {
            applyTheme();

            // Replays a height that headerLoaded stored while mSuggestionContainer was still null.
            if (mHeaderHeight != 0) {
                headerLoaded(mHeaderHeight);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //region Theme
    @Override
    public void applyTheme() {
        super.applyTheme();
        try {
            // Uses the inherited application object for colours, while the placeholder below goes
            // through mMustacheApplication.
            rootView.setBackgroundColor(application.mStyleHandler.getAppBodyColour());
            // The instanceof test is false for null, so it also skips a missing view.
            if (mSuggestionText instanceof TextView) {
                ((TextView)mSuggestionText).setTextColor(application.mStyleHandler.getAppFontColour());
            }
            mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Grid Settings
    @Override
    protected void setGridViewSpacing() {
        try {
            mRecyclerView.addItemDecoration(new ItemOffsetDecoration(mMustacheApplication.fullMargin, mMustacheApplication.fullMargin, false));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Adapter
    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter(){
        // Held as the recycled archive adapter type so backgroundColour can be set; if reading the
        // colour throws, the adapter is still returned without it.
        Adapter_EditionContent_ArchiveRecycled adapter = new Adapter_Mixed_Archive(application);
        try {
            adapter.backgroundColour = application.mStyleHandler.getAppBodyColour();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return adapter;
    }
    //endregion

    //region Click Events
    @Override
    protected void onEditionClicked(EditionStub stub, int position) {
        try {
            // If loading throws, the tracking call below is skipped as well.
            mMustacheApplication.loadEdition(getActivity(), stub);
            if (mMustacheApplication.mUsesTracking) {
                mMustacheApplication.mTrackingHelper.trackEditionOpenClick(stub);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int height) {
        try {
            mHeaderHeight = height;
            if (mSuggestionContainer != null) {
                // Assumes the container's parent is a RelativeLayout; any other params type throws
                // a ClassCastException that is caught, though mHeaderHeight is already stored.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSuggestionContainer.getLayoutParams();
                layoutParams.topMargin = height;
                mSuggestionContainer.setLayoutParams(layoutParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSavedClicked(View v, RecyclerView recyclerView) {
        try {
            // Ignores clicks while detached, since the download call needs the activity.
            if (isAdded() && getActivity() != null) {
                //Check if cancelling
                Object obj = v.getTag(R.id.tag_editionStub);
                if ((obj instanceof EditionStub)) {
                    EditionStub stub = (EditionStub)obj;
                    // Three outcomes: downloading leads to a cancel, not downloaded leads to a new
                    // download, and already downloaded leads to no action.
                    if (ReaderManager.isDownloadingEdition(stub.mEditionGuid, stub.mPubGuid)) {
                        //If yes, cancel
                        ReaderManager.cancelEditionDownload(stub.mEditionGuid, stub.mPubGuid);
                        // Unboxing throws if the position tag is absent, which the outer catch
                        // prints; only that one row is refreshed so it redraws its download state.
                        int itemPosition = (int)v.getTag(R.id.tag_recyclerPosition);
                        recyclerView.getAdapter().notifyItemChanged(itemPosition);
                    }
                    else if (!ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
                        //Download edition if not yet downloaded
                        int itemPosition = (int)v.getTag(R.id.tag_recyclerPosition);
                        application.downloadEdition(getActivity(), stub, null, false, false);
                        recyclerView.getAdapter().notifyItemChanged(itemPosition);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion
}
