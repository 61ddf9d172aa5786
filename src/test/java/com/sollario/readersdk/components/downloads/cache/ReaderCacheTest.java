package com.sollario.readersdk.components.downloads.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.android.volley.Cache;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The reader's permanent cache: a fresh stored copy answers a download without a request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderCacheTest {

    /**
     * Builds a Volley entry whose ttl and softTtl both lie ttlFromNow ms ahead. With 60000 it is
     * neither expired nor due a refresh for a minute, so the cache answers it without a request.
     */
    private static Cache.Entry entry(String text, long ttlFromNow) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = text.getBytes();
        entry.ttl = System.currentTimeMillis() + ttlFromNow;
        entry.softTtl = entry.ttl;
        return entry;
    }

    @Test
    public void aFreshPermanentCopyAnswersTheDownloadAtOnce() {
        Application application = RuntimeEnvironment.getApplication();
        RequestQueueSingleton queue = RequestQueueSingleton.getInstance();
        // initaliseMeOnce runs before any other call on the singleton. The Volley disk cache goes
        // under the app's cache directory.
        queue.initaliseMeOnce(application, application.getCacheDir() + "/volley");

        final String url = "http://127.0.0.1:1/editions?publicationguid=P1";
        queue.fileWasGood(url, entry("<editions/>", 60000));
        assertArrayEquals("<editions/>".getBytes(), queue.getPermCacheEntry(url).data);

        // heard[0] holds fromCache on success or the error on failure; heard[1] holds the body. An
        // array lets the anonymous listener write results out to the test.
        final Object[] heard = new Object[2];
        CacheEntryRequest request = queue.download(url, new RequestQueueSingleton.DownloadListener() {
            @Override
            public void onSuccess(String successUrl, boolean fromCache, Cache.Entry cacheEntry) {
                heard[0] = fromCache;
                heard[1] = new String(cacheEntry.data);
            }

            @Override
            public void onFailure(String failedUrl, DownloadErrorHolder.DownloadError error) {
                heard[0] = error;
            }

            @Override
            public void onAddedToDownloadQueue() {
            }
        });

        // A null request means nothing was queued. The asserts run straight after download
        // returns, so the fresh permanent copy reached onSuccess synchronously.
        assertNull(request);
        assertEquals(Boolean.TRUE, heard[0]);
        assertEquals("<editions/>", heard[1]);

        // trashCaches also clears the permanent cache, not only Volley's.
        queue.trashCaches();
        assertNull(queue.getPermCacheEntry(url));
    }
}
