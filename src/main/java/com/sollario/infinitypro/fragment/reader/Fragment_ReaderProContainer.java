/*
 * Extends the SDK reader container with an ES_ReaderHelper, a themed download progress overlay and
 * menu styling. getReaderHelper creates the helper lazily, and getReaderFragment attaches two
 * listeners to it: one that starts downloadEdition for the selected edition, and one that shows or
 * hides the progress container. The edition download listener posts progress, completion and
 * failure updates to the view's UI thread, and checks again inside each Runnable that the fragment
 * is still attached. mSelectedEdition and readerFragment come from the superclass and are shared
 * by the loading, download and bookmark methods. mApplication is set in onActivityCreated or
 * loadExtraContent.
 */
package com.sollario.infinitypro.fragment.reader;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.ES_ReaderHelper;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.infinitypro.widget.CustomTypefaceSpan;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_ReaderContainer;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class Fragment_ReaderProContainer extends Fragment_ReaderContainer{

	/**
	 * Created on first use in getReaderHelper; it stays null if that constructor throws, so later
	 * calls try again.
	 */
	protected ES_ReaderHelper mEsReaderHelper;
	protected ProgressBar mDownloadProgressBar;
	/**
	 * Overlay whose visibility decides whether progress updates are applied.
	 */
	protected FrameLayout mDownloadProgressBarContainer;
	protected InfinityProApplication mApplication;
	/**
	 * Captured in onCreateOptionsMenu only for content editions; modifyOptionsMenu toggles it.
	 */
	protected MenuItem mPageBrowserItem;
	/**
	 * Found by id while the menu titles are restyled.
	 */
	protected MenuItem mBookmarkPageItem;

	@Override
	public ReaderHelper getReaderHelper(){
		// If constructing the helper throws, the exception is swallowed and the superclass helper
		// is returned instead.
		try {
			if(mEsReaderHelper == null){
				mEsReaderHelper = new ES_ReaderHelper(getActivity(), this, (ViewGroup) getView());
			}
			return mEsReaderHelper;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getReaderHelper();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		try {
			// Both views are looked up in the layout the superclass inflated; a missing id leaves
			// the field null, and the null checks elsewhere handle that.
			mDownloadProgressBar = (ProgressBar)view.findViewById(R.id.view_readerView_progressBar);
			mDownloadProgressBarContainer = (FrameLayout) view.findViewById(R.id.readerView_readerView_progressBarContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			if(mProgressBar != null){
				// Tints the SDK progress bar and the download bar through the application's style
				// handler, and gives the overlay the inverted tint colour.
				mApplication = InfinityProApplication.getInstance();
				mApplication.mStyleHandler.applyTint(mProgressBar.getIndeterminateDrawable());
				mApplication.mStyleHandler.applyTint(mProgressBar.getProgressDrawable());
			}
			if(mDownloadProgressBar != null){
				mDownloadProgressBar.setProgressDrawable(mApplication.mStyleHandler.createDrawable(getActivity()));
				mApplication.mStyleHandler.applyTint(mDownloadProgressBar.getIndeterminateDrawable());
				mApplication.mStyleHandler.applyTint(mDownloadProgressBar.getProgressDrawable());
			}
			if(mDownloadProgressBarContainer != null){
				mDownloadProgressBarContainer.setBackgroundColor(mApplication.mStyleHandler.getInvertedTintColour());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Fragment_Pro_Reader getReaderFragment(){
		Fragment_Pro_Reader readerFragment = null;
		try {
			// The fragment is created before the listeners are attached, so if mEsReaderHelper is
			// still null the exception is caught and the fragment is returned without listeners.
			readerFragment = getReaderFragmentType();
			mEsReaderHelper.mEditionDownloadPromptListener = new Listeners.Listener_EditionDownloadPrompt() {
				@Override 
				public void downloadEditionPrompt() {
					try {
						if(isAdded() && getActivity() != null){
							// Downloads the edition currently selected at the time of the prompt,
							// not the one selected when the listener was attached.
							downloadEdition(mSelectedEdition);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mEsReaderHelper.mDisplayProgressListener = new Listeners.Listener_DisplayProgress() {
				@Override
				public void onVisibilityChanged(boolean isVisible) {
					try {
						if(isAdded() && getActivity() != null && mDownloadProgressBar != null && mDownloadProgressBarContainer != null){
							// Visibility is changed only when it differs, and hiding uses GONE so
							// the overlay takes no layout space.
							if(isVisible){
								if(mDownloadProgressBarContainer.getVisibility() != View.VISIBLE){
									mDownloadProgressBarContainer.setVisibility(View.VISIBLE);
								}
							}
							else{
								if(mDownloadProgressBarContainer.getVisibility() == View.VISIBLE){
									mDownloadProgressBarContainer.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		return readerFragment;
	}
	
	@Override
	protected void pageChanged(int position, ReaderAdvert advert){
		super.pageChanged(position, advert);
		try {
			// After the superclass handles the page change, refreshes bookmark state for the
			// selected edition.
			mEsReaderHelper.updateBookmarked(mSelectedEdition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hook for the concrete reader fragment; getReaderFragment wires its listeners onto whatever
	 * this returns.
	 */
	protected Fragment_Pro_Reader getReaderFragmentType(){
		return new Fragment_Pro_Reader();
	}
	
	@Override
	protected com.sollario.readersdk.components.Listeners.EditionDownloadListener getEditionDownloadListener(){
		return new com.sollario.readersdk.components.Listeners.EditionDownloadListener() {
			
			@Override
			public void updateEditionProgress(final Integer newProgressAbsolute) {
				try {
					if(isAdded() && getActivity() != null && mDownloadProgressBar != null && mDownloadProgressBarContainer != null){
						// post runs the update on the view's UI thread; the checks are repeated
						// inside because the fragment may detach before the Runnable runs.
						getView().post(new Runnable() {
							
							@Override
							public void run() {
								try {
									if(isAdded() && getActivity() != null && mDownloadProgressBar != null && mDownloadProgressBarContainer != null
											&& mDownloadProgressBarContainer.getVisibility() == View.VISIBLE){
										// A negative value switches to indeterminate mode, so -1
										// shows a spinner while 42 sets the bar to 42. Updates are
										// dropped unless the overlay is visible.
										if(newProgressAbsolute < 0){
											mDownloadProgressBar.setIndeterminate(true);
										}
										else{
											mDownloadProgressBar.setIndeterminate(false);
											mDownloadProgressBar.setProgress(newProgressAbsolute);
										}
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
			public void editionDownloadFinished() {
				try {
					if(isAdded() && getActivity() != null && getView() != null){
						getView().post(new Runnable() {
							@Override
							public void run() {
								try {
									if(isAdded() && getActivity() != null && getView() != null){
										// Shows a completion toast and hides the overlay.
										ReaderManager.displayToast(getActivity(), mApplication.getTranslatedString(R.string.reader_complete), false);
										if(mDownloadProgressBar != null && mDownloadProgressBarContainer != null){
											mDownloadProgressBarContainer.setVisibility(View.GONE);
										}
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
			public void editionDownloadFailed(DownloaderException ex) {
				try {
					if(isAdded() && getActivity() != null && getView() != null){
						// The exception is logged only in debug builds; the user sees a generic
						// failure toast.
						if(Consts.isDebug)Log.e("ReaderDebug", "Had failure notification from downloader: "+ex);
						getView().post(new Runnable() {
							@Override
							public void run() {
								try {
									if(isAdded() && getActivity() != null && getView() != null){
										ReaderManager.displayToast(getActivity(), mApplication.getTranslatedString(R.string.error_downloadFailed), false);
										if(mDownloadProgressBar != null && mDownloadProgressBarContainer != null){
											// For content editions the overlay stays visible after
											// a failure.
											if(!mApplication.mIsContentEdition){
												mDownloadProgressBarContainer.setVisibility(View.GONE);
											}
										}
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
			public void editionInQueue() {
				if(Consts.isDebug)Log.w("ReaderDebug", "ReaderProContainer: edition queued");
			}
		};
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			// Content editions replace the inherited menu with the archive template; other
			// editions keep the superclass menu.
			if(mApplication.mIsContentEdition){
				menu.clear();
				//Inflate the menu resource
				inflater.inflate(R.menu.reader_main_archivetemplate, menu);
				mPageBrowserItem = menu.findItem(R.id.action_pages);
				if(mPageBrowserItem != null && mApplication.mAppConfig != null 
						&& mApplication.mAppConfig.mReaderConfigs != null && mApplication.mAppConfig.mReaderConfigs.topNavLeftItems != null){
					// The page browser is retitled only when the reader config defines top-left
					// navigation items.
					mPageBrowserItem.setTitle("Stories");
				}
				MenuItem readerSections = menu.findItem(R.id.action_readersections);
				modifyOptionsMenu(getActivity().getResources().getConfiguration());
				// On non-phone devices the reader sections item is disabled and hidden.
				if(!mApplication.isPhone && readerSections != null){
					readerSections.setEnabled(false);
					readerSections.setVisible(false);
				}
			}
			else{
				super.onCreateOptionsMenu(menu, inflater);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			//Font Everything in this menu
			int mi = menu.size();
			if(mi > 0){
				// A single span instance is shared by every item; SPAN_INCLUSIVE_INCLUSIVE covers
				// the full title from 0 to its length.
				CustomTypefaceSpan typeFaceSpan = new CustomTypefaceSpan("", mApplication.mStyleHandler.mAppTypeface);
				for(int i = 0; i<mi; i++){
					MenuItem item = menu.getItem(i);
					if(item != null){
						if(item.getItemId() == R.id.action_bookmark){
							mBookmarkPageItem = item;
						}
						SpannableString string = new SpannableString(item.getTitle());
						string.setSpan(typeFaceSpan, 0, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						item.setTitle(string);
						// Items with action views also get the scroller foreground colour as their
						// background.
						View view = item.getActionView();
						if(view != null){
							view.setBackgroundColor(mApplication.mStyleHandler.getScrollerForegroundColour());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void modifyOptionsMenu(Configuration newConfig){
		try {
			// Phones are left unchanged. On other devices the page browser is hidden on
			// extra-large tablets and in landscape, so a smaller tablet in portrait is the only
			// case where it stays enabled and visible.
			if(!mApplication.isPhone){
				boolean enabled = true;
				boolean visible = true;
				if(StaticUtils.isXLargeTablet(mApplication)){
					enabled = false;
					visible = false;
				}
				else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
					enabled = false;
					visible = false;
				}

				if(mPageBrowserItem != null){
					mPageBrowserItem.setEnabled(enabled);
					mPageBrowserItem.setVisible(visible);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Re-evaluates page browser visibility for the new orientation.
			modifyOptionsMenu(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// The helper may not exist yet because it is created lazily, so null is checked before
			// bookmark state is refreshed.
			if(mEsReaderHelper != null){
				mEsReaderHelper.updateBookmarked(mSelectedEdition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void loadTodaysPaper(){
		try {
			String pubGuid = mApplication.getPublicationGuid();
			EditionStub latestEdition = ReaderManager.getDefaultEdition(pubGuid);
			// The reader fragment's own edition takes priority over mSelectedEdition when it is
			// set.
			EditionStub currentEdition = mSelectedEdition;
			if(readerFragment != null){
				if(readerFragment.mEdition != null){
					currentEdition = readerFragment.mEdition;
				}
				// Switches only when a default edition exists and either no edition is current or
				// the GUIDs differ. For example, current "A" and latest "B" reloads, while "B" and
				// "B" does nothing.
				if(latestEdition != null && (currentEdition == null || (currentEdition != null && !(latestEdition.mEditionGuid.equals(currentEdition.mEditionGuid))))){
					readerFragment.mEdition = latestEdition;
					mSelectedEdition = latestEdition;
					// The horizontal page flag is cleared before loadContent so the new edition
					// loads with that setting off.
					readerFragment.setHorizontalPage(false);
					readerFragment.loadContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void printPage(){
		try {
			// Forwards printing only when the reader fragment is an infinity reader.
			if(readerFragment instanceof Fragment_Infinity_Reader){
				Fragment_Pro_Reader proReader = (Fragment_Pro_Reader)readerFragment;
				proReader.printPage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void downloadEdition(EditionStub force) {
		try {
			if(StaticUtils.isConnected(getActivity())){
				// Uses the same edition choice as loadTodaysPaper: the reader fragment's edition
				// if set, otherwise mSelectedEdition.
				EditionStub editionSG = mSelectedEdition;
				if(readerFragment != null && readerFragment.mEdition != null){
					editionSG = readerFragment.mEdition;
				}
				// Checks run in order: connectivity, then already downloaded, then already
				// downloading. Each failed check shows its own toast and nothing is started.
				if(!ReaderManager.isDownloadedEdition(editionSG.mEditionGuid)){
					if(!ReaderManager.isDownloadingEdition(editionSG.mEditionGuid, editionSG.mPubGuid)){
						if(mDownloadProgressBar != null && mDownloadProgressBarContainer != null && !ReaderManager.isDownloadingEdition(editionSG.mEditionGuid, editionSG.mPubGuid)){
							// The overlay is shown at 0 before the download starts, so the first
							// progress update is applied to a visible bar.
							mDownloadProgressBarContainer.setVisibility(View.VISIBLE);
							mDownloadProgressBar.setProgress(0);
						}
						readerFragment.downloadEdition();
					}
					else{
						ReaderManager.displayToast(getActivity(), mApplication.getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
					}
				}
				else{
					ReaderManager.displayToast(getActivity(), mApplication.getTranslatedString(R.string.error_alreadyDownloadedEdition), false);
				}
			}
			else{
				ReaderManager.displayToast(getActivity(), mApplication.getTranslatedString(R.string.No_Internet_Connection), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadExtraContent(){
		try {
			// mApplication may still be null if this runs before onActivityCreated assigns it.
			if(mApplication == null){
				mApplication = InfinityProApplication.getInstance();
			}
			if(mSelectedEdition != null){
				
				//Load edition sections for each edition we open
				mApplication.downloadEditionSections(new Listeners.Listener_EditionSections() {
					
					@Override
					public void downloadFailed() {
					}
					
					@Override
					public void downloadComplete(ArrayList<EditionSection> sections, boolean downloadedFromCache) {
					}
				}, mSelectedEdition.mEditionGuid, mSelectedEdition.mPubGuid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void openPagesBrowser() {
		try {
			((Fragment_Pro_Reader)readerFragment).toggleThumbnails(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
