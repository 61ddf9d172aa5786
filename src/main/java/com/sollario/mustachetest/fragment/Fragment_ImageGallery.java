/*
 * Shows a swipeable image gallery made of a ViewPager of images, a horizontal thumbnail strip,
 * prev/next arrows, edit controls and a close button. The gallery comes from saved state or from
 * the fragment arguments: a URL downloaded through the request queue, a JSON string, or a bundled
 * Article. Whichever source yields a result hands it to onGalleryDownloaded, which stores the
 * gallery, sets mImageCount, rebuilds the thumbnail adapter and feeds the pager adapter. Arrow
 * presses and thumbnail taps go through setNewPosition, and swipes go through the page-change
 * listener; both end in updateUI, which posts the view changes on mHandler. initUI must run before
 * any gallery arrives, because onGalleryDownloaded writes into the mPagerAdapter that it creates.
 */
package com.sollario.mustachetest.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_ImageGallery;
import com.sollario.mustachetest.adapter.Adapter_ImageGalleryBrowser;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.download.feed.parser.Parser_ImageGallery;
import com.sollario.mustachetest.object.Image;
import com.sollario.mustachetest.object.ImageGallery;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;

import java.util.ArrayList;

import org.json.JSONObject;

public class Fragment_ImageGallery extends Fragment_MustacheBasic {

	/**
	 * This key is used both to save the gallery in onSaveInstanceState and as a fallback argument
	 * when the link argument is not a valid URL.
	 */
	public static final String SAVEDSTATE_IMAGEGALLERY = "mImageGallery";
	public static final String ARGS_GALLERY_LINK = "galleryLink";
	public static final String ARGS_GALLERY_JSONOBJ = "galleryJSONobj";
	public static final String ARGS_GALLERY_ARTICLE = "galleryArticleObj";

	public static final String TAG = "galleryuser";

	protected ImageGallery mImageGallery;
	protected Adapter_ImageGallery mPagerAdapter;
	/**
	 * Index of the image on screen. It is written only by onPageSelected, so setNewPosition
	 * changes it indirectly by moving the pager.
	 */
	protected int mCurrentPosition = 0;
	/**
	 * Set only in onGalleryDownloaded. Until then it is 0, so the limit in setNewPosition is -1
	 * and every move is ignored.
	 */
	protected int mImageCount;
	protected ViewGroup mContainer;
	protected ProgressBar mProgressBar;
	protected ImageView mNext;
	protected ImageView mPrev;
	protected ImageView mEditBtn;
	protected TextView mEditText;
	protected View.OnClickListener mEditClickListener;
	protected RecyclerView mImageBrowser;
	protected ImageView mCloseBtn;
	protected Adapter_ImageGalleryBrowser mImageBrowserAdapter;
	protected int mTintColour;
	protected int mInvertedTint;
	protected int mTextColour;
	protected String mGalleryLink;
	/**
	 * Created in onActivityCreated. The showProgressBar, updateUI and toast helpers post nothing
	 * while it is null, and onDestroy clears anything still queued.
	 */
	protected Handler mHandler;
	protected ViewPager mImagePager;
	/**
	 * Returned by the pager's touch listener, so while it is true every touch is consumed before
	 * the pager can swipe.
	 */
	protected boolean mStopTouch = false;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP, so each press-and-release of an arrow moves
	 * exactly one step.
	 */
	protected boolean singleNavigationPress = false;
	protected Listeners.ImageGalleryImageChangeListener imageGalleryImageChangeListener;
	/**
	 * Stops a second tap from opening the image editor again before it shows; onResume clears it.
	 */
	protected boolean isViewingImage = false;

	@Override
	protected int getLayout() {
		return R.layout.fragment_imagegallery;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		if(rootView != null){
			mImagePager = (ViewPager) rootView.findViewById(R.id.viewPager);
			mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
			mNext = (ImageView) rootView.findViewById(R.id.next);
			mPrev = (ImageView) rootView.findViewById(R.id.prev);
			mEditBtn = (ImageView) rootView.findViewById(R.id.editBtn);
			mEditText = (TextView) rootView.findViewById(R.id.editText);
			mImageBrowser = (RecyclerView) rootView.findViewById(R.id.imageBrowser);
			mCloseBtn = (ImageView) rootView.findViewById(R.id.closeButton);
		}
		mContainer = container;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try{
			// The handler is created before anything else so that showProgressBar below can post
			// to it.
			mHandler = new Handler();
			super.onActivityCreated(savedInstanceState);

			showProgressBar(true);
			// initUI builds mPagerAdapter, which onGalleryDownloaded needs, so it has to run
			// before the gallery is loaded or restored.
			initUI();

			// On restore the gallery is read back and passed through onGalleryDownloaded, so the
			// pager adapter, image count and spinner are updated as after a download.
			if (savedInstanceState != null) {
				onGalleryDownloaded((ImageGallery) savedInstanceState.getParcelable(SAVEDSTATE_IMAGEGALLERY));
			} else {
				initImageGallery();
			}
		} catch (Exception ex){ex.printStackTrace();}
	}

	private void initUI() {
		try{
			// The thumbnail adapter calls this listener when a thumbnail is tapped, which routes
			// the tap through the same range checks as the arrows.
			imageGalleryImageChangeListener = new Listeners.ImageGalleryImageChangeListener() {
				@Override
				public void imageChanged(int position) {
					setNewPosition(position);
				}
			};

			// A touch listener is used instead of a click listener; returning true on ACTION_DOWN
			// is what makes the view receive the matching ACTION_UP. For example, pressing prev at
			// position 0 asks for -1, which setNewPosition rejects, but its updateUI(-1) call
			// still keeps prev hidden.
			View.OnTouchListener navListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;

					int action = event.getAction();

					if (action == MotionEvent.ACTION_DOWN) {
						singleNavigationPress = true;

						result = true;
					} else if (action == MotionEvent.ACTION_UP) {
						if (singleNavigationPress) {
							int newPosition = mCurrentPosition;

							if (v == mPrev) {
								newPosition--;
							} else if (v == mNext) {
								newPosition++;
							}

							setNewPosition(newPosition);

							singleNavigationPress = false;

							result = true;
						}
					}

					return result;
				}
			};

			mEditClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isViewingImage) {
						isViewingImage = true;
						// Opens the editor through the application for the image at the current
						// pager position.
						mMustacheApplication.showImageEdit(getActivity(), mImageGallery.mImages.get(mCurrentPosition));
					}
				}
			};

			if(mNext != null){
				mNext.setOnTouchListener(navListener);
			}
			if(mPrev != null){
				mPrev.setOnTouchListener(navListener);
			}
			if(mEditBtn != null){
				mEditBtn.setOnClickListener(mEditClickListener);
			}
			if(mEditText != null){
				mEditText.setOnClickListener(mEditClickListener);
			}
			if(mCloseBtn != null){
				mCloseBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// Checking isAdded first keeps getActivity from returning null inside
							// this handler.
							if (isAdded()) {
								FragmentManager fm = getActivity().getSupportFragmentManager();
								int fragmentsCount = fm.getBackStackEntryCount();
								// Pops the top back-stack entry when there is one; otherwise the
								// close button falls back to the activity's own back handling.
								if (fragmentsCount > 0) {
									fm.popBackStackImmediate();
								} else {
									getActivity().onBackPressed();
								}
							}
						} catch (Exception ex){ex.printStackTrace();}
					}
				});
			}
			initViewPager();
		} catch (Exception ex){ex.printStackTrace();}
	}

	private void initImageBrowser() {
		try{
			if (mImageBrowser != null) {
				mImageBrowser.setHasFixedSize(true);

				LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				mImageBrowser.setLayoutManager(layoutManager);

				// The adapter is built from mImageGallery, so this must run after the gallery is
				// set. onGalleryDownloaded calls it each time and replaces any earlier adapter.
				mImageBrowserAdapter = new Adapter_ImageGalleryBrowser(mMustacheApplication, mImageGallery,
						imageGalleryImageChangeListener);

				mImageBrowser.setAdapter(mImageBrowserAdapter);
			}
		} catch (Exception ex){ex.printStackTrace();}
	}


	/**
	 * Moves the pager only when a gallery is loaded, the index is in range and it differs from the
	 * current one, but it always calls updateUI while the fragment is attached. With mImageCount 5
	 * the limit is 4: a request for 5 leaves the pager where it is, and updateUI(5) hides the next
	 * arrow.
	 */
	public void setNewPosition(int newPosition) {
		try{
			if(isAdded() && getActivity() != null){
				int limit = mImageCount - 1;
				if (limit > -1 && newPosition > -1 && newPosition <= limit && mCurrentPosition != newPosition) {
					if (mPagerAdapter != null) {
						// The adapter's selection is set before the pager moves.
						mPagerAdapter.mSelectedPosition = newPosition;
					}

					if (mImagePager != null) {
						mImagePager.setCurrentItem(newPosition);
					}
				}

				updateUI(newPosition);
			}
		} catch (Exception ex){ex.printStackTrace();}
	}

	/**
	 * Posted to the handler so the view changes run on the handler's thread, and the Runnable
	 * checks isAdded again in case the fragment detached in between. With mImageCount 3, position
	 * 0 hides prev, position 2 hides next and position 1 shows both; with a single image both are
	 * hidden.
	 */
	public void updateUI(final int newPosition) {
		if(isAdded() && getActivity() != null && mHandler != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try{
						if(isAdded() && getActivity() != null){
							if (newPosition < 1) {
								if (mPrev != null) {
									// INVISIBLE rather than GONE keeps the arrow's layout space,
									// so the other views do not shift.
									mPrev.setVisibility(View.INVISIBLE);
								}
							} else if (mPrev != null && mPrev.getVisibility() != View.VISIBLE) {
								mPrev.setVisibility(View.VISIBLE);
							}

							if (newPosition >= (mImageCount - 1)) {
								if (mNext != null) {
									mNext.setVisibility(View.INVISIBLE);
								}
							} else if (mNext != null && mNext.getVisibility() != View.VISIBLE) {
								mNext.setVisibility(View.VISIBLE);
							}

							if (mPagerAdapter != null) {
								mPagerAdapter.updateSelectedAndPreviews(newPosition);
							}

							if (mImageBrowser != null) {
								mImageBrowser.scrollToPosition(newPosition);
							}

							if (mImageBrowserAdapter != null) {
								mImageBrowserAdapter.updateHighlights(newPosition);
							}
						}
					} catch (Exception ex){ex.printStackTrace();}
				}
			});
		}
	}

	private void initImageGallery() {
		try{
			Bundle extras = getArguments();
			// Only the first key present is used, checked in this order: link, then JSON, then
			// article.
			if (extras != null) {

				if (extras.containsKey(ARGS_GALLERY_LINK)) {
					mGalleryLink = extras.getString(ARGS_GALLERY_LINK);

					if (URLUtil.isValidUrl(mGalleryLink)) {
						RequestQueueSingleton.DownloadListener listener = new RequestQueueSingleton.DownloadListener() {
							@Override
							public void onSuccess(final String url, final boolean fromCache, final Cache.Entry cacheEntry) {
								// Success is ignored if the fragment has detached. A ParseError
								// shows the empty-gallery state and the failure toast through
								// onGalleryDownloaded(null).
								if(isAdded()) {
									try {
										ImageGallery imageGallery = Parser_ImageGallery.parseImageGallery(cacheEntry);
										onGalleryDownloaded(imageGallery);
										// The cache entry is reported as good only after it has
										// parsed into a gallery.
										RequestQueueSingleton.getInstance().fileWasGood(url, cacheEntry);
									} catch (ParseError parseError) {
										showProgressBar(false);
										onGalleryDownloaded(null);
										parseError.printStackTrace();
									}
								}
							}
							@Override
							public void onFailure(String url, DownloadErrorHolder.DownloadError e) {
								showProgressBar(false);
								onGalleryDownloaded(null);
								Log.e(TAG, "url: " + url + "\n" + e.toString());
							}
							@Override
							public void onAddedToDownloadQueue() {showProgressBar(true);}
						};
						RequestQueueSingleton.getInstance().download(mGalleryLink, listener);
					} else {
						// When the link is not a valid URL, a gallery parcelled in the arguments
						// under the saved-state key is used instead.
						if (extras.containsKey(SAVEDSTATE_IMAGEGALLERY)) {
							onGalleryDownloaded((ImageGallery) extras.getParcelable(SAVEDSTATE_IMAGEGALLERY));
						}
					}
				} else if (extras.containsKey(ARGS_GALLERY_JSONOBJ)) {
					JSONObject jsonObject = new JSONObject(extras.getString(ARGS_GALLERY_JSONOBJ));
					ImageGallery imageGallery = Parser_ImageGallery.parseImageGallery(jsonObject);
					onGalleryDownloaded(imageGallery);
				} else if (extras.containsKey(ARGS_GALLERY_ARTICLE)) {
					Bundle b = extras.getBundle(ARGS_GALLERY_ARTICLE);
					// The article sits inside a nested bundle under the same key name as the outer
					// entry.
					if (b != null && b.containsKey(ARGS_GALLERY_ARTICLE)) {
						Article article = (Article) b.getSerializable(ARGS_GALLERY_ARTICLE);
						if (article != null) {
							ImageGallery imageGallery = Parser_ImageGallery.parseImageGallery(article.galleries);
							onGalleryDownloaded(imageGallery);
						} else {
							onGalleryDownloaded(null);
							showProgressBar(false);
						}
					}
				}
			}
		} catch (Exception ex){ex.printStackTrace();}
	}

	private void initViewPager() {
		try{
			// Starts with an empty list when no gallery is loaded yet. The edit listener is handed
			// to the adapter along with the child fragment manager.
			mPagerAdapter = new Adapter_ImageGallery(getChildFragmentManager(), mEditClickListener);
			ArrayList<Image> temp = new ArrayList<Image>();
			if (mImageGallery != null) {
				temp = mImageGallery.mImages;
			}
			mPagerAdapter.mImages = temp;
			mImagePager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While mStopTouch is false the event is returned unconsumed and the pager
					// handles it normally.
					return mStopTouch;
				}
			});
			mImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					try{
						// This is the only place mCurrentPosition changes, so arrows, thumbnails
						// and swipes all settle here.
						mCurrentPosition = position;
						updateUI(mCurrentPosition);
					} catch (Exception e){e.printStackTrace();}
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
			mImagePager.setAdapter(mPagerAdapter);
			// Keeps two pages on each side of the current one alive.
			mImagePager.setOffscreenPageLimit(2);
		} catch (Exception ex){ex.printStackTrace();}
	}

	protected void onGalleryDownloaded(ImageGallery imageGallery) {
		try {
			// A null gallery, a null image list and an empty list are all handled the same way:
			// they are replaced by a new ImageGallery and the failure toast is shown. The edit
			// controls are made visible only for a non-empty gallery.
			if (imageGallery != null && imageGallery.mImages != null && imageGallery.mImages.size() != 0) {
				mImageGallery = imageGallery;
				mEditBtn.setVisibility(View.VISIBLE);
				mEditText.setVisibility(View.VISIBLE);
			} else {
				mImageGallery = new ImageGallery();
				showDownloadFailedToast();
			}

			ArrayList<Image> temp = new ArrayList<>();

			if (mImageGallery != null) {
				temp = mImageGallery.mImages;
			}
			mImageCount = temp.size();
			// This trims the gallery's own list, because temp refers to the same list and not a
			// copy.
			temp.trimToSize();

			initImageBrowser();
			// The pager adapter shares the same list instance as mImageGallery.
			mPagerAdapter.mImages = temp;
			mPagerAdapter.notifyDataSetChanged();

			// Refreshes the arrows, previews and thumbnail highlight for the current position,
			// which is 0 on a fresh start.
			updateUI(mCurrentPosition);
			showProgressBar(false);
		} catch (Exception ex){ex.printStackTrace();}
	}

	public void showProgressBar(final boolean show) {
		try{
			// Does nothing while the fragment is detached or before mHandler exists.
			if (isAdded() && getActivity() != null && mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try{
							if (isAdded() && getActivity() != null) {
								if (mProgressBar != null) {
									if (show) {
										mProgressBar.setVisibility(View.VISIBLE);
									} else {
										mProgressBar.setVisibility(View.INVISIBLE);
									}
								}
							}
						} catch (Exception ex){ex.printStackTrace();}
					}
				});
			}
		} catch (Exception ex){ex.printStackTrace();}
	}

	private void showDownloadFailedToast() {
		try{
			if (isAdded() && getActivity() != null && mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try{
							if (isAdded() && getActivity() != null) {
								Toast.makeText(getActivity(), "Gallery download failed", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception ex){ex.printStackTrace();}
					}
				});
			}
		} catch (Exception ex){ex.printStackTrace();}
	}

	protected void applyTheme() {
		// These are the defaults. A "Header" colour scheme in the app config replaces the tint and
		// inverted tint, while the text colour stays black.
		mTextColour = Color.BLACK;
		mTintColour = getResources().getColor(R.color.FeedAppDefaultGrey);
		mInvertedTint = Color.WHITE;

		if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mColourScheme != null) {
			AppConfig_ColourScheme colourScheme = mMustacheApplication.mAppConfigRoot.mColourScheme.get("Header");
			if (colourScheme != null) {
				mTintColour = colourScheme.mForegroundColour;
				mInvertedTint = colourScheme.mBackgroundColour;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the guard so the editor can be opened again after returning from it.
		isViewingImage = false;
	}

	@Override
	public void onDestroy() {
		if(mHandler != null){
			// Drops any queued updateUI, progress and toast posts so none of them run after the
			// fragment is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onActivityCreated on restore.
		outState.putParcelable(SAVEDSTATE_IMAGEGALLERY, mImageGallery);
		super.onSaveInstanceState(outState);
	}
}
