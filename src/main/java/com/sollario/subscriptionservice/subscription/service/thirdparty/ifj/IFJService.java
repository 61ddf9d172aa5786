/*
 * Logs a user into the IFJ service. It builds a login URL from a template in resources, replacing
 * placeholder tokens with the encoded user name and password and setting the digital-sub and
 * prefix flags to 1. It fetches the URL with a SubscriptionGetter, and the reply is parsed as
 * fjapp.api[0].access into a LoginState. NORMAL and EARLY count as logged in: they save the
 * credentials and the access level and call successful. Any other outcome reports
 * FAILED_BAD_USERPASS. loadUserCredentials replays the saved level through the same setLoginState
 * path, so restoring from preferences also fires the external listener.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.ifj;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFJService extends SubscriptionService
{
    private static final String TAG = "IFJService";

    public static final String IFJ_JSON_FJAPP = "fjapp";
    /**
     * The current access level. It is NONE after a failed parse, any unrecognised reply, or
     * logout.
     */
    public LoginState access;
    /**
     * Preference key for the saved access level, stored in the "sollaRioLogin" preferences file.
     */
    public static final String IFJ_ACCESS = "IFJaccess";
    public static final String IFJ_JSON_ACCESS = "access";
    public static final String IFJ_JSON_API = "api";

    public IFJService(Context context, AppConfig_SubscriptionModule config, Listeners.Listener_Services servicesListener)
    {
        super(context, config, servicesListener);
        this.mContext = context;
        // The template the placeholders are replaced in on every login; the stored template itself
        // is never modified.
        this.mRootUrl = context.getString(R.string.urls_ifj_root_url);
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin loginListener)
    {
        // Retries with the stored credentials and passes one empty extra parameter, which the
        // two-name login ignores.
        login(mUser, mPassword,loginListener, "");
    }

    @Override
    public void login(String userName, String password, Listeners.Listener_SubscriptionLogin loginListener, String ... extraParameters)
    {
        // An empty or null user name or password fails synchronously and leaves the stored
        // credentials unchanged; loginListener must not be null on these paths.
        if(!TextUtils.isEmpty(userName))
        {
            if(!TextUtils.isEmpty(password)) {
                this.mUser = userName;
                this.mPassword = password;

                // The placeholder tokens come from string resources, and Uri.encode escapes
                // characters that are reserved in URLs before they are inserted.
                String url = this.mRootUrl.replace(mContext.getString(R.string.ifj_user), Uri.encode(userName));
                url = url.replace(mContext.getString(R.string.ifj_password), Uri.encode(password));
                url = url.replace(mContext.getString(R.string.ifj_isdigitalsub), String.valueOf(1));
                url = url.replace(mContext.getString(R.string.ifj_accprefix), String.valueOf(1));

                this.mSubscriptionGetter = new SubscriptionGetter();
                // The internal listener is created once and then reused by every later getter; it
                // only forwards results to parseResponse.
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

                        }
                    };
                }

                // Replaced on every call, and parseResponse reads this field when a reply arrives,
                // so a reply to an earlier request reaches the most recently registered listener.
                this.mExternalListener = loginListener;
                this.mSubscriptionGetter.mListener = this.mInternalListener;
                this.mSubscriptionGetter.mUrl = url;
                this.mSubscriptionGetter.execute();
            }else{
                loginListener.failed(LOGIN_FAILURE.FAILED_NO_PASSWORD, null);
            }
        }else{
            loginListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
        }
    }

    @Override
    protected void parseResponse(SubscriptionResponse result)
    {
        try
        {
            // Requires status 200 and a non-empty body. A null content throws, and the catch below
            // reports failure.
            if(result != null && result.mStatusCode == 200 && !result.mContent.isEmpty())
            {
                result.mContent = result.mContent.trim();
                JSONObject root = new JSONObject(result.mContent);

                JSONObject fjappObj =  root.optJSONObject(IFJ_JSON_FJAPP);
                if(fjappObj != null)
                {
                    JSONArray apiArr=  fjappObj.optJSONArray(IFJ_JSON_API);

                    if(apiArr != null && apiArr.length() > 0)
                    {
                        // Only the first api entry is consulted; getJSONObject throws if that
                        // entry is not an object, which ends in the catch below.
                        JSONObject api1 = apiArr.getJSONObject(0);
                        if(api1 != null)
                        {
                            // A missing access value defaults to "NONE", which setLoginState
                            // treats as a failure.
                            String accessString = api1.optString(IFJ_JSON_ACCESS, LoginState.NONE.name());
                            setLoginState(accessString);
                            return;
                        }
                    }

                }
            }
            // Reached for a non-200 status, an empty body, a missing fjapp object or an empty api
            // array.
            setLoginState(LoginState.NONE.name());
        }
        catch(Exception ex)
        {
            // Parse errors set NONE and report failure directly, bypassing setLoginState and its
            // log line.
            ex.printStackTrace();
            access = LoginState.NONE;
            if (this.mExternalListener != null) {
                this.mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
            }
        }
    }

    private void loginSuccess()
    {
        this.isLoggedIn = true;
        // setLoginState assigns access before calling this method, so the saved preference holds
        // the new level.
        saveUserCredentials();

        if (this.mExternalListener != null) {
            this.mExternalListener.successful();
        }
    }

    private void setLoginState(String accessString){
        // The comparison ignores case, so "early" maps to EARLY.
        if(accessString.equalsIgnoreCase(LoginState.NORMAL.name())){
            access = LoginState.NORMAL;
            loginSuccess();
        }else if(accessString.equalsIgnoreCase(LoginState.EARLY.name())){
            access = LoginState.EARLY;
            loginSuccess();
        }else{
            access = LoginState.NONE;
            if (this.mExternalListener != null) {
                this.mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
            }
        }

        Log.d(TAG, mUser+": "+access);
    }

    @Override
    protected void saveUserCredentials()
    {
        super.saveUserCredentials();
        // Same preferences file that loadUserCredentials reads; commit writes synchronously.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(IFJ_ACCESS, access.name());
        editor.commit();
    }

    @Override
    public void loadUserCredentials()
    {
        super.loadUserCredentials();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE);

        // Defaults to NONE when nothing was saved. Passing through setLoginState means a saved
        // NORMAL or EARLY saves again and calls successful, while NONE calls failed on any
        // registered listener.
        String accessString = sharedPreferences.getString(IFJ_ACCESS, LoginState.NONE.name());
        setLoginState(accessString);
    }

    @Override
    public ArrayList<String> getCustomCookies()
    {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public void logout()
    {
        super.logout();
        // Resets only the in-memory level after the base logout; the IFJaccess preference is not
        // changed here.
        access = LoginState.NONE;
    }

    @Override
    public void verifyLogin(){
        // Always throws when called.
        throw new UnsupportedOperationException("Not implemented!");
    }

    /**
     * The access levels the service can report; only NORMAL and EARLY count as a successful login.
     */
    public enum LoginState{
        NONE,
        NORMAL,
        EARLY
    }
}
