/*
 * Volley network layer that, while ReaderManager reports no connection, answers image and
 * cache-entry requests from the cache entry already attached to the request instead of calling the
 * HTTP stack. Any other request, a request with no cache entry, or an exception during this check
 * falls through to BasicNetwork.performRequest.
 */
package com.sollario.readersdk.components.downloads;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageRequest;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.downloads.cache.CacheEntryRequest;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.Collections;
import java.util.Map;

public class CachedImageNetwork extends BasicNetwork
{
    public CachedImageNetwork(HttpStack httpStack)
    {
        super(httpStack);
    }

    public NetworkResponse performRequest(Request<?> request) throws VolleyError
    {
        try
        {
            Map<String, String> responseHeaders = Collections.emptyMap();
            // When offline, serve cached image/cache-entry requests as "not modified"
            if (!ReaderManager.isOnline())
            {
                if (request instanceof ImageRequest || request instanceof CacheEntryRequest)
                {
                    if (Consts.isDebug) Log.e("Cached response", "No Network Connectivity for Url=" + request.getUrl());

                    Cache.Entry entry = request.getCacheEntry();
                    if (entry != null)
                    {
                        // Status 304 with the cached bytes and notModified set lets Volley treat
                        // the stored data as the response rather than as an error.
                        return new NetworkResponse(304, request.getCacheEntry().data, responseHeaders, true);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return super.performRequest(request);
    }
}
