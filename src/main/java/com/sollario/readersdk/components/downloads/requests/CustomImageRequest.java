/*
 * Volley image request whose parse step builds a cache entry with a fixed expiry, chosen from
 * mOriginalUrl, and reports it to a cache listener under both the original and the request URL.
 * The caller sets mOriginalUrl and cacheListener before the request runs; without a listener the
 * entry is reported nowhere.
 */
package com.sollario.readersdk.components.downloads.requests;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.sollario.readersdk.components.Listeners;

public class CustomImageRequest extends ImageRequest {

    public Listeners.CacheListener cacheListener;
    public String mOriginalUrl;

    public CustomImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        Response<Bitmap> data = null;
        try {
            // The success result carries a null bitmap and the parsed cache headers; when the
            // headers give an entry, temp is that same object, so the TTL set below also changes
            // the response's entry.
            data = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            Cache.Entry temp = data.cacheEntry;
            if (temp == null) {
                temp = new Cache.Entry();
                temp.data = response.data;
                temp.responseHeaders = response.headers;
                if (response.headers != null) {
                    temp.etag = response.headers.get("ETag");
                }
            }
            // TTL is an absolute time, now plus a duration: a get_image URL with eid gives now +
            // 86,400,000 ms, one without eid gives now + 3,600,000 ms, and any other URL gives now
            // + 604,800,000 ms.
            long ttl = System.currentTimeMillis();
            //get_image URLs: one day with "eid", one hour without; one week for all other images
            if (!TextUtils.isEmpty(mOriginalUrl) && mOriginalUrl.contains("https://images.reader-host.example/get_image.aspx")) {
                if (mOriginalUrl.contains("eid")) {
                    ttl += (24 * 60 * 60 * 1000);
                } else {
                    ttl += 60 * 60 * 1000L;
                }
            } else {
                ttl += 7 * 24 * 60 * 60 * 1000L;
            }
            temp.softTtl = ttl;
            temp.ttl = ttl;
            if (cacheListener != null && temp != null) {
                if (!TextUtils.isEmpty(mOriginalUrl)) {
                    cacheListener.cacheEntry(temp, mOriginalUrl);
                }
                String cacheUrl = this.getUrl();
                // Reports the entry a second time under the request URL when there is no original
                // URL or when the request URL differs from it, ignoring case.
                if (mOriginalUrl == null || (mOriginalUrl != null && !mOriginalUrl.equalsIgnoreCase(cacheUrl))) {
                    cacheListener.cacheEntry(temp, cacheUrl);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data = null;
        }
        return data;
    }


}
