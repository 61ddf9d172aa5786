package com.sollario.pushsdk.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sollario.pushsdk.Interfaces;

import java.io.IOException;

/**
 * Registers Google Cloud Messaging (GCM) for this application.
 * <p/>
 * Runs as an AsyncTask.
 * <p/>
 * To use, add the following into your manifest : <br>
 * <p/>
 * <br>
 * {@code
 * <receiver 
 *   android:name="com.sollario.pushsdk.gcm.GCMBroadcastReceiver" 
 *   android:permission="com.google.android.c2dm.permission.SEND" > 
 *   <intent-filter>
 *     <action android:name="com.google.android.c2dm.intent.RECEIVE" /> 
 *     <category android:name="com.sollario.pushsdk" /> 
 *   </intent-filter>
 * </receiver> } <br>
 * <br>
 * This will create a proxy to get the message transition working.
 * 
 */

public class RegisterGCM extends AsyncTask<Object, Integer, String> {
	private Context context;
	private Interfaces.FinishedListener listener;
	private GoogleCloudMessaging gcm;

	private String senderID;

	public RegisterGCM(final Context context, final String senderID,
			final Interfaces.FinishedListener listener) {
		this.context = context;
		this.listener = listener;
		this.senderID = senderID;

	}

	/**
	 * Registers with GCM in the background.
	 */
	@Override
	protected String doInBackground(final Object... arg0) {
		String regid = null;
		try {
			// The worker thread is renamed so it can be identified in thread dumps.
			Thread.currentThread().setName(getClass().getSimpleName());
			try {
				// The GoogleCloudMessaging instance is created lazily and reused if this task runs
				// again.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}

				regid = gcm.register(senderID);

			} catch (IOException ex) {
				regid = "Error :" + ex.getMessage();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return regid;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the main thread. The listener must not be null, and it must check for the "Error
		// :" prefix and for null.
		listener.finished(result);

	}

}
