/*
 * Handles a reader app's editions. It downloads edition lists and single editions through
 * RequestQueueSingleton, and falls back to the permanent cache when offline, on a slow connection
 * or after a failure. Each edition's zip is downloaded one at a time, copied into the files
 * directory, unzipped with EditionUnZipper, and then recorded as saved along with a download
 * timestamp. downloadEdition first requests the page-groups URL and queues a ZipDownloadStub. When
 * that request succeeds, checkZipQueue starts the zip through SollarioDownloadManager (or through
 * a backup downloader restarted by queryDownloads), and each finished or failed unzip releases
 * mIsDownloadingZip and calls checkZipQueue again. All state lives in static maps keyed by edition
 * GUID, URL or listener instance, and init must run before any other call, because it creates
 * every collection and sets mApplication.
 */
package com.sollario.readersdk.components.statics;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.httputils.lastmodified.LastModifiedManager;
import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;
import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader.PS_BinaryFileProgressListener;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Hasher;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.Listeners.CacheListener;
import com.sollario.readersdk.components.Listeners.EditionDownloadListener;
import com.sollario.readersdk.components.Listeners.ManagedDownloadListener;
import com.sollario.readersdk.components.Listeners.RegFinishedListener;
import com.sollario.readersdk.components.Listeners.SavedContentListener;
import com.sollario.readersdk.components.Listeners.SingleEditionDownloadListener;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder.DownloadError;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton.DownloadListener;
import com.sollario.readersdk.components.downloads.manager.SollarioDownloadManager;
import com.sollario.readersdk.components.downloads.parsers.EditionsParser;
import com.sollario.readersdk.components.downloads.requests.CustomImageRequest;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.BackupDownloadStub;
import com.sollario.readersdk.components.objects.DownloadStub;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ManagedDownloadStub;
import com.sollario.readersdk.components.objects.QueueStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.readertools.EditionUnZipper;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.components.V3_Listeners.ProgressListener;
import com.sollario.readersdkv3.core.IndexedHashMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ReaderManager {

    /**
     * Log tag used by every debug message in this class.
     */
    protected static final String TAG = ReaderManager.class.getSimpleName();

	/**
	 * Supplies resources, the files directory, shared preferences and the content resolver. It is
	 * set only in init, so nearly every method depends on init having run.
	 */
	protected static Application mApplication;
	/**
	 * A single listener that hears edition-list results for whatever publication was requested, in
	 * addition to the per-publication listener in mEditionsDownloadlisteners.
	 */
	public static Listeners.EditionsDownloadListener mEditionsDownloadlistener;
	/**
	 * Edition-list listeners keyed by publication GUID. init creates this as an IndexedHashMap,
	 * and the map is only read here, never filled.
	 */
	public static HashMap<String, Listeners.EditionsDownloadListener> mEditionsDownloadlisteners;
    /**
     * Last combined progress per edition GUID on a 0 to 100 scale. The zip download fills 0 to 50
     * and unzipping fills 50 to 100. Finishing, failing or cancelling resets the value to 0.
     */
    public static HashMap<String, Integer> mEditionProgress;
	/**
	 * Chooses the platform id written into the zip and page-groups URLs: "3" when true, "1"
	 * otherwise. init sets it from StaticUtils.isPhone.
	 */
	public static boolean mIsPhone = true;
	/**
	 * Handler on the background HandlerThread created in init. It is handed to
	 * SollarioDownloadManager.
	 */
	public static Handler mHandler;
    public static HashMap<String, Double> mEditionZooms;
	/**
	 * Progress dialog shown while a share link is being shortened. hideLoadingSpinner dismisses it
	 * and sets the field back to null.
	 */
	protected static ProgressDialog mLoadingSpinner;
	/**
	 * Helper field exposed to other classes. This class never assigns or reads it.
	 */
	public static ReaderHelper mReaderHelper;
	protected static HandlerThread mHandlerThread;
    public static Listeners.TrackingListener mTrackingListener;
    public static Listeners.PopoverLinkInterface mPopoverLinkListener;
	/**
	 * Application id read from resources. It replaces {APP_ID} in the URL templates and decides in
	 * downloadEditions(String) whether the editions URL is rebuilt.
	 */
	public static String mAppId;
	/**
	 * Localised strings loaded in init from resources and reused for share titles, the spinner
	 * message and toasts.
	 */
	public static String mTranslatedPage;
	public static String mTranslatedShareContent;
	public static String mTranslatedShareTitle;
	public static String mTranslatedLoading;
	public static String mTranslatedAlreadyDownloadedPage;
	public static String mTranslatedDownloadingPage;
    public static HashMap<String, Object[]> mEditionPageTimeStamp;
    /**
     * Listeners told savedEditionsChanged each time an unzip finishes and the edition has been
     * saved.
     */
    public static ArrayList<Listeners.SavedContentListener> mSavedContentListeners;
    /**
     * Parsed edition lists. The key is the publication GUID, or the publication GUID followed by
     * the month query segment when the URL carried one. getDefaultEdition and findEdition read it.
     */
    public static HashMap<String, ArrayList<EditionStub>> mEditionStubs;
    /**
     * Per-edition listener lists keyed by edition GUID. Whether a key is present is what
     * isDownloadingEdition reports, so an empty list still marks an edition as in progress. Keys
     * are removed on finish, failure or cancel.
     */
    protected static HashMap<String, ArrayList<Listeners.EditionDownloadListener>> mEditionDownloadListeners;
    /**
     * Zip URL template read in init. Its placeholders {EGUID}, {PUBGUID}, {APP_ID} and
     * {PLATFORMID} are filled by getEditionZipUrl.
     */
    public static String mEditionZipUrl;
    /**
     * Gate that lets only one zip download run at a time. checkZipQueue sets it before starting a
     * download, and each terminal callback (download failed, unzip finished or interrupted, backup
     * failed, cancel) clears it.
     */
    public static Boolean mIsDownloadingZip = false;
    /**
     * Queued zip downloads. downloadEditionZip inserts at index 0 and checkZipQueue pops from the
     * end. Queuing A and then B gives [B, A], so A starts first, which makes the queue first-in
     * first-out.
     */
    protected static Stack<ZipDownloadStub> mDownloadQueue;
    /**
     * Edition GUIDs currently being unzipped. It stops a second unzip of the same edition from
     * starting.
     */
    protected static ArrayList<String> mUnzipping;
    /**
     * Maps each unzip progress listener, or the internal listener built in
     * unzipEdition(DownloadStub), to its stub. Anonymous callbacks look themselves up with this to
     * find their edition.
     */
    protected static HashMap<Object, ZipDownloadStub> mUnzippingEditions;
    /**
     * Download-manager entries that queryDownloads found already complete. handleWaitingDownload
     * pops and unzips them one at a time.
     */
    protected static Stack<DownloadStub> mWaitingDownloads;
    /**
     * Download ids whose files have already been copied. A repeated downloadComplete for the same
     * id does nothing, and finished() removes the id again.
     */
    protected static ArrayList<Long> mHandledDownloads;
    /**
     * Maps each page-groups DownloadListener to the QueueStub it was created for, so the anonymous
     * callback can find its edition and cookies.
     */
    protected static HashMap<Object, QueueStub> mDownloadingEditions;
    /**
     * Maps each backup downloader's progress listener to its stub. queryDownloads restarts
     * whatever is still in this map.
     */
    protected static HashMap<PS_BinaryFileProgressListener, ZipDownloadStub> mBackupDownloads;
    /**
     * Backup downloads keyed by zip URL. A key present here blocks a second backup download of the
     * same URL and gives cancelEditionDownload the downloader to cancel.
     */
    protected static HashMap<String, BackupDownloadStub> mBackupDownloaders;
    public static SollarioDownloadManager mDownloadManager;
    /**
     * Screen-derived thumbnail size from getEditionCoverSize, stored as a string. It fills
     * {HEIGHT} in the thumbnail URL.
     */
    public static String mEditionCoverSize;
    /**
     * Editions URL last built by downloadEditions(String). It is reused as is when that method
     * skips rebuilding it.
     */
    public static String mEditionsUrl;
    /**
     * Turns URLs into the file names used for thumbnails and feed files.
     */
    public static Hasher mHasher = new Hasher();

    /**
     * Name of the preferences file that maps edition GUID to the time the edition was saved, in
     * milliseconds.
     */
    protected final static String EDITION_DOWNLOADSTAMPS = "editionDownloadTimeStamps";
    /**
     * Prefix for one preferences file per edition. The edition GUID is appended to it to hold
     * cache-buster ids.
     */
    protected final static String CACHE_BUSTER = "cacheBuster_";
    /**
     * Name of the preferences file that holds the persistent backup download counter.
     */
    protected final static String BACKUPDOWNLOAD_COUNT = "backupDownloaderCount";

    /**
     * Uses the application's cache directory as the request-queue cache directory.
     */
    public static void init(Application application){
        init(application, application.getCacheDir().getAbsolutePath());
    }

    /**
     * init's the ReaderManager upon the main Application class start.
     * @param application - instance of the app
     */
    public static void init(Application application, String cacheDirectory){
        // Every static collection, the handler thread and the download manager are created here.
        // Other methods assume these exist. If an exception occurs part-way through, the fields
        // after that point stay null, because the catch only prints the exception.
        try
        {
            mEditionZipUrl = application.getString(R.string.urls_editionZip);
            mBackupDownloads = new HashMap<>();
            mBackupDownloaders = new HashMap<>();
            mDownloadQueue = new Stack<>();
            mEditionDownloadListeners = new HashMap<>();
            mHandledDownloads = new ArrayList<>();
            mEditionsDownloadlisteners = new IndexedHashMap<>();
            mEditionProgress = new HashMap<>();
            // mApplication has to be set before getEditionCoverSize and the string lookups below,
            // because they read system services and resources through it.
            mApplication = application;
            mIsPhone = StaticUtils.isPhone(application);
            mWaitingDownloads = new Stack<>();
            // The thread name includes the package name. The thread is started before getLooper,
            // since HandlerThread.getLooper returns null for a thread that is not yet alive.
            mHandlerThread = new HandlerThread(ReaderManager.class.getSimpleName() + application.getPackageName());
            mHandlerThread.start();
            Looper looper = mHandlerThread.getLooper();
            mHandler = new Handler(looper);
            // The download manager gets the background handler, so its callbacks can run off the
            // main thread.
            mDownloadManager = new SollarioDownloadManager(mApplication, mHandler);
            mUnzipping = new ArrayList<>();
            mUnzippingEditions = new HashMap<>();
            // Calculated once at start-up, so rotating the screen later does not change the
            // thumbnail size requested.
            mEditionCoverSize = String.valueOf(getEditionCoverSize());
            mSavedContentListeners = new ArrayList<>();
            mEditionStubs = new HashMap<>();
            mDownloadingEditions = new HashMap<>();
            // Prepares the shared Volley-based queue and cache that every URL download below
            // relies on.
            RequestQueueSingleton.getInstance().initaliseMeOnce(mApplication, cacheDirectory);
            mAppId = mApplication.getString(R.string.config_applicationId);
            mTranslatedPage = mApplication.getString(R.string.str_page);
            mTranslatedLoading = mApplication.getString(R.string.str_loading);
            mTranslatedShareContent = mApplication.getString(R.string.share_content);
            mTranslatedShareTitle = mApplication.getString(R.string.reader_shareTo);
            mTranslatedAlreadyDownloadedPage = mApplication.getString(R.string.error_alreadyDownloadedEdition);
            mTranslatedDownloadingPage = mApplication.getString(R.string.reader_downloadingPage);
        }
        catch(Exception e)
        {
            e.printStackTrace();
		}
	}

    /**
     * Convenience overload that downloads the edition without cookies.
     */
    public static void downloadEdition(final EditionStub edition, final EditionDownloadListener progressListener){
        downloadEdition(edition, null, progressListener);
    }

    /**
     * Starts or joins an edition download. If a listener list already exists for the GUID, the
     * edition is already in progress and the listener is only appended to that list. Otherwise it
     * builds the page-groups request and its callback, registers a QueueStub, queues the zip with
     * downloadEditionZip, and only then requests the page-groups URL. The zip download itself
     * starts later, once the page-groups callback calls checkZipQueue.
     */
    public static void downloadEdition(final EditionStub edition, final ArrayList<String> cookies, final EditionDownloadListener progressListener){
        try {
            String mEditionUrl = null;
            DownloadListener editionListener = null;
            ArrayList<EditionDownloadListener> listeners;
            // A list already present means an earlier call started this edition, so no new request
            // or queue entry is made.
            if(mEditionDownloadListeners.containsKey(edition.mEditionGuid)){
                listeners = mEditionDownloadListeners.get(edition.mEditionGuid);
            }else {
                listeners = new ArrayList<EditionDownloadListener>();
                // Both the URL and editionListener stay null on the joining path. The check before
                // the request below relies on that to send the request only for a new edition.
                mEditionUrl = getEditionPagesUrl(edition);

                if(Consts.isDebug)
                    Log.w(TAG, "PageGroups for download: " + mEditionUrl);

                // Callback for the page-groups request. It finds its QueueStub through
                // mDownloadingEditions using its own instance as the key.
                editionListener = new DownloadListener(){

                    @Override
                    public void onSuccess(String url, boolean cached, Cache.Entry entry)
                    {
                        try {
                            if (Consts.isDebug)
                                Log.w(TAG, "PageGroup downloaded: " + url);
                            QueueStub packet = mDownloadingEditions.get(this);
                            if (packet != null) {
                                // When online, the queued zip can start. When offline, every
                                // listener gets NO_NETWORK_NOCACHE and every queued zip for this
                                // edition is removed, so nothing is left waiting for a network
                                // that is gone.
                                if (StaticUtils.isConnected(mApplication)) {
                                    checkZipQueue();
                                } else {
                                    ArrayList<EditionDownloadListener> listenrs = mEditionDownloadListeners.get(packet.mEditionStub.mEditionGuid);
                                    if (listenrs != null && listenrs.size() > 0) {
                                        final DownloaderException exception = new DownloaderException(DownloaderException.ERROR.NO_NETWORK_NOCACHE);
                                        for (EditionDownloadListener listener : listenrs) {
                                            if (listener != null)
                                                listener.editionDownloadFailed(exception);
                                        }
                                    }
                                    mEditionDownloadListeners.remove(packet.mEditionStub.mEditionGuid);
                                    synchronized (mDownloadQueue) {
                                        // Walks backwards so that removing index i does not shift
                                        // the entries that have not been checked yet.
                                        for (int i = mDownloadQueue.size() - 1; i >= 0; i--) {
                                            // Compares stubs by reference, so only entries built
                                            // from this same EditionStub instance are dropped.
                                            if (mDownloadQueue.get(i).mEditionStub == packet.mEditionStub)
                                                mDownloadQueue.remove(i);
                                        }
                                    }
                                }
                                // Unregisters the callback so that a second success or failure for
                                // the same request finds no packet and does nothing.
                                mDownloadingEditions.remove(this);
                                mDownloadQueue.remove(packet);
                            } else if (Consts.isDebug)
                                Log.w(TAG, "No packet available");
                            // The response entry goes to fileWasGood whether or not a packet was
                            // found.
                            RequestQueueSingleton.getInstance().fileWasGood(url, entry);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Page-groups failure: every listener gets an EXCEPTION error, and this
                    // edition's listeners and queued zip entries are dropped. The zip queue is not
                    // advanced here.
                    @Override
                    public void onFailure(String url, DownloadErrorHolder.DownloadError error) {
                        try{
                            QueueStub packet = mDownloadingEditions.get(this);
                            if (packet != null) {
                                if(Consts.isDebug)
                                    Log.w(TAG, "PageGroup failed: " + url);
                                if (packet.mEditionStub != null) {
                                    final DownloaderException exception = new DownloaderException(DownloaderException.ERROR.EXCEPTION);
                                    ArrayList<EditionDownloadListener> listenrs = mEditionDownloadListeners.get(packet.mEditionStub.mEditionGuid);
                                    if (listenrs != null && listenrs.size() > 0)
                                        for (EditionDownloadListener listener : listenrs)
                                            listener.editionDownloadFailed(exception);

                                    mEditionDownloadListeners.remove(packet.mEditionStub.mEditionGuid);
                                    synchronized (mDownloadQueue) {
                                        for (int i = mDownloadQueue.size() - 1; i >= 0; i--) {
                                            if (mDownloadQueue.get(i).mEditionStub == packet.mEditionStub)
                                                mDownloadQueue.remove(i);
                                        }
                                    }
                                }
                                mDownloadingEditions.remove(this);
                                mDownloadQueue.remove(packet);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAddedToDownloadQueue() {
                    }
                };

                // Carries the edition and the caller's cookies, so downloadEditionZip can filter
                // the cookies for the zip host.
                QueueStub queueStub = new QueueStub();
                queueStub.mEditionStub = edition;
                queueStub.mCookies = cookies;
                // Registered before the request is sent so the callback can always find this stub,
                // even if it fires quickly from cache.
                mDownloadingEditions.put(editionListener, queueStub);
                downloadEditionZip(queueStub);
            }

            // Null listeners are skipped and duplicates are detected with equals, so registering
            // the same listener twice gives it one callback per event.
            if(progressListener != null && !listeners.contains(progressListener))
                listeners.add(progressListener);
            listeners.trimToSize();
            // Storing the list marks the edition as downloading before the network request is even
            // made.
            mEditionDownloadListeners.put(edition.mEditionGuid, listeners);

            if(mEditionUrl != null && editionListener != null){
                // Sent only for an edition not already in progress. The tracking listener is told
                // once per real download start.
                RequestQueueSingleton.getInstance().download(mEditionUrl, true, true, cookies, editionListener);
                if (mTrackingListener != null)
                    mTrackingListener.downloadEdition(edition);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prepares a zip download for the queue. It builds the zip URL and the target path
     * filesDir/zips/<publication GUID>/<edition GUID>, resets progress to 0, filters the cookies
     * down to those for the zip host, and tells every registered listener editionInQueue. Nothing
     * is downloaded here; checkZipQueue starts the download later.
     */
    public static void downloadEditionZip(QueueStub queueStub){
        try{
            String zipUrl = getEditionZipUrl(queueStub.mEditionStub.mEditionGuid, queueStub.mEditionStub.mPubGuid);

            if(Consts.isDebug)
                Log.w(TAG, "ZipUrl: " + zipUrl);
            mEditionProgress.put(queueStub.mEditionStub.mEditionGuid, 0);

            String zipFileLocation = mApplication.getFilesDir().toString() + "/zips/" +
                    queueStub.mEditionStub.mPubGuid + "/";
            String zipFilename = zipFileLocation + queueStub.mEditionStub.mEditionGuid;

            // Creates the publication's zip folder so the file copied in downloadComplete has an
            // existing parent.
            File root = new File(zipFileLocation);
            if(!root.exists())
                root.mkdirs();

            ZipDownloadStub pack = new ZipDownloadStub();
            pack.mEditionStub = queueStub.mEditionStub;
            pack.mFileName = zipFilename;
            pack.mZipUrl = zipUrl;
            // An id of 0 means no download-manager id yet. downloadComplete and
            // attemptBackupDownload set a real id, and finished() only clears nonzero ids from
            // mHandledDownloads.
            pack.mDownloadId = 0;
            // Starts at -1 so the first progress update, even one of 0, differs and is reported.
            pack.mProgress = -1;
            pack.mCookies = getCustomCookies(zipUrl, queueStub.mCookies);
            ArrayList<EditionDownloadListener> listenrs = mEditionDownloadListeners.get(queueStub.mEditionStub.mEditionGuid);
            if(listenrs != null && listenrs.size() > 0)
                for(EditionDownloadListener listener : listenrs)
                    if(listener != null)
                        listener.editionInQueue();
            // Inserted at the bottom of the stack. checkZipQueue pops from the top, so earlier
            // editions start first.
            mDownloadQueue.add(0, pack);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the next queued zip only when no other zip download is marked as running. The flag is
     * set before attemptDownload, so a callback that comes back into this method while a download
     * is starting returns without popping a second entry.
     */
    protected static void checkZipQueue(){
        try{
            synchronized(mIsDownloadingZip){
                synchronized(mDownloadQueue){
                    if(mDownloadQueue.size() > 0){
                        if(!mIsDownloadingZip){
                            mIsDownloadingZip = true;
                            // pop takes the last element, which is the earliest one added by
                            // downloadEditionZip.
                            ZipDownloadStub zipPacket = mDownloadQueue.pop();
                            if(Consts.isDebug)
                                Log.w(TAG, "Starting download for: " + zipPacket.mEditionStub.mName);

                            attemptDownload(zipPacket);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Hands the zip URL to SollarioDownloadManager. The edition's string form becomes the
	 * description and the package name plus a translated phrase becomes the title. queryDownloads
	 * later parses that description with EditionStub.fromString and compares that title to
	 * recognise this class's downloads, so both must keep the same format.
	 */
	protected static void attemptDownload(final ZipDownloadStub zipPacket){
        try {
            mDownloadManager.download(zipPacket.mZipUrl, zipPacket.mEditionStub.toString(), ReaderManager.getName() + " " +
                            mApplication.getString(R.string.downloadManager_downloadingEdition)
                    , zipPacket.mCookies
                    , new ManagedDownloadListener() {

                        // Tells every listener of the edition that the download failed, removes
                        // them, resets progress, then clears the gate and advances the queue. The
                        // gate is cleared and the next download started even when the stub is
                        // null.
                        @Override
                        public void downloadFailed(ZipDownloadStub downloadStub, DownloaderException exception) {
                            try {
                                if(downloadStub != null) {
                                    if (downloadStub.mEditionStub instanceof EditionStub) {
                                        EditionStub stub = (EditionStub) downloadStub.mEditionStub;
                                        if (Consts.isDebug)
                                            Log.e(TAG, "Download Failed: " + stub.mName + " [" + stub.mEditionGuid + "] & Exception: " + exception);

                                        ArrayList<EditionDownloadListener> listeners = mEditionDownloadListeners.get(stub.mEditionGuid);
                                        if (listeners != null && listeners.size() > 0) {
                                            for (EditionDownloadListener listener : listeners) {
                                                listener.editionDownloadFailed(exception);
                                            }
                                        }
                                        mEditionDownloadListeners.remove(stub.mEditionGuid);

                                        mEditionProgress.put(stub.mEditionGuid, 0);
                                    }
                                }
                                mIsDownloadingZip = false;
                                checkZipQueue();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        // Copies the finished download from its content URI into the stub's zip
                        // path and starts unzipping. mHandledDownloads is checked under its own
                        // lock so a second completion for the same id does nothing. The gate stays
                        // set until the unzip callbacks clear it, or until an exception below
                        // clears it.
                        @Override
                        public void downloadComplete(long downloadId, String fileName, ZipDownloadStub zipDownloadStub) {
                            if (Consts.isDebug)
                                Log.e(TAG, "Edition downloaded: " + fileName);

                            try {
                                synchronized (mHandledDownloads) {
                                    if (!mHandledDownloads.contains(downloadId)) {
                                        // On devices whose manufacturer matches this string, the
                                        // path segment is rewritten before the URI is opened.
                                        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                                            fileName = fileName.replace("downloads/all_downloads", "downloads/my_downloads");
                                        }

                                        // The id is recorded before the copy so that a duplicate
                                        // callback arriving during the copy is ignored.
                                        mHandledDownloads.add(downloadId);
                                        zipDownloadStub.mDownloadId = downloadId;
                                        ParcelFileDescriptor fin = mApplication.getContentResolver().openFileDescriptor(Uri.parse(fileName), "r");

                                        File newZip = new File(zipDownloadStub.mFileName);
                                        // mkdirs creates the whole path, including a directory
                                        // named like the zip file. Deleting that empty directory,
                                        // or an old zip already there, leaves the parent folders
                                        // in place and the path free for FileOutputStream to
                                        // create a plain file.
                                        newZip.mkdirs();

                                        if (newZip.exists())
                                            newZip.delete();

                                        if (newZip != null) {
                                            InputStream in = mApplication.getContentResolver().openInputStream(Uri.parse(fileName));
                                            OutputStream out = new FileOutputStream(newZip);

                                            // Copies the content in 1024-byte chunks until read
                                            // returns a count of 0 or less.
                                            byte[] buf = new byte[1024];
                                            int len;
                                            while ((len = in.read(buf)) > 0) {
                                                out.write(buf, 0, len);
                                            }
                                            in.close();
                                            out.flush();
                                            out.close();
                                        }

                                        // Unzipping continues the edition's progress from 50.
                                        unzipEdition(zipDownloadStub.mFileName, zipDownloadStub);
                                    }
                                }
                            }catch(Exception e){
                                // A failed copy only frees the gate and moves on. The edition's
                                // listeners are not told, and their list stays registered.
                                e.printStackTrace();
                                mIsDownloadingZip = false;
                                checkZipQueue();
                            }
                        }

                        // Maps download progress onto the first half of the edition's overall
                        // progress. A download at 73 reports 73 / 2 = 36 through integer division.
                        // Updates that repeat the last stored value are skipped.
                        @Override
                        public void progressUpdate(int progress, ZipDownloadStub zipDownloadStub) {
                            if (Consts.isDebug)
                                Log.i(TAG, "Progress: " + progress);

                            try{
                                if(zipDownloadStub != null) {
                                    if (zipDownloadStub.mProgress != progress) {
                                        if (zipDownloadStub.mEditionStub instanceof EditionStub) {
                                            EditionStub stub = (EditionStub) zipDownloadStub.mEditionStub;
                                            mEditionProgress.put(stub.mEditionGuid, progress / 2);
                                            ArrayList<EditionDownloadListener> listeners = mEditionDownloadListeners.get(stub.mEditionGuid);
                                            if (listeners != null && listeners.size() > 0) {
                                                for (EditionDownloadListener listener : listeners) {
                                                    listener.updateEditionProgress(progress / 2);
                                                }
                                            } else if (Consts.isDebug)
                                                Log.w(TAG, "[" + stub.mName + "] Progress update, but no listeners to tell");
                                        } else if (Consts.isDebug)
                                            Log.w(TAG, "ProgressUpdate but EditionStub does not appear to be an EditionStub");

                                        // Stores the raw download value, not the halved one, so
                                        // the check above compares like with like.
                                        zipDownloadStub.mProgress = progress;
                                    }
                                }else if (Consts.isDebug)
                                    Log.w(TAG, "ProgressUpdate, but no zipDownloadStub");
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                    }, zipPacket, false);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unzips a copied zip on behalf of the normal, backup and waiting-download paths alike. The
     * progress listener is registered in mUnzippingEditions before the unzipper runs, and its
     * three callbacks look up their stub through that map. finished() saves the edition and clears
     * the per-edition state, then all three paths end by releasing the zip gate and starting the
     * next queued download.
     */
    protected static void unzipEdition(final String zipFileName, final ZipDownloadStub packet){
        if (packet != null) {
            try {
				//Unzip file
                final EditionStub edition = packet.mEditionStub;
				if (Consts.isDebug)
					Log.w(TAG, "Unzipping: " + edition.mName + " [" + edition.mEditionGuid + "]");

				// If the same edition is already unzipping, the call does nothing and the stub is
				// not registered.
				if(!mUnzipping.contains(edition.mEditionGuid)){
					mUnzipping.add(edition.mEditionGuid);
					EditionUnZipper eUnzip = new EditionUnZipper();
					eUnzip.fileName = zipFileName;
					eUnzip.application = mApplication;
					eUnzip.edition = edition;
					eUnzip.progressListener = new ProgressListener() {
						public void updateProgress(Integer progress) {
                            try{
                                // Looks itself up by identity to get the stub, so callbacks
                                // arriving after the entry is removed are ignored.
                                ZipDownloadStub packet = mUnzippingEditions.get(this);
                                if(packet != null){
                                    EditionStub stub = packet.mEditionStub;
                                    // Maps unzip progress onto 50 to 100. Unzip progress of 37
                                    // gives 50 + 37 / 2 = 50 + 18 = 68.
                                    mEditionProgress.put(stub.mEditionGuid, 50 + progress / 2);
                                    ArrayList<EditionDownloadListener> listeners = mEditionDownloadListeners.get(stub.mEditionGuid);
                                    if (listeners != null && listeners.size() > 0) {
                                        for (EditionDownloadListener listener : listeners) {
                                            listener.updateEditionProgress(50 + (progress / 2));
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
				        }

						// Unzip failed part-way. Listeners get an IOEXCEPTION error, the backup
						// entry and the stored last-modified record for the zip URL are dropped,
						// the edition leaves mUnzipping with progress reset, and the gate is
						// released so the queue moves on.
						@Override
						public void interupted() {
                            try{
                                ZipDownloadStub packet = mUnzippingEditions.get(this);
                                if(packet != null) {
                                    EditionStub edition = packet.mEditionStub;
                                    if (mTrackingListener != null)
                                        mTrackingListener.editionDownloadFailed(edition);
                                    if (Consts.isDebug)
                                        Log.e(TAG, "Download Failed: " + edition.mName + " [" + edition.mEditionGuid + "]");

                                    ArrayList<EditionDownloadListener> listeners = mEditionDownloadListeners.get(edition.mEditionGuid);
                                    if (listeners != null && listeners.size() > 0) {
                                        for (EditionDownloadListener listener : listeners) {
                                            listener.editionDownloadFailed(new DownloaderException(DownloaderException.ERROR.IOEXCEPTION));
                                        }
                                        mEditionDownloadListeners.remove(edition.mEditionGuid);
                                    }

                                    String url = getEditionZipUrl(edition.mEditionGuid, edition.mPubGuid);
                                    if (mBackupDownloaders.size() > 0 && mBackupDownloaders.containsKey(url)) {
                                        mBackupDownloaders.remove(url);
                                    }
                                    LastModifiedManager.deleteLastModified(mApplication, url);
                                    // Removing the GUID lets a later download of this edition
                                    // unzip again.
                                    mUnzipping.remove(edition.mEditionGuid);
                                    mEditionProgress.put(edition.mEditionGuid, 0);
                                }

                                // Released even when no packet was found, so the queue never stays
                                // blocked by this callback.
                                mIsDownloadingZip = false;
                                checkZipQueue();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

						// Unzip succeeded. The edition is saved before listeners are told, so a
						// listener that checks isDownloadedEdition sees true. Per-edition state is
						// then cleared, the first page's thumbnail is fetched, tracking is told,
						// and the gate is released so the next queued zip starts.
						@Override
						public void finished() {
                            try{
                                ZipDownloadStub packet = mUnzippingEditions.get(this);
                                if(packet != null) {
                                    EditionStub edition = packet.mEditionStub;
                                    saveEdition(edition);
                                    ArrayList<EditionDownloadListener> listeners = mEditionDownloadListeners.get(edition.mEditionGuid);
                                    if (listeners != null && listeners.size() > 0) {
                                        for (EditionDownloadListener listener : listeners) {
                                            if (listener != null) {
                                                listener.editionDownloadFinished();
                                            }
                                        }
                                    }
                                    mEditionDownloadListeners.remove(edition.mEditionGuid);

                                    if (mSavedContentListeners != null && mSavedContentListeners.size() > 0) {
                                        for (SavedContentListener listener : mSavedContentListeners) {
                                            if (listener != null) {
                                                listener.savedEditionsChanged();
                                            }
                                        }
                                    }

                                    String url = getEditionZipUrl(edition.mEditionGuid, edition.mPubGuid);
                                    // The download manager is told the URL's file is no longer
                                    // needed, and the last-modified record for the same URL is
                                    // deleted a few lines further down.
                                    mDownloadManager.fileNoLongerNeeded(url);
                                    if (mBackupDownloaders.size() > 0 && mBackupDownloaders.containsKey(url))
                                        mBackupDownloaders.remove(url);

                                    LastModifiedManager.deleteLastModified(mApplication, url);
                                    mUnzipping.remove(edition.mEditionGuid);
                                    mUnzippingEditions.remove(this);
                                    if (Consts.isDebug)
                                        Log.w(TAG, "Download complete: " + edition.mName + " [" + edition.mEditionGuid + "]");
                                    // A 0 id means the stub never came through the download
                                    // manager, so there is nothing to remove.
                                    if (packet.mDownloadId != 0) {
                                        // mDownloadId is a long, so it is boxed and
                                        // ArrayList.remove(Object) runs. The value is removed, not
                                        // treated as an index.
                                        mHandledDownloads.remove(packet.mDownloadId);
                                        if (Consts.isDebug)
                                            Log.w(TAG, "handledDownloads: " + mHandledDownloads.size());
                                    }
                                    // Fetches page 1's thumbnail at the default cover size, so the
                                    // saved edition has a cover image.
                                    int pageNumber = 1;
                                    downloadPageThumbnail(pageNumber, edition.mPubGuid, edition.mEditionGuid);

                                    if (mTrackingListener != null)
                                        mTrackingListener.editionDownloaded(edition);

                                    mEditionProgress.put(edition.mEditionGuid, 0);
                                    mIsDownloadingZip = false;
                                    checkZipQueue();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
						}
					};
                    // Registered before the unzip starts so the first progress callback can
                    // already find its stub.
                    mUnzippingEditions.put(eUnzip.progressListener, packet);
					eUnzip.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Resumes a download the system finished while this process was not tracking it. It parses the
     * edition from the download's description, checks the file can be opened, copies it to the zip
     * path and unzips it. An internal listener added to the edition's list calls
     * handleWaitingDownload on finish or failure, so waiting downloads are unzipped one after
     * another.
     */
    protected static void unzipEdition(final DownloadStub dPacket)
    {
        try
        {
            EditionStub edition = EditionStub.fromString(dPacket.description);
            String localUri = dPacket.localUri;
            // Same manufacturer-specific path rewrite as in downloadComplete.
            if(android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon")){
                localUri = localUri.replace("downloads/all_downloads", "downloads/my_downloads");
            }
            // Opening the descriptor only confirms the file is readable. It is closed right away,
            // and a null result skips the edition entirely.
            ParcelFileDescriptor pfd = mApplication.getContentResolver().openFileDescriptor(Uri.parse(localUri), "r");
            if(pfd != null){
                pfd.close();

                String zipFileLocation = mApplication.getFilesDir().toString() + "/zips/" + edition.mPubGuid + "/";
                String zipFilename = zipFileLocation + edition.mEditionGuid;
                if(Consts.isDebug)
                    Log.w(TAG, "Copying to: " + zipFilename);
                File newZip = new File(zipFilename);
                if (newZip != null) {
                    // Same mkdirs-then-delete step as in downloadComplete: the parent folders
                    // exist and the target path is free.
                    newZip.mkdirs();

                    if (newZip.exists()) {
                        newZip.delete();
                    }

                    InputStream inputStream = mApplication.getContentResolver().openInputStream(Uri.parse(dPacket.localUri));
                    StaticUtils.copy(inputStream, newZip);

                    // This listener is a key in mUnzippingEditions and is also registered for the
                    // edition's GUID, so the unzip callbacks notify it when the unzip ends.
                    EditionDownloadListener listener = new EditionDownloadListener() {
                        @Override
                        public void updateEditionProgress(Integer progress) {
                            //Do Nothing
                        }

                        // Removes the system download entry for this stub's id, then starts
                        // unzipping the next waiting download.
                        @Override
                        public void editionDownloadFinished() {

                            try {
                                ZipDownloadStub packet = mUnzippingEditions.get(this);
                                if(packet != null)
                                    mDownloadManager.removeDownload(packet.mDownloadId);

                                EditionStub edition = packet.mEditionStub;
                                if(Consts.isDebug)
                                    Log.w(TAG, "Edition complete: " + edition.mName);

                                handleWaitingDownload();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A failure also moves on to the next waiting download, so one bad file
                        // does not stop the rest.
                        @Override
                        public void editionDownloadFailed(DownloaderException exception) {
                            try {
                                handleWaitingDownload();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void editionInQueue() {
                            //Do Nothing
                        }
                    };

                    ZipDownloadStub zipDownloadStub = new ZipDownloadStub();
                    zipDownloadStub.mEditionStub = edition;
                    zipDownloadStub.mZipUrl = dPacket.uri;
                    zipDownloadStub.mFileName = zipFilename;
                    // Starts at 50 because the download half is already finished.
                    zipDownloadStub.mProgress = 50;
                    mUnzippingEditions.put(listener, zipDownloadStub);
                    // Creating the list, when none exists, also marks the edition as downloading
                    // for isDownloadingEdition until an unzip callback removes it.
                    ArrayList<EditionDownloadListener> editionListeners = mEditionDownloadListeners.get(edition.mEditionGuid);
                    if (editionListeners == null) {
                        editionListeners = new ArrayList<EditionDownloadListener>();
                        mEditionDownloadListeners.put(edition.mEditionGuid, editionListeners);
                    }
                    editionListeners.add(listener);

                    unzipEdition(zipFilename, zipDownloadStub);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True from downloadEdition until the edition's listener list is removed on finish, failure or
     * cancel, and also for editions queryDownloads marks with an empty list.
     */
    public static boolean isDownloadingEdition(String editionGuid, String publicationGuid){
        try
        {
            return mEditionDownloadListeners.containsKey(editionGuid);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True while any edition has a registered listener list, even an empty one.
     */
    public static boolean isDownloadingEdition(){
        try
        {
            if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0)
                return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the saved-editions store on every call, so callers inside loops pay that read each
     * time.
     */
    public static boolean isDownloadedEdition(String editionGuid){
        try {
            HashMap<String, EditionStub> editions = SavedReaderContentIO.loadSavedEditions(mApplication);
            if(editions != null && editions.size() > 0){
                return editions.containsKey(editionGuid);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Cancels a zip download through the download manager, drops the edition's listeners without
	 * calling them, cancels any backup downloader for the same URL, and deletes the partial zip.
	 * The gate is cleared, and the queue is advanced only if the edition was not still waiting in
	 * the queue.
	 */
	public static void cancelEditionDownload(String editionGuid, String publicationGuid)
	{
		try
		{
            String url = getEditionZipUrl(editionGuid, publicationGuid);
            mDownloadManager.cancelDownload(url, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));
            // The listeners are removed without any callback, so the caller has to update its own
            // state after cancelling.
            mEditionDownloadListeners.remove(editionGuid);

            if(mBackupDownloaders.containsKey(url)){
                BackupDownloadStub packet = mBackupDownloaders.get(url);
                // cancel(true) is passed to the backup downloader, and both backup maps and the
                // last-modified record for the URL are cleaned up.
                packet.mDownloader.cancel(true);
                mBackupDownloaders.remove(url);
                LastModifiedManager.deleteLastModified(mApplication, url);
                mBackupDownloads.remove(packet.mListener);
            }

            String zipFileLocation = mApplication.getFilesDir().toString() + "/zips/" + publicationGuid + "/";

            String zipFilename = zipFileLocation + editionGuid;
            File zip = new File(zipFilename);
            if(zip.exists())
                zip.delete();

            // Cleared unconditionally, even if the cancelled edition was only queued and a
            // different zip is downloading.
            mIsDownloadingZip = false;

            final boolean[] shouldCheckZipQueue = { true };
            if(mDownloadQueue != null && !mDownloadQueue.isEmpty()){
                ZipDownloadStub found = null;
                for(ZipDownloadStub stub : mDownloadQueue){
                    if(stub != null && stub.mEditionStub != null && !TextUtils.isEmpty(stub.mEditionStub.mEditionGuid)){
                        // Matches GUIDs case-insensitively and removes only the first match.
                        if(stub.mEditionStub.mEditionGuid.equalsIgnoreCase(editionGuid)){
                            found = stub;
                            break;
                        }
                    }
                }
                if(found != null){
                    mDownloadQueue.remove(found);
                    shouldCheckZipQueue[0] = false;
                }
            }

            // When the cancelled edition was still queued, the queue is not advanced.
            if(shouldCheckZipQueue[0]){
                checkZipQueue();
            }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole saved-editions map, adds or replaces the edition under its GUID, rewrites
	 * the file, then stores the current time as the edition's timestamp. An edition with an empty
	 * GUID is ignored.
	 */
	public static void saveEdition(EditionStub edition)
	{
		try
		{
			//START Load existing saved editions
			if(edition != null && !TextUtils.isEmpty(edition.mEditionGuid)){
				HashMap<String,EditionStub> editions = SavedReaderContentIO.loadSavedEditions(mApplication);
				editions.put(edition.mEditionGuid, edition);

				SavedReaderContentIO.saveToFile(mApplication, editions, "savedEditions.bodge");
				saveEditionTimestamp(edition);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Uses the current time in milliseconds as the edition's save time. clearOldEditions compares
     * against it, and commit writes it synchronously before returning.
     */
    protected static void saveEditionTimestamp(EditionStub edition){

        try{
            //Start - Get SharedPreferences for Edition timestamps
            SharedPreferences editionTimeStamps = mApplication.getSharedPreferences(EDITION_DOWNLOADSTAMPS, Context.MODE_PRIVATE);
            editionTimeStamps.edit().putLong(edition.mEditionGuid, System.currentTimeMillis()).commit();
            //END - Save timestamp for Edition
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the save time, which makes the edition one that hasEditionsWithoutTimestamps
     * reports.
     */
    protected static void removeEditionTimestamp(EditionStub edition){
        try{
            //Start - Get SharedPreferences for Edition timestamps
            SharedPreferences editionTimeStamps = mApplication.getSharedPreferences(EDITION_DOWNLOADSTAMPS, Context.MODE_PRIVATE);
            editionTimeStamps.edit().remove(edition.mEditionGuid).commit();
            //END - Remove timestamp for Edition
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Walks filesDir/pdfs/<publication>/<edition>/. For each edition that is not saved, it deletes
	 * every page file not backing a saved page, then tries to delete the edition folder if no page
	 * was kept. Saved editions are left untouched. The saved-editions store is reloaded for every
	 * edition folder.
	 */
	public static void deletePageCache(){
		try
		{
			//START Get Files Directory
			String pagesFolderLocation = mApplication.getFilesDir().toString() + "/pdfs/";
			//END Get Files Directory
			
			//START Get File for the pages Directory
			File pagesFolder = new File(pagesFolderLocation);
			//END Get File for the pages Directory
			
			if(pagesFolder.exists()){
				final File[] pubFolders = pagesFolder.listFiles();
				for(File file : pubFolders){
					if(file.isDirectory()){
						File pubFolder = new File(file.getPath());
						if(pubFolder.exists()){
							final File[] edFolders = pubFolder.listFiles();
							for(File fileT : edFolders){
								if(fileT.isDirectory()){
									File editionFolder = new File(fileT.getPath());
									if(editionFolder.exists()){
										String editionGuid = editionFolder.getName();
										// Editions that are saved as a whole keep all their page
										// files.
										boolean isDownloaded = isDownloadedEdition(editionGuid);
										if(!isDownloaded){
											//START Edition Not Downloaded. Is it a downloaded page?
											final File[] pageFolders = editionFolder.listFiles();
											boolean canDelete = true;
											if(pageFolders.length > 0){
												for(File pageFile : pageFolders){
													File pageFolder = new File(pageFile.getName());
													String pageGuid = pageFolder.getName();
													// Page file names are matched against the hash of
													// each saved page's pdfUrl, the same scheme
													// isDownloadedPage uses.
													boolean isDownloadedPage = isDownloadedPage(pageGuid);
													if(isDownloadedPage){
														canDelete = false;
													}else{
														//START Delete the Page as it is no longer needed.
														pageFile.delete();
														//END Delete the Page as it is no longer needed.
													}
												}
											}
											//START Delete if entire Edition Folder if it is not being used any more
											if(canDelete){
												// java.io.File.delete removes a directory only when
												// it is empty, so the folder stays if any file in it
												// could not be deleted.
												fileT.delete();
											}
											//END Delete if entire Edition Folder if it is not being used any more
											//END Edition Not Downloaded. Is it a downloaded page?
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear scan over the saved pages, comparing the hash of each pdfUrl with pageGuid, ignoring
	 * case. Returns false when there are no saved pages.
	 */
	public static boolean isDownloadedPage(String pageGuid){
		try
		{
			ArrayList<SavedReaderPage> savedPages = getSavedPages();
			if(savedPages != null){
				for(SavedReaderPage page : savedPages){
					if(pageGuid.equalsIgnoreCase(ReaderManager.hash(page.pdfUrl))){
						return true;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes the edition from the saved map and rewrites the file, then deletes the files of the
	 * stored copy rather than of the argument, and removes the timestamp. The tracking listener is
	 * told even when the edition was not saved.
	 */
	public static void deleteEdition(EditionStub edition){
		try
		{		
			if(edition != null){
				//START Load existing saved editions
				HashMap<String,EditionStub> editions = SavedReaderContentIO.loadSavedEditions(mApplication);
				if(editions != null && editions.size() > 0){
					// The stored stub is fetched before removal, because its fields, not the
					// caller's, decide which files are deleted.
					EditionStub cache = editions.get(edition.mEditionGuid);
					editions.remove(edition.mEditionGuid);
					SavedReaderContentIO.saveToFile(mApplication, editions, "savedEditions.bodge");
					
					//START delete single edition from file system
					SavedReaderContentIO.deleteEdition(mApplication, cache);
                    removeEditionTimestamp(edition);
					//END delete single edition from file system
				}
			}
            if (mTrackingListener != null)
                mTrackingListener.editionDeleted(edition);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the files of every saved edition. The saved-editions map and the timestamps are not
	 * changed here.
	 */
	public static void deleteAllEditions(){
		try
		{	
			ArrayList<EditionStub> savedEditions = getSavedEditions();
			if(savedEditions != null && savedEditions.size() > 0){
				for(EditionStub edition : savedEditions){
					SavedReaderContentIO.deleteEdition(mApplication, edition);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null rather than an empty list when nothing is saved, so callers must check for
	 * null.
	 */
	public static ArrayList<EditionStub> getSavedEditions(){

		try
		{			
			//START Load existing saved editions
			HashMap<String,EditionStub> editions = SavedReaderContentIO.loadSavedEditions(mApplication);
			if(editions != null && editions.size() > 0){
				return new ArrayList<EditionStub>(editions.values());
			}
			//END Load existing saved editions
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same null-instead-of-empty rule as getSavedEditions.
	 */
	public static ArrayList<SavedReaderPage> getSavedPages(){

		try
		{			
			//START Load existing saved pages
			HashMap<String,SavedReaderPage> pages = SavedReaderContentIO.loadSavedPages(mApplication);
			if(pages != null && pages.size() > 0){
				return new ArrayList<SavedReaderPage>(pages.values());
			}
			//END Load existing saved pages
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Removes the page from the saved map by its name, rewrites the pages file, then deletes the
	 * page's files. Nothing happens if no pages are saved.
	 */
	public static void deletePage(SavedReaderPage page){
		if(page != null)
		try
		{			
			//START Load existing saved pages
			HashMap<String,SavedReaderPage> pages = SavedReaderContentIO.loadSavedPages(mApplication);
			if(pages != null && pages.size() > 0){
				pages.remove(page.name);
				SavedReaderContentIO.saveToFile(mApplication, pages, "savedEditionPages.bodge");
				SavedReaderContentIO.deletePage(mApplication, page);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a long launch link from the edition GUID, adding the page number unless the whole
	 * edition is shared, then shows a spinner and asks the shortener for a short link. On success
	 * the returned "id" is shared, and on error the long link is shared instead. The tracking
	 * listener is told right away, without waiting for the share.
	 */
	public static void doShare(final Context context, final EditionStub edition, final String pageNumber, final boolean isEdition){
		try
		{			
			String shareText = "";
			shareText += "https://editions.example/launch.aspx?eid=" + edition.mEditionGuid;
			if(!isEdition)
				shareText += "&pnum=" + pageNumber;
			
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("longUrl", shareText);
			
			final String shareContent = shareText;
			
			// The context must be able to host a dialog, such as an activity, because
			// showLoadingSpinner builds a ProgressDialog from it.
			showLoadingSpinner(context);
			shortenUrl(context, jsonObj, new RegFinishedListener(){

				@Override
				public void onFinished(JSONObject response) {
					try {
						if (context != null)
                        {
                            hideLoadingSpinner();
                            // The title gets the translated word for page and the page number only
                            // for page shares, for example publication name, edition name, page
                            // word and 4.
                            String title = edition.mPubName + " " + edition.mName +
                                    ((!isEdition)? (" " + mTranslatedPage + " " + pageNumber) : "");
                            shareWithIntent(context, title, response.getString("id"));
                        }
					} catch (Exception e) {
                        e.printStackTrace();
					}
				}

				@Override
				public void onErrored(VolleyError error) {
					try {
						if(context != null){
                            hideLoadingSpinner();
                            String title = edition.mPubName + " " + edition.mName +
                                    ((!isEdition)? (" " + mTranslatedPage + " " + pageNumber) : "");
                            // Falls back to the long link so sharing still works without the
                            // shortener.
                            shareWithIntent(context, title, shareContent);
                        }
					} catch (Exception e) {
                        e.printStackTrace();
					}
				}
				
			});
			if (mTrackingListener != null)
                mTrackingListener.share(edition, pageNumber);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any earlier reference without dismissing it first.
	 */
	protected static void showLoadingSpinner(Context context){
        try
        {
            mLoadingSpinner = new ProgressDialog(context);
            mLoadingSpinner.setIndeterminate(true);
            mLoadingSpinner.setMessage(mTranslatedLoading);
            mLoadingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mLoadingSpinner.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Setting the field to null lets a second call do nothing.
	 */
	protected static void hideLoadingSpinner(){
        try
        {
            if(mLoadingSpinner != null){
                mLoadingSpinner.dismiss();
                mLoadingSpinner = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}

	/**
	 * Sends a plain-text share whose body reads as the title, a dash, the translated share text,
	 * then the link, shown in a chooser titled with the translated prompt and an ellipsis.
	 */
	protected static void shareWithIntent(Context context, String title, String content)
	{
		try
		{
			final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, title + " - " + mTranslatedShareContent + " " + content);
            sendIntent.setType("text/plain");
            String chooser = mTranslatedShareTitle + mApplication.getResources().getString(R.string.ellipsis);
            context.startActivity(Intent.createChooser(sendIntent, chooser));
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
	}

	/**
	 * Uses the cover size calculated in init as the height.
	 */
	public static void downloadPageThumbnail(final int pageNumber, final String mPublicationGuid, final String mEditionGuid)
	{
		try
		{
            downloadPageThumbnail(pageNumber, mPublicationGuid, mEditionGuid, mEditionCoverSize);
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
	}

    /**
     * Builds the thumbnail URL from the image template ({EID}, {HEIGHT}) plus page number and
     * publication GUID, and names the local file with the hash of that URL under
     * pdfs/<publication>/<edition>/. A request is made only when that file is missing and the
     * device is online. The bitmap response is ignored, and the image is kept through the
     * permanent cache entry handed to cacheListener.
     */
    public static void downloadPageThumbnail(final int pageNumber, final String mPublicationGuid, final String mEditionGuid, String size)
    {
        try
        {
            String imageUrl;
            String rootLocation = mApplication.getFilesDir().toString() + "/pdfs/";
            rootLocation += mPublicationGuid + "/" + mEditionGuid + "/";
            imageUrl = getString(R.string.urls_getImage).replace("{EID}", mEditionGuid).replace("{HEIGHT}", size) +
                    "&pnum=" + Integer.toString(pageNumber) +
                    "&pguid=" + mPublicationGuid;

            String thumbNailName = hash(imageUrl);

            File file = new File(rootLocation + thumbNailName);

            if(Consts.isDebug)
                Log.w(TAG, "PageThumbnail for download: " + imageUrl);

            if(!file.exists() && StaticUtils.isConnected(mApplication)){

                CustomImageRequest cimg = new CustomImageRequest(imageUrl, new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap arg0) {
                        //Do Nothing
                    }
                }, 0, 0, null, null);
                // Seeds the request with any entry the permanent cache already has for this URL.
                cimg.setCacheEntry(RequestQueueSingleton.getInstance().getPermCache().get(imageUrl));
                cimg.mOriginalUrl = imageUrl;
                cimg.cacheListener = new CacheListener() {
                    @Override
                    public void cacheEntry(Cache.Entry entry, String url) {
                        try
                        {
                            RequestQueueSingleton.getInstance().getPermCache().put(url, entry);
                        }catch(OutOfMemoryError oome){
                            oome.printStackTrace();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                cimg.setShouldCache(true);
                RequestQueueSingleton.getInstance().addToRequestQueue(cimg);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Posts the JSON to the shortener URL from resources, with the key resource appended as a
	 * query parameter, and forwards the reply or the Volley error to the caller's listener.
	 */
	public static void shortenUrl(Context context, final JSONObject jObject, final RegFinishedListener urlShortenListener)
	{
		try
		{
			Listener<JSONObject> success = new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject obj) {
					try {
						urlShortenListener.onFinished(obj);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
				
			};
			
			ErrorListener failure = new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					try {
                        urlShortenListener.onErrored(arg0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
				
			};
			
			String baseURL = context.getString(R.string.urls_shortenurl);
			JsonObjectRequest jsonPost = new JsonObjectRequest(Method.POST, baseURL  
					+ "?key=" + context.getString(R.string.shortenurlkey)
					, jObject, success, failure);
			// Caching is turned off so each share gets a fresh reply.
			jsonPost.setShouldCache(false);
			// 5000 ms initial timeout, up to 2 retries, and the default backoff multiplier.
			jsonPost.setRetryPolicy(
				    new DefaultRetryPolicy(5000, 
				    		2, 
				            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestQueueSingleton.getInstance().getRequestQueue().add(jsonPost);
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
	}

    /**
     * Uses the default publication GUID from resources.
     */
    public static void downloadEditions(){
        downloadEditions(mApplication.getString(R.string.publicationGuid));
    }

    /**
     * When mAppId is not the literal "3091", the editions URL is built from the resource template
     * plus the publication GUID. Otherwise the mEditionsUrl already stored, possibly null, is
     * passed on unchanged.
     */
    public static void downloadEditions(String publicationGuid){
		if(!mAppId.equals("3091")) {
            mEditionsUrl = mApplication.getString(R.string.urls_getEditions) + publicationGuid;
        }
        downloadEditions(publicationGuid, mEditionsUrl);
	}

	/**
	 * Loads an edition list. When online and not on a slow connection it requests the URL,
	 * otherwise it parses the permanent-cache entry. A network failure falls back to the permanent
	 * cache too. Parsing goes through parseEditions, which tells the listeners. An empty
	 * publication GUID fails straight away.
	 */
	public static void downloadEditions(final String publicationGuid, String url)
	{
        try
        {
            if(!TextUtils.isEmpty(publicationGuid)){
                final RequestQueueSingleton rq = RequestQueueSingleton.getInstance();
                DownloadListener mEditionListener = new DownloadListener() {

                    @Override
                    public void onSuccess(final String url, final boolean fromCache, final Cache.Entry entry) {
                        try
                        {
                            parseEditions(url, fromCache, entry);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String url, DownloadError error) {
                        try
                        {
                            // Parses the cached copy only when it has data. Otherwise only the
                            // single editions listener hears of the failure.
                            Cache.Entry cached = RequestQueueSingleton.getInstance().getPermCacheEntry(url);
                            if (cached != null && cached.data != null)
                                parseEditions(url, true, cached);
                            else if(mEditionsDownloadlistener != null)
                                mEditionsDownloadlistener.editionsFailed();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAddedToDownloadQueue() {
                        //Do Nothing
                    }

                };

                if(Consts.isDebug)
                    Log.w(TAG, "Editions url: " + url);

                // A slow connection is treated like no connection, so cached data is preferred
                // over a slow request.
                if(StaticUtils.isConnected(mApplication) && !NetworkHandler.isSlowConnection){
                    rq.download(url, false, mEditionListener);
                } else {
                    Cache.Entry cacheEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(url);
                    if(cacheEntry != null)
                        parseEditions(url, true, cacheEntry);
                    else {
                        if(mEditionsDownloadlistener != null)
                            mEditionsDownloadlistener.editionsFailed();
                        // In the offline path with no cache entry, both the single listener and
                        // the per-publication listener are told.
                        if(mEditionsDownloadlisteners != null && mEditionsDownloadlisteners.size() > 0 && mEditionsDownloadlisteners.get(publicationGuid) != null) {
                            mEditionsDownloadlisteners.get(publicationGuid).editionsFailed();
                            if (Consts.isDebug)
                                Log.e("devuser", "url: " + url);
                        }
                    }
                }
            }else{
                if(mEditionsDownloadlistener != null)
                    mEditionsDownloadlistener.editionsFailed();
                if(mEditionsDownloadlisteners != null && mEditionsDownloadlisteners.size() > 0 && mEditionsDownloadlisteners.get(publicationGuid) != null)
                    mEditionsDownloadlisteners.get(publicationGuid).editionsFailed();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}

    /**
     * Loads one edition from the single-edition URL template ({EGUID}), using the same network,
     * then permanent-cache, then failure order as downloadEditions. It notifies only the listener
     * passed in.
     */
    public static void downloadSingleEdition(String editionGuid, final SingleEditionDownloadListener listener){
        try{
            String url = mApplication.getString(R.string.urls_editionSingle).replace("{EGUID}", editionGuid);
            final RequestQueueSingleton rq = RequestQueueSingleton.getInstance();
            DownloadListener mEditionListener = new DownloadListener() {

                @Override
                public void onSuccess(final String url, final boolean fromCache, final Cache.Entry entry) {
                    try
                    {
                        parseSingleEdition(url, fromCache, entry, listener);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String url, DownloadError error) {
                    try
                    {
                        Cache.Entry entry = RequestQueueSingleton.getInstance().getPermCacheEntry(url);
                        if (entry != null && entry.data != null)
                            parseSingleEdition(url, true, entry, listener);
                        else if (listener != null)
                            listener.editionFailed();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAddedToDownloadQueue() {
                    //Do Nothing
                }

            };

            if(Consts.isDebug)
                Log.w(TAG, "Editions url: " + url);

            if(StaticUtils.isConnected(mApplication) && !NetworkHandler.isSlowConnection){
                rq.download(url, false, mEditionListener);
            } else {
                Cache.Entry cacheEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(url);
                if(cacheEntry != null)
                    parseSingleEdition(url, true, cacheEntry, listener);
                else
                    listener.editionFailed();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the entry with the charset from its headers and takes the publication GUID from the
     * URL. For "...&publicationguid=ABC" this gives "ABC". For
     * "...?pubguid=ABC&month=X&preview..." it gives "ABC" with month "month=X", whose 7 characters
     * pass the length check, so the list is stored under "ABCmonth=X". Without &preview,
     * everything after "&" becomes the month. If no GUID is found, nothing is stored and no
     * listener is called.
     */
    protected static void parseEditions(String url, boolean fromCache, final Cache.Entry entry)
    {
        try
        {
            String dataAsString = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
            String publicationGuid = "";
            String month = null;
            int pos = url.indexOf("&publicationguid=");
            if(pos != -1){
                // substring(pos + 1) starts after the "&", and the replace then strips the
                // parameter name.
                publicationGuid = url.substring(pos + 1).replace("publicationguid=", "");
            }else if(url.contains("&month=")){
                int pos1 = url.indexOf("?pubguid=");
                int pos2 = url.indexOf("&month=");
                publicationGuid = url.substring(pos1 + 1, pos2).replace("pubguid=", "");
                int pos3 = url.indexOf("&preview");
                if(pos3 > -1){
                    String temp = url.substring(pos2 + 1, pos3);
                    // More than 6 characters means something follows "month=".
                    if(temp.length() > 6)
                        month = temp;
                }else
                    month = url.substring(pos2 + 1);
            }
            if(!TextUtils.isEmpty(publicationGuid)){
                final ArrayList<EditionStub> editions = EditionsParser.parse(dataAsString, publicationGuid);
                if(editions != null){
                    if(!TextUtils.isEmpty(publicationGuid)){
                        // Monthly lists get their own key, so they never replace the publication's
                        // main list that getDefaultEdition reads.
                        if(TextUtils.isEmpty(month))
                            mEditionStubs.put(publicationGuid, editions);
                        else
                            mEditionStubs.put(publicationGuid + month, editions);
                        if(mEditionsDownloadlistener != null)
                            mEditionsDownloadlistener.editionsDownloaded(editions);
                        if(mEditionsDownloadlisteners != null && mEditionsDownloadlisteners.size() > 0 && mEditionsDownloadlisteners.get(publicationGuid) != null)
                            mEditionsDownloadlisteners.get(publicationGuid).editionsDownloaded(editions);
                        // Only responses that came from the network are passed to fileWasGood.
                        if(!fromCache)
                            RequestQueueSingleton.getInstance().fileWasGood(url, entry);
                    }
                }else{
                    if(mEditionsDownloadlistener != null)
                        mEditionsDownloadlistener.editionsFailed();
                    if(mEditionsDownloadlisteners != null && mEditionsDownloadlisteners.size() > 0 && mEditionsDownloadlisteners.get(publicationGuid) != null)
                        mEditionsDownloadlisteners.get(publicationGuid).editionsFailed();
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decodes the entry with its header charset and parses one edition. Null from the parser means
     * failure, and only network responses are passed on to fileWasGood.
     */
    protected static void parseSingleEdition(String url, boolean fromCache, final Cache.Entry entry, SingleEditionDownloadListener listener)
    {
        try
        {
            String dataAsString = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
            final EditionStub edition = EditionsParser.parseSingleEdition(dataAsString);
            if(edition != null){
                if(listener != null)
                    listener.editionDownloaded(edition);
                if(!fromCache)
                    RequestQueueSingleton.getInstance().fileWasGood(url, entry);
            }else if(listener != null)
                listener.editionFailed();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Default publication from resources. Returns null when the resource is empty.
	 */
	public static EditionStub getDefaultEdition()
	{
		try
		{
			String defaultPublicationGuid = mApplication.getString(R.string.publicationGuid);
			if(!TextUtils.isEmpty(defaultPublicationGuid)){
				return getDefaultEdition(defaultPublicationGuid);
			}
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first edition of the publication's main list, not a monthly one, or null until
	 * parseEditions has stored that list.
	 */
	public static EditionStub getDefaultEdition(String publicationGuid)
	{
		try
		{
			if(mEditionStubs != null && mEditionStubs.size() > 0 && !TextUtils.isEmpty(publicationGuid)){
                ArrayList<EditionStub> editions = mEditionStubs.get(publicationGuid);
				if(editions != null && editions.size() > 0){
					EditionStub edition = editions.get(0);
					return edition;
				}
			}
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
		return null;
	}

    /**
     * Fills the zip template. For a phone, {PLATFORMID} becomes "3"; on other devices it becomes
     * "1". Returns null if anything fails, for example before init has set the template.
     */
    public static String getEditionZipUrl(String editionGuid, String publicationGuid){
        String zipUrl = null;
        try
        {
            zipUrl = mEditionZipUrl.replace("{EGUID}", editionGuid).replace("{PUBGUID}", publicationGuid);
            zipUrl = zipUrl.replace("{APP_ID}", ReaderManager.mAppId);
            zipUrl = zipUrl.replace("{PLATFORMID}",(ReaderManager.mIsPhone)? "3" : "1");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            zipUrl = null;
        }
        return zipUrl;
    }

    /**
     * Checks the feeds folder. Calling it creates that folder if it is missing.
     */
    public static boolean fileExists(String url){
        try
        {
            File feedFile = getExistingFileForUrl(url);
            if(feedFile.exists())
                return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the URL's file exists in either the edition's pdfs folder or the shared feeds
     * folder.
     */
    public static boolean editionFeedFileExists(String url, String editionGuid, String publicationGuid){
        try
        {
            File editionFeedFile = getExistingEditionFeedFileForUrl(url, editionGuid, publicationGuid);
            if(editionFeedFile.exists() || getExistingFileForUrl(url).exists())
                return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates pdfs/<publication>/<edition>/ as a side effect and names the file with the hash of
     * the URL exactly as given. getExistingFileForUrl normalises the URL first, so the same URL
     * can map to different names in the two folders.
     */
    public static File getExistingEditionFeedFileForUrl(String url, String editionGuid, String publicationGuid){
        File feedFile = null;
        try
        {
            File feedsDirectory = new File(mApplication.getFilesDir() + "/pdfs/" + publicationGuid + "/" + editionGuid + "/");
            if(!feedsDirectory.exists())
                feedsDirectory.mkdirs();

            feedFile = new File(feedsDirectory, ReaderManager.hash(url));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return feedFile;
    }

    /**
     * The URL is normalised before hashing, so URLs that PS_HttpUtils.normalizeUrl makes equal
     * share one file in filesDir/feeds.
     */
    public static File getExistingFileForUrl(String url){
        File feedFile = null;
        try
        {
            File feedsDirectory = new File(mApplication.getFilesDir() + "/feeds");
            if(!feedsDirectory.exists())
                feedsDirectory.mkdirs();
            feedFile = new File(feedsDirectory, ReaderManager.hash(PS_HttpUtils.normalizeUrl(url)));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return feedFile;
    }

    /**
     * Keeps one preferences file per edition, keyed by page-group URL, and writes it synchronously
     * with commit.
     */
    public static void saveCacheBuster(String editionGuid, String pageGroupUrl, String cacheBusterId){
        try
        {
			SharedPreferences hashes = mApplication.getSharedPreferences(CACHE_BUSTER + editionGuid, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = hashes.edit();
            editor.putString(pageGroupUrl, cacheBusterId);
			editor.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when no id was stored or reading fails.
     */
    public static String getCacheBuster(String editionGuid, String pageGroupUrl){
        String cacheBuster = "";
        try
        {
            SharedPreferences hashes = mApplication.getSharedPreferences(CACHE_BUSTER + editionGuid, Context.MODE_PRIVATE);
            cacheBuster = hashes.getString(pageGroupUrl, "");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cacheBuster;
    }

    /**
     * Package name, or "(null)" before init. The value is part of the download title that
     * queryDownloads compares against.
     */
    public static String getName(){
        String name = "(null)";
        try
        {
            name = mApplication.getPackageName();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Recovers downloads after a restart in three passes. Pending "downloadmanager" records whose
     * system download finished are queued for unzipping, and running or paused ones are marked as
     * downloading. Any backup downloads still tracked in memory are restarted. Then "backup"
     * records that are neither finished nor tracked are deleted, and their editions are marked as
     * downloading. Any exception stops all later passes.
     */
    public static void queryDownloads(){
        try
        {
            HashMap<Long, DownloadStub> downloads = mDownloadManager.queryExistingDownloads();
            if(downloads != null && downloads.size() > 0){
                ArrayList<DownloadStub> waitingDownloads = mDownloadManager.queryForWaitingDownloads("downloadmanager");
                if(waitingDownloads != null && waitingDownloads.size() > 0){
                    String editionDownloadingTitle = ReaderManager.getName() + " " + mApplication.getString(R.string.downloadManager_downloadingEdition);
                    for(DownloadStub packet : waitingDownloads){
                        if(packet.status == DownloadManager.STATUS_PENDING){
                            // Joins the stored record to the system download by id. Only records
                            // still marked pending are considered.
                            DownloadStub origPacket = downloads.get(packet.id);
                            if(origPacket != null){
                                if(origPacket.status == DownloadManager.STATUS_SUCCESSFUL && !TextUtils.isEmpty(origPacket.localUri)){

                                    String localUri = origPacket.localUri;
                                    if(android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon")){
                                        localUri = localUri.replace("downloads/all_downloads", "downloads/my_downloads");
                                    }

                                    // Opening the descriptor checks the downloaded file is still
                                    // readable. A missing file throws and ends the whole method.
                                    ParcelFileDescriptor pfd = mApplication.getContentResolver().openFileDescriptor(Uri.parse(localUri), "r");

                                    // The title check keeps only downloads started by
                                    // attemptDownload in this package, since getName() is part of
                                    // the title.
                                    if(pfd != null && origPacket.title.equalsIgnoreCase(editionDownloadingTitle)){
                                        mWaitingDownloads.add(origPacket);
                                    }
                                }else if(origPacket.status == DownloadManager.STATUS_RUNNING || origPacket.status == DownloadManager.STATUS_PAUSED){

                                    EditionStub edition = EditionStub.fromString(origPacket.description);
                                    // An empty listener list makes isDownloadingEdition report
                                    // true for a download still running in the system, even though
                                    // no callback here will update it.
                                    if(!mEditionDownloadListeners.containsKey(edition.mEditionGuid))
                                        mEditionDownloadListeners.put(edition.mEditionGuid, new ArrayList<EditionDownloadListener>());
                                }
                            }
                        }
                    }

                    // Starts the chain. Each unzip's internal listener calls handleWaitingDownload
                    // again.
                    if(mWaitingDownloads.size() > 0)
                        handleWaitingDownload();
                }
            }

            //Start - Backup Download Checks
            if(mBackupDownloads != null && mBackupDownloads.size() > 0){
                Set<Entry<PS_BinaryFileProgressListener, ZipDownloadStub>> downloadSet = mBackupDownloads.entrySet();
                // Keys are copied first because the loop below removes entries from
                // mBackupDownloads, and removing while iterating its entrySet would throw
                // ConcurrentModificationException.
                ArrayList<PS_BinaryFileProgressListener> listeners = new ArrayList<PS_BinaryFileProgressListener>();
                for(Entry<PS_BinaryFileProgressListener, ZipDownloadStub> entry : downloadSet){
                    listeners.add(entry.getKey());
                }
                if(listeners.size() > 0){
                    for(PS_BinaryFileProgressListener listener : listeners){
                        ZipDownloadStub packet = mBackupDownloads.get(listener);
                        EditionStub edition = packet.mEditionStub;
                        String url = packet.mZipUrl;
                        mBackupDownloaders.remove(url);
                        mBackupDownloads.remove(listener);
                        if(mDownloadManager != null){
                            long downloadId = packet.mDownloadId;
                            // The old record is deleted because attemptBackupDownload saves a new
                            // one under a new counter id.
                            mDownloadManager.deleteDataFromDatabase(downloadId);
                        }
                        // Removing the URL from mBackupDownloaders first is what lets
                        // attemptBackupDownload start it again.
                        attemptBackupDownload(packet);
                        if(!mEditionDownloadListeners.containsKey(edition.mEditionGuid))
                            mEditionDownloadListeners.put(edition.mEditionGuid, new ArrayList<EditionDownloadListener>());
                    }
                }
            }

            //Ensure we have no "ghost" download requests...
            ArrayList<DownloadStub> waitingBackupDownloads = mDownloadManager.queryForWaitingDownloads("backup");
            if(waitingBackupDownloads != null && waitingBackupDownloads.size() > 0){
                for(DownloadStub down : waitingBackupDownloads){
                    // 7 is the status that the backup finished() callback saves, so records with
                    // that status are kept.
                    if(down.status != 7){
                        boolean shouldBeCleared = true;
                        if(mBackupDownloads != null && mBackupDownloads.size() > 0){
                            Set<Entry<PS_BinaryFileProgressListener, ZipDownloadStub>> downloadSet = mBackupDownloads.entrySet();

                            for(Entry<PS_BinaryFileProgressListener, ZipDownloadStub> entry : downloadSet){
                                ZipDownloadStub pack = entry.getValue();
                                String url = pack.mZipUrl;
                                // A record whose URL matches a backup download still tracked in
                                // memory is kept.
                                if(down.uri.equals(url)){
                                    shouldBeCleared = false;
                                }
                            }
                        }
                        if(shouldBeCleared){
                            EditionStub edition = EditionStub.fromString(down.description);
                            // Only editions not already tracked have their record deleted. They
                            // are then given an empty listener list, which marks them as
                            // downloading.
                            if(!mEditionDownloadListeners.containsKey(edition.mEditionGuid)){
                                mDownloadManager.deleteDataFromDatabase(down.id);
                                mEditionDownloadListeners.put(edition.mEditionGuid, new ArrayList<EditionDownloadListener>());
                            }
                        }
                    }
                }
            }
            //END - Backup Download Checks
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pops the most recently added waiting download. Each unzip started here calls back into this
     * method when it finishes or fails, until the stack is empty.
     */
    protected static void handleWaitingDownload(){
        try
        {
            if(mWaitingDownloads.size() > 0){
                DownloadStub packet = mWaitingDownloads.pop();
                unzipEdition(packet);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a null edition or an empty GUID. The exception thrown for those cases is
     * caught and printed just below.
     */
    public static long calculateSizeForEdition(EditionStub edition){
        long size = 0;
        try
        {
            if(edition == null)
                throw new Exception("Error - Edition is null");
            else if(TextUtils.isEmpty(edition.mPubGuid) || TextUtils.isEmpty(edition.mEditionGuid))
                throw new Exception("Error - PublicationGuid ["+edition.mPubGuid+"] or EditionGuid ["+edition.mEditionGuid+"] is null / empty");
            else
                size = SavedReaderContentIO.getEditionDownloadSize(mApplication, edition.mPubGuid, edition.mEditionGuid);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Sums the stored size of every saved edition. Returns 0 when none are saved.
     */
    public static long calculateSizeForDownloads(){
        long size = 0;
        try
        {
            ArrayList<EditionStub> savedEditions = getSavedEditions();
            if(savedEditions != null && savedEditions.size() > 0)
                for(EditionStub stub : savedEditions){
                    long editionSize = SavedReaderContentIO.getEditionDownloadSize(mApplication, stub.mPubGuid, stub.mEditionGuid);
                    size+=editionSize;
                }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Passes the timeout to the download manager when it exists.
     */
    public static void setFailureTimeout(int timeout){
        try
        {
            if(mDownloadManager != null)
                mDownloadManager.setFailureTimeOut(timeout);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isOnline(){
        return StaticUtils.isConnected(mApplication);
    }

    /**
     * Fills the page-groups template with the app id, edition GUID and the same platform id rule
     * as getEditionZipUrl. Returns null on any failure.
     */
    public static String getEditionPagesUrl(EditionStub edition){
        String url = null;
        try
        {
            url = mApplication.getString(R.string.urls_editionPages);
            url = url.replace("{APP_ID}", ReaderManager.mAppId);
            url = url.replace("{EGUID}", edition.mEditionGuid);
            url = url.replace("{PLATFORMID}",(ReaderManager.mIsPhone)? "3" : "1");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            url = null;
        }
        return url;
    }

    public static String getString(int resId){
        return mApplication.getString(resId);
    }

    /**
     * Every cache file name in this class comes from this, so changing the hasher changes every
     * name and orphans files already on disk.
     */
    public static String hash(String input){
        return mHasher.hash(input);
    }

    /**
     * Searches every stored list, monthly ones included, and returns the first edition whose GUID
     * matches ignoring case, or null.
     */
    public static EditionStub findEdition(String editionGuid){
        try
        {
            if(!TextUtils.isEmpty(editionGuid)){
                Set<Entry<String, ArrayList<EditionStub>>> stubSet = mEditionStubs.entrySet();
                for(Entry<String, ArrayList<EditionStub>> entry : stubSet){
                    ArrayList<EditionStub> stubs = entry.getValue();
                    for(EditionStub edition : stubs){
                        if(editionGuid.equalsIgnoreCase(edition.mEditionGuid)){
                            return edition;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<String> getCustomCookies(String url, ArrayList<String> cookies){
        try
        {
            if(cookies != null && cookies.size() > 0){
                String urlDomain = getDomainName(url);
                ArrayList<String> cookiesInQuestion = new ArrayList<String>();
                if(!TextUtils.isEmpty(urlDomain)){
                    for(String cookie : cookies){
                        String[] cookie_test = cookie.split(";");
                        if(cookie_test.length > 1){
                            // The domain test reads only the second segment, so it works only when
                            // the domain attribute comes right after the name=value pair.
                            String[] tester = cookie_test[1].split("=");
                            if(tester[1].equals(urlDomain) || tester[1].equals("." + urlDomain)){
                                cookiesInQuestion.add(cookie_test[0]);
                            }
                        }else{
                            cookiesInQuestion.add(cookie);
                        }
                    }
                    if(cookiesInQuestion.size() > 0)
                        return cookiesInQuestion;
                }

                // Fallback: this reuses the list created above, which is still empty here because
                // a match would already have been returned.
                for(String cook : cookies){
                    String[] cook_test = cook.split(";");
                    cookiesInQuestion.add(cook_test[0]);
                }

                return cookiesInQuestion;
			}	
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
		return null;
	}

    public static String getDomainName(String url) throws URISyntaxException
    {
        String domain = null;
        try
        {
            URI uri = new URI(url);
            domain = uri.getHost();
            if(domain.startsWith("www."))
            {
                domain = domain.substring(4);
            }
            else if(domain.startsWith("feeds."))
            {
                domain = domain.substring(5);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            domain = null;
        }
        return domain;
    }

    /**
     * Downloads the zip directly with PS_LastModifiedDownloader instead of the system download
     * manager. Its listener reports progress as the first half, unzips on finish, and on a hard
     * failure cleans up and advances the queue. The stub gets an id from a persistent counter and
     * a pending "backup" record, so queryDownloads can find it after a restart. A URL that already
     * has a backup downloader is ignored.
     */
    protected static void attemptBackupDownload(final ZipDownloadStub zipDownloadStub){
        try
        {
            final String zipUrl = zipDownloadStub.mZipUrl;

            if(!TextUtils.isEmpty(zipUrl) && !mBackupDownloaders.containsKey(zipUrl)){
                PS_BinaryFileProgressListener listener = new PS_BinaryFileProgressListener() {
                    @Override
                    public void updateProgress(Integer progress) {
                        try{
                            if (Consts.isDebug)
                                Log.i(TAG, "ProgressF: " + progress);

                            // Looks itself up in mBackupDownloads. Once the entry is removed,
                            // further progress calls do nothing.
                            ZipDownloadStub packet = mBackupDownloads.get(this);
                            if(packet != null){
                                if(packet.mProgress != progress.intValue()) {
                                    if (packet.mEditionStub instanceof EditionStub) {
                                        EditionStub stub = (EditionStub) packet.mEditionStub;
                                        // Halved like managed downloads. Progress 80 reports 40.
                                        mEditionProgress.put(stub.mEditionGuid, progress.intValue() / 2);
                                        ArrayList<EditionDownloadListener> listeners = mEditionDownloadListeners.get(stub.mEditionGuid);
                                        if (listeners != null && listeners.size() > 0) {
                                            for (EditionDownloadListener listener : listeners) {
                                                listener.updateEditionProgress(progress.intValue() / 2);
                                            }
                                        }
                                    }
                                    packet.mProgress = progress.intValue();
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Rewrites the database record with the file name and status 7, which is the
                    // value queryDownloads keeps, then unzips. The zip gate stays set until the
                    // unzip callbacks release it.
                    @Override
                    public void finished() {
                        try{
                            ZipDownloadStub packet = mBackupDownloads.get(this);
                            if(packet != null){
                                EditionStub edition = packet.mEditionStub;
                                String zipFileName = packet.mFileName;
                                String url = packet.mZipUrl;
                                long downloadId = packet.mDownloadId;
                                if(Consts.isDebug)
                                    Log.e(TAG, "Edition downloadedF: " + zipFileName);
                                if(mDownloadManager != null){
                                    mDownloadManager.fileNoLongerNeeded(url);
                                    mDownloadManager.saveDataToDatabase(downloadId, url, zipFileName, edition.toString(), 7, "backup");
                                }
                                unzipEdition(zipFileName, packet);
                                mBackupDownloads.remove(this);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Failures of type NO_NETWORK_PROGRESS_UNFINISHED are ignored, which leaves
                    // the entry in mBackupDownloads so queryDownloads can restart it. Any other
                    // failure cancels and forgets the download, deletes its record and
                    // last-modified data, fails the listeners, resets progress and releases the
                    // gate.
                    @Override
                    public void failed(DownloaderException exception) {
                        try{
                            if(exception.error() != DownloaderException.ERROR.NO_NETWORK_PROGRESS_UNFINISHED){
                                ZipDownloadStub packet = mBackupDownloads.get(this);
                                if(packet != null){
                                    if (packet.mEditionStub instanceof EditionStub) {
                                        EditionStub stub = (EditionStub) packet.mEditionStub;
                                        long downloadId = packet.mDownloadId;
                                        if (Consts.isDebug)
                                            Log.e(TAG, "Download FailedF: " + stub.mName + " [" + stub.mEditionGuid + "] & Exception: " + exception);

                                        String url = getEditionZipUrl(stub.mEditionGuid, stub.mPubGuid);
                                        if (mBackupDownloaders.size() > 0 && mBackupDownloaders.containsKey(url))
                                            mBackupDownloaders.remove(url);

                                        if (mDownloadManager != null) {
                                            mDownloadManager.cancelDownload(url, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));
                                            mDownloadManager.deleteDataFromDatabase(downloadId);
                                        }
                                        LastModifiedManager.deleteLastModified(mApplication, url);
                                        ArrayList<EditionDownloadListener> listeners = mEditionDownloadListeners.get(stub.mEditionGuid);
                                        if (listeners != null && listeners.size() > 0) {
                                            for (EditionDownloadListener listener : listeners) {
                                                listener.editionDownloadFailed(exception);
                                            }
                                            mEditionDownloadListeners.remove(stub.mEditionGuid);
                                        }

                                        mEditionProgress.put(stub.mEditionGuid, 0);
                                    }
                                    mBackupDownloads.remove(this);
                                }
                                // The gate is released and the queue advanced even when no packet
                                // was found, as long as the failure was not the ignored network
                                // case.
                                mIsDownloadingZip = false;
                                checkZipQueue();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                };
                if (Consts.isDebug)
                    Log.i(TAG, "mBackupDownloader Start..." + zipUrl);

                // Each backup download gets a new id from the persistent counter, so ids stay
                // distinct across restarts.
                long downloadId = getBackupDownloadCount();
                zipDownloadStub.mDownloadId = downloadId;
                mBackupDownloads.put(listener, zipDownloadStub);

                ArrayList<String> cookies = null;
                if(zipDownloadStub.mCookies != null){
                    ArrayList<String> customCookies = zipDownloadStub.mCookies;
                    if(customCookies != null && customCookies.size() > 0)
                        cookies = getCustomCookies(zipUrl, customCookies);
                }
                PS_LastModifiedDownloader dl = new PS_LastModifiedDownloader(mApplication, zipDownloadStub.mFileName, false, listener);
                BackupDownloadStub packet = new BackupDownloadStub();
                packet.mDownloader = dl;
                packet.mListener = listener;
                packet.mEditionStub = zipDownloadStub.mEditionStub;
                // Registered in both maps before downloadNow, so early callbacks and
                // cancelEditionDownload can find the downloader.
                mBackupDownloaders.put(zipUrl, packet);
                dl.mCookies = cookies;
                dl.downloadNow(zipUrl);
                if(mDownloadManager != null){
                    // The pending record carries the edition's string form, so queryDownloads can
                    // rebuild the edition with EditionStub.fromString.
                    mDownloadManager.saveDataToDatabase(downloadId, zipUrl, "", zipDownloadStub.mEditionStub.toString(), DownloadManager.STATUS_PENDING, "backup");
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns a counter kept in preferences that increases by one per call and persists across
     * runs. The first call stores and returns 1, the next returns 2, and so on.
     */
    protected static long getBackupDownloadCount(){
        long backupDownloadFileCount = 1;
        try
        {
            SharedPreferences sharedPreferences = mApplication.getSharedPreferences(BACKUPDOWNLOAD_COUNT, Context.MODE_PRIVATE);
            if(sharedPreferences != null){
                if(sharedPreferences.contains("backupDLFileCount")){
                    backupDownloadFileCount = sharedPreferences.getLong("backupDLFileCount", 0);
                    backupDownloadFileCount++;
                }
                sharedPreferences.edit().putLong("backupDLFileCount", backupDownloadFileCount).commit();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return backupDownloadFileCount;
    }

    /**
     * Deletes saved editions whose stored save time is older than the given number of days.
     * Editions without a timestamp are skipped, and a count of 0 or less does nothing.
     */
    public static void clearOldEditions(int daysOldToDelete){
        try{
            if(Consts.isDebug)
                Log.w(TAG, "attempting to delete editions older than ["+daysOldToDelete+"] days");

            if(daysOldToDelete > 0){
                ArrayList<EditionStub> downloadedEditions = getSavedEditions();
                if(downloadedEditions != null && downloadedEditions.size() > 0) {
                    //START Get SharedPreferences for Edition timestamps
                    SharedPreferences editionTimeStamps = mApplication.getSharedPreferences(EDITION_DOWNLOADSTAMPS, Context.MODE_PRIVATE);
                    long currentTime = System.currentTimeMillis();
                    // The 24L literal makes the product a long. For 30 days the product is
                    // 2,592,000,000 ms, which would overflow an int, whose maximum is
                    // 2,147,483,647. For 7 days it is 604,800,000 ms.
                    long daysOldInMilliSeconds = (daysOldToDelete * 24L * 60 * 60 * 1000);
                    for (EditionStub edition : downloadedEditions) {
                        long downloadTimeStamp = editionTimeStamps.getLong(edition.mEditionGuid, -1);
                        if(downloadTimeStamp != -1){
                            // An edition is old when its timestamp is earlier than now minus the
                            // age. With 7 days, a save made 8 days ago is deleted and one made 6
                            // days ago is kept.
                            if((currentTime - daysOldInMilliSeconds) > downloadTimeStamp){
                                if(Consts.isDebug)
                                    Log.w(TAG, "Deleting edition: " + edition.mName);

                                deleteEdition(edition);
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True as soon as one saved edition has no timestamp, which is the case for an edition removed
     * by deleteEdition's timestamp step or saved without one.
     */
    public static boolean hasEditionsWithoutTimestamps(){
        try {
            ArrayList<EditionStub> downloadedEditions = getSavedEditions();
            if(downloadedEditions != null && downloadedEditions.size() > 0) {
                //START Get SharedPreferences for Edition timestamps
                SharedPreferences editionTimeStamps = mApplication.getSharedPreferences(EDITION_DOWNLOADSTAMPS, Context.MODE_PRIVATE);
                for (EditionStub edition : downloadedEditions) {
                    if (!editionTimeStamps.contains(edition.mEditionGuid)) {
                        return true;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every saved edition that has no timestamp, using the same check as
     * hasEditionsWithoutTimestamps.
     */
    public static void clearEditionsWithoutTimestamps(){
        try {
            ArrayList<EditionStub> downloadedEditions = getSavedEditions();
            if(downloadedEditions.size() > 0) {
                //START Get SharedPreferences for Edition timestamps
                SharedPreferences editionTimeStamps = mApplication.getSharedPreferences(EDITION_DOWNLOADSTAMPS, Context.MODE_PRIVATE);
                for (EditionStub edition : downloadedEditions) {
                    if (!editionTimeStamps.contains(edition.mEditionGuid)) {
                        deleteEdition(edition);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one list of saved editions, then editions being downloaded by the manager (the first
     * zip stub of each), then backup downloads, then queued zips. An edition in more than one of
     * these groups appears more than once, since nothing removes duplicates.
     */
    public static ArrayList<Object> getDownloadedAndDownloadingEditions(){
        ArrayList<Object> savedEditions = new ArrayList<Object>();
        try{
            HashMap<String, EditionStub> downloadedEditions = SavedReaderContentIO.loadSavedEditions(mApplication);
            Set<Entry<String, EditionStub>> downloadedEditionsSet = downloadedEditions.entrySet();
            for(Entry<String, EditionStub> downloadedEntry : downloadedEditionsSet){
                EditionStub downloadedEdition = downloadedEntry.getValue();
                if(downloadedEdition != null && !TextUtils.isEmpty(downloadedEdition.mEditionGuid)) {
                    savedEditions.add(downloadedEdition);
                }
            }
            // Reads the download manager's live map directly. It is a ConcurrentHashMap, so
            // iterating it while downloads change does not throw.
            ConcurrentHashMap<String, ManagedDownloadStub> managedDownloads = mDownloadManager.mCurrentDownloads;
            if(managedDownloads != null){
                Set<Entry<String, ManagedDownloadStub>> managedDownloadsSet = managedDownloads.entrySet();
                for(Entry<String, ManagedDownloadStub> entry : managedDownloadsSet){
                    ManagedDownloadStub stub = entry.getValue();
                    if(stub.mZipDownloadStubs != null) {
                        ArrayList<ZipDownloadStub> zipStubs = stub.mZipDownloadStubs;
                        ZipDownloadStub zipStub = zipStubs.get(0);
                        if (zipStub != null) {
                            if(zipStub.mEditionStub instanceof EditionStub) {
                                EditionStub edition = (EditionStub) zipStub.mEditionStub;
                                if (edition != null && !TextUtils.isEmpty(edition.mEditionGuid))
                                    savedEditions.add(edition);
                            }
                        }
                    }
                }
            }
            HashMap<String, BackupDownloadStub> backupDownloads = mBackupDownloaders;
            if(backupDownloads != null){
                Set<Entry<String, BackupDownloadStub>> backupDownloadsSet = backupDownloads.entrySet();
                for(Entry<String, BackupDownloadStub> entry : backupDownloadsSet){
                    BackupDownloadStub stub = entry.getValue();
                    if(stub.mEditionStub != null && !TextUtils.isEmpty(stub.mEditionStub.mEditionGuid))
                        savedEditions.add(stub.mEditionStub);
                }
            }
            if(mDownloadQueue != null && !mDownloadQueue.isEmpty()){
                // Walks from the end of the stack, so queued editions are listed in the order
                // checkZipQueue will start them.
                for(int i = mDownloadQueue.size() - 1; i >= 0; i--){
                    ZipDownloadStub stub = mDownloadQueue.elementAt(i);
                    if(stub.mEditionStub != null && !TextUtils.isEmpty(stub.mEditionStub.mEditionGuid))
                        savedEditions.add(stub.mEditionStub);
                }
            }
            savedEditions.trimToSize();
        }catch(Exception e){
            e.printStackTrace();
        }
        return savedEditions;
    }

    /**
     * Returns the screen's longer side in density-independent pixels, shrunk by 1.4 when that
     * exceeds the shorter side in pixels. For 1080x1920 at density 3: 1080 × (1920 / 1080) / 3 =
     * 640, not above 1080, so 640. For 800x1280 at density 1: 1280 is above 800, so 1280 / 1.4 ≈
     * 914.3, rounded up to 915.
     */
    public static int getEditionCoverSize(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)mApplication.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        float width = dm.widthPixels;
        float height = dm.heightPixels;
        float aspectRatio;
        float dimension;
        if(width > height){
            aspectRatio = width / height;
            dimension = height;
        }else{
            aspectRatio = height / width;
            dimension = width;
        }
        // dimension × aspectRatio works out to the longer side, so this is the longer side divided
        // by density.
        float size = (dimension * aspectRatio) / dm.density;

        if(size > dimension)
            size = (float) (size / 1.4);

        return (int) Math.ceil(size);
    }

	/**
	 * Saves each requested page that is not already saved (same edition GUID, ignoring case, and
	 * same page number): the page is added to the map, thumbnails are requested, and the edition
	 * stub and the pages file are written. Afterwards a toast says whether anything new began
	 * downloading.
	 */
	public static void doPageDownload(Activity activity, EditionStub challengeEdition, ArrayList<SavedReaderPage> pagesToDownload){
		try
		{
		    //START Load existing saved pages
            HashMap<String, SavedReaderPage> savedPages = SavedReaderContentIO.loadSavedPages(mApplication);
            boolean downloading = false;
            for(SavedReaderPage thisPage : pagesToDownload){
                boolean downloadThisPage = true;
                if(savedPages != null && savedPages.size() > 0){
                    Set<Entry<String, SavedReaderPage>> savedPagesSet = savedPages.entrySet();
                    for(Entry<String, SavedReaderPage> entry : savedPagesSet){
                        SavedReaderPage savedReaderPage = entry.getValue();
                        if(savedReaderPage.editionGuid.equalsIgnoreCase(thisPage.editionGuid) && savedReaderPage.pageNumber == thisPage.pageNumber) {
                            downloadThisPage = false;
                        }
                    }
                }
                if(downloadThisPage) {
                    savedPages.put(thisPage.name, thisPage);
                    // Requests the thumbnail under the edition's GUIDs and, further down, under
                    // the page's own GUIDs, so both folders get a copy when they differ.
                    downloadPageThumbnail(thisPage.pageNumber, challengeEdition.mPubGuid, challengeEdition.mEditionGuid);
                    // The edition stub is saved under its own GUID, and the pages map is rewritten
                    // after every new page, not once at the end.
                    SavedReaderContentIO.saveToFile(mApplication, challengeEdition, challengeEdition.mEditionGuid);
                    SavedReaderContentIO.saveToFile(mApplication, savedPages, "savedEditionPages.bodge");
                    if (!downloading)
                        downloading = true;
                    downloadPageThumbnail(thisPage.pageNumber, thisPage.publicationGuid, thisPage.editionGuid);
                }
            }
			// Shows the already-downloaded text unless at least one page was new.
			String toastMessage = mTranslatedAlreadyDownloadedPage;
            if(downloading)
            	toastMessage = mTranslatedDownloadingPage;
            displayToast(activity, toastMessage, false);
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
	}
	
	/**
	 * Toast has to be shown from the UI thread. The toast is shown directly when already on the
	 * main looper, and otherwise posted through runOnUiThread. A null activity does nothing.
	 */
	public static void displayToast(final Activity activity, final String message, final boolean longMessage)
	{
		if(activity != null)
		{
			try
			{
				if(Looper.myLooper() == Looper.getMainLooper())
				{
					// The boolean picks LENGTH_LONG when true, otherwise LENGTH_SHORT.
					int len = (longMessage)? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(activity, message, len);
					toast.show();
				}
				else
				{
					activity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								if(activity != null)
								{
									int len = (longMessage)? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
									Toast toast = Toast.makeText(activity, message, len);
									toast.show();
								}
							}
							catch(Exception e)
							{
                                e.printStackTrace();
								
							}
						}
						
					});
				}
			}
			catch(Exception e)
			{
                e.printStackTrace();
			}
		}
	}

}
