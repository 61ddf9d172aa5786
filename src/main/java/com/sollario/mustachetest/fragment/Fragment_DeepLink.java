/*
 * Fetches an article for a deep-link URL passed in the fragment arguments, turns it into HTML and
 * shows it in the inherited web view. loadUrl opens a progress dialog and starts the download. The
 * download listener sends success to loadDeepLinkArticle and failure to showError. Both of those
 * call dismissProgress, which closes the dialog two seconds later. The downloaded article is held
 * in mDeepLinkArticle between the callback and the rendering.
 */
package com.sollario.mustachetest.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.download.feed.Downloader_DeepLinkArticle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Fragment_DeepLink extends Fragment_WebView {
    /**
     * A new downloader is created on each loadUrl call, and its feed URL is set before download is
     * called.
     */
    protected Downloader_DeepLinkArticle mArticleDownloader;
    /**
     * Article fields by name. The "Description" entry is an HTML template, and the other entries
     * fill its placeholders.
     */
    protected HashMap<String,String> mDeepLinkArticle;
    protected Listeners.Listener_DeepLink mListener;
    protected ProgressDialog mProgressDialog;

    @Override
    protected void loadUrl() {
        try {
            // The dialog is shown before the arguments are read. dismissProgress, reached from
            // either download callback, is what closes it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(mMustacheApplication.getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));
            mProgressDialog.show();

            Bundle args = getArguments();
            if(args != null) {
                // The deep link is expected under the "url" argument key. A null or empty value
                // skips the download entirely.
                String url = getArguments().getString("url");
                if (!TextUtils.isEmpty(url)) {

                    mArticleDownloader = new Downloader_DeepLinkArticle();
                    mArticleDownloader.mFeedUrl = url;
                    mListener = new Listeners.Listener_DeepLink() {
                        @Override
                        public void downloadComplete(HashMap<String, String> deepLinkArticle) {
                            // Each callback catches its own exceptions, so a rendering or
                            // error-page failure is only printed.
                            try {
                                mDeepLinkArticle = deepLinkArticle;
                                loadDeepLinkArticle();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void downloadFailed() {
                            try {
                                showError();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    };
                    mArticleDownloader.download(mApplication, mListener);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void loadDeepLinkArticle() {
        try {

            dismissProgress();

            // A null or empty article, or a missing or empty Description, loads nothing into the
            // web view.
            if (mDeepLinkArticle != null && mDeepLinkArticle.size() > 0) {
                if (mDeepLinkArticle.containsKey("Description")) {
                    String description = mDeepLinkArticle.get("Description");
                    if (!TextUtils.isEmpty(description)) {
                        // Each other entry replaces its {{key}} placeholder, e.g. Description
                        // "<h1>{{Title}}</h1>" with Title "News" becomes "<h1>News</h1>". Order
                        // follows HashMap iteration, so a value that itself contains a placeholder
                        // may or may not be expanded. A null value makes replace throw, which the
                        // outer catch prints, and the page is then not loaded.
                        Set<Map.Entry<String, String>> entrySet = mDeepLinkArticle.entrySet();
                        for (Map.Entry<String, String> entry : entrySet) {
                            if (!entry.getKey().equalsIgnoreCase("Description")) {
                                description = description.replace("{{" + entry.getKey() + "}}", entry.getValue());
                            }
                        }
                        // With a null base URL the page is loaded as about:blank.
                        mWebView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void showError(){
        try {
            dismissProgress();
            // The offline template uses single-brace {TITLE} and {CONTENTS} markers, which are
            // filled with translated strings.
            String offlineWebview = getContext().getString(R.string.offline_webView);
            offlineWebview = offlineWebview.replace("{TITLE}", mMustacheApplication.getTranslatedString(R.string.offline_webView_title));
            offlineWebview = offlineWebview.replace("{CONTENTS}", mMustacheApplication.getTranslatedString(R.string.offline_webView_contents));
            // The base URL points at the app's asset folder, so relative references in the offline
            // template resolve to bundled assets.
            mWebView.loadDataWithBaseURL("file:///android_asset/", offlineWebview, "text/html", "utf-8", null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void dismissProgress(){

        try{

            // Dismissal runs two seconds later on the web view's message queue. It is skipped if
            // the fragment is not added either now or when the delay ends.
            if(isAdded()) {
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isAdded()) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },2*1000);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


}
