/*
 * Logs a subscriber in against an OAuth-style token endpoint, fetches the account's active
 * products, and checks them against a required product list from resources. login posts a password
 * grant to the token endpoint. parseResponse stores and persists the tokens, then getAccountInfo
 * fetches the products with a Bearer header. parseAccountResponse builds the user, saves
 * Set-Cookie values and calls verifyLogin, which reports to mExternalListener. A 401 on the
 * account call sends a refresh grant whose answer goes through parseResponse again, repeating the
 * account fetch. loadUserCredentials restores the tokens and saved user on startup; the token
 * fields, mPayWayUser, mCurrentAction and the shared mInternalListener carry state between these
 * asynchronous steps.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.tulo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.ServiceStaticUtils;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionPoster;
import com.sollario.subscriptionservice.subscription.component.io.SavedObjectsIO;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.thirdparty.PaywayUser;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaywayService extends SubscriptionService {
    //Payway
    public static final String FILE_USER_LOGIN = "paywayLogin";
    public static final String FILE_USER = "paywayUser";
    public static final String FILE_COOKIES = "payWayCookies";

    /**
     * These serve as keys in the FILE_USER_LOGIN preferences; ACCESS_TOKEN and REFRESH_TOKEN are
     * also stored in mCurrentAction to mark which grant is in flight.
     */
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String EXPIRES = "expiresIn";
    public static final String REFRESH_TOKEN = "refreshToken";
    protected String mClientId;
    protected String mSecret;
    protected String mOid;
    protected String mUserAccessToken;
    protected String mUserRefreshToken;
    /**
     * Absolute wall-clock time in milliseconds, set in parseResponse; 0 means unknown, and
     * hasAccessTokenExpired then treats the token as expired.
     */
    protected long mUserAccessTokenExpires;
    protected String mUserAccessTokenUrl;
    protected String mScope;
    protected String mAccountInfoUrl;
    protected String mAccountProductsUrl;
    protected PaywayUser mPayWayUser;
    /**
     * login sets it to ACCESS_TOKEN and the refresh request to REFRESH_TOKEN; parseResponse
     * reports bad credentials on invalid_grant only while it holds ACCESS_TOKEN.
     */
    protected String mCurrentAction;
    /**
     * verifyLogin passes if the user owns at least one of these, compared ignoring case; it stays
     * null when the resource array is empty, and verifyLogin then cannot succeed.
     */
    public ArrayList<String> mRequiredProducts;

    public PaywayService(Context context, AppConfig_SubscriptionModule config, String clientId, String secret, String oid) {
        super(context, config, null);
        try {
            mClientId = clientId;
            mSecret = secret;
            mOid = oid;
            // Request URLs are built by concatenation: the token endpoint is root plus the token
            // path, and the account call is root plus the info path plus the products path.
            mRootUrl = context.getString(R.string.urls_subscriptions_payway_apiRoot);
            mUserAccessTokenUrl = context.getString(R.string.urls_subscriptions_payway_accessToken);
            mScope = context.getString(R.string.payway_sso_scope);
            mAccountInfoUrl = context.getString(R.string.payway_account_infoRoot);
            mAccountProductsUrl = context.getString(R.string.payway_account_infoProducts);
            String[] prodArr = context.getResources().getStringArray(R.array.payway_defaultProducts);
            if (prodArr != null && prodArr.length > 0) {
                mRequiredProducts = new ArrayList<>();
                for (String product : prodArr) {
                    mRequiredProducts.add(product);
                }
                mRequiredProducts.trimToSize();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void login(final Listeners.Listener_SubscriptionLogin listener) {
        try {
            // Reuses the credentials held in the base class, which the other login overload stores
            // on each attempt.
            login(mUser, mPassword, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void login(String username, String password, final Listeners.Listener_SubscriptionLogin listener, String... params) {
        try {
            // Username is checked first, so when both are empty the result is FAILED_NO_USERNAME;
            // these checks call the listener directly without storing it in mExternalListener.
            if (!TextUtils.isEmpty(username)) {
                if (!TextUtils.isEmpty(password)) {
                    mUser = username;
                    mPassword = password;
                    // Stored so the asynchronous response handlers, which have no other reference
                    // to the caller, can report the outcome.
                    mExternalListener = listener;
                    HashMap<String, String> formContent = new HashMap<>();
                    formContent.put("grant_type", "password");
                    formContent.put("client_id", mClientId);
                    formContent.put("client_secret", mSecret);
                    // The resource owner name is the oid, a caret and the username; for example
                    // oid "abc" and user "jo" give "abc^jo".
                    formContent.put("username", mOid + "^" + username);
                    formContent.put("password", password);
                    formContent.put("scope", mScope);
                    // A new poster is made per request, while the internal listener is created
                    // once and shared by all three token requests, all routing their responses
                    // into parseResponse.
                    mSubscriptionPoster = new SubscriptionPoster();
                    if (mInternalListener == null) {
                        mInternalListener = new SubscriptionHttp.HttpResponseListener() {
                            @Override
                            public void finished(SubscriptionResponse response) {
                                try {
                                    parseResponse(response);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void cancelled() {

                            }
                        };
                    }
                    mSubscriptionPoster.mUrl = mRootUrl + mUserAccessTokenUrl;
                    mSubscriptionPoster.mListener = mInternalListener;
                    mSubscriptionPoster.mFormContent = formContent;
                    // Set before execute so that the response handler, which reads it, sees the
                    // action of this request.
                    mCurrentAction = ACCESS_TOKEN;
                    mSubscriptionPoster.execute();
                } else {
                    listener.failed(LOGIN_FAILURE.FAILED_NO_PASSWORD, null);
                }
            } else {
                listener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void parseResponse(SubscriptionResponse response) {
        // A null response is dropped without any listener callback.
        if (response != null) {
            try {
                if (response.mStatusCode == 200) {
                    //Success
                    if (!TextUtils.isEmpty(response.mContent)) {
                        // Only a body that starts as a JSON object is read; any other 200 body
                        // ends the flow with no callback.
                        if (response.mContent.startsWith("{")) {
                            JSONObject tokens = new JSONObject(response.mContent);
                            if (tokens != null) {
                                // Empty values leave the previous tokens in place, so a refresh
                                // reply without a new refresh_token keeps the old one.
                                String sTmpVal = tokens.optString("access_token");
                                if (!TextUtils.isEmpty(sTmpVal)) {
                                    mUserAccessToken = sTmpVal;
                                }
                                sTmpVal = tokens.optString("refresh_token");
                                if (!TextUtils.isEmpty(sTmpVal)) {
                                    mUserRefreshToken = sTmpVal;
                                }
                                int tmpExpires = tokens.optInt("expires_in");
                                if (tmpExpires > 0) {
                                    // expires_in is in seconds; for 3600 at time T the expiry
                                    // becomes T + 3,600,000 ms, and the long multiplier keeps the
                                    // product out of int range; a missing or zero value keeps the
                                    // earlier expiry.
                                    mUserAccessTokenExpires = System.currentTimeMillis() + (tmpExpires * 1000L);
                                }
                                // Tokens are persisted before the account call, so they remain
                                // stored whatever that call returns.
                                saveUserCredentials();
                                //Now go get account products:
                                getAccountInfo(mUserAccessToken);
                            }
                        }
                    }
                } else if (response.mStatusCode == 400) {
                    //User credentials fail
                    boolean failed = true;
                    // Any 400 is reported as a generic failure unless the body is JSON with error
                    // invalid_grant during a password login, which instead clears the cookies and
                    // reports FAILED_BAD_USERPASS.
                    if (!TextUtils.isEmpty(response.mContent)) {
                        if (response.mContent.startsWith("{")) {
                            JSONObject error = new JSONObject(response.mContent);
                            if (error != null) {
                                String errorVal = error.optString("error");
                                // During a refresh grant an invalid_grant answer skips this branch
                                // and ends in failed(null, null).
                                if (errorVal.equalsIgnoreCase("invalid_grant") && mCurrentAction == ACCESS_TOKEN) {
                                    //Failed to authenticate user, clear persistent cookies
                                    failed = false;
                                    clearCustomCookies();
                                    if (mExternalListener != null) {
                                        mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                                    }
                                }
                            }
                        }
                    }
                    if (failed) {
                        if (mExternalListener != null) {
                            mExternalListener.failed(null, null);
                        }
                    }
                } else {
                    // Any status other than 200 or 400 reaches the caller as failed with no
                    // reason.
                    if (mExternalListener != null) {
                        mExternalListener.failed(null, null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends a refresh_token grant, without scope, to the same endpoint; a successful reply runs
     * through parseResponse and so fetches account info again.
     */
    public void requestAccessTokenByRefreshToken() {
        try {
            if (!TextUtils.isEmpty(mUserRefreshToken)) {
                HashMap<String, String> formContent = new HashMap<>();
                formContent.put("grant_type", "refresh_token");
                formContent.put("refresh_token", mUserRefreshToken);
                formContent.put("client_id", mClientId);
                formContent.put("client_secret", mSecret);
                mSubscriptionPoster = new SubscriptionPoster();
                if (mInternalListener == null) {
                    mInternalListener = new SubscriptionHttp.HttpResponseListener() {
                        @Override
                        public void finished(SubscriptionResponse response) {
                            try {
                                parseResponse(response);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void cancelled() {

                        }
                    };
                }
                mSubscriptionPoster.mUrl = mRootUrl + mUserAccessTokenUrl;
                mSubscriptionPoster.mListener = mInternalListener;
                mSubscriptionPoster.mFormContent = formContent;
                mCurrentAction = REFRESH_TOKEN;
                mSubscriptionPoster.execute();
            } else {
                // With no refresh token only a log line is written; the external listener is not
                // told.
                Log.e(getClass().getSimpleName(), "Failed to get new access token; refresh token is null / empty");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false only when a token is present and the current time is strictly before the
     * expiry; for expiry 1000 and now 999 it is valid, at 1000 it has expired, and any exception
     * counts as expired.
     */
    public boolean hasAccessTokenExpired() {
        try {
            if (!TextUtils.isEmpty(mUserAccessToken)) {
                if (System.currentTimeMillis() < mUserAccessTokenExpires) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Requests a token with grant_type none using client credentials and scope; mCurrentAction is
     * not changed, so parseResponse sees whatever the previous request set, and a successful reply
     * is stored as the user token and triggers getAccountInfo.
     */
    public void requestClientAccessToken() {
        try {
            HashMap<String, String> formContent = new HashMap<>();
            formContent.put("grant_type", "none");
            formContent.put("client_id", mClientId);
            formContent.put("client_secret", mSecret);
            formContent.put("scope", mScope);
            mSubscriptionPoster = new SubscriptionPoster();
            if (mInternalListener == null) {
                mInternalListener = new SubscriptionHttp.HttpResponseListener() {
                    @Override
                    public void finished(SubscriptionResponse response) {
                        try {
                            parseResponse(response);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void cancelled() {

                    }
                };
            }
            mSubscriptionPoster.mUrl = mRootUrl + mUserAccessTokenUrl;
            mSubscriptionPoster.mListener = mInternalListener;
            mSubscriptionPoster.mFormContent = formContent;
            mSubscriptionPoster.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses its own listener rather than mInternalListener, so account replies go to
     * parseAccountResponse instead of parseResponse.
     */
    public void getAccountInfo(String token) {
        try {
            mSubscriptionGetter = new SubscriptionGetter();
            SubscriptionHttp.HttpResponseListener infoListener = new SubscriptionHttp.HttpResponseListener() {
                @Override
                public void finished(SubscriptionResponse response) {
                    try {
                        parseAccountResponse(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void cancelled() {

                }
            };
            mSubscriptionGetter.mCustomHeader = "Authorization";
            // The token is passed in rather than read from the field; a token "xyz" yields the
            // header value "Bearer xyz".
            mSubscriptionGetter.mCustomHeaderValue = "Bearer " + token;
            mSubscriptionGetter.mUrl = mRootUrl + mAccountInfoUrl + mAccountProductsUrl;
            mSubscriptionGetter.mListener = infoListener;
            mSubscriptionGetter.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void parseAccountResponse(SubscriptionResponse response) {
        try {
            if (response.mStatusCode == 200) {
                if (!TextUtils.isEmpty(response.mContent)) {
                    if (response.mContent.startsWith("{")) {
                        JSONObject overall = new JSONObject(response.mContent);
                        if (overall != null) {
                            String sTmpVal = overall.optString("status");
                            // The envelope must have status "ok", ignoring case, and a result
                            // object; otherwise nothing further happens and no callback fires.
                            if (sTmpVal.equalsIgnoreCase("ok")) {
                                JSONObject json = overall.optJSONObject("result");
                                if (json != null) {
                                    parseUser(json);
                                    // Only Set-Cookie headers are collected, and they are saved
                                    // only when at least one is found, so earlier saved cookies
                                    // stay when the reply sets none.
                                    if (response.mHeaders != null && response.mHeaders.length > 0) {
                                        ArrayList<String> cookies = new ArrayList<>();
                                        for (Header header : response.mHeaders) {
                                            if (header.getName().equalsIgnoreCase("Set-Cookie")) {
                                                cookies.add(header.getValue());
                                            }
                                        }
                                        if (cookies.size() > 0) {
                                            cookies.trimToSize();
                                            hasCommentsToken = true;
                                            saveCustomCookies(cookies);
                                        }
                                    }
                                    // Called even when parseUser created no user, in which case
                                    // verifyLogin fails unless isLoggedIn is already true.
                                    verifyLogin();
                                }
                            }
                        }
                    }
                }
            } else if (response.mStatusCode == 401) {
                //Not authorized: the access token has probably expired, so use the refresh token
                if (!TextUtils.isEmpty(mUserRefreshToken)) {
                    // The refreshed token leads back through parseResponse to another account
                    // request; without a refresh token a 401 ends with no callback.
                    requestAccessTokenByRefreshToken();
                }
            } else {
                if (mExternalListener != null) {
                    // Other statuses report FAILED_BAD_RESPONSE.
                    mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_RESPONSE, null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A user is built only when id is non-empty; otherwise mPayWayUser keeps its previous value.
     */
    protected void parseUser(JSONObject json) {
        try {
            String sTmpVal = json.optString("id");
            if (!TextUtils.isEmpty(sTmpVal)) {
                mPayWayUser = new PaywayUser();
                mPayWayUser.mUserId = sTmpVal;
                mPayWayUser.mAlias = json.optString("alias");
                mPayWayUser.mEmail = json.optString("email");
                mPayWayUser.mFirstName = json.optString("first_name");
                mPayWayUser.mLastName = json.optString("last_name");
                // The user is written to disk only when active_products has entries; a user with
                // none stays in memory only, and verifyLogin fails for it.
                JSONArray productsArr = json.optJSONArray("active_products");
                if (productsArr != null) {
                    int size = productsArr.length();
                    if (size > 0) {
                        mPayWayUser.mProducts = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            mPayWayUser.mProducts.add(productsArr.getString(i));
                        }
                        mPayWayUser.mProducts.trimToSize();
                        saveUser();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadUserCredentials() {
        super.loadUserCredentials();
        try {
            // Mode 0 is the private mode; this file holds the three token entries written by
            // saveUserCredentials.
            SharedPreferences prefs = mContext.getSharedPreferences(FILE_USER_LOGIN, 0);
            mUserAccessToken = prefs.getString(ACCESS_TOKEN, null);
            // Without a stored access token the caller is told FAILED_NO_USERNAME and no network
            // request is made.
            if (!TextUtils.isEmpty(mUserAccessToken)) {
                // Cleared again in verifyLogin.
                isVerifyingLogin = true;
                mUserAccessTokenExpires = prefs.getLong(EXPIRES, 0L);
                mUserRefreshToken = prefs.getString(REFRESH_TOKEN, null);
                // Without a saved PaywayUser, the products are fetched again using the stored
                // token, or checked against no user when offline.
                Object user = SavedObjectsIO.loadFile(mContext, FILE_USER);
                // Without a saved PaywayUser, the products are fetched again with the stored token,
                // or checked against no user when offline.
                if (user instanceof PaywayUser) {
                    mPayWayUser = (PaywayUser) user;
                    // A saved user with a live token is checked locally with no network call.
                    if (!hasAccessTokenExpired()) {
                        //Is valid
                        verifyLogin();
                    } else {
                        //Expired, so go get new one; unless no network:
                        if (ServiceStaticUtils.isConnected(mContext)) {
                            requestAccessTokenByRefreshToken();
                        } else {
                            // Offline with an expired token, the saved user is accepted as logged
                            // in without checking its products.
                            isLoggedIn = true;
                            hasCommentsToken = true;
                            if (mExternalListener != null) {
                                mExternalListener.successful();
                            }
                        }
                    }
                } else if (ServiceStaticUtils.isConnected(mContext)) {
                    getAccountInfo(mUserAccessToken);
                } else {
                    verifyLogin();
                }
            } else {
                if (mExternalListener != null) {
                    mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void saveUserCredentials() {
        super.saveUserCredentials();
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(FILE_USER_LOGIN, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ACCESS_TOKEN, mUserAccessToken);
            editor.putLong(EXPIRES, mUserAccessTokenExpires);
            editor.putString(REFRESH_TOKEN, mUserRefreshToken);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Serializes the current PaywayUser to FILE_USER so loadUserCredentials can check products
     * offline.
     */
    protected void saveUser() {
        try {
            SavedObjectsIO.saveToFile(mContext, mPayWayUser, FILE_USER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void verifyLogin() {
        try {
            isVerifyingLogin = false;
            boolean hasSub = false;
            if (mRequiredProducts != null && mRequiredProducts.size() > 0 && mPayWayUser != null
                    && mPayWayUser.mProducts != null && mPayWayUser.mProducts.size() > 0) {
                outer:
                for (String prod : mRequiredProducts) {
                    for (String userProd : mPayWayUser.mProducts) {
                        if (userProd.equalsIgnoreCase(prod)) {
                            isLoggedIn = true;
                            hasCommentsToken = true;
                            if (mExternalListener != null) {
                                mExternalListener.successful();
                            }
                            hasSub = true;
                            break outer;
                        }
                    }
                }
            }
            if (!hasSub) {
                // Failure is reported only when no earlier step set isLoggedIn, so a user already
                // accepted, for example offline, is not told of a failure here.
                if (!isLoggedIn) {
                    if (mExternalListener != null) {
                        mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, null);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void logout() {
        // Clears the saved user, the token preferences with a synchronous commit, the in-memory
        // session fields and the cookies.
        super.logout();
        try {
            SavedObjectsIO.deleteFile(mContext, FILE_USER);

            SharedPreferences prefs = mContext.getSharedPreferences(FILE_USER_LOGIN, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();

            mUserAccessToken = null;
            mUserRefreshToken = null;
            mUser = null;
            mPayWayUser = null;
            isLoggedIn = false;
            mUserAccessTokenExpires = 0L;
            clearCustomCookies();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the list saved by saveCustomCookies, or null when no file exists or it holds
     * something other than a list.
     */
    @Override
    public ArrayList<String> getCustomCookies() {
        try {
            Object cookies = SavedObjectsIO.loadFile(mContext, FILE_COOKIES);
            if (cookies != null && cookies instanceof ArrayList) {
                return (ArrayList<String>) cookies;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the cookie file and also empties a preferences file of the same name.
     */
    protected void clearCustomCookies() {
        try {
            SavedObjectsIO.deleteFile(mContext, FILE_COOKIES);
            SharedPreferences prefs = mContext.getSharedPreferences(FILE_COOKIES, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null or empty list is ignored, leaving any previously saved cookies.
     */
    protected void saveCustomCookies(ArrayList<String> cookies) {
        try {
            if (cookies != null && cookies.size() > 0) {
                SavedObjectsIO.saveToFile(mContext, cookies, FILE_COOKIES);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public SubscriptionUser getUser() {
        return mPayWayUser;
    }

}
