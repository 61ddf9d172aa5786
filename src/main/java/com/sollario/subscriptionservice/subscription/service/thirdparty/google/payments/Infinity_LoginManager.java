/*
 * Logs a user in against a configurable URL and turns the JSON reply into subscription entries
 * held by the base manager. The login overloads store the URL and an optional third credential in
 * fields, then the three-argument login builds an Infinity_LoginPoster from those fields and runs
 * it in the background. That means the fields must be set before that login runs. When the poster
 * finishes, loginResult grants access in one of two ways: an end date applied to the universal
 * subscription, or one entry per logged-in publication. It saves the credentials on success and
 * calls the listener's failure otherwise.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.google.payments;

import android.app.Application;
import android.content.Context;

import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;
import com.sollario.subscriptionsdk.managers.login.PS_LoginPoster;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Infinity_LoginManager extends PS_LoginManager
{
    private static final long serialVersionUID = 5251099801791593363L;
    /**
     * Assigned in initialise from the context's application context, so it stays null until
     * initialise has run.
     */
    protected Application application;

    /**
     * Read by the three-argument login each time it builds a poster, and kept between calls.
     */
    public String infinityURL;
    /**
     * Not cleared after a login, so a later call through the four-argument overload reuses
     * whatever third credential an earlier call set.
     */
    public String thirdCredential;

    @Override
    public void initialise(Context context)
    {
        super.initialise(context);
        // Read after super.initialise; on Android getApplicationContext returns the Application
        // object, which makes the cast valid.
        application = (Application) mContext.getApplicationContext();
    }

    /**
     * Sets only the URL before delegating, so thirdCredential keeps its previous value, or null if
     * none was ever set.
     */
    public void login(String _infinityURL, String username, String password, LoginListener listener)
    {
        this.infinityURL = _infinityURL;
        login(username, password, listener);
    }

    /**
     * Sets the third credential first, then chains through the four-argument overload, which sets
     * the URL and starts the request.
     */
    public void login(String _infinityURL, String username, String password, String _thirdCredential, PS_LoginManager.LoginListener listener)
    {
        this.thirdCredential = _thirdCredential;
        login(_infinityURL, username, password, listener);
    }

    @Override
    public void login(final String username, final String password, final LoginListener listener)
    {
        // The device ID is passed as an empty string, and execute runs the request asynchronously,
        // so this method returns before any result arrives.
        new Infinity_LoginPoster(infinityURL, username, password, thirdCredential,
                mApplicationPackage, "", new PS_LoginPoster.HttpRetrieverListener()
        {
            @Override
            public void finished(String result)
            {
                try
                {
                    loginResult(username, password, result, listener);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void cancelled()
            {
                try
                {
                    // A cancelled request reaches the listener as a failure with an empty message.
                    if (listener != null){listener.failure("");}
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).execute();
    }

    @Override
    protected void loginResult(String username, String password, String result, LoginListener listener)
    {
        try
        {
            // A destroyed manager skips parsing entirely and falls through to the failure call
            // after this block.
            if (!isDestroyed)
            {
                // Runs before any parsing, so whatever clear resets happens even when this login
                // then fails.
                clear();
                try
                {
                    JSONObject root = new JSONObject(result);
                    if (root != null)
                    {
                        JSONObject applicationObj = root.optJSONObject("application");
                        if (applicationObj != null)
                        {
                            // A missing or false access flag logs out and reports a failure with a
                            // message, returning before end date or publications are read.
                            Boolean access = applicationObj.optBoolean("access", false);
                            if(!access)
                            {
                                logout();
                                if (listener != null){listener.failure("Login was unsuccessful.");}
                                return;
                            }

                            // optString yields an empty string when the key is absent. A non-empty
                            // end date wins outright: for example
                            // {"application":{"access":true,"enddate":"E"}} stores one
                            // UNIVERSAL_SUB entry with end date E, and the publications are never
                            // looked at.
                            String endDate = applicationObj.optString("enddate");
                            if (!endDate.isEmpty())
                            {
                                PS_SubscriptionPurchase sub = new PS_SubscriptionPurchase(UNIVERSAL_SUB,endDate);
                                put(UNIVERSAL_SUB, sub);

                                saveLogin(username, password);
                                if (listener != null){listener.success();}
                                return;
                            }

                            // Read from the root object rather than from application, and only
                            // reached when the end date is empty, so each publication entry gets
                            // an empty end date.
                            JSONArray pubArray = root.optJSONArray("publications");
                            if(pubArray != null)
                            {
                                int length = pubArray.length();
                                int successCount = 0;
                                JSONObject pubObj;
                                for (int i = 0; i < length; i++)
                                {
                                    pubObj = pubArray.optJSONObject(i);
                                    if (pubObj != null && pubObj.optBoolean("loggedin", false))
                                    {
                                        String pubGuid = pubObj.optString("publicationguid");
                                        // A publication without a guid is stored under
                                        // UNIVERSAL_SUB.
                                        if (pubGuid.isEmpty()){pubGuid = UNIVERSAL_SUB;}

                                        PS_SubscriptionPurchase sub = new PS_SubscriptionPurchase(pubGuid,endDate);
                                        put(pubGuid, sub);
                                        successCount++;
                                    }
                                }

                                // For example, three publications where only one has loggedin true
                                // give successCount 1, which is enough to save the login and
                                // report success.
                                if (successCount > 0)
                                {
                                    saveLogin(username, password);
                                    if (listener != null){listener.success();}
                                    return;
                                }
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Malformed JSON, including the empty string the poster returns on a network
                    // error, ends up here and then in the failure call below.
                    e.printStackTrace();
                }
            }
            // Reached when the manager is destroyed, when the application object is missing, when
            // the JSON fails to parse, or when there is no end date and no logged-in publication.
            if (listener != null){listener.failure("");}
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
