/*
 * Holds app styling: header image and colours, app colours, four fonts, scroller colours and a
 * scroller mode string.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_Styles {
    public String mHeaderImageUrl;
    public int mHeaderBg, mHeaderFore;
    public int mAppBgColor, mAppForeColor;
    public AppConfig_Font mBodyFont, mHeadlineFont, mAppFont, mOtherFont;
    public int mScrollerBgColor, mScrollerForeColor;
    public String mScrollerMode;
}
