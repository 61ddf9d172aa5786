/*
 * Native font settings: name, colour, size, font URL and script name. It also keeps a step counter
 * that starts at zero and the original size.
 */
package com.sollario.mustachetest.object.config;

public class AppConfig_FontSettingNative{
    public String mFontName;
    public int mFontColor;
    public int mFontSize;
    public String mFontURL;
    public String mFontScriptName;
    public int mStep = 0;
    public int mOriginalFontSize;
};
