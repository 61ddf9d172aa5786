/*
 * Relays any broadcast carrying the internal alarm action to the alarm listener assigned to the
 * public field, printing and swallowing any exception the listener throws.
 */
package com.sollario.infinitypro.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollario.infinitypro.component.Listeners;

public class AlarmReceiver extends BroadcastReceiver {

    protected static final String TAG = AlarmReceiver.class.getSimpleName();
    public static final String ALARM_INTENT = "internalInexactAlarmTrigger";

    public Listeners.Listener_AlarmTriggered mAlarmListener;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // When no listener has been assigned, the broadcast is dropped without effect.
            if(mAlarmListener != null){
                mAlarmListener.alarmTriggered();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
