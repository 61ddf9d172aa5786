/*
 * Shows a pushed web page in a WebView. onActivityCreated finds the WebView and the loading label.
 * It then configures the settings, a page client and a chrome client before loading the URL from
 * the arguments, so the first page already runs with JavaScript and the finish callback. Each step
 * has its own try, so one failing step does not stop the others.
 */
package com.sollario.infinitypro.fragment.push;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.fragment.Fragment_Basic;

public class WebviewFragment extends Fragment_Basic {

    protected WebView mWebView;
    protected TextView loading;

    @Override
    protected int getLayout() {
        return R.layout.webview_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            mWebView = (WebView) getView().findViewById(R.id.inbox_webview);
            loading = (TextView) getView().findViewById(R.id.loading_text);

            setupWebSettings();
            setupWebViewClient();
            setupWebChromeClient();
            loadUrl();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wide viewport together with overview mode loads pages zoomed out to fit the screen width.
     */
    protected void setupWebSettings() {
        try {
            //Allow wide view, js, dom storage and app cache
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAppCacheEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupWebViewClient() {
        try {

            // onPageFinished fires for every finished page, including later navigations. Hiding
            // the label again once it is gone does no harm.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    //Hide the loading text
                    if(loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupWebChromeClient() {
        try {
            mWebView.setWebChromeClient(new WebChromeClient());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadUrl() {
        try {
            //Get the url
            String url = getArguments().getString(getString(R.string.key_pushcontent));

            //Load the url
            mWebView.loadUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
