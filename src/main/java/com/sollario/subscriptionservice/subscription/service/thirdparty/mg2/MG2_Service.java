/*
 * Manages a login whose token arrives in a redirect URL from a web page. parseToken pulls the
 * token out of an intercepted URL. login or loadUserCredentials then confirm it with a handshake
 * GET to the root URL plus the token endpoint. The token and its timestamp are static, so all
 * instances share them, and a token counts as valid for 24 hours after its timestamp.
 * saveUserCredentials writes both values to the FILE_USER preferences, loadUserCredentials reads
 * them back, and logout clears and saves them. Results reach the caller through mExternalListener,
 * which login sets.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.mg2;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.ArrayList;

public class MG2_Service extends SubscriptionService {

    //-------------------------------------
    //
    //	Constants
    //
    //-------------------------------------
    public static final String FILE_USER = "MG2User";
    /**
     * Preference keys under FILE_USER; loadUserCredentials reads nothing unless both keys are
     * present.
     */
    public static final String MG2_TOKEN = "token";
    public static final String MG2_TIMESTAMP = "timestamp";

    /**
     * Validity window used by isTokenValid: a token stamped at time T stays valid until T +
     * 86,400,000 ms.
     */
    private static final long ONE_DAY_MS = 86400000; // == 24 hours
    private static final long TEST_MS = 60000; // == 60 seconds


    //-------------------------------------
    //
    //	members
    //
    //-------------------------------------
    protected String mLoginEndPoint;
    protected String mTokenEndPoint;
    protected String mInterceptTokenRoot;
    /**
     * Built once in init() and handed to every handshake request; it reads the static token only
     * when the response arrives.
     */
    protected SubscriptionHttp.HttpResponseListener mHandshakeListener;

    /**
     * Static, so the token and timestamp are shared by all instances for the life of the process;
     * -1 means no timestamp, and logout sets the token to null.
     */
    public static String mToken = "";
    public static long mTokenTimestamp = -1;

    //-------------------------------------
    //
    //	Constructor(s)
    //
    //------------------------------------
    public MG2_Service(Context context, AppConfig_SubscriptionModule pConfig) {
        // The resource lookups run inside the try; if any of them throws, the exception is only
        // printed and init() is not reached, so mHandshakeListener stays null.
        super(context, pConfig, null);
        try {
            mRootUrl = context.getString(R.string.urls_mg2_root_url);
            mLoginEndPoint = context.getString(R.string.urls_mg2_endpoint_login_access);
            mTokenEndPoint = context.getString(R.string.urls_mg2_endpoint_login_token);
            mInterceptTokenRoot = context.getString(R.string.urls_mg2_intercept_token_root);

            //Init
            init();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Constructor taking explicit endpoint values instead of the resource ones
     */
    public MG2_Service(Context context, AppConfig_SubscriptionModule pConfig, String mg2RootUrl, String mg2EndPoint, String mg2TokenEndPoint, String mg2InterceptTokenRoot) {
        // Same as the resource constructor except the four URLs come from the arguments;
        // doHandshake replaces each {TOKEN} in mg2TokenEndPoint with the token, so without that
        // placeholder the token is not put into the URL.
        super(context, pConfig, null);
        try {
            mRootUrl = mg2RootUrl;
            mLoginEndPoint = mg2EndPoint;
            mTokenEndPoint = mg2TokenEndPoint;
            mInterceptTokenRoot = mg2InterceptTokenRoot;

            //Init
            init();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //-------------------------------------
    //
    // Startup
    //
    //-------------------------------------
    private void init() {

        mHandshakeListener = new SubscriptionHttp.HttpResponseListener() {

            @Override
            public void finished(SubscriptionResponse result) {
                // A null result, or one with null headers, is ignored entirely, so neither
                // callback fires.
                if(result != null && result.mHeaders != null) {
                    //Did we handshake?
                    if(result.mStatusCode == 200) {
                        // Passing the current token again keeps mToken and, because it equals
                        // mToken, restamps the timestamp to now, which starts a fresh 24-hour
                        // window.
                        updateTokenAndTimestamp(mToken);
                        isLoggedIn = true;
                        if(mExternalListener != null) mExternalListener.successful();
                    }
                    else {
                        // Any status other than 200 clears and saves an empty session before
                        // reporting FAILED_INVALID, so the next loadUserCredentials finds no
                        // token.
                        logout();
                        if(mExternalListener != null) mExternalListener.failed(LOGIN_FAILURE.FAILED_INVALID, null);
                    }
                }
            }

            @Override
            public void cancelled() {
                //No-Op
            }
        };

    }

    //-------------------------------------
    //
    //	Utility Methods
    //
    //-------------------------------------
    public boolean parseToken(String interceptUrl) {
        boolean tokenSuccess = false;

        //Does the intercept match our format?
        if(interceptUrl.startsWith(mInterceptTokenRoot) && interceptUrl.contains("token=")) {
            //Take everything after "token=" as the token
            int tokenStart = interceptUrl.indexOf("token=");
            String token = interceptUrl.substring(tokenStart + "token=".length());
            tokenSuccess = updateTokenAndTimestamp(token);
        }

        return tokenSuccess;
    }

    public boolean updateTokenAndTimestamp(String token) {
        // Order matters: updateTokenTimestamp stamps only when its argument equals mToken, so
        // updateToken must store it first; a null or empty token fails both and leaves the state
        // unchanged.
        boolean tokenSuccess = updateToken(token);
        boolean timestampSuccess = updateTokenTimestamp(token);

        return tokenSuccess && timestampSuccess;
    }

    public boolean updateToken(String token) {
        boolean success = false;
        //Ensure token isn't empty
        if(token != null && token.length() > 0) {
            success = true;
            mToken = token;
        }

        return success;
    }

    public boolean updateTokenTimestamp(String token) {
        boolean success = false;
        //Ensure token isn't empty
        if(token != null && token.length() > 0) {
            //Ensure token matches what we have internally
            if(token.equals(mToken)) {
                success = true;
                // Wall-clock milliseconds; isTokenValid compares against the same clock.
                mTokenTimestamp = System.currentTimeMillis();
            }
        }

        return success;
    }

    //-------------------------------------
    //
    //	Static Utility Methods
    //
    //-------------------------------------
    public static boolean isTokenValid() {
        // Example: a timestamp of 1,000,000 gives an expiry of 87,400,000, so the token is valid
        // while the current time is below that. The > -1 test rejects a token loaded without a
        // saved timestamp.
        if(tokenExists()) {
            //Token expires 24 hours after its timestamp
            long expiredMS  = mTokenTimestamp + ONE_DAY_MS;

            long currentMS = System.currentTimeMillis();

            if(mTokenTimestamp > -1 && currentMS < expiredMS) {
                return true;
            }
        }

        return false;
    }

    public static boolean tokenExists() {
        return (mToken != null && mToken.length() > 0);
    }

    //-------------------------------------
    //
    //	SubscriptionService Implementation
    //
    //-------------------------------------
    /**
     * The user logs in on MG2's web page (Fragment_WebViewLogin_MG2); here the token that login
     * gave is checked again with a handshake.
     */
    @Override
    public void login(Listeners.Listener_SubscriptionLogin listener) {
        // Stored before the request so mHandshakeListener can report to it; with no token, no
        // request is made and FAILED_NO_USERNAME is reported at once.
        mExternalListener = listener;
        if(tokenExists()) {
            doHandshake();
        }
        else {
            if(listener != null) listener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
        }
    }

    @Override
    public void login(String userName, String password, Listeners.Listener_SubscriptionLogin listener, String... categoryCodes) {
        // Username, password and category codes are ignored; only the token already held matters.
        login(listener);
    }

    public void doHandshake() {
        try {
            // Each handshake gets a new getter, which replaces the one held in
            // mSubscriptionGetter.
            mSubscriptionGetter = new SubscriptionGetter();
            // Example: token "abc" and endpoint "/check/{TOKEN}" give mRootUrl + "/check/abc".
            // Callers check tokenExists first, because a null token makes replace throw; here that
            // exception is only printed and no callback follows.
            mSubscriptionGetter.mUrl = mRootUrl + mTokenEndPoint.replace("{TOKEN}", mToken);
            mSubscriptionGetter.mListener = mHandshakeListener;
            mSubscriptionGetter.execute();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void parseResponse(SubscriptionResponse result) {
        //No-Op
    }

    @Override
    public void loadUserCredentials() {
        // There are three outcomes. A token inside its 24 hours reports success with no request.
        // An older or unstamped token starts a handshake that reports later. Missing keys report
        // FAILED_NO_USERNAME. A saved but empty token reports nothing.
        try {
            //Grab any previous saved session info
            SharedPreferences prefs = mContext.getSharedPreferences(FILE_USER, 0);
            //Check to see if we have saved credentials
            if (prefs.contains(MG2_TOKEN) && prefs.contains(MG2_TIMESTAMP)) {
                //Yes - Grab token
                mToken = prefs.getString(MG2_TOKEN, null);
                //Do we have a token?
                if(tokenExists()) {
                    mTokenTimestamp = prefs.getLong(MG2_TIMESTAMP, -1);
                    //Check to see if our token is valid
                    if (isTokenValid()) {
                        //Token is valid - set logged in and call successful
                        isLoggedIn = true;
                        if(mExternalListener != null) mExternalListener.successful();
                    }
                    else {
                        //Token is invalid - handshake to get a new token
                        doHandshake();
                    }
                }
            } else {
                if(mExternalListener != null) mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void saveUserCredentials() {
        // super.saveUserCredentials runs first, then the token and timestamp are written to
        // FILE_USER.
        super.saveUserCredentials();

        try {
            // Store credentials
            SharedPreferences prefs = mContext.getSharedPreferences(FILE_USER, 0);
            SharedPreferences.Editor e = prefs.edit();
            // After logout the token is null; SharedPreferences treats putString with null as a
            // removal, so the next loadUserCredentials sees no saved session.
            e.putString(MG2_TOKEN, mToken);
            e.putLong(MG2_TIMESTAMP, mTokenTimestamp);
            // commit writes synchronously, so the values are stored before this method returns.
            e.commit();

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
    public SubscriptionUser getUser() {
        //No-Op
        return null;
    }

    @Override
    public void logout() {
        super.logout();

        try {
            // Clearing then saving removes the stored token and stores -1 as the timestamp;
            // because the fields are static, this also affects every other instance.
            mToken = null;
            mTokenTimestamp = -1;
            saveUserCredentials();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void verifyLogin() {
        throw new UnsupportedOperationException("Not implemented!");
    }

    @Override
    public boolean hasUnlocks(String entitlementName) {
        try {
            // Entitlements are checked only while the token is inside its 24-hour window; an
            // expired token, or any exception, yields false and starts no handshake.
            if(isTokenValid()) {
                return super.hasUnlocks(entitlementName);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
