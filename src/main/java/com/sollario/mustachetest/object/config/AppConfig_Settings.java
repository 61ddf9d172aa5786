/*
 * App-wide settings: URLs, flags, date formats, time zone, refresh options, fonts and a list of
 * menu items. It implements IMenu_Simple so the menu items can be handed to the dynamic menu.
 * Width, background colour and opening side are fixed at 0 here instead of being read from config.
 * Fields with initializers keep those defaults unless something overwrites them.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.dynamicmenu.interfaces.config.IMenu_Simple;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;

import java.util.ArrayList;

public class AppConfig_Settings implements IMenu_Simple {
    /* [App Settings] */
    public String mCXsite;
    public boolean mIsEditionOnlyApp;

    public String mPrivacyUrl;
    public boolean mTermsPopup;
    public String mTermsUrl;

    public boolean mHasScroller;

    /**
     * Defaults for these four flags: the home page and the download prompt are on, while swipe
     * into articles and broadsheet are off.
     */
    public boolean mHasHomePage = true;
    public boolean mShowEditionDownloadPrompt = true;
    public boolean mSwipeIntoArticles = false;
    public boolean mIsBroadsheet = false;

    public String mMissingImageIconAsset; // for missing/loading article imgs

    public String mTimestampDateFormat;
    public String mDateFormat;
    public String mDateFormatShort;
    public String mShortDateFormat;
    public String mLongDateFormat;
    public int   mTimeZone;

    public String mForgottenPasswordUrl;

    public boolean mEnableForceRefresh = false;

    /**
     * Starts at 2 and stays at 2 unless config sets another value.
     */
    public int mForceRefreshInterval = 2;
    public String mArticleProgressStyle;
    public boolean mShowPushToken = false;

    public String mFont1;//Optional: Path to a the font file
    public String mFont2;//Optional: Path to a the font file

    public ArrayList<AppConfig_MenuItem> mMenuItems;

    /**
     * Returns the list field itself, so callers who change the list change these settings. It
     * returns null if no items were set.
     */
    @Override
    public ArrayList<? extends IMenuItem> getItems() {
        return mMenuItems;
    }

    /**
     * Always 0, whatever the config holds.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public int getOpensFrom() {
        return 0;
    }
}
