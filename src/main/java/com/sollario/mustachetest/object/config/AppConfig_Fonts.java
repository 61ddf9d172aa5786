package com.sollario.mustachetest.object.config;

import java.util.ArrayList;

// This class is used for both Native Articles and Regular
public class AppConfig_Fonts {
    /**
     * Article and native fonts are lists, while each named group holds one setting.
     */
    public ArrayList<AppConfig_FontSetting> mArticleFonts;
    public AppConfig_FontSettingNative mHeaderFonts;
    public AppConfig_FontSettingNative mHeadlineFonts;
    public AppConfig_FontSettingNative mMainFonts;
    public AppConfig_FontSettingNative mOtherFonts;
    public AppConfig_FontSettingNative mSummaryFonts;
    public ArrayList<AppConfig_FontSetting> mNativeFonts;
}
