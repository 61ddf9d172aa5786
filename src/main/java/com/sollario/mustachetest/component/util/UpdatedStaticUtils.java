package com.sollario.mustachetest.component.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for colours, screen measures, dates, device checks and small files. Each one
 * catches its own exceptions and falls back to a plain value.
 */
public class UpdatedStaticUtils {

    /**
     * Moves a colour towards white by the given fraction, keeping its alpha. Example: 0xFF000000
     * with 0.5 gives 0xFF808080.
     */
    public static int bleach(int colour, float amount) {
        // amount runs from 0 (unchanged) to 1 (white). Each channel moves that fraction of its
        // distance to 255.
        int red = Math.round(Color.red(colour) + (255 - Color.red(colour)) * amount);
        int green = Math.round(Color.green(colour) + (255 - Color.green(colour)) * amount);
        int blue = Math.round(Color.blue(colour) + (255 - Color.blue(colour)) * amount);
        return Color.argb(Color.alpha(colour), red, green, blue);
    }

    /**
     * A progress drawable in one colour: the level of a ProgressBar clips it from the left.
     */
    public static Drawable createDrawable(Context context, int colour) {
        // The ProgressBar level runs from 0 to 10000. For example, 5000 shows the left half in the
        // colour.
        return new ClipDrawable(new ColorDrawable(colour), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    /**
     * width and height must be positive, or createBitmap throws, and this method does not catch
     * it.
     */
    public static Bitmap createSolidColorImage(int width, int height, int colour) {
        // ARGB_8888 keeps the colour's alpha and uses 4 bytes per pixel, so 100 by 100 pixels
        // takes 40,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colour);
        return bitmap;
    }

    /**
     * Today's date in the given SimpleDateFormat pattern; an invalid pattern gives an empty string.
     */
    public static String getDateStamp(String format) {
        try {
            // The default locale decides names such as months, e.g. for a "MMMM" pattern.
            return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Inverts the RGB channels; the result is always fully opaque.
     */
    public static int getInvertedColour(int colour) {
        // Each RGB channel becomes 255 minus itself, and the alpha byte is overwritten. Example:
        // 0xFF102030 gives 0xFFEFDFCF.
        return (0x00FFFFFF - colour) | 0xFF000000;
    }

    /**
     * The class of the mobile network: "2g", "3g", "4g" or "unknown".
     */
    public static String getNetworkClass(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any type not listed here, including NETWORK_TYPE_UNKNOWN, falls through to
            // "unknown".
            switch (manager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "unknown";
    }

    /**
     * The size of the soft-button bar: its height when height is true, else its width (the bar of
     * a landscape phone sits at the side). It is the real display size less the usable size.
     */
    public static int getSoftButtonsBarHeight(Activity activity, boolean height) {
        try {
            // getRealMetrics exists only from API 17, so older devices get 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                DisplayMetrics realMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
                int difference = height ? realMetrics.heightPixels - metrics.heightPixels
                        : realMetrics.widthPixels - metrics.widthPixels;
                // A negative difference is reported as 0.
                return difference > 0 ? difference : 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        try {
            // This looks up the platform's own dimen. When it is absent, the result is 0.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return activity.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Amazon devices (Kindle Fire) use the Amazon store and push instead of Google's.
     */
    public static boolean isKindle() {
        // Lowercasing with Locale.US avoids locale-specific case rules, such as the Turkish
        // dotless i.
        return Build.MANUFACTURER.toLowerCase(Locale.US).contains("amazon");
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        // Each calendar is read in its own time zone, so the same instant can land on different
        // days. The era check keeps years BC and AD apart.
        return first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The AccuWeather icon with the given number, from the asset weather/&lt;number&gt;.png; null
     * when there is none.
     */
    public static Drawable loadWeatherIcon(AssetManager assets, String iconNumber) {
        InputStream stream = null;
        try {
            // The number is used as given, e.g. "7" opens weather/7.png.
            stream = assets.open("weather/" + iconNumber + ".png");
            return Drawable.createFromStream(stream, iconNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes the bitmap as a JPEG to path + fileName, creating the folder when needed.
     */
    public static void saveImage(String path, String fileName, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // The File(folder, fileName) call adds the separator, so path needs no trailing slash.
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            out = new FileOutputStream(new File(folder, fileName));
            // Quality 100 is the highest JPEG setting. JPEG stores no alpha, so transparency is
            // lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the HTML in the text view with every link handled by the given span instead of a
     * browser intent.
     */
    public static void setTextViewHTML(TextView textView, String html, ClickableSpan clickableSpan) {
        try {
            // The copy makes the spans editable so that they can be swapped below.
            SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
            URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
            for (URLSpan span : urls) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                int flags = text.getSpanFlags(span);
                text.removeSpan(span);
                // Each link keeps its range. A span stored without flags gets
                // SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at its edges does not join the link.
                text.setSpan(delegateSpan(clickableSpan), start, end, flags == 0 ? Spannable.SPAN_EXCLUSIVE_EXCLUSIVE : flags);
            }
            textView.setText(text);
            // Without LinkMovementMethod, taps never reach the spans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each link needs its own span object, since setting the same span again only moves it. The
     * target receives the widget but not the link's URL.
     */
    private static ClickableSpan delegateSpan(final ClickableSpan target) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                target.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                target.updateDrawState(ds);
            }
        };
    }

    /**
     * True when white text reads better than black on the colour, by its perceived brightness
     * (ITU-R BT.601 weights). Example: dark blue 0xFF000080 gives true, yellow 0xFFFFFF00 false.
     */
    public static boolean shouldUseWhite(int colour) {
        // Alpha is ignored. Mid grey 0xFF808080 gives 128/255 ≈ 0.502, just over the threshold, so
        // it gets black text.
        double brightness = (0.299 * Color.red(colour) + 0.587 * Color.green(colour) + 0.114 * Color.blue(colour)) / 255;
        return brightness < 0.5;
    }
}
