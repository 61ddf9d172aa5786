package com.sollario.mustachetest.fragment.content.editions;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.fragment.content.edition.tablet.multipublication.Fragment_Edition_MultiPublicationTablet;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.widget.HorizontalDivider;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_MultiPublication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Extends Fragment_Edition_MultiPublicationTablet to override editions + supplements methods
 * to have custom methods/adapters to handle mixed content:
 * <p/>
 * e.g loading editions may include loading previous issues [archive]
 * and supplements could include loading entire publications
 */
public class Fragment_MixedEdition_MultiPublicationTablet extends Fragment_Edition_MultiPublicationTablet implements Listeners.Listener_HeaderChanged {

    // - Fields
    protected Stack<AppConfig_Publication> mMissingSupplements;         //A Last in First Out (LIFO) stack of Objects.
    /**
     * Filled by loadSupplements; may be the selected zone's own mSupplements list rather than a
     * new list, so changes to it reach the zone config.
     */
    protected ArrayList<AppConfig_Publication> mPublicationSupplements; //Reference to Publications that are meant to be displayed under supplements section

    /**
     * Captured once when the fragment is created; methods that need the application also call
     * MustacheApplication.getInstance() again.
     */
    protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
    /**
     * Zero means no header height has been reported yet; onActivityCreated only replays
     * headerLoaded when this is non-zero.
     */
    protected int mHeaderHeight = 0;

    private com.sollario.readersdk.components.Listeners.EditionsDownloadListener mEditionsDownloadListener;

    // ---
    // - Life Cycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            //Apply required theming
            applyTheme();

            // A header height reported before the views existed is re-applied here, once the
            // layout params can be set on mSwipeRefresh.
            if(mHeaderHeight != 0) {
                //Notify fixed header ready
                headerLoaded(mHeaderHeight);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (ReaderManager.mEditionsDownloadlistener == mEditionsDownloadListener)
            ReaderManager.mEditionsDownloadlistener = null;
        super.onDestroy();
    }

    /**
     * Every view and adapter is checked before use, so this can run before or after the views are
     * assigned without failing.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();

        try{

            //Apply Keyline Colour
            if (mSupplementKeylineTop instanceof View)
                mSupplementKeylineTop.setBackgroundColor(application.mStyleHandler.getAppFontColour());

            //Apply Supplements Archive Divider Colour
            if (mSupplementsDivider instanceof HorizontalDivider)
                if (mSupplementsDivider.mTitle instanceof TextView)
                    mSupplementsDivider.mTitle.setTextColor(application.mStyleHandler.getAppFontColour());

            //Apply colour to the Supplements Keyline
            if (mPrimaryArchiveKeylineTop instanceof View)
                mPrimaryArchiveKeylineTop.setBackgroundColor(application.mStyleHandler.getAppFontColour());

            //Apply colour to the Archive Keyline + Divider Text:
            if (mHorizontalDivider instanceof HorizontalDivider)
                if (mHorizontalDivider.mTitle instanceof TextView)
                    mHorizontalDivider.mTitle.setTextColor(application.mStyleHandler.getAppFontColour());

            //Apply required theming of supplements archive button
            if (mSupplementArchiveButton instanceof TextView) {
                // The button text gets a selector built from the font and body colours rather than
                // one fixed colour.
                TextView supplementArchiveButton = (TextView) mSupplementArchiveButton;
                supplementArchiveButton.setTextColor(application.mStyleHandler.selectorText(application.mStyleHandler.getAppFontColour(), application.mStyleHandler.getAppBodyColour()));
            }

            //Apply required theming of more button
            if (mMoreButton instanceof TextView) {
                TextView moreButton = (TextView) mMoreButton;
                moreButton.setTextColor(application.mStyleHandler.selectorText(application.mStyleHandler.getAppFontColour(), application.mStyleHandler.getAppBodyColour()));
            }

            //Apply Edition Title Color:
            if (mPrimaryEditionTitle instanceof TextView)
                ((TextView) mPrimaryEditionTitle).setTextColor(application.mStyleHandler.getAppFontColour());

            //Apply required theming to supplements Adapter
            if (mSupplementsAdapter instanceof Adapter_Mixed_MultiPublication) {
                ((Adapter_Mixed_MultiPublication) mSupplementsAdapter).mTitleColour = application.mStyleHandler.getAppFontColour();
                ((Adapter_Mixed_MultiPublication) mSupplementsAdapter).notifyDataSetChanged();
            }

            //Apply required theming to archive Adapter
            if (mEditionsAdapter instanceof Adapter_Mixed_MultiPublication) {
                ((Adapter_Mixed_MultiPublication) mEditionsAdapter).mTitleColour = application.mStyleHandler.getAppFontColour();
                ((Adapter_Mixed_MultiPublication) mEditionsAdapter).notifyDataSetChanged();
            }

            //Apply required background image:
            mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    // ---
    // - IMPLEMENTATION: Functionality

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter() {
        // Returns an instance of Adapter_Mixed_MultiPublication
        return new Adapter_Mixed_MultiPublication(application);
    }

    /**
     * Loads in the supplements of the selected Zone, or all Publications except the main one when no Zones exist.
     */
    @Override
    protected void loadSupplements() {
        // Flow: build mPublicationSupplements, queue any publication without cached stubs in
        // mMissingSupplements, download them one at a time, then build the covers.
        try {
            MustacheApplication application = MustacheApplication.getInstance();

            // Without a reader config the supplements section is hidden and no download starts.
            if (application != null && application.mAppConfigRoot != null && application.mAppConfigRoot.mReader != null) {
                //Assign Publications reference (populated below):
                mPublicationSupplements = new ArrayList<>();

                //Check for supplements configuration:
                if (application.mZoneHelper.hasZones()) {
                    // When zones exist but none is selected, the list stays empty, so covers end
                    // up hidden.
                    AppConfig_Zone selectedZone = application.mZoneHelper.getSelectedZone();
                    //If appropriate zone has been found that needs to be loaded in:
                    if (selectedZone != null)
                        //Add all supplements associated with selected zone:
                        mPublicationSupplements = selectedZone.mSupplements;
                } else {
                    //Otherwise assign the Publications to reference from root Publications list (excluding root Publication):
                    mPublicationSupplements = new ArrayList<>();
                    // Assumes the first publication in the reader config is the main one; an empty
                    // publications list throws on remove(0) and is caught below.
                    mPublicationSupplements.addAll(application.mAppConfigRoot.mReader.mPublications);

                    //Remove "Main" Publication, as not required in Supplements section of page:
                    mPublicationSupplements.remove(0);
                }

                //Check whether editions for available supplements have downloaded:
                mMissingSupplements = new Stack<>();

                //Iterate through and determine whether supplement covers exist:
                for (AppConfig_Publication pubAdd : mPublicationSupplements) {
                    //Determine if editions are missing:
                    if (!ReaderManager.mEditionStubs.containsKey(pubAdd.mPublicationGuid))
                        //Flag editions that need to be loaded in:
                        mMissingSupplements.add(pubAdd);
                }

                //If additional supplements' editions need to be loaded:
                if (!mMissingSupplements.empty()) {
                    //Assign a download listener that will continually be called until no editions are left to load in:
                    ReaderManager.mEditionsDownloadlistener = mEditionsDownloadListener = new com.sollario.readersdk.components.Listeners.EditionsDownloadListener() {
                        // The SDK calls back on both success and failure, so a failed download
                        // still advances to the next queued publication instead of stalling the
                        // chain.
                        @Override
                        public void editionsDownloaded(ArrayList<EditionStub> editions) {
                            try {
                                //Continually attempt to download editions until completed:
                                downloadMissingSupplement();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void editionsFailed() {
                            try {
                                //Continually attempt to download editions until completed:
                                downloadMissingSupplement();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                    // Starts the chain; later steps run from the listener callbacks until the
                    // stack is empty.
                    downloadMissingSupplement();
                } else
                    //All supplement editions are already available - build the covers now:
                    createSupplementCovers();
            } else
                //No reader configuration available - hide the supplements section:
                setSupplementsGone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call pops one publication and waits for the listener to call again; on an empty stack
     * it builds the covers. Called without loadSupplements having run first, mMissingSupplements
     * is null and the exception is caught.
     */
    protected void downloadMissingSupplement() {
        try {
            //Check if additional supplements need to be fetched:
            if (!mMissingSupplements.empty()) {
                //Determine which Publication needs editions, then continually assign the download listener to call
                //this code when complete:
                AppConfig_Publication publication = mMissingSupplements.pop();

                //Download editions for associated Publication:
                ReaderManager.downloadEditions(publication.mPublicationGuid);
            } else
                //Finally populate the UI with available details:
                createSupplementCovers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Adapter_EditionContent_Basic getSupplementsAdapter() {
        // Returns an instance of Adapter_Mixed_MultiPublication
        return new Adapter_Mixed_MultiPublication(application);
    }


    /**
     * Attempts to load in cover information for supplements.
     */
    protected void createSupplementCovers() {
        // Publications whose downloads failed have no stubs and are silently left out.
        try {
            //Note: do not modify this object - reference only:
            HashMap<String, ArrayList<EditionStub>> managedPublications = ReaderManager.mEditionStubs;

            //Assign GUID of selected Publication - this will be ejected from supplements list generation, as this is redundant.
            final String mainPublicationGuid = application.getPublicationGuid();

            // Populate supplements now during update:
            mSupplements = new ArrayList<>();
            //Attempt to load latest edition from downloaded publications:
            for (AppConfig_Publication pubAdd : mPublicationSupplements) {
                //Evaluate publication guid to verify wanted against selected:
                if (!pubAdd.mPublicationGuid.equalsIgnoreCase(mainPublicationGuid)) {
                    //If supplement stubs have downloaded, populate them to list:
                    ArrayList<EditionStub> editions = managedPublications.get(pubAdd.mPublicationGuid);

                    //Validate managed edition stubs resides, check we have a search result:
                    if (editions != null && editions.size() > 0)
                        //Add latest edition to list:
                        mSupplements.add(editions.get(0));
                }
            }

            //Reduce the list down to save on required space, eject empty space:
            mSupplements.trimToSize();
            // Only the first stub of each publication is used; it is taken as the latest edition.
            int listL1 = mSupplements.size();

            //Validate supplement size:
            if (listL1 > 0) {
                //If user is connected to wifi
                if (StaticUtils.isConnectedWifi(getActivity())) {
                    //Iterate through all of the simplified list of supplement editions:
                    for (EditionStub eddie : mSupplements) {
                        // Cover URL for page 1 of each edition: the image template with the
                        // edition guid and cover size, then &pnum=1&pguid=<publication guid>.
                        // Covers are only prefetched on wifi; otherwise they load when shown.
                        String url = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", eddie.mEditionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize)
                                + "&pnum=" + Integer.toString(1)
                                + "&pguid=" + eddie.mPubGuid;

                        //Request the cover image in advance:
                        InfinityProApplication.mImageHandler.makeImageRequest(url);
                    }
                }

                //Trigger UI to be rebuilt:
                updateSupplements();
            } else
                //Trigger view to be gone:
                setSupplementsGone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setSupplementsGone() {
        try {
            // In landscape the archive height is left unchanged; only portrait stretches it to
            // MATCH_PARENT.
            if (mSupplementArchive != null)
                //Trigger view to be gone:
                mSupplementArchive.setVisibility(View.GONE);

            //Resize archive gridview to allow scrolling through all items:
            ViewGroup.LayoutParams params = mArchiveContent.getLayoutParams();

            //Check device orientation
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                //Fill the parent's height:
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onEditionClicked(EditionStub stub, int position) {
        try {
            //Start edition, animate to it and provide all editions (this handles archive specifically for each publication)
            MustacheApplication.getInstance().loadEdition(getActivity(), stub);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void showSupplements() {
        try {
            MustacheApplication.getInstance().showSupplementsVulcan(getActivity(), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ---
    // - Layout Manager handling

    @Override
    public void setupLayoutManager() {
        try {
            //Column count depends on the current orientation:
            if (mRecyclerView != null) {
                // Both grids use the same span count, taken from the current orientation, so this
                // must run again after a rotation to change columns.
                mLayoutManager = new GridLayoutManager(getActivity(), application.getMultiEditionSpanCount(getResources().getConfiguration().orientation));

                //Indicates which direction the scrolling of the Layout Manager is executed
                ((GridLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);

                //Assign layout manager:
                mRecyclerView.setLayoutManager(mLayoutManager);
            }

            if (mSupplementsRecyclerView != null) {
                mSupplementsLayoutManager = new GridLayoutManager(getActivity(), application.getMultiEditionSpanCount(getResources().getConfiguration().orientation));

                //Indicates which direction the scrolling of the Layout Manager is executed
                ((GridLayoutManager) mSupplementsLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);

                //Assign layout manager:
                mSupplementsRecyclerView.setLayoutManager(mSupplementsLayoutManager);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void openArchive(String pubGuid) {
        try {
            mMustacheApplication.showArchive(getActivity(), false, pubGuid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int height) {
        try {
            //Save header height for future calling:
            mHeaderHeight = height;

            //Assign a top margin to the SwipeRefreshLayout, so that it does not sit under the overlaying header:
            if(mSwipeRefresh != null){
                // Assumes mSwipeRefresh sits in a RelativeLayout; any other parent gives a
                // ClassCastException, which is caught and the margin is skipped.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSwipeRefresh.getLayoutParams();
                layoutParams.topMargin = height;
                mSwipeRefresh.setLayoutParams(layoutParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected AppConfig_Advert getAdUnitId() {
        return super.getAdUnitId();
    }
}
