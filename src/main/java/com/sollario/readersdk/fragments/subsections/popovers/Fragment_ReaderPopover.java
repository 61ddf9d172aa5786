/*
 * Shows a swipeable pager of popovers for one edition, fetching the popover list from a URL built
 * from string resources with the edition GUID substituted in. onActivityCreated reads the
 * arguments, wires the buttons and listeners, then starts the download; a successful result flows
 * through parsePopoverList into loadStubs, which builds the adapter and jumps to the starting
 * popover. A failed download for missing data falls back to a hashed file in the cache folder.
 * Pages report back through loadedListener into mPopovers, and trackPopoverLoaded uses
 * hasTrackedCurrent so each page selection sends at most one tracking event for the visible
 * popover.
 */
package com.sollario.readersdk.fragments.subsections.popovers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.PopoverAdapter;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.parsers.PopoverListParser;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Fragment_ReaderPopover extends Fragment_Basic {

    public static final String TAG = Fragment_ReaderPopover.class.getSimpleName();

    public static final String ARGS_CACHE_PATH = "cachePath";
    public static final String ARGS_EDITION = "editionGuid";
    public static final String ARGS_STARTING_ID = "startingId";
    public static final String ARGS_SECTIONS = "editionSections";
    public static final String ARGS_PARENT_PAGE = "parentPage";

    /**
     * Edition taken from the arguments; handed to the adapter in loadStubs and supplies the GUID
     * for the download URL.
     */
    public EditionStub edition;

    /**
     * Folder path from the arguments; listed in loadStubs and used as the prefix of the fallback
     * file path in tryLoadFromEditionDir.
     */
    protected String mCacheFolder;
    protected String mDownloadUrl;
    /**
     * Fragment of a stub URL; the first stub whose url contains it is the starting page, and
     * without swiping it is the only stub kept.
     */
    protected String mStartingId;

    protected View mToolBar;
    protected Button mButtonNext;
    protected Button mButtonPrevious;
    protected ProgressBar mLoadingSpinner;
    protected TextView mPopoverCount;

    protected ViewPager mPager;
    protected PS_HttpRetrieverV25 mDownloader;

    protected ArrayList<PopoverStub> mPopoverStubs;
    /**
     * Loaded popovers keyed by pager position, filled by loadedListener so updatePage can track a
     * page that loaded before it was selected.
     */
    protected SparseArray<Popover> mPopovers;
    protected ArrayList<String> sections;
    public PopoverAdapter mPagerAdapter;
    /**
     * Cleared on every page selection and set once the visible page is tracked, so a page that
     * both loads and is selected is counted once.
     */
    protected boolean hasTrackedCurrent = false;

    protected Listeners.PopoverLoadedListener loadedListener;
    protected ViewPager.OnPageChangeListener mPageChangeListener;
    protected PS_HttpRetrieverV25.HttpRetrieverListenerV25 mPopoverListListener;
    protected boolean mAllowSwiping = true;

    /**
     * Records how the current popover was reached; the buttons overwrite it with "Previous
     * Article" or "Next Article", otherwise it keeps this default.
     */
    protected String mPopoverOrigin = "Article Click";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout named by getLayout, so the views looked up below must
        // exist in that layout.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            mPager = (ViewPager) rootView.findViewById(R.id.reader_popover_viewPager);
            mLoadingSpinner = (ProgressBar) rootView.findViewById(R.id.reader_webview_loadingSpinner);
            mPopoverCount = (TextView) rootView.findViewById(R.id.reader_popover_countText);

            mButtonNext = (Button) rootView.findViewById(R.id.reader_popover_buttonNext);
            // Label is the translated word followed by a space and the greater-than sign; the
            // previous button mirrors this with the sign first.
            String nextText = getTranslatedString(R.string.reader_popover_next) + " " + getResources().getString(R.string.sign_greaterthan);
            mButtonNext.setText(nextText);

            mButtonPrevious = (Button) rootView.findViewById(R.id.reader_popover_buttonPrevious);
            String prevText = getResources().getString(R.string.sign_lessthan) + " " + getTranslatedString(R.string.reader_popover_previous);
            mButtonPrevious.setText(prevText);

            mToolBar = rootView.findViewById(R.id.reader_popover_toolbar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reader_popoverlist;
    }

    protected String getTranslatedString(int input){
        return mApplication.getString(input);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Build flag read before anything else, because it decides whether the toolbar shows,
            // whether buttons and the page listener are wired, and how many stubs parsePopoverList
            // keeps.
            mAllowSwiping = getResources().getBoolean(R.bool.buildFlag_reader_allowPopupSwiping);
            if (!mAllowSwiping){
                mToolBar.setVisibility(View.GONE);
            }

            // Created fresh here so loadedListener always has a map to store into, even if
            // arguments are missing.
            mPopovers = new SparseArray<>();

            Bundle args = getArguments();
            if (args != null) {
                ArrayList<String> editionSections = args.getStringArrayList(ARGS_SECTIONS);
                if (editionSections instanceof ArrayList) {
                    sections = editionSections;
                }

                // The URL is built from resources and only becomes usable once the {EDITION_GUID}
                // placeholder is replaced below; with no edition in the arguments no download
                // starts.
                mDownloadUrl = getString(R.string.dns_root) + getString(R.string.urls_readerPopovers);

                String testCache = args.getString(ARGS_CACHE_PATH);
                if (!TextUtils.isEmpty(testCache)) {
                    mCacheFolder = testCache;
                }

                EditionStub edition = args.getParcelable(ARGS_EDITION);
                if (edition != null) {
                    this.edition = edition;
                    mDownloadUrl = mDownloadUrl.replace("{EDITION_GUID}", edition.mEditionGuid);

                    if (Consts.isDebug){
                        Log.i(TAG, "Downloading list of popovers: " + mDownloadUrl);
                    }

                    String testStarting = args.getString(ARGS_STARTING_ID);
                    if (!TextUtils.isEmpty(testStarting)) {
                        mStartingId = testStarting;
                    }

                    if (mAllowSwiping) {
                        mButtonPrevious.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Only steps back when the pager is past the first item and a
                                    // list has already been parsed.
                                    if (mPopoverStubs != null && mPager != null && mPager.getCurrentItem() > 0) {
                                        mPopoverOrigin = "Previous Article";
                                        mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        mButtonNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (mPopoverStubs != null && mPager != null && mPager.getCurrentItem() < mPopoverStubs.size()) {
                                        mPopoverOrigin = "Next Article";
                                        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }

                    // Called by the adapter's pages when a popover finishes loading; storing it by
                    // position lets a later page selection track it through updatePage.
                    loadedListener = new Listeners.PopoverLoadedListener() {
                        @Override
                        public void loaded(Popover popover, int position) {
                            try {
                                mPopovers.put(position, popover);
                                trackPopoverLoaded(popover, position);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    // Download callbacks: cancellation hides the spinner, success parses the text,
                    // and failure either tries the cached edition file or reports the bad file and
                    // hides the spinner.
                    mPopoverListListener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
                        @Override
                        public void cancelled() {
                            hideLoadingSpinner();
                        }

                        @Override
                        public void finished(String output, boolean loadedFromCache) {
                            parsePopoverList(output, loadedFromCache);
                        }

                        @Override
                        public void failed(DownloaderException error) {
                            try {
                                // These two error kinds mean no usable download or cache exists,
                                // so the copy in the cache folder is tried instead of giving up.
                                if (error.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE) || error.error().equals(DownloaderException.ERROR.FILE_NOTFOUND)) {
                                    tryLoadFromEditionDir();
                                } else {
                                    if (mDownloader != null) {
                                        // Any other failure is reported to the retriever with the
                                        // same URL and "feeds" category used to create it, then
                                        // the retriever is dropped.
                                        mDownloader.fileDidNotParse(getActivity(), mDownloadUrl, "feeds", false, true, false);
                                        mDownloader = null;
                                    }
                                    hideLoadingSpinner();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    downloadPopoversList();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void downloadPopoversList(){
        try {
            if (mLoadingSpinner != null) {
                // The spinner is shown only with a live connection; offline it is hidden at once,
                // since any result must then come from cache.
                if (StaticUtils.isConnected(getActivity())) {
                    if (mLoadingSpinner.getVisibility() != View.VISIBLE){
                        mLoadingSpinner.setVisibility(View.VISIBLE);
                    }
                } else {
                    hideLoadingSpinner(); // If no internet shortcircuit and hide the spinner.
                }
            }

            if (Consts.isDebug) {
                Log.d(TAG, "Downloading pages: " + mDownloadUrl);
            }

            // Build flag that prefers cached data when a file for the URL already exists.
            boolean forceCache = getResources().getBoolean(R.bool.buildFlag_reader_forceCache);

            // The longer constructor form is used when cache is forced and present, when there is
            // no network, or on a non-wifi connection with a cached file; wifi, or mobile data
            // with no cached file, uses the shorter form.
            if (forceCache && ReaderManager.fileExists(mDownloadUrl)){
                mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListListener);
            } else if ((!PS_HttpUtils.isNetworkAvailable(getActivity()))){
                mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListListener);
            } else {
                if (PS_HttpUtils.isConnectedWifi(getActivity())){
                    mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, mPopoverListListener);
                } else if (ReaderManager.fileExists(mDownloadUrl)) {
                    mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListListener);
                } else {
                    mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true,  mPopoverListListener);
                }
            }

            // Runs the retriever; its result arrives later through mPopoverListListener, not from
            // this call.
            mDownloader.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void parsePopoverList(String output, boolean loadedFromCache) {
        try {
            // The callback can arrive after the fragment is detached, in which case nothing is
            // parsed and getActivity would not be usable.
            if (isAdded()) {
                ArrayList<PopoverStub> stubs = PopoverListParser.parsePopoverList(output);

                if (stubs != null) {
                    // Only a fresh network result is confirmed as parsed; a cached result needs no
                    // confirmation, and the retriever is released either way once confirmed.
                    if (mDownloader != null && !loadedFromCache && isAdded()) {
                        mDownloader.fileParsedCorrectly(this.getActivity(), mDownloadUrl, "feeds", loadedFromCache);
                        mDownloader = null;
                    }

                    if (stubs.size() > 0) {
                        // Without swiping the list is cut down to the single stub matching
                        // mStartingId; for example, of ten stubs only the first whose url contains
                        // that id is kept, and none if no url matches.
                        if (!mAllowSwiping) {
                            mPopoverStubs = new ArrayList<PopoverStub>();
                            for (PopoverStub stub : stubs) {
                                if (stub.url.contains(mStartingId)) {
                                    mPopoverStubs.add(stub);
                                    break;
                                }
                            }
                        } else {
                            mPopoverStubs = stubs;
                        }

                        loadStubs();
                    }
                }

                // Reached whether the list parsed, was empty or was null, so the spinner never
                // stays up after a parse attempt.
                hideLoadingSpinner();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on each call and fills it with the stubs, cache path, listener and
     * edition before attaching it to the pager, so pages see all of them when created.
     */
    protected void loadStubs() {
        try {
            mPagerAdapter = getPopoverAdapter();

            mPagerAdapter.mStubs = mPopoverStubs;
            mPagerAdapter.mCachePath = mCacheFolder;
            mPagerAdapter.loadedListener = loadedListener;
            mPagerAdapter.edition = edition;

            // List the cache folder once here and hand the listing to the adapter.
            if (!TextUtils.isEmpty(mCacheFolder)) {
                File contentFolder = new File(mCacheFolder);
                if (contentFolder.isDirectory()) {
                    String[] filesList = contentFolder.list();
                    ArrayList<String> cacheList = new ArrayList<String>();
                    // Copies the folder's file names into a list the adapter can search instead of
                    // touching the disk per page.
                    Collections.addAll(cacheList, filesList);
                    cacheList.trimToSize();

                    mPagerAdapter.mCacheFolder = cacheList;
                }
            }

            if (mAllowSwiping) {
                mPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {}

                    @Override
                    public void onPageSelected(int position) {
                        // Each newly selected page may be tracked once more, even if an earlier
                        // page was already tracked.
                        hasTrackedCurrent = false; // reset flag to allow another tracking
                        updatePage(position);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                };

                // The page listener exists only when swiping is allowed; without it updatePage
                // runs only from the starting-page step below.
                mPager.setOnPageChangeListener(mPageChangeListener);
            }

            // The adapter is set after the listener so the starting item selection that follows is
            // seen by it.
            mPager.setAdapter(mPagerAdapter);

            // Searches the stubs for the first url containing mStartingId and moves the pager
            // there; with no match the pager stays on its first item.
            if (!(TextUtils.isEmpty(mStartingId))) {
                int position = -1;

                int len = mPopoverStubs.size();
                for (int i = 0; i < len; i++) {
                    PopoverStub stub = mPopoverStubs.get(i);
                    if (stub.url.contains(mStartingId)) {
                        position = i;
                        break;
                    }
                }

                if (position != -1) {
                    mPager.setCurrentItem(position);
                    // Selecting item 0 on a fresh pager does not change the current item, so no
                    // page-selected event fires; updatePage is called directly so the counter and
                    // tracking still run.
                    if (position == 0) {
                        this.updatePage(position);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected PopoverAdapter getPopoverAdapter() {
        return new PopoverAdapter(getChildFragmentManager());
    }

    /**
     * Refreshes the counter from the pager's current item, for example item 2 of 10 stubs shows "3
     * / 10", then tracks the popover at pos if it already loaded.
     */
    protected void updatePage(int pos) {
        try {
            if (mAllowSwiping) {
                if (mPopoverCount != null) {
                    mPopoverCount.setText(Integer.toString(mPager.getCurrentItem() + 1) + " / " + mPopoverStubs.size());
                }
            }

            Popover popover = mPopovers.get(pos);
            if (popover != null) {
                trackPopoverLoaded(popover, pos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void hideLoadingSpinner() {
        try {
            // Skipped when detached, when the spinner is missing or when it is already gone.
            if (isAdded() && mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
                // Callbacks may run off the main thread, so in that case the visibility change is
                // posted to the spinner's view queue instead of applied directly.
                if (Looper.getMainLooper().equals(Looper.myLooper())) { // check if UI thread
                    mLoadingSpinner.setVisibility(View.GONE);
                } else {
                    mLoadingSpinner.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mLoadingSpinner.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Before the base back handling, stores the current stub's parent page number, as a string
     * under ARGS_PARENT_PAGE, in the activity result with code 785.
     */
    @Override
    public boolean canGoBack() {
        try {
            if (mPopoverStubs != null && mPopoverStubs.size() > 0) {
                PopoverStub popoverStub = mPopoverStubs.get(mPager.getCurrentItem());
                if (popoverStub != null) {
                    String pageNum = Integer.toString(popoverStub.parentPageNumber);
                    Intent intent = new Intent();
                    intent.putExtra(ARGS_PARENT_PAGE, pageNum);
                    getActivity().setResult(785, intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.canGoBack();
    }

    /**
     * Looks for the list saved under the hash of the download URL; the path is plain
     * concatenation, so it only matches when mCacheFolder ends with a separator.
     */
    protected void tryLoadFromEditionDir() {
        try {
            String hash = ReaderManager.hash(mDownloadUrl);
            File f = new File(mCacheFolder + hash);
            if (f.exists()) {
                String fileString = StaticUtils.loadFileAsString(getActivity(), f.getAbsolutePath());
                // An empty file leaves the spinner as it is, since parsePopoverList is not called
                // and nothing else hides it here.
                if (!TextUtils.isEmpty(fileString)) {
                    parsePopoverList(fileString, true); // Will hide spinner on completion.
                }
            } else {
                // No file means no data from any source, so the spinner is hidden and the pager
                // stays empty.
                hideLoadingSpinner();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks whether or not the article has already been tracked (onLoad) or not. It checks this by
     * looking at a boolean and then if it's not already tracked it checks the position against the
     * current page. It then also sets the boolean true, to stop duplicates of article tracks.
     */
    protected void trackPopoverLoaded(Popover loadedPopover, int position){
        try {
            if (!hasTrackedCurrent) {
                // A popover loaded for a neighbouring page that the pager prepared in advance is
                // stored but not tracked until its page is selected.
                if (position == mPager.getCurrentItem()) {
                    hasTrackedCurrent = true;
                    if (ReaderManager.mTrackingListener != null){
                        ReaderManager.mTrackingListener.trackArticlePopover(loadedPopover);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
