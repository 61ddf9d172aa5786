/*
 * Hosts a WebView that loads either a URL or an inline HTML string, both passed in fragment
 * arguments, with JavaScript, DOM storage, database, app cache and file access turned on.
 * onActivityCreated applies settings and clients first, then reads the arguments:
 * webOpenNativeBrowser switches link handling, webUrl loads a page, and webData loads HTML against
 * the app's assets with small margins. When external opening is on, the WebViewClient sends link
 * taps out of the WebView: market links to the store, two specific app links to that app or its
 * store page, and all other links to an external viewer. canGoBack lets back presses walk the
 * WebView history first.
 */
package com.sollario.infinitypro.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.R;

public class Fragment_WebBrowser extends Fragment_Basic {

    protected WebView mWebBrowser;
    /**
     * Set from the webOpenNativeBrowser argument; while false every tapped link loads inside the
     * WebView.
     */
    protected boolean mOpenExternalWebBrowser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            mWebBrowser = (WebView) view.findViewById(R.id.webbrowser_webview);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Settings and clients are applied before any load so the first page already runs with
            // them.
            setupWebSettings();
            setupWebViewClient();
            setupWebChromeClient();

            // A transparent background lets the fragment's layout show through pages that set no
            // background of their own.
            mWebBrowser.setBackgroundColor(Color.TRANSPARENT);

            if (getArguments() != null) {

                if (getArguments().containsKey("webOpenNativeBrowser")) {
                    mOpenExternalWebBrowser = getArguments().getBoolean("webOpenNativeBrowser");
                }

                // The cast needs the WebView's parent to be a RelativeLayout; any other parent
                // throws and the catch skips loading entirely. Sizes below are dp multiplied by
                // the screen density to get pixels.
                RelativeLayout.LayoutParams lLLP = (RelativeLayout.LayoutParams) mWebBrowser.getLayoutParams();
                float density = getActivity().getResources().getDisplayMetrics().density;

                if (getArguments().containsKey("webUrl")) {
                    String webUrl = getArguments().getString("webUrl");

                    //Fixed height for this page in archive editions on phone
                    if (application.mIsArchiveEdition && application.isPhone && webUrl.contains("thesun/sunpage.html")) {
                        // For example 509 dp at density 2.0 gives 1018 px; the int cast drops
                        // fractions, so at density 1.5 it gives 763 px.
                        lLLP.height = (int) (509 * density);
                    }
                    mWebBrowser.loadUrl(webUrl);
                } else if (getArguments().containsKey("webData")) {
                    // Inline HTML gets 10 dp side margins and a 25 dp top margin, e.g. 15, 15 and
                    // 37 px at density 1.5.
                    lLLP.rightMargin = (int) (10 * density);
                    lLLP.leftMargin = (int) (10 * density);
                    lLLP.topMargin = (int) (25 * density);
                    String webUrl = getArguments().getString("webData");
                    // Relative links and images in the HTML resolve against the app's assets
                    // folder; the null last argument sets no history URL.
                    mWebBrowser.loadDataWithBaseURL("file:///android_asset/", webUrl, "text/html", "utf-8", null);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupWebSettings() {
        try {
            // The app cache is kept under the application's cache directory.
            String cacheDir = application.getCacheDir().getAbsolutePath();
            WebSettings s = mWebBrowser.getSettings();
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

            mWebBrowser.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    try {
                        // Each branch returning true tells the WebView not to load the URL itself.
                        if (mOpenExternalWebBrowser) {

                            //Market URL - Launch store!
                            if (Uri.parse(url).getScheme().equals("market")) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    getActivity().startActivity(intent);
                                    return true;
                                } catch (ActivityNotFoundException e) {
                                    Uri uri = Uri.parse(url);

                                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery()));
                                    getActivity().startActivity(myIntent);
                                    return false;
                                }
                            }
                            else if (url.contains("dream-team-be-your-own-fantasy")) {
                                String packageName = "com.yoc.dreamteam";
                                PackageManager pm = getActivity().getPackageManager();
                                if (isPackageInstalled(packageName, pm)) {
                                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                                    getActivity().startActivity(launchIntent);
                                    return true;
                                } else {
                                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.yoc.dreamteam"));
                                    getActivity().startActivity(launchIntent);
                                    return true;
                                }
                            }
                            else if (url.contains("sun-goals-get-live-football")) {
                                String packageName = "com.newsinternational.sungoals";
                                PackageManager pm = getActivity().getPackageManager();
                                if (isPackageInstalled(packageName, pm)) {
                                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                                    getActivity().startActivity(launchIntent);
                                    return true;
                                } else {
                                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                                    getActivity().startActivity(launchIntent);
                                    return true;
                                }
                            }
                            else {
                                // Any other URL goes to whichever activity handles ACTION_VIEW for
                                // it.
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                getActivity().startActivity(myIntent);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Reached when external opening is off or a step above threw; the default
                    // returns false, so the WebView loads the URL itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    try {
                        if (!application.isPhone) {
                            //If Ads enabled
                            if (application.isAdsEnabled) {
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package not on the device, which maps to
     * false; any other exception also gives false.
     */
    protected boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    protected void setupWebChromeClient() {
        try {
            mWebBrowser.setWebChromeClient(new WebChromeClient() {

            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Steps one page back and returns false when the WebView has history; returns true when there
     * is none or the check throws.
     */
    @Override
    public boolean canGoBack() {
        try {
            if (mWebBrowser != null && mWebBrowser.canGoBack()) {
                mWebBrowser.goBack();
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_webbrowser;
    }
}
