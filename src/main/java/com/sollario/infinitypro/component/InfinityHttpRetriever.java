/*
 * HTTP retriever that adds a slow-download timeout on top of PS_HttpRetrieverV25. If the device is
 * on wifi when the background download starts, a runnable is scheduled on the main looper to
 * report a REQUEST_TIMEOUT_SLOW failure to the listener after 15 seconds. onPostExecute removes
 * that runnable when the result arrives. The constructors only fill in defaults for the save
 * folder and the three cache flags before passing everything to the superclass.
 */
package com.sollario.infinitypro.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.httputils.PS_HttpUtils;

public class InfinityHttpRetriever extends PS_HttpRetrieverV25 {
    public static final String TAG = InfinityHttpRetriever.class.getSimpleName();
    /**
     * The value is in milliseconds, so 15000 is 15 seconds.
     */
    protected long timeoutDelay = 15000;
    protected long timeStarted;
    protected Handler timerHandler;
    protected Runnable cancelRunner;

    public InfinityHttpRetriever(Context context, String urlStr, HttpRetrieverListenerV25 listener) {
        // The defaults are the "feeds" folder, cache allowed offline, cache not forced, and no
        // cache on failure.
        this(context,urlStr, "feeds", true, false, false, listener);
    }

    public InfinityHttpRetriever(Context context, String urlStr, String saveFolderLocation, HttpRetrieverListenerV25 listener) {
        this(context,urlStr,saveFolderLocation,true, false, false, listener);
    }

    public InfinityHttpRetriever(Context context, String urlStr, String saveFolderLocation, Boolean useOfflineCache, HttpRetrieverListenerV25 listener) {
        this(context,urlStr,saveFolderLocation,useOfflineCache,false,false,listener);
    }

    public InfinityHttpRetriever(Context context, String urlStr, String saveFolderLocation, Boolean canUseCacheOffline, Boolean forceUseCache, Boolean canUseCacheOnFailure, HttpRetrieverListenerV25 listener) {
        super(context,urlStr,saveFolderLocation,canUseCacheOffline,forceUseCache,canUseCacheOnFailure,listener);

    }

    @Override
    protected DownloadResult doInBackground(Object... params) {
        DownloadResult result = null;
        try {
            timeStarted = System.currentTimeMillis();
            // The handler is tied to the main looper, so the timeout callback runs on the main
            // thread rather than on the thread running this method.
            timerHandler = new Handler(Looper.getMainLooper());
            // On wifi, report a slow-request failure if the download takes longer than the timeout
            if (PS_HttpUtils.isConnectedWifi(context)) {
                cancelRunner = new Runnable() {
                    @Override
                    public void run() {
                        // This only reports the failure; the download keeps running, and its
                        // result still reaches onPostExecute.
                        if (listener != null)
                            listener.failed(new DownloaderException(DownloaderException.ERROR.REQUEST_TIMEOUT_SLOW));

                    }
                };
                timerHandler.postDelayed(cancelRunner, timeoutDelay);
            }

            result =  super.doInBackground(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(DownloadResult results) {
        // Removing the runnable here means the timeout fires only for downloads that take longer
        // than 15 seconds; on other connections cancelRunner was never posted.
        timerHandler.removeCallbacks(cancelRunner);
        super.onPostExecute(results);
    }
}
