/*
 * Shows an HTML string passed in the fragment arguments instead of fetching a URL, keeping all of
 * the parent's WebView setup and replacing only the load step, with an empty base URL.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.text.TextUtils;

public class Fragment_WebViewStaticContent extends Fragment_WebView {

    public static String ARGS_HTML_CONTENT = "htmlContent";

    @Override
    protected void loadUrl() {
        try {
            Bundle args = getArguments();
            if (args != null) {
                String url = getArguments().getString(ARGS_HTML_CONTENT);
                if (!TextUtils.isEmpty(url)) {
                    mWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
