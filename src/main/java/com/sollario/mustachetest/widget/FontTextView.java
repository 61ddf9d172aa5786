/*
 * A text view that takes its typeface and text colour from the application's font configuration
 * when it is declared in XML with a font role attribute. Each constructor calls applyCustomFont
 * after super. applyCustomFont resolves the role name and picks the matching font entry. It loads
 * that entry's font file from the config cache directory and sets a colour list built by
 * selectorBackgroundColor. Views created in code pass no attributes and keep the default font and
 * colour.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.config.AppConfig_Fonts;
import com.sollario.readersdk.widgets.FontCache;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        applyCustomFont(context, null);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    /**
     * Reads the FontTextView styleable: its first attribute is a string resource naming a font
     * role, and its second is a boolean that, when true, keeps the colour set in XML.
     */
    private void applyCustomFont(Context context, AttributeSet attrs) {
        if(attrs != null){
            MustacheApplication mApplication = MustacheApplication.getInstance();
            TypedArray array = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.FontTextView, 0, 0);
            try {
                // A resource id of 0 means the role attribute is absent, so neither font nor
                // colour is touched.
                int cFont = array.getResourceId(0, 0);
                if(cFont != 0){
                    Typeface customFont = null;
                    // The resolved text is matched case-sensitively against five role names; any
                    // other value leaves the path empty and the colour 0, so nothing is applied.
                    String fontType = mApplication.getString(cFont);
                    AppConfig_Fonts fonts = mApplication.mAppConfigRoot.mFonts;
                    String path = "";
                    int fontSize = 0;
                    int fontColour = 0;
                    switch (fontType) {
                        case "Other":
                            if(fonts.mOtherFonts != null){
                                // No separator is added, so the configured URL needs its own
                                // leading slash: cache dir /a/cache with URL /f.ttf gives
                                // /a/cache/config/f.ttf.
                                path = mApplication.mCacheDir + "/config" + fonts.mOtherFonts.mFontURL;
                                fontSize = fonts.mOtherFonts.mFontSize;
                                fontColour = fonts.mOtherFonts.mFontColor;
                            }
                            break;
                        case "Summary":
                            if(fonts.mSummaryFonts != null){
                                path = mApplication.mCacheDir + "/config" + fonts.mSummaryFonts.mFontURL;
                                fontSize = fonts.mSummaryFonts.mFontSize;
                                fontColour = fonts.mSummaryFonts.mFontColor;
                            }
                            break;
                        case "Main":
                            if(fonts.mMainFonts != null){
                                path = mApplication.mCacheDir + "/config" + fonts.mMainFonts.mFontURL;
                                fontSize = fonts.mMainFonts.mFontSize;
                                fontColour = fonts.mMainFonts.mFontColor;
                            }
                            break;
                        case "Headline":
                            if(fonts.mHeadlineFonts != null){
                                path = mApplication.mCacheDir + "/config" + fonts.mHeadlineFonts.mFontURL;
                                fontSize = fonts.mHeadlineFonts.mFontSize;
                                fontColour = fonts.mHeadlineFonts.mFontColor;
                            }
                            break;
                        case "Header":
                            if(fonts.mHeaderFonts != null){
                                path = mApplication.mCacheDir + "/config" + fonts.mHeaderFonts.mFontURL;
                                fontSize = fonts.mHeaderFonts.mFontSize;
                                fontColour = fonts.mHeaderFonts.mFontColor;
                            }
                            break;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        // A null result from the cache leaves the current typeface in place.
                        customFont = FontCache.get(path, context, false);
                        if (customFont != null) {
                            setTypeface(customFont);
                        }
                    }

                    if (!array.getBoolean(1, false)) {
                        // A colour of exactly 0, which is fully transparent black, counts as unset
                        // and so can never be applied from the configuration.
                        if (fontColour != 0) {
                            setTextColor(selectorBackgroundColor(fontColour,
                                    getInvertedColour(fontColour)));
                        }
                    }
                }
            } catch (Exception e) {
                // Errors such as a null font section are only logged and the view keeps its
                // defaults; the finally block still recycles the TypedArray, which must happen
                // exactly once after reading it.
                e.printStackTrace();
            } finally {
                array.recycle();
            }
        }
    }

    /**
     * Example: 0xFF336699 gives 0x00FFFFFF - 0xFF336699 = 0x01CC9966 in 32-bit arithmetic, and OR
     * with 0xFF000000 gives 0xFFCC9966. The low 24 bits never borrow, and the OR discards whatever
     * the input's alpha left in the top byte.
     */
    public int getInvertedColour(int inputColour) {
        // Inverts the RGB channels and forces full opacity
        return (0x00ffffff - inputColour) | 0xff000000;
    }

    public ColorStateList selectorBackgroundColor(int normal, int pressed) {
        ColorStateList colorStateList = null;
        try {
            // A negative attribute means the state must be absent, so the first spec matches every
            // unpressed state and the second matches pressed.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_pressed}
            };
            // Colours pair with the specs by index: the given normal colour when unpressed,
            // Color.WHITE when pressed.
            int[] colors = new int[]{
                    normal,
                    Color.WHITE
            };
            colorStateList = new ColorStateList(states, colors);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only if building the list throws.
        return colorStateList;
    }
}
