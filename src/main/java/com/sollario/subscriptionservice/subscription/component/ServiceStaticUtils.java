package com.sollario.subscriptionservice.subscription.component;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.sollario.httputils.PS_HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class ServiceStaticUtils {

    public static boolean isConnected(Context context) {
        return PS_HttpUtils.isNetworkAvailable(context);
    }

    public static boolean isPhone(Context context) {
        // Masks out the size bits: undefined, small and normal screens count as phones, large and
        // xlarge do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A device id that stays the same for this device and user name.
     */
    public static String generateUdid(Context context, String username) {
        String udid = null;
        try {
            // A missing ANDROID_ID becomes the text "null", so the udid then follows from the user
            // name alone.
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A name-based (version 3) UUID is deterministic: the same id and user name always
            // give the same udid.
            udid = UUID.nameUUIDFromBytes((androidId + username).getBytes("UTF-8")).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null only when the encoding step throws.
        return udid;
    }

    public static List<String> jsonArrayToStringList(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optString(i));
            }
        }
        return list;
    }

    public static String urlEncode(String value) {
        try {
            // A null value throws inside encode and is returned as null; any other failure returns
            // the raw value.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }
}
