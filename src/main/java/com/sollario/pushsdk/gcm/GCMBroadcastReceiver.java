package com.sollario.pushsdk.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sollario.pushsdk.R;

/**
 * Receives GCM intents and turns data messages into status-bar notifications. Send-error and
 * deleted types are only logged.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
	/**
	 * This constant is never used for posting: notifications use the parsed message id instead.
	 */
	public static final int NOTIFICATION_ID = 1;

	private String mMessage;
	private String mId;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			final String messageType = gcm.getMessageType(intent);

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.d("Joss", "Message errored");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.d("Joss", "Message deleted");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// The message and id extras are read using keys from string resources, so they
				// must match the payload's field names.
				sendNotification(context, 
						intent.getStringExtra(context.getString(R.string.json_message_gcm)),
						intent.getStringExtra(context.getString(R.string.json_id_gcm)));


			}

			// Reached only if nothing above threw, because the catch below skips setting the
			// result code.
			setResultCode(Activity.RESULT_OK);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Sends a message to the device's status bar.
	 * 
	 * @param ctx Context
	 * @param message Message to post into notification.
	 * @param id Id representing this message.
	 */
	protected void sendNotification(final Context ctx, final String message, final String id) {
		try {
			String uri = ctx.getString(R.string.pushIcon);
			int imageResource = ctx.getResources().getIdentifier(uri, null, ctx.getPackageName());

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
			mBuilder.setContentTitle(ctx.getString(R.string.app_name));
			mBuilder.setContentText(message);
			mBuilder.setAutoCancel(true);
			mBuilder.setSmallIcon(imageResource);

			mMessage = message;
			mId = id;
			final PendingIntent contentIntent = createIntent(ctx);
			// The ticker and the post itself depend on a non-null content intent.
			if (contentIntent != null) {
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setTicker(message);

				final NotificationManager mNotifyMgr = (NotificationManager) ctx
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotifyMgr.notify(Integer.parseInt(id), mBuilder.build());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Will create a new PendingIntent for you to use in your notifications.
	 */
	protected PendingIntent createIntent(final Context ctx) {
		PendingIntent contentIntent = null;

		try {
			final Intent resultIntent = new Intent(ctx, getActivity());
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			resultIntent.putExtra(ctx.getString(R.string.json_message_gcm), mMessage);
			resultIntent.putExtra(ctx.getString(R.string.json_id_gcm), mId);

			contentIntent = PendingIntent.getActivity(ctx, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return contentIntent;
	}

	/**
	 * This should be your holding activity. The one to call onResume to get all of the extras put into the viewpager/webview/your landing screen page etc!
	 * By default this is null and will need you to attach your class here.
	 */
	protected Class getActivity() {
		return null;
	}

}
