/*
 * Sends requests to a remote purchase API through static helpers. Each helper chooses a production
 * or stage base URL from the global sandbox flag and then runs an asynchronous poster or
 * retriever. Write calls post a JSON body of bundle, user, product and token fields and report
 * finished or failed to an APIFinishedListener. Read calls fetch a path built from platform, user
 * or device and parse the JSON reply into models through JSON_Helper. Platform code 1 selects the
 * Amazon paths and any other value the Google ones. Cancellation and unparseable replies end in
 * the listener's fail method or in onVerified(null).
 */
package com.sollario.subscriptionsdk.api;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.sollario.httputils.PS_HttpPoster;
import com.sollario.httputils.PS_HttpRetriever;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.TXLogger;
import com.sollario.subscriptionsdk.json.JSON_Helper;
import com.sollario.subscriptionsdk.models.PS_EditionPurchase;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_Helper {

    /**
     * Production base URL; every endpoint path is appended either to this or to STAGE_API_URL.
     */
    public static final String API_URL = "https://mobileapi.vendor.example/api";
    public static final String STAGE_API_URL = "https://stage.mobileapi.vendor.example/api";

    public interface APIListener{
        void onFinished();
    }

    /**
     * Receives the parsed subscription, or null after a cancel or a JSON failure.
     */
    public interface VerifySubscriptionListener{
        void onVerified(final PS_SubscriptionPurchase verifiedSubscription);
    }

    //region Common
    private static boolean debug = false;

    public static void log(final String message){

        if( debug ){
          // Concatenating with "" turns a null message into the text "null" instead of passing
          // null to Log.d.
          Log.d("APIHelper", "" + message);
        }
    }

    //end region

    //region Google

    public static void addGoogleSinglePurchase(final Context context, final String bundle_id, final String mCurrentUser, final String product_id, final String token, final String edid_guid, final String orderID, final PS_Misc.APIFinishedListener listener) {

        String url = API_URL + "/google/singlepayment";

        // Set from the Amazon purchasing service's sandbox flag when user data arrives; when true,
        // every endpoint here uses the stage base.
        if(PS_SubscriptionManager.SANDBOX) {
            url = STAGE_API_URL + "/google/singlepayment";
        }
        log(url);

        TXLogger.recordActivity(context, "addGoogleSinglePayment, url:" + url);

        try{
            final JSONObject postObject = new JSONObject();
            postObject.put("bundle_id", bundle_id);
            postObject.put("user_id", mCurrentUser);
            postObject.put("product_id", product_id);
            postObject.put("purchase_token", token);
            postObject.put("purchase_guid", edid_guid);
            postObject.put("order_id", orderID);

            TXLogger.recordActivity(context, "addGoogleSinglePayment, postObject:" + postObject.toString());
            log(postObject.toString());

            final PS_HttpPoster poster = new PS_HttpPoster(url, postObject, new PS_HttpPoster.HttpPosterListener() {
                @Override
                public void finished(String result) {
                    TXLogger.recordActivity(context, "addGoogleSinglePayment:finished, result:" + result);
                    log(result);

                    // The reply body is only logged, not inspected; reaching finished is reported
                    // as success.
                    listener.finished();
                }

                @Override
                public void cancelled() {
                    TXLogger.recordActivity(context, "addGoogleSinglePayment:cancelled");
                    listener.failed();
                }
            });

            poster.execute();
        } catch (JSONException e){
            e.printStackTrace();
            // Reached only if building the body fails; no request is sent and the listener gets
            // failed.
            listener.failed();
        }
    }

    //endregion

    //region Amazon

    public static void addAmazonSinglePurchase(final Context context, final String bundle_id, final String mCurrentUser, final String product_id, final String token, final String edid_guid,  final PS_Misc.APIFinishedListener listener) {
        // Same flow as the Google single-payment call, but the body has no order id.
        String url = API_URL + "/amazon/singlepayment";
        if(PS_SubscriptionManager.SANDBOX) {
            url = STAGE_API_URL + "/amazon/singlepayment";
        }
        log(url);

        TXLogger.recordActivity(context, "addAmazonSinglePayment, url:" + url);

        try{
            final JSONObject postObject = new JSONObject();
            postObject.put("bundle_id", bundle_id);
            postObject.put("user_id", mCurrentUser);
            postObject.put("product_id", product_id);
            postObject.put("purchase_token", token);
            postObject.put("purchase_guid", edid_guid );

            TXLogger.recordActivity(context, "addAmazonSinglePayment, postObject:" + postObject.toString());

            log(postObject.toString());

            final PS_HttpPoster poster = new PS_HttpPoster(url, postObject, new PS_HttpPoster.HttpPosterListener() {
                @Override
                public void finished(String result) {
                    TXLogger.recordActivity(context, "addAmazonSinglePayment:finished, result:" + result);

                    log(result);
                    listener.finished();
                }

                @Override
                public void cancelled() {
                    TXLogger.recordActivity(context, "addAmazonSinglePayment:cancelled");
                    listener.failed();
                }
            });

            poster.execute();
        } catch (JSONException e){
            e.printStackTrace();
            listener.failed();
        }
    }

    //endregion

    //region Single Pay
    public static void getSinglePurchase(final Context context, final String mCurrentUser, final int mPlatform, final String packageName, final PS_Misc.GetSinglePurchasesListener listener) {

        String platform = "google";
        // platform 1 is Amazon
        if(mPlatform == 1){
            platform = "amazon";
        }

        // The user id goes into the URL path Base64-encoded; for example, "ab" becomes "YWI=".
        final String emailAddress = encodeBase64(mCurrentUser);

        // Example with platform 1 and user "ab": the path becomes
        // /amazon/singlepayment/userid/YWI=/package/ followed by the package name.
        String url = API_URL + "/" + platform + "/singlepayment/userid/" + emailAddress + "/package/" + packageName;
        if(PS_SubscriptionManager.SANDBOX) {
            url = STAGE_API_URL + "/" + platform + "/singlepayment/userid/" + emailAddress + "/package/" + packageName;
        }

        log(url);
        TXLogger.recordActivity(context, "get" + platform + "SinglePayments, url:" + url);

        final PS_HttpRetriever retriever = new PS_HttpRetriever(context, url, new PS_HttpRetriever.HttpRetrieverListener() {

            @Override
            public void finished(final String result) {

                // The platform name is recomputed inside the callback because the outer local is
                // not final.
                String platform = "google";

                if(mPlatform == 1){
                    platform = "amazon";
                }
                try{

                    TXLogger.recordActivity(context, "get" + platform + "SinglePayments:finished, result:" + result);

                    // The reply must be a JSON array; an object or an empty body fails parsing and
                    // ends in onFail.
                    final JSONArray jArray = new JSONArray(result);
                    final ArrayList<PS_EditionPurchase> singleEdition = JSON_Helper.parseSinglePayment(jArray);

                    listener.onSuccess(singleEdition);
                } catch(JSONException e){
                    e.printStackTrace();

                    // A parse failure is logged with the same text as a cancel.
                    TXLogger.recordActivity(context, "get" + platform + "SinglePayments:cancelled");
                    listener.onFail();
                }
            }

            @Override
            public void cancelled() {

                String platform = "google";

                if(mPlatform == 1){
                    platform = "amazon";
                }

                // Here onFail runs before the log entry, unlike the parse-failure path.
                listener.onFail();

                TXLogger.recordActivity(context, "get" + platform + "SinglePayments:cancelled");
            }

        });

        retriever.execute();
    }

    //endregion

    //region Subscription

    public static void addGoogleSubscription(final Activity context, final String packageName, final String mCurrentUser, final String product_id, final String token, final String orderID,final PS_Misc.APIFinishedListener listener) {
        String url = API_URL + "/google/subscription/add";
        if(PS_SubscriptionManager.SANDBOX) {
            url = STAGE_API_URL + "/google/subscription/add";
        }
        log(url);

        TXLogger.recordActivity(context, "addGoogleV3Subscription, url:" + url);

        try{
            final JSONObject postObject = new JSONObject();
            postObject.put("bundle_id", packageName);
            postObject.put("user_id", mCurrentUser);
            postObject.put("product_id", product_id);
            postObject.put("purchase_token", token);
            // Unlike single payments, subscriptions send no purchase_guid.
            postObject.put("order_id", orderID);

            log(postObject.toString());

            TXLogger.recordActivity(context, "addGoogleV3Subscription, postObject:" + postObject.toString());
            final PS_HttpPoster poster = new PS_HttpPoster(url, postObject, new PS_HttpPoster.HttpPosterListener() {
                @Override
                public void finished(String result) {
                    log(result);

                    TXLogger.recordActivity(context, "addGoogleV3Subscription:finished, result:" + result);
                    listener.finished();
                }

                @Override
                public void cancelled() {
                    TXLogger.recordActivity(context, "addGoogleV3Subscription:cancelled");
                    listener.failed();
                }
            });

            poster.execute();
        } catch (JSONException e){
            e.printStackTrace();
            listener.failed();
        }
    }

    public static void verifyAmazonSubscription(final String product_id, final String user_id, final String purchase_token, final String bundle_id, final Context context, final VerifySubscriptionListener listener) {
        String url = API_URL + "/amazon/subscription";
        if(PS_SubscriptionManager.SANDBOX) {
            url = STAGE_API_URL + "/amazon/subscription";
        }
        log(url);

        TXLogger.recordActivity(context, "verifyAmazonSubscription, url:" + url);

        try{
            final JSONObject postObject = new JSONObject();
            postObject.put("bundle_id", bundle_id);
            postObject.put("user_id", user_id);
            postObject.put("product_id", product_id);
            postObject.put("purchase_token", purchase_token);

            // dev_mode is added only in sandbox, matching the stage URL chosen above.
            if(PS_SubscriptionManager.SANDBOX) {
                postObject.put("dev_mode", true);
            }

            TXLogger.recordActivity(context, "verifyAmazonSubscription, postObject:" + postObject.toString());

            final PS_HttpPoster poster = new PS_HttpPoster(url, postObject, new PS_HttpPoster.HttpPosterListener() {
                @Override
                public void finished(String result) {
                    try{
                        TXLogger.recordActivity(context, "verifyAmazonSubscription:finished, result:" + result);
                        final JSONObject jsonObj = new JSONObject(result);
                        final PS_SubscriptionPurchase verifiedSubscription = JSON_Helper.parseJSONSubscription(jsonObj);

                        listener.onVerified(verifiedSubscription);
                    }catch (JSONException e){
                        e.printStackTrace();
                        // A reply that is not a JSON object ends in onVerified(null), the same as
                        // a cancel.
                        listener.onVerified(null);
                    }
                }

                @Override
                public void cancelled() {
                    TXLogger.recordActivity(context, "verifyAmazonSubscription:cancelled");
                    listener.onVerified(null);
                }
            });

            poster.execute();
        } catch (JSONException e){
            e.printStackTrace();
            listener.onVerified(null);
        }
    }

    public static void checkLegacySubscription(final String bundle_id, final Context context, final VerifySubscriptionListener listener) {

        // Identifies the caller by the derived device id, not by a user id; in sandbox,
        // getDeviceID runs a second time and yields the same value on the same device.
        String url = API_URL + "/legacy/bundleid/" + bundle_id + "/deviceid/" + getDeviceID(context);
        if(PS_SubscriptionManager.SANDBOX) {
            url = STAGE_API_URL + "/legacy/bundleid/" + bundle_id + "/deviceid/" + getDeviceID(context);
        }
        log(url);

        // Unlike the other calls, this one records no TXLogger entries; only log() is used.
        PS_HttpRetriever retriever = new PS_HttpRetriever(context, url, new PS_HttpRetriever.HttpRetrieverListener() {
            @Override
            public void finished(String result) {
                try{
                    final JSONObject jsonObj = new JSONObject(result);
                    final PS_SubscriptionPurchase verifiedSubscription = JSON_Helper.parseJSONSubscription(jsonObj);

                    listener.onVerified(verifiedSubscription);
                }catch (JSONException e){
                    e.printStackTrace();
                    listener.onVerified(null);
                }
            }

            @Override
            public void cancelled() {
                listener.onVerified(null);
            }
        });


        retriever.execute();
    }

    /**
     * Builds a UUID from three device identifiers. The high 64 bits are the ANDROID_ID hash. The
     * low 64 bits combine the telephony device id hash, shifted into the top 32 bits, with the SIM
     * serial hash.
     */
    protected static String getDeviceID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns null results into the text "null", so hashCode can still be
        // called.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The serial hash is widened to long with sign extension before the OR. When it is
        // negative, all upper 32 bits are set; for example, a hash of -1 gives a low half of
        // 0xFFFFFFFFFFFFFFFF whatever the device hash is.
        final UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        final String deviceId = deviceUuid.toString();
        return deviceId;
    }

    //endregion

    //region Common
    public static void getProducts(final int platform, final String bundle_id, final Context context, final PS_Misc.GetProductsListener listener) {

        String platformString = "google";
        // platform 1 is Amazon
        if(platform == 1){
            platformString = "amazon";
        }
        String url = API_URL + "/"+ platformString + "/products/bundleid/" + bundle_id;
        if(PS_SubscriptionManager.SANDBOX) {
          url =  STAGE_API_URL + "/"+ platformString + "/products/bundleid/" + bundle_id;
        }
        log(url);

        PS_HttpRetriever retriever = new PS_HttpRetriever(context, url, new PS_HttpRetriever.HttpRetrieverListener() {
            @Override
            public void finished(String result) {

                try{

                    // The reply must be a JSON array of products; anything else ends in onFail.
                    final JSONArray jsonObj = new JSONArray(result);
                    listener.onSuccess(JSON_Helper.parseJSONProducts(jsonObj));
                }catch (JSONException e){
                    e.printStackTrace();
                    listener.onFail();
                }
            }

            @Override
            public void cancelled() {
                listener.onFail();
            }
        });

        retriever.execute();
    }

    private static String encodeBase64(final String currentUser) {

        String emailAddress;
        try {
            // Base64.DEFAULT ends its output with a newline, and trim removes it. Trim only strips
            // the ends, so line breaks that DEFAULT inserts inside long outputs stay in place.
            emailAddress = Base64.encodeToString(currentUser.getBytes("UTF-8"), Base64.DEFAULT);
            emailAddress = emailAddress.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // With an empty result, the userid segment of the URL is empty.
            emailAddress = "";
        }

        return emailAddress;
    }
    //endregion
}
