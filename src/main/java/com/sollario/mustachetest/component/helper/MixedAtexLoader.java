/*
 * Prepares page images for Atex page rendering by making each image available as a temporary PNG
 * file in the app cache directory, named after the normalized URL. downloadBitmap reuses an
 * existing temp file. Otherwise it downloads a missing image into the permanent Volley cache
 * through a CacheEntryRequest, or goes straight to an entry that is already cached. render then
 * copies the cached entry to the file with copyImage and marks the object ready. A static map of
 * in-progress URLs, guarded by its own lock, stops the same URL from being requested twice at once
 * across loader instances. After each object is marked ready, the page is rendered once
 * isReadyToRender accepts the page's object list.
 */
package com.sollario.mustachetest.component.helper;

import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.downloads.cache.CacheEntryRequest;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.readertools.InfinityReader_AtexLoader;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Atex loader that writes page images from the permanent cache into temporary files in the cache directory
 */
public class MixedAtexLoader extends InfinityReader_AtexLoader {



    /**
     * Keys and values are both the resource URL, and only the keys are checked. The map is static,
     * so every loader instance shares it, and every access synchronizes on the map itself.
     */
    protected static HashMap<String, String> mInProgress = new HashMap<>();

    protected void downloadBitmap(final String resourceUrl, final PS_AtexHandler.AtexObject object, final List<PS_AtexHandler.AtexObject> objects){

        try {
            final String fullPath;
            final String fullFileName;
            final String path;

            // The file check, the in-progress check and the put all happen under one lock, so two
            // loads of the same URL cannot both start a download. render and its file write also
            // run inside this lock, so other loads wait for them.
            synchronized (mInProgress){
                path = context.getCacheDir() + "/";
                // Example: a URL that normalizes to abc gives cacheDir/abc.tmp. The success
                // callback and copyImage compute the same name.
                fullFileName = StaticUtils.normalizeUrl(resourceUrl) + ".tmp";
                fullPath = path + fullFileName;
                File imageFile = new File(fullPath);
                // A temp file from an earlier load is reused without touching either cache.
                if(imageFile.exists() == true) {
                    object.bitmapFile = fullPath;
                    object.readyToRender = true;
                    if(isReadyToRender(objects)) {
                        renderPage(object.pnum);
                    }
                } else {
                    // If another object already started a download of this URL, this object does
                    // not wait for it. render still sets bitmapFile to the temp path even when the
                    // permanent cache has nothing to copy yet.
                    if(mInProgress.containsKey(resourceUrl)) {
                        //we are already downloading this image, so render with what is cached now
                        render(resourceUrl, path, fullFileName, fullPath, object, objects);

                    } else {//add to in progress hashmap
                        // A download starts only when the reader is online and the permanent cache
                        // lacks the entry. Offline, or already cached, both go straight to render.
                        if(ReaderManager.isOnline() && RequestQueueSingleton.getInstance().getPermCache().hasEntry(resourceUrl) == false) {
                            // The URL is registered before the request is queued, so a concurrent
                            // load for the same URL sees it under the lock.
                            mInProgress.put(resourceUrl, resourceUrl);
                            CacheEntryRequest.CacheEntrySuccessListener successListener = new CacheEntryRequest.CacheEntrySuccessListener() {
                                @Override
                                public void onSuccess(String url, final Cache.Entry entry) {
                                    try {
                                        synchronized (mInProgress) {
                                            // The URL is removed before rendering, so a later load
                                            // can request it again if this one produced no file.
                                            mInProgress.remove(url);
                                        }
                                        String path = context.getCacheDir() + "/";
                                        String fullFileName = StaticUtils.normalizeUrl(url) + ".tmp";
                                        final String fullPath = path + fullFileName;
                                        // The entry is stored in the permanent cache only if it is
                                        // still absent; render below then finds it there and
                                        // copies it to the temp file.
                                        if(entry != null && RequestQueueSingleton.getInstance().getPermCache().hasEntry(url) == false) {
                                            RequestQueueSingleton.getInstance().getPermCache().put(url, entry);
                                        }
                                        render(url, path, fullFileName, fullPath, object, objects);
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };

                            CacheEntryRequest.CacheEntryFailureListener errorListener = new CacheEntryRequest.CacheEntryFailureListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // This callback removes the URL from mInProgress so a later load
                                    // can retry; the object is still marked ready so the page can
                                    // render without this image.
                                    try {
                                        synchronized (mInProgress) {
                                            mInProgress.remove(resourceUrl);
                                        }
                                        object.readyToRender = true;
                                        if(isReadyToRender(objects)) {
                                            renderPage(object.pnum);
                                        }
                                    } catch(Exception ex) {
                                        ex.printStackTrace();;
                                    }
                                }

                                @Override
                                public void onErrorSFResponse(String failingURL, CacheEntryRequest itself, VolleyError error) {
                                    try {
                                        synchronized (mInProgress) {
                                            // Same steps as onErrorResponse, except that it
                                            // removes the URL reported with the failure, while the
                                            // request was queued for resourceUrl.
                                            mInProgress.remove(failingURL);
                                        }
                                        object.readyToRender = true;
                                        if(isReadyToRender(objects)) {
                                            renderPage(object.pnum);
                                        }
                                    } catch(Exception ex) {
                                        ex.printStackTrace();;
                                    }
                                }
                            };
                            CacheEntryRequest cer = new CacheEntryRequest(resourceUrl, true, successListener, errorListener);
                            RequestQueueSingleton.getInstance().addToRequestQueue(cer);

                        } else {
                            //already in the permanent cache (or offline) so write to file
                            render(resourceUrl, path, fullFileName, fullPath, object, objects);
                        }
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }


    }

    protected void render(final String resourceUrl, String path, String fullFileName, final String fullPath, final PS_AtexHandler.AtexObject object, final List<PS_AtexHandler.AtexObject> objects) {
        try {
            //if the image is in the permanent cache write it to file now
            Cache.Entry entry;
            // When the entry is not in the permanent cache nothing is copied, yet the object still
            // gets fullPath as its bitmapFile and is marked ready.
            if(RequestQueueSingleton.getInstance().getPermCache().hasEntry(resourceUrl) == true) {
                entry = RequestQueueSingleton.getInstance().getPermCacheEntry(resourceUrl);
                copyImage(resourceUrl, entry, path, fullFileName);
            }
            object.bitmapFile = fullPath;
            object.readyToRender = true;
            if(isReadyToRender(objects)) {
                renderPage(object.pnum);
            }

        } catch(Exception ex) {
            ex.printStackTrace();;
        }
    }


    /**
     * Decodes the cached entry to a Bitmap and writes it as PNG. The quality value 90 is ignored
     * for PNG, which is lossless. A failed compress or any write exception deletes the partial
     * file, so a later downloadBitmap does not take it for a finished image.
     */
    protected void copyImage(String url, Cache.Entry entry, String path, String fullFileName) {
        try {
            Bitmap bmp = ImageHandler.getInstance().loadAsBitmap(url, entry);
            File myDir = new File(path);
            // Creates the cache directory if it is missing; when it already exists mkdirs just
            // returns false.
            myDir.mkdirs();
            File file = new File (myDir, fullFileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                if(!written) {
                    file.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                file.delete();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

}
