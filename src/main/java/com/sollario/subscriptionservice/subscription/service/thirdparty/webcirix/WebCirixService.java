/*
 * Signs a user in against a JSON login API, by email and password or by a Facebook account id, and
 * then fetches a comments session whose cookies are kept on the device. Login requests go through
 * loginWithJSON, and the poster's reply lands in parseResponse. On success that stores the login
 * result, saves credentials, tells the external listener and, if a token came back, calls
 * requestCommentsToken. That reply is read from its Set-Cookie headers by
 * parseCommentsTokenResponse. The login result, user token and cookie list live in shared fields
 * and in three named files, which loadUserCredentials reads back and logout deletes.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.webcirix;

import android.content.Context;
import android.text.TextUtils;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.ServiceStaticUtils;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionPoster;
import com.sollario.subscriptionservice.subscription.component.io.SavedObjectsIO;
import com.sollario.subscriptionservice.subscription.object.LoginResult;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.thirdparty.webcirix.WebCirixLoginResult;
import com.sollario.subscriptionservice.subscription.object.thirdparty.webcirix.WebCirixUserToken;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WebCirixService extends SubscriptionService {
    /**
     * Names of the files SavedObjectsIO uses for the login result, the comments user token and the
     * list of raw Set-Cookie values.
     */
    public static final String FILE_LOGIN = "webCirixLogin";
    public static final String FILE_USER = "webCirixUser";
    public static final String FILE_COOKIES = "webCirixCookies";

    //Http Related
    protected String mLoginFacebookEndPoint;
    /**
     * The comments root plus the verification endpoint form the comments-token URL, with the
     * endpoint's "{TOKEN}" placeholder replaced by the login token.
     */
    protected String mCommentsRoot;
    protected String mCommentsTokenEndPoint;
    protected String mLoginEndPoint;
    /**
     * Sent as the value of the header named by mHeaderKey on every login request; comments-token
     * requests carry no such header.
     */
    protected String mAuthKey;
    protected String mLoginCredentialsKey;
    protected String mHeaderKey;

    //Android Helpers
    protected WebCirixLoginResult mLoginResult;
    /**
     * Fields parsed from the comments-token cookies; null until that reply succeeds, and null
     * again after a failed reply or logout.
     */
    protected WebCirixUserToken mUserToken;
    /**
     * Set by the four-argument login or by requestCommentsToken when it gets a non-null listener,
     * so a null argument keeps the earlier one.
     */
    protected Listeners.Listener_CommentsToken mCommentsListener;
    /**
     * Created on the first comments-token request and reused by every later one.
     */
    protected SubscriptionHttp.HttpResponseListener mCommentsTokenListener;

    /**
     * Sent as "Type" in the Facebook login body.
     */
    protected static final String LOGINS_TYPE_FACEBOOK = "FACEBOOK";

    /**
     * Reads every URL and header name from string resources; if a lookup throws, the error is
     * printed and the fields after it stay null.
     */
    public WebCirixService(Context appContext, AppConfig_SubscriptionModule pSubscriptionConfiguration) {
        super(appContext, pSubscriptionConfiguration, null);
        try{
            mRootUrl = appContext.getString(R.string.urls_subscriptions_apiRoot);
            mLoginFacebookEndPoint = appContext.getString(R.string.urls_subscriptions_endPoint_loginFacebook);
            mLoginEndPoint = appContext.getString(R.string.urls_subscriptions_endPoint_login);
            mCommentsRoot = appContext.getString(R.string.urls_subscriptions_apiRoot_comments);
            mCommentsTokenEndPoint = appContext.getString(R.string.urls_subscriptions_endPoint_loginVerification);
            mAuthKey = "YOUR_AUTH_KEY";
            mHeaderKey = appContext.getString(R.string.subscriptions_auth_headerKey);
            mLoginCredentialsKey = appContext.getString(R.string.subscriptions_auth_credentialsKey);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Takes the API root, comments root, login endpoint and verification endpoint from the caller,
     * while the Facebook endpoint and both header names still come from resources.
     */
    public WebCirixService(Context appContext, AppConfig_SubscriptionModule pSubscriptionConfiguration, String pRootUrl, String pCommentsRoot, String pLoginEndPoint, String loginVerificationEndPoint) {
        super(appContext, pSubscriptionConfiguration, null);
        try{
            mRootUrl = pRootUrl;
            mLoginFacebookEndPoint = appContext.getString(R.string.urls_subscriptions_endPoint_loginFacebook);
            mLoginEndPoint = pLoginEndPoint;
            mCommentsRoot = pCommentsRoot;
            mCommentsTokenEndPoint = loginVerificationEndPoint;
            mAuthKey = "YOUR_AUTH_KEY";
            mHeaderKey = appContext.getString(R.string.subscriptions_auth_headerKey);
            mLoginCredentialsKey = appContext.getString(R.string.subscriptions_auth_credentialsKey);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void login(String pUserName, String pPassword, Listeners.Listener_SubscriptionLogin pLoginListener, Listeners.Listener_CommentsToken pTokenListener) {
        try{
            // Stored before the request goes out, so the comments-token step that follows a
            // successful login reports to this listener.
            mCommentsListener = pTokenListener;
            login(pUserName, pPassword, pLoginListener);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin pLoginListener){
        // Reuses credentials kept from an earlier login or loaded by loadUserCredentials; if
        // either is empty no request is sent and the listener gets FAILED_NO_USERNAME.
        if(!TextUtils.isEmpty(mUser) && !TextUtils.isEmpty(mPassword)) {
            login(mUser, mPassword, pLoginListener);
        }else{
            if(pLoginListener != null){
                pLoginListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
            }
        }
    }

    @Override
    public void login(String pUserName, String pPassword, Listeners.Listener_SubscriptionLogin pLoginListener, String... other) {
        try{
            mExternalListener = pLoginListener;

            JSONObject loginObj = new JSONObject();
            loginObj.put("Email", pUserName);
            loginObj.put("Password", pPassword);

            // Stored before any reply arrives, so they stay set even when the server rejects them.
            mUser = pUserName;
            mPassword = pPassword;

            loginWithJSON(loginObj, mRootUrl + mLoginEndPoint);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Email and Facebook logins both go through here: each call builds a fresh poster, while the
     * response listener is created once and then reused, sending every reply to parseResponse.
     */
    protected void loginWithJSON(final JSONObject pJson, final String pUrl){
        try{
            //Send a request to login with user
            mSubscriptionPoster = new SubscriptionPoster();
            //Direct result to internal listener
            if(mInternalListener == null) {
                mInternalListener = new SubscriptionHttp.HttpResponseListener() {
                    @Override
                    public void finished(SubscriptionResponse result) {
                        try {
                            parseResponse(result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void cancelled() {

                    }
                };
            }
            mSubscriptionPoster.mCustomHeader = mHeaderKey;
            mSubscriptionPoster.mCustomHeaderValue = mAuthKey;
            mSubscriptionPoster.mUrl = pUrl;
            mSubscriptionPoster.mListener = mInternalListener;
            mSubscriptionPoster.mJObject = pJson;
            // Returns at once; the reply comes later through mInternalListener.
            mSubscriptionPoster.execute();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Leaves mUser, mPassword and mExternalListener untouched, so the reply is reported to
     * whichever listener the last password login set.
     */
    public void loginWithFacebook(final String pEmail, final String pFacebookId){
        try{
            JSONObject loginObj = new JSONObject();
            loginObj.put("Email", pEmail);
            loginObj.put("Type", LOGINS_TYPE_FACEBOOK);
            loginObj.put("AccountId",  pFacebookId);
            loginWithJSON(loginObj, mRootUrl + mLoginFacebookEndPoint);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void parseResponse(SubscriptionResponse response){
        try {
            if(response != null && !TextUtils.isEmpty(response.mContent)) {
                JSONObject resultObj = new JSONObject(response.mContent);
                if (resultObj != null) {
                    String resultStr = resultObj.optString("result");
                    if (resultStr.equalsIgnoreCase("success")) {
                        mLoginResult = new WebCirixLoginResult();
                        // Missing keys become false, 0 and "", so a success reply without a token
                        // still logs in but skips the comments step.
                        mLoginResult.mAllowedPaidContent = resultObj.optBoolean("paidContentAllowed");
                        mLoginResult.mToken = resultObj.optString("token");
                        mLoginResult.mUserId = resultObj.optInt("userId");
                        mLoginResult.mResult = resultStr;
                        isLoggedIn = true;
                        // Credentials are written before the listener is told, and the comments
                        // request starts only after the listener returns.
                        saveUserCredentials();
                        if (mExternalListener != null) {
                            mExternalListener.successful();
                        }
                        //Lets go get the token for comments
                        if (!TextUtils.isEmpty(mLoginResult.mToken)) {
                            // Null keeps the comments listener already set, such as the one from
                            // the four-argument login.
                            requestCommentsToken(null);
                        }
                    } else if (resultStr.equalsIgnoreCase("failure")) {
                        if (mExternalListener != null) {
                            mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                        }
                    }
                }
            }
        }catch(JSONException ex){
            // A reply that is not JSON, such as an error page, is a failed login.
            ex.printStackTrace();
            if (mExternalListener != null) {
                mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_RESPONSE, null);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Needs a successful login, because the URL is built from its token; with an empty token
     * nothing is sent. Example: an endpoint of "check/{TOKEN}" and token "abc" give the comments
     * root plus "check/abc".
     */
    public void requestCommentsToken(Listeners.Listener_CommentsToken pCommentsListener){
        try {
            if (!TextUtils.isEmpty(mLoginResult.mToken)) {
                if(pCommentsListener != null){
                    mCommentsListener = pCommentsListener;
                }
                mSubscriptionPoster = new SubscriptionPoster();
                mSubscriptionPoster.mUrl = mCommentsRoot + mCommentsTokenEndPoint.replace("{TOKEN}", mLoginResult.mToken);

                if(mCommentsTokenListener == null) {
                    mCommentsTokenListener = new SubscriptionHttp.HttpResponseListener(){
                        @Override
                        public void finished(SubscriptionResponse result) {
                            try {
                                parseCommentsTokenResponse(result);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void cancelled() {
                            // A cancelled comments request is reported to the comments listener as
                            // a failure.
                            try{
                                if(mCommentsListener != null){
                                    mCommentsListener.failed();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                }

                mSubscriptionPoster.mListener = mCommentsTokenListener;
                mSubscriptionPoster.execute();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only status 200 with at least one header is parsed; status 400 is reported as tokenExpired,
     * and any other status, or a reply with no headers, notifies nobody.
     */
    protected void parseCommentsTokenResponse(SubscriptionResponse response){
        try {
            if (response != null && response.mHeaders != null) {
                if(response.mStatusCode == 200){
                    if (response.mHeaders != null && response.mHeaders.length > 0) {
                        mUserToken = new WebCirixUserToken();
                        ArrayList<String> customCookies = new ArrayList<String>();
                        for (Header header : response.mHeaders) {
                            if (header.getName().equalsIgnoreCase("Set-Cookie")) {
                                // Each Set-Cookie value is kept whole for saving, apart from the
                                // named fields picked out of it below.
                                customCookies.add(header.getValue());
                                // Quotes are stripped and the value is split on ";" and then on
                                // "=", so a part such as user=u1 sets mUser to "u1".
                                String[] keyValuePairs = header.getValue().replace("\"", "").split(";");
                                for (String s : keyValuePairs) {
                                    String[] headerValueContent = s.split("=");
                                    if (headerValueContent[0].equalsIgnoreCase("user")) {
                                        mUserToken.mUser = headerValueContent[1];
                                    } else if (headerValueContent[0].equalsIgnoreCase("userSubscriptions")) {
                                        mUserToken.mUserSubscriptions = headerValueContent[1];
                                    } else if (headerValueContent[0].equalsIgnoreCase("sessionId")) {
                                        mUserToken.mSessionId = headerValueContent[1];
                                    } else if (headerValueContent[0].equalsIgnoreCase("Expires")) {
                                        mUserToken.mExpires = headerValueContent[1];
                                    }
                                }
                            }
                        }
                        // Success depends only on there being at least one Set-Cookie header, not
                        // on whether any named field was found in it.
                        if(customCookies.size() > 0){
                            customCookies.trimToSize();
                            saveCustomCookies(customCookies);
                            hasCommentsToken = true;
                            if(mCommentsListener != null){
                                mCommentsListener.successful();
                            }
                        }else{
                            //failed
                            clearCustomCookies();
                            hasCommentsToken = false;
                            mUserToken = null;
                            if(mCommentsListener != null){
                                mCommentsListener.failed();
                            }
                        }
                        // Rewrites the login result and, on success, the new user token; after a
                        // failure the token is null, so the previous FILE_USER is left as it was.
                        saveUserCredentials();
                    }
                }else if(response.mStatusCode == 400){
                    //Expired
                    if(mCommentsListener != null) {
                        mCommentsListener.tokenExpired();
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Null or empty lists are not written, so the previous cookie file stays.
     */
    protected void saveCustomCookies(ArrayList<String> pCookies){
        try{
            if(pCookies != null && pCookies.size() > 0){
                SavedObjectsIO.saveToFile(mContext, pCookies, FILE_COOKIES);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void loadUserCredentials() {
        try {
            Object fileContent = SavedObjectsIO.loadFile(mContext, FILE_LOGIN);
            if(fileContent instanceof LoginResult) {
                super.loadUserCredentials();
                if(ServiceStaticUtils.isConnected(mContext)) {
                    login(mUser, mPassword, mExternalListener);
                }else{
                    mLoginResult = (WebCirixLoginResult)fileContent;
                    isLoggedIn = true;
                    fileContent = SavedObjectsIO.loadFile(mContext, FILE_USER);
                    if(fileContent instanceof WebCirixUserToken){
                        mUserToken = (WebCirixUserToken)fileContent;
                        // Offline, the saved token counts as valid; its mExpires value is not
                        // checked.
                        hasCommentsToken = true;
                    }
                }
            }else{
                if(mExternalListener != null){
                    mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public SubscriptionUser getUser() {
        return null;
    }

    @Override
    protected void saveUserCredentials() {
        try{
            if(mLoginResult != null) {
                super.saveUserCredentials();
                SavedObjectsIO.saveToFile(mContext, mLoginResult, FILE_LOGIN);
            }

            if(mUserToken != null) {
                SavedObjectsIO.saveToFile(mContext, mUserToken, FILE_USER);
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ArrayList<String> getCustomCookies(){
        try{
            Object fileContent = SavedObjectsIO.loadFile(mContext, FILE_COOKIES);
            if(fileContent instanceof ArrayList) {
                return (ArrayList<String>) fileContent;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    protected void clearCustomCookies(){
        try{
            SavedObjectsIO.deleteFile(mContext, FILE_COOKIES);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean hasUnlocks(String pUnlockKey){
        try {
            if(pUnlockKey.equalsIgnoreCase("reader")) {
                if(mLoginResult != null){
                    return mLoginResult.mAllowedPaidContent;
                }
            }else if(pUnlockKey.equalsIgnoreCase("selectedArticle")) {
                //Same as reader
                if(mLoginResult != null){
                    return mLoginResult.mAllowedPaidContent;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.hasUnlocks(pUnlockKey);
    }

    @Override
    public void logout() {
        try{
            SavedObjectsIO.deleteFile(mContext, FILE_LOGIN);
            SavedObjectsIO.deleteFile(mContext, FILE_USER);
            mLoginResult = null;
            mUserToken = null;
            mUser = null;
            mPassword = null;
            hasCommentsToken = false;
            isLoggedIn = false;
            clearCustomCookies();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void verifyLogin()
    {
        throw new UnsupportedOperationException("Not implemented!");
    }
}
