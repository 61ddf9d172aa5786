/*
 * Downloads the files an edition's reader needs into folderPath, one item per step, and reports
 * progress, completion or failure to mListener. downloadPages first runs a PopoverDownloader;
 * whether that completes or fails, downloadContent builds a stack of work items from its results
 * and from pageGroups. downloadPage pops one item per call. A file already present under its
 * hashed name is counted and skipped, a ReaderPage PDF goes through the shared
 * SollarioDownloadManager, and a string URL goes through an AssetDownloader. Each finished, failed
 * or interrupted transfer calls downloadPage again, so the queue advances from those callbacks
 * until the stack is empty. Callers set mApplication, folderPath, the GUIDs, pageGroups and
 * mListener before downloadPages.
 */
package com.sollario.readersdk.components.downloads;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.manager.SollarioDownloadManager;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.components.V3_Listeners;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class ProgressiveDownloader{
    public static final String TAG= "ProgressiveDownloader";
    /**
     * Checked before downloadContent and at the top of downloadPage, so once set the queue stops
     * advancing.
     */
    protected boolean isCancelled = false;

    public Listeners.ProgressiveDownloadListener mListener;
    public Application mApplication;
    protected PopoverDownloader mPopoverDownloader;

    /**
     * Taken from ReaderManager.mDownloadManager at construction, so ReaderManager must have set it
     * first. If it is null, a page item throws into downloadPage's catch and the queue stops.
     */
    protected SollarioDownloadManager downloadManager;
    protected Listeners.ManagedDownloadListener mPageListener;
    protected V3_Listeners.ProgressListener mAssetListener;

    protected AssetDownloader assetDownloader;

    /**
     * Mixed stack of ReaderPage objects and URL strings; the last item pushed is handled first.
     */
    protected Stack<Object> downloads;
    /**
     * Stack size once filled. It is the denominator for progress and the count successCount must
     * reach for completion.
     */
    protected int totalDownloads;
    protected long timeStamp;
    /**
     * URL of the last page handed to the download manager, which cancel() asks the manager to
     * drop.
     */
    protected String currentUrl;

    public String folderPath;
    public String editionGuid;
    public String publicationGuid;

    public ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups;

    /**
     * Counts consecutive already-present files skipped by recursion; at 10 the next step is
     * deferred. Page callbacks also decrement it.
     */
    protected int activeCount = 0;
    /**
     * Items counted as done: existing files, empty URLs, finished assets and completed page
     * downloads.
     */
    protected int successCount = 0;

    public ProgressiveDownloader(){
        try {
            timeStamp = System.currentTimeMillis();
            downloadManager = ReaderManager.mDownloadManager;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * folderPath is used as a plain prefix for hashed file names in downloadPage, so it needs a
     * trailing separator.
     */
    public void downloadPages(){
         try{
             if(Consts.isDebug)
                 Log.w(TAG, "[" + timeStamp + "] Progressive download started... " + editionGuid);

             // Make sure contents folder is created ready to progressively download content
             File folder = new File(folderPath);
             folder.mkdirs();

             mPopoverDownloader = new PopoverDownloader();
             mPopoverDownloader.context = mApplication;
             mPopoverDownloader.editionGuid = editionGuid;
             mPopoverDownloader.publicationGuid = publicationGuid;
             mPopoverDownloader.folderPath = folderPath;
             // Both outcomes lead to downloadContent; a failed popover fetch only means no popover
             // items are queued.
             mPopoverDownloader.mSuccessListener = new Listeners.CompleteFailedListener() {
                 public void complete() {
                     try {
                         if(Consts.isDebug)
                            Log.w(TAG, "[" + timeStamp + "] Popover download completed");
                         if (!isCancelled) {
                             downloadContent();
                         }
                     } catch (Exception ex) {
                         ex.printStackTrace();
                     }
                 }

                 public void failed() {
                     try {
                         if(Consts.isDebug)
                             Log.w(TAG, "[" + timeStamp + "] Popover download failed");

                         // Carry on with the page content without popovers
                         if (!isCancelled) {
                             downloadContent();
                         }
                     } catch (Exception ex) {
                         ex.printStackTrace();
                     }
                 }
             };

             // finished counts a success and interupted does not, so one interrupted asset makes
             // the run end in ProgressiveDownloadFailed. Neither callback changes activeCount.
             mAssetListener = new V3_Listeners.ProgressListener() {
                 public void updateProgress(Integer progress) {
                     try{
                         // Not used!
                     }catch(Exception ex){
                         ex.printStackTrace();
                     }
                 }

                 public void finished() {
                     try{
                         successCount++;
                         downloadPage();
                     }catch(Exception ex){
                         ex.printStackTrace();
                     }
                 }

                 public void interupted() {
                     try{
                         downloadPage();
                     }catch(Exception ex){
                         ex.printStackTrace();
                     }
                 }
             };

             // Nothing more happens until the PopoverDownloader calls back. With mApplication null
             // it does nothing, and no callback ever comes.
             mPopoverDownloader.downloadPopovers();

         }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void downloadContent() {
        try {
            if(Consts.isDebug)
               Log.w(TAG, "[" + timeStamp + "] downloading content");

		    // Add download info to download stack
            downloads = new Stack<Object>();

			// Build the per-page atex URL template
            String pageUrl = mApplication.getString(R.string.urls_reader_atex);
            pageUrl = pageUrl.replace("{EGUID}",editionGuid);
            // One cache buster per run, shared by every page URL and saved per page through
            // ReaderManager.
            String cacheBuster = Long.toString(System.currentTimeMillis());
            pageUrl = pageUrl.replace("{CACHE_BUSTER}",cacheBuster);

             //Add all popover assets to the bottom of the stack
            if(mPopoverDownloader!=null && mPopoverDownloader.assetsList!=null && mPopoverDownloader.assetsList.size()>0) {
                // Pushed first, so assets are downloaded last.
                downloads.addAll(mPopoverDownloader.assetsList);
            }

            boolean usePopovers = false;
            if(mPopoverDownloader!=null && mPopoverDownloader.popoverList!=null && mPopoverDownloader.popoverList.size()>0) {
                usePopovers = true;
            }

            // Add main page content to download queue
            Collections.reverse(pageGroups);
            for(ArrayList<ArrayList<ReaderPage>> singleGroup : pageGroups){
                for(ArrayList<ReaderPage> singlePage : singleGroup){
                    for(ReaderPage singleNum : singlePage){
                        if(!TextUtils.isEmpty(singleNum.pdfUrl)){
                            downloads.push(singleNum);
                            downloads.push(pageUrl.replace("{PNUM}", singleNum.pageNum));

                            // Save cache buster
                            ReaderManager.saveCacheBuster(editionGuid, singleNum.pageNum,cacheBuster);

                            if(usePopovers){
                                // Popover keys are page numbers, so pageNum must parse as an
                                // integer. Otherwise NumberFormatException sends downloadContent
                                // to its catch before any download starts, and no listener is
                                // told.
                                ArrayList<String> popovers = mPopoverDownloader.popoverList.get(Integer.parseInt(singleNum.pageNum));
                                if(popovers!=null && popovers.size()>0){
                                    downloads.addAll(popovers);
                                }
                            }
                        }
                    }
                }
            }

             // Counts assets, PDF pages, atex URLs and popovers alike.
             totalDownloads = downloads.size();

            mPageListener = new Listeners.ManagedDownloadListener() {
				@Override
				public void progressUpdate(int progress, ZipDownloadStub extras) {
					//Not needed
				}

				@Override
				public void downloadFailed(ZipDownloadStub extras, DownloaderException ex) {
					try {
                        if(Consts.isDebug)
                            Log.e(TAG, "Failed to download! "+editionGuid);

                        if(mListener!=null){
                            // Example: with 40 items and 13 still stacked, 27/40 gives 67.5,
                            // truncated to 67.
                            double completed = totalDownloads-downloads.size();
                            double percentage = (completed / totalDownloads) * 100;
                            int progress = (int) percentage;
                            mListener.progressiveDownloadUpdate(progress);
                        }

                        // A failed page is not added to successCount, so the run will end with
                        // ProgressiveDownloadFailed.
                        activeCount--;
                        downloadPage();
					}catch(Exception gex){
						gex.printStackTrace();
					}
				}

				@Override
				public void downloadComplete(long id, String title,ZipDownloadStub extras) {
					try {
                        if(Consts.isDebug)
                            Log.i(TAG, "Downloaded: " + title);

						// Copy new page across to correct location
						File oldFile = new File(android.net.Uri.parse(title).getPath());
						// title is the download's local uri, and the file is copied to
						// the hashed path. Since mkdirs runs on the target path itself, that path
						// is created as a directory and deleted again before the copy.
						if(oldFile!=null && oldFile.exists()) {
							File file = new File(extras.mFileName);
							file.mkdirs();
							if(file.exists()) {
								file.delete();
							}

							StaticUtils.copy(oldFile, file);

                            // The remote URL is the key the shared manager uses to release its own
                            // copy.
                            String url = extras.mZipUrl;
                            if(ReaderManager.mDownloadManager!=null) {
                                ReaderManager.mDownloadManager.fileNoLongerNeeded(url);
                            }
						}

                        if(mListener!=null){
                            double completed = totalDownloads-downloads.size();
                            double percentage = (completed / totalDownloads) * 100;
                            int progress = (int) percentage;
                            mListener.progressiveDownloadUpdate(progress);
                        }

                        activeCount--;
                        // successCount rises even when no local file was found to copy.
                        successCount++;
                        downloadPage();
					}catch(Exception gex){
						gex.printStackTrace();
					}
				}
			};

             // An empty stack reports completion at once, with no progress updates.
             if(totalDownloads>0) {
                 downloadPage();
             }else{
                 // No files found
                 if(Consts.isDebug)
                     Log.w(TAG, "["+timeStamp+"] No files to download");

                 if(mListener!=null){
                     mListener.progressiveDownloadComplete();
                 }
             }

        }catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Each call starts at most one transfer. The queue advances only through the recursive calls
	 * for skipped items and through the transfer callbacks.
	 */
	protected void downloadPage(){
		try {
            if(!isCancelled) {
                int size = downloads.size();
                if (size > 0) {

                    if(mListener!=null){
                        // Progress is computed before the pop, so it reflects items already taken.
                        double completed = totalDownloads-downloads.size();
                        double percentage = (completed / totalDownloads) * 100;
                        int progress = (int) percentage;
                        mListener.progressiveDownloadUpdate(progress);
                    }

                    Object obj = downloads.pop();
                    String url = "";

                    // Items of any other type leave url empty and are counted as successes below.
                    if (obj instanceof ReaderPage) {
                        ReaderPage page = (ReaderPage) obj;
                        url = page.pdfUrl;
                    } else if (obj instanceof String) {
                        url = (String) obj;
                    }


                    if(Consts.isDebug)
                        Log.w(TAG, "[" + timeStamp + " checking [" + url+"]");

                    if (!TextUtils.isEmpty(url)) {

                        String hash = ReaderManager.hash(url);
                        File file = new File(folderPath + hash);
                        if (file.exists()) {

                            successCount++;

                            // Skipping existing files recurses. After 10 consecutive skips, the
                            // next call is posted 500 ms later through a Handler on the current
                            // thread's Looper, and the count is reset.
                            if (activeCount < 10) {
                                activeCount++;
                                downloadPage();
                            } else {
                                try {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if(Consts.isDebug)
                                                    Log.d("PageDownload","Had to wait for 500ms.");
                                                activeCount = 0;
                                                downloadPage();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }, 500);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    activeCount = 0;
                                    downloadPage();
                                }
                            }
                        } else {

                            String path = folderPath + hash;
                            ZipDownloadStub stub = new ZipDownloadStub();
                            stub.mFileName = path;
                            stub.mZipUrl = url;

                            // stub carries the target path and source URL to downloadComplete and
                            // is used only for page items.
                            if (obj instanceof ReaderPage) {
                                // Download the file!
                                if (!downloadManager.isDownloading(url)) {
                                    currentUrl = url;
                                    String title = ReaderManager.getName() + " " + mApplication.getString(R.string.downloadManager_downloadingPage);
                                    downloadManager.download(url, hash, title, mPageListener, stub);
                                } else {
                                    downloadPage();
                                }
                            } else {

                                // Every string item, atex page URLs included, goes through
                                // AssetDownloader with spaces encoded as %20; mAssetListener
                                // drives the next step.
                                assetDownloader = new AssetDownloader(publicationGuid, editionGuid, ReaderManager.hash(url), mApplication,  mAssetListener);
                                assetDownloader.execute(new String[]{url.replace(" ","%20")});
                            }
                        }

                    }else{
                        successCount++;
                        downloadPage();
                    }
                } else {
                    if(Consts.isDebug)
                        Log.w(TAG, "[" + timeStamp + "] All pages downloaded - " + successCount + " / " + totalDownloads);

                    if (mListener != null) {
                        // Completion needs every item counted, so any failed, interrupted or
                        // already-downloading item makes the result a failure.
                        if (successCount == totalDownloads) {
                            if(Consts.isDebug)
                                Log.w(TAG, "[" + timeStamp + " edition complete");
                            mListener.progressiveDownloadComplete();
                        } else {
                            if(Consts.isDebug)
                                Log.e(TAG, "[" + timeStamp + " edition failed");
                            mListener.ProgressiveDownloadFailed();
                        }
                    }
                }
            }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

    /**
     * Cancel Download!!
     */
    public void cancel(){
        try {
            if(Consts.isDebug)
                Log.e(TAG, "[" + timeStamp + "] Cancelled");

            isCancelled = true;

            if (mApplication != null && ReaderManager.mDownloadManager!=null) {
                // currentUrl is null if no page has been handed to the manager yet. An asset in
                // progress is cancelled separately below.
                ReaderManager.mDownloadManager.cancelDownload(currentUrl, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));
            }

            if (assetDownloader != null) {
                assetDownloader.cancel(true);
            }

            if (mListener!=null) {
                // Failure is reported here directly; callbacks arriving later reach downloadPage,
                // which returns without reporting.
                mListener.ProgressiveDownloadFailed();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
