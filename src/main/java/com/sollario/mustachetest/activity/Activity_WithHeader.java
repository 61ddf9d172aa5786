/*
 * Adds a configurable header on top of the inherited toolbar activity and wires the header's
 * actions to behaviour. onCreate finds the HeaderView and gives it a listener through which the
 * header asks for its title and for a click listener per action string, and reports the items it
 * builds. onCreate also registers a night-mode listener with the application that re-runs
 * applyTheme. applyTheme paints the root background black or white and calls loadHeader, which
 * picks the header config by getHeaderType and asks the HeaderView to load it. The save action
 * toggles a bookmark and refreshes the bookmark icon, the font-size action cycles stored font
 * sizes, and onDestroy unregisters the night-mode listener.
 */
package com.sollario.mustachetest.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.AppConfig_FontSetting;
import com.sollario.mustachetest.object.config.AppConfig_FontSettingNative;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.widget.HeaderView;

import java.util.ArrayList;

/**
 * Abstract because subclasses must supply getHeaderTitle; the other hooks (registerWeatherIcon,
 * setKeyLine, onHomeClickListener, setupHeaderItems) do nothing here and are meant to be
 * overridden.
 */
public abstract class Activity_WithHeader extends Activity_HeaderWithToolbar{
    protected HeaderView mHeaderView;
    protected View mToolbarCustomContainer;
    protected View mHeaderKeyLine;
    /**
     * Starts true and is cleared by headerItemCreated when the header builds an item of type logo;
     * nothing here sets it back to true.
     */
    public boolean useDrawerToggle = true;
    /**
     * updateBookmarked does nothing until this config, mBookmarkedImage and mSelectedArticle are
     * all non-null.
     */
    protected AppConfig_HeaderItem mBookmarkedConfig;
    protected ImageView mBookmarkedImage;
    protected Listeners.Listener_Header mHeaderListener;
    protected Listeners.Listener_NightMode mNightModeListener;
    protected AppConfig_Header mHeader;
    /**
     * Set in onCreate; updateBookmarked appends non-drawable icon names to it to form a file path.
     */
    protected String mAssetLocation;
    /**
     * The share and save click listeners do nothing while this is null.
     */
    protected Article mSelectedArticle;

    @Override
    protected void setupActionBar(){
        // The inherited setup runs first, and mToolbar is null-checked afterwards, so both lookups
        // below are skipped when there is no toolbar.
        super.setupActionBar();

        try{
            if(mToolbar!=null){
                // The key line is searched only inside the toolbar, while the custom container
                // below is searched in the whole activity layout.
                mHeaderKeyLine = mToolbar.findViewById(R.id.toolbar_keyLine);

                mToolbarCustomContainer = findViewById(R.id.toolbar_customContainer);
                if(mToolbarCustomContainer!=null){
                    mToolbarCustomContainer.setVisibility(View.VISIBLE);
                }

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        try{
            // If the layout has no view with this id, the assignment at the end of this block
            // throws, and the catch skips everything after it, including the night-mode
            // registration.
            mHeaderView = (HeaderView) findViewById(R.id.headerView);

            // The HeaderView calls back into this listener while it builds itself, so titles,
            // click handlers and item setup all come from this activity's overridable methods.
            mHeaderListener = new Listeners.Listener_Header() {

                @Override
                public String getTitle() {
                    return getHeaderTitle();
                }

                @Override
                public View.OnClickListener getHeaderItemListener(String action) {
                    return getClickListener(action);
                }

                @Override
                public void headerContentChanged(ViewGroup container, ArrayList<AppConfig_HeaderItem> headerItems) {
                    try {
                        setupHeaderItems(container, headerItems);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void headerItemCreated(View headerItem, AppConfig_HeaderItem headerItemConfig) {
                    // Item types are compared ignoring case, so "Weather" and "LOGO" match too.
                    if (headerItemConfig.mType.equalsIgnoreCase("weather")) {
                        registerWeatherIcon(headerItem);
                    } else if (headerItemConfig.mType.equalsIgnoreCase("logo")) {
                        useDrawerToggle = false;
                    }
                }
            };
            mHeaderView.mListener = mHeaderListener;

            // For example, a cache dir of "/data/cache" gives "/data/cache/config/assets/", ending
            // in a slash so file names can be appended directly.
            mAssetLocation = mApplication.mCacheDir + "/config/assets/";

            //Register a listener to be notified of when night mode changes
            mNightModeListener = new Listeners.Listener_NightMode() {
                @Override
                public void nightModeChanged() {
                    //Apply night mode to this page..
                    try {
                        applyTheme();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // The application keeps this listener in its list until onDestroy removes it; while
            // registered, every night-mode switch re-runs applyTheme on this page.
            mApplication.mNightModeListeners.add(mNightModeListener);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Called by headerItemCreated with each header view whose type is weather; it does nothing
     * here.
     */
    protected void registerWeatherIcon(View headerItem){

    }


    @Override
    protected void applyTheme(){
        super.applyTheme();

        try{
            //Dark/Night Mode
            if(mApplication.mIsNightMode){
                // The background is set before the header reloads, so both follow the same
                // night-mode flag.
                mRootView.setBackgroundColor(Color.BLACK);
            }else{
                mRootView.setBackgroundColor(Color.WHITE);
            }

            //Header theme
            loadHeader();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void loadHeader(){
        try{

            //Load in header view
            if(mApplication.mAppConfigRoot!=null && mApplication.mAppConfigRoot.mHeaders!=null && mApplication.mAppConfigRoot.mHeaders.size()>0){
                String headerType = getHeaderType();
                // Looked up by the type string; mHeader is null when no header has that key, yet
                // the HeaderView is still asked to load that type.
                mHeader = mApplication.mAppConfigRoot.mHeaders.get(headerType);
                mHeaderView.loadHeader(headerType, this);
            }else{
                //No header config found
                setToolbarHeightToDefault();
            }

            // Runs in both branches, whether or not a header config was found.
            setKeyLine();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Maps a header action name to a listener, ignoring case; "Text-Size" and "fontsize" both give
     * the font-size listener. An empty, null or unknown action returns null.
     */
    protected View.OnClickListener getClickListener(String action){

        View.OnClickListener clickListener = null;

        try{
            if(!TextUtils.isEmpty(action)){

                if(action.equalsIgnoreCase("close")){
                    clickListener = getCloseClickListener();
                }else if(action.equalsIgnoreCase("nightmode")){
                    clickListener = getNightModeClickListener();
                }else if(action.equalsIgnoreCase("share")){
                    clickListener = getShareClickListener();
                }else if(action.equalsIgnoreCase("fontsize") || action.equalsIgnoreCase("text-size")){
                    clickListener = getFontSizeClickListener();
                }else if(action.equalsIgnoreCase("save")){
                    clickListener = getSaveArticleClickListener();
                }else if(action.equalsIgnoreCase("search")){
                    clickListener = getSearchClickListener();
                }else if(action.equalsIgnoreCase("home") || action.equalsIgnoreCase("logo")){
                    //Home handling is left to subclasses
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                onHomeClickListener();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    };
                }else if(action.equalsIgnoreCase("weather")){
                    clickListener = getWeatherClickListener();
                }

            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return clickListener;
    }


    /**
     * Each get…ClickListener method builds a new listener per call, and its null default is
     * returned only if building it throws.
     */
    protected View.OnClickListener getCloseClickListener(){
        View.OnClickListener onClickListener = null;
        try{
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Closes this activity only; the header's close action does not navigate
                        // anywhere else.
                        finish();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return onClickListener;
    }

    protected View.OnClickListener getNightModeClickListener(){
        View.OnClickListener onClickListener = null;
        try{
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        //Switch night mode in application
                        mApplication.switchNightMode();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return onClickListener;
    }

    protected View.OnClickListener getWeatherClickListener(){
        View.OnClickListener onClickListener = null;
        try{
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Uses the clicked view's context, not the activity field, to start
                        // loading weather.
                        mApplication.loadWeather(v.getContext());
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return onClickListener;
    }


    protected View.OnClickListener getFontSizeClickListener(){
        View.OnClickListener onClickListener = null;
        try{
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        adjustFontSize(); //Works in an upward loop
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return onClickListener;
    }

    protected View.OnClickListener getShareClickListener(){
        View.OnClickListener onClickListener = null;
        try{
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(mSelectedArticle!=null){
                            //Track share
                            if(mApplication.mUsesTracking) {
                                // The share is tracked before the share options are shown, and
                                // only when the application has tracking turned on.
                                mApplication.mTrackingHelper.trackArticleShared(mSelectedArticle);
                            }
                            //Show share options
                            mApplication.share(v.getContext(), mSelectedArticle.shareLink, mSelectedArticle.Headline);
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return onClickListener;
    }

    protected View.OnClickListener getSearchClickListener(){
        View.OnClickListener onClickListener = null;
        try{
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        mApplication.showArticleSearch(v.getContext());
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return onClickListener;
    }


    protected View.OnClickListener getSaveArticleClickListener(){
        View.OnClickListener onClickListener = null;
        try{
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(mSelectedArticle!=null){
                            //Bookmark or remove bookmark
                            if(mApplication.mBookmarkHandler.isBookmarked(mSelectedArticle)){
                                //Remove bookmark
                                mApplication.mBookmarkHandler.removeBookmark(mSelectedArticle);
                            }else{
                                //Add bookmark
                                mApplication.mBookmarkHandler.doBookmark(mSelectedArticle);
                            }
                            //update UI
                            updateBookmarked();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return onClickListener;
    }

    protected void updateBookmarked(){
        try{
            if(mBookmarkedConfig!=null && mBookmarkedImage!=null && mSelectedArticle!=null){
                //Updating bookmark icon..
                int tint;

                //Check night mode
                if(mApplication.mIsNightMode){
                    tint = Color.WHITE;
                }else{
                    tint = mBookmarkedConfig.mTint;
                }

                if(mApplication.mBookmarkHandler.isBookmarked(mSelectedArticle)){
                    //If article is bookmarked, show active icon
                    if(!TextUtils.isEmpty(mBookmarkedConfig.mChangeState)){
                        if(mBookmarkedConfig.mChangeState.startsWith("drawable://")){
                            //If is live resource apply & tint
                            mApplication.getMixedStyleHandler().applyResourceWithTint(mBookmarkedImage, mBookmarkedConfig.mChangeState, tint);
                        }else {
                            //If is image
                            mBookmarkedImage.setTag(mAssetLocation + mBookmarkedConfig.mChangeState);
                            MustacheApplication.mImageHandler.loadBitmap(mAssetLocation + mBookmarkedConfig.mChangeState, mBookmarkedImage, tint);
                        }
                    }
                }else{
                    //If article is not bookmarked, show enabled icon
                    if(!TextUtils.isEmpty(mBookmarkedConfig.mImage)){
                        if(mBookmarkedConfig.mImage.startsWith("drawable://")){
                            //If is live resource apply & tint
                            mApplication.getMixedStyleHandler().applyResourceWithTint(mBookmarkedImage, mBookmarkedConfig.mImage, tint);
                        }else {
                            //If is image
                            mBookmarkedImage.setTag(mAssetLocation + mBookmarkedConfig.mImage);
                            MustacheApplication.mImageHandler.loadBitmap(mAssetLocation + mBookmarkedConfig.mImage, mBookmarkedImage, tint);
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Supplies the text the header shows, through the header listener's getTitle.
     */
    protected abstract String getHeaderTitle();

    protected void setKeyLine(){

    }

    /**
     * Each click moves every font group one step: steps 0 to 2 advance and scale the size by 1.2,
     * rounded, and step 3 resets to the original size and step 0. For example, 10 goes to 12, then
     * 14 (14.4), then 17 (16.8), and then back to 10.
     */
    protected void adjustFontSize(){
        try {
            // If the config root itself is null, this throws, the catch prints it, and no sizes
            // change.
            if(mApplication.mAppConfigRoot.mFonts!=null) {

                //Native
                if (mApplication.mAppConfigRoot.mFonts.mHeaderFonts != null) {
                    //Header
                    onAdjustNativeFontSizes(mApplication.mAppConfigRoot.mFonts.mHeaderFonts, 0);
                }
                if (mApplication.mAppConfigRoot.mFonts.mMainFonts != null) {
                    //Main Text
                    onAdjustNativeFontSizes(mApplication.mAppConfigRoot.mFonts.mMainFonts, 1);
                }
                if (mApplication.mAppConfigRoot.mFonts.mHeadlineFonts != null) {
                    //Headline
                    onAdjustNativeFontSizes(mApplication.mAppConfigRoot.mFonts.mHeadlineFonts, 2);
                }
                if (mApplication.mAppConfigRoot.mFonts.mSummaryFonts != null) {
                    //Summary
                    onAdjustNativeFontSizes(mApplication.mAppConfigRoot.mFonts.mSummaryFonts, 3);
                }
                if (mApplication.mAppConfigRoot.mFonts.mOtherFonts != null) {
                    //Other
                    onAdjustNativeFontSizes(mApplication.mAppConfigRoot.mFonts.mOtherFonts, 4);
                }

                //Article
                ArrayList<AppConfig_FontSetting> fontSettings;
                if ((fontSettings = mApplication.mAppConfigRoot.mFonts.mArticleFonts) != null && fontSettings.size() > 0) {
                    int stepSize = 0;

                    //Load shared preferences
                    SharedPreferences mSharedPreferences = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();

                    for (AppConfig_FontSetting fontSetting : fontSettings) {
                        if (fontSetting.mStep < 3) {
                            fontSetting.mStep++;
                            fontSetting.mSize = (int) Math.round(fontSetting.mSize * 1.2);
                        } else {
                            fontSetting.mSize = fontSetting.mOriginalSize;
                            fontSetting.mStep = 0;
                        }
                        // Each article font's new size is stored under its own placeholder key.
                        editor.putInt(fontSetting.mPlaceholder, fontSetting.mSize);
                        // After the loop this holds the step of the last setting in the list,
                        // which is what "currentTextSize" receives.
                        stepSize = fontSetting.mStep;
                    }
                    editor.putInt("currentTextSize", stepSize);
                    // One commit writes all article sizes and the step together, synchronously.
                    editor.commit();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cycles one native font group the same way as the article fonts, for example 20, 24, 29
     * (28.8), 35 (34.56), then back to 20, and saves the new size.
     */
    protected void onAdjustNativeFontSizes(AppConfig_FontSettingNative nativeFont, int whichOne){
        try {
            if (nativeFont.mStep < 3) {
                nativeFont.mStep++;
                nativeFont.mFontSize = (int) Math.round(nativeFont.mFontSize * 1.2);
            } else {
                nativeFont.mFontSize = nativeFont.mOriginalFontSize;
                nativeFont.mStep = 0;
            }
            // Despite its name, this holds the new font size, not the step.
            int stepSize = nativeFont.mFontSize;

            //Load shared preferences
            SharedPreferences mSharedPreferences = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            // An index outside 0 to 4 writes no key, though commit below still runs.
            switch (whichOne) {
                case 0:
                    //Header
                    editor.putInt("currentHeaderTextSize", stepSize);
                break;
                case 1:
                    //Main text
                    editor.putInt("currentMainTextSize", stepSize);
                    break;
                case 2:
                    //Headline
                    editor.putInt("currentHeadlineTextSize", stepSize);
                    break;
                case 3:
                    //Summary
                    editor.putInt("currentSummaryTextSize", stepSize);
                    break;
                case 4:
                    //Other
                    editor.putInt("currentOtherTextSize", stepSize);
                    break;
            }
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by the home or logo header action; it does nothing here.
     */
    protected void onHomeClickListener() {

    }


    /**
     * Called by the header listener when the header's items change; exceptions thrown here are
     * caught and printed by that listener.
     */
    protected void setupHeaderItems(ViewGroup viewContainer, ArrayList<AppConfig_HeaderItem> headerItemConfigs){

    }

    @Override
    protected void onDestroy(){
        try{
            // Removed before super.onDestroy so the application's listener list no longer refers
            // to this activity after it is destroyed.
            mApplication.mNightModeListeners.remove(mNightModeListener);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Returns the same HeaderView that onCreate looked up, typed as a plain View, or null if the
     * layout lacks it.
     */
    public View getHeaderView() { return mHeaderView; }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        try{
            //Reload header, as orientation may have changed
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        loadHeader();
                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 100);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
