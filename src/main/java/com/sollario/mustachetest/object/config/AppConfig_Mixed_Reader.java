package com.sollario.mustachetest.object.config;

import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.dynamicmenu.interfaces.config.IMenuTabsConfig;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;
import com.sollario.infinitypro.object.config.AppConfig_Publication;

import java.util.ArrayList;

/**
 * Passes its menu calls on to mMenu.
 */
public class AppConfig_Mixed_Reader implements IMenu_Complex{
    public boolean mRememberLastPage;
    /**
     * How often the reader asks before downloading.
     */
    public enum ReaderDownloadPrompt{
        NEVER,ONCE,ALWAYS
    }

    public int mArchiveLimit;
    public int mArchiveLimitInMonths;
    public ReaderDownloadPrompt mDownloadPromptFrequency;
    public boolean mAutoDownload;

    public ArrayList<AppConfig_Publication> mPublications;
    public ArrayList<AppConfig_Zone> mZones;
    public ArrayList<String> supplements;

    public int splashTextColor;//(hex) for text on front page
    public boolean mUsesCustomFrontCoverLabel;
    public String  frontPageBackgroundImagePortraitURL;
    public String  frontPageBackgroundImageLandscapeURL;

    public AppConfig_Menu mMenu;

    public String menuFont;//path to the font file
    public int menuTextColor;//The color (hex) for the text on the side menu

    public String headerFont;//path to the font file
    public int headerColor;//The color (hex) for the background of this font file
    public String headerImageURL;

    public int menuColor;//The solid color (hex) for the menu background

    @Override
    public IMenuTabsConfig getTabsConfig() {
        // A null mMenu gives null here instead of throwing.
        return (mMenu != null ? mMenu.getTabsConfig() : null);
    }

    @Override
    public IMenuHeader getHeader() {
        return (mMenu != null ? mMenu.getHeader() : null);
    }

    @Override
    public int getWidth() {
        // There is no null check here, so a null mMenu throws NullPointerException; the same holds
        // for the two methods below.
        return mMenu.getWidth();
    }

    @Override
    public int getBackgroundColor() {
        return mMenu.getBackgroundColor();
    }

    @Override
    public int getOpensFrom() {
        return mMenu.getOpensFrom();
    }
}
