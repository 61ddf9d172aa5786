/*
 * Supplies an Amazon Device Messaging handler whose notification tap opens MainActivity, together
 * with the receiver that hands ADM broadcasts to this handler class.
 */
package com.sollario.infinitypro.component.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.sollario.infinitypro.activity.MainActivity;
import com.sollario.pushsdk.adm.SampleADMMessageHandler;

public class ADMService extends SampleADMMessageHandler {
	
    public ADMService() {
    	super(ADMService.class.getName());
    }
    
    public ADMService(String className) {
		super(className);
	}
    
    /**
     * Ignores every message argument, so each notification gets request code 0 and an equal
     * intent; with FLAG_UPDATE_CURRENT they all share one PendingIntent, and the latest call
     * refreshes it.
     */
    protected PendingIntent createIntent(Context ctx, String msgKey, String idStamp, String intentAction, String msg, String id) {
		Intent notificationIntent = new Intent(ctx, MainActivity.class);
		// SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a second
		// copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return contentIntent;
	}
    
    //In the MessageAlertReceiver, the class specified must be the same class as the message handler class
    public static class MessageAlertReceiver extends ADMMessageReceiver {
      public MessageAlertReceiver() {
        super(ADMService.class);
      }
    }
}
