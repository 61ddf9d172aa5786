/*
 * Shows a vertical list of recent editions for the archive screen, building on the basic edition
 * fragment with its own adapter, layout, 15dp item spacing and home-page tracking. After the
 * superclass loads mEditionList, loadEditions may ask the application to download the first
 * edition, then cuts the list down to mArchiveLimit stubs. The suggestion container is found in
 * assignViews, and applyTheme styles its text only when that container exists. Every override
 * catches any exception and prints its stack trace instead of passing it on.
 */
package com.sollario.infinitypro.fragment.content.edition.phone.archive;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_ArchiveRecycled;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class Fragment_Edition_Archive extends Fragment_Edition_Basic
{

    /**
     * When true, loadEditions keeps only the first mArchiveLimit stubs; when false the full loaded
     * list is shown.
     */
    protected boolean shouldLimitEditionCount = true;
    /**
     * Turns the automatic download request for the stub at index 0 on or off in loadEditions.
     */
    protected boolean downloadFirstEdition = true;
    /**
     * Largest number of stubs kept; with 10 loaded editions and this value of 7, the stubs at
     * indices 0 to 6 remain.
     */
    protected int mArchiveLimit = 7;

    //Sub Views
    protected RelativeLayout mSuggestionContainer;

    //Sub View Text
    protected TextView mSuggestionText;




    @Override
    protected void assignViews() {
        super.assignViews();

        try
        {
            mSuggestionContainer = (RelativeLayout) rootView.findViewById(R.id.sectionArchive_suggestionContainer);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        try
        {
            if(mSuggestionContainer != null) {
                // The text is looked up only when the container was found, so layouts without a
                // suggestion container get no text styling.
                mSuggestionText = (TextView) rootView.findViewById(R.id.sectionArchive_suggestion);

                if (mSuggestionText != null) {
                    mSuggestionText.setTextColor(application.mStyleHandler.getAppFontColour());
                    mSuggestionText.setTypeface(application.mStyleHandler.mAppTypeface);
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter() {
        return new Adapter_EditionContent_ArchiveRecycled(application);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_edition_archive;
    }


    @Override
    public void setupLayoutManager()
    {
        // The superclass creates mLayoutManager; the cast below assumes it is a
        // LinearLayoutManager, and a failed cast is caught and printed.
        super.setupLayoutManager();

        try
        {
            ((LinearLayoutManager)mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    protected void setGridViewSpacing() {
        try
        {
            // Converts 15dp to pixels; at a density of 2.0 this gives 30px, and the int cast drops
            // any fraction.
            int spacing = (int)(15 * (getActivity().getResources().getDisplayMetrics().density));

            // The same pixel value is passed as both of the first two offsets.
            mRecyclerView.addItemDecoration(new ItemOffsetDecoration(spacing,spacing,false));
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    protected void loadEditions()
    {
        // The superclass fills mEditionList, so the download check and the trimming below must
        // come after this call.
        super.loadEditions();

        try
        {
            if(mEditionList != null && mEditionList.size() > 0)
            {
                EditionStub firstEdition = mEditionList.get(0);

                if(firstEdition != null &&  downloadFirstEdition)
                {
                    // Runs before trimming, on the index 0 stub, which trimming keeps anyway.
                    downloadFirstEdition();
                }

                if(shouldLimitEditionCount)
                {
                    // Only lists longer than the limit are copied; a list at or under the limit is
                    // left untouched.
                    if(mEditionList.size() > mArchiveLimit) {
                        ArrayList<EditionStub> stubs = new ArrayList<EditionStub>();

                        int index = 0;
                        for (EditionStub stub : mEditionList) {
                            stubs.add(stub);
                            index ++;
                            if(index == mArchiveLimit){break;}
                        }
                        // The field now points to a new list holding the first stubs in their
                        // original order, and the old list is not changed.
                        mEditionList = stubs;
                    }
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * Asks for a download of the first edition only when it is neither downloaded nor downloading,
     * the device is connected, and the prefs file has no key made of its edition GUID followed by
     * "firstEdition". After asking, it stores that GUID under "prefsFileDownloadingEdition".
     */
    protected void downloadFirstEdition()
    {
        try
        {
            if(mEditionList != null && mEditionList.size() > 0)
            {
                EditionStub firstEdition = mEditionList.get(0);

                if(!ReaderManager.isDownloadedEdition(firstEdition.mEditionGuid) && !ReaderManager.isDownloadingEdition(firstEdition.mEditionGuid, firstEdition.mPubGuid))
                {
                    if(StaticUtils.isConnected(application))
                    {
                        SharedPreferences sharedP = getActivity().getSharedPreferences("prefsFile", Context.MODE_PRIVATE);

                        if(!sharedP.contains(firstEdition.mEditionGuid+"firstEdition"))
                        {
                            if(StaticUtils.isConnected(application))
                            {
                                application.downloadEdition(getActivity(), firstEdition, null, false,true);
                                // commit() writes the preference to storage synchronously, and its
                                // success flag is ignored.
                                sharedP.edit().putString("prefsFileDownloadingEdition", firstEdition.mEditionGuid).commit();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }


    @Override
    protected void trackPage() {
        try
        {
            // Skips tracking when there is no tracking handler, no publication name, or the load
            // is a core refresh.
            if(application.mTrackingHandler != null && !TextUtils.isEmpty(mPublicationName) && !mIsCoreRefresh)
            {
                application.mTrackingHandler.trackViewHomePage(mPublicationName);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

}
