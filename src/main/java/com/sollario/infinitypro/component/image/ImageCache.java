package com.sollario.infinitypro.component.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.sollario.infinitypro.utils.ProStaticUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*
 * This class handles Cache storage and retrieval of Bitmap and BitmapDrawable files.
 * It implements a least recently used algorithm to decide which bitmap or bitmapdrawable is currently being least used. 
 */
public class ImageCache
{
    //list of data ignored to be re-used in the bitmaps
    public ArrayList<String> mIgnoredRecycler;
    //stores a reusable collection of bitmaps in a synchronized set
    private Set<SoftReference<Bitmap>> mReusableBitmaps;
    //stores a collection of data in the memory
    public LruCache<String, BitmapDrawable> mMemoryCache;

    /**
     * Any exception here is only logged, so the fields after the failing step stay null;
     * getBitmapFromReusableSet checks mReusableBitmaps for null for this reason.
     */
    public ImageCache()
    {
        try
        {
            //instantiate our lists and cache
            mIgnoredRecycler = new ArrayList<String>();
            mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

            //get the total memory of the application and assign one eighth of it to our cache
            //in need more memory to implement our cache, use the reservedMemory variable to
            //take out some of the memory of the application
            final int reservedMemory = 0;
            // The cache is measured in kilobytes. For example, a 256 MB heap gives 262144 KB, and
            // one eighth of that is a 32768 KB cache.
            final int maxMemory = (int) ((Runtime.getRuntime().maxMemory() / 1024)) - reservedMemory;
            final int cacheSize = maxMemory / 8;
            
            // The capacity and sizeOf must use the same unit (KB), or the cache evicts far too
            // early or far too late.
            mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSize)
            {
                @Override
                protected void entryRemoved(boolean evicted, final String key, BitmapDrawable oldValue, final BitmapDrawable newValue) 
                { 
                    try
                    {
                        //keep a flag to identify if the object to be removed is in the ignored list
                        boolean ignore = false;
                        //lock the ignores list so that no items are added or removed during this iteration
                        synchronized(mIgnoredRecycler)
                        {
                            // The list is locked so this read never overlaps a change. Any code
                            // that adds to or removes from mIgnoredRecycler must lock on the same
                            // list.
                            ignore = mIgnoredRecycler.contains(key);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                
                @Override
                protected int sizeOf(final String key, final BitmapDrawable value) 
                {
                    int bitmapSize = 0;
                    try
                    {
                        // Dividing by 1024 matches the KB capacity. A bitmap under 1024 bytes
                        // rounds down to 0, so it is forced to 1. If an exception occurs, the
                        // entry counts as 0.
                        bitmapSize = getBitmapSize(value) / 1024;
                        //if the bitmapSize is zero, instead of returning zero we will return 1 so that the
                        // LruCache knows that this value is being used  
                        if(bitmapSize == 0)
                        {
                        	bitmapSize = 1;
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return bitmapSize;
                }
            };
            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * This method checks if there is a possibility for any of the data in the reused list
     * to be used if the options being used is supported by inBitmap.
     * If such a bitmap exists, it is removed from the reusable set and returned, otherwise null is returned.
     * <code>
     * Bitmap bitmap = getBitmapFromReusableSet(options);
     * if(bitmap != null) {
     *  options.inBitmap = bitmap;
     * }
     * </code>
     * @param options 
     * @return a reusable bitmap matching the options, or null if there is none.
     */
    public Bitmap getBitmapFromReusableSet(	BitmapFactory.Options options) 
    {
        Bitmap bitmap = null;
        try
        {
            // This check runs before taking the lock, so an empty set costs no locking.
            if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) 
            {
                // A synchronizedSet only locks single calls. Iterating it needs this explicit
                // lock, or another thread could change the set mid-loop.
                synchronized (mReusableBitmaps) 
                {
                    final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
                    Bitmap item;

                    while (iterator.hasNext()) 
                    {
                        // The garbage collector may have cleared the soft reference, so get() can
                        // return null.
                        item = iterator.next().get();
                        if (null != item && item.isMutable()) 
                        {
                            // Check to see it the item can be used for inBitmap.
                            if (canUseForInBitmap(item, options)) 
                            {
                                bitmap = item;
                                // Remove from reusable set so it can't be used again.
                                iterator.remove();
                                break;
                            }
                        } 
                        else 
                        {
                            // Remove from the set if the reference has been cleared.
                            iterator.remove();
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * checks if bitmap provided can be used with the provided options
     * @param candidate
     * @param targetOptions
     * @return true if the candidate has the required params to be reused with the options. False otherwise.
     */
                    static boolean canUseForInBitmap(
                            Bitmap candidate, BitmapFactory.Options targetOptions) 
                    {
                        boolean canUse = true;
                        try
                        {
                            if (Build.VERSION.SDK_INT >= 19) 
                            {
                                // From Android 4.4 (KitKat) onward we can re-use if the byte size of
                                // the new bitmap is smaller than the reusable bitmap candidate
                                // allocation byte count.
                                int width = targetOptions.outWidth / targetOptions.inSampleSize;
                                int height = targetOptions.outHeight / targetOptions.inSampleSize;
                                int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
                                canUse = byteCount <= candidate.getAllocationByteCount();
                            } 
                            else 
                            {
                                // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
                                canUse = candidate.getWidth() == targetOptions.outWidth
                                        && candidate.getHeight() == targetOptions.outHeight
                                        && targetOptions.inSampleSize == 1;
                            }
                        }
                        catch(Exception ex)
                        {
                            // A candidate that cannot be checked is treated as not reusable.
                            canUse = false;
                            ex.printStackTrace();
                        }
                        return canUse;
                    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    static int getBytesPerPixel(Bitmap.Config config) 
    {
        // Every branch below overwrites this starting value.
        int bytesPerPixel = 2;
        if (config == Bitmap.Config.ARGB_8888) 
        {
            bytesPerPixel = 4;
        } 
        else if (config == Bitmap.Config.RGB_565) 
        {
            bytesPerPixel = 2;
        } 
        else if (config == Bitmap.Config.ARGB_4444) 
        {
            bytesPerPixel = 2;
        } 
        else 
        {
            // ALPHA_8 and any other configuration
            bytesPerPixel = 1;
        }
        return bytesPerPixel;
    }
    
	@TargetApi(19)
	public static int getBitmapSize(BitmapDrawable value) 
	{
	    // A null value throws here and reaches the caller. sizeOf catches it.
	    Bitmap bitmap = value.getBitmap();
	    // Pre KitKat
	    if (!ProStaticUtils.hasKitKat()) 
	    {
	        // getAllocationByteCount only exists from KitKat onward, so older devices report the
	        // byte count of the bitmap's current size.
	        return bitmap.getByteCount();
	    }
	    // KitKat
	    return bitmap.getAllocationByteCount();
	}

}
