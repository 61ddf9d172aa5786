package com.sollario.readersdk.components.downloads;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.cache.BitmapLruCache;
import com.sollario.readersdk.components.downloads.cache.BufferedDiskBasedCache;
import com.sollario.readersdk.components.downloads.cache.CacheEntryRequest;
import com.sollario.readersdk.components.statics.NetworkHandler;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**     
 *Singleton to handle requests
 */
public class RequestQueueSingleton
{

    public static int DEFAULT_RETRYTIMEOUT = 5000;
    public static int DEFAULT_RETRYTIMEOUT_SLOW = 60000;
    public static String DEVICE_TYPE = "androidPhone";
    public static float DENSITY = 1.0f;
    protected static RequestQueueSingleton mInstance;

    protected RequestQueue mRequestQueue;

    protected RequestQueue mImageQueue;
    protected RequestQueue mBackgroundQueue;

    protected BufferedDiskBasedCache mPermCache;
    protected Cache mTempCache;
    protected ImageLoader mImageLoader;
    protected HashMap<String, ArrayList<DownloadListener>> mListeners;
    protected Application mApplication;
    protected Listeners.NetworkListener mNetworkListener;

    protected final static String TAG = RequestQueueSingleton.class.getSimpleName();

    public static synchronized RequestQueueSingleton getInstance()
    {
        if (mInstance == null) {
            mInstance = new RequestQueueSingleton();
        }
        return mInstance;
    }

    private RequestQueueSingleton()
    {

    }

    public void initaliseMeOnce(Application application, String cacheRoot)
    {
        try {
            mApplication = application;
            // The null check on mRequestQueue is what makes this run once. Later calls only
            // replace mApplication and log in debug builds.
            if (mRequestQueue == null) {
                mNetworkListener = new Listeners.NetworkListener() {

                    @Override
                    public void networkSlow(boolean isSlow)
                    {
                        if (isSlow) {
                            try {
                                enableConnectionChecker();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void networkIsConnected(boolean isConnected)
                    {

                    }
                };
                // The listener registered here starts the connection checker each time the network
                // is reported slow. The connected callback does nothing.
                NetworkHandler.mListeners.add(mNetworkListener);
                File tempCacheLocation = new File(cacheRoot + "/temp");
                File permCacheLocation = new File(cacheRoot);
                // Both disk caches are capped at 1024 * 1024 * 1024 bytes, which is 1 GiB each.
                // The temp cache lives in a "temp" folder inside cacheRoot, so it sits within the
                // perm cache's folder.
                mTempCache = new BufferedDiskBasedCache(tempCacheLocation, 1024 * 1024 * 1024);
                mTempCache.initialize();
                mPermCache = new BufferedDiskBasedCache(permCacheLocation, 1024 * 1024 * 1024);

                // Every access to mPermCache in this class locks on the cache object, including
                // initialize, so lookups and writes from callbacks do not overlap.
                synchronized (mPermCache) {
                    mPermCache.initialize();
                }

                // On API 16 to 22 the security provider is updated through Play Services before
                // any queue exists. Every early return below leaves mRequestQueue null, so a later
                // call to initaliseMeOnce runs the whole setup again, and until then downloads are
                // dropped with a log.
                if (android.os.Build.VERSION.SDK_INT >= 16 && android.os.Build.VERSION.SDK_INT <= 22) {
                    try {
                        ProviderInstaller.installIfNeeded(mApplication);
                        // Below API 21 a TLSv1.2 context is created and initialised with default
                        // key and trust managers. Failures here are only printed and do not stop
                        // initialisation.
                        if (android.os.Build.VERSION.SDK_INT < 21) {
                            try {
                                SSLContext ctx = SSLContext.getInstance("TLSv1.2");
                                ctx.init(null, null, null);
                                ctx.createSSLEngine();
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            } catch (KeyManagementException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (GooglePlayServicesRepairableException e) {
                        // A repairable Play Services problem posts the system notification for its
                        // status code. Initialisation then stops, so no queues are created.
                        GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), mApplication);
                        return;
                    } catch (GooglePlayServicesNotAvailableException e) {
                        // Only Amazon devices carry on without Play Services
                        if (!android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                            return;
                        }
                    }
                }

                // All three queues share one network stack. They differ in cache and thread count:
                // the main queue uses the temp cache with 4 threads, the image queue uses the perm
                // cache with 3, and the background queue uses the temp cache with 2.
                BasicNetwork imageNetwork = new CachedImageNetwork(new ProxiedHurlStack());
                mRequestQueue = new RequestQueue(mTempCache, imageNetwork, 4);
                mImageQueue = new RequestQueue(mPermCache, imageNetwork, 3);
                mBackgroundQueue = new RequestQueue(mTempCache, imageNetwork, 2);
                // The image loader keeps decoded bitmaps in memory on top of the perm disk cache
                // behind mImageQueue.
                mImageLoader = new ImageLoader(mImageQueue, new BitmapLruCache() {
                    @Override
                    public Bitmap getBitmap(String url)
                    {
                        return get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap)
                    {
                        put(url, bitmap);
                    }
                });

                mListeners = new HashMap<String, ArrayList<DownloadListener>>();
                // "androidMid" is the fallback when the device is neither an extra-large tablet
                // nor a phone.
                DEVICE_TYPE = "androidMid";
                if (StaticUtils.isXLargeTablet(application)) {
                    DEVICE_TYPE = "androidTablet";
                } else if (StaticUtils.isPhone(application)) {
                    DEVICE_TYPE = "androidPhone";
                }

                DENSITY = StaticUtils.getScreenDensityScale(application);
                // The queues are started last, so nothing is dispatched before the listener map,
                // device type and density are set.
                mRequestQueue.start();
                mImageQueue.start();
                mBackgroundQueue.start();
            } else {
                if (Consts.isDebug)
                    Log.e("RequestQueueSingleton", "You're trying to initalize the RequestQueue yet it's not null anyway");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public RequestQueue getRequestQueue()
    {
        return mRequestQueue;
    }

    /**
     * Requests added before a successful initialisation are dropped, not held until later.
     */
    public <T> void addToRequestQueue(Request<T> req)
    {
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        } else {
            if (Consts.isDebug)
                Log.e(TAG, "Cannot download anything! You haven't initalised the RequestQueue!!");
        }
    }

    public ImageLoader getImageLoader()
    {
        return mImageLoader;
    }

    public RequestQueue getBackgroundQueue()
    {
        return mBackgroundQueue;
    }

    public interface DownloadListener
    {
        void onSuccess(String url, boolean fromCache, Cache.Entry entry);

        void onFailure(String URL, DownloadErrorHolder.DownloadError Error);

        void onAddedToDownloadQueue();
    }


    /**
     * Download the url, but don't apply any headers
     *
     * @param url       the url to download
     * @param re_entant the listener to inform of the results
     * @return the cacahentry request running in the background
     */
    public CacheEntryRequest downloadWithoutHeaders(String url, DownloadListener re_entant)
    {
        return download(url, false, false, NetworkHandler.isSlowConnection ? DEFAULT_RETRYTIMEOUT_SLOW : DEFAULT_RETRYTIMEOUT, null, re_entant);
    }

    /**
     * Download a URL with the default headers
     *
     * @param url       the url to download.
     * @param re_entant the listener to inform of the results
     * @return the cacahentry request running in the background
     */
    public CacheEntryRequest download(String url, DownloadListener re_entant)
    {
        return download(url, false, true, NetworkHandler.isSlowConnection ? DEFAULT_RETRYTIMEOUT_SLOW : DEFAULT_RETRYTIMEOUT, null, re_entant);
    }

    /**
     * Download with the ability to skip the cache check and a custom retryTimeout period.
     *
     * @param url            the url to download.
     * @param forceCacheSkip set true to skip the cache check
     * @param timeOut        the time to wait in milliseconds before timing out
     * @param re_entant      the listener to inform of the results
     * @return the cacahentry request running in the background
     */
    public CacheEntryRequest download(String url, boolean forceCacheSkip, int timeOut, DownloadListener re_entant)
    {
        return download(url, forceCacheSkip, true, timeOut, null, re_entant);
    }

    /**
     * Download with the ability to skip the cache check.
     *
     * @param url            the url to download.
     * @param forceCacheSkip set true to skip the cache check
     * @param re_entant      the listener to inform of the results
     * @return the cacahentry request running in the background
     */
    public CacheEntryRequest download(String url, boolean forceCacheSkip, DownloadListener re_entant)
    {
        return download(url, forceCacheSkip, true, NetworkHandler.isSlowConnection ? DEFAULT_RETRYTIMEOUT_SLOW : DEFAULT_RETRYTIMEOUT, null, re_entant);
    }

    /**
     * @param url
     * @param customTag - if downloading images from different links all to the same R/d site, you'll need a custom tag to cancel each individual one. But if you're downloadomg 10 different gifts, all coming from the same URL, you'll need them all to have the same tag = url
     * @param re_entant
     * @return
     */
    public CacheEntryRequest download(String url, String customTag, DownloadListener re_entant)
    {
        return download(url, false, true, NetworkHandler.isSlowConnection ? DEFAULT_RETRYTIMEOUT_SLOW : DEFAULT_RETRYTIMEOUT, customTag, re_entant);
    }

    /**
     * Download with the ability to skip the cache check.
     *
     * @param forceCacheSkip set true to skip the cache check
     * @param addHeaders     set false to avoid adding any headers
     * @param customTag      - if downloading images from different links all to the same R/d site, you'll need a custom tag to cancel each individual one. But if you're downloadomg 10 different gifts, all coming from the same URL, you'll need them all to have the same tag = url
     * @param re_entant      the listener to inform of the results
     * @return the cacahentry request running in the background
     */
    public CacheEntryRequest download(String url, boolean forceCacheSkip, boolean addHeaders, String customTag, DownloadListener re_entant)
    {
        return download(url, forceCacheSkip, addHeaders, NetworkHandler.isSlowConnection ? DEFAULT_RETRYTIMEOUT_SLOW : DEFAULT_RETRYTIMEOUT, customTag, re_entant);
    }

    /**
     * Download with a custom retryTimeout period
     *
     * @param url             the url to download.
     * @param customRetryTime the time to wait in milliseconds before timing out. This override retyrtimeout value.
     * @param re_entant       the listener to inform of the results
     * @return the cacahentry request running in the background
     */
    public CacheEntryRequest download(String url, int customRetryTime, DownloadListener re_entant)
    {
        return download(url, false, true, customRetryTime, null, re_entant);
    }

    /**
     * Download with a custom retryTimeout period
     *
     * @param forceCacheSkip  set true to skip the cache check
     * @param addHeaders      set false to avoid adding any headers
     * @param customRetryTime the time to wait in milliseconds before timing out. This override retyrtimeout value.
     * @param customTag       - if downloading images from different links all to the same R/d site, you'll need a custom tag to cancel each individual one.
     * @param re_entant       the listener to inform of the results
     * @return the cacahentry request running in the background
     */
    public CacheEntryRequest download(String url, boolean forceCacheSkip, boolean addHeaders, int customRetryTime, String customTag, DownloadListener re_entant)
    {
        return download(url, forceCacheSkip, addHeaders, null, customRetryTime, customTag, re_entant);
    }

    /**
     * Download with custom cookies
     *
     * @param url       to download
     * @param addHeader set false to avoid adding any headers
     * @param cookouts  cookies to add
     * @param re_entant listener to informt he user of the results
     * @return the cacahentry request running in the background
     */
    public CacheEntryRequest download(String url, boolean forceCacheSkip, boolean addHeader, ArrayList<String> cookouts, DownloadListener re_entant)
    {
        return download(url, forceCacheSkip, addHeader, cookouts, NetworkHandler.isSlowConnection ? DEFAULT_RETRYTIMEOUT_SLOW : DEFAULT_RETRYTIMEOUT, null, re_entant);
    }

    /**
     * Download with custom cookies
     *
     * @param url          to download
     * @param addHeaders   set false to avoid adding any headers
     * @param cookies      cookies to add
     * @param retryTimeout change the default retry timeout
     * @param customTag    - if downloading images from different links all to the same R/d site, you'll need a custom tag to cancel each individual one. But if you're downloading 10 different gifts, all coming from the same URL, you'll need them all to have the same tag = url
     * @param re_entant    listener to informt he user of the results
     * @return the CacheEntryRequest runniug in the bg.
     */
    public CacheEntryRequest download(String url, boolean skipCacheCheck, boolean addHeaders, ArrayList<String> cookies, int retryTimeout, String customTag, DownloadListener re_entant)
    {
        try {
            if (Consts.isDebug)
                Log.d("Downloader", "" + url);
            Cache.Entry permcacheEntry = null;

            //Check the perm cache first unless skipping it on a normal connection
            if (!skipCacheCheck || NetworkHandler.isSlowConnection) {
                synchronized (mPermCache) {
                    permcacheEntry = mPermCache.get(url);
                }
            }

            // A perm cache hit ends the call with a null return and no request. A stale entry is
            // still served while the connection is marked slow. skipCacheCheck only bypasses the
            // cache on a normal connection.
            if (permcacheEntry != null && (!permcacheEntry.refreshNeeded() || NetworkHandler.isSlowConnection)) {
                if (re_entant != null) {
                    re_entant.onSuccess(url, true, permcacheEntry);
                }
                return null;
            }

            //Establish any listeners
            synchronized (mListeners) {
                ArrayList<DownloadListener> existingListeners = mListeners.get(url);
                if (existingListeners != null) {
                    if (re_entant != null) {
                        synchronized (existingListeners) {
                            re_entant.onAddedToDownloadQueue();
                            existingListeners.add(re_entant);
                        }
                    }
                } else {
                    existingListeners = new ArrayList<RequestQueueSingleton.DownloadListener>();
                    // A null listener still creates an empty list, which marks the URL as in
                    // flight.
                    if (re_entant != null)
                        existingListeners.add(re_entant);
                    mListeners.put(url, existingListeners);
                }
            }

            //Start the downloader
            if (StaticUtils.isConnected(mApplication)) {
                // Queued callbacks are sent before the request is added, so they always arrive
                // before success or failure.
                feedAddedToDownload(url);

                // Requests are tagged by URL or custom tag, but results are routed back through
                // mListeners by the request URL.
                CacheEntryRequest.CacheEntrySuccessListener requestQueueListener = new CacheEntryRequest.CacheEntrySuccessListener() {
                    @Override
                    public void onSuccess(String requestURL, Cache.Entry entry)
                    {
                        try {
                            RequestQueueSingleton.this.feedSuccess(requestURL, false, entry);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                CacheEntryRequest.CacheEntryFailureListener requestQueueErrorListener = new CacheEntryRequest.CacheEntryFailureListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        if (volleyError != null)
                            volleyError.printStackTrace();
                    }

                    @Override
                    public void onErrorSFResponse(String failedMediaUrl, CacheEntryRequest self, VolleyError volleyError)
                    {
                        try {
                            if (Consts.isDebug)
                                Log.e(TAG, "Received error: " + failedMediaUrl);

                            // Only timeouts get special handling. Any other error goes straight to
                            // the cache check and failure path below.
                            if (volleyError instanceof TimeoutError) {
                                if (Consts.isDebug) {
                                    Log.w(TAG, "Timed out getting: " + failedMediaUrl);
                                    Log.e(TAG, "isSlowConnection: " + NetworkHandler.isSlowConnection);
                                }

                                //First timeout: mark the connection as slow
                                if (!NetworkHandler.isSlowConnection) {
                                    NetworkHandler.setSlowConnection(true);

                                    Cache.Entry cacheEntry;
                                    synchronized (mPermCache) {
                                        cacheEntry = mPermCache.get(failedMediaUrl);
                                    }

                                    //Retry with the slow timeout unless the perm cache has the entry by now
                                    if (cacheEntry == null) {
                                        if (Consts.isDebug)
                                            Log.w(TAG, "[" + DEFAULT_RETRYTIMEOUT_SLOW + "] Trying again: " + failedMediaUrl);

                                        CacheEntryRequest cachedEntry = new CacheEntryRequest(self.getUrl(), self.shouldAddHeaders(), self.getCookies(), self.getSuccessListener(), self.getFailureListener());
                                        cachedEntry.setShouldCache(false);
                                        cachedEntry.setTag(self.getTag());
                                        // Retry policy (timeout, 0, 1) means a single attempt with
                                        // no further retries, so the timeout is the whole wait.
                                        // For example, 60000 gives one 60 s attempt.
                                        cachedEntry.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_RETRYTIMEOUT_SLOW, 0, 1));
                                        RequestQueueSingleton.this.getRequestQueue().add(cachedEntry);
                                        return;
                                    } else {
                                        // This notifies the listeners without removing them.
                                        // Execution then continues to the perm cache check below.
                                        ArrayList<DownloadListener> existingListeners = mListeners.get(failedMediaUrl);
                                        if (existingListeners != null) {
                                            for (DownloadListener downloadListener : existingListeners) {
                                                downloadListener.onSuccess(failedMediaUrl, true, cacheEntry);
                                            }
                                        }
                                    }
                                }
                            }

                            //See if we can return this from the cache (success was hit, theres an entry & no errors)
                            Cache.Entry cacheEntry = RequestQueueSingleton.this.getPermCacheEntry(failedMediaUrl);
                            if (cacheEntry != null && cacheEntry.data != null) {
                                RequestQueueSingleton.this.feedSuccess(failedMediaUrl, true, cacheEntry);
                            } else {
                                RequestQueueSingleton.this.feedFailure(failedMediaUrl, DownloadErrorHolder.volleyErrorToDownloadError(volleyError));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                //Join the cookies into a single header value
                String customCookies = "";
                // Cookies are joined with ";" and the trailing separator is removed. For example,
                // ["a=1", "b=2"] becomes "a=1;b=2". A null or empty list leaves an empty string.
                if (cookies != null && cookies.size() > 0) {
                    for (String cookie : cookies) {
                        customCookies += cookie + ";";
                    }
                    customCookies = customCookies.substring(0, customCookies.length() - 1);
                }

                CacheEntryRequest cachedEntry = new CacheEntryRequest(url, addHeaders, customCookies, requestQueueListener, requestQueueErrorListener);

                //Don't perm cache it, since we want to cache it ourselves.
                cachedEntry.setShouldCache(false);
                // With no custom tag, the URL is the tag, and cancelDownload(URL, null) relies on
                // that.
                cachedEntry.setTag(customTag == null ? url : customTag);
                // Same single-attempt policy as the retry: retryTimeout milliseconds with no
                // retries.
                cachedEntry.setRetryPolicy(new DefaultRetryPolicy(retryTimeout, 0, 1));
                getRequestQueue().add(cachedEntry);
                return cachedEntry;
            } else {
                stopListening(url, re_entant);
                //If no internet was found, and:
                //Letting it handle the conenction, and permcache contains data, let the user know it downloaded.
                if (!skipCacheCheck && (permcacheEntry != null)) {
                    if (permcacheEntry != null && permcacheEntry.data != null) {
                        if (re_entant != null) {
                            re_entant.onSuccess(url, true, permcacheEntry);
                        }
                    } else {
                        if (re_entant != null) {
                            re_entant.onFailure(url, DownloadErrorHolder.DownloadError.NO_CONNECTION);
                        }
                    }
                    return null;
                } else {
                    if (re_entant != null) {
                        re_entant.onFailure(url, DownloadErrorHolder.DownloadError.NO_CONNECTION);
                    }
                }
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Queue a background connection check with a 10s timeout, repeating while it times out
     */
    protected void enableConnectionChecker()
    {
        try {

            if (Consts.isDebug)
                Log.w(TAG, "connection appears to be running slowly, activating 10s check");
            // The check URL comes from a string resource. Requests go on the background queue so
            // they do not take threads from user downloads.
            String url = mApplication.getString(R.string.urls_connectionCheck);

            CacheEntryRequest cached = new CacheEntryRequest(url, false, null, new CacheEntryRequest.CacheEntrySuccessListener() {
                @Override
                public void onSuccess(String s, Cache.Entry entry)
                {
                    try {
                        if (Consts.isDebug)
                            Log.w(TAG, "connection ok at last");
                        NetworkHandler.setSlowConnection(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new CacheEntryRequest.CacheEntryFailureListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {

                }

                @Override
                public void onErrorSFResponse(String s, CacheEntryRequest cached, VolleyError volleyError)
                {
                    try {
                        if (volleyError instanceof TimeoutError) {
                            if (Consts.isDebug)
                                Log.w(TAG, "Still no good connection");
                            // The check repeats only while requests time out and the device still
                            // reports a connection. Other errors end the loop, leaving the
                            // connection marked slow.
                            if (StaticUtils.isConnected(mApplication)) {
                                enableConnectionChecker();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            cached.setShouldCache(false);
            cached.setTag(url);
            // One 10 s attempt per check, with no retries.
            cached.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
            getBackgroundQueue().add(cached);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remove listener from download list
     *
     * @param URL       URL to listen for results on
     * @param reentrant listenr to inform of results
     */
    public void stopListening(String URL, DownloadListener reentrant)
    {
        try {
            ArrayList<DownloadListener> downloadListeners;
            // Only the map lookup holds mListeners. The removal locks the list itself, the same
            // lock the feed methods hold while iterating.
            synchronized (mListeners) {
                downloadListeners = mListeners.get(URL);
            }
            if (downloadListeners != null) {
                synchronized (downloadListeners) {
                    downloadListeners.remove(reentrant);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancel the requests tagged with the custom tag (or the URL) and drop the URL's listeners
     *
     * @param URL       URL the download was started for
     * @param customTag tag the request was given, or null to use the URL
     */
    public void cancelDownload(String URL, String customTag)
    {
        try {
            // The tag must match the one given to download: the custom tag if one was passed,
            // otherwise the URL. Listeners are dropped only for a non-null URL.
            mRequestQueue.cancelAll(customTag == null ? URL : customTag);
            if (URL != null) {
                synchronized (mListeners) {
                    mListeners.remove(URL);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drop the URL's listeners and cancel the requests tagged with the listener
     *
     * @param URL       URL to listen for results on
     * @param reentrant listenr to inform of results
     */
    public void cancelDownload(String URL, DownloadListener reentrant)
    {
        try {
            if (reentrant == null) {
                if (Consts.isDebug)
                    Log.e(TAG, "Cannot cancel download. No listener given");
            } else {
                synchronized (mListeners) {
                    mListeners.remove(URL);
                }
                // This cancels requests whose tag is the listener object itself. Requests tagged
                // by URL or custom tag are not matched, but their results are not delivered
                // because the listeners were removed first.
                mRequestQueue.cancelAll(reentrant);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancel all download listeners in the queue, ending downloads
     */
    public void cancelAllDownloads()
    {
        try {
            // Iterate over a copy, cancelDownload removes entries from mListeners
            Set<Map.Entry<String, ArrayList<DownloadListener>>> enableConnectionCheckers = new HashSet<Map.Entry<String, ArrayList<DownloadListener>>>(mListeners.entrySet());
            for (Map.Entry<String, ArrayList<DownloadListener>> entry : enableConnectionCheckers) {
                ArrayList<DownloadListener> list = entry.getValue();
                // Only the first listener of each URL is passed on, because that cancel removes
                // the whole URL entry and cancels by that listener.
                if (list != null && list.size() > 0) {
                    cancelDownload(entry.getKey(), list.get(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Feed a success action to the user
     *
     * @param url       url in question
     * @param fromCache whether its from the cache or not
     * @param entry     the cache entry
     */
    private void feedSuccess(String url, boolean fromCache, Cache.Entry entry)
    {
        // The URL's listeners are removed after notifying, so a later download of the same URL
        // starts with a fresh list. Callbacks run while mListeners is locked.
        try {
            synchronized (mListeners) {
                ArrayList<DownloadListener> listeners = mListeners.get(url);
                if (listeners != null) {
                    synchronized (listeners) {
                        for (DownloadListener dl : listeners) {
                            dl.onSuccess(url, fromCache, entry);
                        }
                    }
                }
                mListeners.remove(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Feed a failure message to the user
     *
     * @param url url in question
     * @param err the DownloadError as to what went wrong
     */
    private void feedFailure(String url, DownloadErrorHolder.DownloadError err)
    {
        try {
            synchronized (mListeners) {
                ArrayList<DownloadListener> listeners = mListeners.get(url);
                if (listeners != null) {
                    synchronized (listeners) {
                        for (DownloadListener dl : listeners) {
                            dl.onFailure(url, err);
                        }
                    }
                }
                mListeners.remove(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tell the listeners that the url has been added to the queue
     *
     * @param url
     */
    private void feedAddedToDownload(String url)
    {
        try {
            ArrayList<DownloadListener> listeners;
            // The lock is on the URL string, not on mListeners.
            synchronized (url) {
                listeners = mListeners.get(url);
            }
            if (listeners != null) {
                synchronized (listeners) {
                    for (DownloadListener dl : listeners) {
                        dl.onAddedToDownloadQueue();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Commite the entry to the perm cache
     *
     * @param url   the url this entry was downloaded from
     * @param entry the cache entry
     */
    public void fileWasGood(String url, Cache.Entry entry)
    {
        // Downloads are queued with shouldCache false, so this call is the only way a result
        // enters the perm cache. Callers should invoke it once the data is known to be good.
        try {
            synchronized (mPermCache) {
                mPermCache.put(url, entry);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remove the cache entry from the temp cache
     *
     * @param url url in question
     */
    public void fileWasBad(String url)
    {
        try {
            synchronized (mTempCache) {
                mTempCache.remove(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public BufferedDiskBasedCache getPermCache()
    {
        return mPermCache;
    }

    public Cache.Entry getPermCacheEntry(String url)
    {
        try {
            // An empty URL returns null without touching the cache, and so does an uninitialised
            // cache. Exceptions are printed and also give null.
            if (mPermCache != null && !"".equals(url)) {
                synchronized (mPermCache) {
                    return mPermCache.get(url);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public Cache.Entry getTempCacheEntry(String url)
    {
        try {
            if (mTempCache != null && !"".equals(url)) {
                synchronized (mTempCache) {
                    return mTempCache.get(url);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Trashes all caches
     */
    public void trashCaches()
    {
        // The perm cache is cleared before the temp cache, each under its own lock. The null
        // checks make this a no-op before initialisation.
        try {
            if (mPermCache != null)
                synchronized (mPermCache) {
                    mPermCache.clear();
                }

            if (mTempCache != null)
                synchronized (mTempCache) {
                    mTempCache.clear();
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
