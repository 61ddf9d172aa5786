/*
 * Base class for login providers. It holds credentials, login state and the module configuration,
 * and keeps user name and password in a SharedPreferences file so that loadUserCredentials can
 * restore what saveUserCredentials wrote. Subclasses supply the network side through login,
 * verifyLogin and parseResponse, and the protected getter and poster fields are available to them
 * for that. hasUnlocks answers true only once isLoggedIn is set, and logout clears both the file
 * and the in-memory state. Several public methods return fixed default answers that a subclass can
 * override.
 */
package com.sollario.subscriptionservice.subscription.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionPoster;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;

import java.util.ArrayList;
import java.util.Locale;

public abstract class SubscriptionService {
    /**
     * Public so other code can open the same store; logout removes every key in it.
     */
    public static final String FILE_USER_LOGIN = "sollaRioLogin";

    protected static final String SOLLARIO_USER = "user";
    protected static final String SOLLARIO_PASS = "password";

    /**
     * An AsyncTask can execute only once, so each request needs a new task object here.
     */
    protected SubscriptionGetter mSubscriptionGetter;
    protected SubscriptionPoster mSubscriptionPoster;

    public String mUser;
    public String mPassword;
    protected String mRootUrl;

    protected Context mContext;
    /**
     * Plain flags; logout resets only isLoggedIn among them.
     */
    public boolean isLoggedIn, isVerifyingLogin, hasCommentsToken;

    protected AppConfig_SubscriptionModule mModuleConfig;
    protected SubscriptionHttp.HttpResponseListener mInternalListener;
    protected Listeners.Listener_Services mServicesListener;

    public Listeners.Listener_SubscriptionLogin mExternalListener;

    /**
     * Only stores references; no credentials are read until loadUserCredentials is called.
     */
    public SubscriptionService(Context sContext, AppConfig_SubscriptionModule moduleConfig,
                               Listeners.Listener_Services listener) {
        try {
            mModuleConfig = moduleConfig;
            mContext = sContext;
            mServicesListener = listener;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadUserCredentials() {
        try {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences settings = mContext.getSharedPreferences(FILE_USER_LOGIN, 0);
            // Both keys must exist. With only one present, the in-memory values are left
            // unchanged.
            if (settings.contains(SOLLARIO_USER) && settings.contains(SOLLARIO_PASS)) {
                mUser = settings.getString(SOLLARIO_USER, null);
                mPassword = settings.getString(SOLLARIO_PASS, null);
            }
        } catch (Exception sException) {
            sException.printStackTrace();
        }
    }

    protected void saveUserCredentials() {
        try {
            SharedPreferences settings = mContext.getSharedPreferences(FILE_USER_LOGIN, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SOLLARIO_USER, mUser);
            editor.putString(SOLLARIO_PASS, mPassword);
            // apply writes asynchronously, whereas logout uses commit, which writes before
            // returning.
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void logout() {
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(SubscriptionService.FILE_USER_LOGIN, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
            isLoggedIn = false;
            mUser = null;
            mPassword = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean hasUnlocks(String sKey) {
        try {
            if (isLoggedIn && mModuleConfig != null) {
                if (mModuleConfig.mUnlocks != null && mModuleConfig.mUnlocks.size() > 0) {
                    // Only key presence counts, so a key mapped to false still unlocks. The lookup
                    // key is lower-cased with the English locale, so "Premium" becomes "premium"
                    // and matches only a lower-case map key. A null sKey throws inside the try and
                    // yields false.
                    return mModuleConfig.mUnlocks.containsKey(sKey.toLowerCase(Locale.ENGLISH));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Default: never expired unless a subclass overrides this.
     */
    public boolean hasAuthorisationExpired() {
        return false;
    }

    public boolean hasLocks(String sKey) {
        return false;
    }

    public void resetUserPassword(String user, Listeners.Listener_SubscriptionLogin listener) {
        Log.w(getClass().getSimpleName(), "Error - resetUserPassword not impleemented");
    }

    /**
     * The default reports success at once, with -1 as the second argument and no purchase flow; a
     * null listener is ignored.
     */
    public void checkSinglePurchaseOption(Activity origin, String guid, Listeners.Listener_PaymentResponse listener) {
        if(listener != null) {
            try {
                listener.onSuccess(guid, -1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public SubscriptionUser getUser() {
        Log.w(getClass().getSimpleName(), "Error - getUser not impleemented");
        return null;
    }

    /**
     * Subclasses interpret the result of their HTTP task here; its mContent can be null when the
     * response had no body.
     */
    protected abstract void parseResponse(SubscriptionResponse subscriptionResponse);

    public abstract void verifyLogin();

    /**
     * The base class gives sExtraArgs no meaning; its use is up to each provider.
     */
    public abstract void login(String user, String pass,  Listeners.Listener_SubscriptionLogin listener, String ... sExtraArgs);

    public abstract void login(Listeners.Listener_SubscriptionLogin listener);

    public abstract ArrayList<String> getCustomCookies();

    public enum LOGIN_FAILURE {
        FAILED_NO_USERNAME,
        FAILED_NO_PASSWORD,
        FAILED_BAD_USERPASS,
        FAILED_NO_SUBSCRIPTION,
        FAILED_INVALID,
        FAILED_BAD_RESPONSE,
        FAILED_CUSTOM
    }
}
