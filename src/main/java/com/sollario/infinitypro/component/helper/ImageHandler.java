package com.sollario.infinitypro.component.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollario.dynamicmenu.interfaces.helpers.IImageHelper;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.concurrent.BitmapWorkerTask;
import com.sollario.infinitypro.component.image.ImageCache;
import com.sollario.infinitypro.object.ImageRequestStub;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.downloads.cache.BufferedDiskBasedCache;
import com.sollario.readersdk.components.downloads.requests.CustomImageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views from the memory cache, the permanent disk cache, bundled drawables,
 * local files or the network. Requests are tracked by their listener objects, and callers are
 * notified per URL.
 */
public class ImageHandler implements IImageHelper {

	public static final String TAG = "ImageHandler";

	private static ImageHandler mSelf;
	public BufferedDiskBasedCache mLocalCache;
	public   String mPlaceHolderPath;

	protected Context mContext;
	protected ExecutorService executorService;
	protected Drawable mPlaceHolderDrawable;
	protected Bitmap mPlaceHolderBitmap;

	protected HashMap<Response.Listener<Bitmap>, ImageRequestStub> imageUrls;
	protected HashMap<Response.ErrorListener, ImageRequestStub> imageErrors;
	protected HashMap<String, String> imageViewRequests;
	protected HashMap<String, ArrayList<Listeners.Listener_ImageLoader>> mRequestListeners;

	protected HandlerThread mHandlerThread;
	public ImageCache mImageCache;
 	public Handler mHandler;

	public Handler mUiHandler;

	private ImageHandler(){ }

	/**
	 * This is lazy and unsynchronized. init must be called before any loading, because the maps,
	 * handlers and caches are all created there.
	 */
	public static ImageHandler getInstance() {
		if(mSelf == null){
			mSelf = new ImageHandler();
		}

		return mSelf;
	}

	public void init(Context context) {
		try {
			// The instance that init is called on becomes the singleton, and BitmapWorkerTask
			// reaches it through mSelf.
			mSelf = this;

			// Hashmap of Image Urls that are currently being processed.
			this.imageUrls = new HashMap<Response.Listener<Bitmap>, ImageRequestStub>();
			this.imageErrors = new HashMap<Response.ErrorListener, ImageRequestStub>();
			this.imageViewRequests = new HashMap<String, String>();

			this.mRequestListeners = new HashMap<String, ArrayList<Listeners.Listener_ImageLoader>>();


			this.mContext = context;

			this.mImageCache = new ImageCache();

			this.mLocalCache = RequestQueueSingleton.getInstance().getPermCache();

			// A single background looper serializes the cache lookups and request setup posted
			// through mHandler.
			this.mHandlerThread = new HandlerThread(ImageHandler.class.getSimpleName() + this.mContext.getPackageName());
			this.mHandlerThread.start();
			Looper looper = this.mHandlerThread.getLooper();
			this.mHandler = new Handler(looper);
			mUiHandler = new Handler(Looper.getMainLooper());

			// At most five bitmap decodes run at once.
			this.executorService = Executors.newFixedThreadPool(5);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}



	protected Response.Listener<Bitmap> getResponseListener() {
		return new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				try {

					// Both maps are keyed by the listener instance itself, so `this` inside the
					// callback finds the packet that was registered for this exact request.
					ImageRequestStub packet;
					synchronized (imageUrls) {
						packet = imageUrls.get(this);
					}
					if(packet != null){
						synchronized (imageUrls) {
							imageErrors.remove(packet.errorListener);
							imageUrls.remove(this);
						}

						if (packet.mBasicView instanceof ImageView) {
							Object tag = packet.mBasicView.getTag();
							if (tag != null && tag.equals(packet.mUrl)) {
								// Check the local cache
								Cache.Entry cachedEntry = mLocalCache.get((String) tag);
								if (cachedEntry != null && packet.mBasicView != null) {
									// Load from cache
									loadImage(packet.mBasicView, (String) tag, true, packet.mUsePlaceholder, packet.mPlaceholderId, packet.mColourTint, null);
									return;

								}
							}
						}

						notifyListeners(packet.mUrl, true);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				} catch (OutOfMemoryError oomex) {
					oomex.printStackTrace();
				}
				finally {
					// Removes the entry again even on the early return or after an exception, so a
					// finished listener never stays in the map.
					synchronized (imageUrls) {
						imageUrls.remove(this);
					}
				}
			}
		};
	}

	protected Response.ErrorListener getErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					final ImageRequestStub packet;
					synchronized (imageUrls) {
						packet = imageErrors.get(this);

						imageUrls.remove(packet.responseListener);
						imageErrors.remove(this);
					}

					// A 301 or 302 with a Location header is retried against the new URL. Any
					// other error, or a redirect without Location, falls through to the
					// placeholder branch.
					if (error != null && error.networkResponse != null && (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302) &&
							error.networkResponse != null && error.networkResponse.headers != null && error.networkResponse.headers.size() > 0 &&
							error.networkResponse.headers.containsKey("Location")) {

						// If we get a 301 or 302, let's follow to that new URL.
						final String location = error.networkResponse.headers.get("Location");

						// Point the request at the redirect target
						packet.mUrl = location;
						// The tag is moved to the new URL because loadImage only sets an image
						// when the view's tag equals the requested URL. A stale tag would make the
						// retry silently do nothing.
						if (packet.mBasicView != null) {
							packet.mBasicView.setTag(location);
						}

						mUiHandler.post(new Runnable() {
							@Override
							public void run() {
								// A request without a view has nothing to tag, so it goes straight
								// to makeImageRequest. A view request goes back through loadImage
								// so the memory and disk caches are checked for the new URL first.
								if (packet.mBasicView == null) {
									// Non imageView request
									makeImageRequest(packet.mBasicView, location, packet.mUsePlaceholder, packet.mPlaceholderId, packet.mColourTint, packet);
								} else {
									// Request image
									loadImage(packet);
								}
							}
						});
					} else if (packet.mBasicView instanceof ImageView) {

						String tag = (String) packet.mBasicView.getTag();

						if (mLocalCache.hasEntry(tag) && packet.mBasicView != null) {
							loadBitmap(tag, packet.mBasicView);
						} else {
							// View changes must run on the main thread. They are applied directly
							// when already there, or else posted to it.
							if(Looper.getMainLooper().equals(Looper.myLooper())){
								// Clears both the resource and the bitmap before the placeholder
								// is set, so a previously shown image does not remain on a
								// recycled view.
								packet.mBasicView.setImageResource(0);
								packet.mBasicView.setImageBitmap(null);
								if (packet.mUsePlaceholder) {
									packet.mBasicView.setImageResource(packet.mPlaceholderId);
								}
							}
							else {
								mUiHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											packet.mBasicView.setImageResource(0);
											packet.mBasicView.setImageBitmap(null);
											if (packet.mUsePlaceholder) {
												packet.mBasicView.setImageResource(packet.mPlaceholderId);
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								});
							}


							// Listeners hear of failure only when nothing usable was cached. When
							// a cached copy exists, loadBitmap reports success instead.
							notifyListeners(packet.mUrl, false);
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	public void loadImage(ImageRequestStub packet) {
		loadImage(packet.mBasicView, packet.mUrl, true, packet.mUsePlaceholder, packet.mPlaceholderId, packet.mColourTint, packet);
	}

	@Override
	public void loadImage(ImageView imageView, String url) {
		loadImage(imageView, url, 0);
	}

	@Override
	public void loadImage(final ImageView imageView, final String url, int tintColour) {
		loadImage(imageView, url, true, true, R.drawable.placeholder, tintColour, null);
	}

	public void loadImage(final ImageView imageView, final String url, boolean doNotRecycle) {
		loadImage(imageView, url, doNotRecycle, true, R.drawable.placeholder, 0, null);
	}

	public void loadImage(final ImageView imageView, final String url, boolean doNotRecycle, int placeholderId) {
		loadImage(imageView, url, doNotRecycle, true, placeholderId, 0, null);
	}

	public void loadImage(final ImageView imageView, final String url, final boolean doNotRecycle, final boolean usePlaceholder, final int placeholderId, final int tintColour, final ImageRequestStub packet) {
		try {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// The URL is marked as ignored by the recycler before any lookup, so the
						// marker is in place for any decode this call starts.
						if (doNotRecycle) {
							mImageCache.mIgnoredRecycler.add(url);
						}

						final BitmapDrawable cachedImage = getBitmapFromMemCache(url);
						// Listeners are told of success as soon as the memory cache holds the URL,
						// even when no view is given or the view's tag no longer matches.
						if (cachedImage != null)
							notifyListeners(url, true);
						if (imageView != null && imageView != null) {
							Object tag = imageView.getTag();
							// The view's tag must still equal this URL. A view reused for another
							// URL since the call was made is left alone.
							if (tag != null && imageView != null && imageView.getTag().equals(url)) {
								if (cachedImage != null) {
									mUiHandler.post(new Runnable() {
										@Override
										public void run() {
											imageView.setImageDrawable(cachedImage);
										}
									});
								} else if (mLocalCache.hasEntry(url)) {
									loadBitmap(url, imageView, tintColour);
								} else {
									makeImageRequest(imageView, url, usePlaceholder, placeholderId, tintColour, packet);
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}


	}

	public void loadImage(ImageView imageView, String url, String fileName) {
		loadImage(imageView, url, fileName, R.drawable.placeholder);
	}

	public void loadImage(ImageView imageView, String url, String fileName, int placeholderId) {
		try {

			// On a match the tag is switched to fileName, because loadBitmap compares the tag
			// against the key it is loading, here fileName. This throws if the view has no tag;
			// the exception is caught and printed.
			if (imageView.getTag().equals(url)) {
				imageView.setTag(fileName);
				loadBitmap(fileName, imageView);
			} else {
				makeImageRequest(imageView, url, true, placeholderId, 0, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void loadImage(ImageView imageView, String url, boolean doNotRecycle, Listeners.Listener_ImageLoader listener) {
		loadImage(imageView, url, doNotRecycle, listener, true, R.drawable.placeholder, 0);
	}

	public void loadImage(ImageView imageView, String url, boolean doNotRecycle, Listeners.Listener_ImageLoader listener, boolean usePlaceholder) {
		loadImage(imageView, url, doNotRecycle, listener, usePlaceholder, R.drawable.placeholder, 0);
	}

	public void loadImage(ImageView imageView, String url, boolean doNotRecycle, Listeners.Listener_ImageLoader listener, int placeholderId) {
		loadImage(imageView, url, doNotRecycle, listener, true, placeholderId, 0);
	}

	public void loadImage(ImageView imageView, String url, boolean doNotRecycle, Listeners.Listener_ImageLoader listener, boolean usePlaceholder, int placeholderId, int tintColour) {
		try {
			// Listeners for the same URL accumulate in one list until notifyListeners fires and
			// removes it. The list is put back each time so a newly created list is registered.
			synchronized (mRequestListeners) {
				ArrayList<Listeners.Listener_ImageLoader> requestListeners = mRequestListeners.get(url);
				if (requestListeners == null) {
					requestListeners = new ArrayList<Listeners.Listener_ImageLoader>();
				}
				requestListeners.add(listener);
				mRequestListeners.put(url, requestListeners);
			}
			loadImage(imageView, url, doNotRecycle, usePlaceholder, placeholderId, tintColour, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Prefetch with no view. It is skipped when the disk cache already holds the URL; the response
	 * still fills the cache through the cache listener.
	 */
	public void makeImageRequest(String url) {
		try {
			if (!mLocalCache.hasEntry(url))
				makeImageRequest(null, url, false, 0, 0, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected  void makeImageRequest(final ImageView basicView, final String moddedUrl, final boolean usePlaceholder, final int placeholderId, final int tintColour, final ImageRequestStub _packet) {
		final ImageHandler self = this;
		try {
			try {
				// getIdentifier returns 0 when no drawable is named like the lowercased URL. A
				// non-zero id means a bundled resource is shown instead of any download.
				final int respurceId = mContext.getResources().getIdentifier(moddedUrl.toLowerCase(), "drawable", mContext.getPackageName());

				if (respurceId == 0) {

					// IF the file starts with file:// OR is encoded - Load locally
					if (!moddedUrl.startsWith("file://") && !moddedUrl.startsWith("data:image")) {

						Runnable requestRunner = new Runnable() {
							@Override
							public void run() {
								try {
									self.performImageRequest(basicView, moddedUrl, usePlaceholder, placeholderId, tintColour, _packet);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						mHandler.post(requestRunner);
					} else if (basicView != null) {
						// Load locally
						loadBitmap(moddedUrl, basicView);
					}
				} else {
					if (basicView != null)
						mUiHandler.post(new Runnable() {
							@Override
							public void run() {
								basicView.setImageResource(respurceId);
							}
						});
				}
			} catch (OutOfMemoryError oomEx) {
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void performImageRequest(final ImageView basicView,final String moddedUrl,final boolean usePlaceholder,final int placeholderId, final int tintColour, final ImageRequestStub _packet) {
		try {
			// Anything that is not an http or https URL is dropped here without notifying
			// listeners.
			if (TextUtils.isEmpty(moddedUrl) || !moddedUrl.startsWith("http")) return;
			ImageRequestStub packet = null;
			// A packet passed in, as on a redirect retry, is reused, so its listeners and original
			// URL carry through.
			if (_packet == null) {
				packet = new ImageRequestStub();
				packet.mBasicView = basicView;
				packet.mUrl = moddedUrl;
				packet.mOriginalUrl = moddedUrl;
				packet.responseListener = getResponseListener();
				packet.errorListener = getErrorListener();
				packet.mUsePlaceholder = usePlaceholder;
				packet.mPlaceholderId = placeholderId;
				packet.mColourTint = tintColour;
			}
			else {
				packet = _packet;
			}

			// Both map entries must exist before the request is queued, since the callbacks look
			// the packet up by their own listener instance.
			synchronized (imageUrls) {
				imageUrls.put(packet.responseListener, packet);
				imageErrors.put(packet.errorListener, packet);
			}
			CustomImageRequest request = new CustomImageRequest(moddedUrl, packet.responseListener, 0, 0, null, packet.errorListener);
			request.mOriginalUrl = packet.mOriginalUrl;
			// A stored entry is attached to the request, so the queue can use or revalidate it
			// instead of fetching blind.
			if(mLocalCache.hasEntry(moddedUrl)){
				request.setCacheEntry(mLocalCache.get(moddedUrl));
			}
			request.cacheListener = new com.sollario.readersdk.components.Listeners.CacheListener() {
				@Override
				public void cacheEntry(Cache.Entry cached, String url) {
					try {
						if (TextUtils.isEmpty(url)) return; // No Cache
						// Entries are written to the permanent cache only while the network is
						// available. An empty URL means the response is not to be cached.
						if (cached != null && PS_HttpUtils.isNetworkAvailable(mContext)) {
							mLocalCache.put(url, cached);
						}
					}catch (OutOfMemoryError OoME){
						OoME.printStackTrace();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			request.setShouldCache(true);
			RequestQueueSingleton.getInstance().addToRequestQueue(request);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void loadBitmap(String fileName, ImageView imageView) {
		loadBitmap(fileName, imageView, 0);
	}

	@Override
	public void loadBitmap(final String url, final ImageView imageView, final int colour) {
		try {
			// False means a task for the same URL is already decoding into this view, so nothing
			// further is started.
			if (cancelPotentialWork(url, imageView)) {
				final BitmapDrawable bitmap = getBitmapFromMemCache(url);
				if (bitmap != null) {
					// Like loadImage, the memory-cached drawable is applied only if the view still
					// shows this URL.
					if (imageView.getTag().equals(url)) {
						mUiHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (imageView != null) {
										imageView.setImageDrawable(bitmap.getConstantState().newDrawable(mContext.getResources()).mutate());
										if (colour != 0) {
											// A colour of 0 means no tint. Each view gets its own
											// copy of the cached drawable, so a tint stays local.
											imageView.getDrawable().setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
										} else {
											imageView.getDrawable().clearColorFilter();
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}

					notifyListeners(url, true);
				} else {
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							// Built on the main thread because the view's drawable is swapped
							// here. The decode itself runs on the five-thread executor.
							final BitmapWorkerTask task = new BitmapWorkerTask(imageView, mContext);
							task.data = url;
							task.mImageHandler = mSelf;
							BitmapWorkerTask.mResources = mContext.getResources();
							// The AsyncDrawable links the view to its task. That link is how
							// getBitmapWorkerTask, and so cancelPotentialWork, find work already
							// running on the view.
							BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(mContext.getResources(), mPlaceHolderBitmap, task, colour);
							imageView.setImageDrawable(asyncDrawable);
 							task.executeOnExecutor(executorService, url);
						}
					});
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addBitmapToMemoryCache(String key, BitmapDrawable bitmap) {
		// The first drawable stored for a key wins; later puts for the same key are ignored.
		if (getBitmapFromMemCache(key) == null) {
			mImageCache.mMemoryCache.put(key, bitmap);
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return mImageCache.mMemoryCache.get(key);
	}

	public BitmapDrawable getBitmapFromCache(String key) {
		try {
			BitmapDrawable memCached = getBitmapFromMemCache(key);
			if (memCached != null) return memCached;
			Cache.Entry cachedEntry = mLocalCache.get(key);
			if (cachedEntry != null) {
				// A disk hit is decoded here on the calling thread and also added to the memory
				// cache.
				return loadBitmap(key, cachedEntry);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	protected BitmapDrawable loadBitmap(String key, Cache.Entry cachedEntry) {
		try {
			Bitmap bitmap = loadAsBitmap(key, cachedEntry);
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
				addBitmapToMemoryCache(key, drawable);
				return drawable;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public Bitmap loadAsBitmap(String key, Cache.Entry cachedEntry) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = calculateInSampleSize(options, 0, 0);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(cachedEntry.data, 0, cachedEntry.data.length, options);
			options.inJustDecodeBounds = false;
			synchronized (mImageCache.mIgnoredRecycler) {
				if (!mImageCache.mIgnoredRecycler.contains(key)) {
				}
			}

			try {
				Bitmap bitmap = BitmapFactory.decodeByteArray(cachedEntry.data, 0, cachedEntry.data.length, options);
				if (bitmap != null) {
					return bitmap;
				}
			}
			catch (OutOfMemoryError oomEx) {
				oomEx.printStackTrace();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;

	}

	/**
	 * Worked example: a 1000x800 image with 200x200 requested gives halves of 500x400. The factor
	 * 1 passes the test (500>200, 400>200) and becomes 2. At 2 the test fails (250>200 but 200>200
	 * is false), so 2 is returned and the image is decoded at 500x400.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public void notifyListeners(String url, boolean success) {
		try {
			synchronized (mRequestListeners) {
				// Notify the listeners registered for this url
				ArrayList<Listeners.Listener_ImageLoader> requestListeners = mRequestListeners.get(url);
				if (requestListeners != null) {
					// Each listener is called at most once per outcome, because the whole list is
					// removed after this pass.
					for (Listeners.Listener_ImageLoader listener : requestListeners) {
						if (success)
							listener.complete(url);
						else
							listener.failed(url);
					}

					mRequestListeners.remove(url);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Returns true if the current download has been canceled or if there
	 * was no download in progress on this image view.
	 * Returns false if the download in progress deals with the
	 * same url. The download is not stopped in that case.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			String bitmapData = bitmapWorkerTask.data;
			// A task with no data, or with a different URL (compared ignoring case), is cancelled
			// so the view can take new work.
			if ((bitmapData == null) || (!bitmapData.equalsIgnoreCase(data))) {
				bitmapWorkerTask.cancel(true);
			}
			else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// canceled
		return true;
	}


	/**
	 * @param imageView Any imageView
	 * @return Retrieve the currently active work task (if any) associated with this imageView.
	 * null if there is no such task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapWorkerTask.AsyncDrawable) {
				final BitmapWorkerTask.AsyncDrawable asyncDrawable = (BitmapWorkerTask.AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}


	public Drawable getPlaceHolder() {
		try {
			if (!TextUtils.isEmpty(mPlaceHolderPath)) {
 				if (mPlaceHolderDrawable == null) {
				}
			} else {
				if (mPlaceHolderDrawable == null)
					mPlaceHolderDrawable = mContext.getResources().getDrawable(R.drawable.placeholder);
			}

			return mPlaceHolderDrawable;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public String getImageURL(String...  urlParams) {
		// At least three parameters are required, in the order pbid, h and today. Fewer throw
		// ArrayIndexOutOfBoundsException.
		String pbId = urlParams[0];
		String h = urlParams[1];
		String today = urlParams[2];
		String url = mContext.getString(R.string.urls_getImage).replace("{EID}", "").replace("{HEIGHT}", h) + "&pbid=" + pbId + "&today=" + today;
		return url;
	}

	@Override
	public String getAssetLocation() {
		return InfinityProApplication.getInstance().getCacheDir() + "/config/assets/";
	}

}
