/*
 * Logs a user into a subscription backend by POSTing JSON, either username and password or a saved
 * token pair, through a SubscriptionPoster, then parses the response into a MergedFinnsResponse
 * holding user, tokens, expiry, login type and unlock list. Login state survives restarts through
 * two SavedObjectsIO files, one holding the parsed response and one holding raw Set-Cookie values,
 * both written on background threads. loadUserCredentials restores that state, falling back to
 * older stored login records, and then reports success offline, refreshes with tokens, or replays
 * the saved credentials. Outcomes reach the caller through mExternalListener, which login sets.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.mergedfinns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.ServiceStaticUtils;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionPoster;
import com.sollario.subscriptionservice.subscription.component.io.SavedObjectsIO;
import com.sollario.subscriptionservice.subscription.object.LoginResult;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.thirdparty.mergedfinns.MergedFinnsResponse;
import com.sollario.subscriptionservice.subscription.object.thirdparty.mergedfinns.MergedFinnsUser;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Merged_Finns_Service extends SubscriptionService {

    /**
     * File names handed to SavedObjectsIO: the login file stores the whole serialized
     * MergedFinnsResponse, the cookie file the list of Set-Cookie header values.
     */
    private final static String FILE_LOGIN = "mergedFinnsLogin";
    private final static String FILE_COOKIES = "mergedFinnsCookies";
    private final int mAppID;
    /**
     * Latest login state; null before any load or parse and after logout, which makes hasUnlocks
     * defer to the base class.
     */
    private MergedFinnsResponse mLoginResponse;


    /**
     * The same root URL from resources serves both password logins and token refreshes in
     * loginWithJSON.
     */
    public Merged_Finns_Service(Context context, AppConfig_SubscriptionModule subscriptionConfig, int appID) {
        super(context, subscriptionConfig, null);
        mAppID = appID;
        mRootUrl = context.getString(R.string.urls_subscriptions_merged_finns);
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin listener) {
        // Replays the stored mUser and mPassword; if none were stored, the checks in the overload
        // report FAILED_NO_USERNAME or FAILED_NO_PASSWORD.
        login(mUser, mPassword, listener);
    }

    @Override
    public void login(String user, String password, Listeners.Listener_SubscriptionLogin listener, String... subscriberNumbers) {
        try {
            if (!TextUtils.isEmpty(user)){
                if (!TextUtils.isEmpty(password)){
                    mUser = user;
                    mPassword = password;
                    mExternalListener = listener;

                    // Request body, for example {"username":"a","password":"b","appID":7}.
                    JSONObject rootObj = new JSONObject();
                    rootObj.put("username", user);
                    rootObj.put("password", password);
                    rootObj.put("appID", mAppID);

                    loginWithJSON(rootObj);
                } else if (listener != null) {
                    listener.failed(LOGIN_FAILURE.FAILED_NO_PASSWORD, null);
                }
            } else if (listener != null) {
                listener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginWithJSON(JSONObject jObject){
        try {
            // A new poster is built for every request, while the internal listener below is built
            // once and reused, so every response funnels into parseResponse.
            mSubscriptionPoster = new SubscriptionPoster();

            if (mInternalListener == null) {
                mInternalListener = new SubscriptionHttp.HttpResponseListener() {
                    @Override
                    public void finished(SubscriptionResponse response) {
                        parseResponse(response);
                    }

                    @Override
                    public void cancelled() {
                    }
                };
            }

            mSubscriptionPoster.mUrl = mRootUrl;
            mSubscriptionPoster.mListener = mInternalListener;
            mSubscriptionPoster.mJObject = jObject;

            mSubscriptionPoster.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseResponse(SubscriptionResponse response) {
        try {
            if (response != null) {
                if (response.mStatusCode == 200) {
                    if (!TextUtils.isEmpty(response.mContent) && response.mContent.startsWith("{")){
                        JSONObject resultObj = new JSONObject(response.mContent);
                        mLoginResponse = new MergedFinnsResponse();

                        // Starts from the previously saved response when there is one, so fields
                        // not overwritten below keep their old values, for example expiresIn when
                        // the new value is 0 or missing.
                        Object load = SavedObjectsIO.loadFile(mContext, FILE_LOGIN);
                        if (load instanceof MergedFinnsResponse){
                            mLoginResponse = (MergedFinnsResponse) load;
                        }

                        mLoginResponse.user = parseUser(resultObj);
                        mLoginResponse.accessToken = resultObj.optString("accessToken");
                        mLoginResponse.refreshToken = resultObj.optString("refreshToken");

                        // The server gives seconds from now; this becomes absolute epoch millis,
                        // e.g. 3600 becomes now + 3,600,000.
                        int expiresIn = resultObj.optInt("expiresIn");
                        if (expiresIn > 0){
                            mLoginResponse.expiresIn = System.currentTimeMillis() + (1000L * expiresIn);
                        }
                        mLoginResponse.loginType = resultObj.optString("loginType");
                        mLoginResponse.error = resultObj.optString("error");

                        mLoginResponse.unlocks = parseUnlocks(resultObj);

                        //Save Cookies
                        if (response.mHeaders != null && response.mHeaders.length > 0) {
                            ArrayList<String> customCookies = new ArrayList<>();
                            for (Header header : response.mHeaders) {
                                if (header.getName().equalsIgnoreCase("Set-Cookie")){
                                    customCookies.add(header.getValue());
                                }
                            }

                            if (customCookies.size() > 0){
                                customCookies.trimToSize();
                                hasCommentsToken = true;
                                saveCustomCookies(customCookies);
                            } else {
                                clearCustomCookies();
                                hasCommentsToken = false;
                            }
                        }

                        // Persistence is started before isLoggedIn is set and before the caller is
                        // told of success.
                        saveUserCredentials();
                        isLoggedIn = true;

                        if (mExternalListener != null){
                            mExternalListener.successful();
                        }
                    }
                } else { //Failure
                    // Only a 400 with JSON error "Invalid Credentials" (any case) maps to
                    // FAILED_BAD_USERPASS and clears cookies; every other failure calls
                    // failed(null, null).
                    if (response.mStatusCode == 400 && !TextUtils.isEmpty(response.mContent) && response.mContent.startsWith("{")){
                        JSONObject resultObj = new JSONObject(response.mContent);

                        if (resultObj != null && resultObj.optString("error").equalsIgnoreCase("Invalid Credentials")){
                            clearCustomCookies();//Clear custom cookies

                            if (mExternalListener != null){
                                mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                            }
                            return;//Not successful login stop listener processing
                        }
                    }

                    if (mExternalListener != null){
                        mExternalListener.failed(null, null);
                    }
                }
            }
        } catch (Exception e) {
            // A parse exception is only printed; the external listener hears nothing.
            e.printStackTrace();
        }
    }

    /**
     * A missing "user" object makes optJSONObject return null, the resulting exception is caught
     * and null is returned; missing string fields become empty strings.
     */
    protected MergedFinnsUser parseUser(JSONObject resultObj){
        MergedFinnsUser user = null;

        try {
            user = new MergedFinnsUser();

            JSONObject userObj = resultObj.optJSONObject("user");
            user.alias = userObj.optString("alias");
            user.email = userObj.optString("email");
            user.firstName = userObj.optString("firstName");
            user.lastName = userObj.optString("lastName");

        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }

        return user;
    }

    /**
     * Returns an empty list rather than null when "unlocks" is absent or empty; if reading fails
     * partway, the entries read so far are kept.
     */
    protected ArrayList<String> parseUnlocks(JSONObject resultObj){
        ArrayList<String> unlocks = new ArrayList<>();

        try {
            JSONArray productsArray = resultObj.optJSONArray("unlocks");
            if (productsArray != null){
                int length = productsArray.length();
                if (length > 0){
                    for (int i=0;i<length;i++){
                        unlocks.add(productsArray.getString(i));
                    }
                    unlocks.trimToSize();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return unlocks;
    }


    protected void saveCustomCookies(final ArrayList<String> customCookies){
        try {
            if (customCookies != null && customCookies.size() > 0){
                // AsyncTask.execute runs on the serial executor, so saves and deletes of the
                // cookie file run in the order they were queued, after this method has returned.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        SavedObjectsIO.saveToFile(Merged_Finns_Service.this.mContext, customCookies, FILE_COOKIES);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void clearCustomCookies(){
        try {
            // Deletion is queued unconditionally, even when no cookie file exists.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    SavedObjectsIO.deleteFile(Merged_Finns_Service.this.mContext, FILE_COOKIES);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public ArrayList<String> getCustomCookies() {
        try {
            Object load = SavedObjectsIO.loadFile(mContext, FILE_COOKIES);
            if (load instanceof ArrayList){
                return (ArrayList<String>) load;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void saveUserCredentials(){
        try {
            if (mLoginResponse != null){
                super.saveUserCredentials();

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        SavedObjectsIO.saveToFile(Merged_Finns_Service.this.mContext, mLoginResponse, FILE_LOGIN);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUserCredentials() {
        try {
            super.loadUserCredentials();

            Object load = SavedObjectsIO.loadFile(mContext, FILE_LOGIN);
            if (load instanceof MergedFinnsResponse){//Merged finns login
                mLoginResponse = (MergedFinnsResponse) load;
            } else {
                mLoginResponse = new MergedFinnsResponse();

                load = SavedObjectsIO.loadFile(mContext, "webCirixLogin");
                if (load instanceof LoginResult){//Converting webcirix login to new object
                    mLoginResponse.loginType = "webcirix";
                } else { //Checks for old pay way login
                    SharedPreferences prefs = mContext.getSharedPreferences("paywayLogin", Context.MODE_PRIVATE);
                    String prevAccessToken = prefs.getString("accessToken", null);

                    if (!TextUtils.isEmpty(prevAccessToken)) {
                        // Stored as an absolute time in millis, used directly by
                        // hasAccessTokenExpired; a missing value of 0 counts as expired.
                        long prevAccessTokenExpires = prefs.getLong("expiresIn", 0);
                        String prevRefreshToken = prefs.getString("refreshToken", null);

                        mLoginResponse.loginType = "tulo";
                        mLoginResponse.accessToken = prevAccessToken;
                        mLoginResponse.refreshToken = prevRefreshToken;
                        mLoginResponse.expiresIn = prevAccessTokenExpires;
                    } else if (mExternalListener != null){
                        mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
                    }
                }
            }

            if (mLoginResponse != null && !TextUtils.isEmpty(mLoginResponse.loginType)) {
                // Tulo: an unexpired token means logged in without any request; expired and online
                // triggers a token refresh; offline keeps the user logged in even with an expired
                // token.
                if (mLoginResponse.loginType.equalsIgnoreCase("tulo")) {//Tulo login
                    if (!hasAccessTokenExpired()) {
                        isLoggedIn = true;
                        hasCommentsToken = true;
                        if (mExternalListener != null) {
                            mExternalListener.successful();
                        }
                    } else if (ServiceStaticUtils.isConnected(mContext)) { //If has internet access relogin use refresh token
                        JSONObject rootObj = new JSONObject();
                        // Refresh body, for example
                        // {"accessToken":"x","refreshToken":"y","appID":7}, posted to the same
                        // endpoint.
                        rootObj.put("accessToken", mLoginResponse.accessToken);
                        rootObj.put("refreshToken", mLoginResponse.refreshToken);
                        rootObj.put("appID", mAppID);

                        loginWithJSON(rootObj);
                    } else { //If has no connection stay logged in
                        isLoggedIn = true;
                        hasCommentsToken = true;
                        if (mExternalListener != null) {
                            mExternalListener.successful();
                        }
                    }
                } else { //Other login types, e.g. WebCirix
                    if (ServiceStaticUtils.isConnected(mContext)) { //If has internet access relogin
                        // Replays stored credentials; if mUser or mPassword is empty, login
                        // reports the matching failure instead of sending.
                        login(mUser, mPassword, mExternalListener);

                    } else { //If has no connection stay logged in
                        isLoggedIn = true;
                        hasCommentsToken = true;
                        if (mExternalListener != null) {
                            mExternalListener.successful();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expired unless now is strictly before expiresIn; a null mLoginResponse throws, the exception
     * is caught and the token counts as expired.
     */
    private boolean hasAccessTokenExpired(){
        try {
            if (System.currentTimeMillis() < mLoginResponse.expiresIn){
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean hasUnlocks(String unlock) {
        if (mLoginResponse == null || mLoginResponse.unlocks ==  null){
            return super.hasUnlocks(unlock);
        }

        if (mLoginResponse.unlocks.contains("*")){
            return super.hasUnlocks(unlock);
        }

        return mLoginResponse.unlocks.contains(unlock);
    }


    @Override
    public void logout(){
        // Base logout runs first. In-memory state is cleared at once while the login-file and
        // cookie deletions are queued, in that order, on the serial executor.
        super.logout();

        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    SavedObjectsIO.deleteFile(Merged_Finns_Service.this.mContext, FILE_LOGIN);
                }
            });

            mLoginResponse = null;
            hasCommentsToken = false;
            isLoggedIn = false;

            clearCustomCookies();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void verifyLogin() {
        // Not implemented for merged logins
        throw new UnsupportedOperationException("Not implemented!");
    }
}
