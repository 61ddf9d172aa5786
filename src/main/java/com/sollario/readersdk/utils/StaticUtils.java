package com.sollario.readersdk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.sollario.httputils.PS_HttpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, connectivity, file, date and string helpers for the reader. The connectivity and URL
 * helpers hand on to PS_HttpUtils, so cache file names agree with the HTTP retrievers.
 */
public class StaticUtils {

    /**
     * Feed dates carry no time zone, so they are parsed in the device's default zone.
     */
    protected static final String FEED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    protected static final String FEED_DATE_FORMAT_FALLBACK = "dd/MM/yyyy HH:mm:ss";

    /**************************************
     * ---------Connectivity/URLs----------
     **************************************/
    public static boolean isConnected(Context context) {
        // Any exception from the check counts as not connected.
        try {
            return PS_HttpUtils.isNetworkAvailable(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean isConnectedWifi(Context context) {
        try {
            return PS_HttpUtils.isConnectedWifi(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static String makeMd5(String url) {
        return PS_HttpUtils.makeMd5(url);
    }

    public static String normalizeUrl(String url) {
        return PS_HttpUtils.normalizeUrl(url);
    }

    /**************************************
     * --------------Device----------------
     **************************************/
    protected static int getScreenLayoutSize(Context context) {
        // The mask keeps only the size bits. screenLayout also packs the long and layout-direction
        // flags.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Small and normal screens are phones; large (7") and xlarge (10") screens are tablets.
     */
    public static boolean isPhone(Context context) {
        // An undefined size (0) also counts as a phone.
        return getScreenLayoutSize(context) < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Context context) {
        return !isPhone(context);
    }

    public static boolean isXLargeTablet(Context context) {
        return getScreenLayoutSize(context) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isSevenInch(Context context) {
        return getScreenLayoutSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float getScreenDensityScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The name of the density bucket, e.g. "DENSITY_XHIGH".
     */
    public static String getScreenDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Buckets are checked in dpi order. TV (213) sits between medium (160) and high (240), so
        // 200 dpi reports DENSITY_TV. Anything above 480, such as 560, reports DENSITY_XXXHIGH.
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "DENSITY_LOW";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "DENSITY_MEDIUM";
        } else if (dpi <= DisplayMetrics.DENSITY_TV) {
            return "DENSITY_TV";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "DENSITY_HIGH";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "DENSITY_XHIGH";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "DENSITY_XXHIGH";
        }
        return "DENSITY_XXXHIGH";
    }

    /**
     * Width and height in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * A stable id for this install, derived from the device's ANDROID_ID.
     */
    public static String getUdid(Context context) {
        String udid = null;
        try {
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes builds a type 3, MD5-based UUID, so the same ANDROID_ID always
            // maps to the same id.
            udid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // null when building the id throws.
        return udid;
    }

    public static String getAppVersion(Context context) {
        // Stays "" when the package lookup throws.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return version;
    }

    /**************************************
     * ------------Dates/Status------------
     **************************************/
    public static String getDayOfWeek(Calendar calendar) {
        // Day names are always English, whatever the device locale, for example "Monday".
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
    }

    /**
     * The name of a DownloadManager status, for logging.
     */
    public static String getStatus(int status) {
        switch (status) {
            case DownloadManager.STATUS_PENDING:
                return "STATUS_PENDING";
            case DownloadManager.STATUS_RUNNING:
                return "STATUS_RUNNING";
            case DownloadManager.STATUS_PAUSED:
                return "STATUS_PAUSED";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "STATUS_SUCCESSFUL";
            case DownloadManager.STATUS_FAILED:
                return "STATUS_FAILED";
            default:
                return "STATUS_UNKNOWN(" + status + ")";
        }
    }

    /**
     * Parses a feed date ("yyyy-MM-dd HH:mm:ss", or "dd/MM/yyyy HH:mm:ss"); null when neither fits.
     */
    protected static Date parseFeedDate(String lastUpdated) {
        try {
            // A new SimpleDateFormat is made on each call, since instances are not thread-safe.
            // The fallback is tried only after a ParseException.
            return new SimpleDateFormat(FEED_DATE_FORMAT, Locale.getDefault()).parse(lastUpdated);
        } catch (ParseException pex) {
            try {
                return new SimpleDateFormat(FEED_DATE_FORMAT_FALLBACK, Locale.getDefault()).parse(lastUpdated);
            } catch (ParseException ex) {
                return null;
            }
        }
    }

    /**
     * Under 24 hours old with useXhoursAgo gives "x minutes ago"; otherwise today's dates use
     * shortFormat (default "HH:mm") and older ones format (default "dd MMMM yyyy"). Input that
     * cannot be parsed comes back unchanged.
     */
    public static String convertLastUpdated(String lastUpdated, boolean useXhoursAgo, String format, String shortFormat) {
        try {
            Date date = parseFeedDate(lastUpdated);
            if (date != null) {
                Calendar today = Calendar.getInstance();
                Calendar update = Calendar.getInstance();
                update.setTime(date);
                long now = today.getTimeInMillis();
                // Exactly 24 hours or more falls through to the date patterns. A future date also
                // passes this test, since the difference is negative, and reads as, for example,
                // "in 5 minutes".
                if (useXhoursAgo && now - date.getTime() < DateUtils.DAY_IN_MILLIS) {
                    return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.SECOND_IN_MILLIS).toString();
                }
                String pattern;
                // This tests the same local calendar day, not "within 24 hours". For example,
                // yesterday at 23:59 uses format.
                if (today.get(Calendar.YEAR) == update.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == update.get(Calendar.DAY_OF_YEAR)) {
                    pattern = TextUtils.isEmpty(shortFormat) ? "HH:mm" : shortFormat;
                } else {
                    pattern = TextUtils.isEmpty(format) ? "dd MMMM yyyy" : format;
                }
                return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lastUpdated;
    }

    /**
     * The feed date in longFormat (default "dd MMMM yyyy HH:mm"); unparseable input comes back
     * unchanged.
     */
    public static String convertLongLastUpdated(String lastUpdated, String longFormat) {
        try {
            Date date = parseFeedDate(lastUpdated);
            if (date != null) {
                String pattern = TextUtils.isEmpty(longFormat) ? "dd MMMM yyyy HH:mm" : longFormat;
                return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lastUpdated;
    }

    /**************************************
     * -------------Bitmaps----------------
     **************************************/
    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight. A
     * view that is not laid out yet (0 x 0) gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // outWidth and outHeight must already be filled in, for example by an earlier decode with
        // inJustDecodeBounds.
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Testing against the half keeps the result from going below the request. For example,
            // 4000x3000 into 1000x750: 1 and 2 pass, then 4 would give halves of 500x375, so the
            // loop stops at 4.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**************************************
     * ---------------Files----------------
     **************************************/
    public static void copy(File source, File destination) throws IOException {
        // The stream opened here is closed by the overload below.
        copy(new FileInputStream(source), destination);
    }

    /**
     * Writes the stream to destination and closes it.
     */
    public static void copy(InputStream input, File destination) throws IOException {
        // FileOutputStream truncates an existing destination, so a copy that fails part-way leaves
        // a partial file.
        InputStream in = new BufferedInputStream(input);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(destination));
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }

    protected static String readStream(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            input.close();
        }
        // Bytes are decoded as UTF-8 only after the whole stream is read, so multi-byte characters
        // split across buffer reads stay intact.
        return out.toString("UTF-8");
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String loadFileAsString(Context context, String path) {
        try {
            // Any failure, including a missing file, gives null.
            return readStream(new FileInputStream(path));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The asset's text, or null when it cannot be read.
     */
    public static String loadAssetTextAsString(Context context, String assetName) {
        try {
            return readStream(context.getAssets().open(assetName));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
