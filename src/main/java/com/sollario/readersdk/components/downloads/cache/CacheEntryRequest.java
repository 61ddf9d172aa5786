package com.sollario.readersdk.components.downloads.cache;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * GET request whose result is the raw Cache.Entry, so callers can store it in their own cache.
 * With addHeaders the device type and screen density go along; cookies go in one Cookie header.
 */
public class CacheEntryRequest extends Request<Cache.Entry> {

    public interface CacheEntrySuccessListener {
        void onSuccess(String url, Cache.Entry entry);
    }

    public interface CacheEntryFailureListener {
        void onErrorResponse(VolleyError error);

        void onErrorSFResponse(String url, CacheEntryRequest request, VolleyError error);
    }

    protected final boolean mAddHeaders;
    protected final String mCookies;
    protected final CacheEntrySuccessListener mSuccessListener;
    protected final CacheEntryFailureListener mFailureListener;

    public CacheEntryRequest(String url, boolean addHeaders, CacheEntrySuccessListener successListener, CacheEntryFailureListener failureListener) {
        this(url, addHeaders, null, successListener, failureListener);
    }

    /**
     * cookies is sent as given, as the value of one Cookie header, for example "a=1; b=2".
     */
    public CacheEntryRequest(String url, boolean addHeaders, String cookies, CacheEntrySuccessListener successListener, CacheEntryFailureListener failureListener) {
        // Errors go to the failure listener through deliverError, not through an ErrorListener.
        super(Method.GET, url, null);
        mAddHeaders = addHeaders;
        mCookies = cookies;
        mSuccessListener = successListener;
        mFailureListener = failureListener;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Each error reaches both callbacks, the plain one first. Without a failure listener the
        // error is dropped.
        if (mFailureListener != null) {
            mFailureListener.onErrorResponse(error);
            mFailureListener.onErrorSFResponse(getUrl(), this, error);
        }
    }

    @Override
    protected Response<Cache.Entry> parseNetworkResponse(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        // Responses that forbid caching still give an entry, which needs a refresh when next used.
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
            if (response.headers != null) {
                // Only the etag is taken from the headers. ttl, softTtl and serverDate stay 0.
                entry.etag = response.headers.get("ETag");
            }
        }
        // The entry is both the result and Volley's cache entry, so when caching is on the queue
        // stores the same object it delivers.
        return Response.success(entry, entry);
    }

    @Override
    protected void deliverResponse(Cache.Entry entry) {
        if (mSuccessListener != null) {
            mSuccessListener.onSuccess(getUrl(), entry);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call. With addHeaders off and no cookies it is empty.
        Map<String, String> headers = new HashMap<String, String>();
        if (mAddHeaders) {
            headers.put("DeviceType", RequestQueueSingleton.DEVICE_TYPE);
            // Float.toString gives, for example, "1.5" for 1.5 and "2.0" for 2.
            headers.put("Density", Float.toString(RequestQueueSingleton.DENSITY));
        }
        // Null or empty cookies leave out the Cookie header altogether.
        if (!TextUtils.isEmpty(mCookies)) {
            headers.put("Cookie", mCookies);
        }
        return headers;
    }

    /**
     * These getters return the constructor arguments, so an equal request can be built from the
     * request passed to onErrorSFResponse.
     */
    public String getCookies() {
        return mCookies;
    }

    public boolean shouldAddHeaders() {
        return mAddHeaders;
    }

    public CacheEntrySuccessListener getSuccessListener() {
        return mSuccessListener;
    }

    public CacheEntryFailureListener getFailureListener() {
        return mFailureListener;
    }
}
