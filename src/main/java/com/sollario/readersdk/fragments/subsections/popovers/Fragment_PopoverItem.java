/*
 * Shows one popover in the inherited WebView, fetching its data from mDownloadUrl with
 * PS_HttpRetrieverV25 or reading it from a folder of files named by URL hash, parsing it with
 * PopoverParser and loading the parsed body as HTML. loadUrl builds mPopoverListener and calls
 * downloadPopover, which either reads the cached copy through attemptLoadFromFolder or starts a
 * download. A finished download goes to parsePopover, then reloadPopover, then attemptFireScript,
 * while a failed one can fall back to the folder. The custom WebViewClient consumes
 * custom-protocol links and, when offline, serves page resources from the same cache, so
 * mCacheFolder and mCachePath must be filled before loading for any cache path to work. Text size,
 * refresh and printing reach the page by running JavaScript in it.
 */
package com.sollario.readersdk.fragments.subsections.popovers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.DownloaderException.ERROR;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.httputils.PS_HttpRetrieverV25.HttpRetrieverListenerV25;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners.InterfaceDeliverer;
import com.sollario.readersdk.components.Listeners.PopoverLoadedListener;
import com.sollario.readersdk.components.Listeners.PrintStringGetter;
import com.sollario.readersdk.components.Listeners.TextSizeUpdater;
import com.sollario.readersdk.components.downloads.parsers.PopoverParser;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Webview;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays webview data to the user
 */
public class Fragment_PopoverItem extends Fragment_Webview implements TextSizeUpdater {
    public static final String TAG = Fragment_PopoverItem.class.getSimpleName();

    /**
     * Argument key that loadUrl reads the popover URL from, but only when mDownloadUrl has not
     * already been set.
     */
    public static final String WEBVIEW_URL = "webviewurl";

    /**
     * Last popover that parsed successfully; it stays null until a parse succeeds, and the share
     * and tracking code reads it.
     */
    protected Popover mPopover;

    protected ProgressBar mLoadingSpinner;

    /**
     * Current retriever; it is set to null once the download has been reported as parsed or not
     * parsed, so each download is reported once.
     */
    protected PS_HttpRetrieverV25 mDownloader;

    protected HttpRetrieverListenerV25 mPopoverListener;

    /**
     * Names of cached files, compared against ReaderManager.hash values; mCachePath is joined
     * directly to a hash to form a file path, so it must end with a path separator.
     */
    public ArrayList<String> mCacheFolder;
    public String mCachePath, mDownloadUrl;
    public PopoverLoadedListener loadedListener;

    public EditionStub edition;
    /**
     * Passed to the host activity on attach and to loadedListener; it must be set before attach or
     * -1 is delivered.
     */
    public int pageNumber = -1;
    /**
     * Set true in onPageFinished and false whenever reloadPopover starts a load; updateTextSize
     * and refreshPage do nothing while it is false.
     */
    public boolean isLoaded;
    /**
     * Receiver for the next print result; getPrintPage sets it and Printerface reads it.
     */
    PrintStringGetter getter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Attempt to grab the activity reference to give this item access to the public methods implemented
        try {
            // Registers this fragment as the activity's TextSizeUpdater for pageNumber; the cast
            // is unchecked, so an activity with a different type argument only fails inside
            // deliver, and that exception is printed and ignored.
            if (context instanceof InterfaceDeliverer)
                ((InterfaceDeliverer<TextSizeUpdater>) context).deliver(this, pageNumber);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Inflate the view as normal
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // If the layout has no spinner, mLoadingSpinner stays null, and every later use of the
        // spinner checks for null first.
        try {
            //Set reference to loading spinner
            mLoadingSpinner = (ProgressBar) rootView.findViewById(R.id.reader_webview_loadingSpinner);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void setupWebSettings() {
        super.setupWebSettings();

        // The settings are applied in order, and any exception skips the remaining ones, including
        // the offline cache mode.
        try {
            //Ensure that the WebView cache works correctly
            mWebView.getSettings().setAppCachePath(getActivity().getCacheDir()
                    .getAbsolutePath());
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAppCacheEnabled(true);

            //Include custom javascript interface to grab values
            mWebView.addJavascriptInterface(new Printerface(), "printerFace");

            // The connection is checked only once, at setup, so a WebView created offline keeps
            // preferring its cache after the connection returns.
            if (!StaticUtils.isConnected(getActivity()))
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setupWebViewClient() {
        super.setupWebViewClient();

        try {
            // Passing this client to setWebViewClient below replaces any client that
            // super.setupWebViewClient installed.
            WebViewClient wClient = new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    try {
                        String customProtocol = getString(R.string.popover_custom_protocol);

                        if (url.startsWith(customProtocol + "://")) {

                            if (ReaderManager.mPopoverLinkListener != null) {
                                ReaderManager.mPopoverLinkListener.linkClicked(url);
                            } else if (url.startsWith(customProtocol + "://" + getString(R.string.popover_custom_share))) {
                                //Do a Share operation
                                try {
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    // If no popover has parsed yet, mPopover is null here, the
                                    // inner catch prints the exception and no chooser is shown.
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, mPopover.shareLink);
                                    sendIntent.setType("text/plain");
                                    String title = getTranslatedString(R.string.reader_shareTo) + getResources().getString(R.string.ellipsis);
                                    startActivity(Intent.createChooser(sendIntent, title));

                                    //Call tracking method
                                    trackShareLink();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if (url.startsWith(customProtocol + "://TEXTUP") || url.startsWith(customProtocol + "://TEXTDOWN")) {
                                //Attempting to up/down the text size
                                boolean isSizeIncreased = false;
                                if (url.startsWith(customProtocol + "://TEXTUP")) {
                                    isSizeIncreased = true;
                                }

                                //Call link tracking method
                                trackTextSizeChange(isSizeIncreased);
                            }

                            return true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Ordinary URLs, and any exception thrown above, fall through to the default
                    // WebViewClient handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    try {
                        // loading is an inherited field, hidden here when it is present.
                        isLoaded = true;
                        if (loading != null)
                            loading.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @SuppressLint("NewApi")
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                    try {
                        if (Consts.isDebug)
                            Log.w(TAG, "Attempting to load: " + url);

                        // The WebView calls this off the UI thread and may do so after the
                        // fragment is detached; isAdded guards the getActivity calls that follow.
                        if (isAdded()) {
                            // Requests are intercepted only when the device is offline and the
                            // cache list is non-empty; online, every resource goes to the network.
                            if (!StaticUtils.isConnected(getActivity()) && mCacheFolder != null && mCacheFolder.size() > 0) {
                                if (!TextUtils.isEmpty(url)) {
                                    // The cache key is the hash of the URL with "%20" turned back
                                    // into spaces and "&" escaped as "&amp;", so it must match how
                                    // the cache folder names were hashed when files were written;
                                    // change one side and every offline lookup misses.
                                    String md5 = ReaderManager.hash(url.replace("%20", " ").replace("&", "&amp;"));
                                    // Here a name must match the hash exactly, whereas
                                    // downloadPopover counts any name that contains the hash.
                                    if (mCacheFolder.contains(md5)) {
                                        File dload = new File(mCachePath + md5);
                                        if (dload.exists()) {
                                            InputStream mStream = new FileInputStream(dload);
                                            // Files other than .js and .css, such as images, are
                                            // served as application/octet-stream, all of them
                                            // labelled UTF-8.
                                            String mimeType = "application/octet-stream", encoding = "UTF-8";
                                            if (url.endsWith(".js"))
                                                mimeType = "application/javascript";
                                            else if (url.endsWith(".css"))
                                                mimeType = "text/css";

                                            // Script and stylesheet files are read back as a
                                            // string and re-encoded with String.getBytes, and that
                                            // stream replaces the FileInputStream opened above.
                                            if (url.endsWith(".js") || url.endsWith(".css")) {
                                                String html = StaticUtils.loadFileAsString(getActivity(), dload.getAbsolutePath());
                                                mStream = new ByteArrayInputStream(html.getBytes());
                                            }

                                            // The API 21 constructor accepts a status and headers,
                                            // so cached files are returned as 200 OK with a
                                            // permissive Access-Control-Allow-Origin header; the
                                            // older constructor cannot carry headers.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                int statusCode = 200;
                                                String reasonPhase = "OK";
                                                Map<String, String> responseHeaders = new HashMap<String, String>();
                                                responseHeaders.put("Access-Control-Allow-Origin", "*");
                                                return new WebResourceResponse(mimeType, encoding, statusCode, reasonPhase,
                                                        responseHeaders, mStream);
                                            } else
                                                return new WebResourceResponse(mimeType, encoding, mStream);
                                        }
                                    } else {
                                        // A hash that is listed but whose file no longer exists
                                        // falls through without this log and is passed to the
                                        // default handling.
                                        if (Consts.isDebug)
                                            Log.e(TAG, "Cache file doesn't exist for: " + url);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    //Otherwise try the default implementation
                    return super.shouldInterceptRequest(view, url);
                }
            };

            //Set our custom implementation
            mWebView.setWebViewClient(wClient);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Supplies the share chooser title; the base version reads the resource from mApplication.
     */
    protected String getTranslatedString(int resource) {
        return mApplication.getString(resource);
    }

    @Override
    protected void loadUrl() {

        try {
            // If getArguments is null this throws, the outer catch prints it and nothing is
            // downloaded.
            if (TextUtils.isEmpty(mDownloadUrl))
                mDownloadUrl = getArguments().getString(WEBVIEW_URL);

            if (Consts.isDebug)
                Log.w(TAG, "Attempting to load: " + mDownloadUrl);

            // The listener must exist before downloadPopover, because every PS_HttpRetrieverV25
            // constructor there takes it.
            mPopoverListener = new HttpRetrieverListenerV25() {

                @Override
                public void finished(String data, boolean loadedFromCache) {
                    try {
                        //Parse in the data
                        parsePopover(data, loadedFromCache);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void cancelled() {
                    try {
                        hideLoadingSpinner();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failed(DownloaderException dex) {
                    try {
                        // Only "no cache" and "not found" errors fall back to the local folder.
                        // Any other error reports the file as not parsed and drops the retriever,
                        // and the spinner is not hidden on that path.
                        if (dex.error().equals(ERROR.BADDOWNLOAD_NOCACHE) || dex.error().equals(ERROR.FILE_NOTFOUND)) {
                            attemptLoadFromFolder();
                            hideLoadingSpinner();
                        } else {
                            if (mDownloader != null) {
                                mDownloader.fileDidNotParse(getActivity(),
                                        mDownloadUrl, "feeds", false, true, false);
                                mDownloader = null;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            downloadPopover();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the hash of the unmodified URL, without the %20 and &amp; rewriting used for page
     * resources, and needs an exact name in mCacheFolder. An empty file is logged and not parsed.
     */
    protected void attemptLoadFromFolder() {
        //Fetch the data from the cache folder
        try {
            String md5 = ReaderManager.hash(mDownloadUrl);
            if (Consts.isDebug)
                Log.w(TAG, "Download not available, attempting cached copy: " + md5);

            if (mCacheFolder != null && mCacheFolder.contains(md5)) {
                File dload = new File(mCachePath + md5);
                if (dload.exists()) {
                    String data = StaticUtils.loadFileAsString(getActivity(), dload.getAbsolutePath());
                    if (!TextUtils.isEmpty(data))
                        parsePopover(data, true);
                    else if (Consts.isDebug)
                        Log.e(TAG, "Cached file empty for: [" + mDownloadUrl + "][" + md5 + "]");
                }
            } else if (Consts.isDebug)
                Log.e(TAG, "Cached copy not available for: [" + mDownloadUrl + "][" + md5 + "]");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void downloadPopover() {

        try {
            boolean isCached = false;
            // forceCache is a build flag resource, and the network is skipped only when both it
            // and a cache hit hold. A hit here is any folder entry that contains the hash as a
            // substring, which is looser than the exact lookup in attemptLoadFromFolder.
            String md5 = ReaderManager.hash(mDownloadUrl);
            boolean forceCache = getResources().getBoolean(R.bool.buildFlag_reader_forceCache);
            if (mCacheFolder != null && mCacheFolder.size() > 0) {
                for (String str : mCacheFolder) {
                    if (str.contains(md5)) {
                        isCached = true;
                        break;
                    }
                }
            }

            if (forceCache && isCached) {
                if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE)
                    mLoadingSpinner.setVisibility(View.GONE);
                attemptLoadFromFolder();
            } else {
                //Otherwise, we're regrettably going to have to download this out
                if (mLoadingSpinner != null) {
                    //Ensure that the popover network loader is showing
                    if (StaticUtils.isConnected(getActivity())) {
                        //Only show if we're actually loading
                        if (mLoadingSpinner.getVisibility() != View.VISIBLE)
                            mLoadingSpinner.setVisibility(View.VISIBLE);
                    } else if (mLoadingSpinner.getVisibility() != View.GONE)
                        mLoadingSpinner.setVisibility(View.GONE);
                }

                //Start a new download
                if (PS_HttpUtils.isNetworkAvailable(getActivity())) {
                    // The seven-argument constructor with three extra true flags is chosen when no
                    // network is available, or when not on Wi-Fi and ReaderManager.fileExists is
                    // true for the URL. Wi-Fi, or mobile data without such a file, uses the
                    // five-argument form.
                    if (PS_HttpUtils.isConnectedWifi(getActivity()))
                        mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds",
                                true, mPopoverListener);
                    else if (ReaderManager.fileExists(mDownloadUrl))
                        mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds",
                                true, true, true, mPopoverListener);
                    else
                        mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds",
                                true, mPopoverListener);
                } else
                    mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds",
                            true, true, true, mPopoverListener);

                //Lastly, fire off the request
                mDownloader.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When the parser returns null, nothing changes except that the spinner is hidden.
     */
    protected void parsePopover(String data, boolean loadedFromCache) {
        try {
            Popover popover = PopoverParser.parsePopover(data);
            if (popover != null) {
                mPopover = popover;

                //Call back to the listener associated with this popover
                if (loadedListener != null)
                    loadedListener.loaded(mPopover, pageNumber);

                //Only mark the download as parsed when it wasn't loaded from the cache
                if (mDownloader != null && !loadedFromCache && isAdded()) {
                    // getActivity is passed here, hence the isAdded check above. Setting
                    // mDownloader to null afterwards means a later parse or failure cannot report
                    // the same download again.
                    mDownloader.fileParsedCorrectly(getActivity(), mDownloadUrl, "feeds", loadedFromCache);
                    mDownloader = null;
                }

                reloadPopover();
            }

            hideLoadingSpinner();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Touches the WebView directly only on the main thread; from any other thread, the same steps
     * are posted to the WebView's queue.
     */
    protected void reloadPopover() {
        try {
            //Load the document
            if (mPopover != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    isLoaded = false;
                    // The popover body is loaded with the content server's root (dns_root) as its
                    // base URL, so relative links and scripts resolve against it.
                    mWebView.loadDataWithBaseURL(getString(R.string.dns_root), mPopover.body, "", "utf-8","");
                    // The cleanup script is scheduled as soon as the load starts and is not tied
                    // to onPageFinished.
                    attemptFireScript();
                } else {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                        try {
                            isLoaded = false;
                            mWebView.loadDataWithBaseURL(getString(R.string.dns_root), mPopover.body, "", "utf-8","");
                            attemptFireScript();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void hideLoadingSpinner() {
        try {
            // The visibility is read on the calling thread, but from a background thread it is
            // changed only by posting to the spinner's own queue.
            if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
                if (android.os.Looper.getMainLooper().equals(Looper.myLooper()))
                    mLoadingSpinner.setVisibility(View.GONE);
                else {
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
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports the share to the global tracking listener when one is registered, passing mPopover
     * even when it is null.
     */
    protected void trackShareLink() {
        try {
            if (ReaderManager.mTrackingListener != null)
                ReaderManager.mTrackingListener.shareArticle(edition, mPopover);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void trackTextSizeChange(boolean increase) {
        try {
            if (ReaderManager.mTrackingListener != null)
                ReaderManager.mTrackingListener.trackArticleTextSizeChange(edition, mPopover, increase);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs 333 milliseconds after posting. It calls the page's $ function to hide the
     * .clContent_Footer and .clContent_Header elements and to pin .clContent_Body to 0px top and
     * bottom, so it only has an effect when the loaded page defines $.
     */
    protected void attemptFireScript() {
        try {
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try{
                        String call = "javascript:";
                        call += "$(\".clContent_Footer, .clContent_Header\").css(\"display\",\"none\");";
                        call += "$(\".clContent_Body\").css({\"top\":\"0px\", \"bottom\":\"0px\"});";
                        mWebView.loadUrl(call);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }, 333);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reader_webview;
    }

    @Override
    public void updateTextSize(String functionCall) {

        //Loads javascript code prompting the JS file to change the text size
        try {
            // Calls made before the first onPageFinished, or during a reload, are dropped rather
            // than queued; functionCall is appended as raw JavaScript.
            if (isAdded() && mWebView != null && isLoaded)
                mWebView.loadUrl("javascript:" + functionCall);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void refreshPage() {
        try{
            // Reloads only a page that has finished loading, so a refresh requested while a load
            // is still running is ignored.
            if(isAdded() && mWebView != null && isLoaded && mPopover != null)
                reloadPopover();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    class Printerface {
        @JavascriptInterface
        public void getPrintPage(String data) {
            try {
                if (getter != null)
                    getter.getPrintString(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void getPrintPage(PrintStringGetter printStringGetter) {
        try {
            //Set the implementing printstring listener to pass the outcome back to after finishing
            getter = printStringGetter;

            //Start the JavaScript call
            mWebView.loadUrl("javascript:printerFace.getPrintPage(returnFullHTML())");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
