package com.sollario.readersdk.components.downloads.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for the ImageLoader, sized by bytes to an eighth of the VM's memory.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        this(getDefaultLruCacheSize());
    }

    public BitmapLruCache(int maxSizeInKiloBytes) {
        super(maxSizeInKiloBytes);
    }

    public static int getDefaultLruCacheSize() {
        // The maximum heap in kilobytes. For example, 256 MB gives 262144 KB, so the cache holds
        // 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Sizes are in kilobytes to match the maximum size. For example, a 1000x1000 bitmap with
        // 4000 row bytes counts as 3906. Integer division counts a bitmap under 1 KB as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
