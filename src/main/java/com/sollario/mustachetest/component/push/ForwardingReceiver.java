package com.sollario.mustachetest.component.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sollario.infinitypro.component.Foreground;
import com.sollario.mustachetest.MustacheApplication;

/**
 * Routes a tapped push notification. While the app is in the foreground, it rebroadcasts the
 * extras to GenericReceiver. Otherwise it starts the app's launch activity directly.
 */
public class ForwardingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            MustacheApplication app = MustacheApplication.getInstance();

            // A null application context is treated as a cold start, so the check skips
            // Foreground, which may not be set up yet.
            if(app.mContext != null){
                if (Foreground.get().isForeground()) {
                    startActivityForeground(context, intent);
                } else {
                    startActivityBackground(context, intent);
                }
            }else{
                startActivityBackground(context, intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void startActivityForeground(Context context, Intent intent){
        try{
            Intent newIntent = new Intent();
            newIntent.putExtras(intent.getExtras());
            // The action is the receiver's canonical class name, so the receiver must be
            // registered for that action for this ordered broadcast to reach it. Android 8 and
            // later deliver a broadcast to a manifest receiver only when it names the package.
            newIntent.setAction(GenericReceiver.class.getCanonicalName());
            newIntent.setPackage(context.getPackageName());
            context.sendOrderedBroadcast(newIntent, null);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void startActivityBackground(Context context, Intent intent){
        try{
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // The NullPointerException that follows is caught, and nothing opens.
            launchIntent.putExtras(intent.getExtras());
            context.startActivity(launchIntent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
