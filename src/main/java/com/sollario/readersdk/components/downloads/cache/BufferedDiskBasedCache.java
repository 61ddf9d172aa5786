package com.sollario.readersdk.components.downloads.cache;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * Volley's disk cache (which reads and writes through buffered streams), with a cheap check for
 * whether an entry is stored.
 */
public class BufferedDiskBasedCache extends DiskBasedCache {

    /**
     * maxCacheSizeInBytes caps the total on disk. The parent prunes older entries once a put would
     * exceed it.
     */
    public BufferedDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    /**
     * True when a file is stored for the key; unlike get it reads nothing, so the entry may
     * still be expired or unreadable.
     */
    public synchronized boolean hasEntry(String key) {
        // A null key reports false without reaching getFileForKey.
        return key != null && getFileForKey(key).exists();
    }
}
