/*
 * Loads the overlay feed of links and article popovers for one page of an edition and passes the
 * parsed objects to an InfinityReader_AtexLoader that draws them on the PDFViewCtrl. setEdition
 * must run first, because it fixes the guids and the local folder. downloadAtex then fetches the
 * feed from the network, or rebuilds the URL from a saved cache buster and reads the permanent
 * cache or a file on disk. isWorking marks a page in progress, and page numbers requested
 * meanwhile wait in mPageQueue. When rendering finishes, a download fails or no overlay is found,
 * atexFinishedRendering clears the flag and starts the next queued page.
 */
package com.sollario.readersdk.components.helpers;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.statics.NetworkHandler;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.readertools.InfinityReader_AtexLoader;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.soldebex.pdf.PDFViewCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AtexHelper {

    protected static final String TAG = AtexHelper.class.getSimpleName();
    /**
     * Rewritten in place as placeholders are filled and the cache buster is stripped, so it
     * reflects the most recently started page.
     */
    protected String mAtexUrl;
    protected int mCurrentPage;
    protected RequestQueueSingleton.DownloadListener mAtexListener;
    protected HashMap<Integer, Boolean> downloadFlags;
    /**
     * Appended at the tail and taken from the head, so waiting pages run in request order;
     * duplicate page numbers are not removed.
     */
    protected LinkedList<Integer> mPageQueue;
    /**
     * Set when a page starts and cleared by atexFinishedRendering, destroy or a missing guid;
     * while it is true, downloadAtex queues the page number instead of starting it.
     */
    protected Boolean isWorking;
    protected Context mContext;
    protected String mPublicationGuid;
    protected String mEditionGuid;
    protected PDFViewCtrl mPDFView;
    protected LinkedList<PS_AtexHandler.AtexObject> atexArticlePopovers;
    protected LinkedList<PS_AtexHandler.AtexObject> atexLinks;
    /**
     * Folder under the app's files dir where overlay files are looked up by URL hash; null until
     * setEdition runs.
     */
    protected String folderPath;
    /**
     * Created on the first parse that has a document open, then reused for later pages; its doc is
     * captured only at that creation.
     */
    protected InfinityReader_AtexLoader atexLoader;

    public AtexHelper(Context context, PDFViewCtrl renderer) {
        mCurrentPage = 1;
        downloadFlags = new HashMap<>();
        isWorking = false;
        mContext = context;
        mPDFView = renderer;
        atexArticlePopovers = new LinkedList<>();
        atexLinks = new LinkedList<>();
        mPageQueue = new LinkedList<>();
    }

    /**
     * Supplies the guids that downloadAtex puts into the feed URL and the folder that disk lookups
     * use.
     */
    public void setEdition(String sPub, String sEdition) {
        mPublicationGuid = sPub;
        mEditionGuid = sEdition;
        //Files dir + pdfs + publication guid + edition guid
        folderPath = mContext.getFilesDir() + "/pdfs/" + mPublicationGuid + "/"
                + mEditionGuid + "/";
    }

    /**
     * When idle, claims isWorking and fills the {EGUID} and {PNUM} placeholders of the feed URL
     * from the string resource; when busy, queues the page number for checkForWaitingPages.
     */
    public void downloadAtex(int pageNumber) {
        try {
            synchronized (isWorking) {
                if (!isWorking) {
                    isWorking = true;

                    mCurrentPage = pageNumber;
                    if (!TextUtils.isEmpty(mPublicationGuid) && !TextUtils.isEmpty(mEditionGuid)) {
                        mAtexUrl = mContext.getString(R.string.urls_reader_atex);
                        mAtexUrl = mAtexUrl.replace("{EGUID}", mEditionGuid);
                        mAtexUrl = mAtexUrl.replace("{PNUM}", Integer.toString(mCurrentPage));
                        // The network is used only when the device is connected, the edition is
                        // not stored as downloaded and the connection is not flagged slow;
                        // otherwise the feed is looked up offline.
                        if (StaticUtils.isConnected(mContext) && !ReaderManager.isDownloadedEdition(mEditionGuid) && !NetworkHandler.isSlowConnection) {
                            //Create cache buster and save for this edition/page
                            String cacheBuster = Long.toString(System.currentTimeMillis());
                            // The buster is the current time in ms, saved per edition and page so
                            // a later offline visit can rebuild the same URL and find its entry.
                            mAtexUrl = mAtexUrl.replace("{CACHE_BUSTER}", cacheBuster);
                            ReaderManager.saveCacheBuster(mEditionGuid, Integer.toString(mCurrentPage), cacheBuster);
                            //Get atex feed
                            mAtexListener = new RequestQueueSingleton.DownloadListener() {
                                @Override
                                public void onSuccess(String filePath, boolean wasPermFile, Cache.Entry entry) {
                                    try {
                                        // The file is marked good before parsing, and parsing runs
                                        // only while the viewer has a document open.
                                        RequestQueueSingleton.getInstance().fileWasGood(filePath, entry);
                                        if(mPDFView != null && mPDFView.getDoc() != null) {
                                            parseAtex(entry);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(String failedURL, DownloadErrorHolder.DownloadError error) {
                                    // A failure finishes this page so queued pages still run.
                                    RequestQueueSingleton.getInstance().fileWasBad(failedURL);
                                    atexFinishedRendering();
                                }

                                @Override
                                public void onAddedToDownloadQueue() {

                                }
                            };
                            // Returns at once; the page stays marked busy until a callback or the
                            // loader finishes it.
                            RequestQueueSingleton.getInstance().download(mAtexUrl, true, mAtexListener);
                        } else {
                            //1. Use the cache buster saved for this edition/page
                            //2. Use the stored cache entry for this url if there is one,
                            //   otherwise check DISK for a local file
                            String cacheBuster = ReaderManager.getCacheBuster(mEditionGuid, Integer.toString(mCurrentPage));
                            // A missing saved buster comes back empty, so the disk lookup
                            // retries without the buster parameter.
                            mAtexUrl = mAtexUrl.replace("{CACHE_BUSTER}", cacheBuster);
                            Cache.Entry cacheEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(mAtexUrl);
                            if(cacheEntry != null) {
                                parseAtex(cacheEntry);
                            } else {
                                //Fall back to a local file on disk
                                tryLoadAtexFromCache(cacheBuster);
                            }
                        }
                    } else {
                        // Without guids the page is skipped and isWorking is cleared.
                        Log.e(TAG, "Error - No publication / edition guid set");
                        isWorking = false;
                    }

                } else {
                    synchronized (mPageQueue) {
                        mPageQueue.add(pageNumber);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks for a file named by the hash of mAtexUrl in folderPath. With a buster, it strips
     * "&cacheBuster=" plus the value from the URL and retries with null, which ends the recursion.
     * If the second try also finds no file, the page is finished so the queue moves on.
     */
    protected void tryLoadAtexFromCache(String cacheBuster) {
        try {
            //Check if local file exists
            //Get md5 of URL and try load
            String md5 = ReaderManager.hash(mAtexUrl);
            File f = new File(folderPath + md5);
            if (f.exists()) {
                String atex =  StaticUtils.loadFileAsString(mContext, f.getAbsolutePath());
                if (!TextUtils.isEmpty(atex)){
                    parseAtex(atex);
                }
            } else {
                //Try once more without the cache buster parameter
                if (cacheBuster != null) {
                    mAtexUrl = mAtexUrl.replace("&cacheBuster=" + cacheBuster, "");
                    tryLoadAtexFromCache(null);
                } else {
                    if(Consts.isDebug) {
                        Log.w(TAG, "Page overlay not available for: " + mCurrentPage + " [" + mAtexUrl + "][" + md5 + "]");
                    }
                    atexFinishedRendering();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the entry bytes with the charset named in its response headers, or
     * HttpHeaderParser's default, then passes the text to the string overload.
     */
    protected void parseAtex(Cache.Entry cacheEntry) {
        try {
            // convert raw bytes to string
            String result = new String(cacheEntry.data, HttpHeaderParser.parseCharset(cacheEntry.responseHeaders));
            //Parse result
            parseAtex(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only while the viewer has a document open. The loader is set up once with the context,
     * a Handler on the calling thread's looper, the view, its document and a listener that
     * finishes the page when rendering ends.
     */
    protected void parseAtex(String result) {
        try {
            if (Consts.isDebug) {
            }
            if(mPDFView != null && mPDFView.getDoc() != null) {
                if (atexLoader == null) {
                    atexLoader = getAtexLoader();
                    atexLoader.context = mContext;
                    atexLoader.handler = new Handler();
                    atexLoader.viewCtrl = mPDFView;
                    atexLoader.doc = mPDFView.getDoc();
                    atexLoader.renderingFinishedListener = new Listeners.RenderingFinishedListener() {
                        @Override
                        public void renderingFinished() {
                            try {
                               atexFinishedRendering();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                }
                atexLoader.pnum = mCurrentPage;
                String pid = Integer.toString(mCurrentPage);
                PS_AtexHandler atexHandler = new PS_AtexHandler(mEditionGuid, "", pid, ReaderManager.getName());
                atexLinks.clear();
                atexArticlePopovers.clear();
                List<PS_AtexHandler.AtexObject> atexObjects = atexHandler.parse(result);
                // A null or empty result finishes the page here so that queued pages can run.
                if (atexObjects != null && atexObjects.size() > 0) {
                    for (PS_AtexHandler.AtexObject object : atexObjects) {
                        // Type "link", ignoring case, goes to atexLinks; every other type is
                        // treated as a popover.
                        if (object.type.equalsIgnoreCase("link")) {
                            atexLinks.add(object);
                        } else {
                            atexArticlePopovers.add(object);
                        }
                    }
                        /*Links first, then popovers; the combined list is
                        reversed before it is passed to the loader*/
                    List<PS_AtexHandler.AtexObject> sortedAtexObjects = new ArrayList<>(atexObjects.size());

                    while(atexLinks.size() > 0) {
                        sortedAtexObjects.add(atexLinks.removeFirst());
                    }
                    while(atexArticlePopovers.size() > 0) {
                        sortedAtexObjects.add(atexArticlePopovers.removeFirst());
                    }
                    // Links L1, L2 and popovers P1, P2 give [L1, L2, P1, P2], which is reversed to
                    // [P2, P1, L2, L1] for the loader.
                    Collections.reverse(sortedAtexObjects);
                    atexLoader.load(sortedAtexObjects);
                } else {
                    atexFinishedRendering();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected InfinityReader_AtexLoader getAtexLoader() {
        return new InfinityReader_AtexLoader();
    }

    /**
     * Called from a download failure, the no-file path, an empty parse and the loader's
     * rendering-finished callback.
     */
    protected void atexFinishedRendering() {
        try {
            synchronized (isWorking) {
                isWorking = false;
                checkForWaitingPages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void checkForWaitingPages() {
        try {
            synchronized (mPageQueue) {
                if (mPageQueue.size() > 0) {
                    // pop removes the head, which is the oldest queued page; downloadAtex starts
                    // it at once because isWorking was just cleared.
                    downloadAtex(mPageQueue.pop());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops queued pages, cancels and then resumes the loader, and clears the busy flag so the
     * next downloadAtex starts immediately.
     */
    public void destroy() {
        try {
            if (mPageQueue != null && mPageQueue.size() > 0) {
                mPageQueue.clear();
            }
            if (atexLoader != null) {
                atexLoader.cancel();
                atexLoader.onResume();
            }
            isWorking = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pause and resume only forward to the loader, so they do nothing before the first parse
     * creates it.
     */
    public void onPause() {
        try {
            if (atexLoader != null) {
                atexLoader.onPause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onResume() {
        try {
            if (atexLoader != null) {
                atexLoader.onResume();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * pageChange and pageReady both call downloadAtex, so a page that both report while another
     * page is busy is queued twice.
     */
    public void pageChange(int pageNumber) {
        try {
            downloadAtex(pageNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void pageReady(int pageNumber){
        try {
            downloadAtex(pageNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
