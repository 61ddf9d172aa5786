/*
 * Fetches an edition's popover data in two chained requests and leaves the results in public
 * fields for the caller. downloadPopovers sets the asset-list URL and a listener, then doDownload
 * runs the request. The listener's finished hands the text to parseAssetList, which always moves
 * on to downloadPopoverContents; that method replaces the URL and listener fields and runs
 * doDownload again for the popover list. parsePopoverList groups those entries by page into
 * popoverList and reports to mSuccessListener. Callers fill context, editionGuid and
 * mSuccessListener before calling downloadPopovers, and mDownloadUrl, mListener and mDownloader
 * hold only the request of the current phase.
 */
package com.sollario.readersdk.components.downloads;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.parsers.PopoverListParser;
import com.sollario.readersdk.components.downloads.parsers.PopoverParser;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class PopoverDownloader {
    public static final String TAG = PopoverDownloader.class.getSimpleName();

    public Context context;
    /**
     * Receives complete only from parsePopoverList. Receives failed from a cancelled callback, a
     * BADDOWNLOAD_NOCACHE error or a popover list that does not parse. It may be null, and every
     * call site checks for that.
     */
    public Listeners.CompleteFailedListener mSuccessListener;
    /**
     * URL of the current request: the asset list first, then overwritten with the popover-list
     * URL. It is also the key passed back to the retriever in fileParsedCorrectly and
     * fileDidNotParse.
     */
    protected String mDownloadUrl;
    public String folderPath;
    public String editionGuid;
    public String publicationGuid;
    /**
     * Set when downloadPopovers starts and used only to tag this run's debug log lines.
     */
    protected long timeStamp;

    // Kept so the retriever can be told whether the file parsed
    protected PS_HttpRetrieverV25 mDownloader;
    protected PS_HttpRetrieverV25.HttpRetrieverListenerV25 mListener;

    /**
     * Asset URLs from the first request; stays null if that list parsed to null or to no entries.
     */
    public ArrayList<String> assetsList;
    /**
     * Popover URLs keyed by parent page number; stays null when the popover list was empty or did
     * not parse.
     */
    public SparseArray<ArrayList<String>> popoverList;

    protected boolean isCancelled = false;

    public PopoverDownloader() {
    }

    /**
     * Starts the first phase. With a null context it does nothing, so no listener is ever
     * notified.
     */
    public void downloadPopovers() {
        try {
            if(context!=null) {

                timeStamp = System.currentTimeMillis();

                // Resource root plus the asset path, with the {EDITION_GUID} placeholder replaced
                // by editionGuid.
                mDownloadUrl = context.getString(R.string.dns_root) + context.getString(R.string.urls_readerPopover_assets);
                mDownloadUrl = mDownloadUrl.replace("{EDITION_GUID}",editionGuid);

                mListener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
                    // Parsing always continues into the popover-list phase, whatever the asset
                    // list held.
                    public void finished(final String pResults, final boolean isFromCahce) {
                        try {
                            parseAssetList(pResults, isFromCahce);
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    public void cancelled() {
                        try {
                            if (mSuccessListener != null) {
                                mSuccessListener.failed();
                            }
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    public void failed(final DownloaderException pEx) {
                        try {
                            // Only BADDOWNLOAD_NOCACHE reaches mSuccessListener. Any other error
                            // is passed back to the retriever through fileDidNotParse and the
                            // reference is cleared. On that path there is no success-listener call
                            // and no second phase.
                            if (!pEx.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)) {
                                if (mDownloader != null) {
                                    mDownloader.fileDidNotParse(context, mDownloadUrl, "feeds", false, true, false);
                                    mDownloader = null;
                                }
                            } else {
                                if (mSuccessListener != null) {
                                    mSuccessListener.failed();
                                }
                            }
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                doDownload();
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by both phases: it reads the current mDownloadUrl and mListener, so those fields must
     * be set first. It uses the constructor with three extra true flags when offline, or on a
     * non-Wi-Fi connection where ReaderManager already has a file for the URL; otherwise it uses
     * the shorter one.
     */
    protected void doDownload() {
        try {

            if(StaticUtils.isConnected(context)) {
                if (PS_HttpUtils.isConnectedWifi(context)) {
                    mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", true, mListener);
                } else {
                    if (ReaderManager.fileExists(mDownloadUrl)) {
                        mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", true, true, true, mListener);
                    } else {
                        mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", true, mListener);
                    }
                }
            }else{
                mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", true, true, true, mListener);
            }

            // Exceptions from building or starting the request are printed and swallowed, so no
            // listener hears of them.
            mDownloader.execute();

        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Accepts the list only when it parses to at least one entry; then the retriever is told the
     * file parsed and assetsList is replaced. A null or empty result leaves assetsList unchanged,
     * and the retriever is not told either way.
     */
    protected void parseAssetList(String pData, boolean isFromCache) {
        try {
            ArrayList<String> parsedAssetList =PopoverParser.parseAssetsList(pData);
            if(parsedAssetList!=null){
                int length = parsedAssetList.size();
                if(length>0) {

                    // context is checked here because cancel() clears it.
                    if (mDownloader!=null && context!=null) {
                        mDownloader.fileParsedCorrectly(context, mDownloadUrl, "feeds",  isFromCache);
                        mDownloader = null;
                    }
                    assetsList = parsedAssetList;
                }
            }

            // Runs on success and failure alike, so a bad asset list still leads to the
            // popover-list request.
            downloadPopoverContents();
        }catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Second phase: it overwrites mDownloadUrl and mListener, then reuses doDownload. context is
     * not checked here. After cancel() has nulled it, getString throws and the catch ends the run
     * with no listener call.
     */
    protected void downloadPopoverContents(){
        try{
            if(Consts.isDebug)
                Log.e(TAG, "Downloaded all assets, downloading contents");

            mDownloadUrl = context.getString(R.string.dns_root) + context.getString(R.string.urls_readerPopovers);
            mDownloadUrl = mDownloadUrl.replace("{EDITION_GUID}",editionGuid);

            mListener =new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
                public void finished(final String pResults, final boolean isFromCahce) {
                    try {
                        if(Consts.isDebug)
                            Log.w(TAG, "[" + timeStamp + "] popover content downloaded, parsing");
                        parsePopoverList(pResults, isFromCahce);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                public void cancelled() {
                    try {
                        if (mSuccessListener != null) {
                            mSuccessListener.failed();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                public void failed(final DownloaderException pEx) {
                    try {
                        if(Consts.isDebug)
                            Log.e(TAG, "[" + timeStamp + "] popover content failed to download");

                        // Same rule as the asset phase: only BADDOWNLOAD_NOCACHE is reported as
                        // failed, and other errors go back to the retriever.
                        if (!pEx.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)) {
                            if (mDownloader != null && context!=null) {
                                mDownloader.fileDidNotParse(context, mDownloadUrl, "feeds", false, true, false);
                                mDownloader = null;
                            }
                        } else {
                            if (mSuccessListener != null) {
                                mSuccessListener.failed();
                            }
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            doDownload();

        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Success needs a non-null list. A parsed but empty list (an edition without popovers) also
     * completes, leaving popoverList unset.
     */
    protected void parsePopoverList(String pData, boolean isFromCache){
        // Any non-null list counts as a good parse and is confirmed to the retriever before
        // grouping.
        try {
            ArrayList<PopoverStub> parsedPopoverList = PopoverListParser.parsePopoverList(pData);
            if(parsedPopoverList!=null){

                if (mDownloader!=null) {
                    mDownloader.fileParsedCorrectly(context, mDownloadUrl, "feeds", isFromCache);
                    mDownloader = null;
                }

                int length = parsedPopoverList.size();
                if(length>0) {

                    // Groups URLs by stub.parentPageNumber in arrival order. For example, stubs
                    // (3,a), (5,b), (3,c) give {3:[a,c], 5:[b]}.
                    popoverList = new SparseArray<ArrayList<String>>();
                    for(PopoverStub stub : parsedPopoverList) {
                        ArrayList<String> popovers = popoverList.get(stub.parentPageNumber);
                        if(popovers==null){
                            popovers = new ArrayList<String>();
                        }

                        popovers.add(stub.url);
                        popovers.trimToSize();
                        // Needed the first time a page number is seen, because the new list is not
                        // in the array yet; for later stubs it stores the same list object again.
                        popoverList.put(stub.parentPageNumber,popovers);
                    }
                }

                // complete is called whether or not popoverList was built, so callers must allow
                // it to be null.
                if (mSuccessListener != null) {
                    mSuccessListener.complete();
                }
            }else{
                if(Consts.isDebug)
                    Log.e(TAG, "[" + timeStamp + "] popover list failed to parse");

                if (mSuccessListener != null) {
                    mSuccessListener.failed();
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Clears context, which stops a later downloadPopovers, skips fileParsedCorrectly in
     * parseAssetList and makes downloadPopoverContents throw into its catch. A request already
     * running keeps its listener.
     */
    public void cancel() {
        isCancelled = true;
        context = null;
    }


}
