/*
 * Hosts the reader screen: it picks an edition or saved page from its arguments, from activity
 * results or from ReaderManager's default, builds a ReaderHelper, and on a background thread
 * creates a Fragment_Infinity_Reader, copies its own listeners and state into it and swaps it into
 * the layout slot. The fields mSelectedEdition, mSavedPage and postLoadPageJump carry the choice
 * from whichever entry point set it into loadReader, which consumes the pending page jump.
 * onCreateView must run before onActivityCreated because it sets rootView and the fade overlay
 * that the helper and the spinner code use. While content loads, a fade overlay with a progress
 * bar is shown and hidden through showLoadingSpinner and hideLoadingSpinner. Navigation, page
 * queries and download requests are forwarded to the current reader fragment.
 */
package com.sollario.readersdk.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.FauxMenuItem;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ClickListeners;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.ReaderActionView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Serves as the Listeners.Listener_Reader for callers: most interface methods forward to
 * readerFragment when it exists and otherwise return a neutral value such as an empty string, 0 or
 * false.
 */
public class Fragment_ReaderContainer extends 	Fragment_Basic 
										implements Listeners.Listener_Reader {

	/**
	 * Holds the most recent background thread started by loadContent; each call replaces it with a
	 * new thread.
	 */
	protected Thread 						mLoadThread;
	
	/**
	 * When true, onCreateView requests an options menu and onCreateOptionsMenu inflates the reader
	 * menu; loadReader also copies the value into each new reader fragment.
	 */
	public boolean 							useInternalMenu	= false;
	/**
	 * Gates the fade overlay in showLoadingSpinner only; hideLoadingSpinner still hides an overlay
	 * that is visible, whatever this flag says.
	 */
	public boolean 							useInternalProgressSpinners	= false;
	
	/**
	 * The edition to show; set from arguments, activity results, loadEdition or the default
	 * edition, and copied into the reader fragment on each load.
	 */
	protected EditionStub					mSelectedEdition;
	/**
	 * Saved page restored from arguments or results; cleared whenever a plain edition or another
	 * result path is chosen.
	 */
	protected SavedReaderPage				mSavedPage;
	protected ViewGroup						rootView;
	/**
	 * Loading overlay found by id in onCreateView; it stays null unless the view with that id is a
	 * FrameLayout, and every overlay step checks for null first.
	 */
	protected FrameLayout					mFadeOverlay;
	protected ProgressBar					mProgressBar;
	public Listeners.EditionLoadedListener 	mEditionLoadedListener;
	
	/**
	 * A new instance is made in each loadReader call through getReaderFragment; the query and
	 * navigation methods check it for null first.
	 */
	public Fragment_Infinity_Reader			readerFragment;
	
	public Listeners.OverlayListener		mOverlayListener;
	
	protected ReaderHelper					mReaderHelper;
	protected	ReaderActionView	 		mReaderArchiveMI;
	public Listeners.Listener_ReaderMenuUpdateMonitor 	mReaderMenuUpdateMonitor;
	
	/**
	 * Page index to jump to once the next reader fragment loads; -1 means none. loadReader hands
	 * it to the new fragment and resets it to -1, so it is used only once.
	 */
	public int					postLoadPageJump 	= -1;
	
	protected Listeners.ReaderAdvertInterface 		mAdvertInterface;
	public Listeners.PageChangeListener				mPageChangeListener;
	/**
	 * Outside listener set by setPageChangeListener; mPageChangeListener reaches it through
	 * pageChanged.
	 */
	protected Listeners.PageChangeListener			mExternalPageChangeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requested before the layout is built so that the host calls onCreateOptionsMenu, which
		// inflates the internal menu.
		if(useInternalMenu) {
			setHasOptionsMenu(true);
		}
		// Fragment_Basic inflates the layout; its root is kept as a ViewGroup for the ReaderHelper
		// that onActivityCreated builds.
		View readerView = super.onCreateView(inflater, container, savedInstanceState);
		
		if(readerView != null) {
			try {
				if(readerView instanceof ViewGroup) {
					rootView = (ViewGroup) readerView;	
				}
				// getResourceName throws if the id is unknown to the resources; the catch below
				// absorbs that and leaves mFadeOverlay null.
				String key = getResources().getResourceName(R.id.readerView_loadOverlay);
				if(key != null) {
					View overlay = readerView.findViewById(R.id.readerView_loadOverlay);
					if(overlay instanceof FrameLayout) {
						mFadeOverlay = (FrameLayout) overlay;
					}				
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return readerView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {				
			// Built here rather than in onCreateView so that rootView is already set; the helper
			// is also published on ReaderManager for shared use.
			mReaderHelper = getReaderHelper();
			ReaderManager.mReaderHelper = mReaderHelper;
			
			// Wraps pageChanged so that page events arriving after the fragment is detached are
			// dropped instead of reaching subclass or external code.
			mPageChangeListener = new Listeners.PageChangeListener()
			{
				@Override
				public void pageChangedTo(int pageIndex, ReaderAdvert advert)
				{
					try
					{
						if(isAdded() && getActivity() != null)
						{
							pageChanged(pageIndex, advert);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			
			// The progress bar lives inside the overlay, so it is looked up only when the overlay
			// exists.
			if(mFadeOverlay != null) {
				mProgressBar = (ProgressBar) mFadeOverlay.findViewById(R.id.readerView_progressBar);
				
				FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) mProgressBar.getLayoutParams();
				//Always set bottom margin
				progressParams.bottomMargin = 0;
			}				
			
			Bundle getArgs = getArguments();
			
			// The edition parcel and the saved page are both optional; a value of the wrong type
			// is ignored and leaves its field unchanged.
			if(getArgs != null) {
				if(getArgs.containsKey("edition")) {
					Parcelable edition = ((Parcelable) getArguments().getParcelable("edition"));
					if(edition instanceof EditionStub) {
						mSelectedEdition = (EditionStub) edition;
					}
				}
				
				if(getArgs.containsKey("editionPage")) {
					Serializable selectedPage = ((Serializable) getArguments().getSerializable("editionPage"));
					if(selectedPage instanceof SavedReaderPage) {
						mSavedPage = (SavedReaderPage) selectedPage;
					}
				}
			}
			
			// With neither argument set, the default edition from ReaderManager is used if the
			// edition list is already filled; otherwise only the spinner is shown and nothing is
			// loaded here.
			if(mSelectedEdition == null && mSavedPage == null) {
				if(Consts.isDebug)
					Log.w("Dana","Loading default edition");
				
				if(ReaderManager.mEditionStubs != null && ReaderManager.mEditionStubs.size() > 0) {
					mSelectedEdition = ReaderManager.getDefaultEdition();
					
					if(mSelectedEdition != null) {
						loadExtraContent();
						loadContent();				
					}
				}
				else {
					// Runs showLoadingSpinner directly on the main thread and otherwise hands it
					// to the activity's UI thread.
					if(Looper.getMainLooper().equals(Looper.myLooper())){
						showLoadingSpinner();
					}
					else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {							
								try {
									showLoadingSpinner();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
			else {						
				// loadExtraContent is a hook that runs before the reader load starts; it is empty
				// in this class.
				loadExtraContent();
				loadContent();				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hook for subclasses; the base version only forwards to the external listener and catches any
	 * failure there so that paging goes on.
	 */
	protected void pageChanged(int pageIndex, ReaderAdvert advert)
	{
		try
		{
			if(mExternalPageChangeListener != null)
			{
				mExternalPageChangeListener.pageChangedTo(pageIndex, advert);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public ReaderHelper getReaderHelper()
	{
		// A new helper is made on each call, bound to the activity, this fragment and the current
		// rootView; the menu update monitor is copied as it stands at call time, so a monitor set
		// later does not reach this helper.
		ReaderHelper readerHelper = null;
		readerHelper = new ReaderHelper(getActivity(), this, rootView);
		
		try
		{
			readerHelper.mReaderMenuUpdateMonitor = mReaderMenuUpdateMonitor;
		}
		catch (Exception e)
		{	
			e.printStackTrace();
		}
		
		return readerHelper;
	}
	
	protected void loadContent() {
		try {
			// loadReader runs off the UI thread; the isAdded check inside skips the work if the
			// fragment was detached before the thread ran.
			mLoadThread = new Thread(new Runnable() {				
				@Override
				public void run() {
					try {
						if(isAdded() && getActivity() != null) {
							loadReader();
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			mLoadThread.start();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the reader fragment and copies the container's state into it before the transaction
	 * commits, so the new fragment already has the helper, the listeners, the pending page jump
	 * and the edition when it starts.
	 */
	protected void loadReader() {
		Bundle readerArgs;
		try {
			FragmentTransaction transaction;
			readerFragment = getReaderFragment();
			
			if(readerFragment != null) {
				readerFragment.mReaderHelper = mReaderHelper; 
				// postLoadPageJump is consumed here: a value of 4, for example, goes to the new
				// fragment and the field returns to -1.
				if(postLoadPageJump != -1) {
					readerFragment.postLoadPageJump = postLoadPageJump;
					postLoadPageJump = -1;
				}
				
				// Only a non-null advert interface is passed, which leaves the fragment's field
				// untouched otherwise.
				if(mAdvertInterface != null) {
					readerFragment.mAdvertInterface	= mAdvertInterface;
				}
				
				readerFragment.mEditionLoadedListener = mEditionLoadedListener;

				readerFragment.useInternalMenu = useInternalMenu; 
				
				// The download listener is stored on both the helper and the fragment, so both
				// report to the same callbacks.
				mReaderHelper.mEditionDownloadListener = getEditionDownloadListener();
				readerFragment.mEditionDownloadListener = mReaderHelper.mEditionDownloadListener;				
				
				// Routes the helper's content spinner events to this container's overlay; a
				// download error hides the overlay the same way a finished load does.
				readerFragment.mReaderHelper.contentLoadedSpinner = new Listeners.PhotoVideoSpinnerDisplayListener() {					
					@Override
					public void showSpinner() {
						try {
							showLoadingSpinner();
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}					
					@Override
					public void hideSpinner() {
						try {
							hideLoadingSpinner(true);
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void downloadError(DownloadErrorHolder.DownloadError error) {
						try {
							hideLoadingSpinner(true);
						}
						catch(Exception e) {
							e.printStackTrace();
						}						
					}
				};
				
				readerFragment.mPageChangeListener = mPageChangeListener;
				
				readerFragment.mProgressiveListener = mReaderHelper.mProgressDownloadListener;
				readerFragment.useProgressiveDownload = mReaderHelper.useProgressiveDownload;			
				
				readerArgs = new Bundle();
				if(mSelectedEdition != null) {
					readerArgs.putString("eGuid", mSelectedEdition.mEditionGuid);
					readerArgs.putString("EDITIONNAME", mSelectedEdition.mName);
					readerArgs.putString("PUBLICATIONNAME", mSelectedEdition.mPubName);
					readerArgs.putString("PUBLICATIONGUID", mSelectedEdition.mPubGuid);					
					readerArgs.putString("editionDate", mSelectedEdition.mDate);
					readerArgs.putString("PAGENUMBER", mSelectedEdition.mPageCount);
				}
				
				readerArgs.putSerializable("savedPage", mSavedPage);
				
				readerFragment.mEdition 	= mSelectedEdition;
				readerFragment.mSavedPage 	= mSavedPage;
				
				// replace swaps any earlier reader in the container slot for the new fragment.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				transaction			= fm.beginTransaction();
				
				transaction.replace(R.id.view_readerView_readerFragment, readerFragment);		
				transaction.commit();
			}
			
			// Offline, the overlay is hidden straight away instead of staying up; the call moves
			// to the UI thread when this runs on the load thread.
			if(!StaticUtils.isConnected(getActivity())) {
				if(Looper.getMainLooper().equals(Looper.myLooper())){
					hideLoadingSpinner(true);
				}
				else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {							
							try {
								hideLoadingSpinner(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}		
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports download results as toasts and ignores progress updates. The finish toast is posted
	 * to the view so that it runs on the UI thread, and isAdded is checked again when it runs.
	 */
	protected Listeners.EditionDownloadListener getEditionDownloadListener() {
		return new Listeners.EditionDownloadListener() {
			
			@Override
			public void updateEditionProgress(Integer progress) {
				
			}
			
			@Override
			public void editionInQueue() {
				if(Consts.isDebug)
					Log.w("Dana", "ReaderContainer: edition queued");
			}
			
			@Override
			public void editionDownloadFinished() {
				try {
					if(isAdded() && getActivity() != null) {
						getView().post(new Runnable() {
							@Override
							public void run() {
								try {
									if(isAdded() && getActivity() != null) {
										ReaderManager.displayToast(getActivity(), 
												  getTranslatedString(R.string.reader_complete), false);
										
										getResources().getBoolean(R.bool.enableInfinityReader);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void editionDownloadFailed(DownloaderException f) {
				try {
					if(Consts.isDebug)
						Log.e("Dana", "Had failure notification from downloader: " + f);
					
					ReaderManager.displayToast(getActivity(), 
							  					getTranslatedString(R.string.error_downloadFailed), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Hook called before each loadContent and before each in-place reader reload; empty in this
	 * class.
	 */
	protected void loadExtraContent() {
		
	}
	
	/**
	 * Factory for the reader: each loadReader call gets a new instance from here, and a subclass
	 * can override it to supply a different reader.
	 */
	protected Fragment_Infinity_Reader getReaderFragment() {
		return new Fragment_Infinity_Reader();
	}
	
	/**
	 * Clears each shared static listener list in ClickListeners and skips null ones; onDestroyView
	 * calls it so that these listeners do not outlive the view.
	 */
	public void cleanupPaperData() {
		try {
			if(ClickListeners.clickListeners != null) {
				ClickListeners.clickListeners.clear();
			}
			if(ClickListeners.downClickListeners != null) {
				ClickListeners.downClickListeners.clear();
			}
			if(ClickListeners.rightClickListeners != null) {
				ClickListeners.rightClickListeners.clear();
			}
			if(ClickListeners.upClickListeners != null) {
				ClickListeners.upClickListeners.clear();
			}
			if(ClickListeners.leftClickListeners != null) {
				ClickListeners.leftClickListeners.clear();
			}
			if(ClickListeners.scaleChangeListeners != null) {
				ClickListeners.scaleChangeListeners.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void showLoadingSpinner() {
		try {			
			// Posting to the view defers the work to the UI thread; the conditions are checked
			// again inside the runnable because the fragment may have been detached in between.
			if(isAdded() && getView() != null) {
				View rootView = getView();
				if(rootView != null) {
					rootView.post(new Runnable() {
						@Override
						public void run() {
							try {
								// Offline, the overlay is not shown at all, which matches
								// loadReader hiding it when there is no connection.
								if(isAdded() && getView() != null && (StaticUtils.isConnected(getActivity()))) {
									if(mFadeOverlay != null && useInternalProgressSpinners) {
										mFadeOverlay.setVisibility(View.VISIBLE);			            
							            
							            // Fades the overlay from fully transparent to opaque over
							            // one second after making it visible.
							            ObjectAnimator fade = ObjectAnimator.ofFloat(mFadeOverlay, "Alpha", 0.0f, 1.0f);
							            fade.setDuration(1000);
							            fade.start();
									}
									
									// The overlay listener is notified even when the internal
									// overlay is disabled or missing.
									if(mOverlayListener != null) {
										mOverlayListener.showOverlay();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts on the overlay only while it is visible: the animated path fades from the current alpha
	 * to 0 and sets GONE in onAnimationEnd, while animate=false sets GONE at once. The overlay
	 * listener is told in both cases, as long as the view exists.
	 */
	protected void hideLoadingSpinner(final boolean animate) {
		try {
			if(isAdded() && getActivity() != null) {
				View rootView = getView();
				if(rootView != null) {
					if(mFadeOverlay != null && mFadeOverlay.getVisibility() == View.VISIBLE) {	
						if(animate) {
							ObjectAnimator fade = ObjectAnimator.ofFloat(mFadeOverlay, "Alpha", mFadeOverlay.getAlpha(), 0.0f);
							// The duration is the larger of one second and alpha times 1000 ms:
							// with alpha 0.4 that is max(1000, 400) = 1000 ms.
							fade.setDuration((long) Math.max(1000, mFadeOverlay.getAlpha() * 1000));
							fade.addListener(new Animator.AnimatorListener() {
								
								@Override
								public void onAnimationStart(Animator animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animator animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animator animation) {
									try {
										removeLoadingSpinner(mFadeOverlay);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								@Override
								public void onAnimationCancel(Animator animation) {
									
								}
							});
							fade.start();
						}
						else {
							removeLoadingSpinner(mFadeOverlay);
						}
					}
					if(mOverlayListener != null) {
						mOverlayListener.hideOverlay();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void removeLoadingSpinner(ViewGroup overlay) {
		try {			
			// GONE removes the overlay from layout as well as from view; the catch block repeats
			// the same step.
			if(isAdded() && overlay != null)  {
				overlay.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(isAdded() && overlay != null)  {
				overlay.setVisibility(View.GONE);
			}
		}
	}
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {			
			// The internal menu replaces whatever was already built, because
			// CreateInternalOptionsMenu clears the menu first.
			if(useInternalMenu)
				CreateInternalOptionsMenu(menu, inflater);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}	
	
	/**
	 * Clears the menu and inflates the reader menu. The archive action view is wired only on
	 * non-phone devices, and its click goes to processMenuClick wrapped in a FauxMenuItem.
	 * NoSuchFieldError is caught alongside other exceptions, so a missing resource field leaves
	 * the menu as far as it was inflated.
	 */
	protected void CreateInternalOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			final MenuItem readerArchive;
			menu.clear();
			inflater.inflate(R.menu.reader_main, menu);
			
			String key = getResources().getResourceName(R.id.action_readerarchive);
			if(key != null)  {
				readerArchive = menu.findItem(R.id.action_readerarchive);
				// On phones the archive item is left as inflated and no click handler is set here.
				if(readerArchive != null && !ReaderManager.mIsPhone) {
					mReaderArchiveMI = (ReaderActionView) readerArchive.getActionView();
					if(mReaderArchiveMI != null) {
						mReaderArchiveMI.mMenuItemText.setText(getTranslatedString(R.string.reader_archive));
						mReaderArchiveMI.mMenuItemIcon.setImageResource(R.drawable.ic_reader_archive);
						mReaderArchiveMI.setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
								try {
									if(isAdded() && getActivity() != null) {
										processMenuClick(new FauxMenuItem(readerArchive));	
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}		
		catch(NoSuchFieldError nsfe) {
			nsfe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads strings through mApplication rather than the fragment's activity.
	 */
	protected String getTranslatedString(int key)
	{
		String retVal = "";
		retVal = mApplication.getString(key);
		
		return retVal;
	}
	
	/**
	 * Compares the edition in the reader fragment, or mSelectedEdition when the fragment has none,
	 * with the default edition by guid. Only when they differ does it reload the existing fragment
	 * in place, calling setHorizontalPage(false) first.
	 */
	@Override
	public void loadTodaysPaper() {
		try {
			EditionStub toDisplay = ReaderManager.getDefaultEdition();
			
			EditionStub currentDisplay = mSelectedEdition;
			if(readerFragment != null && readerFragment.mEdition != null)
			{
				currentDisplay = readerFragment.mEdition;
			}
			
			if(!currentDisplay.mEditionGuid.equals(toDisplay.mEditionGuid))
			{
				readerFragment.mEdition = toDisplay;
				mSelectedEdition = toDisplay;
				loadExtraContent();
				readerFragment.setHorizontalPage(false);
				readerFragment.loadContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a progressive download only when the device is online, the edition is neither
	 * downloaded nor being downloaded, and a reader fragment exists.
	 */
	public void downloadEditionProgressively()
	{
		try
		{
			if(StaticUtils.isConnected(getActivity())
					&& !ReaderManager.isDownloadedEdition(mSelectedEdition.mEditionGuid)
						&& !ReaderManager.isDownloadingEdition(mSelectedEdition.mEditionGuid, mSelectedEdition.mPubGuid))
			{
				if(readerFragment != null)
				{
					mReaderHelper.downloadProgressively();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Results without extras are ignored. Request codes 1987 and 1985 choose an edition or a saved
	 * page, 785 jumps to a page in the open edition, and 1988, 1989, 1990 and 2000 go to
	 * loadNonStub.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			Bundle results = null;
			if(data != null)
			{
				results = data.getExtras();
			}
			
			if(results != null)
			{
				if(requestCode == 1987 || requestCode == 1985)
				{
					//Display editions
					EditionStub newEdition = (EditionStub) results.getParcelable("edition");	
					Serializable savedBundle = results.getSerializable("editionPage");
					// A saved page takes priority over an edition parcel; its edition is loaded
					// from stored content by guid, and nothing loads if none is found.
					if(savedBundle instanceof SavedReaderPage)
					{
						mSavedPage = (SavedReaderPage) savedBundle;
						EditionStub editionStub = SavedReaderContentIO.loadEdition(getActivity(), mSavedPage.editionGuid);
						if(editionStub != null)
						{
							mSelectedEdition = editionStub;
							// Turns the saved page number into the index to jump to by subtracting
							// one, except in double-paged landscape: saved page 5 gives 4 in
							// single mode and 5 in double-paged landscape.
							postLoadPageJump = ((SavedReaderPage)savedBundle).pageNumber - ((isDoublePaged() 
									&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) ? 0 : 1);
							loadExtraContent();
							loadContent();
						}
					}
					else if(newEdition != null)
					{
						// Switches the shown edition only when none is selected, or when the
						// current guid is non-empty and the edition or publication guid differs.
						// This reuses the already created reader fragment when one exists, and
						// otherwise starts a new load thread.
						if(mSelectedEdition == null
								|| (mSelectedEdition != null 
								&& (!TextUtils.isEmpty(mSelectedEdition.mEditionGuid) 
										&& (!mSelectedEdition.mEditionGuid.equals(newEdition.mEditionGuid)
												|| !mSelectedEdition.mPubGuid.equals(newEdition.mPubGuid)))))
						
						{
							mSavedPage = null;
							
							mSelectedEdition = newEdition;
							loadExtraContent();
							if(readerFragment == null)
							{
								loadContent();
							}
							else
							{
								readerFragment.mEdition = mSelectedEdition;
								readerFragment.setHorizontalPage(false);
								readerFragment.loadContent();	
							}
						}
					}
					else
					{
						// With neither a saved page nor an edition, the result is handled like a
						// direct page request.
						mSavedPage = null;
						loadNonStub(requestCode, resultCode, data);
					}
				}
		        else if(requestCode == 785)
		        {
		        	// parentPage names the target page as text: it is matched against page labels
		        	// when adverts exist and otherwise parsed as a one-based number, so "7"
		        	// becomes index 6.
		        	String pageNum = data.getStringExtra("parentPage");
		        	if(pageNum != null)
		        	{
		        		if(Consts.isDebug)
		        			Log.w("Dana","Requested internal uri: " + pageNum);
		        		
		        		int closestPageIndex = 0;
		        		
		        		if(readerFragment.mAdverts != null 
		        				&& readerFragment.mAdverts.length > 0)
		        		{
		        			// Counts outer page groups until one holds a page with the matching
		        			// label; the labelled break stops the count there. A match in the
		        			// third group gives index 2, and no match leaves the count equal to
		        			// the number of groups.
		        			allgroups:
		        			for(ArrayList<ArrayList<ReaderPage>> pageGroupsSorted : readerFragment.pageAdapter.pageGroups )
		        			{
		        				for(ArrayList<ReaderPage> pageGroup : pageGroupsSorted)
		        				{
		        					Iterator<ReaderPage> iterator = pageGroup.iterator();
			 					  	while(iterator.hasNext())
			 					  	{
			 					    	ReaderPage page = iterator.next();
			 					    	if(pageNum.equals(page.pageNum))
			 					    	{
			 					    		break allgroups;
			 					    	}
			 					  	}
		        				}
		        				closestPageIndex++;
		        			}
		        		}
		        		else
		        		{
		        			// A non-numeric label makes parseInt throw; the outer catch absorbs it
		        			// and no jump happens.
		        			closestPageIndex = Integer.parseInt(pageNum.toString()) - 1;
		        		}
		        		
		        		// The first jumpToPage argument is the vertical index, fixed at 0 here,
		        		// and the second is the horizontal index.
		        		readerFragment.jumpToPage(0, closestPageIndex);		        	
		        	}
		        }
		        else
		        {
		        	// Any other request code clears the saved page, even one that then matches
		        	// none of the codes below.
		        	mSavedPage = null;
		        	
		        	if(requestCode == 1988
		        		|| requestCode == 1990
		        		|| requestCode == 1989
		        		|| requestCode == 2000)
		        	{
			        	loadNonStub(requestCode, resultCode, data);
		        	}
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads eGuid (default empty) and position (default -1) from the result. If the guid matches
	 * the edition on screen, it jumps within the current reader; otherwise it looks the edition
	 * up, records position as a saved page and reloads through loadContent.
	 */
	protected void loadNonStub(int requestCode, int resultCode, Intent data) {
		try {        	
        	String passedEguid = data.getExtras().getString("eGuid", "");
        	int pageNumber = data.getExtras().getInt("position", -1);
        	
        	EditionStub currentDisplay = mSelectedEdition;
        	if(readerFragment != null && readerFragment.mEdition != null)
        	{
        		currentDisplay = readerFragment.mEdition;
        	}
        	
        	if(passedEguid.equals(currentDisplay.mEditionGuid))
        	{
        		int closestPageIndex = 0;
        		// Page labels are compared as text, so position 12 is matched against the label
        		// "12"; groups are counted the same way as in the request 785 path.
        		String pageNum = Integer.toString(pageNumber);
        		
        		allgroups:
        		for(ArrayList<ArrayList<ReaderPage>> pageGroupsSorted : readerFragment.pageAdapter.pageGroups )
    			{
        			for(ArrayList<ReaderPage> pageGroup : pageGroupsSorted)
    				{
    					Iterator<ReaderPage> iterator = pageGroup.iterator();
						while(iterator.hasNext())
						{
							ReaderPage page = iterator.next();
							if(pageNum.equals(page.pageNum))
							{
								break allgroups;
							}
						}
    				}     			
    				closestPageIndex++;
    			}	            		
        		
        		readerFragment.jumpToPage(0, closestPageIndex);
        	}
        	else
        	{
        		int position = pageNumber;
        		
        		// An unknown guid changes nothing; for a known one, the saved page is set on both
        		// the container and the current fragment before the new load.
        		EditionStub selectedEdition = ReaderManager.findEdition(passedEguid);
        		if(selectedEdition != null)
        		{
        			mSelectedEdition = selectedEdition;
        			readerFragment.mEdition = mSelectedEdition;
        			mSavedPage = new SavedReaderPage();
        			mSavedPage.pageNumber = position;
        			readerFragment.mSavedPage = mSavedPage;
        			loadExtraContent();
        			loadContent();
        		}
        	}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onHalfHour()
	{
		try
		{
			// Periodic refresh: reloads the current reader fragment in place when one exists.
			if(isAdded() && readerFragment != null)
			{
				readerFragment.loadContent();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		try
		{
			// The static click listener lists are cleared before the view goes away, and the super
			// call still runs if the cleanup throws.
			cleanupPaperData();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void loadEdition(EditionStub editionStub)
	{
		try
		{
			mSelectedEdition = editionStub;
			// The edition is stored even while detached, so a later onActivityCreated uses it
			// instead of the default; loading starts only while the fragment is added.
			if(isAdded())
			{
				loadExtraContent();
				loadContent();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getPageNumber(int pageNum)
	{
		String retVal = "";
		
		try
		{
			if(readerFragment != null)
			{
				retVal = readerFragment.getPageNumber(pageNum);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	public void setAdvertInterface(Listeners.ReaderAdvertInterface advertInterface)
	{
		try
		{
			if(advertInterface != null)
			{
				this.mAdvertInterface = advertInterface;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayout()
	{
		return R.layout.fragment_reader_container;
	}

	@Override
	public void setDoublePaged(boolean isDoublePaged, int direction)
	{
		try
		{
			if(readerFragment != null)
			{
				readerFragment.setDoublePaged(isDoublePaged, direction);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean isDoublePaged()
	{
		boolean retVal = false;
		
		try
		{
			if(readerFragment != null)
			{
				retVal = readerFragment.isDoublePaged;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return retVal;
	}

	@Override
	public int getPageCount()
	{
		int retVal = 0;
		
		try
		{
			if(readerFragment != null)
			{
				retVal = readerFragment.mTotalPages;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return retVal;
	}

	@Override
	public void moveDirection(int movement)
	{
		try
		{
			if(readerFragment != null)
			{
				readerFragment.moveDirection(movement);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void moveStart()
	{
		try
		{
			if(readerFragment != null)
			{
				readerFragment.moveStart();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void moveEnd()
	{		
		try
		{
			if(readerFragment != null)
			{
				readerFragment.moveEnd();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setPageChangeListener(Listeners.PageChangeListener listener)
	{
		mExternalPageChangeListener = listener;
	}

	@Override
	public String getPageNumber()
	{
		String retVal = "";
		try
		{
			if(readerFragment != null)
			{
				// Uses the fragment's current horizontal page number as the index for the label
				// lookup.
				retVal = readerFragment.getPageNumber(readerFragment.mHorizontalPageNumber);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public void downloadEdition(EditionStub editionStub)
	{
		try
		{
			if(StaticUtils.isConnected(getActivity()))
			{
				// Checks the edition in the reader fragment when it has one, else
				// mSelectedEdition; an edition that is already downloaded or already downloading
				// gets a toast instead of a new download.
				EditionStub checker = mSelectedEdition;
				if(readerFragment != null
						&& readerFragment.mEdition != null)
				{
					checker = readerFragment.mEdition;
				}

				if(!ReaderManager.isDownloadedEdition(checker.mEditionGuid))
				{
					if(!ReaderManager.isDownloadingEdition(checker.mEditionGuid, checker.mPubGuid))
					{
						readerFragment.downloadEdition();
					}
					else
					{
						ReaderManager.displayToast(getActivity(), getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
					}
				}
				else
				{
					ReaderManager.displayToast(getActivity(), 
							getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
						
				}
			}
			else
			{
				ReaderManager.displayToast(getActivity(), 
						getTranslatedString(R.string.No_Internet_Connection), false);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void printPage()
	{
		try
		{
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void openPagesBrowser()
	{
		try
		{
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public ReaderPage getReaderPage(int pageIndex, int verticalIndex, boolean isSidePage)
	{
		ReaderPage retVal = null;
		try
		{
			if(readerFragment != null)
			{
				retVal = readerFragment.getReaderPage(pageIndex, verticalIndex, isSidePage);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public void setUseInternalProgressSpinners(boolean showInternalProgressSpinner)
	{
		this.useInternalProgressSpinners = showInternalProgressSpinner;
	}

	@Override
	public void setEditionLoadedListener(Listeners.EditionLoadedListener editionLoadedListener)
	{
		this.mEditionLoadedListener = editionLoadedListener;
	}

	@Override
	public int getPageIndex()
	{
		int retVal = 0;
		try
		{
			if(readerFragment != null)
			{
				retVal = readerFragment.mHorizontalPageNumber;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public int getVerticalPageIndex()
	{
		int retVal = 0;
		//TODO: Implement
		return retVal;
	}

	@Override
	public void jumpToPage(String editionGuid, int hPageIndex, int vPageIndex)
	{
		try
		{
			if(readerFragment != null)
			{
				// The indices go to the fragment in vertical, horizontal order, the reverse of
				// this method's parameters.
				readerFragment.jumpToPage(vPageIndex, hPageIndex);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public EditionStub getEdition()
	{
		EditionStub retVal = null;
		
		retVal = mSelectedEdition;
		
		return retVal;
	}

	@Override
	public void setEdition(EditionStub edition, int hPageIndex)
	{
		loadEdition(edition, hPageIndex);
	}

	@Override
	public void loadEdition(EditionStub edition, int hPageIndex)
	{
		// The page index is stored before loading so that loadReader hands it to the new fragment;
		// if the fragment is not added, it waits for the next load.
		postLoadPageJump = hPageIndex;
		loadEdition(edition);
	}
}
