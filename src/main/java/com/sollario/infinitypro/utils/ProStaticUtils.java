/*
 * Static Android helpers with no shared state: colour parsing and brightness tests, query
 * splitting, system bar sizes, "last updated" date labels, and the building of feedback text, a
 * device id and a user-agent string. getFeedbackText uses getUdid, and getUserAgent takes its
 * device details from StaticUtils. Several methods catch their own failures and fall back to a
 * default such as 0, null, the input string or a transparent colour, rather than throwing.
 */
package com.sollario.infinitypro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sollario.infinitypro.R;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ProStaticUtils {

    public static boolean isColourDark(int colour){
        // The weights 0.299, 0.587 and 0.114 sum to 1, so the weighted sum divided by 255 is the
        // brightness from 0 to 1, and a is its inverse. White gives 0, black gives 1, and grey 128
        // gives about 0.498, which counts as light. Alpha is ignored.
        double a = 1 - (0.299 * Color.red(colour) + 0.587 * Color.green(colour) + 0.114 * Color.blue(colour))/255;
        if(a < 0.5){
            //Brighter colour
            return false;
        }
        return true;
    }

    /**
     * Splits on '&' and URL-decodes each side of '=' as UTF-8 into an insertion-ordered map, so
     * "a=1&b=x%20y" gives {a=1, b=x y}. A string with no '&', even a single pair such as "a=1",
     * returns null.
     */
    public static Map<String, String> splitQuery(String url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = null;
        if(url.contains("&")){
            query_pairs = new LinkedHashMap<String, String>();

            String[] pairs = url.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        }
        return query_pairs;
    }

    public static boolean hasNavBar (Resources resources)
    {
        // Looks up the platform's boolean resource by name. An id of 0 means this build does not
        // define it, which counts as no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getNavigationBarHeight(Resources resources, boolean isLandscape)
    {
        int result = 0;
        if (hasNavBar(resources))
        {
            // Devices whose smallest width is under 600dp are treated as phones and report a
            // height of 0 in landscape.
            final boolean isSmartphone = resources.getConfiguration().smallestScreenWidthDp < 600;
            if (isSmartphone && isLandscape)
            {
                result = 0;
            }
            else
            {
                int resourceId;
                if (!isLandscape) {
                    resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                }
                else
                {
                    resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                }
                // If the dimen resource is missing, the result stays 0.
                if (resourceId > 0) {
                    result = resources.getDimensionPixelSize(resourceId);
                }
            }
        }
        return result;
    }

    public static boolean hasKitKat(){
        // API level 19 is KitKat.
        if (Build.VERSION.SDK_INT >= 19) {
            return true;
        }
        return false;
    }

    public static int getActionBarHeight(Context context){
        int actionBarHeight = 0;

        try {
            int[] abSzAttr = new int[] { android.R.attr.actionBarSize };
            // A theme without actionBarSize gives the default 0, and any exception also leaves 0.
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(abSzAttr);
            actionBarHeight = (int) styledAttributes.getDimension(0, 0);
            // Hands the TypedArray back to the framework; it must not be used after this call.
            styledAttributes.recycle();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return actionBarHeight;
    }

    public static int convertRgbToColour(String colorString){
        return convertRgbToColour(colorString, "1");
    }

    /**
     * Accepts "#rrggbb", short "#rgb", or "rgb(r,g,b)" with an optional fourth alpha part. opacity
     * is a 0 to 1 string scaled to 0 to 255. Empty or unparsable input logs where it can and
     * returns Color.TRANSPARENT.
     */
    public static int convertRgbToColour(String colorString, String opacity){
        try{

            if(!TextUtils.isEmpty(colorString)){
                if(colorString.startsWith("#")){
                    int strLength = colorString.length();

                    // A bare "#" or fewer than three digits returns 0, the same value as
                    // Color.TRANSPARENT.
                    if(strLength <= 3){
                        return 0;
                    }

                    int red = 0;
                    int green = 0;
                    int blue = 0;
                    // For example, opacity "0.5" gives round(127.5) = 128.
                    int transparencyInt = Math.round(Float.parseFloat(opacity)*255);

                    if(strLength == 7){
                        red = Integer.valueOf(colorString.substring(1, 3), 16);
                        green = Integer.valueOf(colorString.substring(3, 5), 16);
                        blue = Integer.valueOf(colorString.substring(5, 7), 16);
                    }else if(strLength > 3){
                        red = Integer.valueOf(colorString.substring(1, 2) + colorString.substring(1, 2), 16);
                        green = Integer.valueOf(colorString.substring(2, 3) + colorString.substring(2, 3), 16);
                        blue = Integer.valueOf(colorString.substring(3, 4) + colorString.substring(3, 4), 16);
                    }
                    return Color.argb(transparencyInt, red, green, blue);

                }else{
                    // "rgb(255, 0, 0)" becomes "255,0,0", which with the default opacity "1" gives
                    // opaque red.
                    String cleanColour = colorString.replace("rgb(", "");
                    cleanColour = cleanColour.replace(")", "");
                    cleanColour = cleanColour.replace(" ", "");

                    String[] colours = cleanColour.split(",");
                    // Fewer than three parts falls through to the transparent return.
                    if(colours.length >= 3){
                        int transparencyInt = 0;
                        // A fourth part overrides the opacity argument, so "rgb(0,0,0,0.25)" gets
                        // alpha round(63.75) = 64.
                        if(colours.length == 4){
                            String alpha = colours[3];
                            transparencyInt = Math.round(Float.parseFloat(alpha)*255);
                        }else{
                            transparencyInt = Math.round(Float.parseFloat(opacity)*255);
                        }

                        return Color.argb(transparencyInt, Integer.parseInt(colours[0]), Integer.parseInt(colours[1]), Integer.parseInt(colours[2]));
                    }
                }

            }
        }catch(Exception ex){
            Log.w(ProStaticUtils.class.getSimpleName(), "Error processing: [" + colorString + ", " + opacity + "]");
            ex.printStackTrace();
        }catch(Error err){
            err.printStackTrace();
        }

        return Color.TRANSPARENT;
    }

    public static String convertLastUpdated(String lastUpdated, boolean useXhoursago){
        return convertLastUpdated(lastUpdated, "yyyy-MM-dd HH:mm:ss", useXhoursago);
    }

    /**
     * Parses with the given pattern. Under 24 hours old, and when asked for, it gives relative
     * text; otherwise it gives "HH:mm" for today or "dd MMMM yyyy" for other days. If nothing is
     * produced, the raw input string is returned.
     */
    public static String convertLastUpdated(String lastUpdated, String format, boolean useXhoursAgo){
        String output = null;
        try {
            Calendar today = Calendar.getInstance();
            Calendar update = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date formattedDate = sdf.parse(lastUpdated);
            update.setTime(formattedDate);

            // diff is negative for a future timestamp, and that also passes the under-a-day test.
            long diff = today.getTimeInMillis() - update.getTimeInMillis();
            // 86400000 ms is 24 hours.
            if(useXhoursAgo && diff < 86400000){
                //Less than 24 hours ago
                output = DateUtils.getRelativeTimeSpanString(update.getTimeInMillis(), today.getTimeInMillis(), DateUtils.SECOND_IN_MILLIS).toString();
            }else{
                // isToday compares calendar days, so same-day updates show only the clock time,
                // such as "14:05".
                if(DateUtils.isToday(update.getTimeInMillis())){
                    sdf.applyPattern("HH:mm");
                }else{
                    sdf.applyPattern("dd MMMM yyyy");
                }
                output = sdf.format(formattedDate).toString();
            }

        }catch(ParseException pex){
            // Retries once with the slash pattern. The check on format stops a second failure from
            // recursing, leaving output null, so the input is returned.
            if(!format.equalsIgnoreCase("dd/MM/yyyy HH:mm:ss")){
                output = convertLastUpdated(lastUpdated, "dd/MM/yyyy HH:mm:ss", useXhoursAgo);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        if(output == null){
            return lastUpdated;
        }

        return output;
    }

    public static String getFeedbackText(Context context) throws PackageManager.NameNotFoundException {
        // Three blank lines come first so text can be typed above the marker line from the string
        // resource. The UDID shows as the text "null" when getUdid returns null.
        String feedbackText = "\r\n\r\n\r\n";
        feedbackText += context.getString(R.string.settings_feedback_aboveThisLine) + "\r\n";
        feedbackText += "Android App_ID: " + context.getPackageName() + "\r\n";
        feedbackText += "UDID: " + getUdid(context) + "\r\n";
        feedbackText += "Device Model: " + Build.MODEL + "\r\n";
        feedbackText += "OS Version: " + Build.VERSION.RELEASE + "\r\n";
        feedbackText += "App Version: " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\r\n";
        return feedbackText;
    }

    public static String getUdid(Context context){
        String udid = null;

        // Without READ_PHONE_STATE the method returns null.
        boolean hasPermissions = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        if(hasPermissions){

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            // Prefixing "" turns a null value into the text "null" instead of failing later on
            // hashCode.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();

            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            // The high 64 bits come from the Android ID hash, and the low 64 bits from the device
            // id hash shifted left 32 and OR'd with the SIM serial hash. The same three inputs
            // always give the same UUID.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
            udid = deviceUuid.toString();

        }

        return udid;
    }

    public static String getUserAgent(Context context){
        String agent = null;

        try {
            String deviceType = "androidphone";
            if(StaticUtils.isTablet(context)){
                deviceType = "androidtablet";
            }
            agent = deviceType + "#";

            int[] screenSize = StaticUtils.getScreenSize(context);

            //OS
            String os = "android:" + Build.VERSION.RELEASE;
            String width = "#width:" + Integer.toString(screenSize[0]);
            String height = "#height:" + Integer.toString(screenSize[1]);

            String density = "#density:";
            // Takes the second '_'-separated part of the density name in lower case, so "X_Y"
            // gives "y". A name with no '_' throws, and the catch returns null.
            density += StaticUtils.getScreenDensity(context).split("_")[1].toLowerCase();

            //deviceType#android:release:vAppVersion#width:w#height:h#density:d#
            agent += os + ":v" + StaticUtils.getAppVersion(context) + width + height + density + "#";

        }catch(Exception ex){
            ex.printStackTrace();
            // On any failure the whole agent is null, never a partial string.
            agent = null;
        }
        return agent;
    }

    public static boolean checkPlayServices(Context context){
        // True only when the services report SUCCESS.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The error dialog needs an Activity, so in this branch the context must be one or
                // the cast throws.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, 0).show();
            }
            return false;
        }
        return true;
    }

}
