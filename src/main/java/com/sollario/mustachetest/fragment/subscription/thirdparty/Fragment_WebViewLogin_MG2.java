/*
 * Hosts the MG2 subscription login page in a web view and turns a token found in a loaded URL into
 * a finished sign-in. onActivityCreated looks up the MG2 service, and every URL then passes
 * through overrideUrl. When the service recognises a token, overrideUrl shows a progress dialog,
 * installs a login listener on the service and starts the handshake. That listener either saves
 * the credentials and finishes the activity with RESULT_OK, or reloads the login page. The
 * isUpdating flag links these steps, so refusal pages from the social login are not stepped back
 * over while a handshake runs.
 */
package com.sollario.mustachetest.fragment.subscription.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.mg2.MG2_Service;

/**
 * Web View Login for the MG2 Subscription Type.
 */
public class Fragment_WebViewLogin_MG2 extends Fragment_WebView {

    /**
     * Null when the application, its subscriptions helper or its service map is missing, or when
     * the entry under "MG2" is not an MG2_Service; overrideUrl then skips all token handling.
     */
    private MG2_Service mMg2Service;
    private ProgressDialog progressDialog;

    /**
     * True from the moment a token is found until the handshake listener reports success or
     * failure; while it is set, refusal URLs are not navigated back from.
     */
    private boolean isUpdating = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            if(mMustacheApplication != null && mMustacheApplication.mSubscriptionsHelper != null && mMustacheApplication.mSubscriptionsHelper.mServices != null){
                // A wrong type under this key makes the cast throw; the catch below prints it and
                // the field stays null.
                mMg2Service = (MG2_Service) mMustacheApplication.mSubscriptionsHelper.mServices.get("MG2");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Setup the settings of the webview
     */
    @Override
    protected void setupWebSettings(){
        try{

            String cacheDirPath = mMustacheApplication.getCacheDir().getAbsolutePath();

            //Setup the caching and javascript settings
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCachePath(cacheDirPath);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Override the loading of a page when it is about to happen
     */
    @Override
    protected boolean overrideUrl(WebView view, String url){
        // Returned as it is only on the refusal path below; every other path replaces it with the
        // base class result.
        boolean result = true;
        try{
            if(mMg2Service != null) {
                //Check if URL contains a token
                boolean hasToken = mMg2Service.parseToken(url);
                // A token URL still falls through to the base class at the end; the handshake is
                // started alongside that.
                if (hasToken) {

                    //Set is updating to true
                    isUpdating = true;

                    //Show the progress dialog
                    showProgrdssDialog();

                    mMg2Service.mExternalListener = new Listeners.Listener_SubscriptionLogin() {
                        @Override
                        public void successful() {
                            try{
                                //Dismiss the Progress Dialog
                                dismissProgressDialog();

                                // If the fragment is no longer added, nothing else happens here:
                                // the dialog was not dismissed, isUpdating stays true and no
                                // credentials are saved.
                                if(isAdded()) {

                                    //Set is updating to false
                                    isUpdating = false;

                                    //Save the users credentials
                                    mMg2Service.saveUserCredentials();

                                    //Send the true result code
                                    getActivity().setResult(Activity.RESULT_OK);

                                    //Finish this activity
                                    getActivity().finish();
                                }

                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        // The flag is cleared before the login page is reloaded, so refusal URLs
                        // on the new page are handled normally again.
                        @Override
                        public void failed(SubscriptionService.LOGIN_FAILURE failure_type, String error_msg) {

                            //Dismiss the Progress Dialog
                            dismissProgressDialog();

                            //Set is updating to false
                            isUpdating = false;

                            //Load the login URL again
                            loadUrl();
                        }
                    };

                    // Called after the listener is assigned, so the listener is already in place
                    // when the handshake begins.
                    mMg2Service.doHandshake();

                }
            }

            //Check if gigya url
            if(url.contains("socialize.gigya.com/GS/GSLogin.aspx")) {
                boolean userRefused = false;
                int move = -1;
                if (url.contains("&oauth_problem=user_refused")) {
                    userRefused = true;
                    move = -1;
                } else if (url.contains("&error_reason=user_denied")) {
                    userRefused = true;
                    move = -1;
                } else if (url.contains("&denied=")) {
                    // A "denied" refusal steps two history entries back instead of one, that is
                    // goBackOrForward(-2).
                    userRefused = true;
                    move = -2;
                }
                // This needs back history, so a refusal on the first loaded page falls through to
                // the base class instead.
                if (!isUpdating && userRefused && mWebView != null && mWebView.canGoBack()) { //While the account is being updated, let the page load
                    mWebView.goBackOrForward(move);
                    // Returns true without consulting the base class, because navigation back has
                    // already been requested.
                    return result;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        result = super.overrideUrl(view, url);
        return result;
    }

    /**
     * Show Progress Dialog
     */
    protected void showProgrdssDialog(){
        try{
            // Creates a new dialog on every call and keeps only the latest one in progressDialog;
            // nothing is shown while the fragment is detached.
            if(isAdded()) {
                //Show the Progress Dialog
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(mMustacheApplication.getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Dismiss Progress Dialog
     */
    protected void dismissProgressDialog(){
        try{
            if(isAdded() && progressDialog != null){
                progressDialog.dismiss();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
