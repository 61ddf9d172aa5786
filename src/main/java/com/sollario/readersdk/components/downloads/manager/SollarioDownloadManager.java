/*
 * Wraps the platform DownloadManager so that each remote URI is downloaded at most once, while any
 * number of callers attach listeners and zip stubs to it. Per-URI state lives in
 * mCurrentDownloads. Requests, completions and cancellations are posted to one Handler, so they
 * run in posting order on its thread; the completion receiver and the progress observer set up in
 * the constructor also deliver on that Handler. A daemon Timer cancels running downloads whose
 * start timestamp in mTimestamps has aged past failureTimeOut without any progress, then raises
 * that limit for a slow network. A local SQLite table, reached through DownloadDbHelper, records
 * each download id, URI and status alongside the platform's own records.
 */
package com.sollario.readersdk.components.downloads.manager;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.db.DownloadDbHelper;
import com.sollario.readersdk.components.objects.DownloadStub;
import com.sollario.readersdk.components.objects.ManagedDownloadStub;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.NetworkHandler;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Build it with a Handler whose thread will do the work. download, downloadComplete and
 * cancelDownload only post runnables to that Handler, so their effects appear later, in posting
 * order. The other public methods act at once on the caller's thread.
 */
public class SollarioDownloadManager {

    /**
     * Keyed by the source URI string. One ManagedDownloadStub holds the platform download id plus
     * every listener and zip stub waiting on that URI. A URI stays here from the first download
     * call until completion, cancellation, failure or fileNoLongerNeeded removes it.
     */
    public ConcurrentHashMap<String, ManagedDownloadStub> mCurrentDownloads;
    protected DownloadManager mDownloadManager;
    protected DownloadDbHelper mDbHelper;

    /**
     * Maps a URI to the wall-clock time in milliseconds at which its request was enqueued with
     * failureTimeout true. An entry goes away on the first progress or failure report, on
     * completion, or when the timer cancels it. The map is also the lock that the observer
     * callbacks, downloadComplete and the timer synchronize on.
     */
    public HashMap<String,Long> mTimestamps;
    /**
     * Runs the posted download, complete and cancel runnables, and is passed to the receiver
     * registration and the observer so their callbacks arrive on the same thread.
     */
    protected Handler mHandler;
    protected Context mContext;

    // RECEIVER / CONTENT OBSERVER FOR DOWNLOAD EVENTS
    protected DownloadManagerReceiver mDownloadReceiver;
    protected DownloadObserver mDownloadObserver;
    private ContentResolver mResolver;

    // NETWORK LISTENER
    protected Listeners.NetworkListener mNetworkListener;

    // TIMER / TASK
    protected Timer mTimer;
    protected TimerTask timerTask;
    /**
     * In milliseconds, 5000 * 1 is 5 seconds. This value is both the timer period fixed at
     * construction and the age a timestamp must exceed before the timer cancels its download.
     */
    protected long failureTimeOut = 5000 * 1;
    /**
     * 6000 * 10 is 60000 ms, one minute. It replaces failureTimeOut after the first timeout that
     * marks the network as slow, but the timer keeps firing at the period it was scheduled with.
     */
    protected long slowFailureTimeOut = 6000 * 10;

    /**
     * This class provides a wrapper for the Android {@link DownloadManager} to make the download management somewhat more manageable and friendly
     * @param context pass in application context to be used for file interactions
     */
    public SollarioDownloadManager(Context context, Handler handler){
        // Everything is inside one try, so an exception part way through leaves the later fields
        // null and the object only partly wired.
        try {
            // Core
            this.mContext = context;
            this.mResolver = this.mContext.getContentResolver();
            this.mHandler = handler;
            this.mTimestamps = new HashMap<>();
            // Check downloads, in case any stalled without failure
            this.mTimer = new Timer("DownloadChecker", true);
            createTimerTask();
            // The first run comes after failureTimeOut and then every failureTimeOut, on the
            // timer's own daemon thread. The period is read once here, so later setFailureTimeOut
            // calls do not change it. The map is only created on the next line, after scheduling,
            // and the task therefore tests mCurrentDownloads for null.
            this.mTimer.scheduleAtFixedRate(timerTask, failureTimeOut, failureTimeOut);
            this.mCurrentDownloads = new ConcurrentHashMap<>();
            this.mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            this.mDownloadReceiver = new DownloadManagerReceiver();
            this.mDownloadReceiver.mDownloadManager = mDownloadManager;
            this.mDownloadReceiver.mSollaRioDownloadManager = this;
            // Passing mHandler makes the receiver's onReceive run on the Handler's thread instead
            // of the main thread.
            context.registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), null, this.mHandler);
            this.mDownloadObserver = new DownloadObserver(mHandler);
            this.mDownloadObserver.mDownloadManager = mDownloadManager;
            // Progress and failure reports from the observer arrive with a URI, and that URI, not
            // the id, is looked up in mCurrentDownloads.
            this.mDownloadObserver.mProgressListener = new Listeners.DownloadProgressListener() {
                @Override
                public void progressUpdate(long id, int percentage, String uri) {
                    try {
                        if (Consts.isDebug) {
                            Log.w("Tobin", "["+percentage+"] Progress: " + uri);
                        }
                        ManagedDownloadStub packet = mCurrentDownloads.get(uri);
                        if (packet != null) {
                            synchronized (mTimestamps) {
                                if(mTimestamps != null){
                                    // The first progress report clears the timestamp, so a
                                    // download that has started moving is never cancelled by the
                                    // timer, however long it then runs.
                                    mTimestamps.remove(uri);
                                }
                                ArrayList<Listeners.ManagedDownloadListener> listeners = packet.mManagedDownloadListeners;
                                // Each listener is called once per zip stub: two listeners and
                                // three stubs give six progressUpdate calls with the same
                                // percentage.
                                for (Listeners.ManagedDownloadListener listener : listeners) {
                                    if (listener != null) {
                                        ArrayList<ZipDownloadStub> extraPackets = packet.mZipDownloadStubs;
                                        for (ZipDownloadStub extraPacket : extraPackets) {
                                            listener.progressUpdate(percentage, extraPacket);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (Consts.isDebug) {
                                Log.e("Tobin", "Packet null for: " + uri);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failed(long id, String uri) {
                    try {
                        ManagedDownloadStub packet = mCurrentDownloads.get(uri);
                        if (packet != null) {
                            synchronized (mTimestamps) {
                                if(mTimestamps != null){
                                    mTimestamps.remove(uri);
                                }
                                ArrayList<Listeners.ManagedDownloadListener> listeners = packet.mManagedDownloadListeners;
                                for (Listeners.ManagedDownloadListener listener : listeners) {
                                    if (listener != null) {
                                        ArrayList<ZipDownloadStub> extraPackets = packet.mZipDownloadStubs;
                                        for (ZipDownloadStub extraPacket : extraPackets) {
                                            // Every listener and zip stub pair is told of the
                                            // failure with a generic EXCEPTION error before the
                                            // download is dropped.
                                            listener.downloadFailed(extraPacket, new DownloaderException(DownloaderException.ERROR.EXCEPTION));
                                        }
                                    }
                                }
                            }
                        }
                        // This runs even when the URI was not tracked. It removes the map entry
                        // and the platform download synchronously, not through the Handler.
                        fileNoLongerNeeded(uri);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // Watches the app's own rows in the downloads provider. Passing true also reports
            // changes to descendant URIs, meaning the rows of individual downloads.
            Uri u = Uri.parse("content://downloads/my_downloads");
            context.getContentResolver().registerContentObserver(u, true, this.mDownloadObserver);
            // Instantiate Database helper
            this.mDbHelper = new DownloadDbHelper(context);
            // Check for network changes
            this.mNetworkListener = new Listeners.NetworkListener() {
                @Override
                public void networkSlow(boolean isSlowConnection) {
                    if(Consts.isDebug) {
                        Log.e("Tobin", "Is networkSlow: " + isSlowConnection);
                    }
                }

                @Override
                public void networkIsConnected(boolean isConnected) {
                    if(Consts.isDebug) {
                        Log.e("Tobin", "Is networkConnected: " + isConnected);
                    }
                }
            };
            // Adds the listener to NetworkHandler's shared static list. It only logs, so network
            // changes reach this class only through the isSlowConnection flag that the timer
            // reads.
            NetworkHandler.mListeners.add(this.mNetworkListener);

            // Pick up existing downloads of this reader that are not tracked yet
            checkForMissingDownloads();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Convenience form with no cookies and with the enqueue timeout enforced.
     */
    public void download(String uri, String description, String fileName, Listeners.ManagedDownloadListener completeListener, ZipDownloadStub packet){
        download(uri, description, fileName, null, completeListener, packet,true);
    }

    /**
     * Only the first call for a URI enqueues a platform request. Later calls made while the URI is
     * tracked only add their listener and packet, so all callers share one result. All work runs
     * later on the Handler, so isDownloading(uri) can still be false right after this returns.
     */
    public void download(final String uri, final String description, final String fileName, ArrayList<String> cookieValues, Listeners.ManagedDownloadListener completeListener, ZipDownloadStub packet, final boolean failureTimeout){
        try {
            // Check for existence of DownloadManager.Request
            Runnable downloadRunner = new Runnable() {
                @Override
                public void run() {
                    try {
                        // This is read on the Handler thread, so of two posted requests for the
                        // same URI the second sees the first one's stub instead of starting again.
                        ManagedDownloadStub stub = mCurrentDownloads.get(uri);
                        boolean startDownload = false;
                        if(Consts.isDebug) {
                            Log.w("Tobin", "Download packet: " + stub);
                        }
                        ArrayList<Listeners.ManagedDownloadListener> listeners;
                        ArrayList<ZipDownloadStub> extraStubs;
                        if (stub == null) {
                            startDownload = true;
                            // Create a new packet
                            stub = new ManagedDownloadStub();
                            listeners = new ArrayList<>();
                            extraStubs = new ArrayList<>();
                        } else {
                            listeners = stub.mManagedDownloadListeners;
                            extraStubs = stub.mZipDownloadStubs;
                        }
                        // Add the listener to an array (will be cleaned up when download completes)
                        if (completeListener != null) {
                            listeners.add(completeListener);
                            listeners.trimToSize();
                        }
                        // Reinject the array back into the packet
                        stub.mManagedDownloadListeners = listeners;
                        if (packet != null) {
                            extraStubs.add(packet);
                            extraStubs.trimToSize();
                        }
                        // Reinject the array back into the packet
                        stub.mZipDownloadStubs = extraStubs;

                        // The stub is put in the map before enqueueing, so a failed storage check
                        // or enqueue has to remove it again.
                        mCurrentDownloads.put(uri, stub);
                        if (startDownload) {
                            // The title is the given fileName. checkForMissingDownloads and
                            // queryExistingDownloads later recognise this reader's downloads only
                            // when that title starts with ReaderManager.getName().
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
                            request.setDescription(description);
                            request.setTitle(fileName);
                            request.setVisibleInDownloadsUi(false);
                            // Cookies are joined with ';' and no space, so ["a=1", "b=2"] becomes
                            // "a=1;b=2".
                            if(cookieValues != null && cookieValues.size() > 0) {
                                String cookies = "";
                                int listL1 = cookieValues.size();
                                for(int i = 0; i < listL1; i++){
                                    if (i == 0){
                                        cookies = cookieValues.get(i);
                                    } else {
                                        cookies = cookies + ";" + cookieValues.get(i);
                                    }
                                }
                                // Add cookies for session key
                                request.addRequestHeader("Cookie", cookies);
                            }
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            // The local name comes from StaticUtils.makeMd5 of the URI plus
                            // ".download", so it is derived from the URI alone.
                            String downloadFileName = StaticUtils.makeMd5(uri) + ".download";
                            // An explicit destination is set only before Lollipop. On later
                            // versions the request carries no destination and DownloadManager uses
                            // its default location.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                // Older versions store the download in the app's external files directory
                                String state = Environment.getExternalStorageState();
                                if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                                    // startDownload is true here, so the new stub holds only this
                                    // call's listener, and that listener is the only one told
                                    // FILE_NO_STORAGE. The return comes before anything is
                                    // enqueued or stamped.
                                    insufficientSpace(uri, packet, completeListener);
                                    return;
                                }
                                String appDirectory = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                                File downloads = new File(appDirectory + "/downloads");
                                if (!downloads.exists()) {
                                    downloads.mkdirs();
                                }
                                // If the directory still does not exist after mkdirs, the case is
                                // treated as having no storage.
                                if (downloads == null || !downloads.exists()) {
                                    insufficientSpace(uri, packet, completeListener);
                                    return;
                                }
                                request.setDestinationInExternalFilesDir(mContext, null, downloadFileName);
                            }

                            if(failureTimeout) {
                                // In case download not enqueued, set timeout in the event of failure
                                if (Consts.isDebug) {
                                    Log.w("Tobin", "Enforcing timeout for: " + uri);
                                }
                                // The stamp is taken before enqueue, so the age is counted from
                                // the request and not from when the first bytes arrive.
                                synchronized (mTimestamps) {
                                    mTimestamps.put(uri, System.currentTimeMillis());
                                }
                            }
                            long downloadId = mDownloadManager.enqueue(request);
                            stub.mDownloadId = downloadId;
                            // Create database entry
                            mDbHelper.savedDownloadEntry(downloadId, uri, "", "", 1, "downloadmanager");
                        }
                    } catch(Exception ex){
                        // Dropping the entry lets a later download call for this URI start afresh
                        // instead of attaching to a stub that has no platform id; listeners
                        // already attached are not told.
                        mCurrentDownloads.remove(uri);
                        ex.printStackTrace();
                    }
                }
            };
            mHandler.post(downloadRunner);
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Removes the tracked stub and reports FILE_NO_STORAGE only to the single listener given, with
     * the packet passed in; either may be null, and a null listener means no one is notified.
     */
    protected void insufficientSpace(String uri, ZipDownloadStub packet, Listeners.ManagedDownloadListener completeListener) {
        try {
            mCurrentDownloads.remove(uri);
            if (completeListener != null) {
                completeListener.downloadFailed(packet, new DownloaderException(DownloaderException.ERROR.FILE_NO_STORAGE));
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * This posts to the Handler, so it runs after any request or cancel for the URI that was
     * posted before it. The database update and the listener calls happen only for a URI that is
     * still tracked. An untracked URI, such as one already cancelled, is ignored apart from the
     * remove.
     */
    public void downloadComplete(final long downloadId, final String fileName, final String uri){
        try {
            Runnable completeRunner = new Runnable() {
                @Override
                public void run() {
                    try {
                        final ManagedDownloadStub packet = mCurrentDownloads.get(uri);
                        // Update Database for complete record
                        if (packet != null) {
                            // Update Complete Status for entry
                            mDbHelper.savedDownloadEntry(downloadId, uri, fileName, "", 7, "downloadmanager");
                            // The lock is held while the entry is cleared so the timer, which
                            // checks ages under the same lock, sees either the old stamp or none.
                            synchronized (mTimestamps) {
                                if(mTimestamps.containsKey(uri)){
                                    mTimestamps.remove(uri);
                                }
                            }
                            ArrayList<Listeners.ManagedDownloadListener> listeners = packet.mManagedDownloadListeners;
                            if (listeners != null && listeners.size() > 0) {
                                for (Listeners.ManagedDownloadListener listener : listeners) {
                                    if (listener != null) {
                                        ArrayList<ZipDownloadStub> extraPackets = packet.mZipDownloadStubs;
                                        for (ZipDownloadStub extraPacket : extraPackets) {
                                            // Each listener gets one downloadComplete per zip
                                            // stub, all with the same id and fileName. Stubs
                                            // adopted by checkForMissingDownloads have empty
                                            // lists, so their completion only updates the
                                            // database.
                                            listener.downloadComplete(downloadId, fileName, extraPacket);
                                        }
                                    }
                                }
                            }
                        }
                        // The entry is removed after notifying, so a listener that calls
                        // isDownloading from its callback still sees the URI as tracked.
                        mCurrentDownloads.remove(uri);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
            mHandler.post(completeRunner);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Removes the entry first, then deletes the platform download and its database row, then
     * reports the given exception to every listener and zip stub pair. An untracked URI does
     * nothing. The timer thread and queryExistingDownloads call this; posting moves the change
     * onto the Handler thread.
     */
    public void cancelDownload(final String uri, final DownloaderException exception){
        try {
            Runnable cancelRunner = new Runnable() {
                @Override
                public void run() {
                    try {
                        ManagedDownloadStub packet = mCurrentDownloads.get(uri);
                        if (packet != null) {
                            mCurrentDownloads.remove(uri);
                            long downloadId = packet.mDownloadId;
                            mDownloadManager.remove(downloadId);
                            // removeDownload repeats the platform removal for the id and also
                            // deletes its local database row.
                            removeDownload(downloadId);
                            ArrayList<Listeners.ManagedDownloadListener> listeners = packet.mManagedDownloadListeners;
                            for(Listeners.ManagedDownloadListener listener : listeners){
                                if(listener != null) {
                                    ArrayList<ZipDownloadStub> extraPackets = packet.mZipDownloadStubs;
                                    for (ZipDownloadStub extraPacket : extraPackets) {
                                        listener.downloadFailed(extraPacket, exception);
                                    }
                                }
                            }
                        }
                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
            mHandler.post(cancelRunner);

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * This runs synchronously and only removes platform downloads. Map entries, timestamps,
     * database rows and listeners are all left as they are, and no one is notified.
     */
    public void cancelAllDownloads(){
        try {
            // Iterating a ConcurrentHashMap entry set while other threads change the map does not
            // throw ConcurrentModificationException.
            Set<Map.Entry<String, ManagedDownloadStub>> downloads = this.mCurrentDownloads.entrySet();
            for(Map.Entry<String, ManagedDownloadStub> entry : downloads){
                ManagedDownloadStub stub = entry.getValue();
                this.mDownloadManager.remove(stub.mDownloadId);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Unlike cancelDownload, this runs at once on the caller's thread and notifies no one.
     * DownloadManager.remove also deletes any partly or fully downloaded file, while the local
     * database row is kept.
     */
    public void fileNoLongerNeeded(String uri){
        try {
            ManagedDownloadStub packet = this.mCurrentDownloads.get(uri);
            this.mCurrentDownloads.remove(uri);
            if(packet != null){
                this.mDownloadManager.remove(packet.mDownloadId);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * True from the moment the Handler runs the download runnable until the entry is removed,
     * whatever the platform status is, including pending, paused or failed.
     */
    public boolean isDownloading(String uri){
        return this.mCurrentDownloads.containsKey(uri);
    }

    // Attaches another stub to a download that is already tracked
    public void addDownloadListener(String uri, ZipDownloadStub packet){
        // An untracked URI is ignored, so the packet is not kept for a later download. For a
        // tracked URI, the packet is then reported to every listener the stub already has.
        try {
            ManagedDownloadStub stub = this.mCurrentDownloads.get(uri);
            if (stub != null) {
                ArrayList<ZipDownloadStub> extraStubs = stub.mZipDownloadStubs;
                extraStubs.add(packet);
                extraStubs.trimToSize();
                stub.mZipDownloadStubs = extraStubs;
                this.mCurrentDownloads.put(uri, stub);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns only URIs whose platform status is STATUS_RUNNING, so pending and paused downloads
     * are left out. It returns null when nothing is tracked or on an error, and it makes one
     * DownloadManager query per tracked URI.
     */
    public ArrayList<String> findActiveDownloads(){
        try {
            if (this.mCurrentDownloads != null) {
                // Synchronizing on the map does not block the map's own writers, which never take
                // this lock.
                synchronized (this.mCurrentDownloads) {
                    if (this.mCurrentDownloads.size() > 0) {
                        Set<String> keys = ((AbstractMap<String, ManagedDownloadStub>) this.mCurrentDownloads).keySet();
                        if (keys != null && keys.size() > 0) {
                            ArrayList<String> downloads = new ArrayList<String>();
                            for (String uri : keys) {
                                int status = getDownloadStatus(uri);
                                switch(status) {
                                    case DownloadManager.STATUS_RUNNING:
                                        downloads.add(uri);
                                        break;
                                }
                            }
                            downloads.trimToSize();
                            return downloads;
                        } else {
                            checkForMissingDownloads();
                        }
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a DownloadManager STATUS_ constant for a tracked URI. It returns -1 when the URI is
     * untracked, when the id has no row, or when the query throws.
     */
    public int getDownloadStatus(String uri){
        try {
            ManagedDownloadStub packet = this.mCurrentDownloads.get(uri);
            if(packet != null) {
                long downloadId = packet.mDownloadId;
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = mDownloadManager.query(query);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            int baseIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = c.getInt(baseIndex);
                            // The cursor is closed in every case, row found or not.
                            return status;
                        }
                    } finally {
                        c.close();
                    }
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds one placeholder per id, joined by OR. {4, 9} gives "(_id = ? OR _id = ? )", which
     * pairs with getWhereArgsForIds. An empty array gives "()".
     */
    protected String getWhereClauseForIds(long[] ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append(DownloadManager.COLUMN_ID);
            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    /**
     * The arguments come in the same order as the placeholders above, so {4, 9} gives {"4", "9"}.
     */
    protected String[] getWhereArgsForIds(long[] ids) {
        String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            whereArgs[i] = Long.toString(ids[i]);
        }
        return whereArgs;
    }

    /**
     * Scans every platform download this app can see and adopts those whose title starts with the
     * reader name, that are not already tracked and that have not succeeded. This lets later
     * status queries, cancels and completions find them. Adopted stubs get empty listener and zip
     * stub lists and no timestamp, so the timer never cancels them and their completion notifies
     * no one.
     */
    protected void checkForMissingDownloads() {
        try {
            // Check for download entries stored for this application
            DownloadManager.Query query = new DownloadManager.Query();
            Cursor c = mDownloadManager.query(query);
            if (c != null) {
                while (c.moveToNext()) {
                    // The title identifies downloads started by this reader
                    String storedUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (storedUri.startsWith(ReaderManager.getName())) {
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                        // Skipping tracked URIs keeps a stub that already has listeners from being
                        // replaced by an empty one.
                        if (!isDownloading(uri)) {
                            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                                String description = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                                long downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                                ManagedDownloadStub packet = new ManagedDownloadStub();
                                ArrayList<Listeners.ManagedDownloadListener> listeners = new ArrayList<>();
                                ArrayList<ZipDownloadStub> extraPackets = new ArrayList<>();
                                packet.mDownloadId = downloadId;
                                packet.mManagedDownloadListeners = listeners;
                                packet.mZipDownloadStubs = extraPackets;
                                // Writes the same status code that a fresh request writes in
                                // download.
                                mDbHelper.savedDownloadEntry(downloadId, uri, "", "", 1, "downloadmanager");
                                this.mCurrentDownloads.put(uri, packet);
                            }
                        }
                    }
                }
                c.close();
            }
        }  catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the reader's platform downloads that have not failed, keyed by id, and passes each
     * failed one to cancelDownload, which only acts if its URI is tracked. It returns null if the
     * query gives no cursor or throws.
     */
    public HashMap<Long, DownloadStub> queryExistingDownloads() {
        try {
            // Check for download entries stored for this application
            DownloadManager.Query query = new DownloadManager.Query();
            Cursor c = mDownloadManager.query(query);
            if (c != null) {
                String fileName = null;
                HashMap<Long, DownloadStub> downloadStubs = new HashMap<>();
                while (c.moveToNext()) {
                    // The title identifies downloads started by this reader
                    String storedUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    int status = (int) c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (storedUri.startsWith(ReaderManager.getName())) {
                        // The id column is read as an int and then widened to long.
                        long downloadId = (int) c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                        if (status != DownloadManager.STATUS_FAILED) {
                            String description = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                            String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if(Consts.isDebug) {
                                Log.w(this.getClass().getSimpleName(), "[" + downloadId + "][" + storedUri + "][" + uri + "][" + description + "][" + fileName + "][" + filePath + "][" + StaticUtils.getStatus(status) + "]");
                            }
                            DownloadStub packet = new DownloadStub();
                            packet.id = downloadId;
                            packet.uri = uri;
                            packet.description = description;
                            packet.localUri = filePath;
                            packet.status = status;
                            packet.title = storedUri;
                            downloadStubs.put(downloadId, packet);
                        } else {
                            if(Consts.isDebug) {
                                Log.w("Tobin", "Download failed for: [" + storedUri + "][" + uri + "]" + "[" + status + "]");
                            }
                            if(status == DownloadManager.STATUS_FAILED){
                                DownloaderException exception = new DownloaderException(DownloaderException.ERROR.EXCEPTION);
                                // cancelDownload posts to the Handler, so the failed entry is
                                // still tracked when this method returns.
                                this.cancelDownload(uri, exception);
                            }
                        }
                    }
                }
                c.close();
                return downloadStubs;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads every row of the local "entry" table and keeps those whose downloadtype column equals
     * downloadType exactly; rows with a null or empty type never match. The returned stubs carry
     * id, uri, description and status, but not fileName. It returns null if there is no cursor or
     * on an error.
     */
    public ArrayList<DownloadStub> queryForWaitingDownloads(String downloadType) {
        try {
            SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
            Cursor c = mDb.query("entry", null, null, null, null, null, null);
            if (c != null) {
                ArrayList<DownloadStub> downloads = new ArrayList<>();
                while (c.moveToNext()) {
                    //Information about download for Download Manager
                    int idColumnIndex = c.getColumnIndex("_id");
                    int id = c.getInt(idColumnIndex);

                    int uriIndex = c.getColumnIndex("uri");
                    String uri = c.getString(uriIndex);

                    int fileNameIndex = c.getColumnIndex("fileName");
                    String fileName = c.getString(fileNameIndex);

                    int descriptionIndex = c.getColumnIndex("description");
                    String description = c.getString(descriptionIndex);

                    int statusIndex = c.getColumnIndex("status");
                    int status = c.getInt(statusIndex);

                    int downloadTypeIndex = c.getColumnIndex("downloadtype");
                    String dlType = c.getString(downloadTypeIndex);

                    if(Consts.isDebug) {
                        Log.i(this.getClass().getSimpleName(), "[" + id + "][" + uri + "][" + fileName + "][" + description + "][" + StaticUtils.getStatus(status) + "][" + dlType + "]");
                    }

                    // A null downloadType argument matches nothing, because equals on a non-empty
                    // string returns false for null.
                    if(!TextUtils.isEmpty(dlType) && dlType.equals(downloadType)){
                        DownloadStub stub = new DownloadStub();
                        stub.id = id;
                        stub.uri = uri;
                        stub.description = description;
                        stub.status = status;
                        downloads.add(stub);
                    }
                }
                c.close();
                downloads.trimToSize();
                return downloads;
            } else {
                if (Consts.isDebug) {
                    Log.e(this.getClass().getSimpleName(), "Error - cursor was null");
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the local database row whatever count the platform returns; the count only picks the
     * debug message. mCurrentDownloads is left unchanged, so a tracked URI stays tracked.
     */
    public void removeDownload(long itemDownloadId){
        try {
            if(this.mDownloadManager != null){
                int removed = this.mDownloadManager.remove(itemDownloadId);
                // Remove from database
                this.mDbHelper.deleteDownloadEntry(itemDownloadId);
                if(Consts.isDebug) {
                    if (removed > 0) {
                        Log.w("Tobin", "Successfully removed: " + itemDownloadId);
                    } else {
                        Log.e("Tobin", "Could not remove: " + itemDownloadId);
                    }
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Passes straight through to the helper, and is skipped without error if the helper was never
     * created, as after a constructor failure.
     */
    public void saveDataToDatabase(long downloadId, String uri, String fileName, String description, int status, String downloadType) {
        try {
            if(this.mDbHelper != null) {
                this.mDbHelper.savedDownloadEntry(downloadId, uri, fileName, description, status, downloadType);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Like saveDataToDatabase, this does nothing if the helper is missing and leaves both the
     * platform download and the tracked map alone.
     */
    public void deleteDataFromDatabase(long downloadId) {
        try {
            if(this.mDbHelper != null) {
                this.mDbHelper.deleteDownloadEntry(downloadId);
            }
        }  catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Changes only the age threshold that the timer task compares against; the timer period stays
     * at the value used when it was scheduled.
     */
    public void setFailureTimeOut(long timeout){
        try {
            this.failureTimeOut = timeout;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The constructor calls this before scheduling, because it schedules the timerTask built here.
     * Each run, on the timer thread, fetches the running downloads and cancels those whose
     * timestamp is older than failureTimeOut.
     */
    protected void createTimerTask() {
        try {
            this.timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if(mCurrentDownloads != null && mCurrentDownloads.size() > 0) {
                            // Collect timed out downloads
                            synchronized (mTimestamps) {
                                if(Consts.isDebug) {
                                    Log.w("Tobin", "Checking download status - mTimestamps: " + mTimestamps.size());
                                }
                                ArrayList<String> uris = findActiveDownloads();
                                if (uris != null && uris.size() > 0) {
                                    DownloaderException exception;
                                    // The error is chosen before the loop can set the slow flag.
                                    // So the first timeout on a normal connection reports
                                    // REQUEST_TIMEOUT_SLOW, and later ones report
                                    // REQUEST_TOO_SLOW.
                                    if(NetworkHandler.isSlowConnection){
                                        exception = new DownloaderException(DownloaderException.ERROR.REQUEST_TOO_SLOW);
                                    } else {
                                        exception = new DownloaderException(DownloaderException.ERROR.REQUEST_TIMEOUT_SLOW);
                                    }
                                    if(Consts.isDebug) {
                                        Log.w("Tobin", "FailureTimeOut: " + failureTimeOut);
                                    }
                                    for (String uri : uris) {
                                        if(mTimestamps.containsKey(uri)){
                                            Long timeStamp = mTimestamps.get(uri);
                                            // The test is strictly greater than. With the 5000 ms
                                            // default and a request stamped 1000 ms after
                                            // construction, the run at 5000 sees an age of 4000
                                            // and waits; the run at 10000 sees 9000 and cancels.
                                            if (System.currentTimeMillis() - timeStamp > failureTimeOut) {
                                                if (Consts.isDebug) {
                                                    Log.w("Tobin", "Attempting to cancel: " + uri);
                                                }
                                                // The first timeout marks the network as slow and
                                                // raises the threshold to 60000 ms for every later
                                                // check. Nothing here sets it back.
                                                if (!NetworkHandler.isSlowConnection) {
                                                    NetworkHandler.setSlowConnection(true);
                                                    setFailureTimeOut(slowFailureTimeOut);
                                                }
                                                // The cancel is only posted, so the timestamp is
                                                // removed now; otherwise the next run would find the
                                                // same URI still running and cancel it again before
                                                // the Handler gets to it.
                                                cancelDownload(uri, exception);
                                                mTimestamps.remove(uri);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
