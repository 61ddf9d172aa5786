/*
 * Turns an optional style configuration into colours, typefaces and state-dependent backgrounds
 * and text colours for Android views. setStyles resets the three font colours from resource
 * defaults, then overrides them and loads typefaces through FontCache where the configuration
 * supplies fonts. The colour getters fall back along chains when no configuration is set; for
 * example, tint goes to the cyan default, and header foreground goes to the app font colour and
 * then black. The selector builders wrap colour ints in StateListDrawable or ColorStateList, and
 * the apply methods build those and push them onto a View or TextView. Most methods catch any
 * exception, print it and return null, the input unchanged or a default instead of throwing.
 */
package com.sollario.infinitypro.component.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.readersdk.widgets.FontCache;

public class StyleHandler {

    /**
     * Resolved colours and typefaces, public and written by setStyles; the getters treat a colour
     * of 0 (fully transparent black) as unset and fall back.
     */
    public int mBodyFontColour;
    public Typeface mBodyTypeface;
    public int mHeadlineFontColour;
    public Typeface mHeadlineTypeface;
    /**
     * Stays null until a configuration with an app font is applied; applyAppFont then leaves text
     * alone, while modifyButtonStyleToGeneric passes it to setTypeface as it is.
     */
    public Typeface mAppTypeface;
    public int mAppFontColour;
    /**
     * Null means no configuration has been applied; many getters branch on this and return
     * built-in fallbacks.
     */
    protected AppConfig_Styles mStyles;
    protected InfinityProApplication mApplication;

    /**
     * mApplication must be assigned before setStyles runs, because setStyles reads colour
     * resources through it; with null styles only the resource default colours are loaded and
     * every typeface stays null.
     */
    public StyleHandler(InfinityProApplication application) {
        try {
            mApplication = application;
            setStyles(null);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Colours are reset to resource defaults before any override, so a second call whose
     * configuration lacks a font restores that default colour. Typefaces are not reset, so one
     * loaded by an earlier call stays in place when the new configuration has no matching font.
     */
    public void setStyles(AppConfig_Styles styles) {
        try {
            mAppFontColour = mApplication.getResources().getColor(R.color.AppForeColor);
            mHeadlineFontColour = mApplication.getResources().getColor(R.color.HeadlineForeColor);
            mBodyFontColour = mApplication.getResources().getColor(R.color.BodyForeColor);

            mStyles = styles;
            if(mStyles != null) {
                if (mStyles.mAppFont != null) {
                    mAppFontColour = mStyles.mAppFont.mFontColor;
                    // The configured font name becomes an asset path of the form "fonts/<name>"
                    // before the cached lookup.
                    mAppTypeface = FontCache.get(convertTypefaceNameToAssetPath(mStyles.mAppFont.mFontName), mApplication, true);
                }
                else if(styles.mAppForeColor != 0)
                    mAppFontColour = styles.mAppForeColor;

                if(mStyles.mHeadlineFont != null) {
                    mHeadlineFontColour = mStyles.mHeadlineFont.mFontColor;
                    mHeadlineTypeface = FontCache.get(convertTypefaceNameToAssetPath(mStyles.mHeadlineFont.mFontName), mApplication, true);
                }

                if(mStyles.mBodyFont != null) {
                    mBodyFontColour = mStyles.mBodyFont.mFontColor;
                    mBodyTypeface = FontCache.get(convertTypefaceNameToAssetPath(mStyles.mBodyFont.mFontName), mApplication, true);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two-state selector with no border and the -1 radius sentinel, which yields plain
     * ColorDrawables.
     */
    public StateListDrawable selectorBackgroundColor(int colorIdWhenNotPressedAndNotDisabled,
                                                     int colorIdWhenPressed) {
        return selectorBackgroundColor(colorIdWhenNotPressedAndNotDisabled, colorIdWhenPressed, false);
    }

    public StateListDrawable selectorBackgroundColor(int colorIdWhenNotPressedAndNotDisabled,
                                                     int colorIdWhenPressed, boolean applyBorder) {
        return selectorBackgroundColor(colorIdWhenNotPressedAndNotDisabled, colorIdWhenPressed, applyBorder, -1);
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, so pressed must come before
     * the empty set, which matches every state. The two drawables swap roles: pressed fills with
     * the pressed colour and outlines with the normal colour, and normal does the reverse. For
     * example, with normal WHITE, pressed BLUE and a border, an idle view is white with a blue 1px
     * line and a pressed view is blue with a white line.
     */
    public StateListDrawable selectorBackgroundColor(int colorIdWhenNotPressedAndNotDisabled,
                                                     int colorIdWhenPressed, boolean applyBorder, float cornerRadiusPx) {
        StateListDrawable selector = null;
        try {
            selector = new StateListDrawable();
            selector.addState(new int[] { android.R.attr.state_pressed },
                    getDrawable(colorIdWhenPressed, colorIdWhenNotPressedAndNotDisabled, applyBorder, cornerRadiusPx));
            selector.addState(new int[0], getDrawable(colorIdWhenNotPressedAndNotDisabled, colorIdWhenPressed, applyBorder, cornerRadiusPx));
        } catch (Exception ex) {
            ex.printStackTrace();
            selector = null;
        }

        return selector;
    }

    public StateListDrawable selectorBackgroundColor(int colorIdWhenNotPressedAndNotDisabled,
                                                     int colorIdWhenPressed, int colorIdWhenDisabled, boolean applyBorder) {
        return selectorBackgroundColor(colorIdWhenNotPressedAndNotDisabled, colorIdWhenPressed, colorIdWhenDisabled, applyBorder, -1);
    }

    /**
     * Adds a disabled entry, keyed on the negated enabled attribute, between pressed and the
     * catch-all. That entry uses the disabled colour for both fill and stroke, so a disabled
     * bordered view shows no contrasting outline.
     */
    public StateListDrawable selectorBackgroundColor(int colorIdWhenNotPressedAndNotDisabled,
                                                     int colorIdWhenPressed, int colorIdWhenDisabled, boolean applyBorder, float cornerRadiusPx) {
        StateListDrawable selector = null;
        try {
            selector = new StateListDrawable();
            selector.addState(new int[] { android.R.attr.state_pressed },
                    getDrawable(colorIdWhenPressed, colorIdWhenNotPressedAndNotDisabled, applyBorder, cornerRadiusPx));
            selector.addState(new int[] { -android.R.attr.state_enabled },
                    getDrawable(colorIdWhenDisabled,colorIdWhenDisabled, applyBorder, cornerRadiusPx));
            selector.addState(new int[0], getDrawable(colorIdWhenNotPressedAndNotDisabled,colorIdWhenPressed, applyBorder, cornerRadiusPx));
        } catch (Exception ex) {
            ex.printStackTrace();
            selector = null;
        }
        return selector;
    }

    /**
     * -1 is the sentinel for "no corner radius". With a border the result is always a
     * GradientDrawable with a 1px stroke in strokeColor, and its radius is 0 for the sentinel.
     * Without a border, strokeColor is ignored: a real radius still needs a GradientDrawable,
     * otherwise a plain ColorDrawable is enough. For example, getDrawable(RED, BLUE, false, 8f)
     * gives a red rectangle with 8px corners and no outline.
     */
    public Drawable getDrawable(int fillColor, int strokeColor,  boolean applyBorder, float cornerRadius) {
        Drawable drawable = null;
        try {
            if (applyBorder) {
                drawable   = new GradientDrawable();
                ((GradientDrawable)drawable).setColor(fillColor);
                if(cornerRadius != -1)
                    ((GradientDrawable)drawable).setCornerRadius(cornerRadius);
                else
                    ((GradientDrawable)drawable).setCornerRadius(0);
                ((GradientDrawable)drawable).setStroke(1, strokeColor);
            }
            else {
                if(cornerRadius != -1){
                    drawable = new GradientDrawable();
                    ((GradientDrawable)drawable).setColor(fillColor);
                    ((GradientDrawable)drawable).setCornerRadius(cornerRadius);
                }
                else{
                    drawable = new ColorDrawable(fillColor);
                }
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    public StateListDrawable selectorBackgroundColor(int colorIdWhenNotPressedAndNotDisabled,
                                                     int colorIdWhenPressed, int checkedColorId) {

        // The checked colour is wrapped in a flat ColorDrawable and handed to the Drawable
        // overload.
        return selectorBackgroundColor(colorIdWhenNotPressedAndNotDisabled, colorIdWhenPressed, new ColorDrawable(checkedColorId));
    }

    /**
     * Checked is listed first, so a checked view keeps checkedDrawable even while pressed. Pressed
     * and normal use flat colours whatever the border or radius.
     */
    public StateListDrawable selectorBackgroundColor(int colorIdWhenNotPressedAndNotDisabled,
                                                     int colorIdWhenPressed, Drawable checkedDrawable) {
        StateListDrawable selector = null;
        try {
            selector = new StateListDrawable();
            selector.addState(new int[] { android.R.attr.state_checked },checkedDrawable);
            selector.addState(new int[] { android.R.attr.state_pressed },new ColorDrawable(colorIdWhenPressed));
            selector.addState(new int[0], new ColorDrawable(colorIdWhenNotPressedAndNotDisabled));
        } catch (Exception ex) {
            ex.printStackTrace();
            selector = null;
        }

        return selector;
    }

    public StateListDrawable selectorBackgroundColor(int colorIdWhenNotPressedAndNotDisabled,
                                                     int colorIdWhenPressed, int checkedColorId, int selectedColourId) {
        StateListDrawable selector = null;
        try {
            selector = new StateListDrawable();
            // Priority runs selected, then checked, then pressed, then the catch-all, because the
            // first matching entry wins.
            selector.addState(new int[] { android.R.attr.state_selected },new ColorDrawable(selectedColourId));
            selector.addState(new int[] { android.R.attr.state_checked },new ColorDrawable(checkedColorId));
            selector.addState(new int[] { android.R.attr.state_pressed },new ColorDrawable(colorIdWhenPressed));
            selector.addState(new int[0], new ColorDrawable(colorIdWhenNotPressedAndNotDisabled));
        } catch (Exception ex) {
            ex.printStackTrace();
            selector = null;
        }
        return selector;
    }

    /**
     * Default text colours are the inverted tint when idle and the tint itself when pressed.
     */
    public ColorStateList selectorText() {
        return selectorText(getInvertedTintColour(), getTintColour());
    }

    /**
     * ColorStateList pairs the state-spec array with the colour array by index and returns the
     * first match, so the empty spec must stay last. The result is null if construction throws.
     */
    public ColorStateList selectorText(int colorIdWhenNotPressedAndNotDisabled,
                                       int colorIdWhenPressed) {
        ColorStateList sl = null;
        try {
            sl= new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
                    new int[0] }, new int[] { colorIdWhenPressed,
                    colorIdWhenNotPressedAndNotDisabled });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sl;
    }

    public ColorStateList selectorText(int colorIdWhenNotPressedAndNotDisabled,
                                       int colorIdWhenPressed, int colourIdChecked) {
        ColorStateList sl = null;
        try {
            sl = new ColorStateList(new int[][] {
                    new int[] { android.R.attr.state_checked },
                    new int[] { android.R.attr.state_pressed }, new int[0] },
                    new int[] { colourIdChecked, colorIdWhenPressed,
                            colorIdWhenNotPressedAndNotDisabled });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sl;
    }

    public ColorStateList selectorText(int colorIdWhenNotPressedAndNotDisabled,
                                       int colorIdWhenPressed, int colourIdChecked, int selectedColorId) {
        ColorStateList sl = null;
        try {
            sl = new ColorStateList(new int[][] {
                    new int[] { android.R.attr.state_selected },
                    new int[] { android.R.attr.state_checked },
                    new int[] { android.R.attr.state_pressed }, new int[0] },
                    new int[] { selectedColorId, colourIdChecked, colorIdWhenPressed,
                            colorIdWhenNotPressedAndNotDisabled });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sl;

    }

    /**
     * Disabled is checked first, so a disabled view shows colorIdWhenDisabled even if it also
     * reports pressed.
     */
    public ColorStateList selectorTextDisabled(int colorIdWhenNotPressedAndNotDisabled,
                                               int colorIdWhenPressed, int colorIdWhenDisabled) {
        ColorStateList sl = null;
        try {
            sl= new ColorStateList(new int[][] {
                    new int[] { -android.R.attr.state_enabled },
                    new int[] { android.R.attr.state_pressed }, new int[0] },
                    new int[] { colorIdWhenDisabled, colorIdWhenPressed,
                            colorIdWhenNotPressedAndNotDisabled });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sl;
    }

    /**
     * Without a configuration the tint is the cyan default. preferGrey only matters when the tint
     * is exactly white, where the grey resource replaces it. With tryToInvertColor the idle colour
     * is the tint and the pressed colour is its inverse. Otherwise the view is white or
     * transparent when idle and shows the tint while pressed.
     */
    public void applyBackground(View v, boolean tryToInvertColor, boolean useWhiteForefFont, boolean preferGrey) {
        try {
            if(v != null) {
                Drawable selectorBackground = null;
                int backgroundColour = getTintColour();

                if(preferGrey && getTintColour() == Color.WHITE)
                    backgroundColour = mApplication.getResources().getColor(R.color.FeedAppDefaultGrey);

                if (tryToInvertColor)
                    selectorBackground = selectorBackgroundColor(backgroundColour, getInvertedTintColour());
                else {
                    selectorBackground = selectorBackgroundColor(useWhiteForefFont ? Color.WHITE : Color.TRANSPARENT, backgroundColour);
                }

                // View.setBackground exists from API 16 (JELLY_BEAN); older devices need the
                // deprecated setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(selectorBackground);
                } else {
                    v.setBackgroundDrawable(selectorBackground);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void applyBackground(View v, boolean tryToInvertColor, boolean useWhiteForefFont) {
        applyBackground(v, tryToInvertColor, useWhiteForefFont, false);
    }

    public void applyBackground(View v, int backgroundColour, int forwardColor, boolean applyBorder) {
        applyBackground(v, backgroundColour, forwardColor, applyBorder, -1);
    }

    /**
     * backgroundColour is the idle fill and forwardColor the pressed fill; when applyBorder is
     * set, each also outlines the other state.
     */
    public void applyBackground(View v, int backgroundColour, int forwardColor,  boolean applyBorder, float cornerRadiusPx) {
        try {
            if(v != null) {
                Drawable selectorBackground = selectorBackgroundColor(backgroundColour, forwardColor, applyBorder, cornerRadiusPx);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(selectorBackground);
                } else {
                    v.setBackgroundDrawable(selectorBackground);
                }
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the current tint as the highlight colour.
     */
    public void applyBackgroundSelected(View v, boolean useWhiteForefFont) {
        try {
            if(v != null) {
                int backgroundColour = getTintColour();
                applyBackgroundSelected(v, backgroundColour, useWhiteForefFont);
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }
    }

    public void applyBackgroundSelected(View v, int backgroundColour, boolean useWhiteForefFont) {

        try {
            if(v != null) {
                // Passing the same colour for pressed, checked and selected means any of those
                // states shows backgroundColour; otherwise the view is white or transparent.
                StateListDrawable selectorBackground = selectorBackgroundColor(useWhiteForefFont ? Color.WHITE : Color.TRANSPARENT, backgroundColour, backgroundColour, backgroundColour);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(selectorBackground);
                } else {
                    v.setBackgroundDrawable(selectorBackground);
                }
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }
    }

    /**
     * Tints with the current tint colour; a null drawable is ignored by the two-argument overload.
     */
    public void applyTint(Drawable toTint) {
        try {
            applyTint(toTint, getTintColour());
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }
    }

    public void applyTabColour(TextView tab) {
        applyTabColour(tab, getInvertedTintColour());
    }

    /**
     * With a configuration, the text colour comes from the scroller fore colour and the underline
     * colour is that colour darkened by 20% in value. Without one, both derive from the inverted
     * tint. fontColor is forwarded as the textColor argument.
     */
    public void applyTabColour(TextView tab, int fontColor) {
        try {
            int bodyColor = getTintColour();
            int underlineColor;
            int textColor;
            if(mStyles != null) {
                underlineColor = getDarkerColour(mStyles.mScrollerForeColor);
                textColor = mStyles.mScrollerForeColor;
            }
            else {
                underlineColor = getDarkerColour(getInvertedTintColour());
                textColor = getInvertedTintColour();
            }
            applyTabColour(tab, fontColor, bodyColor, underlineColor, textColor);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The background is bodyColor in every state except checked, where it becomes the layer list
     * of bodyColor with a band of textTransparentColor. Text uses textTransparentColor when
     * checked and underlineColor otherwise, including when pressed.
     */
    public void applyTabColour(TextView tab, int textColor, int bodyColor, int underlineColor, int textTransparentColor) {
        try {
            StateListDrawable bgState = selectorBackgroundColor(bodyColor, bodyColor, createLayerList(bodyColor, textTransparentColor));
            ColorStateList colorState = selectorText(underlineColor, underlineColor,textTransparentColor);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tab.setBackground(bgState);
            } else {
                tab.setBackgroundDrawable(bgState);
            }

            tab.setTextColor(colorState);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Layer 0 fills the whole bounds with topColor. Layer 1 is inset from the top by tabStrip
     * minus tabBorder pixels, so bottomColor covers everything below that offset. For example, if
     * tab_strip resolved to 48px and the hairline to 2px, the top 46px would show topColor and the
     * rest bottomColor.
     */
    public Drawable createLayerList(int topColor, int bottomColor) {
        LayerDrawable layerList = null;
        try {
            ColorDrawable[] color = { new ColorDrawable(topColor), new ColorDrawable(bottomColor) };
            layerList = new LayerDrawable(color);
            int tabStrip = mApplication.getResources().getDimensionPixelSize(R.dimen.tab_strip);
            int tabBorder = mApplication.getResources().getDimensionPixelSize(R.dimen.tab_hairlineHeight);
            layerList.setLayerInset(0, 0, 0, 0, 0);
            layerList.setLayerInset(1, 0, tabStrip - tabBorder, 0, 0);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            layerList = null;
        }
        return layerList;
    }

    public void applyTint(Drawable toTint, int applyColour) {
        try {
            if(toTint != null) {
                // SRC_ATOP keeps the drawable's own alpha and replaces its colour, so transparent
                // areas stay transparent.
                toTint.setColorFilter(applyColour, PorterDuff.Mode.SRC_ATOP);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void applyAppFontColour(TextView tv) {
        try {
            if(tv != null) {
                tv.setTextColor(getAppFontColour());
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A zero colour counts as unset. The configured app fore colour is returned next even if it is
     * itself zero, and black only when there is no configuration. Because setStyles loads a
     * resource colour first, these fallbacks only run if that resource resolves to 0.
     */
    public int getAppFontColour() {
        try {
            if(mAppFontColour != 0)
                return mAppFontColour;

            if(mStyles != null)
                return mStyles.mAppForeColor;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return Color.BLACK;
    }

    public void applyHeadlineColour(TextView tv) {
        try {
            if(tv != null) {
                tv.setTextColor(getHeadlineFontColour());
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The fallback chain is headline, then body, then app colour, then black.
     */
    public int getHeadlineFontColour() {
        try {
            if(mHeadlineFontColour != 0)
                return mHeadlineFontColour;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return getBodyFontColour();
    }

    public void applyBodyColour(TextView tv) {
        try {
            if(tv != null) {
                tv.setTextColor(getBodyFontColour());
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Falls back to the configured app fore colour, even if zero, before deferring to
     * getAppFontColour.
     */
    public int getBodyFontColour() {
        try {
            if(mBodyFontColour != 0)
                return mBodyFontColour;

            if(mStyles != null)
                return mStyles.mAppForeColor;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return getAppFontColour();
    }

    /**
     * Only sets a typeface once one has been loaded, so an unset font leaves the view's current
     * typeface.
     */
    public void applyAppFont(TextView tv) {
        try {
            if(tv != null && mAppTypeface != null)
                tv.setTypeface(mAppTypeface);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void applyBodyFont(TextView tv) {
        try {
            if(tv != null && mBodyTypeface != null)
                tv.setTypeface(mBodyTypeface);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the asset path string rather than a Typeface; it is null when there is no
     * configuration, no headline font or an empty font name.
     */
    public String getHeadlineFont() {
        try {
            if(mStyles != null && mStyles.mHeadlineFont != null && !TextUtils.isEmpty(mStyles.mHeadlineFont.mFontName)) {
                String fontPath = convertTypefaceNameToAssetPath(mStyles.mHeadlineFont.mFontName);
                if(!TextUtils.isEmpty(fontPath)) {
                    return fontPath;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getBodyFont() {
        try {
            if (mStyles != null && mStyles.mBodyFont != null && !TextUtils.isEmpty(mStyles.mBodyFont.mFontName)) {
                String fontPath = convertTypefaceNameToAssetPath(mStyles.mBodyFont.mFontName);
                if(!TextUtils.isEmpty(fontPath)) {
                    return fontPath;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * With a configuration this is always the header foreground colour, so
     * getHeaderForegroundColour's own fallback is never reached from here; without one it is cyan.
     */
    public int getTintColour() {
        try {
            if(mStyles != null) {
                return getHeaderForegroundColour();
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }

        return Color.CYAN;
    }

    /**
     * White is only returned if computing the inverse throws.
     */
    public int getInvertedTintColour() {
        int color = Color.WHITE;
        try {
            color = getInvertedColour(getTintColour());
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return color;
    }

    // Inverts the RGB channels; the result is always fully opaque
    public int getInvertedColour(int current) {
        // For example, 0xFF336699 gives 0x01CC9966 after the subtraction borrows into the alpha
        // byte, and the OR turns that into 0xFFCC9966.
        return (0x00FFFFFF - current) | 0xFF000000;
    }

    /**
     * Scales the HSV value component by 0.8 and keeps hue and saturation. White becomes about
     * 0xFFCCCCCC. Color.HSVToColor with no alpha argument returns an opaque colour, so input alpha
     * is dropped.
     */
    public int getDarkerColour(int color) {
        try {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            color = Color.HSVToColor(hsv);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return color;
    }

    /**
     * Moves each RGB channel toward 255 by factor, roughly c*(1-factor) + 255*factor, and keeps
     * alpha. For example, red 100 with factor 0.5 gives 50 + 127.5, truncated to 177. Factor 1
     * gives white at the original alpha.
     */
    public int bleach(int color, float factor) {
        try {
            int a = Color.alpha(color);

            int r = Color.red(color);
            r = (int)((r * (1 - factor) / 255 + factor) * 255);

            int g = Color.green(color);
            g = (int)((g * (1 - factor) / 255 + factor) * 255);

            int b = Color.blue(color);
            b = (int)((b * (1 - factor) / 255 + factor) * 255);

            return Color.argb(a, r, g, b);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return color;
    }

    public int getAlphaColour(int color, float alpha) {

        try {
            // Scales the existing alpha rather than replacing it. For example, alpha 255 with 0.5
            // gives 127.5, rounded to 128.
            int alphaCorrectedColor = Math.round(Color.alpha(color) * alpha);

            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            color = Color.argb(alphaCorrectedColor, red, green, blue);
        }
        catch(Exception e)  {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Only prefixes "fonts/"; string concatenation turns a null name into "fonts/null", so the
     * null return only follows an exception.
     */
    public String convertTypefaceNameToAssetPath(String typefaceName) {
        String path = null;

        try {
            return "fonts/" + typefaceName;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return path;
    }

    public void setProgressColor(CircularProgressBar progressBar, int progress) {
        try {
            // -1 means no progress and leaves the bar's colour unchanged. The colour changes every
            // 20 points: below 20 is orange (any other negative value lands here too), 45 gives
            // cream, and 80 or more gives sky blue.
            if (progressBar != null && progress != -1) {
                int Orange = Color.rgb(255, 144, 54);
                int Yellow = Color.rgb(255, 208, 54);
                int Cream = Color.rgb(255, 238, 54);
                int Lime = Color.rgb(181, 240, 55);
                int Sky = Color.rgb(120, 210, 255);

                if (progress < 20)
                    progressBar.setColor(Orange);
                else if (progress < 40)
                    progressBar.setColor(Yellow);
                else if (progress < 60)
                    progressBar.setColor(Cream);
                else if (progress < 80)
                    progressBar.setColor(Lime);
                else
                    progressBar.setColor(Sky);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public Drawable createDrawable(Context context) {
        return createDrawable(context, getTintColour());
    }

    /**
     * Each paint call overwrites the previous one, so the outline's final paint is FILL in
     * manipulateColor(tint, 1f), the tint at 40% alpha. The clipped progress layer is drawn first
     * and the translucent outline over it. A ClipDrawable shows nothing until its level is raised,
     * from 0 up to 10000 for full width, revealing the solid tint from the left.
     */
    public Drawable createDrawable(Context context, int tintColour) {
        LayerDrawable layerList = null;

        try {
            ShapeDrawable outline = new ShapeDrawable();
            outline.getPaint().setStyle(Paint.Style.FILL);
            outline.getPaint().setColor(context.getResources().getColor(R.color.transparent));
            outline.getPaint().setStyle(Paint.Style.STROKE);
            outline.getPaint().setStrokeWidth(4);
            outline.getPaint().setColor(tintColour);

            outline.getPaint().setStyle(Paint.Style.FILL);
            outline.getPaint().setColor(manipulateColor(tintColour, 1f));

            ShapeDrawable progress = new ShapeDrawable();
            progress.getPaint().setStyle(Paint.Style.FILL);
            progress.getPaint().setColor(tintColour);

            ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            layerList = new LayerDrawable(new Drawable[] {progressClip, outline});
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return layerList;
    }

    /**
     * Alpha is always 40% of the input's. For example, opaque input gives round(255*0.4) = 102.
     * Each RGB channel is scaled by factor and capped at 255, so factor 1.5 on red 200 gives 300,
     * capped to 255.
     */
    public int manipulateColor(int color, float factor) {
        int a = Math.round(Color.alpha(color) * 0.40f);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(Math.min(a,255),Math.min(r,255), Math.min(g,255),Math.min(b,255));

    }

    /**
     * Each of these getters returns the configured value, even 0, whenever a configuration exists,
     * and only chains to a fallback without one. Header background falls back to app body and then
     * white, scroller foreground to header foreground, and scroller background to header
     * background.
     */
    public int getAppBodyColour() {
        try {
            if(mStyles != null) {
                return mStyles.mAppBgColor;
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }

        return Color.WHITE;
    }

    public int getHeaderBackgroundColour() {
        try {
            if(mStyles != null) {
                return mStyles.mHeaderBg;
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }

        return getAppBodyColour();
    }

    public int getHeaderForegroundColour() {
        try {
            if(mStyles != null) {
                return mStyles.mHeaderFore;
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }

        return getAppFontColour();
    }

    public int getScrollerForegroundColour() {
        try {
            if(mStyles != null) {
                return mStyles.mScrollerForeColor;
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }

        return getHeaderForegroundColour();
    }

    public int getScrollerBackgroundColour() {
        try {
            if(mStyles != null) {
                return mStyles.mScrollerBgColor;
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }

        return getHeaderBackgroundColour();
    }

    /**
     * The accent is the app body colour and the text colour is the app font colour.
     */
    public void modifyButtonStyleToGeneric(TextView btnChange) {
        try {
            if(btnChange != null) {
                modifyButtonStyleToGeneric(btnChange, getAppBodyColour(), getAppFontColour());
            }
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }
    }

    public void modifyButtonStyleToGeneric(TextView btnChange, int accentColour, int mNavTint) {
        try {
            // Text is mNavTint when idle or disabled and accentColour while pressed, so it stays
            // readable on the swapped background.
            ColorStateList sl = selectorTextDisabled(mNavTint, accentColour, mNavTint);
            // Converts 5dp to pixels; for example, density 2.0 gives a 10px radius, which makes
            // getDrawable build rounded GradientDrawables.
            float corner = 5 * mApplication.getResources().getDisplayMetrics().density;
            // The background is accentColour when idle or disabled and mNavTint while pressed,
            // with no border.
            Drawable dr = selectorBackgroundColor(accentColour, mNavTint, accentColour, false, corner);
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                btnChange.setBackgroundDrawable(dr);
            } else {
                btnChange.setBackground(dr);
            }

            // Clears any text transformation such as all-caps, so the label shows exactly as set.
            btnChange.setTransformationMethod(null);
            btnChange.setGravity(Gravity.CENTER);
            btnChange.setTypeface(mAppTypeface);
            btnChange.setTextColor(sl);
        }
        catch(Exception ex)  {
            ex.printStackTrace();
        }
    }
}
