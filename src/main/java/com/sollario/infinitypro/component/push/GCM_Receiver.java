/*
 * Receives GCM broadcasts and turns ordinary data messages into status-bar notifications, but only
 * while a registration ID is stored. onReceive sorts the broadcast by message type and hands data
 * messages to sendNotification. sendNotification builds the notification, packs the id, message
 * and optional rich-push fields into a bundle, and targets the activity chosen by getActivity.
 */
package com.sollario.infinitypro.component.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.pushsdk.gcm.GCMBroadcastReceiver;

public class GCM_Receiver extends GCMBroadcastReceiver {		
	
	public final static String TAG = "GCM_Receiver";

	@Override
    public void onReceive(Context context, Intent intent) {
		// Any exception, including a bad id in sendNotification, is printed and swallowed, so the
		// result code is then left unset.
		try
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
	        String messageType = gcm.getMessageType(intent);
	        // Send-error and deleted-message broadcasts are accepted but produce no notification.
	        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	        	
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	        	
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	        	sendNotification(context, intent);
	        }
	        setResultCode(Activity.RESULT_OK);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
	
	protected void sendNotification(Context ctx, Intent intent) {
		// isDeviceRegistered ignores the stored app version, so an ID saved under an older build
		// still allows notifications.
		if(InfinityPushSDK.isDeviceRegistered(ctx))
		{
			String uri = ctx.getString(R.string.pushIcon);
	        // getIdentifier returns 0 when the name from pushIcon matches no resource.
	        int imageResource = ctx.getResources().getIdentifier(uri, null, ctx.getPackageName());
	        // The id must be a decimal int, because it is parsed as the request code and
	        // notification id. For example, "42" gives both values 42, and a later push with id
	        // "42" replaces that notification. A null or non-numeric id throws
	        // NumberFormatException, which onReceive catches, so nothing is shown.
	        String id = intent.getStringExtra(ctx.getString(R.string.json_id_gcm));
	        String msg = intent.getStringExtra(ctx.getString(R.string.json_message_gcm));
	        String richPush = intent.getStringExtra(ctx.getString(R.string.json_richPush_gcm));
	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
	        mBuilder.setContentTitle(ctx.getString(R.string.app_name));
	        mBuilder.setContentText(msg);
	        mBuilder.setAutoCancel(true);
	
	        	
	    	mBuilder.setSmallIcon(imageResource);

	    	
	    	Bundle pushBundle = new Bundle();
	        pushBundle.putString(ctx.getString(R.string.json_id_gcm), id);
	        pushBundle.putString(ctx.getString(R.string.json_message_gcm), msg);
	        if(richPush != null)
	        	pushBundle.putString(ctx.getString(R.string.json_richPush_gcm), richPush);
	        Intent notificationIntent = new Intent(ctx,getActivity());
	        // The receiving activity reads the push fields from this "pushNotification" bundle
	        // extra.
	        notificationIntent.putExtra("pushNotification", pushBundle);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The notification id is the request code, so each notification keeps its own
			// PendingIntent; FLAG_UPDATE_CURRENT refreshes it when an id repeats.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, Integer.parseInt(id), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
	
			mBuilder.setTicker(msg);
			NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(Integer.parseInt(id), mBuilder.build());
		}
	}
	
	protected Class getActivity()
	{
		return InfinityProApplication.getMainActivity();
	}
}
