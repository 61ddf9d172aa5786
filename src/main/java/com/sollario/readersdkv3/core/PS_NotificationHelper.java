/*
 * Shows an ongoing download notification, then updates and removes it. Its custom layout holds a
 * status text, an icon and a 0–100 progress bar. createNotification must run first: it obtains the
 * NotificationManager and builds the Notification that progressUpdate, completed and cancel all
 * use, so calling those earlier dereferences null. Every post or cancel uses the same fixed ID, so
 * updates replace the one notification in place.
 */
package com.sollario.readersdkv3.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.sollario.readersdkv3.R;

public class PS_NotificationHelper {

	private Context mContext;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private PendingIntent mContentIntent;
	private CharSequence mContentTitle;
   	@SuppressWarnings("unused")
	private int NOTIFICATION_ID = 1;
	
	
	public PS_NotificationHelper(Context context){
		this.mContext = context;
	}
	
	@SuppressWarnings("deprecation")
	public void createNotification() {
		 mNotificationManager =
		        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		    // Set the icon, scrolling text and timestamp
		    int icon = android.R.drawable.stat_sys_download; 
		    CharSequence tickerText = "Downloading Edition...";
		    long when = System.currentTimeMillis();

		    // Content intent for the notification (an empty intent)
		    Intent notificationIntent = new Intent();
		    mContentIntent = PendingIntent.getActivity(mContext, 0,
		            notificationIntent, 0);
		   
		    // Above API 19 the Builder is used. It is given no small icon, so the icon field is
		    // set on the built notification afterwards.
		    if(Build.VERSION.SDK_INT > 19){
		    	 Notification.Builder mBuilder =
		    	        new Notification.Builder(mContext);
		    	mBuilder.setContentIntent(mContentIntent);
		    	mBuilder.setContentTitle("");
		    	mBuilder.setTicker(tickerText);
		    	mBuilder.setWhen(when);
		    	mNotification= mBuilder.build();
		    	mNotification.icon = icon;
		    }else{
			    mNotification = new Notification(icon, tickerText, when);
		    }
		    // This assigns rather than ORs, so it replaces any flags the builder set and leaves
		    // only the ongoing-event flag.
		    mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		    mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.ps_status_bar_download_progress);
		    mNotification.contentView.setTextViewText(R.id.status_text, "Downloading Edition");

		    mNotification.contentView.setImageViewResource(R.id.status_icon, icon);
		    // The bar is determinate, with a maximum of 100 and a starting value of 0;
		    // progressUpdate later moves it.
		    mNotification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);


		    // Re-posting under this same ID is what lets progressUpdate refresh the existing
		    // notification instead of adding another.
		    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		
	}
	
	public void progressUpdate(int percentageComplete){
		// percentageComplete is read against a maximum of 100, so 45 fills 45% of the bar. The
		// same Notification object is changed and posted again.
		mNotification.contentView.setProgressBar(R.id.status_progress, 100, percentageComplete, false);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	
	/**
	 * Removes the notification; cancel does exactly the same.
	 */
	public void completed(){
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
	
	public void cancel(){
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
	
}
