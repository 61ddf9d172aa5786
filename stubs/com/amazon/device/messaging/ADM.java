// Stand-in for Amazon Device Messaging (com.amazon.device.messaging): takes the part of the device's ADM
// service. It is supported only on an Amazon device (Build.MANUFACTURER); there startRegister hands out
// a registration id (made once and kept in the app's preferences) and startUnregister takes it back,
// each answered by the REGISTRATION broadcast that the app's ADMMessageReceiver passes to its handler.
// Elsewhere the answer is the error ERROR_SERVICE_NOT_AVAILABLE.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private final Context mContext;

    public ADM(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void startRegister() {
        Intent answer = registration();
        if (isAmazonDevice()) {
            SharedPreferences preferences = preferences();
            String registrationId = preferences.getString(EXTRA_REGISTRATION_ID, null);
            if (registrationId == null) {
                registrationId = "amzn1.adm-registration." + UUID.randomUUID();
                preferences.edit().putString(EXTRA_REGISTRATION_ID, registrationId).commit();
            }
            answer.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        } else {
            answer.putExtra(EXTRA_ERROR, "ERROR_SERVICE_NOT_AVAILABLE");
        }
        mContext.sendBroadcast(answer);
    }

    public void startUnregister() {
        Intent answer = registration();
        String registrationId = preferences().getString(EXTRA_REGISTRATION_ID, null);
        if (isAmazonDevice() && registrationId != null) {
            preferences().edit().remove(EXTRA_REGISTRATION_ID).commit();
            answer.putExtra(EXTRA_UNREGISTERED, registrationId);
        } else {
            answer.putExtra(EXTRA_ERROR, "ERROR_SERVICE_NOT_AVAILABLE");
        }
        mContext.sendBroadcast(answer);
    }

    private static boolean isAmazonDevice() {
        return "amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private Intent registration() {
        return new Intent(ACTION_REGISTRATION).setPackage(mContext.getPackageName());
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences("adm_stand_in", Context.MODE_PRIVATE);
    }
}
