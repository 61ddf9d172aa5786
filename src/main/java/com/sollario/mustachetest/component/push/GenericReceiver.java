/*
 * Starts the app's launcher activity whenever this broadcast arrives, passing along the received
 * extras.
 */
package com.sollario.mustachetest.component.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sollario.readersdk.components.Consts;

public class GenericReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if (Consts.isDebug) Log.e("Alex", "Received broadcast");

            PackageManager pm = context.getPackageManager();
            // The launch intent carries every extra of the broadcast, so the opened activity can
            // read the push payload.
            Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            launchIntent.putExtras(intent.getExtras());
            context.startActivity(launchIntent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
