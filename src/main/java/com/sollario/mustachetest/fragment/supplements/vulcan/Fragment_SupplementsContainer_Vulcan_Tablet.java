/*
 * Lists the supplement publications in a vertical RecyclerView and fetches edition lists for any
 * supplement that ReaderManager has no edition stubs for yet. setupSupplements builds the adapter
 * with three click listeners: leader tiles open a publication, edition tiles open an edition, and
 * the save button goes to onSavedClicked, which starts or cancels an edition download. Missing
 * supplements are fetched one at a time. A listener stored in ReaderManager's static
 * mEditionsDownloadlistener refreshes the list and requests the next one after each success or
 * failure, until the stack is empty. onDestroy detaches that listener only if ReaderManager still
 * holds this fragment's.
 */
package com.sollario.mustachetest.fragment.supplements.vulcan;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.supplements.Adapter_Mixed_Supplements_Recycled_Vulcan;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;
import java.util.Stack;

public class Fragment_SupplementsContainer_Vulcan_Tablet extends Fragment_SupplementsContainer_Vulcan
{
    protected RecyclerView mRecyclerView;
    protected Adapter_Mixed_Supplements_Recycled_Vulcan mAdapter;

    /**
     * Publications whose GUID had no entry in ReaderManager.mEditionStubs when setup ran.
     * downloadMissingSupplement pops them off one at a time.
     */
    protected Stack<AppConfig_Publication> mMissingSupplements;

    /**
     * Kept so onDestroy can tell whether the static listener slot in ReaderManager still points at
     * this fragment.
     */
    private Listeners.EditionsDownloadListener mEditionsDownloadListener;

    @Override
    public void onDestroy()
    {
        // Another fragment may have replaced the shared listener since; clearing only our own
        // leaves that one working.
        if (ReaderManager.mEditionsDownloadlistener == mEditionsDownloadListener)
            ReaderManager.mEditionsDownloadlistener = null;
        mEditionsDownloadListener = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try
        {
            // The recycler view may be null; setupSupplements then builds the adapter but attaches
            // it to nothing.
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.supplements_recyclerView);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    protected void applyTheme()
    {
        super.applyTheme();

        try
        {
            // The adapter exists only after setupSupplements found at least one supplement, so
            // theming is skipped until then.
            if (mAdapter != null)
            {
                mAdapter.mForegroundColour = mMustacheApplication.mStyleHandler.getHeaderForegroundColour();
                mAdapter.mBackgroundColour = mMustacheApplication.mStyleHandler.getHeaderBackgroundColour();
                mAdapter.mTitleColour = mMustacheApplication.mStyleHandler.getAppFontColour();

                // A full refresh, so tiles already on screen pick up the new colours.
                mAdapter.notifyDataSetChanged();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupSupplements()
    {
        super.setupSupplements();

        try
        {
            if(mSupplements != null && mSupplements.size() > 0)
            {
                // Only missing publications are pushed. With A, B and C where B and C have no
                // stubs, the stack holds B then C, and C is popped first.
                mMissingSupplements = new Stack<>();
                for(AppConfig_Publication publication : mSupplements)
                {
                    if(!ReaderManager.mEditionStubs.containsKey(publication.mPublicationGuid))
                        mMissingSupplements.add(publication);
                }

                mAdapter = new Adapter_Mixed_Supplements_Recycled_Vulcan(mMustacheApplication);

                // Leader tiles carry an AppConfig_Publication under tag_editionStub; the
                // instanceof check ignores any other tag.
                mAdapter.mLeaderTileClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // Clicks can arrive after the fragment is detached, so the activity is
                            // checked before it is used.
                            if (isAdded() && getActivity() != null && v != null)
                            {
                                Object tag = v.getTag(R.id.tag_editionStub);
                                if (tag instanceof AppConfig_Publication)
                                {
                                    AppConfig_Publication pub = (AppConfig_Publication) tag;
                                    mMustacheApplication.loadPublication(getActivity(), pub.mPublicationGuid);
                                }
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
                // Edition tiles carry an EditionStub under the same tag key.
                mAdapter.mTileClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if (isAdded() && getActivity() != null && v != null)
                            {
                                EditionStub editionStub = (EditionStub) v.getTag(R.id.tag_editionStub);
                                if (editionStub != null)
                                    mMustacheApplication.loadEdition(getActivity(), editionStub);
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
                mAdapter.mButtonClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            onSavedClicked(v);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
                // The adapter reads the same list object as this fragment, not a copy.
                mAdapter.mSupplements = mSupplements;

                if (mRecyclerView != null)
                {
                    // Vertical, not reversed: supplements are shown top to bottom in list order.
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(mAdapter);
                }

                // The download listener is installed only when something is missing, so
                // ReaderManager's shared slot is left alone otherwise.
                if(!mMissingSupplements.empty())
                {
                    // Fetch editions for each missing supplement one at a time
                    ReaderManager.mEditionsDownloadlistener = mEditionsDownloadListener = new Listeners.EditionsDownloadListener()
                    {
                        @Override
                        public void editionsDownloaded(ArrayList<EditionStub> editions)
                        {
                            try
                            {
                                // Refreshes every row, so a supplement whose editions just arrived
                                // can show them.
                                mAdapter.notifyDataSetChanged();
                                downloadMissingSupplement();
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void editionsFailed()
                        {
                            // A failure still moves on to the next missing supplement, so one
                            // failed publication does not stop the chain.
                            downloadMissingSupplement();
                        }
                    };
                    // Starts the chain; each callback above triggers the next pop until the stack
                    // is empty.
                    downloadMissingSupplement();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Expects the clicked view to carry three tags: the EditionStub, the RecyclerView it sits in,
     * and its adapter position as an int.
     */
    protected void onSavedClicked(View v)
    {
        try
        {
            if (isAdded() && getActivity() != null)
            {
                Object tag = v.getTag(R.id.tag_editionStub);
                if (tag instanceof EditionStub)
                {
                    EditionStub editionStub = (EditionStub)tag;
                    tag = v.getTag(R.id.tag_recyclerView);
                    if (tag instanceof RecyclerView)
                    {
                        RecyclerView recyclerView = (RecyclerView) tag;
                        // Only one edition download is allowed at a time. Tapping the edition that
                        // is downloading cancels it; tapping any other shows a warning toast.
                        if (ReaderManager.isDownloadingEdition())
                        {
                            if (ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid))
                            {
                                ReaderManager.cancelEditionDownload(editionStub.mEditionGuid, editionStub.mPubGuid);
                                // The row is redrawn so its button reflects the cancelled state.
                                int position = (int) v.getTag(R.id.tag_recyclerPosition);
                                recyclerView.getAdapter().notifyItemChanged(position);
                            }
                            else if (Looper.myLooper() == Looper.getMainLooper())
                                Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                            else
                            {
                                // Toasts must be shown on the main thread, so off-thread calls are
                                // posted there and check attachment again before running.
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            if (isAdded() && getActivity() != null)
                                                Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                                        }
                                        catch(Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        else if (editionStub != null && !ReaderManager.isDownloadedEdition(editionStub.mEditionGuid))
                        {
                            // Nothing is downloading and this edition is not stored yet, so a
                            // download starts and the row is redrawn. An edition already
                            // downloaded falls through and nothing happens.
                            int position = (int) v.getTag(R.id.tag_recyclerPosition);
                            mMustacheApplication.downloadEdition(getActivity(), editionStub, null, false, false);
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Pops one publication and asks ReaderManager for its editions; the result arrives through
     * mEditionsDownloadListener, which calls back in here. An empty stack ends the chain.
     */
    protected void downloadMissingSupplement()
    {
        try
        {
            if (!mMissingSupplements.empty())
            {
                AppConfig_Publication publication = mMissingSupplements.pop();
                ReaderManager.downloadEditions(publication.mPublicationGuid);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
