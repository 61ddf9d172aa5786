/*
 * Shows a web page in a WebView inside a fragment, taking the address from the fragment arguments.
 * Once the activity is created it finds the views, applies the settings, installs both clients and
 * only then loads the URL, so the callback that hides the loading text is already in place for the
 * first load.
 */
package com.sollario.readersdk.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sollario.readersdk.R;

public class Fragment_Webview extends Fragment_Basic {

    /**
     * Key under which callers put the address in the fragment arguments before the fragment is
     * shown.
     */
    public static final String ARGS_URL = "url";

    protected WebView mWebView;
    protected TextView loading;

    @Override
    protected int getLayout() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try
        {
            mWebView = (WebView)getView().findViewById(R.id.inbox_webview);
            loading = (TextView)getView().findViewById(R.id.loading_text);

            setupWebSettings();
            setupWebViewClient();
            setupWebChromeClient();
            loadUrl();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupWebSettings()
    {
        try
        {
            // Wide viewport with overview mode lays the page out at its declared width and zooms
            // out to fit the screen; JavaScript and DOM storage let script-driven pages run.
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAppCacheEnabled(true);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setupWebViewClient()
    {
        try
        {
            mWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url) {

                    try
                    {
                        // Hides the loading text when a page finishes; nothing here shows it
                        // again, so later navigations display no loading text.
                        if(loading != null)
                            loading.setVisibility(View.GONE);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupWebChromeClient()
    {
        try
        {
            mWebView.setWebChromeClient(new WebChromeClient());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadUrl()
    {
        try
        {
            String url = getArguments().getString(ARGS_URL);
            mWebView.loadUrl(url);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
