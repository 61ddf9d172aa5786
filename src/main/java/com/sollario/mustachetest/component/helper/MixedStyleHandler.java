/*
 * Extends the base style handler with colours taken from the app config: header colours looked up
 * by a lowercased key, state-based colouring for buttons and tabs, label, scroller and splash
 * colours, and night-mode font overrides. Construction registers a night-mode listener with the
 * application and applies the current mode at once. Config-based lookups return only the inherited
 * fallbacks until setAppConfig supplies a config. Most getters use a config value when present,
 * often only when it is non-zero, and otherwise fall back to an inherited colour. Exceptions are
 * printed and swallowed throughout, so a failed call can leave a view partly styled.
 */
package com.sollario.mustachetest.component.helper;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.dynamicmenu.interfaces.helpers.IStyleHelper;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.component.helper.StyleHandler;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_Header;

public class MixedStyleHandler extends StyleHandler implements IStyleHelper
{
    /**
     * Null until setAppConfig is called.
     */
    protected AppConfig_Root mAppConfig;
    protected MustacheApplication mApplication;

    /**
     * Read from colour resources once, at construction.
     */
    public int mTextOfflineColour, mBackgroundOfflineColour;
    /**
     * Kept in a field and added to the application's night-mode listener list, so mode changes
     * reach this handler.
     */
    public Listeners.Listener_NightMode mNightModeListener;

    public MixedStyleHandler(MustacheApplication _application){
        super(_application);
        try{
            mApplication = _application;
            mTextOfflineColour= mApplication.getResources().getColor(R.color.OfflineTextColour);
            mBackgroundOfflineColour= mApplication.getResources().getColor(R.color.OfflineBackgroundColour);

            //Create the night mode listener
            mNightModeListener = new Listeners.Listener_NightMode() {
                @Override
                public void nightModeChanged() {
                    try{
                        updateNightMode();
                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            //Add to the list of listeners
            mApplication.mNightModeListeners.add(mNightModeListener);

            //First time setup
            updateNightMode();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setAppConfig(AppConfig_Root _appConfig){
        mAppConfig = _appConfig;
    }

    @Override
    public int getTintColour(){
        try{
            if(mStyles != null){
                return getHeaderForegroundColour();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return super.getTintColour();
    }

    protected void updateNightMode(){
        try{
            // Night mode forces the app, headline and body font colours to white. Day mode re-runs
            // setStyles with the loaded mStyles, so the day colours come from those styles.
            if(mApplication.mIsNightMode){
                mAppFontColour = Color.WHITE;
                mHeadlineFontColour = Color.WHITE;
                mBodyFontColour = Color.WHITE;
            }else{
                setStyles(mStyles);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The key is lowercased before lookup, e.g. "News" looks up "news". A null key throws, which
     * is caught, and the base header background is returned.
     */
    public int getHeaderBackgroundColour(String mFavicon) {
        try{
            if(mAppConfig != null && mAppConfig.mHeaders != null && mAppConfig.mHeaders.size() > 0){
                AppConfig_Header aHeader = mAppConfig.mHeaders.get(mFavicon.toLowerCase());
                if(aHeader != null){
                    return aHeader.mBackgroundColour;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return getHeaderBackgroundColour();
    }

    /**
     * The foreground is the inverse of the configured header background rather than a stored
     * colour; with no matching header, the base foreground is used.
     */
    public int getHeaderForegroundColour(String mFavicon){
        try{
            if(mAppConfig != null && mAppConfig.mHeaders != null && mAppConfig.mHeaders.size() > 0){
                AppConfig_Header aHeader = mAppConfig.mHeaders.get(mFavicon.toLowerCase());
                if(aHeader != null){
                    return getInvertedColour(aHeader.mBackgroundColour);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return getHeaderForegroundColour();
    }

    /**
     * color1 is the header background and color2 its foreground. color3 is color1 bleached by 4.0,
     * or its inverse if bleaching left it unchanged. color4 is a darker color2. Styling is applied
     * only if all four are non-zero, so a fully transparent black (0) colour leaves the label
     * untouched.
     */
    public void applyTabColoursForHeader(TextView mLabel, String _type){
        try {
            int color1 = getHeaderBackgroundColour(_type);
            int color2 = getHeaderForegroundColour(_type);
            int color3 = bleach(color1, 4.0F);
            int color4 = getDarkerColour(color2);
            if (color3 == color1) {
                color3 = getInvertedColour(color1);
            }

            String hexColorBackGround = String.format("#%06X", (0xFFFFFF & color1));

            if (color1 != 0 && color2 != 0 && color3 != 0 && color4 != 0) {
                applyTabColour(mLabel, color3, color1, color4, color2);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts from the app body and font colours, and each is replaced by the "App" scheme's
     * download colour only when that colour is non-zero. For a group, only direct children are
     * styled: images get their drawable tinted with SRC_ATOP, and text views get the app typeface
     * and state-based text colours. A lone TextView goes to the generic style, and any other view
     * gets only the background.
     */
    public void modifyButtonStyleToDownload(View _button) {
        try {
            int mNavSelected = getAppBodyColour();
            int mNavTint = getAppFontColour();
            if(mAppConfig != null && mAppConfig.mColourScheme != null && mAppConfig.mColourScheme.size() > 0 && mAppConfig.mColourScheme.containsKey("App")){
                AppConfig_ColourScheme configSettings = mAppConfig.mColourScheme.get("App");
                if(configSettings!=null) {
                    if(configSettings.mDownloadBackgroundColor != 0){
                        mNavSelected = configSettings.mDownloadBackgroundColor;
                    }
                    if(configSettings.mDownloadForeColor != 0){
                        mNavTint = configSettings.mDownloadForeColor;
                    }
                }
            }

            if(_button instanceof ViewGroup){
                ViewGroup _linGroup = (ViewGroup)_button;
                int iChildCount = _linGroup.getChildCount();
                if(iChildCount > 0){
                    for(int i=0;i<iChildCount;i++) {
                        View _view = _linGroup.getChildAt(i);
                        if(_view instanceof ImageView){
                            ImageView _image = (ImageView)_view;
                            _image.getDrawable().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
                        }else if(_view instanceof TextView){
                            TextView _textView = (TextView)_view;
                            _textView.setTypeface(mAppTypeface);
                            applySelectedText(_textView, mNavTint, mNavSelected);
                        }
                    }
                }
                // The tint is passed as mBackgroundColour and the chosen background as
                // mSelectedColour.
                applyBackgroundSelected(_button, mNavTint, mNavSelected);
            } else{
                if(_button instanceof TextView){
                    modifyButtonStyleToGeneric((TextView) _button,mNavSelected,mNavTint);
                }else{
                    applyBackgroundSelected(_button, mNavTint, mNavSelected);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as modifyButtonStyleToDownload, using the "App" scheme's read-now colours.
     */
    public void modifyButtonStyleToRead(View _button) {
        try {
            int mNavSelected = getAppBodyColour();
            int mNavTint = getAppFontColour();
            if(mAppConfig != null && mAppConfig.mColourScheme != null && mAppConfig.mColourScheme.size() > 0 && mAppConfig.mColourScheme.containsKey("App")){
                AppConfig_ColourScheme configSettings = mAppConfig.mColourScheme.get("App");
                if(configSettings!=null) {
                    if(configSettings.mReadNowBackgroundColor != 0){
                        mNavSelected = configSettings.mReadNowBackgroundColor;
                    }
                    if(configSettings.mReadNowForeColor != 0){
                        mNavTint = configSettings.mReadNowForeColor;
                    }
                }
            }

            if(_button instanceof ViewGroup){
                ViewGroup _linGroup = (ViewGroup)_button;
                int iChildCount = _linGroup.getChildCount();
                if(iChildCount > 0){
                    for(int i=0;i<iChildCount;i++) {
                        View _view = _linGroup.getChildAt(i);
                        if(_view instanceof ImageView){
                            ImageView _image = (ImageView)_view;
                            _image.getDrawable().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
                        }else if(_view instanceof TextView){
                            TextView _textView = (TextView)_view;
                            _textView.setTypeface(mAppTypeface);
                            applySelectedText(_textView, mNavTint, mNavSelected);
                        }
                    }
                }
                applyBackgroundSelected(_button, mNavTint, mNavSelected);
            } else{
                if(_button instanceof TextView){
                    modifyButtonStyleToGeneric((TextView) _button,mNavSelected,mNavTint);
                }else{
                    applyBackgroundSelected(_button, mNavTint, mNavSelected);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as modifyButtonStyleToDownload, using the "App" scheme's archive button
     * colours.
     */
    public void modifyArchiveBtnStyle(View _button) {
        try {
            int mNavSelected = getAppBodyColour();
            int mNavTint = getAppFontColour();
            if(mAppConfig != null && mAppConfig.mColourScheme != null && mAppConfig.mColourScheme.size() > 0 && mAppConfig.mColourScheme.containsKey("App")){
                AppConfig_ColourScheme configSettings = mAppConfig.mColourScheme.get("App");
                if(configSettings!=null) {
                    if(configSettings.mBtnArchiveBackgroundColor != 0){
                        mNavSelected = configSettings.mBtnArchiveBackgroundColor;
                    }
                    if(configSettings.mBtnArchiveForeColor != 0){
                        mNavTint = configSettings.mBtnArchiveForeColor;
                    }
                }
            }

            if(_button instanceof ViewGroup){
                ViewGroup _linGroup = (ViewGroup)_button;
                int iChildCount = _linGroup.getChildCount();
                if(iChildCount > 0){
                    for(int i=0;i<iChildCount;i++) {
                        View _view = _linGroup.getChildAt(i);
                        if(_view instanceof ImageView){
                            ImageView _image = (ImageView)_view;
                            _image.getDrawable().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
                        }else if(_view instanceof TextView){
                            TextView _textView = (TextView)_view;
                            _textView.setTypeface(mAppTypeface);
                            applySelectedText(_textView, mNavTint, mNavSelected);
                        }
                    }
                }
                applyBackgroundSelected(_button, mNavTint, mNavSelected);
            } else{
                if(_button instanceof TextView){
                    modifyButtonStyleToGeneric((TextView) _button,mNavSelected,mNavTint);
                }else{
                    applyBackgroundSelected(_button, mNavTint, mNavSelected);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void applyBackgroundSelected(View _viewToColourData, int mBackgroundColour, int mSelectedColour){
        // Defaults to links enabled and a corner value of 10.
        applyBackgroundSelected(_viewToColourData, mBackgroundColour,  mSelectedColour, true, 10);
    }

    public void applyBackgroundSelected(View _viewToColourData, final int mBackgroundColour,final int mSelectedColour, boolean bLinks, int _iRoundedCorners) {
        if (_viewToColourData != null) {
            try {
                // Note the order: selectorBackgroundColor takes the selected colour first and the
                // background second, the reverse of this method's parameters.
                final StateListDrawable stateListDrawable = selectorBackgroundColor(mSelectedColour, mBackgroundColour, bLinks, _iRoundedCorners);
                // setBackground exists from API 16; older devices use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    _viewToColourData.setBackground(stateListDrawable);
                } else {
                    _viewToColourData.setBackgroundDrawable(stateListDrawable);
                }
            }catch (Exception exError){
                exError.printStackTrace();
            }
        }
    }

    public void applySelectedText(TextView aButton,int mColour,int mSelectedColor) {
        try {
            if (aButton != null) {
                final ColorStateList stateSet = selectorText(mColour, mSelectedColor);
                // If selectorText returns null, the text colour stays as it was.
                if (stateSet != null) {
                    aButton.setTextColor(stateSet);
                }
            }
        } catch (Exception exError) {
            exError.printStackTrace();
        }
    }

    @Override
    public void applyResourceWithTint(ImageView aImageView, String url, int mTintColour){
        try {
            String[] aDrawableUrl = url.split("drawable://");
            if (aDrawableUrl.length > 1) {
                String aDrawable = aDrawableUrl[1];
                if (!TextUtils.isEmpty(aDrawable)) {
                    int resImageId = mApplication.getResources().getIdentifier(aDrawable, "drawable", mApplication.getPackageName());
                    if (resImageId != 0) {
                        final Drawable icon = mApplication.getResources().getDrawable(resImageId);
                        // The pressed colour is black when the tint is white, and white for any
                        // other tint.
                        final PressedEffectStateListDrawable mIconSelector = new PressedEffectStateListDrawable(icon, mTintColour == Color.WHITE ? Color.BLACK : Color.WHITE, mTintColour);
                        aImageView.setImageDrawable(mIconSelector);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the view's current drawable so it shows mSelectedColour when pressed; a view with no
     * drawable is left alone.
     */
    public void applyImageViewWithTint(ImageView aImageView, int mTintColour, int mSelectedColour){
        try{
            final Drawable icon = aImageView.getDrawable();
            if(icon != null){
                final PressedEffectStateListDrawable mIconSelector = new PressedEffectStateListDrawable(icon, mSelectedColour, mTintColour);
                aImageView.setImageDrawable(mIconSelector);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void applyHeadlineColour(TextView _tv){
        try{
            if(mAppConfig.mFonts == null || (mAppConfig.mFonts != null && mAppConfig.mFonts.mHeadlineFonts == null) || (mAppConfig.mFonts != null && mAppConfig.mFonts.mHeadlineFonts != null && mAppConfig.mFonts.mHeadlineFonts.mFontColor == 0)){
                super.applyHeadlineColour(_tv);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void applyBodyColour(TextView _tv){
        try{
            if(mAppConfig.mFonts == null || (mAppConfig.mFonts != null && mAppConfig.mFonts.mSummaryFonts == null) || (mAppConfig.mFonts != null && mAppConfig.mFonts.mSummaryFonts != null && mAppConfig.mFonts.mSummaryFonts.mFontColor == 0)){
                super.applyBodyColour(_tv);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the "App" scheme's label colour when it is non-zero; otherwise the app font colour.
     */
    public int getLabelColour(){
        try{
            if(mAppConfig != null && mAppConfig.mColourScheme != null) {
                AppConfig_ColourScheme aColourScheme = mAppConfig.mColourScheme.get("App");
                if(aColourScheme != null && aColourScheme.mLabelForeColour != 0){
                    return aColourScheme.mLabelForeColour;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return getAppFontColour();
    }

    public int getScrollerSelectedColour(){
        try{
            if(mAppConfig != null && mAppConfig.mScroller != null)
            {
                // Returned whenever a scroller config exists, even if the colour is 0, unlike the
                // non-zero checks used elsewhere.
                return mAppConfig.mScroller.mSelectedForegroundColour;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return getScrollerForegroundColour();
    }

    public int getSplashscreenBackgroundColour(){
        try{
            if(mAppConfig != null && mAppConfig.mColourScheme != null) {
                AppConfig_ColourScheme aColourScheme = mAppConfig.mColourScheme.get("Splash");
                if(aColourScheme != null) {
                    // The "Splash" scheme background is returned as stored, 0 included; without
                    // that scheme, the app body colour is used.
                    return aColourScheme.mBackgroundColour;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return getAppBodyColour();
    }
}
