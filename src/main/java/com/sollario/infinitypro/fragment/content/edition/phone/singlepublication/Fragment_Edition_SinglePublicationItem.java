/*
 * Shows one edition as a page: its cover image, title, download or read button, previous and next
 * arrows, and the live state of its download. onCreateView binds the views and sets up the arrows.
 * onActivityCreated builds the progress views and click listeners, then fills in the cover and
 * title. Each onResume runs checkEdition and then downloadStatus: the first reads the
 * ReaderManager state into mEditionStatus and mOldProgress, and the second renders that state.
 * While a download runs, a listener updates the progress views and reruns that cycle when the
 * download finishes or fails.
 */
package com.sollario.infinitypro.fragment.content.edition.phone.singlepublication;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_Reader;
import com.sollario.infinitypro.component.Listeners.Listener_ImageLoader;
import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

/**
 * The owner must set mStub, mPosition, mTotal, mPrevClickListener and mNextClickListener before
 * the view is created, because onCreateView and onActivityCreated read them once. With mStub null,
 * no listeners or progress views are built.
 */
public class Fragment_Edition_SinglePublicationItem extends Fragment_Basic
{

	/* ***********************************************************
	 *** EXTENDS Fragment_Basic
	 * ******************************************************* */

	//Data
	public EditionStub mStub = null;

	//Pagination
	public int mPosition;
	/**
	 * Used only to hide the next arrow on the last page. With the default 0 and mPosition 0, the
	 * check is 0 == -1, so the arrow stays visible.
	 */
	public int mTotal = 0;

	//Views
	protected ImageView mEditionImgView = null;
	protected TextView mTitleTxtView = null;
	protected Button mDownloadBtn = null;
	protected LinearLayout mPrevBtn = null;
	protected LinearLayout mNextBtn = null;
    /**
     * Dark overlay drawn over the cover while a download runs; it is hidden in every other state.
     */
    protected View mBlackCoverall = null;
    /**
     * Both progress views are built in code in onActivityCreated. They stay null when the layout
     * has no progress container.
     */
    protected CircularProgressBar mProgressBar = null;
    protected ProgressBar mProgressBarIndeterminate = null;
	protected TextView mProgressTxtView = null;
    protected RelativeLayout mProgressContainer = null;
	/**
	 * Created in onActivityCreated on the thread that runs it. Download finish and failure
	 * handling and some toasts are posted through it.
	 */
	protected Handler mHandler = null;

	//Downloaded State Controls
	protected int mEditionStatus = 0;
	/**
	 * Status values: checkEdition writes mEditionStatus and downloadStatus switches on it. The
	 * default of 0 means the edition is ready to download.
	 */
	protected static final int EDITION_READY = 0;
	protected static final int EDITION_DOWNLOADING= 1;
	protected static final int EDITION_DOWNLOADED = 2;
	
	//Listeners
	protected Listeners.EditionDownloadListener listener = null;
	/**
	 * Last percentage shown. 0 means nothing is known yet, and a negative value means the progress
	 * is unknown, which shows the spinner.
	 */
	protected int mOldProgress = 0;
	/**
	 * Built in onActivityCreated only when mStub is set. Until then the button and cover get null
	 * listeners.
	 */
	protected OnClickListener mItemClickListener = null;
	protected OnClickListener mDownloadClickListener = null;

	@Override
	protected int getLayout() {
		return R.layout.fragment_edition_singlepublicationitem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		try
		{
			// application is a field inherited from Fragment_Basic and is used throughout for
			// styling, images, strings and downloads.
			application = InfinityProApplication.getInstance();
			
			//Link views
			mEditionImgView = (ImageView)rootView.findViewById(R.id.edition_imageView);
			if (mEditionImgView != null)
			{
			}
			mTitleTxtView = (TextView)rootView.findViewById(R.id.edition_title);
			mDownloadBtn = (Button)rootView.findViewById(R.id.edition_downloadbutton);
	    	mBlackCoverall = rootView.findViewById(R.id.edition_imageViewCover);
            mProgressContainer = (RelativeLayout)rootView.findViewById(R.id.edition_downloading);
            if (mProgressContainer != null)
            {
                mProgressTxtView = (TextView)mProgressContainer.findViewById(R.id.edition_downloadingtext);
            }
            mPrevBtn = (LinearLayout)rootView.findViewById(R.id.edition_prevarrow);
			if (mPrevBtn != null)
			{
                // mPosition and mPrevClickListener are read here, at view creation. Changing them
                // later does not reach the button.
                setupPreviousButton();
			}
            mNextBtn = (LinearLayout)rootView.findViewById(R.id.edition_nextarrow);
            if (mNextBtn != null)
            {
                setupNextButton();
            }
		}
		catch (Exception e)
		{
			// If any lookup throws, the views after it stay null and the partly bound root is
			// still returned.
			e.printStackTrace();
		}
		return rootView;
	}

    protected void setupPreviousButton()
    {
        try
        {
            mPrevBtn.setOnClickListener(mPrevClickListener);
            // Only the first page hides the previous arrow.
            if (mPosition == 0)
            {
                mPrevBtn.setVisibility(View.GONE);
            }
            else
            {
                mPrevBtn.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    protected void setupNextButton()
    {
        try
        {
            mNextBtn.setOnClickListener(mNextClickListener);
            // Example: with mTotal 5, position 4 hides the next arrow and positions 0 to 3 show
            // it.
            if (mPosition == mTotal - 1)
            {
                mNextBtn.setVisibility(View.GONE);
            }
            else
            {
                mNextBtn.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * Public so the owner can assign them. setupPreviousButton and setupNextButton copy them onto
	 * the arrows once, in onCreateView.
	 */
	public OnClickListener mPrevClickListener = null;
	public OnClickListener mNextClickListener = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try
		{
			//Setup handler
			mHandler = new Handler();
			
			//Style
			styleViews();
			if (mStub != null)
			{
                if (mProgressContainer != null)
                {
                    // The circular bar is added to the progress container at runtime. It gets the
                    // style color for 0 percent and a square size taken from a dimension resource.
                    mProgressBar = new CircularProgressBar(getActivity(), null);
                    application.mStyleHandler.setProgressColor(mProgressBar, 0);
                    //Stroke size
                    final float scale = this.getResources().getDisplayMetrics().density;
                    // 8 dp converted to pixels. At a density of 2.0 this gives a 16 px stroke.
                    int strokeSize = (int)(8f * scale);
                    mProgressBar.setStrokeWidth(strokeSize);
                    mProgressBar.setShowRemaining(false);
                    int radius = (int)getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
                    RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(radius, radius);
                    // The rule value 1 switches centering on, so the bar sits in the middle of the
                    // container.
                    progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                    mProgressBar.setLayoutParams(progressBarParams);
                    // A max of 100 makes every progress value a percentage.
                    mProgressBar.setMax(100);
                    mProgressContainer.addView(mProgressBar);
                    mProgressBar.setVisibility(View.VISIBLE);

                    // Separate spinner shown while the progress is unknown
                    mProgressBarIndeterminate = new ProgressBar(getActivity());
                    mProgressBarIndeterminate.setIndeterminate(true);
                    mProgressBarIndeterminate.setIndeterminateDrawable(getResources().getDrawable(R.drawable.circularprogressbar_indeterminate));
                    // Reusing the same layout params places the spinner exactly over the circular
                    // bar. It starts hidden and updateEditionProgress shows it only for negative
                    // progress.
                    mProgressBarIndeterminate.setLayoutParams(progressBarParams);
                    mProgressContainer.addView(mProgressBarIndeterminate);
                    mProgressBarIndeterminate.setVisibility(View.GONE);
                }

				//Click listeners
				mItemClickListener = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							// Ignores clicks that arrive after the fragment has been detached,
							// since onEditionClicked needs the activity.
							if (isAdded() && getActivity() != null)
							{
								onEditionClicked();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				mDownloadClickListener = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							if (isAdded() && getActivity() != null)
							{
								onDownloadClicked();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				
				//Ui and downloaded status
				populateFragment();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Sets up only the cover and title. Download state is drawn separately by checkEdition and
	 * downloadStatus in onResume.
	 */
	protected void populateFragment()
	{
		try
		{
			//Pre-format image url
			String imgLoc = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", mStub.mEditionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize) + "&pnum=" + Integer.toString(1) + "&pguid=" + mStub.mPubGuid;

			//Load image
			if (mEditionImgView != null)
			{
				if (!TextUtils.isEmpty(imgLoc))
				{
					// The URL is stored as the view's tag so the loader callback reveals the image
					// only if the tag still matches the URL that finished.
					mEditionImgView.setTag(imgLoc);
					application.mImageHandler.loadImage(mEditionImgView, imgLoc, true, new Listener_ImageLoader()
					{
						public void complete(String url)
						{
							try
							{
								// The view is made visible on a matching tag, but imageLoaded runs
								// on every completion.
								if (mEditionImgView != null && mEditionImgView.getTag().equals(url))
								{
									mEditionImgView.setVisibility(View.VISIBLE);
								}
								// Subclasses hook in here. It is called after both success and
								// failure, so it marks the end of loading, not success.
								imageLoaded();
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}

						@Override
						public void failed(String url) {
							try
							{
								// A failed load also makes the view visible, so whatever the view
								// holds is shown.
								if (mEditionImgView != null && mEditionImgView.getTag().equals(url))
								{
									mEditionImgView.setVisibility(View.VISIBLE);
								}
								imageLoaded();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				else
				{
					mEditionImgView.setImageDrawable(null);
					mEditionImgView.setVisibility(View.VISIBLE);
				}
				// Tapping the cover opens the reader whatever the download state is.
				mEditionImgView.setOnClickListener(mItemClickListener);
			}
			if (mTitleTxtView != null)
			{
				mTitleTxtView.setText(mStub.mName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    protected void imageLoaded() {}

	protected void checkEdition()
	{
		try
		{
			// Reset on every call so a previous status never carries over when neither check below
			// matches.
			mEditionStatus = EDITION_READY;
			// Downloaded is checked before downloading, so an edition that reports both shows as
			// downloaded.
			if (ReaderManager.isDownloadedEdition(mStub.mEditionGuid))
			{
				mEditionStatus = EDITION_DOWNLOADED;
			}
			else if (ReaderManager.isDownloadingEdition(mStub.mEditionGuid, mStub.mPubGuid))
			{
				mEditionStatus = EDITION_DOWNLOADING;
				if (ReaderManager.mEditionProgress != null && ReaderManager.mEditionProgress.size() > 0)
				{
					// Reads this edition's percentage from the shared progress map. A value of -1
					// leaves the previous mOldProgress in place.
					int number = ReaderManager.mEditionProgress.get(mStub.mEditionGuid);
					if (number != -1)
					{
						mOldProgress = number;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders mEditionStatus in one of three ways: progress and a cancel button while downloading,
	 * a read button when downloaded, and a download button otherwise.
	 */
	protected void downloadStatus()
	{
		try
    	{
	    	switch (mEditionStatus)
	    	{
	    		case EDITION_DOWNLOADING:
                    mProgressContainer.setVisibility(View.VISIBLE);
                    // The overlay appears only once the cover is visible, so no dark box shows
                    // before the image loads.
                    if (mBlackCoverall != null && mEditionImgView.getVisibility() == View.VISIBLE)
                    {
                        mBlackCoverall.setVisibility(View.VISIBLE);
                    }
	    			// A 0 value leaves the bar as blankDownloads set it. A stored percentage, such
	    			// as one restored by checkEdition on resume, is redrawn right away.
	    			if (mOldProgress != 0)
	    			{
	    				if (mProgressBar != null)
		    			{
                            application.mStyleHandler.setProgressColor(mProgressBar, mOldProgress);
                            animateProgressBar(mProgressBar, mOldProgress);
                            mProgressBar.setVisibility(View.VISIBLE);
		    			}
	    				// The instanceof test also works as a null check, since null is never an
	    				// instance.
	    				if (mProgressTxtView instanceof TextView)
	    				{
	    					mProgressTxtView.setText(Integer.toString(mOldProgress) + "%");
	    					mProgressTxtView.setVisibility(View.VISIBLE);
	    				}
                        if (mProgressBarIndeterminate != null)
                        {
                            mProgressBarIndeterminate.setVisibility(View.GONE);
                        }
	    			}
	    			// One listener is built per fragment and reused. It works directly on this
	    			// fragment's fields.
	    			if (listener == null)
					{
						listener = new Listeners.EditionDownloadListener()
						{
							@Override
							public void editionInQueue()
							{
								Log.w("DevLog", "SinglePublicationItem: edition queued");
							}
							@Override
							public void updateEditionProgress(final Integer progress)
							{
								try
								{
									Log.w("DevLog", "EditionProgress: " + progress);
									// Repeated values are ignored. A report of 42 followed by
									// another 42 changes nothing the second time.
									if (progress != mOldProgress)
									{
										mOldProgress = progress;

										// Negative progress means the percentage is unknown. The
										// spinner is shown, and the circular bar and its text are
										// hidden.
										if (progress < 0)
										{
                                            if (mProgressBarIndeterminate != null)
                                            {
                                                // Each change is posted to its own view, so it runs
                                                // on the UI thread whatever thread delivers the
                                                // callback.
                                                mProgressBarIndeterminate.post(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        try
                                                        {
                                                            if (mProgressBarIndeterminate != null)
                                                            {
                                                                mProgressBarIndeterminate.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }

											if (mProgressBar != null)
											{
												mProgressBar.post(new Runnable()
												{
													@Override
													public void run()
													{
														try
														{
                                                            if (mProgressBar != null)
                                                            {
                                                                mProgressBar.setVisibility(View.GONE);
                                                            }
														}
														catch (Exception e)
														{
															e.printStackTrace();
														}
													}
												});
											}

											if (mProgressTxtView != null)
											{
												mProgressTxtView.post(new Runnable()
												{
													@Override
													public void run()
													{
														try
														{
                                                            if (mProgressTxtView != null)
                                                            {
                                                                mProgressTxtView.setVisibility(View.GONE);
                                                            }
														}
														catch (Exception e)
														{
															e.printStackTrace();
														}
													}
												});
											}
										}
										else
										{
                                            // Known progress hides the spinner and brings back the
                                            // bar and text with the new value.
                                            if (mProgressBarIndeterminate != null)
                                            {
                                                mProgressBarIndeterminate.post(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        try
                                                        {
                                                            if (mProgressBarIndeterminate != null)
                                                            {
                                                                mProgressBarIndeterminate.setVisibility(View.GONE);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }

											if (mProgressBar != null)
											{
                                                mProgressBar.post(new Runnable()
												{
													@Override
													public void run()
													{
														try
														{
                                                                // This also rules out null when the runnable finally
                                                                // runs.
                                                                if (mProgressBar instanceof CircularProgressBar)
                                                                {
                                                                    application.mStyleHandler.setProgressColor(mProgressBar, progress);
                                                                    animateProgressBar((CircularProgressBar) mProgressBar, progress);
                                                                    mProgressBar.setVisibility(View.VISIBLE);
                                                                }
														}
														catch (Exception e)
														{
															e.printStackTrace();
														}
													}
												});
											}

											if (mProgressTxtView != null)
											{
												mProgressTxtView.post(new Runnable()
												{
													@Override
													public void run()
													{
														try
														{
                                                            if (mProgressTxtView instanceof TextView)
                                                            {
                                                                mProgressTxtView.setText(String.valueOf(progress) + "%");
                                                                mProgressTxtView.setVisibility(View.VISIBLE);
                                                            }
														}
														catch (Exception e)
														{
															e.printStackTrace();
														}
													}
												});
											}
										}
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							@Override
							public void editionDownloadFinished()
							{
								try
								{
									// Posted through mHandler and skipped if the fragment is no
									// longer attached. blankDownloads runs after checkEdition, so
									// progress is reset to 0 before downloadStatus redraws.
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												if (isAdded() && getActivity() != null)
												{
													checkEdition();
													blankDownloads();
													downloadStatus();
												}
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
									});
									
									//If this edition is the one flagged as downloading, clear the flag and mark it as the first edition
									SharedPreferences sharedP = application.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
									// The prefsFile entry prefsFileDownloadingEdition holds the
									// guid of the edition being downloaded. When it matches, the
									// guid is stored under the key guid + "firstEdition" and the
									// entry is removed. For edition E, that writes key
									// "EfirstEdition" with value E.
									if (sharedP.contains("prefsFileDownloadingEdition") && sharedP.getString("prefsFileDownloadingEdition", null) != null && sharedP.getString("prefsFileDownloadingEdition", null).equals(mStub.mEditionGuid))
									{
										SharedPreferences.Editor editor = sharedP.edit();
										editor.putString(mStub.mEditionGuid + "firstEdition", mStub.mEditionGuid);
										editor.remove("prefsFileDownloadingEdition");
										// commit writes the change synchronously on the calling
										// thread.
										editor.commit();
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							@Override
							public void editionDownloadFailed(final DownloaderException exception)
							{
								try
								{
									if (Consts.isDebug && exception != null)
									{
										Log.w("DevLog", "Exception: " + exception.error().name());
									}
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												if (isAdded() && getActivity() != null)
												{
													// A cancelled download shows no toast. Any other
													// non-null error shows the download-failed message.
													if (exception != null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED))
													{
														Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
													}
													
													// Here the views are blanked first and checkEdition
													// runs after, so if the edition still reports as
													// downloading, its stored percentage is read back
													// and redrawn.
													blankDownloads();
													checkEdition();
													downloadStatus();
												}
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
									});
									//If this edition is the one flagged as downloading, clear the flag
									SharedPreferences sharedP = application.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
									if (sharedP.contains("prefsFileDownloadingEdition") && sharedP.getString("prefsFileDownloadingEdition", null) != null && sharedP.getString("prefsFileDownloadingEdition", null).equals(mStub.mEditionGuid))
									{
										SharedPreferences.Editor editor = sharedP.edit();
										editor.remove("prefsFileDownloadingEdition");
										editor.commit();
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						};
					}
					// Called every time the downloading state is rendered, handing ReaderManager
					// this fragment's listener for the edition.
					ReaderManager.downloadEdition(mStub, listener);
					// While downloading, the button reads Cancel. Its click goes to
					// onDownloadClicked, which cancels when this edition is the one downloading.
					mDownloadBtn.setText(application.getTranslatedString(R.string.Cancel));
					mDownloadBtn.setOnClickListener(mDownloadClickListener);
	    			break;
	    		case EDITION_DOWNLOADED:
                    // INVISIBLE, not GONE, keeps the container's space in the layout.
                    mProgressContainer.setVisibility(View.INVISIBLE);
                    if (mBlackCoverall != null)
                    {
                        mBlackCoverall.setVisibility(View.INVISIBLE);
                    }
					mDownloadBtn.setText(application.getTranslatedString(R.string.Read));
					// Once downloaded, the button opens the reader through the same listener as
					// the cover.
					mDownloadBtn.setOnClickListener(mItemClickListener);
	    			break;
	    		default:
                    mProgressContainer.setVisibility(View.INVISIBLE);
                    if (mBlackCoverall != null)
                    {
                        mBlackCoverall.setVisibility(View.INVISIBLE);
                    }
					mDownloadBtn.setText(application.getTranslatedString(R.string.Download));
					mDownloadBtn.setOnClickListener(mDownloadClickListener);
	    			break;
	    	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	/**
	 * Has three outcomes: cancel this edition's running download, warn when another edition is
	 * downloading, or start a download when the edition is not yet stored.
	 */
	protected void onDownloadClicked()
	{
		try
		{
			if (isAdded() && getActivity() != null)
			{
				// The no-argument overload asks whether any edition is downloading, so a second
				// download cannot start from here.
				if (ReaderManager.isDownloadingEdition())
				{
					if (ReaderManager.isDownloadingEdition(mStub.mEditionGuid, mStub.mPubGuid))
					{
						ReaderManager.cancelEditionDownload(mStub.mEditionGuid, mStub.mPubGuid);

						// After a cancel, the progress is blanked, then the status is reread and
						// redrawn, so the button returns to Download.
						blankDownloads();
						checkEdition();
						downloadStatus();
					}
					else
					{
						// Shows the toast directly on the main thread. From any other thread it is
						// posted through mHandler.
						if (Looper.myLooper() == Looper.getMainLooper())
						{
							Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
						}
						else
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										if (isAdded() && getActivity() != null)
										{
											Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
										}
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
								}
							});
						}
					}
				}
				else if (!ReaderManager.isDownloadedEdition(mStub.mEditionGuid))
				{
					//Download the edition
					application.downloadEdition(getActivity(), mStub, null, false, false);
	
					// Reads the state right after asking the application to start the download. If
					// ReaderManager already reports it as downloading, downloadStatus attaches the
					// progress listener.
					checkEdition();
					downloadStatus();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Opens Activity_Reader with the stub under the extra "edition". The cast needs EditionStub to
	 * be Parcelable; otherwise the exception is caught and printed.
	 */
	protected void onEditionClicked()
	{
		try
		{
			Intent reader = new Intent(getActivity(), Activity_Reader.class);
			reader.putExtra("edition", (Parcelable) mStub);
			getActivity().startActivity(reader);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Subclass styling hook. It runs in onActivityCreated before the progress views are built.
	 */
	protected void styleViews() {}

	/**
	 * Values below 50 animate the "progress" property of the bar over 333 ms, starting from its
	 * current value. Values of 50 or more are set at once. For example, 30 animates to 30.0, while
	 * 75 jumps straight to 75.
	 */
	private void animateProgressBar(CircularProgressBar circularProgressBar, int progress)
    {
		try
		{
			if (progress < 50)
			{
				String progressStr = Integer.toString(progress);
				// Turns the int into a float. For example, 30 becomes 30.0f, the target the
				// animator expects.
				float progressFlt = Float.parseFloat(progressStr);
				ObjectAnimator animation = ObjectAnimator.ofFloat(circularProgressBar, "progress", progressFlt);
				animation.setDuration(333);

				// Returning the input unchanged makes the animation run at a steady, linear pace.
				TimeInterpolator interpolator = new TimeInterpolator() {
					@Override
					public float getInterpolation(float input) {
						return input;
					}
				};

				animation.setInterpolator(interpolator);
				animation.start();
			}
			else
			{
				circularProgressBar.setProgress(progress);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Resets the text to "0%", the bar to 0 with its 0-percent color, and mOldProgress to 0. The
	 * views change only where they exist.
	 */
	protected void blankDownloads()
	{
		try
		{
			if (mProgressTxtView != null)
	        {
	            mProgressTxtView.setText("0%");
	        }
	        if (mProgressBar != null)
	        {
                application.mStyleHandler.setProgressColor(mProgressBar, 0);
                mProgressBar.setProgress(0);
	        }
	        // Zeroing this makes downloadStatus skip redrawing the bar until a real value arrives,
	        // and lets the next report of any nonzero value get through the duplicate check.
	        mOldProgress = 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
        super.onResume();
		try
		{
			// Runs every time the fragment resumes, so downloads that changed while it was hidden
			// are shown correctly.
			checkEdition();
			downloadStatus();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    @Override
    public void onDestroyView()
    {
		try
		{
			// Clears the progress before the views go away, so a rebuilt view does not start from
			// an old percentage.
			blankDownloads();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        super.onDestroyView();
    }
}
