/*
 * Shows an edition's PDF pages in a horizontal pager with a thumbnail strip: one page per item in
 * portrait, two-page spreads in landscape, and advert items spliced between groups. onCreateView
 * and setupViews wire the views, onActivityCreated reads the arguments and calls loadContent, and
 * the helper's completion builds the adapters through verifyIsDoublePaged or updateAdapter before
 * jumping to the start page. Each selection saves a timestamped position, reports the page and
 * queues the next groups' files for sequential download. mReaderHelper is never assigned here, so
 * it must be set before onActivityCreated.
 */
package com.sollario.readersdk.fragments.infinity;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.InfinityHorizontalAdapter;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.AdvertReaderPage;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.widgets.CustomViewPager;
import com.sollario.readersdk.widgets.ThumbnailsView;
import com.soldebex.pdf.PDFNet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;

public class Fragment_Infinity_Reader extends Fragment_Basic {

    //Globals
    public EditionStub mEdition;
    /**
     * Set only from the "savedPage" argument; loadContent uses it once to find the matching group
     * and then clears it to null.
     */
    public SavedReaderPage mSavedPage;
    /**
     * Index of the pager item currently shown; because it follows the pager selection it counts
     * advert items too, unlike indexes into mReaderHelper.mPageGroups.
     */
    public int mHorizontalPageNumber = 0;
    protected int mVerticalPageNumber = 0;

    /**
     * Null when the layout's pager view is not a CustomViewPager, in which case jumpToPage does
     * nothing.
     */
    protected CustomViewPager mViewPager;
    /**
     * Starts hidden; most methods call it without a null check, so the layout must contain a
     * ThumbnailsView under the expected id.
     */
    protected ThumbnailsView mThumbnailContainer;

    //Listeners
    protected Listeners.ScaleChangeListener scaleChangeListener;
    /**
     * Receives each selected position together with the advert at it, or null, from
     * updateThumbnails.
     */
    public Listeners.PageChangeListener mPageChangeListener;
    /**
     * Notified with mEdition at the start of each loadContent, before the helper has parsed
     * anything.
     */
    public Listeners.EditionLoadedListener mEditionLoadedListener;
    /**
     * Passed to ReaderManager.downloadEdition; onResume also requires it to be non-null before
     * rechecking the download state.
     */
    public Listeners.EditionDownloadListener mEditionDownloadListener;
    /**
     * Asked for adverts each time updateAdapter runs, through getInterstitialAds.
     */
    public Listeners.ReaderAdvertInterface mAdvertInterface;
    /**
     * Built in setupViews; a tap first calls clickedThumbnail and then moves the pager to the
     * tapped group.
     */
    protected Listeners.ThumbClickListener thumbClickListener;

    public ArrayList<InfinityReaderSection> mPageSections;
    /**
     * Stays -1 until the helper finishes loading; getPageNumber counts pages backwards from it
     * when isReversePaged is set.
     */
    public int mTotalPages = -1;
    /**
     * True while pages are grouped as two-page spreads; starts from the orientation in setupViews
     * and afterwards changes only through setDoublePaged.
     */
    public boolean isDoublePaged;
    /**
     * When true, getPageNumber reports numbers counted down from mTotalPages instead of up from 1.
     */
    public boolean isReversePaged = false;
    /**
     * Set false when loadContent starts and true once the helper's groups are in place; onResume
     * skips its download check until then.
     */
    protected boolean isEditionParsed = false;
    protected int previousPage = -1;
    /**
     * When true, onCreateView registers an options menu, so it has to be set before the view is
     * created.
     */
    public boolean useInternalMenu = false;


    //ProgressiveDownload
    public boolean useProgressiveDownload = false;
    public Listeners.ProgressiveDownloadListener mProgressiveListener;

    /**
     * Rebuilt by every updateAdapter; its pageGroups is the list the pager shows, including advert
     * groups.
     */
    public InfinityHorizontalAdapter pageAdapter;

    //Services
    protected String mEditionUrl, mSectionsLink;
    /**
     * Holds the loaded page groups; this class reads and replaces its mPageGroups but never
     * creates the helper itself.
     */
    public ReaderHelper mReaderHelper;
    /**
     * Replaced only by a non-empty array from getInterstitialAds, so older adverts stay when the
     * interface returns none.
     */
    public ReaderAdvert[] mAdverts;
    /**
     * Per-edition folder for downloaded page files, ending in a slash and built in updateAdapter;
     * the download code reads it, so updateAdapter has to have run first.
     */
    protected String folderPath;

    //Downloads
    protected Stack<String> mWaitingPages;
    /**
     * URL most recently popped for download; each new pop overwrites it.
     */
    protected String activeDownloadUrl;
    protected RequestQueueSingleton.DownloadListener mDownloadListener;

    /**
     * Read from a build flag in onCreateView; toggleUi hides the action bar in landscape only when
     * this is true.
     */
    protected boolean mHideToolbars = false;
    /**
     * Raised by onConfigurationChanged before pages are regrouped and lowered at the end of
     * updateThumbnails; onPageSelected reports a page only while it is false.
     */
    protected boolean doNotTrack = false;
    /**
     * Group index to show once content is loaded; -1 means no jump is pending, and loadContent
     * puts it back to -1 after using it.
     */
    public int postLoadPageJump = -1;

    /**
     * Fragments are recreated through a public no-argument constructor, so the edition and saved
     * page arrive in the arguments Bundle read by onActivityCreated.
     */
    public Fragment_Infinity_Reader() {

    }

    /**
     * Any exception while building the view is printed and swallowed, so the method can return
     * null and leave the fragment without a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try{
            if(useInternalMenu){
                setHasOptionsMenu(true);
            }
            mHideToolbars = container.getContext().getResources().getBoolean(R.bool.buildFlag_reader_hideToolBarInLandscape);
            // setupViews looks up the pager and thumbnail views inside the view the base class
            // returns here.
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            setupViews(rootView);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Attaches listeners to the pager and thumbnail views only when each has the expected type,
     * and creates the download stack and scale listener used later. The starting isDoublePaged
     * comes from the current orientation, so a fragment created in landscape begins in spread
     * mode.
     */
    protected void setupViews(final View rootView){
        try{
            // Created here because checkPagesAround synchronizes on this stack; it must exist
            // before the first page selection.
            mWaitingPages = new Stack<>();

            View viewPager = rootView.findViewById(R.id.readerFragment_pager);
            if(viewPager instanceof  CustomViewPager){
                mViewPager = (CustomViewPager) viewPager;
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    public void onPageScrolled(int arg0, float arg1,
                                               int arg2) {
                    }

                    // Every selection, from a swipe or from setCurrentItem in jumpToPage, saves
                    // the position, refreshes the zoom state, may report the page and queues
                    // downloads around it.
                    public void onPageSelected(final int position) {
                        try{
                            mHorizontalPageNumber = position;
                            updateThumbnails(position);
                            checkSelectedZoomState(position);
                            if(!doNotTrack)
                            {
                                trackPageChange(position);
                            }
                            checkPagesAround();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }

            View thumbnailContainer = rootView.findViewById(R.id.readerFragment_thumbnailsContainer);
            if(thumbnailContainer instanceof ThumbnailsView){
                mThumbnailContainer = (ThumbnailsView)thumbnailContainer;
                thumbClickListener = new Listeners.ThumbClickListener() {
                    @Override
                    public void pageClicked(int page, int pageGroup) {
                        try{
                            // clickedThumbnail runs while the pager still shows the previous item;
                            // pageGroup then becomes the pager index and page goes into the
                            // vertical slot of jumpToPage.
                            clickedThumbnail(page, pageGroup);
                            jumpToPage(page, pageGroup);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                };
                mThumbnailContainer.thumbClickListener = thumbClickListener;
                mThumbnailContainer.setVisibility(View.GONE);
            }

            // Landscape at creation time means spreads from the start; rotations later go through
            // onConfigurationChanged.
            isDoublePaged = (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

            // Kept in a field so getPagerAdapter can give the same listener to every new adapter;
            // it must exist before updateAdapter runs.
            scaleChangeListener = new Listeners.ScaleChangeListener() {
                @Override
                public void scaledChanged(double scale, Boolean isZoomIn, boolean isFromDoubleTap) {
                    try{
                        scaleUpdated(scale, isZoomIn, isFromDoubleTap);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Hook for subclasses, called on a thumbnail tap before the pager moves.
     */
    protected void clickedThumbnail(int page, int pageGroup){

    }
    /**
     * Hook called with each zoom change that page views report through scaleChangeListener.
     */
    protected void scaleUpdated(double zoom, Boolean isZoomIn, boolean isFromDoubleTap){

    }
    /**
     * Hook called on each page selection, after updateThumbnails has stored the position.
     */
    protected void checkSelectedZoomState(int position){

    }
    /**
     * Starts a full download of mEdition through ReaderManager and shows a toast right after the
     * request is made.
     */
    public void downloadEdition(){
        try{
            ReaderManager.downloadEdition(mEdition, mEditionDownloadListener);
            ReaderManager.displayToast(getActivity(), getTranslatedString(R.string.reader_downloadingEdition), false);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Can be overridden by subclasses to supply the correct translated string
     */
    protected String getTranslatedString(int input){
        return getString(input);
    }

    /**
     * Rebuilds the stack of page files to prefetch: the URLs of the current group and the next
     * five are pushed in order, those whose hashed file already sits in folderPath and is not
     * mid-download are dropped, and a download chain starts if any remain. The stack is cleared
     * each time, so swiping replaces the pending list rather than adding to it. Example: at group
     * 3 of 20, groups 3 to 8 are queued.
     */
    protected void checkPagesAround(){
        try{
            synchronized(mWaitingPages) {
                //Initialise current waiting files cache
                ArrayList<String> currentWaitingList = null;

                if (!mWaitingPages.isEmpty()) {
                    currentWaitingList = new ArrayList<>();
                    currentWaitingList.addAll(mWaitingPages);
                    mWaitingPages.clear();
                }

                //Pre fetch pages
                ArrayList<String> currentPageUrls = getPageUrlsForGroup(mHorizontalPageNumber);
                if (currentPageUrls != null) {
                    mWaitingPages.addAll(currentPageUrls);
                }

                //Grab next pages
                if (mHorizontalPageNumber < mReaderHelper.mPageGroups.size()) {
                    currentPageUrls = getPageUrlsForGroup(mHorizontalPageNumber + 1);
                    if (currentPageUrls != null) {
                        mWaitingPages.addAll(currentPageUrls);
                    }
                }
                if (mHorizontalPageNumber + 1 < mReaderHelper.mPageGroups.size()) {
                    currentPageUrls = getPageUrlsForGroup(mHorizontalPageNumber + 2);
                    if (currentPageUrls != null) {
                        mWaitingPages.addAll(currentPageUrls);
                    }
                }
                if (mHorizontalPageNumber + 2 < mReaderHelper.mPageGroups.size()) {
                    currentPageUrls = getPageUrlsForGroup(mHorizontalPageNumber + 3);
                    if (currentPageUrls != null) {
                        mWaitingPages.addAll(currentPageUrls);
                    }
                }
                if (mHorizontalPageNumber + 3 < mReaderHelper.mPageGroups.size()) {
                    currentPageUrls = getPageUrlsForGroup(mHorizontalPageNumber + 4);
                    if (currentPageUrls != null) {
                        mWaitingPages.addAll(currentPageUrls);
                    }
                }
                if (mHorizontalPageNumber + 4 < mReaderHelper.mPageGroups.size()) {
                    currentPageUrls = getPageUrlsForGroup(mHorizontalPageNumber + 5);
                    if (currentPageUrls != null) {
                        mWaitingPages.addAll(currentPageUrls);
                    }
                }

                if (currentWaitingList != null) {
                    for (String urls : currentWaitingList) {
                    }
                    currentWaitingList.removeAll(mWaitingPages);
                }

                if (!mWaitingPages.isEmpty()) {
                    ArrayList<String> existingFiles = new ArrayList<>();
                    File fileListing = new File(folderPath);
                    // list() returns null if the folder does not exist. It is then treated as
                    // empty, so every waiting page is downloaded.
                    String[] existing = fileListing.list(null);
                    if (existing == null) {
                        existing = new String[0];
                    }

                    // Files are named by ReaderManager.hash of their URL, so the loop below
                    // compares hashed URLs with this folder listing.
                    ArrayList<String> editionFiles = new ArrayList<>();
                    for (String file : existing){
                        editionFiles.add(file);
                    }

                    Enumeration<String> enumerator = mWaitingPages.elements();
                    while (enumerator.hasMoreElements()) {
                        String url = enumerator.nextElement();

                        // A file that the download manager is still writing does not count as
                        // present, so its URL stays queued.
                        String fileName = ReaderManager.hash(url);
                        //Does a matching file exist
                        if (editionFiles.contains(fileName) && !ReaderManager.mDownloadManager.isDownloading(url)) {
                            existingFiles.add(url);
                        }
                    }

                    if (existingFiles.size() > 0) {
                        mWaitingPages.removeAll(existingFiles);
                    }

                    // downloadWaitingPage pops one URL and its callbacks pop the next, so files
                    // download one at a time.
                    if (!mWaitingPages.isEmpty()) {
                        downloadWaitingPage();
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Flattens one group into the PDF URLs of all its sides and vertical pages, left side first;
     * e.g. sides [a] and [b, c] give [a, b, c]. The index is into mReaderHelper.mPageGroups.
     * Returns null when the groups are null, the index is at or past the end, or the group is
     * null.
     */
    protected ArrayList<String> getPageUrlsForGroup(int index){
        try{
            if(mReaderHelper.mPageGroups != null) {
                if (index < mReaderHelper.mPageGroups.size()) {
                    ArrayList<ArrayList<ReaderPage>> currentGroup = mReaderHelper.mPageGroups.get(index);
                    if (currentGroup != null) {
                        ArrayList<String> urls = new ArrayList<>();
                        for (ArrayList<ReaderPage> pageGroup : currentGroup) {
                            for (ReaderPage pages : pageGroup) {
                                urls.add(pages.pdfUrl);
                            }
                        }

                        urls.trimToSize();
                        return urls;
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Pops the most recently pushed URL, so with checkPagesAround's push order the last page of
     * the farthest group downloads first. Starts one managed download whose failure or completion
     * calls this method again while the fragment is attached, draining the stack one file at a
     * time. Files land at folderPath plus the hashed URL, the same name checkPagesAround looks
     * for.
     */
    protected void downloadWaitingPage() {
        try{
            //grab last entry from stack
            if (!mWaitingPages.isEmpty()) {
                activeDownloadUrl = mWaitingPages.pop();
                String localPid = ReaderManager.hash(activeDownloadUrl);
                final String fileName = folderPath + localPid;

                //Register download
                final ZipDownloadStub packet = new ZipDownloadStub();
                packet.mFileName = fileName;
                packet.mZipUrl = activeDownloadUrl;

                ReaderManager.mDownloadManager.download(activeDownloadUrl, ReaderManager.hash(activeDownloadUrl), ReaderManager.getName() + " " + mApplication.getString(R.string.downloadManager_downloadingPage), new Listeners.ManagedDownloadListener() {
                    @Override
                    public void progressUpdate(int progress, ZipDownloadStub zipDownloadStub) {
                        //PASS
                    }

                    @Override
                    public void downloadFailed(ZipDownloadStub zipDownloadStub, DownloaderException e) {
                        try{
                            // A failed page is not retried; the chain moves on to the next queued
                            // URL.
                            if(isAdded() && getActivity() != null){
                                downloadWaitingPage();
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void downloadComplete(long id, String tempFileUrl, ZipDownloadStub downloadStub) {
                        try {
                            // On devices whose manufacturer is "amazon" the temporary URI is
                            // rewritten to another downloads path before it is opened.
                            if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                                tempFileUrl = tempFileUrl.replace("downloads/all_downloads", "downloads/my_downloads");
                            }

                            //First sanity check to ensure file actually exists
                            boolean fileExists = false;

                            // Only FileNotFoundException is caught here, leaving fileExists false
                            // and skipping the copy; any other exception reaches the outer catch,
                            // which does not continue the chain.
                            try {
                                ParcelFileDescriptor pfd = mApplication.getContentResolver().openFileDescriptor(Uri.parse(tempFileUrl), "r");
                                if (pfd != null) {
                                    pfd.close();
                                }
                                fileExists = true;
                            } catch (FileNotFoundException e) {
                                Log.w("InfinityReader", "File not found: " + tempFileUrl);
                            }

                            if (fileExists) {
                                // The URI's path part is used as a local file path; when nothing
                                // is there only a warning is logged and no copy is made.
                                File downloadedFile = new File(Uri.parse(tempFileUrl).getPath());
                                if (downloadedFile.exists()) {
                                    File newFile = new File(downloadStub.mFileName);
                                    // mkdirs on the full path also creates the parent folders; the
                                    // directory it makes at the file's own path is empty and is
                                    // removed by the delete below, together with any earlier copy.
                                    newFile.mkdirs();
                                    if (newFile.exists()) {
                                        newFile.delete();
                                    }
                                    if (newFile != null) {
                                        InputStream in = new FileInputStream(downloadedFile);
                                        OutputStream out = new FileOutputStream(newFile);

                                        // Copies in 1024-byte chunks until read returns a
                                        // non-positive count at the end of the stream.
                                        byte[] buf = new byte[1024];
                                        int len;
                                        while ((len = in.read(buf)) > 0) {
                                            out.write(buf, 0, len);
                                        }
                                        in.close();
                                        out.flush();
                                        out.close();
                                    }
                                } else {
                                    Log.w("InfinityReader", "file not found: " + tempFileUrl);
                                }
                            }

                            // The download manager is told the URL's cached file is no longer
                            // needed whether or not the copy happened.
                            if (ReaderManager.mDownloadManager != null) {
                                String url = downloadStub.mZipUrl;
                                //ensures cache is cleared up
                                ReaderManager.mDownloadManager.fileNoLongerNeeded(url);
                            }

                            if (isAdded()) {
                                downloadWaitingPage();
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, packet);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Initialises the PDF library, loads the saved page timestamps while the static map is still
     * null, then takes either a "savedPage" or an "edition" argument and starts loading. With
     * neither, only the helper's spinner is hidden.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            if(isAdded()){
                //Init Soldebex
                String key = "YOUR_PDFNET_LICENSE_KEY";
                PDFNet.initialize(getActivity(),R.raw.pdfnet, key);
                PDFNet.setViewerCache(0, false);

                //Check time stamp list
                if (ReaderManager.mEditionPageTimeStamp == null) {
                    ReaderManager.mEditionPageTimeStamp = SavedReaderContentIO.loadTimeStamps(getActivity());
                }

                Bundle bundle = getArguments();
                if(bundle != null){
                    // A saved page takes priority over an edition argument; only its names and
                    // GUIDs are copied into a new EditionStub.
                    Serializable savedPage = bundle.getSerializable("savedPage");
                    if(savedPage instanceof SavedReaderPage){
                        mSavedPage = (SavedReaderPage) savedPage;
                        mEdition = new EditionStub();
                        mEdition.mName = mSavedPage.editionName;
                        mEdition.mEditionGuid = mSavedPage.editionGuid;
                        mEdition.mPubGuid = mSavedPage.publicationGuid;
                        mEdition.mPubName = mSavedPage.publicationName;

                        // In single-page mode the saved 1-based page number becomes a 0-based
                        // index, e.g. page 7 gives 6; loadContent later replaces it with the index
                        // of the group whose pageNum matches.
                        if(!isDoublePaged){
                            postLoadPageJump = (mSavedPage.pageNumber - 1);
                        }
                    }
                    else{
                        Serializable edition = bundle.getSerializable("edition");
                        if(edition instanceof EditionStub){
                            mEdition = (EditionStub)edition;
                            // Passing false skips the timestamp lookup, so an edition opened this
                            // way starts at group 0.
                            setHorizontalPage(false);
                        }
                    }
                }

                //Time to grab data/content
                if(mEdition != null){
                    loadContent();
                }
                else{
                    if(mReaderHelper.contentLoadedSpinner != null){
                        mReaderHelper.contentLoadedSpinner.hideSpinner();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the starting group. With isPhone true it reuses the position stored by
     * updateThumbnails if saved at most 1,800,000 ms (30 minutes) ago, turning it into a spread
     * index in landscape double-page mode; otherwise it starts at group 0. Example: stored 5
     * becomes 6, then 6 / 2 = 3; stored -1 stays -1 because -1 % 2 is -1 in Java, and -1 / 2
     * truncates to 0.
     */
    public void setHorizontalPage(boolean isPhone){
        try{
            boolean setJump = true;
            if(isPhone){
                //lets check previous page based on timestamp
                Object[] packet =  ReaderManager.mEditionPageTimeStamp.get(mEdition.mEditionGuid);
                if(packet != null) {
                    postLoadPageJump = (int) packet[0];
                    long timeStamp = (long)packet[1];
                    long now = System.currentTimeMillis();
                    if((now - timeStamp) <= 1800000) {
                        //If using double paged phone we have to change pageNumber
                        if(isDoublePaged){
                            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                if((postLoadPageJump % 2) == 1){
                                    postLoadPageJump = (postLoadPageJump + 1);
                                }
                                postLoadPageJump = (postLoadPageJump / 2);
                            }
                        }
                        setJump = false;
                    }
                }
            }
            if(setJump){
                //Time to start on the first page
                postLoadPageJump = 0;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Applies the same round-odd-up-then-halve conversion as setHorizontalPage to a
     * postLoadPageJump set elsewhere, only in landscape double-page mode. Example: 3 becomes 4,
     * then 2. Each call halves again, so it should run once per value.
     */
    public void SetHorizontalPageFromSaved(){
        try{
            //we have to set post load jump to equal right page
            if(isDoublePaged){
                if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if((postLoadPageJump % 2) == 1){
                        postLoadPageJump = (postLoadPageJump + 1);
                    }
                    postLoadPageJump = (postLoadPageJump / 2);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Marks the edition unparsed, notifies mEditionLoadedListener and asks the helper to load the
     * page groups. On success, while still attached, it picks the starting group, builds the
     * adapters, jumps there and asks the helper to download sections; either outcome of that step
     * hides the spinner and jumps to mHorizontalPageNumber. A failed first load does nothing here.
     */
    public void loadContent() {
        try {
            isEditionParsed = false;

            if(mEditionLoadedListener != null)
            {
                mEditionLoadedListener.editionLoaded(mEdition);
            }
            mReaderHelper.loadContent(mEdition, new Listeners.CompleteFailedListener() {
                @Override
                public void complete() {
                    try{
                        if(isAdded() && getActivity() != null){
                            mTotalPages = mReaderHelper.mTotalPages;
                            mEdition.sectionString = mReaderHelper.sectionString;

                            if (mReaderHelper.mPageGroups != null) {
                                // The saved page is found by comparing its number as a string with
                                // each page's pageNum; counter counts whole groups before the
                                // match. Example: groups [1], [2, 3], [4, 5] and saved page 4 give
                                // 2. With no match counter ends at the group count.
                                if(mSavedPage != null){
                                    //Find the page group containing the saved page
                                    //Convert to String
                                    String currentPage = Integer.toString(mSavedPage.pageNumber);
                                    int counter = 0;

                                    Loop1:
                                    for(ArrayList<ArrayList<ReaderPage>> pageGroups : mReaderHelper.mPageGroups) {
                                        for(ArrayList<ReaderPage> horizontalGroups : pageGroups) {
                                            for (ReaderPage pages : horizontalGroups) {
                                                if(currentPage.equals(pages.pageNum)){
                                                    break Loop1;
                                                }
                                            }
                                        }
                                        counter++;
                                    }

                                    postLoadPageJump = counter;
                                    mSavedPage = null;
                                }

                                // Has to run before the jump so the pager already holds the
                                // adapter, and the spreads in landscape, that postLoadPageJump
                                // indexes into.
                                verifyIsDoublePaged();
                                //If postLoadPageJump != -1 then we've got postLoadPageJump
                                if(postLoadPageJump != -1) {
                                    jumpToPage(0, postLoadPageJump);
                                    //Set back to -1 so we know postLoadPageJump is done
                                    postLoadPageJump = -1;
                                }
                            }
                            // Set before the section download, so onResume can recheck the
                            // download state from here on.
                            isEditionParsed = true;
                            mReaderHelper.checkIsDownloading(true);
                            mReaderHelper.downloadSections(new Listeners.CompleteFailedListener() {
                                @Override
                                public void complete() {
                                    try{
                                        if(mReaderHelper.contentLoadedSpinner != null){
                                            mReaderHelper.contentLoadedSpinner.hideSpinner();
                                        }
                                        jumpToPage(0, mHorizontalPageNumber);
                                        // At group 0 the pager is usually already on item 0, so
                                        // jumpToPage changes nothing and fires no selection; the
                                        // page is reported directly instead.
                                        if(mHorizontalPageNumber == 0)
                                        {
                                            trackPageChange(mHorizontalPageNumber);
                                        }
                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void failed() {
                                    try{
                                        if(mReaderHelper.contentLoadedSpinner != null){
                                            mReaderHelper.contentLoadedSpinner.hideSpinner();
                                        }
                                        jumpToPage(0, mHorizontalPageNumber);
                                        if(mHorizontalPageNumber == 0)
                                        {
                                            trackPageChange(mHorizontalPageNumber);
                                        }
                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });



                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failed() {
                    ///PASS
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In landscape without spreads yet, setDoublePaged regroups and calls updateAdapter itself; in
     * every other case the adapter is built directly from the current groups.
     */
    protected void verifyIsDoublePaged(){
        try{
            int orientation = this.getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE && !isDoublePaged){
                setDoublePaged(true , orientation);
            }
            else{
                updateAdapter();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the list that both the pager and the thumbnails show: the helper's groups, with an
     * advert group appended after any group whose page counter matches an advert's pageNumber.
     * Then sets folderPath, rebuilds both adapters on that list and refreshes the thumbnails for
     * the current position. The helper must already have loaded its groups.
     */
    protected void updateAdapter(){
        try {
            if(isAdded() && getActivity() != null){
                getInterstitialAds();

                //Check if we have adverts and if we do inject into content array
                ArrayList<ArrayList<ArrayList<ReaderPage>>> advertedPageGroups = null;
                if (mAdverts != null && mAdverts.length > 0) {
                    if(Consts.isDebug) {
                        Log.w("InfinityReader", "Adverts available: " + mAdverts.length);
                    }
                    // Keyed by advert pageNumber; SparseArray.append replaces an entry with an
                    // equal key, so the last advert for a page wins.
                    SparseArray<ReaderAdvert> advertSparseArray = new SparseArray<>();
                    for (ReaderAdvert advert : mAdverts) {
                        advertSparseArray.append(advert.pageNumber, advert);
                    }

                    // i counts pages, not groups: 2 per spread in landscape double-page mode, 1
                    // otherwise. Example: an advert at pageNumber 2 follows the third group in
                    // portrait, but the second spread in landscape, where i runs 0, 2, 4; in that
                    // mode only even pageNumbers can match.
                    int i = 0;
                    advertedPageGroups = new ArrayList<>();
                    for (ArrayList<ArrayList<ReaderPage>> pageGroup : mReaderHelper.mPageGroups) {
                        // The groups themselves are shared with the helper; only the outer list is
                        // new.
                        advertedPageGroups.add(pageGroup);
                        if(Consts.isDebug) {
                            Log.w("InfinityReader", "Index: " + i);
                        }
                        ReaderAdvert advert = advertSparseArray.get(i, null);
                        if (advert != null) {
                            if(Consts.isDebug) {
                                Log.e("InfinityReader", "Adding advert at: " + i);
                            }
                            ArrayList<ReaderPage> advertPages = new ArrayList<>();
                            AdvertReaderPage advertPage = new AdvertReaderPage();
                            advertPage.isAdvert = true;
                            advertPage.readerAdvert = advert;
                            advertPages.add(advertPage);
                            ArrayList<ArrayList<ReaderPage>> advertPageGroup = new ArrayList<>();
                            advertPageGroup.add(advertPages);
                            advertPageGroup.trimToSize();
                            advertedPageGroups.add(advertPageGroup);
                        }

                        if (isDoublePaged && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            i++;
                            i++;
                        } else {
                            i++;
                        }
                    }
                    advertedPageGroups.trimToSize();
                }
                else{
                    if(Consts.isDebug) {
                        Log.e("InfinityReader", "No adverts available");
                    }
                }

                //Setup folder path
                folderPath = getActivity().getFilesDir() + "/pdfs/" + mEdition.mPubGuid + "/" + mEdition.mEditionGuid + "/";

                ArrayList<ArrayList<ArrayList<ReaderPage>>> list;
                if (advertedPageGroups != null) {
                    list = advertedPageGroups;
                } else {
                    list = mReaderHelper.mPageGroups;
                }

                //Setup thumbnail view
                mThumbnailContainer.setAdapter(getThumbnailGroupAdapter());
                // The thumbnails get the same list as the pager, so thumbnail positions line up
                // with pager positions, adverts included.
                mThumbnailContainer.setThumbnails(folderPath, list, mEdition.mEditionGuid, isDoublePaged, isReversePaged);

                // A new adapter is made on every call; the pager only receives it when mViewPager
                // exists.
                pageAdapter = getPagerAdapter();
                pageAdapter.pageGroups = list;
                pageAdapter.mEdition = mEdition;
                pageAdapter.isDoublePaged = isDoublePaged;
                pageAdapter.allowDoubleTapZoom = HasDoubleTapZooming();
                pageAdapter.notifyDataSetChanged();

                if(mViewPager != null){
                    mViewPager.setAdapter(pageAdapter);
                }

                //Time to update thumbnails if need be
                updateThumbnails(mHorizontalPageNumber);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Subclasses can return their own thumbnail adapter; this returns a new default one on each
     * call.
     */
    protected InfinityThumbnailGroupAdapter getThumbnailGroupAdapter(){
        return new InfinityThumbnailGroupAdapter();
    }

    /**
     * Copied into each new pager adapter's allowDoubleTapZoom; subclasses override it to turn
     * double-tap zoom off.
     */
    protected boolean HasDoubleTapZooming(){
        return true;
    }

    /**
     * Creates the pager adapter over the child fragment manager and forwards vertical page
     * selections to updateThumbnails with the vertical index, so a vertical move also stores a
     * position and notifies mPageChangeListener. The shared scaleChangeListener is handed on so
     * zoom changes reach scaleUpdated.
     */
    protected InfinityHorizontalAdapter getPagerAdapter(){
        try{
            InfinityHorizontalAdapter infinityHorizontalAdapter = new InfinityHorizontalAdapter(getChildFragmentManager());
            infinityHorizontalAdapter.verticalPageChangeListener = new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int arg0){}
                public void onPageScrolled(int arg0, float arg1, int arg2){}
                public void onPageSelected(final int position) {

                    try{
                        if(isAdded() && getActivity() != null){
                            updateThumbnails(position);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };
            infinityHorizontalAdapter.scaleChangeListener = scaleChangeListener;

            return infinityHorizontalAdapter;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the label from getPageNumber, such as "4 & 5" or "Advert", to the global tracking
     * listener when one is registered.
     */
    protected void trackPageChange(final int position)
    {
        try{
            if(ReaderManager.mTrackingListener != null)
            {
                String page = getPageNumber(position);

                ReaderManager.mTrackingListener.trackPageChange(mEdition, page);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Highlights the thumbnail, stores the position with the current time under the edition GUID
     * and writes the whole map to file, then notifies mPageChangeListener and lowers doNotTrack.
     * In landscape double-page mode the stored value is 2 × position − 1, the left page of that
     * spread under setDoublePaged's grouping; e.g. position 3 is stored as 5, and
     * setHorizontalPage maps 5 back to 3.
     */
    protected void updateThumbnails(int position){
        try{
            // set your selected icon
            mThumbnailContainer.updateThumbnails(position);
            //Update time stamp
            Object[] packet = new Object[2];
            int page = position;
            if(isDoublePaged){
                if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    page = (page * 2);
                    if((page % 2) == 0){
                        page--;
                    }
                }
            }

            packet[0] = page;
            packet[1] = System.currentTimeMillis();
            // The map is written on every selection, so the timestamp lookup in setHorizontalPage
            // sees the latest page.
            ReaderManager.mEditionPageTimeStamp.put(mEdition.mEditionGuid, packet);
            SavedReaderContentIO.saveToFile(getActivity(), ReaderManager.mEditionPageTimeStamp, "editionPageTimeStamp");

            getPageNumber(mHorizontalPageNumber);
            if(mPageChangeListener != null){
                mPageChangeListener.pageChangedTo(position , getAdvert(position));
            }
            previousPage = position;

            doNotTrack = false;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Flips the thumbnail strip between GONE and VISIBLE based on its current visibility.
     */
    public void toggleThumbnails(boolean fromMenu){
        try{
            if(mThumbnailContainer.getVisibility() == View.VISIBLE){
                mThumbnailContainer.setVisibility(View.GONE);
            }
            else
            {
                mThumbnailContainer.setVisibility(View.VISIBLE);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Moves the pager by direction, e.g. -1 or +1, only when the target stays between 0 and the
     * helper's group count; that bound does not include the adapter's advert groups.
     */
    public void moveDirection(int direction){
        try{
        //Have we got a next/previous page?
            if(isAdded() && getActivity() != null){

                if(mReaderHelper.mPageGroups != null){
                    if((mHorizontalPageNumber + direction) >= 0 && (mHorizontalPageNumber + direction) < mReaderHelper.mPageGroups.size()) {
                        jumpToPage(0 , mHorizontalPageNumber + direction);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    public void moveStart(){
        try{
            jumpToPage(0, 0);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


     /**
      * Jumps to the last pager item, preferring the adapter's list so a trailing advert group
      * counts, and falling back to the helper's groups before an adapter exists.
      */
     public void moveEnd(){
        try{
            if(mReaderHelper.mPageGroups != null) {
                if (pageAdapter != null && pageAdapter.pageGroups != null) {
                    jumpToPage(0, (pageAdapter.pageGroups.size() - 1));
                } else {
                    jumpToPage(0, (mReaderHelper.mPageGroups.size() - 1));
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
     }

    protected void moveUp(){
        //Not used here; available for subclasses to override
    }

    protected void moveDown(){
        //Not used here; available for subclasses to override
    }


    /**
     * Moves the pager only when attached and not already on the target item; setCurrentItem
     * triggers the onPageSelected listener from setupViews, which saves the position and
     * prefetches around it.
     */
    public void jumpToPage(int verticalPage, int horizontalPage){
        try{
            if(isAdded() && getActivity() != null && mViewPager != null){
                if(mViewPager.getCurrentItem() != horizontalPage){
                    //Move to horizontal page
                    mViewPager.setCurrentItem(horizontalPage);
                    mHorizontalPageNumber = horizontalPage;

                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Turns a pager position into the label shown to users and trackers. An advert position gives
     * "Advert"; otherwise advert positions before it are subtracted to get the real group r.
     * Landscape spreads read "2r & 2r+1", the first spread "1" or "1 & 2"; single pages read r+1.
     * Reverse paging maps each n to mTotalPages − (n − 1): with r = 2 and 10 pages, "4 & 5"
     * becomes "7 & 6". Returns null when groups are missing or r is past them.
     */
    public String getPageNumber(int page){
        try{
            if(mReaderHelper.mPageGroups != null) {
                int advertsPassed = 0;
                if(mAdverts != null && mAdverts.length > 0){
                    ReaderAdvert currentAdvert = getAdvert(page);
                    if(currentAdvert != null){
                        return "Advert";
                    }

                    int i = 0;
                    // Counts advert positions strictly before page, calling getAdvert once per
                    // position.
                    while(i < page){
                        ReaderAdvert advert = getAdvert(i);
                        if(advert != null){
                            advertsPassed++;
                        }
                        i++;
                    }
                }

                int realPage = page - advertsPassed;
                if (realPage < mReaderHelper.mPageGroups.size()) {
                    ArrayList<ArrayList<ReaderPage>> group = mReaderHelper.mPageGroups.get(realPage);
                    String pageNumberString = null;
                    if (isDoublePaged && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (realPage != 0) {
                            pageNumberString = Integer.toString((realPage * 2));
                        } else {
                            pageNumberString = "1";
                        }
                        if (group.size() > 1) {
                            if (realPage != 0) {
                                pageNumberString = pageNumberString + " & " + Integer.toString((realPage * 2) + 1);
                            } else {
                                pageNumberString = pageNumberString + " & 2";
                            }

                        }
                    } else {
                        pageNumberString = Integer.toString((realPage + 1));
                    }

                    if (isReversePaged) {
                        if (isDoublePaged && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Spaces are stripped so "4 & 5" splits into "4" and "5" before
                            // parsing.
                            String[] pageNos = pageNumberString.replace(" ", "").split("&");
                            pageNumberString = "";
                            int counter = 0;
                            for (String no : pageNos) {
                                int pageNo = Integer.parseInt(no);
                                pageNo--;
                                if (counter == 0) {
                                    pageNumberString = Integer.toString(mTotalPages - pageNo);
                                } else {
                                    pageNumberString = pageNumberString + " & " + Integer.toString(mTotalPages - pageNo);
                                }
                                counter++;
                            }
                        } else {
                            int pageNo = Integer.parseInt(pageNumberString);
                            pageNo--;
                            pageNumberString = Integer.toString(mTotalPages - pageNo);
                        }
                    }
                    if(Consts.isDebug) {
                        Log.w("InfinityReader", "[" + page + "] : " + realPage + " : " + pageNumberString);
                    }
                    return pageNumberString;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the advert at a pager position when the first page of its first side is an
     * AdvertReaderPage, the shape updateAdapter gives advert groups. Reads the adapter's list, not
     * the helper's; an out-of-range position throws inside the try and yields null.
     */
    protected ReaderAdvert getAdvert(final int page) {
        try{
            if(mAdverts != null && mAdverts.length > 0){
                PagerAdapter adapter = mViewPager.getAdapter();
                if (adapter instanceof InfinityHorizontalAdapter) {
                    InfinityHorizontalAdapter horizontalAdapter = (InfinityHorizontalAdapter) adapter;
                    ArrayList<ArrayList<ReaderPage>> group = horizontalAdapter.pageGroups.get(page);
                    if (group != null && group.size() > 0) {
                        ArrayList<ReaderPage> pages = group.get(0);
                        if (pages != null && pages.size() > 0) {
                            Object advertPage = pages.get(0);
                            if (advertPage instanceof AdvertReaderPage) {
                                return ((AdvertReaderPage) advertPage).readerAdvert;
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Indexes the helper's groups, which hold no adverts: horizontalPage picks the group,
     * isRightContainer picks side 1 instead of side 0, and verticalPage picks within that side.
     * Missing sides or short lists give null, and an out-of-range horizontalPage throws inside the
     * try and also gives null.
     */
    public ReaderPage getReaderPage(int horizontalPage, int verticalPage, boolean isRightContainer) {
        try{
            if (mReaderHelper.mPageGroups != null) {
                //PageGroup
                if (mReaderHelper.mPageGroups.size() > 0) {
                    ArrayList<ArrayList<ReaderPage>> group = mReaderHelper.mPageGroups.get(horizontalPage);
                    if (group != null && group.size() > 0) {
                        int cnt = 0;
                        if (isRightContainer) {
                            cnt = 1;
                        }
                        //PageContainerGroup
                        if (group.size() > cnt) {
                            ArrayList<ReaderPage> selectedPage = group.get(cnt);
                            //PageArray
                            if(selectedPage != null){
                                if(selectedPage.size() > 0 && selectedPage.size() > verticalPage) {
                                    return selectedPage.get(verticalPage);
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * doNotTrack is raised before the base class handles the change; the regrouping itself happens
     * through updateDps.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        doNotTrack = true;
        super.onConfigurationChanged(newConfig);
        try{
            //Pages are regrouped on rotation, so stored zoom levels are reset
            ReaderManager.mEditionZooms = new HashMap<>();

            final int orientation = newConfig.orientation;
            updateDps(orientation);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Landscape switches to spreads; any other orientation value, undefined included, switches to
     * single pages.
     */
    protected void updateDps(int orientation){
        try{
            //Hide/show for landscape mode
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                setDoublePaged(true , orientation);
            }
            else{
                setDoublePaged(false , orientation);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * When the mode actually changes, flattens the helper's groups into sides, regroups them,
     * rebuilds the adapter and returns to the group holding the page that was first in the old
     * current item. Portrait gives each side its own group; in landscape spreads the first side
     * stays alone and later sides pair up. Example: sides p0..p4 give [p0], [p1, p2], [p3, p4];
     * p0..p3 give [p0], [p1, p2], [p3]. The action bar is updated on every call.
     */
    public void setDoublePaged(boolean isNowDps, int orientation) {
        try{
            //Only regroup pages when the paging mode changes
            if(isDoublePaged != isNowDps){
                isDoublePaged = isNowDps;
                //if we have a viewPager and pages then lets proceed
                if(mReaderHelper.mPageGroups != null){
                    if(mViewPager != null){
                        // Read before regrouping, because updateAdapter replaces the adapter and
                        // its item positions.
                        int currentPage = mViewPager.getCurrentItem();

                        ReaderPage currentReaderPage = null;
                        // Taken from the adapter's list so an advert on screen can be found again
                        // by its pageNumber once updateAdapter reinserts adverts.
                        if(pageAdapter != null && pageAdapter.pageGroups != null){
                            ArrayList<ArrayList<ReaderPage>> currentPageGroup = pageAdapter.pageGroups.get(currentPage);
                            ArrayList<ReaderPage> leftGroup =  currentPageGroup.get(0);
                            currentReaderPage = leftGroup.get(0);
                        }

                        //Regrouped page groups
                        ArrayList<ArrayList<ArrayList<ReaderPage>>> updatedArray = new ArrayList<>();
                        //Sort SP/DP correctly
                        ArrayList<ArrayList<ReaderPage>> copiedPageGroups = new ArrayList<>();
                        // Only the helper's groups are flattened, so advert groups are dropped
                        // here and put back by updateAdapter.
                        for (ArrayList<ArrayList<ReaderPage>> pageGroup : mReaderHelper.mPageGroups) {
                            for(ArrayList<ReaderPage> pages: pageGroup){
                                copiedPageGroups.add(pages);
                            }
                        }
                        copiedPageGroups.trimToSize();
                        int i = 0;
                        int pageGroupCount = copiedPageGroups.size();
                        //Go through pageGroups and setup correctly based on current orientation
                        ArrayList<ArrayList<ReaderPage>> copiedPageGroup = new ArrayList<>();
                        for(ArrayList<ReaderPage> pageGroup: copiedPageGroups){
                            copiedPageGroup.add(pageGroup);
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                copiedPageGroup.trimToSize();
                                updatedArray.add(copiedPageGroup);
                                copiedPageGroup = new ArrayList<>();
                            } else {
                                // i == 0 is even, so the first side is always closed alone; after
                                // that a group closes at each even index, pairing each odd side
                                // with the next one, and the last side always closes its group.
                                if (!isDoublePaged || (i == (pageGroupCount - 1))) {
                                    copiedPageGroup.trimToSize();
                                    updatedArray.add(copiedPageGroup);
                                    copiedPageGroup = new ArrayList<>();
                                } else if ((i % 2) == 0) {
                                    copiedPageGroup.trimToSize();
                                    updatedArray.add(copiedPageGroup);
                                    copiedPageGroup = new ArrayList<>();
                                }
                            }
                            i++;
                        }
                        updatedArray.trimToSize();

                        // From here getReaderPage, getPageNumber and getPageUrlsForGroup see the
                        // new grouping.
                        mReaderHelper.mPageGroups = updatedArray;
                        updateAdapter();

                        if(pageAdapter != null && pageAdapter.pageGroups != null) {
                            //Check where the page sits in the new order
                            if(currentReaderPage != null) {
                                int counter = 0;
                                AdvertReaderPage currentAdvertReaderPage = null;
                                if (currentReaderPage instanceof AdvertReaderPage) {
                                    currentAdvertReaderPage = (AdvertReaderPage) currentReaderPage;
                                }
                                // Adverts are matched by advert pageNumber and other pages by
                                // pageNum; counter counts groups before the match and equals the
                                // group count if nothing matches.
                                Loop1:
                                for (ArrayList<ArrayList<ReaderPage>> pageGroups : pageAdapter.pageGroups) {
                                    for (ArrayList<ReaderPage> horizontalGroups : pageGroups) {
                                        for (ReaderPage page : horizontalGroups) {
                                            if (currentAdvertReaderPage != null) {
                                                if (page instanceof AdvertReaderPage) {
                                                    AdvertReaderPage advertReaderPage = (AdvertReaderPage) page;
                                                    if (advertReaderPage.readerAdvert.pageNumber == currentAdvertReaderPage.readerAdvert.pageNumber) {
                                                        break Loop1;
                                                    }
                                                }
                                            } else {
                                                if (page.pageNum != null && page.pageNum.equals(currentReaderPage.pageNum)) {
                                                    break Loop1;
                                                }
                                            }
                                        }
                                    }
                                    counter++;
                                }
                                jumpToPage(0, counter);
                            }
                        }
                    }
                }
            }

            // toggleUi changes the action bar, so it runs directly on the main thread and is
            // otherwise posted to the fragment's view, which must not be null then.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                toggleUi(orientation);
            } else {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            toggleUi(orientation);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only on phones: shows the action bar except in landscape with mHideToolbars set, where it
     * hides it.
     */
    protected void toggleUi(int orientation) {
        try {
            if(isAdded() && ReaderManager.mIsPhone) {
                //Code to fire on UI Thread
                ActionBar actionBar = getActivity().getActionBar();
                if (orientation != Configuration.ORIENTATION_LANDSCAPE || !mHideToolbars) {
                    if (actionBar != null) {
                        actionBar.show();
                    }
                } else {
                    if (actionBar != null) {
                        actionBar.hide();
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * After the edition has been parsed, rechecks its download state with false on each resume;
     * the first check, with true, is made in loadContent.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            if(mEdition != null && mEditionDownloadListener != null && mReaderHelper.mPageGroups != null && isEditionParsed){
                mReaderHelper.checkIsDownloading(false);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Cancels and clears the helper's progressive downloader before the base class destroys the
     * fragment.
     */
    @Override
    public void onDestroy() {
        try
        {
           if(mReaderHelper.mProgressiveDownloader != null)
           {
               mReaderHelper.mProgressiveDownloader.cancel();
               mReaderHelper.mProgressiveDownloader = null;
           }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Refreshes mAdverts from mAdvertInterface; a null or empty result keeps the previous array.
     */
    protected void getInterstitialAds(){
        try{
            if(mAdvertInterface != null){
                ReaderAdvert[] adverts = mAdvertInterface.getAdverts();
                if(adverts != null && adverts.length > 0)
                {
                    mAdverts = adverts;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * setupViews looks for readerFragment_pager and readerFragment_thumbnailsContainer inside the
     * view built for this layout.
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_reader_internals;
    }
}
