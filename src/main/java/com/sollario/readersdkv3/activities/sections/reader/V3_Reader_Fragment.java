/*
 * Shows one newspaper edition, or one locally saved page, in a PDF view, with a bottom bar holding
 * a page seek bar and a page label. Fragment arguments build the edition, and onActivityCreated
 * builds the bar and the reader: listeners are registered before a document is set, and then
 * either a stored page, a downloaded edition file or a streamed URL is loaded. Load, page-change
 * and page-download events feed the link and Atex loaders, which are created lazily and released
 * in closeDoc. Results from the pages and search screens either jump within the open edition or
 * switch to another edition. Subclasses hook in through the empty protected callbacks.
 */
package com.sollario.readersdkv3.activities.sections.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.activities.sections.reader.atex.PS_AtexLoader;
import com.sollario.readersdkv3.activities.sections.reader.pages.V3_Pages_Activity;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchableActivity;
import com.sollario.readersdkv3.activities.sections.reader.tools.PS_LinkLoader;
import com.sollario.readersdkv3.activities.sections.reader.tools.PS_ToolsManager;
import com.sollario.readersdkv3.components.V3_Listeners;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.sql.models.PS_EditionModel;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.PDFViewCtrl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class V3_Reader_Fragment extends Fragment{
	
	protected V3_PDFViewCtrl mPDFView;
	/**
	 * Built from the fragment arguments in onCreate and replaced in changeEdition; its pages
	 * string is parsed as an int in many places.
	 */
	protected PS_Edition edition;

	/**
	 * Page to show once the next document finishes loading; onActivityResult sets it before
	 * switching to another edition, and the value 1 means no jump.
	 */
	private int startingPage = 1;
	/**
	 * True while the action bar and bottom bar are hidden; showHideBars flips it on each tap.
	 */
	private boolean mBarsHidden;
	private Handler handler;
	
	protected View bottomBar;
	private SeekBar seekBar;
	private TextView tvPageCount;
	protected V3_Application application;
	protected MenuItem downloadPageItem;
	
	protected PS_LinkLoader linkLoader;
	protected PS_AtexLoader atexLoader;
	
	/**
	 * Derived in setReaderOrientation: true in portrait or page mode, false when two pages show
	 * side by side, which changes the page labels and the Atex notifications.
	 */
	protected boolean singlePageMode;
	/**
	 * Set by the seek bar when the drag ends, so the next page change runs both page-change
	 * callbacks even if the state is neither 0 nor 1; it is cleared once the change is handled.
	 */
	protected boolean pageChange = false;
	/**
	 * From the arguments: true when a single saved page is opened instead of a whole edition.
	 */
	protected boolean pageMode;
	protected int pageNumber;
	
	/**
	 * Request codes for the pages and search screens; onActivityResult handles both in the same
	 * way.
	 */
	protected int PAGES_RESULT = 1989;
	protected int SEARCH_RESULT = 1988;

	/**
	 * Kept in a field so onDestroy can remove it from the view.
	 */
	protected PDFViewCtrl.DocumentLoadListener mDocumentLoadListener;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		application = (V3_Application)getActivity().getApplication();
		
		// The edition is built here, before the title lines below read its publication name and
		// edition name.
		Bundle bundle = getArguments();
        if(bundle != null){
        	String eGuid = bundle.getString("eGuid", "");
        	String pageCount = bundle.getString("pageCount", "");
        	String pubGuid = bundle.getString("pubGuid", "");
        	String editionName = bundle.getString("editionName", "");
        	String pubName = bundle.getString("pubName", "");
        	String date = bundle.getString("editionDate", "");
        	pageNumber = bundle.getInt("pageNumber");
        	pageMode = bundle.getBoolean("pageMode", false);
        	
        	createEditionObject(eGuid, pageCount, pubGuid, editionName, pubName, date);
        }
        
        setABTitle();
        setABSubTitle();
        handler = new Handler();
        setHasOptionsMenu(true);
	}
	
	protected void setABTitle(){
		getActivity().getActionBar().setTitle(edition.pubName);
	}
	
	protected void setABSubTitle(){
		getActivity().getActionBar().setSubtitle(edition.name);
	}
	
	public void createEditionObject(String eGuid, String pageCount, String pubGuid, String editionName, String pubName, String date){
		edition = new PS_Edition();
		edition.editionguid = eGuid;
		edition.pages = pageCount;
		edition.pubguid = pubGuid;
		edition.name = editionName;
		edition.pubName = pubName;
		edition.date = date;
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.v3_reader_frag, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}
	
	protected void setupViews(){
		setupBottomBar();
		setupReader();
	}
	
	/**
	 * The order matters: PDFNet is initialized before the view is created, the listeners and the
	 * tool manager are attached before a document is set so its load event is caught, and the view
	 * is added to the layout before loading starts.
	 */
	private void setupReader(){
		//Setup PDF Reader
			
		try {
			//PDFNet licence key
			String key = "YOUR_PDFNET_LICENSE_KEY";
			PDFNet.initialize(getActivity(), R.raw.pdfnet, key);
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		
		mPDFView = new V3_PDFViewCtrl(getActivity(), null);
		try{
			// Any failure while configuring the view is only printed, so the reader still opens
			// with the library defaults.
			mPDFView.setupThumbnails(true, false, false, 0, 1024*1024*50, 0.1d);
			mPDFView.setPageSpacing(0, 3, 0, 0);
			mPDFView.setZoomLimits(2, 1.0, 6.0);
			mPDFView.setBuiltInPageSlidingAnimationDuration(5000);
			mPDFView.setBuiltInPageSlidingThreshSpeed(200);
			mPDFView.setAntiAliasing(true);
			mPDFView.setImageSmoothing(false); 
			mPDFView.setCaching(true);
			mPDFView.setClientBackgroundColor(255, 255, 255, false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		setReaderOrientation();
		setReaderListeners();
		
		// getToolManager is overridable, so subclasses can give their own manager; it receives the
		// edition before being attached to the view.
		PS_ToolsManager manager = getToolManager();
		manager.setEdition(edition);
		mPDFView.setToolManager(manager);
		
		FrameLayout readerViewContainer = (FrameLayout)getView().findViewById(R.id.pdf_container);
		readerViewContainer.addView(mPDFView);
		
		// Page mode opens the stored page file; otherwise loadPDF picks between the downloaded
		// file and streaming.
		if(pageMode){
			loadSinglePage();
		}else{
			loadPDF();
		}
	}
	
	protected PS_ToolsManager getToolManager(){
		return new PS_ToolsManager(mPDFView);
	}

	private void setReaderListeners(){
		try{
			mDocumentLoadListener = new PDFViewCtrl.DocumentLoadListener() {
				@Override
				public void onDocumentLoaded() {
					// The subclass hook runs first, then the download item is enabled, the spinner
					// hidden, and the page chosen from a previous screen is applied.
					docLoaded();

					//Enable the download page option now the document has loaded (a document that loads
					//before the options menu is made, as a downloaded edition does, finds no item yet)
					if(downloadPageItem != null){
						downloadPageItem.setEnabled(true);
					}
					
					//hide loader
					ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress_spinner);
					progress.setVisibility(View.GONE);
					if(startingPage != 1){
						mPDFView.setCurrentPage(startingPage);
					}
				}
			};
			mPDFView.addDocumentLoadListener(mDocumentLoadListener);
			
			mPDFView.setPageChangeListener(new PDFViewCtrl.PageChangeListener() {
				@Override
				public void onPageChange(int old_page, int new_page, int state) {
					// The label and seek bar follow every page-change event, ongoing or completed.
					setPageText(new_page);
					setSeekPosition(new_page);
					
					//Page change in progress, or forced by the seek bar
					if(state == 0 || pageChange){
						pageChangeOngoing(old_page, new_page);
					}
					
					//Page change completed, or forced by the seek bar
					if(state == 1 || pageChange){
						pageChanged(old_page, new_page, state);
						if(atexLoader != null){
							atexLoader.pageChange(new_page);
							// In spread mode two pages are visible, so the other page of the spread
							// is also reported to the Atex loader.
							if(!singlePageMode){
								atexLoader.pageChange(isEven(new_page) ? new_page+1 : new_page-1);
							}
						}
						
						//ensure we removed the page change as we are finished changing page
						pageChange = false;
					}
				}
			});
			
			mPDFView.setDocumentDownloadListener(new PDFViewCtrl.DocumentDownloadListener() {
				
				@Override
				public void onDownloadEvent(final int type, final int pnum, int pages_downloaded, int page_count, String message) {
					//if the type successfully downloaded a page
					if(type == 0){
						createLinkLoader();
						createAtexLoader();
						
						if(linkLoader != null){
							linkLoader.pageReady(pnum);
						}
						
						if(atexLoader != null){
							atexLoader.pageDownloaded(pnum);
						}
					}
				}
			});

			//set a single tap listener which will show/hide the top/bottom view bar depending on state
			mPDFView.setSingleTapListener(new V3_Listeners.OnReaderSingleTapListener() {

				@Override
				public void onReaderSingleTap(MotionEvent mEvent) {
					showHideBars();
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Empty hook for subclasses: called while a page turn is ongoing, or when the seek bar forces
	 * the change.
	 */
	protected void pageChangeOngoing(int old_page, int new_page){
		//Callback here on page change when ongoing
	}
	
	/**
	 * Empty hook for subclasses: called when a page turn completes, or when the seek bar forces
	 * the change.
	 */
	protected void pageChanged(int old_page, int new_page, int state){
		//Callback here on page change complete
	}
	
	/**
	 * Empty hook for subclasses: called first in onDocumentLoaded.
	 */
	protected void docLoaded(){
		//Extend doc loaded
	}
	
    /**
     * The action bar is hidden or shown only when the load_reader_fragment resource is false; the
     * bottom bar always slides down or up, and mBarsHidden records the new state.
     */
    protected void showHideBars(){
		//show hide bars
    	if(!mBarsHidden){
    		
    		if(!getResources().getBoolean(R.bool.load_reader_fragment)){
    			getActivity().getActionBar().hide();
    		}
    		
    		bottomBar.setVisibility(View.GONE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_down));
    		mBarsHidden = true;
    	}else{
    		if(!getResources().getBoolean(R.bool.load_reader_fragment)){
    			getActivity().getActionBar().show();
    		}
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_up));
    		mBarsHidden = false;
    	}
    }
	
	/**
	 * Run at setup and again on each configuration change: portrait or page mode uses presentation
	 * mode 1 with singlePageMode true, and landscape uses mode 5, resets the zoom, and sets
	 * singlePageMode false.
	 */
	private void setReaderOrientation(){
		mPDFView.setPageViewMode(0);

		// Reader is the page mode or reader is in portrait mode
		if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation || pageMode) {
			singlePageMode = true;
			mPDFView.setPagePresentationMode(1);
		}else{
			singlePageMode = false;
			mPDFView.setPagePresentationMode(5);

			//Reset the zoom in landscape mode
			mPDFView.setZoom(0.0);
		}
        // The label is refreshed because the page grouping, single page or spread, may have just
        // changed.
        setPageText(mPDFView.getCurrentPage());
	}
	
	/**
	 * Opens the file the application gives for this edition and page number; any failure is only
	 * printed, and the spinner then stays visible.
	 */
	private void loadSinglePage() {
		try {
			//Load the locally stored page as a PDF doc
			PDFDoc doc = new PDFDoc(new FileInputStream(application.getPagePath(getActivity(), edition.editionguid, pageNumber)));
			mPDFView.setDoc(doc);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (PDFNetException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the edition with the application, then looks up its download record to choose
	 * between the local file and streaming.
	 */
	protected void loadPDF(){
		application.trackEdition(edition.pubguid, edition.editionguid);
		PS_EditionModel thisEdition = application.getDownloadManager().getEditionDataSource().getEdition(edition.editionguid);
		
		//Check whether the edition has already been downloaded
		if(thisEdition != null && thisEdition.download_state == 4){
			try {
				//Open the locally downloaded edition
				PDFDoc doc = new PDFDoc(new FileInputStream(application.getFullEditionPath(edition.editionguid)));
				mPDFView.setDoc(doc);
				
				createLinkLoader();
				createAtexLoader();
				
				if(atexLoader != null){
					// A local file already holds every page, so the Atex loader is told about
					// pages 1 through the page count at once instead of waiting for download
					// events.
					for(int i = 1; i <= Integer.parseInt(edition.pages); i++){
						atexLoader.pageDownloaded(i);
					}
				}
				
				// Links are reported only after rendering is done; see waitForRendering.
				waitForRendering();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (PDFNetException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			//Edition not downloaded, open dynamically
			loadDynamic();
		}
	}
	
	/**
	 * Polls every 200 ms until the view reports that rendering is finished, then calls
	 * renderingFinished once; polling stops quietly if the activity is finishing, and onDestroy
	 * removes any pending poll.
	 */
	protected void waitForRendering(){
		if(!getActivity().isFinishing()){
			handler.postDelayed(new Runnable() {
					
				@Override
				public void run() {
					if(!getActivity().isFinishing()){
						if(mPDFView.isFinishedRendering(true)){
							renderingFinished();
						}else{
							waitForRendering();
						}
					}
				}
			}, 200);
		}
	}
	
	/**
	 * Reports every page, 1 through the page count, as ready to the link loader; for example, a
	 * 24-page edition gives 24 pageReady calls.
	 */
	private void renderingFinished(){
		if(linkLoader != null){
			for(int i = 1; i <= Integer.parseInt(edition.pages); i++){
				linkLoader.pageReady(i);
			}
		}
	}
	
	/**
	 * Streams the edition from its URL into a cache file, or, with no network, shows a toast and
	 * closes the activity.
	 */
	protected void loadDynamic(){
		if(application.isNetworkAvailable()){
			//Load the PDF via the URL dynamically
			String url = application.getFullPDFLocation(edition.editionguid);
			String use_cache = getString(R.string.ps_use_cache);
			String cacheFileName = getActivity().getCacheDir() + "/cache.pdf";
			// With ps_use_cache set to "true" (any case) each edition gets its own file named
			// after its guid; otherwise every edition shares cache.pdf.
			if(use_cache.equalsIgnoreCase("true")){
				cacheFileName = getActivity().getCacheDir() + "/" + edition.editionguid+".pdf";
			}

			try {
				mPDFView.openURL(url, cacheFileName, "", null); 
			} catch (PDFNetException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(getActivity(), getString(R.string.str_no_network_available), Toast.LENGTH_SHORT).show();
			closeActivity();
		}
	}
	
	protected void closeActivity(){
		getActivity().finish();
	}
	
	/**
	 * Must run after the view exists, because it looks up the bar views in getView.
	 */
	protected void setupBottomBar(){
		bottomBar = getView().findViewById(R.id.reader_seek_layout);
		seekBar = (SeekBar)getView().findViewById(R.id.reader_seek);
		tvPageCount = (TextView)getView().findViewById(R.id.reader_pagecount);
		
		if(!pageMode){
			//Set the maximum to that of the max pages
			if(edition.pages != null){
				if(!edition.pages.equals("")){
					seekBar.setMax(Integer.parseInt(edition.pages));
				}else{
					seekBar.setMax(2);
				}
			}else{
				seekBar.setMax(2);
			}
			seekBar.setOnSeekBarChangeListener(seekBarListener);
		}else{
			//Else page mode is on so we dont want to set!
			seekBar.setVisibility(View.GONE);
			// In page mode the seek bar is hidden and the page label is moved from the right edge
			// to the centre.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvPageCount.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			tvPageCount.setLayoutParams(params);
		}
		
		// Tapping the page label opens a go-to-page dialog; the keyboard Done action and the OK
		// button both accept only text that parses as an int and then check its range.
		tvPageCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			    	alertDialog.setTitle(getString(R.string.str_gotopage));
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					
			    	View dialoglayout = LayoutInflater.from(getActivity()).inflate(R.layout.v3_page_selector, null);
			        final EditText input = (EditText)dialoglayout.findViewById(R.id.et_page);
			        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			        input.setHint("Enter a Page Number (1 - "+edition.pages+")");
			        input.setOnEditorActionListener(new TextView.OnEditorActionListener(){

						@Override
						public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
							if(actionId == EditorInfo.IME_ACTION_DONE && isInteger(input.getText().toString())){
								checkEdittextResult(alertDialog, Integer.parseInt(input.getText().toString()));
								return true;
							}
							return false;
						}
			        	
			        });
			        
			        Button okBtn = (Button)dialoglayout.findViewById(R.id.button_ok);
			        okBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try{
								if(isInteger(input.getText().toString())){
									checkEdittextResult(alertDialog, Integer.parseInt(input.getText().toString()));
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					});
			        Button cancelButton = (Button)dialoglayout.findViewById(R.id.button_cancel);
			        cancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try{
								alertDialog.dismiss();
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					});
			        alertDialog.setCanceledOnTouchOutside(true);
			        alertDialog.setView(dialoglayout);
			        alertDialog.show();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Accepts any text Integer.parseInt accepts, such as "-3"; the range check comes later in
	 * checkEdittextResult.
	 */
	private boolean isInteger(String s){
		boolean isValidInt = false;
		try {
		   Integer.parseInt(s);
		   isValidInt = true;
		} catch (NumberFormatException e){
		   isValidInt = false;
		}
		return isValidInt;
	}
	
	/**
	 * Only pages 1 through the page count are accepted; for example, with 24 pages an input of 30
	 * shows a toast and keeps the dialog open, while 12 jumps and closes it.
	 */
	private void checkEdittextResult(AlertDialog alertDialog,  int inputResult){
		if(inputResult > 0 && inputResult <= Integer.parseInt(edition.pages)){
			jumpToPage(inputResult);
			alertDialog.dismiss();
		}else{
			createToast("Please enter a page number between 1 and "+edition.pages);
		}
	}
	
	protected void jumpToPage(int page){
		//Set the page
		mPDFView.setCurrentPage(page);
	}

	/**
	 * Labels as "page/total", for example "4-5/24" in spread mode, but in page mode always "Page"
	 * plus the stored page number.
	 */
	protected void setPageText(int page){
		String actualPage = getActualPage(page);
		// A label starting with "0", such as for page 0, is shown as page 1.
		if(actualPage.startsWith("0")){
			actualPage = "1";
		}
		if(pageMode){
			tvPageCount.setText("Page "+pageNumber);
		}else{
			tvPageCount.setText(actualPage+"/"+edition.pages);
		}
	}
	
	/**
	 * In spread mode the spread holding the page is named with an even left page; for example,
	 * with 24 pages, 4 and 5 both give "4-5", while 1 and 24 stay single.
	 */
	protected String getActualPage(int page){
		String p;
		//If single page mode or start or end of Pdf, then return the page
		if(singlePageMode || page == 1 || page == Integer.parseInt(edition.pages)){
			p = String.valueOf(page);
		}else{
			if(isEven(page)){
				p = page+"-"+(page+1);
			}else{
				p = (page-1)+"-"+page;
			}
		}
		return p;
	}
	
	private boolean isEven(int x) {
	    // True for 0 and all positive even numbers.
	    return x%2 != 1;
	}
	
	/**
	 * The progress value is the page number itself, since the maximum was set to the page count.
	 */
	protected void setSeekPosition(int page){
		seekBar.setProgress(page);
	}
	
	protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 0 is pushed back to 1 because pages start at 1; the 0 value is also kept
			// off the label.
			if(progress == 0){
				seekBar.setProgress(1);
			}
			//Update the page label while dragging
			if(fromUser && progress != 0){
				setPageText(progress);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The jump happens only when the drag ends; the flag makes the resulting page change
			// run both callbacks and notify the Atex loader.
			pageChange = true;
			jumpToPage(seekBar.getProgress());
		}
	};
	
	private void createToast(String message){
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds the link loader only once per document; a missing or empty page count is treated as
	 * one page.
	 */
	protected void createLinkLoader(){
		if(linkLoader == null){
			String pages = "1";
			if(edition.pages != null && !edition.pages.equals("")){
				pages = edition.pages;
			}
			linkLoader = new PS_LinkLoader(getActivity(), edition.editionguid, mPDFView, Integer.parseInt(pages));
		}
	}
	
	/**
	 * Builds the Atex loader only when the ps_use_atex resource is true, and only once per
	 * document.
	 */
	protected void createAtexLoader(){
		if(getResources().getBoolean(R.bool.ps_use_atex)){
			if(atexLoader == null){
				String pages = "1";
				if(edition.pages != null && !edition.pages.equals("")){
					pages = edition.pages;
				}
				atexLoader = new PS_AtexLoader(getActivity(), edition, mPDFView, Integer.parseInt(pages));
			}
		}
	}
	
	/**
	 * Returns a plain-text send intent holding the publication name, edition name and an edition
	 * link, for the caller to start.
	 */
	protected Intent doShare() {
		String shareText = edition.pubName+" "+edition.name+" - "+ getShareText();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_subject));
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.setType("text/plain");
		return sendIntent;
	}
	
	private String getShareText(){
		return "https://edition.reader.example/launch.aspx?eid="+edition.editionguid;
	}
	
	/**
	 * Opens the search screen for this edition; its result returns through onActivityResult with
	 * SEARCH_RESULT.
	 */
	protected void doSearch(String query){
		Intent intent = new Intent(getActivity(), V3_SearchableActivity.class);
		intent.putExtra("eGuid", edition.editionguid);
		intent.putExtra("query", query);
		startActivityForResult(intent, SEARCH_RESULT);
	}
	
	protected void openPages(){

		Bundle pagesBundle = new Bundle();
		// The pages screen gets the guid and page count nested in a bundle stored under
		// "pagesBundle".
		pagesBundle.putString("eGuid", edition.editionguid);
		pagesBundle.putString("pageCount", edition.pages);
		
		Intent newIntent = new Intent(getActivity(), V3_Pages_Activity.class);
		newIntent.putExtra("pagesBundle", pagesBundle);
		startActivityForResult(newIntent, PAGES_RESULT);
	}
	
	protected void downloadEdition(){
		application.getDownloadManager().downloadEdition(edition, getActivity());
	}
	
	/**
	 * Saves the current page with the edition's details; its guid joins the edition guid and page
	 * number, so page 7 of edition "e1" gets "e1_7".
	 */
	protected void downloadPage(){
		int pnum = mPDFView.getCurrentPage();
		String pageGuid = edition.editionguid+"_"+pnum;
		try {
			application.getDownloadManager().savePage(mPDFView.getDoc().getPage(pnum), pageGuid, edition.editionguid, edition.pubguid, pnum, edition.name, edition.date, edition.pubName);
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.reader_main, menu);
		// Kept so the item can be enabled after a document loads and disabled while changeEdition
		// loads a new one.
		downloadPageItem = menu.findItem(R.id.action_dlpage);
	    setupSearchView(menu);
		hideActionBarIcons(menu);
	}
	
	/**
	 * Page mode hides the download, search, download-edition and pages items, since one stored
	 * page is shown.
	 */
	protected void hideActionBarIcons(Menu menu){
		if(pageMode){
			menu.findItem(R.id.action_dlpage).setVisible(false);
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_dledition).setVisible(false);
			menu.findItem(R.id.action_pages).setVisible(false);
		}
	}
	
	protected void setupSearchView(Menu menu){
		final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
	    searchView.setOnSearchClickListener(searchButtonClick);
	    searchView.setOnCloseListener(searchButtonClosedClick);
		searchView.setQueryHint(getString(R.string.search_hint));
		
		// A submitted query clears and collapses the search box before opening the search screen.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				searchView.setQuery("", false);
				searchView.setIconified(true);
				doSearch(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
			
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		// Search goes through the activity's onSearchRequested; every branch still falls through
		// to the superclass.
		if (itemId == R.id.action_search) {
			getActivity().onSearchRequested();
		} else if (itemId == R.id.action_pages) {
			openPages();
		} else if (itemId == R.id.action_dledition) {
			downloadEdition();
		} else if (itemId == R.id.action_dlpage) {
			downloadPage();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for the open edition just jumps to the page; one for another edition stores the
		// page and switches editions, and onDocumentLoaded applies the stored page.
		if(requestCode == PAGES_RESULT || requestCode == SEARCH_RESULT){
			if(resultCode == Activity.RESULT_OK){
				if(data.getExtras().getString("eGuid").equals(edition.editionguid)){
					jumpToPage(data.getExtras().getInt("position"));
				}else{
					startingPage = data.getExtras().getInt("position");
					changeEdition(data.getExtras().getString("eGuid"));
				}
			}
		}
	}
	
	/**
	 * Loads another edition in place: spinner shown, download item disabled, titles updated, and
	 * the old document and loaders released so loadPDF builds new loaders for the new edition.
	 */
	private void changeEdition(String eGuid){
		//Find edition by guid
		edition = application.getEdition(eGuid);
		
		//show loader
		ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress_spinner);
		progress.setVisibility(View.VISIBLE);
		
		//Disable the download page option until the new document has loaded
		downloadPageItem.setEnabled(false);
		
		// set title and subtitle
		setABTitle();
		setABSubTitle();
    	
    	closeDoc();
    	
    	//load new PDF
    	loadPDF();
	}
	
	/**
	 * Opening the drawer past 0.1 shows hidden bars; the drawer never hides them.
	 */
	public void drawerSlide(View view, float slide){
		if(slide > 0.1){
			if(mBarsHidden){
				showHideBars();
			}
		}
	}
	
	/**
	 * Empty hook for subclasses, called when the search view is expanded.
	 */
	protected void searchButtonClicked(){
		
	}
	
	protected View.OnClickListener searchButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			try{
				searchButtonClicked();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Returning false lets the search view carry out its default close handling.
	 */
	protected boolean searchButtonClosed(){
		return false;
	}
	
	protected SearchView.OnCloseListener searchButtonClosedClick = new SearchView.OnCloseListener(){

		@Override
		public boolean onClose() {
			return searchButtonClosed();
		}
	};
		
	/**
	 * Pause and resume are forwarded to the PDF view when it exists.
	 */
	@Override
    public void onPause() {
        super.onPause();
        if (mPDFView != null){
        	mPDFView.pause();
        }
    }
	
	@Override
    public void onResume() {
        super.onResume();
        if(mPDFView != null){
        	mPDFView.resume();
        }
    }
	
	/**
	 * The loaders are destroyed and set to null before the document closes, so the next load
	 * creates fresh ones.
	 */
	protected void closeDoc(){
		try{
			if(linkLoader != null){
				linkLoader.destroy();
				linkLoader = null;
			}

			if(atexLoader != null){
				atexLoader.destroy();
				atexLoader = null;
			}
			
			if(mPDFView != null){
				mPDFView.closeDoc();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	  
	@Override
	public void onDestroy() {
		try{
			// Pending render polls are removed first, so none runs after the view is destroyed
			// below.
			handler.removeCallbacksAndMessages(null);
			closeDoc();
			
			if(mPDFView != null){
				mPDFView.closeTool();
				mPDFView.destroy();
				if (mDocumentLoadListener != null){
					mPDFView.removeDocumentLoadListener(mDocumentLoadListener);
				}
				mPDFView = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
        super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		// Asks the PDF view to drop what it can while memory is low.
		if(mPDFView != null){
			mPDFView.purgeMemory();
		}
		super.onLowMemory();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the portrait or landscape page layout, since the fragment stays alive through
		// the change.
		setReaderOrientation();
	}
}
