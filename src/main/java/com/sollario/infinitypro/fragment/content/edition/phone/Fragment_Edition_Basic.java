/*
 * Shows one publication's editions as a horizontal, swipe-to-refresh list with a banner advert,
 * and lets the user open an edition in the reader or start and cancel its download. Setup runs
 * assignViews and then initializeFragment, which registers listeners, picks the publication,
 * builds the adapter and calls loadContent; a configuration change re-inflates the layout and
 * repeats that sequence. Editions are read from the shared ReaderManager.mEditionStubs map. When
 * the publication has no entry yet, a download is requested, and the download listener later
 * clears mIsRefreshing, hides the spinner and calls loadContent again. Per-edition download
 * changes arrive through the application's listener collection and rebind only the matching row.
 */
package com.sollario.infinitypro.fragment.content.edition.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_Reader;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.content.Fragment_Content;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.infinitypro.widget.BottomToolBar;
import com.sollario.infinitypro.widget.MultiSwipeRefreshLayout;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.downloads.cache.BufferedDiskBasedCache;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class Fragment_Edition_Basic extends Fragment_Content implements View.OnClickListener {

    protected MultiSwipeRefreshLayout mSwipeRefresh;

    protected View mArchiveContent;
    protected Adapter_EditionContent_Basic mEditionsAdapter;
    /**
     * Capped copy of the publication's stubs, rebuilt by each loadEditions call that finds an
     * entry; it replaces the adapter's list only when loadContent judges the content to be
     * different.
     */
    protected ArrayList<EditionStub> mEditionList;
    protected AdvertView mAdvertContainer;

    public ImageView mBackgroundImage;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected BottomToolBar mBottomToolbar;

    /**
     * Held in the application's mEditionDownloadListener collection; initializeFragment and
     * onDestroy remove it, so each initialization replaces the earlier instance rather than adding
     * a second one.
     */
    protected Listeners.Listener_EditionChanged mEditionChangeListener;

    protected SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    protected AppConfig_Advert mBannerAdConfig;
    /**
     * Created once and kept across configuration reloads, so the ReaderManager registration made
     * with it happens only on the first initialization.
     */
    protected com.sollario.readersdk.components.Listeners.EditionsDownloadListener mEditionsDownloadListener;

    protected Typeface mTypeface;

    public String mPublicationName;
    /**
     * Guid of the publication being shown; checkPublication sets it, and it is the key for
     * ReaderManager.mEditionStubs and for every editions download request.
     */
    public String publicationGuid;

    /**
     * When true, the download listener is stored per publication in
     * ReaderManager.mEditionsDownloadlisteners and the single static slot is cleared; when false,
     * it takes the single static slot.
     */
    protected boolean mIsMultiRefreshOption = false;
    /**
     * Set while an editions download started by this fragment is pending; onResume starts no new
     * request while it is true, and both download callbacks reset it.
     */
    protected boolean mIsRefreshing = false;
    /**
     * Makes the first onResume skip downloading, because onActivityCreated has just loaded
     * content.
     */
    protected boolean mIsFirstRun = true;

    public boolean mIsCoreRefresh = false;

    @Override
    protected int getLayout() {
        return R.layout.fragment_edition_basic;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            assignViews();
            initializeFragment();

            // The advert config is fetched only here; configurationReloaded reuses this stored
            // value instead of looking it up again.
            mBannerAdConfig = getAdUnitId();
            setupBannerAd();
            trackPage();
        }catch(Exception ex) {
             ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration){
        super.onConfigurationChanged(newConfiguration);
        try {
            // Posting runs the rebuild in a later pass of the UI thread's message queue rather
            // than inside this callback.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        configurationReloaded();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps a freshly inflated layout into the existing rootView so the resources for the new
     * configuration are used, then rebinds every view field and repeats initialization. Unlike
     * onActivityCreated, it also calls applyTheme and does not call trackPage.
     */
    protected void configurationReloaded() {
        try {
            LayoutInflater inflator = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with rootView supplying layout params but not attached, because the old
            // children must be removed first.
            View newView = inflator.inflate(getLayout(), rootView, false);

            rootView.removeAllViews();
            rootView.addView(newView);

            assignViews();
            initializeFragment();
            setupBannerAd();
            applyTheme();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any lookup can return null when the current layout lacks that view; initializeFragment and
     * setupBannerAd test these fields for null before using them.
     */
    protected void assignViews() {
        try {
            mSwipeRefresh = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.editionContent_swipeRefreshLayout);
            mArchiveContent = rootView.findViewById(R.id.editionContent_primaryArchiveContent);

            // The list is searched only inside the archive container, so when that container is
            // missing, mRecyclerView keeps its previous value.
            if(mArchiveContent != null)
                mRecyclerView = (RecyclerView) mArchiveContent.findViewById(R.id.editionContent_recyclerView);

            mBackgroundImage = (ImageView) rootView.findViewById(R.id.editionContent_backgroundImg);
            mBottomToolbar = (BottomToolBar) rootView.findViewById(R.id.editionContent_bottomToolbar);
            mAdvertContainer = (AdvertView)rootView.findViewById(R.id.banner_ad);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order matters here. checkPublication must set publicationGuid before setupAdapter and
     * loadContent, because loadEditions looks up and downloads editions by that guid. setupAdapter
     * must run before loadContent so an adapter exists to receive the list. mReadyListener is told
     * last, after content loading has been attempted.
     */
    protected void initializeFragment() {
        try {
            //Create reference for edition download changed
            application.mEditionDownloadListener.remove(mEditionChangeListener);
            // Maps an edition update to its row by comparing guids without regard to case. Only
            // the first match is rebound, and an update for an edition outside the capped list is
            // ignored. For example, a stub whose guid matches the item at index 3 triggers
            // notifyItemChanged(3) and returns.
            mEditionChangeListener = new Listeners.Listener_EditionChanged() {
                @Override
                public void editionChanged(EditionStub syncEdition) {
                    try {
                        if (mEditionsAdapter != null && mEditionList != null) {
                            if(syncEdition != null && !TextUtils.isEmpty(syncEdition.mEditionGuid)) {
                                int size = mEditionList.size();
                                if(size > 0) {
                                    EditionStub currentStub;
                                    for(int i = 0; i < size; i++) {
                                        currentStub = mEditionList.get(i);
                                        if(currentStub.mEditionGuid.equalsIgnoreCase(syncEdition.mEditionGuid)) {
                                            mEditionsAdapter.notifyItemChanged(i);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // This listener is added on every initializeFragment call, including after
            // configuration changes, and the previous one is removed first.
            application.mEditionDownloadListener.add(mEditionChangeListener);

            if(mBottomToolbar != null) {
                mBottomToolbar.mActivity = getActivity();
            }

            // This guard makes configuration reloads reuse the existing listener instead of
            // replacing the ReaderManager registration.
            if(mEditionsDownloadListener == null) {
                //Create listener for editions being downloaded
                mEditionsDownloadListener = new com.sollario.readersdk.components.Listeners.EditionsDownloadListener() {

                    @Override
                    public void editionsDownloaded(ArrayList<EditionStub> editionStubs) {
                        try {
                            mIsRefreshing = false;
                            dismissRefreshSpinner();
                            onRefreshSuccessful();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void editionsFailed() {
                        try {
                            mIsRefreshing = false;
                            editionsFailedToDownload();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                };

                //Assign listener
                if (mIsMultiRefreshOption) {
                    ReaderManager.mEditionsDownloadlistener = null;
                    ReaderManager.mEditionsDownloadlisteners.put(this.publicationGuid, mEditionsDownloadListener);
                } else {
                    ReaderManager.mEditionsDownloadlistener = mEditionsDownloadListener;
                }
            }

            // Created once and attached below to each new swipe layout, so every pull ends in
            // refreshList.
            if(mRefreshListener == null) {
                //Create listener for swipe to refresh
                mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            refreshList();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
            }

            //Layout manager
            if(mRecyclerView != null) {
                mRecyclerView.setHasFixedSize(true);
                setupLayoutManager();
            }

            if (mSwipeRefresh != null) {
                //Add refresh listener to the swipe layout
                mSwipeRefresh.setSwipeableChildren(R.id.editionContent_recyclerView);
                mSwipeRefresh.setOnRefreshListener(mRefreshListener);
            }

            checkPublication();
            setupAdapter();
            setGridViewSpacing();
            loadContent();
            if(mReadyListener != null) {
                mReadyListener.ready();
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without an advert config the container is hidden. Otherwise it is given the application and
     * config, sized as the standard 320x50 banner on phones or the 728x90 leaderboard on other
     * devices, and makeAdvert then builds the ad.
     */
    protected void setupBannerAd() {
        try {
            if(mBannerAdConfig != null) {
                if (mAdvertContainer != null) {
                    mAdvertContainer.setApplication(application);
                    mAdvertContainer.setAdConfig(mBannerAdConfig);
                    if(application.isPhone) {
                        mAdvertContainer.mAdSize = AdSize.BANNER;
                    }else{
                        mAdvertContainer.mAdSize = AdSize.LEADERBOARD;
                    }
                    mAdvertContainer.makeAdvert();
                }
            }else{
                if(mAdvertContainer != null)
                    mAdvertContainer.setVisibility(View.GONE);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the application's advert entry keyed by "Banner" and "Home"; a null result makes
     * setupBannerAd hide the advert container.
     */
    protected AppConfig_Advert getAdUnitId() {
        return application.getAdvertObject("Banner", "Home");
    }

    /**
     * Empty hook called once from onActivityCreated; subclasses may override it to record the page
     * view.
     */
    protected void trackPage() {
    }

    /**
     * Runs after a successful editions download; this reload is what puts newly fetched stubs on
     * screen.
     */
    protected void onRefreshSuccessful() {
        try {
            loadContent();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A new adapter is built on every call and attached to mRecyclerView, so mRecyclerView must
     * already be assigned. The adapter's save control is routed to onSavedClicked and its other
     * buttons to this fragment's onClick.
     */
    protected void setupAdapter() {
        try {
            mEditionsAdapter = getEditionAdapter();
            mEditionsAdapter.mSavedClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View myView) {
                    try{
                        onSavedClicked(myView, mRecyclerView);
                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            mEditionsAdapter.mButtonClickListener = this;

            mRecyclerView.setAdapter(mEditionsAdapter);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Passes the stub to Activity_Reader as a Parcelable extra named "edition".
     */
    protected void onEditionClicked(EditionStub edition, int recyclerPosition) {
        try {
            Intent readerIntent = new Intent(getActivity(), Activity_Reader.class);
            readerIntent.putExtra("edition", (Parcelable) edition);
            getActivity().startActivity(readerIntent);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the save control. While any edition download is running, tapping the edition being
     * downloaded cancels it, and tapping any other edition shows a warning toast. With nothing
     * downloading, an edition not yet downloaded is queued and its row is rebound to show the new
     * state. Tapping an already downloaded edition while idle does nothing.
     */
    protected void onSavedClicked(View clickedView, RecyclerView myCurrentRecyclerView) {
        try {
            if(isAdded() && getActivity() != null) {
                final Object tag = clickedView.getTag(R.id.tag_editionStub);
                if(tag instanceof EditionStub) {
                    final EditionStub edition = (EditionStub)tag;

                    if (ReaderManager.isDownloadingEdition()) {
                        if (ReaderManager.isDownloadingEdition(edition.mEditionGuid, edition.mPubGuid)) {
                            ReaderManager.cancelEditionDownload(edition.mEditionGuid, edition.mPubGuid);

                            // The row position comes from the view tag, so only that item is
                            // rebound after the cancel.
                            int recyclerPosition = (Integer)clickedView.getTag(R.id.tag_recyclerPosition);
                            myCurrentRecyclerView.getAdapter().notifyItemChanged(recyclerPosition);

                        } else {
                            // A toast must be shown on the main thread, so calls from other
                            // threads are posted through runOnUiThread. The fragment is checked
                            // again inside the posted code because it may have been detached in
                            // the meantime.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (isAdded() && getActivity() != null)
                                                Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        if(!ReaderManager.isDownloadedEdition(edition.mEditionGuid)){
                            int recyclerPosition = (Integer)clickedView.getTag(R.id.tag_recyclerPosition);
                            application.downloadEdition(getActivity(), edition, null, false, false);
                            myCurrentRecyclerView.getAdapter().notifyItemChanged(recyclerPosition);
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected Adapter_EditionContent_Basic getEditionAdapter() {
        return new Adapter_EditionContent_Basic(application);
    }

    /**
     * Converts 15 dp to pixels for the item offset. At density 2.0 that gives 30 px; at 1.5 the
     * int cast truncates 22.5 to 22.
     */
    protected void setGridViewSpacing() {
        try {
            float density = getActivity().getResources().getDisplayMetrics().density;
            int cellSpacing = (int) (15.0f * density);
            if (mRecyclerView != null) {
                mRecyclerView.addItemDecoration(new ItemOffsetDecoration(cellSpacing, 0, false));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A horizontal LinearLayoutManager makes the editions scroll sideways in a single row.
     */
    public void setupLayoutManager() {
        try {
            mLayoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
            if (mRecyclerView != null)
                mRecyclerView.setLayoutManager(mLayoutManager);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses which publication to show. In archive-edition mode with a saved guid, the saved name
     * and guid are used, falling back to the default publication's values only for missing keys.
     * Otherwise the default publication is used and written back to "prefsFile". If there is no
     * default publication and no saved guid applies, publicationGuid and mPublicationName keep
     * their previous values.
     */
    public void checkPublication() {
        try {
            SharedPreferences settings = getActivity().getSharedPreferences("prefsFile", Activity.MODE_PRIVATE);

            //Check Archive Settings and if we have a preference set to use
            //If we have a preference set to use the saved cookie then used saved publicationGuid
            if (application.mIsArchiveEdition && settings != null && settings.contains("prefsFilePublication")) {
                this.mPublicationName = settings.getString("prefsFilePublicationName", application.getDefaultInfinityPublication().mPublicationName);
                this.publicationGuid = settings.getString("prefsFilePublication", application.getDefaultInfinityPublication().mPublicationGuid);
            } else {
                //If we have a preference to reload the cookie or we dont have a saved pub then use default config pub
                AppConfig_Publication pub = application.getDefaultInfinityPublication();
                if (pub != null) {
                    this.publicationGuid = application.getDefaultInfinityPublication().mPublicationGuid;
                    this.mPublicationName = application.getDefaultInfinityPublication().mPublicationName;

                    //Save chosen defaults to cookie
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("prefsFilePublication", this.publicationGuid);
                    editor.putString("prefsFilePublicationName", this.mPublicationName);
                    // commit writes synchronously, so the stored guid is there for the next
                    // checkPublication call.
                    editor.commit();
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds mEditionList from ReaderManager.mEditionStubs for the current guid. A missing entry
     * shows the spinner and requests a download whose listener reloads later. A present entry,
     * even an empty one, is copied and no download is started.
     */
    protected void loadEditions() {
        try {
            final ArrayList<EditionStub> pubEditions =  ReaderManager.mEditionStubs.get(this.publicationGuid);
            if(pubEditions != null) {
                int count = pubEditions.size();
                // The archive setting caps the count unless it equals -2. For example, 20 stubs
                // with a setting of 8 give 8 editions, while a setting of 30 or -2 keeps all 20.
                if(this.application.mAppConfig != null && this.application.mAppConfig.mContent.mArchive != -2 && this.application.mAppConfig.mContent.mArchive < count){
                    count = this.application.mAppConfig.mContent.mArchive;
                }
                mEditionList = new ArrayList<EditionStub>();
                for(int i = 0; i < count; i++) {
                    mEditionList.add(pubEditions.get(i));
                }
                if(mEditionList != null && mEditionList.size() > 0) {
                    this.application.checkSavedEditionsPresent(mEditionList, this.publicationGuid);
                    this.application.checkSavedEditionPagesPresent(mEditionList, this.publicationGuid);

                    // Covers are prefetched only when the device reports a Wi-Fi connection.
                    if(StaticUtils.isConnected(this.application) && StaticUtils.isConnectedWifi(this.application)) {
                        String coverUrl;
                        BufferedDiskBasedCache localCache = RequestQueueSingleton.getInstance().getPermCache();
                        for(EditionStub editionStub : mEditionList) {
                            if(editionStub != null) {
                                // The URL template gets the edition guid for {EID} and
                                // ReaderManager.mEditionCoverSize for {HEIGHT}, then page 1 and
                                // the publication guid are appended. The cache key is therefore
                                // specific to each edition's first-page cover at that size.
                                coverUrl = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", editionStub.mEditionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize) + "&pnum=1&pguid=" + editionStub.mPubGuid;
                                //Request the cover only when it is not already cached
                                if (!localCache.hasEntry(coverUrl) || (localCache.hasEntry(coverUrl) && localCache.get(coverUrl) == null)) {
                                    // A request is also made when the cache holds the key but
                                    // returns null for it, so an unreadable entry is fetched
                                    // again.
                                    application.mImageHandler.makeImageRequest(coverUrl);
                                }
                            }
                        }
                    }
                }
            }else{
                if (mSwipeRefresh != null)
                    mSwipeRefresh.setRefreshing(true);

                // Marks the request as pending so onResume does not issue a second one before the
                // listener reports back.
                mIsRefreshing = true;
                ReaderManager.downloadEditions(this.publicationGuid);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A failure only stops the spinner; mEditionList and the adapter keep what they had.
     */
    protected void editionsFailedToDownload() {
        try {
            dismissRefreshSpinner();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void dismissRefreshSpinner() {
        try {
            if (mSwipeRefresh != null)
                mSwipeRefresh.setRefreshing(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by the swipe gesture and by cancelLoading; the result arrives through
     * mEditionsDownloadListener, which clears mIsRefreshing. Unlike onResume, it does not check
     * mIsRefreshing first, so each pull issues a request.
     */
    public void refreshList() {
        try {
            mIsRefreshing = true;
            ReaderManager.downloadEditions(this.publicationGuid);
            if(application.mTrackingHandler != null)
                application.mTrackingHandler.trackContentRefreshPulled();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        try {
            if(!mIsRefreshing && !mIsFirstRun){
                mIsRefreshing = true;
                ReaderManager.downloadEditions(this.publicationGuid);
            }
            mIsFirstRun = false;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1985, each adapter row from 0 to size-1 is rebound individually; other
        // request codes are ignored here.
        if(requestCode == 1985) {
            try {
                if (mEditionsAdapter != null && mEditionsAdapter.mEditionList != null) {
                    int amountOfEditions = mEditionsAdapter.mEditionList.size();
                    if (amountOfEditions > 0) {
                        for(int i = 0; i < amountOfEditions; i++) {
                            mEditionsAdapter.notifyItemChanged(i);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void loadContent() {
        try {
            loadEditions();

            //Edition adapter
            if (mEditionsAdapter != null && mEditionList != null) {
                //Check that there is actually new content before making update. if the content is exactly the same, only refresh when downloads were modified
                if(mEditionsAdapter.mEditionList != null && (mEditionsAdapter.mEditionList == null || mEditionList == null || mEditionList.size() <= 0 || (mEditionsAdapter.mEditionList.size() > 0 && mEditionsAdapter.mEditionList.get(0).mEditionGuid.equalsIgnoreCase(mEditionList.get(0).mEditionGuid)))) {
                    if (application.mDownloadedEditionsModified) {
                        mEditionsAdapter.notifyDataSetChanged();
                        application.mDownloadedEditionsModified = false;
                    }
                }else {
                    // Reached when the adapter has no list yet, when its list is empty while the
                    // new one is not, or when the first guids differ. For example, a list starting
                    // with guid "B" replaces one starting with "A", while "a" against "A" counts
                    // as unchanged.
                    mEditionsAdapter.mEditionList = mEditionList;
                    mEditionsAdapter.notifyDataSetChanged();
                    application.mDownloadedEditionsModified = false;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sets the refreshing spinner state and restarts the editions refresh
     */
    @Override
    public void cancelLoading(boolean isErrored) {
        try {
            if(mSwipeRefresh != null) {
                // With isErrored false the spinner is shown while the refresh runs; with true it
                // is hidden, yet a refresh is still requested. Nothing happens when the layout has
                // no swipe view.
                mSwipeRefresh.setRefreshing(!isErrored);
                refreshList();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters the edition-change listener before the superclass teardown, so later
            // edition updates no longer reach this fragment's adapter.
            application.mEditionDownloadListener.remove(mEditionChangeListener);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Reapplies the theme / styling of the view
     */
    @Override
    public void applyTheme() {
        try {
            if(application != null && application.mStyleHandler != null) {
                // The body colour goes on the root view and the typeface is stored in mTypeface;
                // the whole adapter is then rebound so every row is redrawn after the change.
                rootView.setBackgroundColor(application.mStyleHandler.getAppBodyColour());
                mTypeface = application.mStyleHandler.mAppTypeface;

                if(mEditionsAdapter != null)
                    mEditionsAdapter.notifyDataSetChanged();
            }

            if(mBottomToolbar != null) {
                mBottomToolbar.applyTheme();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View eventView) {
        try {
            // Reads the stub and its row position from the tapped view's tags; nothing opens when
            // the fragment is detached, the view is null or the stub tag is null.
            if(isAdded() && getActivity() != null && eventView != null) {
                EditionStub edition = (EditionStub) eventView.getTag(R.id.tag_editionStub);
                int recyclerPosition = (Integer) eventView.getTag(R.id.tag_recyclerPosition);

                if (edition != null) {
                    onEditionClicked(edition, recyclerPosition);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
