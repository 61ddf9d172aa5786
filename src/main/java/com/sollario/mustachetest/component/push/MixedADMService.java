/*
 * Handles Amazon Device Messaging callbacks. onMessage reads the message text and id from the
 * intent extras, using keys taken from string resources, and posts a notification whose tap sends
 * a broadcast to ForwardingReceiver. It then sends a package-local broadcast carrying the same two
 * values. onRegistered and onUnregistered report the registration id to InfinityPushSuiteSDK,
 * using the credentials from the app's push config.
 */
package com.sollario.mustachetest.component.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.sollario.infinitypro.component.push.InfinityPushSuiteSDK;
import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.pushsdk.PushSDK;
import com.sollario.pushsdk.adm.SampleADMMessageHandler;

public class MixedADMService extends SampleADMMessageHandler {
    public static final String TAG = "MixedADMService";

    /**
     * Receiver that ADM delivers to; it routes each intent to the MixedADMService handler class.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {
        public MessageAlertReceiver(){
            super(MixedADMService.class);
        }
    }

    public MixedADMService() {
        super(MixedADMService.class.getName());
    }

    public MixedADMService(String className) {
        super(className);
    }

    @Override
    protected void onMessage(Intent intent) {
        try {
            Log.i(TAG, "SampleADMMessageHandler:onMessage");

            String msgKey = getString(R.string.json_data_msg_key);
            String idStamp = getString(R.string.json_data_id);
            String intentAction = getString(R.string.intent_msg_action);

            final Bundle extras = intent.getExtras();
            final String msg = extras.getString(msgKey);
            final String id = extras.getString(idStamp);

            // Missing values are only logged, and processing goes on, so the notification and
            // broadcast may carry nulls.
            if (msg == null || id == null) {
                Log.w(TAG, "SampleADMMessageHandler:onMessage Unable to extract message data." +
                        "Make sure that msgKey and timeKey values match data elements of your JSON message");
            }

            //Post android notification
            postNotification(msgKey, idStamp, intentAction, extras);

            //Broadcast receive
            String msgCategory = getString(R.string.intent_msg_category);
            // Limited to this package and tagged with a category, so only receivers in the app
            // that match both the action and the category get it.
            final Intent bIntent = new Intent();
            bIntent.setAction(intentAction);
            bIntent.setPackage(getPackageName());
            bIntent.addCategory(msgCategory);
            bIntent.putExtra(msgKey, msg);
            bIntent.putExtra(idStamp, id);
            sendBroadcast(bIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void postNotification(String msgKey, String idStamp, String intentAction, Bundle extras){
        try{
            Context context = getApplicationContext();

            //Get notification icon image
            String uri = context.getString(R.string.pushIcon);
            // Because defType is null, the resource string must include its type. getIdentifier
            // returns 0 when no resource matches.
            int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());

            final String msg = extras.getString(msgKey);
            final String id = extras.getString(idStamp);
            String richPush = extras.getString(context.getString(R.string.json_richPush_gcm));
            String deepLinkUrl = extras.getString(context.getString(R.string.json_deepLink_gcm));

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(imageResource);
            mBuilder.setContentTitle(getString(R.string.app_name));
            mBuilder.setContentText(msg);
            mBuilder.setAutoCancel(true);

            Intent notificationIntent = new Intent(context, ForwardingReceiver.class);

            Bundle bundle = new Bundle();
            // These checks look only at the key names; the values put here may still be null.
            if (!TextUtils.isEmpty(idStamp)) {
                bundle.putString(idStamp, id);
            }

            if (!TextUtils.isEmpty(msgKey)) {
                bundle.putString(msgKey, msg);
            }

            if (richPush != null) {
                bundle.putString(context.getString(R.string.json_richPush_gcm), richPush);
            }

            if (deepLinkUrl != null) {
                bundle.putString(context.getString(R.string.json_deepLink_gcm), deepLinkUrl);
            }

            // Adding the id makes each message's intent distinct. For example, id "17" yields the
            // action intentAction followed by "17", so its PendingIntent is separate from those of
            // other ids.
            notificationIntent.setAction(intentAction + id);
            notificationIntent.putExtra("pushNotification", bundle);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT means a later message with the same id
            // reuses this PendingIntent and replaces its extras.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // A missing or non-numeric id makes parseInt throw; the catch then skips posting. A
            // repeated id replaces the earlier notification.
            int notificationId = Integer.parseInt(id);
            mNotificationManager.notify(notificationId, mBuilder.build());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        try{
            Log.i(TAG, "onRegistered - " + newRegistrationId);

            //Register with PushSDK
            PushSuiteConfig pushSuiteConfig = MustacheApplication.getPushSuiteConfig();
            // Sends the new ADM registration id with the key, secret and app id from the app's
            // push config, marked as an Amazon device.
            InfinityPushSuiteSDK.registerWithServer(
                    getApplicationContext(),
                    newRegistrationId,
                    pushSuiteConfig.mKey,
                    pushSuiteConfig.mSecret,
                    pushSuiteConfig.mAppId,
                    "",
                    PushSDK.AMAZON);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onUnregistered(String registrationId) {
        try{
            Log.i(TAG, "onUnregistered - " + registrationId);

            // Reports the removed registration id so the server can forget this Amazon device.
            InfinityPushSuiteSDK.unregisterFromServer(getApplicationContext(), registrationId, PushSDK.AMAZON);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onRegistrationError(String error) {
        // Only logged here; no retry is attempted.
        Log.e(TAG, "onRegistrationError - " + error);
    }
}
