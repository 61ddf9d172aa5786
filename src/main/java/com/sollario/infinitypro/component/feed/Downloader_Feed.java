package com.sollario.infinitypro.component.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.readersdk.components.statics.NetworkHandler;

import java.util.Map;

/**
 * Base for one feed download: builds a URL, fetches it live or from the "feeds" cache, and hands
 * the text to parseResult. One instance tracks one download at a time through shared fields.
 */
public abstract class Downloader_Feed
{
    protected Context context;

    //SollaRio download services
    protected PS_HttpRetrieverV25 downloader;
    protected PS_HttpRetrieverV25.HttpRetrieverListenerV25 listener;

    //Flag to check if this is the first run
    protected boolean isFirstRun = true;
    public static final String FILE_TIMESTAMPS = "timestampsFile";

    //URL to download
    public String mFeedUrl;
    protected boolean isFromCache = false;

    protected Listeners.Listener_FeedDownloads downloadListener;

    protected boolean isCancelled = false;
    protected Boolean hasCompleted = false;
    protected Handler mTimerHandler;
    protected static int TIME_DELAY = 5000;
    protected static int SLOW_TIME_DELAY = 60000;

    protected abstract void setFeedUrl();

    protected abstract void parseResult(String result);


    protected Runnable mTimeoutRunner = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // The lock is taken on the hasCompleted Boolean object, but the field is
                // reassigned to other Boolean values, so the timer and finished() do not always
                // lock the same object.
                synchronized (hasCompleted)
                {
                    if(!hasCompleted)
                    {
                        // First timeout marks the connection as slow and restarts the download; a
                        // second timeout while already slow cancels it and reports
                        // REQUEST_TIMEOUT_SLOW.
                        if(!NetworkHandler.isSlowConnection)
                        {
                            NetworkHandler.setSlowConnection(true);
                            download(context, downloadListener);
                        }
                        else
                        {
                            isCancelled = true;

                            if(listener != null)
                            {
                                listener.failed(new DownloaderException(DownloaderException.ERROR.REQUEST_TIMEOUT_SLOW));
                            }
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    } ;

    public Downloader_Feed()
    {
        super();

    }

    public void download(Context application, Listeners.Listener_FeedDownloads feedListener)
    {
        try
        {
            context = application;

            SharedPreferences prefs = context.getSharedPreferences("prefsFile", context.MODE_PRIVATE);

            //Now we are going to set up the URL that we are attempting to download
            this.setFeedUrl();

            // A URL is only stored under "prefsFile" after a good download, so the timeout timer
            // runs only for feeds that have downloaded at least once.
            if(prefs.contains(mFeedUrl))
                isFirstRun = false;

            if(!isFirstRun)
            {
                //Start the timer
                mTimerHandler = new Handler(context.getMainLooper());
                //Post the delay. If the download takes too long it is retried on a slow connection or failed
                mTimerHandler.postDelayed(mTimeoutRunner, (NetworkHandler.isSlowConnection ? SLOW_TIME_DELAY : TIME_DELAY));
            }

            hasCompleted = false;
            isCancelled = false;

            listener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25()
            {

                @Override
                public void finished(String result, boolean wasFromCache)
                {
                    try
                    {
                        synchronized (hasCompleted)
                        {
                            hasCompleted = true;

                            if(mTimerHandler != null)
                                mTimerHandler.removeCallbacks(mTimeoutRunner);

                            // After a timeout cancel, a live result is dropped, but a cached
                            // result is still parsed.
                            if(!isCancelled || wasFromCache)
                                parseResult(result);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void cancelled()
                {
                    try
                    {
                        onDownloadCanceled();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failed(DownloaderException dex)
                {
                    try
                    {
                        onDownloadFailed(dex);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

            };

            //Store the download listener
            downloadListener = feedListener;

            //And make sure that the URL is valid
            if(!TextUtils.isEmpty(mFeedUrl))
            {
                //Get the retriever
                downloader = getHttpRetriever(application, mFeedUrl, listener);

                // getHttpRetriever returns null if building it threw; then nothing runs and no
                // callback fires.
                if(downloader != null)
                    downloader.execute();
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void onDownloadCanceled()
    {
        try
        {
            if(mTimerHandler != null)
                mTimerHandler.removeCallbacks(mTimeoutRunner);

            //If the download listener is not null
            if(downloadListener != null)
            {
                //We notify of the failed error
                downloadListener.downloadFailed();
            }
            //Make sure that we null it since it should have been cancelled anyway
            downloader = null;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void onDownloadFailed(DownloaderException dex)
    {
        try
        {
            if(mTimerHandler != null)
                mTimerHandler.removeCallbacks(mTimeoutRunner);

            //If we have not been able to download the data and we dont have a cached copy we just fail the download
            if(dex.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE) == false)
            {

                //Fall back to the cached copy
                giveCachedCopy();

            }
            else
            {
                //If the download listener is not null
                if(downloadListener != null)
                {
                    //We notify of the failed error
                    downloadListener.downloadFailed();
                }
                //Make sure that we null it since it should have been cancelled anyway
                downloader = null;
            }


        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        } 
    }


    //We give the cached copy of the current download
    protected void giveCachedCopy()
    {
        try
        {
            // Set first so that downloadWasOk() later skips the success bookkeeping for this
            // cached result.
            isFromCache = true;

            //If the downloader is not null
            if(downloader != null)
                //We try to use the cached file
                downloader.fileDidNotParse(context, mFeedUrl, "feeds", false, true, false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void downloadWasOk()
    {
        try
        {

            // Only a live result marks the cache file as good and records the time under the URL
            // in "prefsFile".
            if(isFromCache == false)
            {
                if(downloader != null)
                {

                    //We notify the download was correct
                    downloader.fileParsedCorrectly(context, mFeedUrl, "feeds", isFromCache);

                    downloader = null;
                }

                SharedPreferences prefs = context.getSharedPreferences("prefsFile", context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();

                edit.putLong(mFeedUrl, System.currentTimeMillis());
                edit.commit();

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //Get the downloader that will be used to retrieve the data
    public PS_HttpRetrieverV25 getHttpRetriever(Context context, String urlString, PS_HttpRetrieverV25.HttpRetrieverListenerV25 downloadListener)
    {
        PS_HttpRetrieverV25 newDownloader = null;

        try
        {
            // With no network or a slow connection, the cache is always requested and the result
            // counts as from cache.
            if(PS_HttpUtils.isNetworkAvailable(context) && !NetworkHandler.isSlowConnection)
            {

                if (hasFileExpired(urlString))
                {
                    //Create a new downloader
                    newDownloader = new PS_HttpRetrieverV25(context, urlString, "feeds", true, downloadListener);
                }
                else
                {

                    //Create a new downloader
                    newDownloader = new PS_HttpRetrieverV25(context, urlString, "feeds", true, true, true, downloadListener);
                    isFromCache = true;
                }
            }
            else
            {
                //Create a new downloader
                newDownloader = new PS_HttpRetrieverV25(context, urlString, "feeds", true, true, true, downloadListener);
                isFromCache = true;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return newDownloader;
    }

    /**
     * Reads the last time stored for this URL from FILE_TIMESTAMPS, default 0. With an "updated"
     * query value the file is fresh only if it equals that time; otherwise it is fresh for five
     * minutes, e.g. stored 1,000,000 ms stays fresh until 1,300,000 ms. Any exception, such as a
     * non-numeric "updated", counts as expired.
     */
    public boolean hasFileExpired(String urlString)
    {
        try
        {
            SharedPreferences timeStamps = context.getSharedPreferences(FILE_TIMESTAMPS, context.MODE_PRIVATE);

            long timeStamp = timeStamps.getLong(urlString, 0);

            Map<String, String> paramMap = ProStaticUtils.splitQuery(urlString);

            if(paramMap != null && paramMap.containsKey("updated"))
            {
                if(Long.parseLong(paramMap.get("updated")) == timeStamp)
                    return false;
            }
            else
            {
                long urlTimeStamp = System.currentTimeMillis();

                if(timeStamp + (60000 * 5) > urlTimeStamp)
                {
                    return false;
                }
            }
        }

        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return true;
    }
}
