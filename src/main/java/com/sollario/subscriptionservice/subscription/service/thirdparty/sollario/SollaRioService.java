/*
 * Logs a user in against a login endpoint taken from string resources, records which publication
 * and edition guids the account unlocks, and caches that state in SharedPreferences. login builds
 * a JSON body and sends it through a SubscriptionPoster, whose listener passes the reply to
 * parseResponse. parseResponse fills the access lists, derives a local expiry from the ttl in
 * minutes, saves the credentials and reports to the caller's listener. loadUserCredentials
 * restores the cached state and calls verifyLogin, which logs in again with the stored credentials
 * once hasAuthorisationExpired returns true. isVerifyingLogin is set while a request is pending
 * and cleared when an outcome is reported.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.sollario;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.ServiceStaticUtils;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionPoster;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance holds one user's session: credentials, access lists and expiry live in fields
 * shared by login, parseResponse, the cache methods and logout.
 */
public class SollaRioService extends SubscriptionService {

    /**
     * Publication guids the account can read, searched by canAccess; replaced on each successful
     * parse or cache load and cleared in place by logout.
     */
    public ArrayList<String> mPublications;
    public ArrayList<String> mEditions;

    /**
     * Updated from the server only when mOverrideUrl is true; otherwise it keeps the cached value
     * or the NONE set by logout.
     */
    public LoginState earlyAccess;
    public boolean mOverrideUrl;

    /**
     * Minutes the login stays valid; a missing or zero value from the server becomes 1, and logout
     * sets it to -1.
     */
    protected int mTimeToLive;
    protected Calendar mExpiryDate;
    /**
     * Expiry in the pattern yyyy-MM-dd'T'HH:mm:ss with no zone, so it is written and read back in
     * the device's default time zone; hasAuthorisationExpired re-parses it on every call.
     */
    protected String mRawExpiryDate;
    /**
     * Only read from the cache in this class; when it is empty, the user name and password are
     * saved and restored instead.
     */
    protected String mToken;
    public String mCustomerID;
    private boolean access;
    /**
     * Raw JSON arrays kept beside the string lists so they can be written back to the cache as
     * JSON text.
     */
    private JSONArray publicationsObj;
    private JSONArray editionsObj;

    /**
     * These keys name fields in the server reply and are also reused as SharedPreferences keys.
     */
    protected static final String SOLLARIO_ACCESS = "access";
    protected static final String SOLLARIO_PUBS = "publications";
    protected static final String SOLLARIO_EDITIONS = "editions";
    protected static final String SOLLARIO_EXPIRES = "expiryDate";
    protected static final String SOLLARIO_TOKEN = "token";
    protected static final String SOLLARIO_TTL = "ttl";  // In minutes
    public static final String SOLLARIO_ERRORMSG = "errorMessage";
    public static final String SOLLARIO_CUSTOMERID = "userID";
    public static final String SOLLARIO_EARLYACCESS = "earlyAccess";

    /**
     * Constructor - Initialises the service.
     */
    public SollaRioService(Context context, AppConfig_SubscriptionModule moduleConfig) {
        super(context, moduleConfig, null);
        try {
            // The root URL comes from a string resource; login posts every request to it.
            this.mRootUrl = context.getString(R.string.urls_subscriptions_sollario_login);
            this.mPublications = new ArrayList<>();
            this.mEditions = new ArrayList<>();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs in with the stored username and password.
     *
     * @param listener: The listener that will return a success or a failure
     */
    @Override
    public void login(Listeners.Listener_SubscriptionLogin listener) {
        // Reuses the credentials kept from the last login or cache load; when there are none, the
        // empty check below fails the listener with FAILED_NO_USERNAME.
        login(this.mUser, this.mPassword, listener);
    }

    /**
     * Logs in with the given username and password; on success the credentials are saved for later use.
     * @param username
     * @param password
     * @param vendorPublicationIds: Publication guids sent with the request
     * @param listener: The listener that will return a success or a failure
     */
    @Override
    public void login(String username, String password, Listeners.Listener_SubscriptionLogin listener, String... vendorPublicationIds) {
        try {
            // The user name is checked before the password, so a call with both missing reports
            // FAILED_NO_USERNAME.
            if (!TextUtils.isEmpty(username)) {
                if (!TextUtils.isEmpty(password)) {
                    // Credentials are stored before the request is sent so that
                    // saveUserCredentials, which runs only on success, can persist them.
                    this.isVerifyingLogin = true;
                    this.mExternalListener = listener;
                    this.mUser = username;
                    this.mPassword = password;

                    // A non-numeric application id makes parseInt throw; the outer catch prints
                    // it, so nothing is sent and no listener is called.
                    int appID = Integer.parseInt(mContext.getString(R.string.config_applicationId));
                    JSONObject jObj = new JSONObject();
                    jObj.put(mContext.getString(R.string.subscriptions_login_node_username), username);
                    jObj.put(mContext.getString(R.string.subscriptions_login_node_password), password);

                    // Yields either "android-phone" or "android-tablet".
                    String deviceType = "android-";
                    if (ServiceStaticUtils.isPhone(mContext)) {
                        deviceType += "phone";
                    } else {
                        deviceType += "tablet";
                    }

                    jObj.put(mContext.getString(R.string.subscriptions_login_node_bundle), mContext.getPackageName());
                    jObj.put(mContext.getString(R.string.subscriptions_login_node_appid), appID);
                    jObj.put(mContext.getString(R.string.subscriptions_login_node_udid), ServiceStaticUtils.generateUdid(mContext, username));
                    jObj.put(mContext.getString(R.string.subscriptions_login_node_deviceType), deviceType);

                    // The environment key is sent only when the module config sets one.
                    if (!TextUtils.isEmpty(this.mModuleConfig.mEnvironment)) {
                        String env = this.mModuleConfig.mEnvironment;
                        jObj.put("environment", env);
                    }

                    //Send the requested publication guids
                    if (vendorPublicationIds != null) {
                        // Guids are added in their given order; an empty varargs array leaves out
                        // the key entirely.
                        int numIds = vendorPublicationIds.length;
                        if (numIds > 0) {
                            JSONArray jArray = new JSONArray();
                            for (int i = 0; i < numIds; i++) {
                                String value = vendorPublicationIds[i];
                                jArray.put(value);
                            }
                            jObj.put(mContext.getString(R.string.subscriptions_login_node_pubguids), jArray); //Added as an array
                        }
                    }

                    // Token and user id are always sent as empty strings.
                    jObj.put(SOLLARIO_TOKEN, "");
                    jObj.put(SOLLARIO_CUSTOMERID, "");

                    // A new poster is created for every login.
                    this.mSubscriptionPoster = new SubscriptionPoster();

                    // The internal listener is built once and reused; because it reads
                    // mExternalListener when it fires, the listener from the latest login call
                    // gets the result.
                    if (this.mInternalListener == null) {
                        this.mInternalListener = new SubscriptionHttp.HttpResponseListener() {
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
                                // A cancelled request is reported as FAILED_NO_SUBSCRIPTION.
                                if (mExternalListener != null) {
                                    mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, null);
                                }
                                isVerifyingLogin = false;
                            }
                        };
                    }

                    this.mSubscriptionPoster.mUrl = this.mRootUrl;
                    this.mSubscriptionPoster.mListener = this.mInternalListener;
                    this.mSubscriptionPoster.mJObject = jObj;
                    this.mSubscriptionPoster.execute();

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
    protected void parseResponse(SubscriptionResponse result) {
        try {
            // Only an HTTP 200 with a non-empty body is parsed; any other reply drops to the
            // FAILED_NO_SUBSCRIPTION report at the end.
            if (result != null && result.mStatusCode == 200 && !TextUtils.isEmpty(result.mContent)) {
                // A body that does not start with "{", such as a JSON array or an HTML page, is
                // reported as FAILED_BAD_USERPASS.
                if (result.mContent.startsWith("{")) {
                    JSONObject resultObj = new JSONObject(result.mContent);

                    // optBoolean returns false when the key is missing, so a reply without it
                    // counts as denied.
                    boolean access = resultObj.optBoolean(SOLLARIO_ACCESS); //access = true if username/password is valid
                    if (access) {
                        // Missing arrays become empty ones so that the lists and the cached JSON
                        // text are never null after a successful reply.
                        this.publicationsObj = resultObj.optJSONArray(SOLLARIO_PUBS);
                        if (this.publicationsObj == null) {
                            this.publicationsObj = new JSONArray();
                        }

                        this.editionsObj = resultObj.optJSONArray(SOLLARIO_EDITIONS);
                        if (this.editionsObj == null) {
                            this.editionsObj = new JSONArray();
                        }

                        //Publications and editions the user has access to
                        this.mPublications = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(this.publicationsObj);
                        this.mEditions = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(this.editionsObj);

                        // optString yields an empty string when the key is absent, and the earlier
                        // customer id is then kept.
                        String customerID = resultObj.optString(SOLLARIO_CUSTOMERID);
                        if(!TextUtils.isEmpty(customerID)){
                            this.mCustomerID = customerID;
                        }

                        // Example: a ttl of 30 gives an expiry 30 × 60000 = 1,800,000 ms after
                        // now; a missing or zero ttl gives one minute.
                        this.mTimeToLive = resultObj.optInt(SOLLARIO_TTL);
                        if (this.mTimeToLive == 0) {
                            this.mTimeToLive = 1;
                        }

                        //The expiry date is derived from the time to live
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                        // The expiry is measured from the device clock at the time the reply
                        // arrives, not from any server time.
                        long ttlEndDateMs = System.currentTimeMillis() + (60000L * this.mTimeToLive);
                        this.mRawExpiryDate = formatter.format(new Date(ttlEndDateMs));

                        // && binds tighter than ||, so this fails when the expiry string is empty,
                        // or when no publications came back and the config has no app-level lock;
                        // e.g. access true with publications [] and no "app" unlock still reports
                        // FAILED_BAD_USERPASS.
                        if (this.mRawExpiryDate == null || this.mRawExpiryDate.isEmpty() || (this.mPublications == null || this.mPublications.size() <= 0) && !this.isAppLevelLock()) {
                            if (this.mExternalListener != null) {
                                this.mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                            }
                            this.isVerifyingLogin = false;
                            return;
                        }

                        this.mExpiryDate = Calendar.getInstance();
                        // Parsing back the formatted string drops milliseconds, so the stored
                        // Calendar matches what the cache will later yield.
                        this.mExpiryDate.setTime(formatter.parse(this.mRawExpiryDate));

                        if(this.mOverrideUrl) {
                            boolean earlyAccess = resultObj.optBoolean(SOLLARIO_EARLYACCESS, false);
                            this.setLoginState(earlyAccess);
                        }

                        //Save credentials to disk
                        this.saveUserCredentials();

                        this.isLoggedIn = true;

                        if (this.mExternalListener != null) {
                            this.mExternalListener.successful();
                        }

                        this.isVerifyingLogin = false;
                        return;
                    } else {
                        if (this.mExternalListener != null) {
                            // A server errorMessage is passed through as FAILED_CUSTOM; without
                            // one the result is FAILED_BAD_USERPASS.
                            String errorMsg = resultObj.optString(SOLLARIO_ERRORMSG);
                            if (!TextUtils.isEmpty(errorMsg)) {
                                this.mExternalListener.failed(LOGIN_FAILURE.FAILED_CUSTOM, errorMsg);
                            } else {
                                this.mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                            }
                            this.isVerifyingLogin = false;
                            return;
                        }
                    }
                } else {
                    if (this.mExternalListener != null) {
                        this.mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                    }
                    this.isVerifyingLogin = false;
                    return;
                }
            }

            // Also reached when access is false and no external listener is set; that path only
            // clears the flag.
            if (this.mExternalListener != null) {
                this.mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, null);
            }
            this.isVerifyingLogin = false;

            } catch(Exception ex){
                // An exception here is printed only: no listener is called and isVerifyingLogin
                // stays true.
                ex.printStackTrace();
            }
        }

        /**
         * Returns true only when the module config holds a non-empty unlocks map with the key
         * "app"; a null config or map gives false.
         */
        protected boolean isAppLevelLock () {
            try {
                if (this.mModuleConfig != null && this.mModuleConfig.mUnlocks != null && this.mModuleConfig.mUnlocks.size() > 0) {
                    return this.mModuleConfig.mUnlocks.containsKey("app");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

    /**
     * Maps the flag to an enum name and goes through the string overload, so server values and
     * cached values take the same path.
     */
    private void setLoginState(boolean earlyAccess){
        // return the enum name for earlyAccess == true || false, this will either be NORMAL or EARLY
        String accessString = earlyAccess ? LoginState.EARLY.name() : LoginState.NORMAL.name();
        setLoginState(accessString);
    }

    /**
     * Matching ignores case; any other string gives NONE.
     */
    private void setLoginState(String accessString){
        if (accessString.equalsIgnoreCase(LoginState.NORMAL.name()))
            this.earlyAccess = LoginState.NORMAL;
        else if (accessString.equalsIgnoreCase(LoginState.EARLY.name()))
            this.earlyAccess = LoginState.EARLY;
        else
            this.earlyAccess = LoginState.NONE;
    }

    @Override
    public void loadUserCredentials() {
        try {
            // Same preferences file that saveUserCredentials writes.
            SharedPreferences loginCache = this.mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE);
            // All five keys must exist, including the user name and password even when a token is
            // cached; otherwise the listener gets FAILED_NO_USERNAME.
            if (loginCache.contains(SOLLARIO_EXPIRES) && loginCache.contains("user") && loginCache.contains("password") && loginCache.contains(SOLLARIO_PUBS) && loginCache.contains(SOLLARIO_EDITIONS)) {
                this.mToken = loginCache.getString(SOLLARIO_TOKEN, null);
                this.publicationsObj = new JSONArray(loginCache.getString(SOLLARIO_PUBS, null));
                this.mPublications = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(this.publicationsObj);

                // With a cached token the stored user name and password are not read.
                if (this.mToken == null || this.mToken.isEmpty()) {
                    this.mUser = loginCache.getString("user", null);
                    this.mPassword = loginCache.getString("password", null);
                }

                // Same acceptance rule as parseResponse: state is restored only with at least one
                // publication or an app-level lock; otherwise nothing is restored and no listener
                // is called.
                if ((this.publicationsObj != null && this.publicationsObj.length() > 0) || this.isAppLevelLock()) {
                    this.mRawExpiryDate = loginCache.getString(SOLLARIO_EXPIRES, null);
                    this.editionsObj = new JSONArray(loginCache.getString(SOLLARIO_EDITIONS, null));
                    this.mEditions = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(this.editionsObj);
                    // A missing customer id is restored as "-1".
                    this.mCustomerID = loginCache.getString(SOLLARIO_CUSTOMERID, "-1");
                    String accessString = loginCache.getString(SOLLARIO_EARLYACCESS, LoginState.NONE.name());
                    this.setLoginState(accessString);
                    this.isLoggedIn = true;

                    // Either logs in again when the cached expiry has passed or reports success
                    // straight away.
                    verifyLogin();
                }
            } else {
                if (this.mExternalListener != null) {
                    this.mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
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
            SharedPreferences loginCache = this.mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = loginCache.edit();

            // Either the token or the user name and password are written; keys saved by an earlier
            // call are not removed.
            if(this.mToken != null && !this.mToken.isEmpty()){
                editor.putString(SOLLARIO_TOKEN, this.mToken);
            } else {
                editor.putString("user", this.mUser);
                editor.putString("password", this.mPassword);
            }

            editor.putString(SOLLARIO_EXPIRES, this.mRawExpiryDate);
            // String.valueOf writes each array's JSON text, or "null" when the array is null.
            editor.putString(SOLLARIO_PUBS, String.valueOf(this.publicationsObj));
            editor.putString(SOLLARIO_EDITIONS, String.valueOf(this.editionsObj));
            editor.putString(SOLLARIO_CUSTOMERID, this.mCustomerID);

            // Left unwritten when unset; loadUserCredentials then falls back to NONE.
            if(this.earlyAccess != null)
                editor.putString(SOLLARIO_EARLYACCESS, this.earlyAccess.name());

            // commit writes synchronously before returning.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ArrayList<String> getCustomCookies(){ return null; }

    /**
     * Logs out the current user and resets the login state
     */
    @Override
    public void logout() {
        // Only in-memory state is reset after the base logout; the lists are cleared in place
        // rather than replaced.
        super.logout();
        try {
            this.isLoggedIn = false;
            this.mRawExpiryDate = null;
            this.mExpiryDate = null;
            this.mToken = null;
            this.mTimeToLive = -1;
            this.mPublications.clear();
            this.mEditions.clear();
            this.publicationsObj = null;
            this.editionsObj = null;
            this.mCustomerID = null;
            this.earlyAccess = LoginState.NONE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public SubscriptionUser getUser () {
        return null;
    }

    /**
     * Exact, case-sensitive match against publication guids when isPublication is true, otherwise
     * against edition guids.
     */
    public boolean canAccess(String guid, boolean isPublication) {
        List<String> list = isPublication ? this.mPublications : this.mEditions;
        return list.contains(guid);
    }

    /**
     * Check if the user is still logged in, logging in again if the authorisation has expired
     */
    @Override
    public void verifyLogin() {
        try {
            // With no expiry string nothing happens and no listener is called.
            if (!TextUtils.isEmpty(this.mRawExpiryDate)) {
                if (this.hasAuthorisationExpired()) {
                    // The renewed login asks for the same publication guids the user already had.
                    String[] arr = this.mPublications.toArray(new String[this.mPublications.size()]);
                    this.login(this.mUser, this.mPassword, this.mExternalListener, arr);
                } else {
                    if (this.mExternalListener != null) {
                        this.mExternalListener.successful();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean hasAuthorisationExpired() {
        try {
            if (!TextUtils.isEmpty(this.mRawExpiryDate)) {
                // mExpiryDate is rebuilt from the raw string on every call.
                this.mExpiryDate = Calendar.getInstance();

                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date date = formatter.parse(this.mRawExpiryDate);
                this.mExpiryDate.setTime(date);

                Calendar calendar = Calendar.getInstance();
                // Expired once now reaches the expiry; e.g. an expiry of 10:00:00 counts as
                // expired at 10:00:00 exactly.
                if (calendar.getTimeInMillis() < this.mExpiryDate.getTimeInMillis()) {
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An empty expiry string or one that fails to parse also counts as expired.
        return true;
    }

    public enum LoginState{
        NONE,
        NORMAL,
        EARLY,
    }
}
