/*
 * Loads one image for an ImageView on a background thread from a string key that may name a cached
 * network entry, a base64 data URI, an app asset or a file path, checked in that order.
 * doInBackground decodes the source into a BitmapDrawable and adds it to the ImageHandler memory
 * cache. onPostExecute shows it with a short fade only if the view still holds this task's
 * AsyncDrawable placeholder and a tag equal to the key, then reports success or failure to
 * ImageHandler's listeners. AsyncDrawable links a view to its pending task and carries an optional
 * tint. Before execute, mImageHandler and the static mResources must be set.
 */
package com.sollario.infinitypro.component.concurrent;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.infinitypro.component.image.ImageCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable>
{
    public static final String TAG = BitmapWorkerTask.class.getSimpleName();

    /**
     * Weak so a pending task does not keep a detached view alive; both phases give up quietly once
     * it has been cleared.
     */
    private final WeakReference<ImageView> imageViewReference;
    protected Context mContext;
    /**
     * Key of the current load: cache key, source URI or path, and the value compared with the
     * view's tag; cleared after onPostExecute.
     */
    public String data;
    /**
     * Target size handed to calculateInSampleSize.
     */
    public int mImageWidth;
    public int mImageHeight;
    /**
     * Must be set before execute: doInBackground dereferences it for the cache lookup before any
     * null check.
     */
    public ImageHandler mImageHandler;
    protected byte[] byteArray;
    /**
     * Static, so a single Resources is shared by every task and must be assigned before results
     * are wrapped in BitmapDrawable.
     */
    public static Resources mResources;

    /**
     * Filled from the handler's local cache when it has an entry for data; its bytes then take
     * priority over every other source.
     */
    public Cache.Entry cachedEntry;

    public BitmapWorkerTask(ImageView imageView, Context context) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        mContext = context;
    }

    // Decode image in background.
    @Override
    protected BitmapDrawable doInBackground(String... params)
    {
        try {
                ImageView imageView = imageViewReference.get();

                    // Returning null when the view is gone skips all decoding.
                    if (imageView != null)
                    {
                        data = params[0];

                        // Decode image size
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = calculateInSampleSize(options, mImageWidth, mImageHeight);
                        options.inJustDecodeBounds = true;

                        //Check Cache
                        if (mImageHandler.mLocalCache.hasEntry(data))
                        {
                            cachedEntry = mImageHandler.mLocalCache.get(data);
                        }

                        //Handle uri
                        if (cachedEntry != null)
                        {
                            byteArray = cachedEntry.data;
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                        }
                        else if (data.startsWith("data:image"))
                        {
                            //must be a base64 bitmap

                            String[] bitmap = data.split(",");
                            if (bitmap.length > 1) {
                                // Only the text after the first comma is decoded as base64;
                                // without a comma byteArray stays null and the final decode goes
                                // through the file branch.
                                byteArray = Base64.decode(bitmap[1], Base64.DEFAULT);
                                final Bitmap bitmap1 = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                            }
                        }
                        else if(data.startsWith("file:///android_asset") || data.startsWith("/android_asset/"))
                        {
                            AssetManager assetManager = mContext.getAssets();
                            InputStream istr = null;

                            //Get filename
                            String fileName = data.replace("file:///android_asset/", "").replace("/android_asset/", "");

                            try {istr = assetManager.open(fileName);
                            } catch (FileNotFoundException e) {Log.e(TAG, "Unable to open asset [" + fileName + "]");
                            } catch (IOException e) {e.printStackTrace();}
                            final Bitmap bitmap1 = BitmapFactory.decodeStream(istr, null, options);
                        }
                        else if(data.startsWith("file://") || data.startsWith("/"))
                        {
                            File file = new File(data.replace("file://", ""));
                            // A missing local file ends the task with null, which onPostExecute
                            // reports to listeners as a failure.
                            if (file != null && file.exists()) {
                                final Bitmap bitmap = BitmapFactory.decodeFile(data, options);
                            } else {
                                return null;
                            }
                        }

                        // Turned off so the decode below produces pixels rather than only
                        // dimensions.
                        options.inJustDecodeBounds = false;

                        synchronized (mImageHandler.mImageCache.mIgnoredRecycler)
                        {
                            if (!mImageHandler.mImageCache.mIgnoredRecycler.contains(data))
                            {
                            }
                        }

                        // OutOfMemoryError is caught here so an oversized image yields null,
                        // reported as a failure, instead of propagating out of the task.
                        try
                        {
                            final Bitmap bitmap;

                            //Attempt to decodeFile
                            if (byteArray != null) {
                                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                            } else if (data.startsWith("file:///android_asset") || data.startsWith("/android_asset/")) {
                                AssetManager assetManager = mContext.getAssets();
                                InputStream istr = null;

                                //Get filename
                                String fileName = data.replace("file:///android_asset/", "").replace("/android_asset/", "");

                                try {
                                    istr = assetManager.open(fileName);
                                } catch (FileNotFoundException e) {
                                    Log.e(TAG, "Unable to open asset [" + fileName + "]");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                bitmap = BitmapFactory.decodeStream(istr, null, options);
                            } else {
                                bitmap = BitmapFactory.decodeFile(data.replace("file://", ""), options);
                            }

                            // Only a successful decode is cached, under data, before being handed
                            // to onPostExecute.
                            if (bitmap != null) {
                                final BitmapDrawable drawable = new BitmapDrawable(mResources, bitmap);
                                if (mImageHandler != null) {
                                    mImageHandler.addBitmapToMemoryCache(data, drawable);
                                }
                                return drawable;
                            }
                        }
                        catch(OutOfMemoryError oomEx){oomEx.printStackTrace();}
                    }
                }catch(Exception ex){ex.printStackTrace();}return null;
            }

                // Once complete, see if ImageView is still around and set bitmap.
                @Override
                protected void onPostExecute(BitmapDrawable bitmap)
                {
                    try
                    {
                        // A cancelled task is treated as failed even if decoding succeeded.
                        if (isCancelled())
                        {
                            bitmap = null;
                        }

                        if (bitmap != null)
                        {
                            if (imageViewReference != null)
                            {
                                ImageView imageView = imageViewReference.get();
                                if (imageView != null)
                                {
                                    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                                    // Installs the drawable only if the view's AsyncDrawable still
                                    // points to this task and its tag equals data; a recycled view
                                    // since given another image is left alone.
                                    if (this == bitmapWorkerTask && imageView != null && imageView.getTag().equals(data))
                                    {
                                        // The tint comes from the placeholder AsyncDrawable; 0
                                        // means no tint, so any filter left on the drawable is
                                        // cleared.
                                        final int colour = getBitmapWorkerTaskColour(imageView);

                                        if (colour != 0)
                                        {
                                            bitmap.setColorFilter(colour, android.graphics.PorterDuff.Mode.SRC_ATOP);
                                        }
                                        else
                                        {
                                            bitmap.clearColorFilter();
                                        }

                                        // Fades from a fully transparent colour to the bitmap over
                                        // 200 ms once started in the posted runnable.
                                        final TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(0), bitmap});


                                        imageView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                imageView.setImageDrawable(td);
                                                td.startTransition(200);
                                            }
                                        });
                                    }
                                }
                            }
                            // Listeners hear of success whenever a bitmap was decoded, even if the
                            // view was gone or now shows another image.
                            mImageHandler.notifyListeners(data, true);
                        }
                        else
                        {
                            mImageHandler.notifyListeners(data, false);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        // Runs after listeners were notified, dropping the key and any byte buffer
                        // the task held.
                        data = null; cachedEntry = null; byteArray = null;
                    }
                }

                /**
                 * Doubles a power-of-two factor while both halved dimensions divided by it stay
                 * above the request, so the decoded image is not scaled below the requested size.
                 * Example: 2000 wide by 1000 high with 300 by 300 requested: halves are 1000 and
                 * 500; at factor 2 the height gives 250, not above 300, so 2 is returned.
                 */
                private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
                {
                    final int height = options.outHeight;
                    final int width = options.outWidth;
                    int inSampleSize = 1;
                    if (height > reqHeight || width > reqWidth)
                    {
                        final int halfHeight = height / 2;
                        final int halfWidth = width / 2;

                        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
                        {
                            inSampleSize *= 2;
                        }
                    }
                    return inSampleSize;
                }

                /**
                 * Prepares options for bitmap reuse: decoding into inBitmap needs a mutable
                 * result, and a reusable bitmap is attached only if the cache offers one matching
                 * these options.
                 */
                private static void addInBitmapOptions(BitmapFactory.Options options, ImageCache cache)
                {
                    // inBitmap only works with mutable bitmaps so force the decoder to
                    // return mutable bitmaps.
                    options.inMutable = true;

                    if (cache != null)
                    {
                        // Try and find a bitmap to use for inBitmap
                        Bitmap inBitmap = cache.getBitmapFromReusableSet(options);

                        if (inBitmap != null)
                        {
                            options.inBitmap = inBitmap;
                        }
                    }
                }

                /**
                 * Placeholder set on the view while a load runs; it ties the view to its task
                 * through a weak reference, so the view can find the task without keeping it
                 * alive, and carries the tint for the result.
                 */
                public static class AsyncDrawable extends BitmapDrawable {

                    public final int colour;

                    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

                    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask)
                    {
                        super(res, bitmap);
                        bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
                        // Colour 0 means the result is shown untinted.
                        colour = 0;
                    }

                    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask, int _colour)
                    {
                        super(res, bitmap);
                        bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
                        colour = _colour;
                    }

                    public BitmapWorkerTask getBitmapWorkerTask() {
                        return bitmapWorkerTaskReference.get();
                    }
                }

                /**
                 * Returns null if the view shows anything but an AsyncDrawable or the task has
                 * been collected; onPostExecute compares the result with itself.
                 */
                private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
                {
                    if (imageView != null)
                    {
                        final Drawable drawable = imageView.getDrawable();
                        if (drawable instanceof AsyncDrawable)
                        {
                            final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                            return asyncDrawable.getBitmapWorkerTask();
                        }
                    }

                    return null;
                }

                /**
                 * Falls back to 0, meaning no tint, when the view holds no AsyncDrawable.
                 */
                private static int getBitmapWorkerTaskColour(ImageView imageView)
                {
                    if (imageView != null)
                    {
                        final Drawable drawable = imageView.getDrawable();
                        if (drawable instanceof AsyncDrawable)
                        {
                            final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                            return asyncDrawable.colour;
                        }
                    }

                    return 0;
                }

            }
