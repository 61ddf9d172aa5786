// Stand-in for Amazon Device Messaging (com.amazon.device.messaging): the broadcast receiver that hands
// each ADM intent (registration or message) to the app's handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> mHandler;

    public ADMMessageReceiver(Class<?> handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, mHandler));
    }
}
