/*
 * Logs users in and handles password requests against one password URL, sending each request as a
 * GET with URL-encoded query parameters. login builds a query with action=0, and its response goes
 * through parseResponse(SubscriptionResponse), which reports to mExternalListener.
 * onRequestPassword builds one of three queries, and its response goes through parseResponse(int,
 * SubscriptionResponse), which reports to subscriptionPasswordListener. Both parsers accept only a
 * 200 response whose body is a JSON object with "action" equal to "valid", ignoring case.
 * loadUserCredentials restores a session from saved preference keys without contacting the server.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.sollario;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class SollaRioCustomService extends SubscriptionService {
    //-------------------------------------
    //
    //	Enums.
    //
    //-------------------------------------
    public enum PASSWORD_FAILURE {
        /**
         * In this class only FAILED_INVALID is ever passed to the password listener.
         */
        FAILED_NO_USERNAME,
        FAILED_NO_PASSWORD,
        FAILED_NO_CONFIRMPASSWORD,
        FAILED_NO_PASSWORDS_MATCH,
        FAILED_NO_SECURITY,
        FAILED_INVALID
    }

    //-------------------------------------
    //
    //	members
    //
    //-------------------------------------
    protected String mPasswordUrl;

    /**
     * Created on the first onRequestPassword call and reused by every later call.
     */
    protected SubscriptionHttp.HttpResponseListener mForgottenPasswordListener;

    /**
     * Read when a password response arrives, so it holds the listener passed by the latest
     * onRequestPassword call.
     */
    protected Listeners.Listener_SubscriptionPassword subscriptionPasswordListener;


    //-------------------------------------
    //
    //	Constructor(s)
    //
    //------------------------------------------
    public SollaRioCustomService(Context pContext, AppConfig_SubscriptionModule pConfig) {
        super(pContext, pConfig, null);

        try {
            //Grab resource
            mPasswordUrl = pContext.getString(R.string.urls_subscriptions_sollario_password);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //------------------------------------------
    //
    //	SubscriptionService Implementation
    //
    //------------------------------------------
    @Override
    public void login(Listeners.Listener_SubscriptionLogin listener) {
        try {
            // Repeats the login with the mUser and mPassword fields that the other overload
            // stored.
            login(mUser, mPassword, listener);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void login(String userName, String password, Listeners.Listener_SubscriptionLogin listener, String... categoryCodes) {
        try {
            // The listener and credentials are stored before the request: parseResponse reports to
            // mExternalListener, and login(listener) reuses mUser and mPassword. Category codes
            // are ignored.
            mExternalListener = listener;
            mUser = userName;
            mPassword = password;

            // The response listener is made once and reused; it forwards to parseResponse and only
            // prints any exception, so a throw there produces no callback.
            if(mInternalListener == null) {
                mInternalListener = new SubscriptionHttp.HttpResponseListener() {
                    @Override
                    public void finished(SubscriptionResponse result) {
                        try {
                            parseResponse(result);
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void cancelled() {
                        //No-Op
                    }
                };
            }

            //Build Login Url
            String loginUrl = mPasswordUrl + "?username=" + encode(userName) + "&password=" + encode(password) + "&action=0";

            //Perform Login
            mSubscriptionGetter = new SubscriptionGetter();
            // Example: user "a b" and password "p&q" give mPasswordUrl +
            // "?username=a+b&password=p%26q&action=0".
            mSubscriptionGetter.mUrl = loginUrl;
            mSubscriptionGetter.mListener = mInternalListener;
            mSubscriptionGetter.execute();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void parseResponse(SubscriptionResponse pReturned) {
        try {
            // A null response, a status other than 200, an empty body or a body not starting with
            // "{" skips parsing and reports FAILED_BAD_USERPASS.
            if(pReturned != null &&
                    pReturned.mStatusCode == 200 &&
                    !TextUtils.isEmpty(pReturned.mContent) &&
                    pReturned.mContent.startsWith("{")) {

                JSONObject jsonObject = new JSONObject(pReturned.mContent);
                String action = jsonObject.optString("action");

                // Credentials are saved before isLoggedIn is set and success is reported; any
                // other "action" value, or none at all, reports FAILED_BAD_USERPASS.
                if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase("valid")) {
                    saveUserCredentials();
                    isLoggedIn = true;

                    if(mExternalListener != null) mExternalListener.successful();
                } else {
                    if(mExternalListener != null) mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                }
            }
            else {
                if(mExternalListener != null) mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
            }
        }
        catch(Exception ex) {
            // A JSON parse error lands here and is only printed, so mExternalListener gets no
            // callback.
            ex.printStackTrace();
        }
    }

    public void onRequestPassword(final int action, String username, String password, String newPassword, String key, final Listeners.Listener_SubscriptionPassword passwordListener) {
        try {
            subscriptionPasswordListener = passwordListener;

            //Ensure we've initialized
            if(mForgottenPasswordListener == null) {
                mForgottenPasswordListener = new SubscriptionHttp.HttpResponseListener() {
                    @Override
                    public void finished(SubscriptionResponse result) {
                        try {
                            parseResponse(action, result);
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void cancelled() {
                        //No-Op
                    }
                };
            }

            //Build Get Password Url
            String foundPasswordUrl = mPasswordUrl;

            //Check to see which action we're taking
            switch(action) {
                // Action 2 sends only the username, under the key "email".
                case 2:
                    foundPasswordUrl += "?email=" + encode(username) + "&action=" + action;
                    break;
                case 3:
                    // Action 3 sends the username as email, the key, and the password argument
                    // under "newPassword"; the newPassword argument is not used in this case.
                    foundPasswordUrl += "?email=" + encode(username) + "&key=" + encode(key) + "&newPassword=" + encode(password) + "&action=" + action;
                    break;
                case 0:
                default:
                    // Action 0 and any unlisted value send username, password and a lower-case
                    // "newpassword"; for example, action 5 yields
                    // "?username=...&password=...&newpassword=...&action=5".
                    foundPasswordUrl += "?username=" + encode(username) + "&password=" + encode(password) + "&newpassword=" + encode(newPassword) + "&action=" + action;
                    break;
            }

            //Perform Request
            mSubscriptionGetter = new SubscriptionGetter();
            mSubscriptionGetter.mUrl = foundPasswordUrl;
            mSubscriptionGetter.mListener = mForgottenPasswordListener;
            mSubscriptionGetter.execute();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //URL-encode a query value; null stays null so it is appended as before
    private static String encode(String value) {
        if(value == null) return null;
        try {
            // Example: "a b&c@d" becomes "a+b%26c%40d"; a space becomes + rather than %20.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch(UnsupportedEncodingException ex) {
            return value;
        }
    }

    protected void parseResponse(int action, SubscriptionResponse pReturned) {
        try {
            // Same acceptance rule as the login parser, but every failure, including a JSON error
            // caught below, reports FAILED_INVALID with true and the original action.
            if(pReturned != null &&
                    pReturned.mStatusCode == 200 &&
                    !TextUtils.isEmpty(pReturned.mContent) &&
                    pReturned.mContent.startsWith("{")) {

                JSONObject jsonObject = new JSONObject(pReturned.mContent);
                String mgrAction = jsonObject.optString("action");

                if(!TextUtils.isEmpty(mgrAction) && mgrAction.equalsIgnoreCase("valid")) {
                    //Successful
                    if(subscriptionPasswordListener != null) subscriptionPasswordListener.successful(action);
                } else {
                    //Failed
                    if(subscriptionPasswordListener != null) subscriptionPasswordListener.failed(action, true, PASSWORD_FAILURE.FAILED_INVALID);
                }
            }
            else {
                //Failed
                if(subscriptionPasswordListener != null) subscriptionPasswordListener.failed(action, true, PASSWORD_FAILURE.FAILED_INVALID);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            if(subscriptionPasswordListener != null) subscriptionPasswordListener.failed(action, true, PASSWORD_FAILURE.FAILED_INVALID);
        }
    }

    @Override
    public void loadUserCredentials() {
        try {
            //Grab any previous saved session info
            SharedPreferences prefs = mContext.getSharedPreferences("sollaRioLogin", 0);
            //Check to see if we have saved credentials
            if(prefs.contains("user") && prefs.contains("password")) {
                isLoggedIn = true;
                if(mExternalListener != null) mExternalListener.successful();
            } else {
                if(mExternalListener != null) mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
            }

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ArrayList<String> getCustomCookies() {
        return null;
    }

    @Override
    public void logout() {
        // super.logout runs first, then isLoggedIn is cleared here as well; this method does not
        // touch the sollaRioLogin preferences.
        super.logout();

        try {
            //Mark as logged out
            isLoggedIn = false;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public SubscriptionUser getUser() {
        //No-Op
        return null;
    }

    @Override
    public void verifyLogin() {
        throw new UnsupportedOperationException("Not implemented!");
    }

}
