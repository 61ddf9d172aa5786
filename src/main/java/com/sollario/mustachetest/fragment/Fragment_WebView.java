/*
 * Hosts a video-capable WebView that loads a URL passed in the fragment arguments and, when the
 * device is offline, answers page, stylesheet, script and image requests from local caches.
 * onCreateView looks up the view, and onActivityCreated then applies the settings, the
 * WebViewClient and the chrome client, and finally loads the URL. Every intercepted request goes
 * through allowAppIntercept into getResponse. While online, getResponse queues background
 * downloads that fill the image cache or write bodies into a webcache folder named by the MD5 of
 * each URL. While offline, it reads those copies back. Link clicks are handed to the application's
 * openUrl unless the redirect-prompt argument turns that off, and subclasses can change behaviour
 * through overrideUrl, pageFinished, allowAppIntercept and loadUrl.
 */
package com.sollario.mustachetest.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Cache;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.downloads.cache.CacheEntryRequest;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import name.cpr.VideoEnabledWebChromeClient;
import name.cpr.VideoEnabledWebView;

public class Fragment_WebView extends Fragment_MustacheBasic {

    /**
     * Argument key for the address that loadUrl opens; a missing or empty value leaves the view
     * blank.
     */
    public static final String ARGS_URL = "url";
    /**
     * Argument key that loadUrl reads only when a URL is also present; when it is true,
     * overrideUrl lets the WebView follow links itself.
     */
    public static final String ARGS_DISABLE_REDIRECT_PROMPT = "disableRedirectPrompt";

    /**
     * Null until onCreateView finds it; every setup method uses it inside a try, so a layout
     * without R.id.webView only logs stack traces.
     */
    public VideoEnabledWebView mWebView;
    private VideoEnabledWebChromeClient mVideoEnabledWebChromeClient;

    protected boolean mUsesPresetFontSize;
    /**
     * Defaults to false, so links go to the application until loadUrl reads the argument.
     */
    protected boolean mDisableRedirectPrompt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // A failed cast or lookup is caught and logged, leaving mWebView null.
            mWebView = (VideoEnabledWebView) rootview.findViewById(R.id.webView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Settings and both clients are installed before loadUrl, so the first request already
            // passes through the intercepting client and runs with JavaScript on; this happens
            // here rather than in onCreateView because setupWebChromeClient needs getView(), which
            // is only set once onCreateView has returned.
            setupWebSettings();
            setupWebViewClient();
            setupWebChromeClient();
            loadUrl();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupWebSettings() {
        try {
            // The app cache uses the application cache directory, the same root under which
            // getResponse keeps its webcache folder.
            String cacheDir = mMustacheApplication.getCacheDir().getAbsolutePath();
            WebSettings s = mWebView.getSettings();
            s.setJavaScriptEnabled(true);
            s.setJavaScriptCanOpenWindowsAutomatically(true);
            s.setDatabaseEnabled(true);
            s.setDomStorageEnabled(true);
            s.setLoadsImagesAutomatically(true);
            s.setAppCacheEnabled(true);
            s.setAllowFileAccess(true);
            s.setAppCachePath(cacheDir);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupWebViewClient() {
        try {

            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean overrideUrl;
                    try {
                        // True means the WebView does not load the URL itself; if overrideUrl
                        // throws, the default WebViewClient answer decides instead.
                        overrideUrl = overrideUrl(view, url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        overrideUrl = super.shouldOverrideUrlLoading(view, url);
                    }
                    return overrideUrl;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    try {
                        // Subclass hook that runs after the base class work, with exceptions only
                        // logged.
                        pageFinished(view, url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    WebResourceResponse response;
                    try {
                        // A null result, or an exception here, falls through to the default
                        // implementation, which lets the WebView fetch the resource normally.
                        response = allowAppIntercept(view, url);
                        if (response != null)
                            return response;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    response = super.shouldInterceptRequest(view, url);
                    return response;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a substitute response only while offline; while online it queues a download to
     * refresh the caches and returns null, so the WebView still fetches the live copy. Only http
     * and https URLs are handled, and only while the fragment is added, because getActivity and
     * getResources are needed.
     */
    protected WebResourceResponse getResponse(String url) {
        try {
            if (isAdded() && (url.startsWith("http://") || url.startsWith("https://"))) {
                // Images are recognised by the URL ending alone, so a URL with a query string
                // after ".png" takes the page branch.
                if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif")) {
                    if (!StaticUtils.isConnected(getActivity())) {
                        //use cache drawable!
                        BitmapDrawable bitmapDrawable = MustacheApplication.mImageHandler.getBitmapFromCache(url);
                        if (bitmapDrawable == null) {
                            Drawable image = getResources().getDrawable(R.drawable.placeholder);
                            bitmapDrawable = (BitmapDrawable) image;
                        }

                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Re-encodes as JPEG at quality 100 whatever the original format, so a
                        // cached PNG or GIF is served as JPEG data.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                stream);
                        byte[] imageInByte = stream.toByteArray();
                        InputStream imageStream = new ByteArrayInputStream(imageInByte);
                        if (imageStream != null) {
                            return new WebResourceResponse("image/*", "base64", imageStream);
                        }
                    } else {
                        // Online, the image is only fetched into the image cache for later offline
                        // use; null is still returned, so the WebView loads it over the network.
                        MustacheApplication.mImageHandler.makeImageRequest(url);
                    }
                } else {
                    if (!StaticUtils.isConnected(getActivity())) {
                        // The file name is the MD5 of the full URL, the same name the success
                        // listener below writes, so both paths must keep the same folder and
                        // hashing.
                        File file = new File(mMustacheApplication.getCacheDir() + "/webcache/" + StaticUtils.makeMd5(url));
                        if (file.exists()) {
                            InputStream inputStream = new FileInputStream(file);
                            if (inputStream != null) {
                                String mimeType = "text/html";
                                // The type comes from the URL ending: ".../style.css" gives
                                // text/css, ".../app.js" gives application/javascript, and
                                // anything else is served as text/html.
                                if (url.endsWith(".css"))
                                    mimeType = "text/css";
                                else if (url.endsWith(".js"))
                                    mimeType = "application/javascript";
                                return new WebResourceResponse(mimeType, "utf-8", inputStream);
                            }

                        } else {
                            if (url.contains("youtube.com/embed/")) {
                                String offLine1 = getResources().getString(R.string.webview_offline);
                                // The offline template's {CONTENTS} placeholder receives the
                                // service-specific message, and the result is wrapped in a div
                                // with class summary.
                                offLine1 = offLine1.replace("{CONTENTS}", getResources().getString(R.string.webview_offline_youtube));
                                String youtubeOffline = "<div class=\"summary\">" + offLine1 + "</div>";
                                InputStream inputStream = new ByteArrayInputStream(youtubeOffline.getBytes());
                                return new WebResourceResponse("text/html", "utf-8", inputStream);
                            } else if (url.contains("facebook.com/plugins")) {
                                String offLine1 = getResources().getString(R.string.webview_offline);
                                offLine1 = offLine1.replace("{CONTENTS}", getResources().getString(R.string.webview_offline_facebook));
                                String facebookOffline = "<div class=\"summary\">" + offLine1 + "</div>";
                                InputStream inputStream = new ByteArrayInputStream(facebookOffline.getBytes());
                                return new WebResourceResponse("text/html", "utf-8", inputStream);
                            }
                        }
                    } else {
                        // Online, each non-image resource is downloaded again through the shared
                        // queue so the offline copy stays current; no error listener is given, and
                        // since the file is only written on success, a failed download leaves any
                        // earlier copy in place.
                        CacheEntryRequest request = new CacheEntryRequest(url, false, new CacheEntryRequest.CacheEntrySuccessListener() {
                            @Override
                            public void onSuccess(String url, Cache.Entry cacheEntry) {
                                if (cacheEntry != null) {
                                    try {
                                        // The body is written out byte for byte as received. The
                                        // offline path then serves it declared as utf-8.
                                        File outputDir = new File(mMustacheApplication.getCacheDir() + "/webcache/");
                                        // mkdirs does nothing when the folder already exists, so
                                        // every successful download can call it.
                                        outputDir.mkdirs();

                                        // Replaces any earlier copy for the same URL.
                                        FileOutputStream fos = new FileOutputStream(mMustacheApplication.getCacheDir() + "/webcache/" + StaticUtils.makeMd5(url));
                                        fos.write(cacheEntry.data);
                                        fos.flush();
                                        fos.close();
                                        // Reached only after the file has been written and closed;
                                        // an exception while writing skips this call.
                                        RequestQueueSingleton.getInstance().fileWasGood(url, cacheEntry);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }, null);
                        RequestQueueSingleton.getInstance().addToRequestQueue(request);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null tells shouldInterceptRequest that the request was not handled, so it loads
        // normally.
        return null;
    }

    /**
     * Empty by default; called after each page finishes loading.
     */
    protected void pageFinished(WebView view, String url) {

    }

    /**
     * Default sends every request through getResponse; subclasses override it to add to or skip
     * interception.
     */
    protected WebResourceResponse allowAppIntercept(WebView view, String url) {
        return getResponse(url);
    }

    protected void setupWebChromeClient() {
        try {
            View nonVideoLayout = getView().findViewById(R.id.nonVideoLayout);
            ViewGroup videoLayout = (ViewGroup) getView().findViewById(R.id.videoLayout);
            // The chrome client receives both layouts so it can switch between the page and a
            // full-screen video view.
            mVideoEnabledWebChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, mWebView);

            mVideoEnabledWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
                @Override
                public void toggledFullscreen(boolean fullscreen) {
                    try {
                        // Entering full screen hides the status bar and keeps the screen on during
                        // playback; leaving clears both flags, so the window returns to its normal
                        // state.
                        if (fullscreen) {
                            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getActivity().getWindow().setAttributes(attrs);
                            // SYSTEM_UI_FLAG_LOW_PROFILE and SYSTEM_UI_FLAG_VISIBLE exist from API
                            // 14, so older devices only get the window flags.
                            if (android.os.Build.VERSION.SDK_INT >= 14) {
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            }
                        } else {
                            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getActivity().getWindow().setAttributes(attrs);
                            if (android.os.Build.VERSION.SDK_INT >= 14) {
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            mWebView.setWebChromeClient(mVideoEnabledWebChromeClient);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean canGoBack() {
        try {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;    //default behaviour
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_webview;
    }

    /**
     * True after handing the URL to the application's openUrl, which keeps the WebView from
     * loading it; when the prompt is disabled, or openUrl throws, false lets the WebView navigate
     * in place.
     */
    protected boolean overrideUrl(WebView view, String url) {
        try {
            if (!mDisableRedirectPrompt) {
                mMustacheApplication.openUrl(view.getContext(), url);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    protected void loadUrl() {
        try {
            Bundle args = getArguments();
            if (args != null) {
                String url = args.getString(ARGS_URL);
                if (!TextUtils.isEmpty(url)) {
                    // Read only when a URL is present, so a bundle that holds the flag but no URL
                    // keeps the default false.
                    mDisableRedirectPrompt = args.getBoolean(ARGS_DISABLE_REDIRECT_PROMPT);
                    mWebView.loadUrl(url);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * -1 when any link in the font config chain is null or on error; otherwise the saved
     * "currentHeaderTextSize", defaulting to the configured original size, so with nothing saved
     * and mOriginalFontSize 18 the result is 18.
     */
    protected int getHeaderTextSize() {
        int size = -1;
        try {
            if (mMustacheApplication != null
                    && mMustacheApplication.mAppConfigRoot != null
                    && mMustacheApplication.mAppConfigRoot.mFonts != null
                    && mMustacheApplication.mAppConfigRoot.mFonts.mHeaderFonts != null) {
                SharedPreferences sharedPreferences = mMustacheApplication.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                size = sharedPreferences.getInt("currentHeaderTextSize", mMustacheApplication.mAppConfigRoot.mFonts.mHeaderFonts.mOriginalFontSize);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Same lookup as getHeaderTextSize but for the mOtherFonts config and the
     * "currentOtherTextSize" preference.
     */
    protected int getOtherTextSize() {
        int size = -1;
        try {
            if (mMustacheApplication != null
                    && mMustacheApplication.mAppConfigRoot != null
                    && mMustacheApplication.mAppConfigRoot.mFonts != null
                    && mMustacheApplication.mAppConfigRoot.mFonts.mOtherFonts != null) {
                SharedPreferences sharedPreferences = mMustacheApplication.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                size = sharedPreferences.getInt("currentOtherTextSize", mMustacheApplication.mAppConfigRoot.mFonts.mOtherFonts.mOriginalFontSize);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Two-step fallback: the "sad" key first, then "ArticleBodySize", then 12; with neither saved,
     * "sad" yields -1 and the result is 12, while a null application returns -1.
     */
    protected int getPreferredTextSize(){
        int size = -1;
        try{
            SharedPreferences sharedPreferences = mMustacheApplication.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            size = sharedPreferences.getInt("sad", -1);
            if(size == -1)
                size = sharedPreferences.getInt("ArticleBodySize", 12);
        } catch (Exception e){
            e.printStackTrace();
        }

        return size;
    }
}
