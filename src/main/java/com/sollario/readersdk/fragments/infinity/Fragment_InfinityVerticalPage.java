/*
 * Shows one reader page, or two pages merged into one file, in a PDF view control, then lays
 * tappable overlays from a downloaded atex feed on top. onActivityCreated restores state, wires
 * the arrows and listeners, and after a delay setupRunner works out the local file path in page
 * and calls setupReader. setupReader attaches the load listener and tool manager, then either
 * opens the local file or downloads each comma-separated URL from pdfUrl one at a time through the
 * downloads stack. When the stack is empty, double-paged fragments merge the parts in completeDps
 * before loadPagePdf. Once the document loads, the base width is recorded and overlays are
 * fetched, parsed and handed to atexLoader, first for the left page and then, through
 * doneAtexLeft, for the right. onDestroy removes pending runnables, cancels the active download
 * and releases the view.
 */
package com.sollario.readersdk.fragments.infinity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.ClickListeners;
import com.sollario.readersdk.components.statics.NetworkHandler;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.readertools.InfinityReaderToolManager;
import com.sollario.readersdk.readertools.InfinityReader_AtexLoader;
import com.sollario.readersdk.readertools.PDFUtils;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.activities.sections.reader.V3_PDFViewCtrl;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Subclasses can swap the overlay loader through getAtexLoader; the PDF view, spinner and arrows
 * come from the layout named in getLayout.
 */
public class Fragment_InfinityVerticalPage extends Fragment_Basic {
	public static final String TAG = "VerticalFragment";
	protected ViewGroup rootView;
	protected V3_PDFViewCtrl mPDFView;
	protected ProgressBar mLoadingSpinner;
	protected ImageView leftArrow, rightArrow, upArrow, downArrow;
	/**
	 * Scratch buckets used by parseAtex to group parsed objects by type; each parse empties both
	 * before it returns.
	 */
	protected LinkedList<PS_AtexHandler.AtexObject> atexArticlePopovers;
	protected LinkedList<PS_AtexHandler.AtexObject> atexLinks;
	protected InfinityReader_AtexLoader atexLoader;
	protected PDFViewCtrl.DocumentLoadListener mDocumentLoadListener;
	protected Listeners.PDFChangeListener changeListener;
	protected InfinityReaderToolManager toolManager;
	protected Handler mHandler;
	protected Runnable atexLoaderRunnable;
	protected PDFDoc mDoc;

	// Vars
	public String pdfUrl, viewId;
	public float screenDensity;
	protected long timeStamp;
	/**
	 * Set in onDocumentLoaded: originalWidth is the canvas width per page at load time and is the
	 * divisor for every zoom ratio computed later.
	 */
	protected double originalWidth, originalHeight, normalZoom;
	/**
	 * page is the local path of the file actually opened (the merged file for two URLs);
	 * folderPath is the edition folder that holds page files and cached overlay files.
	 */
	protected String page, folderPath, mAtexUrl;
	/**
	 * False while the first (left) page's overlays are pending, true once the second page's
	 * overlays are being fetched or the chain has finished.
	 */
	protected boolean doneAtexLeft;
	/**
	 * Set true when loadPagePdf starts so that the end of the download chain does not start a
	 * second load; reset to false if the file turns out to be missing.
	 */
	protected Boolean hasLoaded;
	public String pid;
	protected RequestQueueSingleton.DownloadListener mAtexListener;

	// Data
	protected Stack<String> downloads;
	/**
	 * URL currently being downloaded; reused for a retry after a slow timeout and cancelled in
	 * onDestroy.
	 */
	protected String activeDownloadUrl;

	// Edition stuff
	public EditionStub mEdition;
	public ReaderPage readerPage;

	// Page/Edition Orientation vars
	public boolean isDoublePaged, canGoUp, canGoDown, canGoLeft, canGoRight, allowDoubleTapZoom;

	// Outside-click handlers
	public Listeners.ScaleChangeListener scaleChangeListener;
	public View.OnClickListener pageClickListener, goUpListener, goDownListener, goLeftListener, goRightListener;

	/**
	 * Zero-based index of the first page number, e.g. pageNum "5, 6" gives 4.
	 */
	public int horizontalPosition;
	protected int orientation;
	/**
	 * Retry counters for loadPagePdf: at most two reader re-setups, then at most two fresh
	 * downloads, for the life of the fragment.
	 */
	protected int mRetryCount, mRetryPdfCount;

	/**
	 * Both runnables are kept as fields so onDestroy can remove them if they are still pending.
	 */
	protected Runnable pdfRunner;
	protected Runnable setupRunner;

	public Fragment_InfinityVerticalPage() {
		super();

		doneAtexLeft = false;

		// Creation time, used only to tag download log lines from this instance.
		timeStamp = System.currentTimeMillis();

		hasLoaded = false;

		mRetryCount = 0;
		mRetryPdfCount = 0;

		atexArticlePopovers = new LinkedList<PS_AtexHandler.AtexObject>();
		atexLinks = new LinkedList<PS_AtexHandler.AtexObject>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates the view; each child is kept only if it has the expected type,
		// so any of these fields may stay null and later code checks each one before use.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		try {
			if (rootView instanceof ViewGroup) {
				this.rootView = (ViewGroup) rootView;
				View pdfView = this.rootView.findViewById(R.id.pdfPage_pdfView);
				if (pdfView instanceof V3_PDFViewCtrl) {
					mPDFView = (V3_PDFViewCtrl) pdfView;
					// Configures the viewer: black background, no spacing between pages, zoom
					// limits and no rendered-content cache.
					mPDFView.setClientBackgroundColor(0, 0, 0, true);
					mPDFView.setupThumbnails(true, false, false, 0, 52428800, 0.1);
					mPDFView.setPageSpacing(0, 0, 0, 0);
					mPDFView.setZoomLimits(2, 1, 6);
					mPDFView.setRenderedContentCacheSize(0);
				}

				View loadingSpinner = this.rootView.findViewById(R.id.pdfPage_loadingSpinner);
				if (loadingSpinner instanceof ProgressBar) {
					mLoadingSpinner = (ProgressBar) loadingSpinner;
				}

				View arrow = this.rootView.findViewById(R.id.pdfPage_arrow_left);
				if (arrow instanceof ImageView) {
					leftArrow = (ImageView) arrow;
				}

				arrow = this.rootView.findViewById(R.id.pdfPage_arrow_right);
				if (arrow instanceof ImageView) {
					rightArrow = (ImageView) arrow;
				}

				arrow = this.rootView.findViewById(R.id.pdfPage_arrow_right_up);
				if (arrow instanceof ImageView) {
					upArrow = (ImageView) arrow;
				}

				arrow = this.rootView.findViewById(R.id.pdfPage_arrow_right_down);
				if (arrow instanceof ImageView) {
					downArrow = (ImageView) arrow;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			outState.putString("pdfUrl", pdfUrl);

			// viewId is saved only when it is non-empty and not "0".
			if (!TextUtils.isEmpty(viewId) && !viewId.equals("0")) {
				outState.putString("viewId", viewId);
			}

			outState.putParcelable("edition", mEdition);

			outState.putString("pid", pid);

			outState.putBoolean("isDoublePaged", isDoublePaged);
			outState.putBoolean("canGoUp", canGoUp);
			outState.putBoolean("canGoDown", canGoDown);
			outState.putBoolean("canGoLeft", canGoLeft);
			outState.putBoolean("canGoRight", canGoRight);

			outState.putInt("pageNumber", horizontalPosition);
			outState.putSerializable("readerPage", readerPage);

			outState.putBoolean("allowDoubleTap", allowDoubleTapZoom);

			// Listeners cannot go into the Bundle, so they are parked in static maps keyed by
			// publication guid + edition guid + pid; onActivityCreated reads them back with the
			// same key. With no edition the key holds the text "null" for both guids.
			String key = getPublicationGuid() + getEditionGuid() + pid;
			ClickListeners.clickListeners.put(key, pageClickListener);
			ClickListeners.upClickListeners.put(key, goUpListener);
			ClickListeners.downClickListeners.put(key, goDownListener);
			ClickListeners.leftClickListeners.put(key, goLeftListener);
			ClickListeners.rightClickListeners.put(key, goRightListener);
			ClickListeners.scaleChangeListeners.put(key, scaleChangeListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			if (readerPage != null) {
				// Takes the first number of a pair, e.g. "5, 6" gives 5, minus one gives 4; a
				// restored "pageNumber" below overrides this.
				horizontalPosition = Integer.parseInt(readerPage.pageNum.split(", ")[0]) - 1;
			}

			mHandler = new Handler();
			// Posted from onDocumentLoaded after a document has loaded; it does nothing without a
			// readerPage.
			atexLoaderRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						if (readerPage != null) {
							downloadAtex();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			if (savedInstanceState != null) {
				pdfUrl = savedInstanceState.getString("pdfUrl");

				mEdition = savedInstanceState.getParcelable("edition");

				pid = savedInstanceState.getString("pid");
				viewId = savedInstanceState.getString("viewId");

				isDoublePaged = savedInstanceState.getBoolean("isDoublePaged");
				horizontalPosition = savedInstanceState.getInt("pageNumber");
				readerPage = (ReaderPage) savedInstanceState.getSerializable("readerPage");

				canGoUp = savedInstanceState.getBoolean("canGoUp");
				canGoDown = savedInstanceState.getBoolean("canGoDown");
				canGoLeft = savedInstanceState.getBoolean("canGoLeft");
				canGoRight = savedInstanceState.getBoolean("canGoRight");

				String key = getPublicationGuid() + getEditionGuid() + pid;

				pageClickListener = ClickListeners.clickListeners.get(key);
				goUpListener = ClickListeners.upClickListeners.get(key);
				goDownListener = ClickListeners.downClickListeners.get(key);
				goLeftListener = ClickListeners.leftClickListeners.get(key);
				goRightListener = ClickListeners.rightClickListeners.get(key);
				scaleChangeListener = ClickListeners.scaleChangeListeners.get(key);

				// allowDoubleTap defaults to true when the key is absent.
				allowDoubleTapZoom = savedInstanceState.getBoolean("allowDoubleTap", true);
			}

			// Handed to the tool manager in setupPdfTools, which reports scale, move and tap
			// events through it.
			changeListener = new Listeners.PDFChangeListener() {
				@Override
				public void scaleChange(boolean isFromDoubleTap) {
					try {
						if (mPDFView != null) {
							// Zoom is the current per-page canvas width over the width at load,
							// e.g. double-paged with a 2000 px canvas gives 1000, and
							// originalWidth 800 gives 1.25.
							int width = (int) (mPDFView.getCanvasWidth() / (isDoublePaged ? 2 : 1));
							double zoom = width / originalWidth;

							if (toolManager != null) {
								toolManager.previousZoom = toolManager.calculatedZoom;
								toolManager.calculatedZoom = zoom;
							}

							// isZoomIn is null when the zoom is unchanged, false when it dropped
							// and true when it rose.
							if (scaleChangeListener != null) {
								Boolean isZoomIn = true;
								if (toolManager.previousZoom == toolManager.calculatedZoom) {
									isZoomIn = null;
								} else if (toolManager.previousZoom > toolManager.calculatedZoom) {
									isZoomIn = false;
								}

								scaleChangeListener.scaledChanged(zoom, isZoomIn, isFromDoubleTap);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void scaleBegin() {}

				@Override
				public boolean onMove() {
					return false;
				}

				@Override
				public void moved() {
					try {
						adjustPosition();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void tapped() {
					try {
						onPDFtapped();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			// Every page file and cached overlay file for this edition lives under
			// files/pdfs/<publication>/<edition>/.
			folderPath = getActivity().getFilesDir() + "/pdfs/" + getPublicationGuid() + "/" + getEditionGuid() + "/";

			if (Consts.isDebug) {
				Log.d(TAG, "pdfUrl: " + pdfUrl);
			}

			// Each arrow is shown, brought above the PDF view and given its listener only when the
			// matching flag allows that direction; otherwise it is removed from layout.
			if (upArrow != null) {
				if (canGoUp) {
					upArrow.setVisibility(View.VISIBLE);
					upArrow.bringToFront();
					upArrow.setOnClickListener(goUpListener);
				} else {
					upArrow.setVisibility(View.GONE);
				}
			}

			if (downArrow != null) {
				if (canGoDown) {
					downArrow.setVisibility(View.VISIBLE);
					downArrow.bringToFront();
					downArrow.setOnClickListener(goDownListener);
				} else {
					downArrow.setVisibility(View.GONE);
				}
			}

			if (leftArrow != null) {
				if (canGoLeft) {
					leftArrow.setVisibility(View.VISIBLE);
					leftArrow.bringToFront();
					leftArrow.setOnClickListener(goLeftListener);
				} else {
					leftArrow.setVisibility(View.GONE);
				}
			}

			if (rightArrow != null) {
				if (canGoRight) {
					rightArrow.setVisibility(View.VISIBLE);
					rightArrow.bringToFront();
					rightArrow.setOnClickListener(goRightListener);
				} else {
					rightArrow.setVisibility(View.GONE);
				}
			}

			if (mPDFView != null) {
				mPDFView.allowDoubleTapZoom = allowDoubleTapZoom;
			}

			// page must be computed before setupReader, because both setupReader and the download
			// chain test pdfExists(page). The runner checks isAdded since it fires 333 ms later
			// and the fragment may be gone by then.
			setupRunner = new Runnable() {
				@Override
				public void run() {
					try {
						if (isAdded()) {
							if (pdfUrl != null && !pdfUrl.equalsIgnoreCase("")) {
								page = getDoublePagePdf();
								setupReader();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			ReaderManager.mHandler.postDelayed(setupRunner, 333L);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Forwards a tap on the PDF to the outside click listener, with the PDF view as the clicked
	 * view.
	 */
	protected void onPDFtapped() {
		try {
			if (pageClickListener != null && mPDFView != null) {
				pageClickListener.onClick(mPDFView);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void setupReader() {
		try {
			if (mPDFView != null) {
				// Runs after each setDoc: fixes the view modes, hides the spinner, records the
				// baseline sizes used by getCurrentZoom and scaleChange, then, if the build flag
				// allows, restarts the overlay chain from the left page.
				mDocumentLoadListener = new PDFViewCtrl.DocumentLoadListener() {
					@Override
					public void onDocumentLoaded() {
						try {
							setReaderOrientation();

							if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
								mLoadingSpinner.setVisibility(View.GONE);
							}

							normalZoom = mPDFView.getZoom();
							originalWidth = mPDFView.getCanvasWidth() / (isDoublePaged ? 2 : 1);
							originalHeight = mPDFView.getCanvasHeight();

							boolean loadAtex = getResources().getBoolean(R.bool.buildFlag_reader_loadAtex);
							if (loadAtex) {
								doneAtexLeft = false;
								// Removing before posting keeps at most one overlay load pending
								// when documents load in quick succession.
								mHandler.removeCallbacks(atexLoaderRunnable);
								mHandler.postDelayed(atexLoaderRunnable, 350);
							}
						} catch (NoSuchFieldError nsfe) {
							nsfe.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				mPDFView.addDocumentLoadListener(mDocumentLoadListener);

				setupPdfTools();

				if (Consts.isDebug) {
					Log.d(TAG, "PDF Version: " + PDFNet.getVersion());
				}
			}

			// mEdition is dereferenced here, so a missing edition ends setup in the catch below
			// with nothing loaded.
			boolean isDownloadedEdition = ReaderManager.isDownloadedEdition(mEdition.mEditionGuid);

			if (Consts.isDebug) {
				Log.w(TAG, "isDownloadedEdition: " + isDownloadedEdition);
			}

			// The local file is opened directly only for downloaded editions; otherwise the
			// download chain runs, and it may still skip files that already exist.
			if (isDownloadedEdition && pdfExists(page)) {
				loadPagePdf();
			} else {
				downloadPage();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Invoked for each move event the tool manager reports through changeListener.
	 */
	protected void adjustPosition() {
		try {
			if (toolManager != null && mPDFView != null) {
				double[] pos = mPDFView.convPagePtToScreenPt(0, 0, 1);
				int firstX = (int) pos[0];
				int firstY = (int) (pos[1] - mPDFView.getCanvasHeight());

				pos = mPDFView.convPagePtToScreenPt(0, 0, 2);
				int secondX = (int) pos[0];
				int secondY = (int) (pos[1] - mPDFView.getCanvasHeight());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Downloads the page PDFs listed in pdfUrl
	protected void downloadPage() {
		try {
			// Add all links to download list
			downloads = new Stack<String>();
			// Split on "," with no trimming, so "u1,u2" pushes u1 then u2 and u2 is fetched first.
			// Each call replaces the stack, which lets loadPagePdf restart the whole chain.
			String[] urls = pdfUrl.split(",");

			Collections.addAll(downloads, urls);

			downloadSinglePage();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles one URL per call and is called again from each download callback, or directly when a
	 * URL is skipped; when the stack is empty it loads the page once.
	 */
	protected void downloadSinglePage() {
		try {
			if (isAdded()) {
				if (downloads.size() > 0) {
					// Grab the next URL
					activeDownloadUrl = downloads.pop();

					if (Consts.isDebug) {
						Log.w(TAG, "Url: " + activeDownloadUrl);
					}

					// The URL's hash is its file name in folderPath, the same name
					// getDoublePagePdf and completeDps build.
					String localPid = ReaderManager.hash(activeDownloadUrl);

					// The test is on page, the final file, not on this URL's own file.
					boolean pdfExists = pdfExists(page);
					boolean isDownloadedEdition = ReaderManager.isDownloadedEdition(mEdition.mEditionGuid);

					if (Consts.isDebug) {
						Log.w(TAG, "isDownloadedEdition: " + isDownloadedEdition + ", slowConnection: " + NetworkHandler.isSlowConnection + ", pdfExists: " + pdfExists);
					}

					// Check to see if it already exists, and whether or not we need an update
					if (isDownloadedEdition || NetworkHandler.isSlowConnection) {
						if (pdfExists) {
							downloadSinglePage();
							return;
						}
					}

					// Does not exist - download it
					if (Consts.isDebug) {
						Log.i(TAG, "File does not exist (or is being downloaded): " + folderPath + localPid);
					}

					// Check for network
					if (StaticUtils.isConnected(getActivity())) {
						String fileName = folderPath + localPid;

						// The packet comes back to the callbacks as extraContent, carrying the
						// target path and source URL.
						ZipDownloadStub packet = new ZipDownloadStub();
						packet.mFileName = fileName;
						packet.mZipUrl = activeDownloadUrl;

						//Start backend Download..
						ReaderManager.mDownloadManager.download(activeDownloadUrl, ReaderManager.hash(activeDownloadUrl), ReaderManager.getName() + " " + mApplication.getString(R.string.downloadManager_downloadingPage), new Listeners.ManagedDownloadListener() {
							@Override
							public void progressUpdate(int progress, ZipDownloadStub extraContent) {
								try {
									if (Consts.isDebug) {
										Log.w(TAG, "[" + timeStamp + "] Progress: " + progress);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							@Override
							public void downloadFailed(ZipDownloadStub extraContent, DownloaderException failure) {
								try {
									if (Consts.isDebug) {
										Log.e(TAG, "Failed to download! " + failure);
									}
									// A cancel (sent from onDestroy) or a detached fragment ends
									// the chain. A slow timeout re-queues the URL only if its file
									// is missing, "too slow" gives up and hides the spinner, and
									// any other error moves on to the next URL.
									if (failure.error() != DownloaderException.ERROR.REQUEST_CANCELLED && isAdded()) {
										// On a slow timeout, retry only if the file is missing
										if (failure.error() == DownloaderException.ERROR.REQUEST_TIMEOUT_SLOW) {
											File newFile = new File(extraContent.mFileName);
											if (!newFile.exists()) {
												if (Consts.isDebug) {
													Log.w(TAG, "PDF doesn't exist, trying again");
												}
												// File doesn't exist - try again
												downloads.add(activeDownloadUrl);
											}
										} else if (failure.error() == DownloaderException.ERROR.REQUEST_TOO_SLOW) {
											if (Consts.isDebug) {
												Log.e(TAG, "[" + timeStamp + "] Failed!");
											}
											failedToLoad();
											return;
										}

										downloadSinglePage();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							@Override
							public void downloadComplete(long downloadId, String fileName, ZipDownloadStub extraContent) {
								try {
									try {
										if (Consts.isDebug) {
											Log.w(TAG, "Download complete: " + activeDownloadUrl);
										}
										// On Amazon devices, map the all_downloads path to my_downloads
										if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
											fileName = fileName.replace("downloads/all_downloads", "downloads/my_downloads");
										}

										// Opening and closing a descriptor checks that the
										// downloaded URI is readable; a FileNotFoundException here
										// skips the copy but the chain still continues below.
										ParcelFileDescriptor pfd = mApplication.getContentResolver().openFileDescriptor(Uri.parse(fileName), "r");

										if (pfd != null) {
											pfd.close();
										}

										File newFile = new File(extraContent.mFileName);

										// mkdirs on the target path creates its parent folders and
										// a folder at the path itself; the delete that follows
										// removes that folder or an older file, so the stream
										// writes a fresh file.
										newFile.mkdirs();
										if (newFile.exists()) {
											newFile.delete();
										}

										if (newFile != null) {
											InputStream in;
											OutputStream out;
											in = mApplication.getContentResolver().openInputStream(Uri.parse(fileName));
											out = new FileOutputStream(newFile);

											// Copies in 1 KB chunks until read returns 0 or -1.
											byte[] buf = new byte[1024];
											int len;
											while ((len = in.read(buf)) > 0) {
												out.write(buf, 0, len);
											}
											in.close();
											out.flush();
											out.close();
										}

										// Finished, can tell the DM we are done with it
										if (ReaderManager.mDownloadManager != null) {
											String url = extraContent.mZipUrl;
											// Tells the download manager, keyed by URL, that its
											// own copy is no longer needed now that it has been
											// copied into folderPath.
											ReaderManager.mDownloadManager.fileNoLongerNeeded(url);
										}
									} catch (FileNotFoundException e) {
										Log.e(TAG, Log.getStackTraceString(e));
									}

									if (isAdded()) {
										downloadSinglePage();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}, packet);

					} else {
						downloadSinglePage();
					}
				} else if (isAdded()) {
					if (Consts.isDebug) {
						Log.w(TAG, "All downloads complete for: " + pdfUrl);
					}
					// Reached once the stack is empty; double-paged fragments merge first, single
					// pages open their file directly.
					synchronized (hasLoaded) {
						if (!hasLoaded) {
							if (isDoublePaged) {
								completeDps();
							} else {
								loadPagePdf();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * For "a,b" this merges folder/hash(b) and folder/hash(a) into page (folder/hash(a)_hash(b));
	 * with one URL it passes "" as the first file. Nothing happens, and the spinner stays, unless
	 * the first file exists; if the second is missing, loading is still tried and fails when page
	 * is absent.
	 */
	protected void completeDps() {
		try {
			String[] pids = pdfUrl.split(",");
			String fileName = folderPath + ReaderManager.hash(pids[0]);
			if (pdfExists(fileName)) {

				if (pids.length > 1) {
					fileName = folderPath + ReaderManager.hash(pids[1]);
					if (pdfExists(fileName)) {
						PDFUtils.makeDoublePage(fileName, folderPath + ReaderManager.hash(pids[0]), page);
					}
				} else {
					PDFUtils.makeDoublePage("", folderPath + ReaderManager.hash(pids[0]), page);
				}

				loadPagePdf();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Two or more URLs give folder/hash(first)_hash(second) and one gives folder/hash(url); any
	 * entries past the second are ignored. On an error the path built so far is returned.
	 */
	protected String getDoublePagePdf() {
		String pdf = "";

		try {
			String[] pids = pdfUrl.split(",");

			if (pids.length > 1) {
				pdf += folderPath + ReaderManager.hash(pids[0]) + "_" + ReaderManager.hash(pids[1]);
			} else {
				pdf += folderPath + ReaderManager.hash(pids[0]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return pdf;
	}

	protected void loadPagePdf() {
		try {
			if (isAdded() && mPDFView != null) {
				synchronized (hasLoaded) {
					// Marked before any check so a concurrent end of the download chain does not
					// start another load.
					hasLoaded = true;

					// Spinner changes are posted to the view's queue rather than applied directly.
					if (mLoadingSpinner != null) {
						if (mLoadingSpinner.getVisibility() != View.VISIBLE) {
							mLoadingSpinner.post(new Runnable() {
								@Override
								public void run() {
									try {
										mLoadingSpinner.setVisibility(View.VISIBLE);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							});
						}
						mLoadingSpinner.post(new Runnable() {
							@Override
							public void run() {
								try {
									mLoadingSpinner.bringToFront();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}

					if (pdfExists(page)) {
						try {
							if (isAdded() && mPDFView != null) {
								// Opens page as a stream 333 ms later; setDoc then triggers
								// onDocumentLoaded in the listener from setupReader.
								pdfRunner = new Runnable() {
									@Override
									public void run() {
										try {
											if (isAdded() && mPDFView != null) {
												if (Consts.isDebug) {
													Log.w(TAG, "Loading pdf: " + page);
												}

												mDoc = new PDFDoc(new FileInputStream(page));
												mPDFView.setDoc(mDoc);
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								};
								mHandler.postDelayed(pdfRunner, 333);
							}
						} catch (IllegalMonitorStateException e) {
							if (mRetryCount < 2) {
								mRetryCount++;

								setupReader();
							} else {
								deleteBadFile();
								if (mRetryPdfCount < 2) {
									mRetryPdfCount++;

									downloadPage();
								} else {
									failedToLoad();
								}
							}
						} catch (OutOfMemoryError OoMEx) {
							if (Consts.isDebug) {
								Log.e(TAG, "### An image inside the PDF is too large to be decoded! Please ensure the PDF does not contain uncompressed images. ###");
								Log.e(TAG, "### Loaded from: [" + pdfUrl + "] ###");
							}
							OoMEx.printStackTrace();
						}
					} else {
						if (Consts.isDebug) {
							Log.e(TAG, "Error - PDF does not exist: " + page);
						}

						// Cleared so a later completion of the download chain may try loading
						// again.
						hasLoaded = false;

						failedToLoad();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Hides the spinner; no error view is shown.
	 */
	protected void failedToLoad() {
		try {
			if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
				mLoadingSpinner.post(new Runnable() {
					@Override
					public void run() {
						try {
							mLoadingSpinner.setVisibility(View.GONE);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes the final page file so the next download writes it anew.
	 */
	protected void deleteBadFile() {
		try {
			File badFile = new File(page);
			if (badFile.exists()) {
				badFile.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Chooses view and presentation modes by double-paging, device orientation and the shape of
	 * the first page. Single page in portrait: wider than tall (e.g. 800x600) uses view mode 1,
	 * otherwise or with no document mode 2. Double-paged landscape uses presentation mode 5 for
	 * the first spread (horizontalPosition 0) and 3 otherwise. Called after each load and on
	 * configuration changes.
	 */
	protected void setReaderOrientation() {
		try {
			if (mPDFView != null) {
				if (isDoublePaged) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						mPDFView.setPageViewMode(1);
						mPDFView.setPagePresentationMode(1);
					} else {
						mPDFView.setPageViewMode(0);
						if (horizontalPosition == 0) {
							mPDFView.setPagePresentationMode(5);
						} else {
							mPDFView.setPagePresentationMode(3);
						}
					}
				} else {
					mPDFView.setPagePresentationMode(1);

					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						PDFDoc doc = mPDFView.getDoc();
						if (doc != null) {
							if (doc.getPageCount() > 0) {
								Page page = doc.getPage(0);
								if (page != null) {
									double pageWidth = page.getPageWidth();
									double pageHeight = page.getPageHeight();

									if (pageWidth > pageHeight) {
										mPDFView.setPageViewMode(1);
									} else {
										mPDFView.setPageViewMode(2);
									}
								}
							}
						} else {
							mPDFView.setPageViewMode(2);
						}
					} else {
						mPDFView.setPageViewMode(1);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Any exception, such as from a null name, counts as not existing.
	 */
	protected boolean pdfExists(String fileName) {
		boolean exists = false;
		try {
			File existingPdf = new File(fileName);
			exists = existingPdf.exists();
		} catch (Exception e) {
			if (Consts.isDebug) {
				Log.w(TAG, "File not found: " + fileName);
			}
		}

		return exists;
	}

	@Override
	public void onPause() {
		try {
			if (null != mPDFView) {
				mPDFView.pause();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (null != mPDFView) {
				mPDFView.resume();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pending runnables go first so none touch the view after teardown; the download is cancelled
	 * with REQUEST_CANCELLED, the one error downloadFailed stops on. References from the tool
	 * manager and overlay loader are cut before the view is detached and destroyed.
	 */
	@Override
	public void onDestroy() {
		try {
			if (null != pdfRunner) {
				mHandler.removeCallbacks(pdfRunner);
			}

			if (null != setupRunner) {
				ReaderManager.mHandler.removeCallbacks(setupRunner);
			}

			if (null != atexLoaderRunnable) {
				mHandler.removeCallbacks(atexLoaderRunnable);
			}

			closeDoc();

			if (!TextUtils.isEmpty(activeDownloadUrl)) {
				ReaderManager.mDownloadManager.cancelDownload(activeDownloadUrl, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));
			}

			if (toolManager != null) {
				toolManager.mEdition = null;
				toolManager.changeListener = null;
				toolManager = null;
			}

			if (mPDFView != null) {
				if (atexLoader != null) {
					atexLoader.context = null;
					atexLoader = null;
				}

				if (mDocumentLoadListener != null) {
					mPDFView.removeDocumentLoadListener(mDocumentLoadListener);
				}

				mPDFView.setToolManager(null);
				mPDFView.closeTool();

				int length = mPDFView.getChildCount();
				if (length > 0) {
					mPDFView.removeAllViews();
				}

				rootView.removeView(mPDFView);

				mPDFView.destroy();
				mPDFView = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		try {
			if (mPDFView != null) {
				mPDFView.purgeMemory();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stops overlay loading and rendering before closing, then drops the document reference.
	 */
	protected void closeDoc() {
		try {
			if (mPDFView != null) {
				if (atexLoader != null) {
					atexLoader.cancel();
				}

				mPDFView.cancelRendering();
				mPDFView.purgeMemory();
				mPDFView.closeDoc();

				mDoc = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The tool manager gets the edition and changeListener; the URI click handler is set only when
	 * the build flag asks for internal handling.
	 */
	protected void setupPdfTools() {
		try {
			if (mPDFView != null) {
				toolManager = new InfinityReaderToolManager(mPDFView);
				toolManager.mEdition = mEdition;
				toolManager.changeListener = changeListener;

				if (getResources().getBoolean(R.bool.buildFlag_reader_handleUriInternally)) {
					toolManager.uriClickHandler = ReaderManager.mReaderHelper.getUriClickHandler();
				}

				mPDFView.setToolManager(toolManager);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same ratio as scaleChange, or -1 with no view or on error. Before a load originalWidth is 0,
	 * so the result is infinite rather than -1.
	 */
	public double getCurrentZoom() {
		try {
			if (mPDFView != null) {
				int width = (int) (mPDFView.getCanvasWidth() / (isDoublePaged ? 2 : 1));

				return width / originalWidth;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return -1;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			setReaderOrientation();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Layout resource that onCreateView searches for the PDF view, spinner and arrows.
	 */
	@Override
	protected int getLayout() {
		return R.layout.view_single_pdfpage;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Consts.isDebug) {
			Log.w(TAG, "ResultCode: " + resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fills the URL template: {EGUID} with the edition, {PNUM} with the first number of "5, 6" on
	 * the left pass and the second after doneAtexLeft is set. A single number is used on both
	 * passes.
	 */
	protected void downloadAtex() {
		try {
			if (isAdded()) {
				mAtexUrl = getString(R.string.urls_reader_atex);
				mAtexUrl = mAtexUrl.replace("{EGUID}", getEditionGuid());

				String pageNumber = readerPage.pageNum;
				if (pageNumber.contains(", ")) {
					String[] splitPageNumber = pageNumber.split(", ");
					if (doneAtexLeft) {
						pageNumber = splitPageNumber[1];
					} else {
						pageNumber = splitPageNumber[0];
					}
				}

				mAtexUrl = mAtexUrl.replace("{PNUM}", pageNumber);

				// Check for network connection
				if (StaticUtils.isConnected(getActivity()) && !ReaderManager.isDownloadedEdition(mEdition.mEditionGuid) && !NetworkHandler.isSlowConnection) {
					String cacheBuster = Long.toString(System.currentTimeMillis());
					mAtexUrl = mAtexUrl.replace("{CACHE_BUSTER}", cacheBuster);

					ReaderManager.saveCacheBuster(getEditionGuid(), pageNumber, cacheBuster);

					// Start a download listener
					mAtexListener = new RequestQueueSingleton.DownloadListener() {
						@Override
						public void onAddedToDownloadQueue() {

						}

						@Override
						public void onSuccess(String url, boolean fromCache, Cache.Entry cacheEntry) {
							try {
								RequestQueueSingleton.getInstance().fileWasGood(url, cacheEntry);

								if (isAdded() && mPDFView != null && mPDFView.getDoc() != null) {
									parseAtex(cacheEntry);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void onFailure(String url, DownloadErrorHolder.DownloadError error) {
							RequestQueueSingleton.getInstance().fileWasBad(url);

							// A failed left page still moves on to the right page when the
							// document has more than one page.
							try {
								if (isAdded() && mPDFView != null && mPDFView.getDoc() != null && !doneAtexLeft && mPDFView.getDoc().getPageCount() > 1) {
									doneAtexLeft = true;
									downloadAtex();
								}
							} catch (PDFNetException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					RequestQueueSingleton.getInstance().download(mAtexUrl, true, mAtexListener);
				} else {
					String cacheBuster = ReaderManager.getCacheBuster(getEditionGuid(), pageNumber);
					mAtexUrl = mAtexUrl.replace("{CACHE_BUSTER}", cacheBuster);

					// Check the permanent cache first, then fall back to a saved file
					Cache.Entry cacheEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(mAtexUrl);
					if (cacheEntry != null) {
						parseAtex(cacheEntry);
					} else {
						tryLoadAtexFromCache(cacheBuster);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The saved file is named by the URL's hash in folderPath. If it is missing,
	 * "&cacheBuster=<value>" is stripped and a second lookup runs with null, so at most two files
	 * are tried.
	 */
	protected void tryLoadAtexFromCache(String cacheBuster) {
		try {
			String md5 = ReaderManager.hash(mAtexUrl);
			File md5File = new File(folderPath + md5);

			if (md5File.exists()) {
				String fileContent = StaticUtils.loadFileAsString(getActivity(), md5File.getAbsolutePath());
				if (!TextUtils.isEmpty(fileContent)) {
					parseAtex(fileContent);
				}
			} else if (cacheBuster != null) {
				mAtexUrl = mAtexUrl.replace("&cacheBuster=" + cacheBuster, "");
				tryLoadAtexFromCache(null);
			} else if (Consts.isDebug) {
				Log.w(TAG, "Page overlay not available for: " + horizontalPosition + " [" + mAtexUrl + "][" + md5 + "]");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void parseAtex(Cache.Entry cacheEntry) {
		try {
			// Decodes the cached bytes using the charset declared in the response headers.
			String utf8String = new String(cacheEntry.data, HttpHeaderParser.parseCharset(cacheEntry.responseHeaders));

			parseAtex(utf8String);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void parseAtex(String result) {
		try {
			if (Consts.isDebug) {
			}
			if (isAdded() && mPDFView != null && mPDFView.getDoc() != null) {
				// Create atex loader class
				if (atexLoader == null) {
					atexLoader = getAtexLoader();
					atexLoader.context = getActivity();
					atexLoader.handler = new Handler();
					atexLoader.viewCtrl = mPDFView;
					atexLoader.doc = mPDFView.getDoc();
					atexLoader.renderingFinishedListener = new Listeners.RenderingFinishedListener() {
						@Override
						public void renderingFinished() {
							try {
								atexFinishedRendering();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					};
				}

				// pnum 1 targets the left page and 2 the right. The pid passed to the parser is
				// the same for both passes, e.g. horizontalPosition 4 gives "5".
				atexLoader.pnum = !doneAtexLeft ? 1 : 2;

				int pnum = horizontalPosition + 1;

				String pid = Integer.toString(pnum);

				PS_AtexHandler atexHandler = new PS_AtexHandler(getEditionGuid(), "", pid, ReaderManager.getName());
				List<PS_AtexHandler.AtexObject> atexObjects = atexHandler.parse(result);

				if (atexObjects != null && atexObjects.size() > 0) {
					for (PS_AtexHandler.AtexObject object : atexObjects) {
						if (object.type.equalsIgnoreCase("link")) {
							atexLinks.add(object);
						} else {
							atexArticlePopovers.add(object);
						}
					}

					// Links first, then popovers, then reversed: [L1, A1, L2, A2] becomes [L1, L2,
					// A1, A2] and then [A2, A1, L2, L1] before loading. The buckets are emptied
					// here.
					List<PS_AtexHandler.AtexObject> sortedAtexObjects = new ArrayList<PS_AtexHandler.AtexObject>(atexObjects.size());
					while (atexLinks.size() > 0) {
						sortedAtexObjects.add(atexLinks.removeFirst());
					}
					while (atexArticlePopovers.size() > 0) {
						sortedAtexObjects.add(atexArticlePopovers.removeFirst());
					}
					Collections.reverse(sortedAtexObjects);

					atexLoader.load(sortedAtexObjects);
				} else {
					// With no overlays, the chain still advances to the next page or to the final
					// refresh.
					atexFinishedRendering();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Factory hook; subclasses can return their own loader.
	 */
	protected InfinityReader_AtexLoader getAtexLoader() {
		return new InfinityReader_AtexLoader();
	}

	/**
	 * After the left page's overlays, a multi-page document goes on to the right page; otherwise,
	 * including after the right page, the view is redrawn 333 ms later.
	 */
	protected void atexFinishedRendering() {
		try {
			if (isAdded() && mPDFView != null && mPDFView.getDoc() != null) {
				if (!doneAtexLeft && mPDFView.getDoc().getPageCount() > 1) {
					doneAtexLeft = true;
					downloadAtex();
				} else {
					mPDFView.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (mPDFView != null) {
									mPDFView.update(true);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}, 333);
				}
			}
		} catch (PDFNetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null without an edition; callers build keys and paths from it, where it reads as "null".
	 */
	protected String getEditionGuid() {
		return mEdition != null ? mEdition.mEditionGuid : null;
	}

	protected String getPublicationGuid() {
		return mEdition != null ? mEdition.mPubGuid : null;
	}
}
