/*
 * Runs a sticky background service that periodically asks a last-updated downloader whether new
 * content exists, and tells a bound client through a Messenger. onStartCommand wires three pieces:
 * the downloader listener, a dynamically registered receiver for the internal alarm action, and a
 * connectivity receiver. The client binds and sends MSG_START with a replyTo Messenger, then
 * MSG_UPDATE_COMPLETE, which marks the service active and starts a repeating alarm. Each alarm
 * tick triggers a download, and its updateRequired callback messages the client. Going offline
 * cancels the alarm, and coming back online restarts it if the service is active.
 */
package com.sollario.infinitypro.component.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_LastUpdated;
import com.sollario.infinitypro.component.receiver.AlarmReceiver;
import com.sollario.infinitypro.component.receiver.NetworkChangeReceiver;

public class BackgroundRefreshService extends Service  {

    //Different states associated with Messenger
    public static final int MSG_START = 7;
    public static final int MSG_ALLOK = 77;
    public static final int MSG_UPDATE_REQUIRED = 777;
    public static final int MSG_TIMEOUT_CHANGED = 7777; //change cancel existing alarm and initiate with new timeout value
    public static final int MSG_UPDATING = 778;
    public static final int MSG_UPDATE_COMPLETE = 779;
    public static final int MSG_IS_ONLINE = 100;

    /**
     * Set by MSG_UPDATE_COMPLETE and cleared by MSG_UPDATING; the online callback restarts the
     * alarm only while this is true.
     */
    protected boolean isActive;
    /**
     * Gates startAlarm, which schedules nothing while this is false; it stays false until the
     * connectivity receiver reports online.
     */
    protected boolean isOnline;

    //Object that contains a generic reference to a Handler.
    protected Messenger mClientMessenger;

    //Class for interacting with the main interface of the service
    protected final Messenger mMessenger = new Messenger(new IncomingHandler());

    protected Downloader_LastUpdated mLastUpdatedDownloader;
    /**
     * Interval between update checks in milliseconds, so the default 600000 is ten minutes. A
     * nonzero arg2 of MSG_UPDATE_COMPLETE or the arg1 of MSG_TIMEOUT_CHANGED replaces it.
     */
    protected long mTimeout = 600000L;


    protected NetworkChangeReceiver mNetworkChangeReceiver;
    protected Listeners.Listener_NetworkChanged mNetworkListener;
    protected Listeners.Listener_LastUpdated mLastUpdatedListener;
    protected Listeners.Listener_AlarmTriggered mAlarmListener;


    //Alarm instances
    protected AlarmManager mAlarmManager;
    protected PendingIntent alarmIntent;
    protected AlarmReceiver alarmReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service by sending Messages to this binder, and IncomingHandler
        // processes them.
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            setupLastUpdated();
            setupAlarm();
            setupNetworkChange();

        }catch (Exception ex){
            ex.printStackTrace();
        }
        // START_STICKY asks the system to recreate a killed service and call onStartCommand again,
        // possibly with a null intent; the setup steps above never read the intent.
        return START_STICKY;
    }

    protected void setupNetworkChange(){
        try{
            if(mNetworkChangeReceiver == null){
                mNetworkChangeReceiver = new NetworkChangeReceiver();
            }

            // Each call builds a fresh listener, and the receiver is pointed at it before being
            // registered.
            mNetworkListener = new Listeners.Listener_NetworkChanged() {
                @Override
                public void online(boolean isWifi) {
                    try{
                        changeOnlineStatus(true);

                        if(isActive){
                            startAlarm();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void offline() {
                    try{
                        changeOnlineStatus(false);
                        cancelAlarm();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
            mNetworkChangeReceiver.mNetworkListener = mNetworkListener;

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            registerReceiver(mNetworkChangeReceiver, filter);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setupLastUpdated(){
        try{
            if(mLastUpdatedDownloader == null){
                mLastUpdatedDownloader = new Downloader_LastUpdated();
            }
            if(mLastUpdatedListener == null){
                // Built once and reused by every alarm-triggered download; noUpdate and
                // downloadFailed do nothing, so only updateRequired reaches the client.
                mLastUpdatedListener = new Listeners.Listener_LastUpdated() {
                    @Override
                    public void updateRequired() {
                        try{
                            //If update available, send message to bound object
                            if(mClientMessenger != null && mClientMessenger.getBinder() != null && mClientMessenger.getBinder().isBinderAlive()){
                                Message msg = Message.obtain(null, BackgroundRefreshService.MSG_UPDATE_REQUIRED, 0, 0);
                                mClientMessenger.send(msg);
                            }
                        }catch (DeadObjectException doex){
                            nullClient();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void noUpdate() {

                    }

                    @Override
                    public void downloadFailed() {

                    }
                };
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setupAlarm(){
        try{

            mAlarmListener = new Listeners.Listener_AlarmTriggered() {
                @Override
                public void alarmTriggered() {
                    try{
                        checkForSectionUpdates();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            if(alarmReceiver == null){
                alarmReceiver = new AlarmReceiver();
            }

            // The listener is attached to the receiver rather than to the PendingIntent, so ticks
            // reach checkForSectionUpdates only while this registered receiver exists.
            alarmReceiver.mAlarmListener = mAlarmListener;

            IntentFilter alarmFilter = new IntentFilter();
            alarmFilter.addAction(AlarmReceiver.ALARM_INTENT);

            registerReceiver(alarmReceiver, alarmFilter);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /*
        Setup alarm through manager to launch check to see if section updates available every x minutes.
     */
    public void startAlarm(){
        try{
            // Offline calls return without scheduling; the online callback calls this again when
            // connectivity returns, provided the service is active.
            if(isOnline){
                mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

                // The PendingIntent is created once and reused, so a later setRepeating replaces
                // the earlier schedule and cancelAlarm targets the same alarm.
                if(alarmIntent == null){
                    Intent intent = new Intent();
                    intent.setAction(AlarmReceiver.ALARM_INTENT);
                    alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
                }

                //Set the alarm to check back in designated timeframe
                mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + mTimeout,
                        mTimeout, alarmIntent);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /*
        Cancel reoccurring alarm from manager
     */
    protected void cancelAlarm(){
        try{
            // Both fields are set only by startAlarm, so before the first successful start there
            // is nothing to cancel.
            if(mAlarmManager != null && alarmIntent != null){
                mAlarmManager.cancel(alarmIntent);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try{
            unregisterReceiver(mNetworkChangeReceiver);
            unregisterReceiver(alarmReceiver);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    protected void checkForSectionUpdates(){
        try{
            // The service itself is passed as the Context, and results come back through
            // mLastUpdatedListener, which setupLastUpdated builds.
            mLastUpdatedDownloader.download(this, mLastUpdatedListener);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void changeOnlineStatus(boolean _isOnline){
        try{
            this.isOnline = _isOnline;

            // Cancelling here as well means any caller that marks the service offline also stops
            // the checks.
            if(!this.isOnline){
                cancelAlarm();
            }
            // A live client gets the new status as a boolean in the message Bundle under the key
            // "isOnline".
            if(mClientMessenger != null && mClientMessenger.getBinder() != null && mClientMessenger.getBinder().isBinderAlive()){
                Message msg = Message.obtain(null, BackgroundRefreshService.MSG_IS_ONLINE, 0, 0);

                Bundle packet = new Bundle();
                packet.putBoolean("isOnline", this.isOnline);
                msg.setData(packet);

                mClientMessenger.send(msg);
            }
        }catch (DeadObjectException doex){
            nullClient();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Once the messenger is dropped, no further sends happen until a client registers again with
     * MSG_START.
     */
    protected void nullClient(){
        try{
            mClientMessenger = null;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try{
                switch (msg.what) {
                    case MSG_START:
                        // The reply Messenger becomes the single stored client, replacing any
                        // earlier one, and is acknowledged with MSG_ALLOK.
                        if(msg.replyTo != null){
                            Message tempMessenger = Message.obtain(null, MSG_ALLOK, 0, 0);
                            mClientMessenger = msg.replyTo;
                            mClientMessenger.send(tempMessenger);
                        }
                        break;
                    case MSG_UPDATE_COMPLETE:
                        isActive = true;
                        // arg1 carries a numeric id that is stored on the downloader as a string;
                        // a nonzero arg2 overrides the alarm interval in milliseconds.
                        mLastUpdatedDownloader.mAppPlatId = Integer.toString(msg.arg1);
                        if(msg.arg2!=0){
                            mTimeout = msg.arg2;
                        }
                        startAlarm();
                        break;
                    // Pauses checks while the client is updating, and the cleared flag also stops
                    // the online callback from restarting the alarm.
                    case MSG_UPDATING:
                        //change service state
                        isActive = false;
                        //Indicate an update is in progress so we can delay the checks on this

                        cancelAlarm();
                        break;
                    case MSG_TIMEOUT_CHANGED:
                        cancelAlarm();
                        // Unlike the online callback, this path reschedules without looking at
                        // isActive; startAlarm still requires isOnline.
                        mTimeout = msg.arg1;

                        startAlarm();
                        break;
                    default:
                        // Unrecognized codes go to the base Handler.
                        super.handleMessage(msg);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
