// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm): this host has no Play services app,
// so the stand-in takes its part: register hands out a registration id for the app and its senders (made
// once and kept in the app's preferences), and getMessageType reads the type of a received message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging sInstance;
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * Unlike the library, this does not check the intent's action, so any intent without
     * message_type reads as a message.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IOException("INVALID_SENDER");
        }
        String key = "regid_" + TextUtils.join(",", senderIds);
        SharedPreferences preferences = mContext.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String registrationId = preferences.getString(key, null);
        if (registrationId == null) {
            registrationId = mContext.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, registrationId).commit();
        }
        return registrationId;
    }
}
