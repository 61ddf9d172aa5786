/*
 * Receives GCM broadcasts and turns regular data messages into system notifications, but only once
 * PushSDK reports the device as registered. A notification tap sends the message's id, text and
 * optional rich-push and deep-link values to ForwardingReceiver. Send-error and deleted-message
 * types are ignored. Ordered broadcasts are always answered with RESULT_OK, while getActivity
 * names MixedMainActivity for the base receiver.
 */
package com.sollario.mustachetest.component.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.pushsdk.PushSDK;
import com.sollario.pushsdk.gcm.GCMBroadcastReceiver;

public class MixedGCM_Receiver extends GCMBroadcastReceiver {
    public static final String TAG = "GCM_Receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);

            // Send-error and deleted-message types are deliberately ignored; both branches are
            // empty.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            }
            else{
                // "gcm" is the message type GCM reports for a regular data message.
                if("gcm".equals(messageType)){
                    sendNotification(context, intent);
                }
            }
            // Result codes only travel along ordered broadcasts, hence the check.
            if(isOrderedBroadcast()){
                this.setResultCode(Activity.RESULT_OK);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected Class getActivity(){
        return MixedMainActivity.class;
    }

    /**
     * One fixed channel id shared by every notification this receiver posts.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";

    protected void sendNotification(Context ctx, Intent intent){
        try
        {
            // Messages that arrive before the device is registered with PushSDK produce no
            // notification.
            if(PushSDK.isDeviceRegistered(ctx)){
                //Get notification icon image
                String uri = ctx.getString(R.string.pushIcon);
                int imageResource = ctx.getResources().getIdentifier(uri, null, ctx.getPackageName());

                final String id = intent.getStringExtra(ctx.getString(R.string.json_id_gcm));
                final String msg = intent.getStringExtra(ctx.getString(R.string.json_message_gcm));
                String richPush = intent.getStringExtra(ctx.getString(R.string.json_richPush_gcm));
                String deepLinkUrl = intent.getStringExtra(ctx.getString(R.string.json_deepLink_gcm));

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
                mBuilder.setContentTitle(ctx.getString(R.string.app_name));
                mBuilder.setContentText(msg);
                mBuilder.setAutoCancel(true);

                // On API 21 and later, the alternative icon replaces imageResource, so it is used
                // as both the large and the small icon. Older versions keep pushIcon as the small
                // icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //Use the alternative icon for both the small and large icons
                    uri = ctx.getString(R.string.pushIconalt);
                    imageResource =  ctx.getResources().getIdentifier(uri, null, ctx.getPackageName());
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), imageResource));
                }

                mBuilder.setSmallIcon(imageResource);

                // The id and message are always added, even when null. Rich-push and deep-link
                // values are added only when present.
                Bundle bundle = new Bundle();
                bundle.putString(ctx.getString(R.string.json_id_gcm), id);
                bundle.putString(ctx.getString(R.string.json_message_gcm), msg);

                if (richPush != null) {
                    bundle.putString(ctx.getString(R.string.json_richPush_gcm), richPush);
                }

                if (deepLinkUrl != null) {
                    bundle.putString(ctx.getString(R.string.json_deepLink_gcm), deepLinkUrl);
                }

                Intent notificationIntent = new Intent(ctx, ForwardingReceiver.class);
                notificationIntent.putExtra("pushNotification", bundle);


                // Unlike the ADM path, the action here is not unique per message. Each
                // notification uses its numeric id as the request code, so it gets its own
                // PendingIntent and a tap delivers that message's extras.
                int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Below API 21, any existing PendingIntent for the same request code is
                    // cancelled and a new one is created.
                    pendingIntentFlag = PendingIntent.FLAG_CANCEL_CURRENT;
                }

                // A missing or non-numeric id makes parseInt throw, the catch skips the
                // notification, and nothing is posted.
                final PendingIntent contentIntent = PendingIntent.getBroadcast(ctx, Integer.parseInt(id), notificationIntent, pendingIntentFlag);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setTicker(msg);
                NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String channelId = NOTIFICATION_CHANNEL_ID;
                    // From Android 8, a notification needs a channel; creating the same id again
                    // leaves a single channel for that id.
                    String channelName = ctx.getResources().getString(R.string.app_name) + "_Notifications";

                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                    mBuilder.setChannelId(channelId);
                }
                // Using the id as the notification id means a message with an id already shown
                // replaces that notification.
                mNotificationManager.notify(Integer.parseInt(id), mBuilder.build());
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
