/*
 * Receives Amazon Device Messaging (ADM) callbacks and turns each incoming push into a status-bar
 * notification plus an in-app broadcast. onMessage reads the message text and id from the intent
 * extras, using keys taken from string resources. It hands them to postNotification, which asks
 * createIntent for the tap action, and then rebroadcasts the same two values to this app's own
 * package. The registration callbacks pass the ADM registration id to PushSDK, tagged as AMAZON.
 * Subclasses choose the activity opened on tap by overriding getActivity.
 */
package com.sollario.pushsdk.adm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.sollario.pushsdk.PushSDK;
import com.sollario.pushsdk.R;

public class SampleADMMessageHandler extends ADMMessageHandlerBase {
	private static final String TAG = "Push";

	public SampleADMMessageHandler() {
		super(SampleADMMessageHandler.class.getName());
	}

	/**
	 * Lets a subclass pass its own name up to the ADM base class instead of this class's name.
	 */
	public SampleADMMessageHandler(final String className) {
		super(className);
	}

	@Override
	protected void onMessage(final Intent intent) {
		try {
			Log.i(TAG, "SampleADMMessageHandler:onMessage");

			// The keys are resource strings, so the data fields of the pushed JSON must use these
			// exact names. The same keys are reused for the notification and broadcast extras.
			String msgKey = getString(R.string.json_data_msg_key);
			String idStamp = getString(R.string.json_data_id);
			String intentAction = getString(R.string.intent_msg_action);

			final Bundle extras = intent.getExtras();
			String msg = extras.getString(msgKey);
			String id = extras.getString(idStamp);

			// If you don't put msg/id into Extras, this logs a warning
			if(msg == null || id == null){
				Log.w(TAG, "SampleADMMessageHandler:onMessage Unable to extract message data." +
						"Make sure that msgKey and timeKey values match data elements of your JSON message");
			}

			// postNotification catches its own exceptions, so a failed notification never stops
			// the rebroadcast below.
			postNotification(msgKey, idStamp, intentAction, msg, id);

			String msgCategory = getString(R.string.intent_msg_category);

			// Rebroadcast the message to the app
			Intent broadcastIntent=new Intent();
			broadcastIntent.setAction(intentAction);
			// Restricting the broadcast to this package keeps other apps' receivers from getting
			// the message.
			broadcastIntent.setPackage(getPackageName());
			broadcastIntent.addCategory(msgCategory);
			broadcastIntent.putExtra(msgKey, msg);
			broadcastIntent.putExtra(idStamp, id);
			sendBroadcast(broadcastIntent);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	protected void postNotification(final String msgKey, final String idStamp, final String intentAction, final String msg,
			final String id) {
		try {
			Context context = getApplicationContext();
			String uri = context.getString(R.string.pushIcon);
			// The icon is looked up by the resource name held in pushIcon. getIdentifier returns 0
			// if no such resource exists.
			int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());

			final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
			notificationBuilder.setSmallIcon(imageResource);
			notificationBuilder.setContentTitle(getString(R.string.app_name));
			notificationBuilder.setContentText(msg);
			notificationBuilder.setAutoCancel(true);

			PendingIntent pendingIntent = createIntent(context, msgKey, idStamp, intentAction, msg, id);

			// With no PendingIntent the notification is skipped entirely rather than posted
			// without a tap action.
			if (pendingIntent != null) {
				notificationBuilder.setContentIntent(pendingIntent);

				final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// The pushed id becomes the notification id, so a second message with the same id,
				// e.g. "42", replaces the first. An id that is not numeric throws here and is
				// caught below.
				mNotificationManager.notify(Integer.parseInt(id), notificationBuilder.build());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Define your activity to open here..
	 */
	protected PendingIntent createIntent(final Context ctx, final String msgKey, final String idStamp, final String intentAction,
			final String msg, final String id) {
		PendingIntent pendingIntent = null;

		try {
			Intent notificationIntent = new Intent(ctx, getActivity());
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			notificationIntent.putExtra(msgKey, msg);
			notificationIntent.putExtra(idStamp, id);

			//This must be unique to separate pending intents else they all fire the first onCreate intent
			notificationIntent.setAction(intentAction + id);

			// Every call uses request code 0, so pending intents are told apart only by the
			// id-suffixed action set above.
			pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 20);
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return pendingIntent;
	}

	/**
	 * Returns the activity class that createIntent targets. Subclasses override it to set where a
	 * notification tap leads.
	 */
	protected Class getActivity() {
		return null;
	}

	@Override
	protected void onRegistrationError(final String errorID) {
		try {
			Log.e(TAG, "SampleADMMessageHandler:onRegistrationError " + errorID);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onRegistered(final String newRegistrationId) {
		try {
			Log.i(TAG, "SampleADMMessageHandler:onRegistered");
			Log.i(TAG, newRegistrationId);

			// Sends the new registration id, tagged as AMAZON, to PushSDK, which handles the
			// server-side registration.
			PushSDK.registerWithServer(getApplicationContext(), newRegistrationId, PushSDK.AMAZON);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onUnregistered(final String registrationId) {
		try {
			Log.i(TAG, "SampleADMMessageHandler:onUnregistered");

			PushSDK.unregisterFromServer(getApplicationContext(), registrationId, PushSDK.AMAZON);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Manifest-declared receiver that routes ADM intents to SampleADMMessageHandler.
	 */
	public static class MessageAlertReceiver extends ADMMessageReceiver {
		public MessageAlertReceiver() {
			super(SampleADMMessageHandler.class);
		}
	}
}
